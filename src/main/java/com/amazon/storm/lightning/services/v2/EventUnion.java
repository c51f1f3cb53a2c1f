/*
 * Carries either an InputEvent with a timestamp or a ControlEvent, each constructor setting only
 * one so the other stays null. getValue returns the input event when set and the control event
 * otherwise. Equality and hashing look only at the event members, never at the timestamp.
 */
package com.amazon.storm.lightning.services.v2;

public class EventUnion extends PropertyMap {
    /**
     * Stays 0 when built from a ControlEvent, since that constructor never sets it.
     */
    private long timestamp = 0;
    
    private InputEvent inputEvent;
    private ControlEvent controlEvent;

    public EventUnion(InputEvent inputEvent, long timestamp)
    {
        this.inputEvent = inputEvent;
        this.timestamp = timestamp;
    }
    public EventUnion(ControlEvent controlEvent)
    {
        this.controlEvent = controlEvent;
    }

    public long getTimestamp()
    {
        return this.timestamp;
    }

    /**
     * If constructed with a null InputEvent, this falls through to controlEvent, which is also
     * null.
     */
    public Object getValue()
    {
        if (isSetInputEvent()) return inputEvent;
        else return controlEvent;
    }

    public InputEvent getInputEvent() {
        return this.inputEvent;
    }

    public boolean isSetInputEvent() {
        return this.inputEvent != null;
    }

    public ControlEvent getControlEvent() {
        return this.controlEvent;
    }

    public boolean isSetControlEvent() {
        return this.controlEvent != null;
    }

    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof EventUnion)
            return this.isEqualTo((EventUnion)that);
        return false;
    }

    /**
     * Timestamps are ignored, so two wrappers of equal input events with timestamps 5 and 9
     * compare equal.
     */
    public boolean isEqualTo(EventUnion that) {
        if (that == null)
            return false;

        boolean this_present_lInputEvent = true && this.isSetInputEvent();
        boolean that_present_lInputEvent = true && that.isSetInputEvent();
        if (this_present_lInputEvent || that_present_lInputEvent) {
            if (!(this_present_lInputEvent && that_present_lInputEvent))
                return false;
            if (!this.inputEvent.equals(that.inputEvent))
                return false;
        }

        boolean this_present_lControlEvent = true && this.isSetControlEvent();
        boolean that_present_lControlEvent = true && that.isSetControlEvent();
        if (this_present_lControlEvent || that_present_lControlEvent) {
            if (!(this_present_lControlEvent && that_present_lControlEvent))
                return false;
            if (!this.controlEvent.equals(that.controlEvent))
                return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the hash of whichever member is set, matching equals; with neither set the hash is
        // 0.
        if(isSetInputEvent()) {
            return inputEvent.hashCode();
        } else if(isSetControlEvent()) {
            return controlEvent.hashCode();
        }
        return 0;
    }

    public String toString() {
        // Prints LEvent(lInputEvent:...) or LEvent(lControlEvent:...), naming only the members
        // that are set.
        StringBuffer sb = new StringBuffer("LEvent(");
        boolean first = true;

        if(isSetInputEvent()) {
            sb.append("lInputEvent:");
            if (this.inputEvent == null) {
                sb.append("null");
            } else {
                sb.append(this.inputEvent);
            }
            first = false;
        }
        if(isSetControlEvent()) {
            if (!first) sb.append(", ");
            sb.append("lControlEvent:");
            if (this.controlEvent == null) {
                sb.append("null");
            } else {
                sb.append(this.controlEvent);
            }
            first = false;
        }
        sb.append(")");
        return sb.toString();
    }
}
