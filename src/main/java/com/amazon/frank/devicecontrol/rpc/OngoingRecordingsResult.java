/*
 * Carries the outcome of a request for ongoing recordings: an int result code and a list of
 * OngoingRecording entries, each tagged with a Thrift field id through TFieldMetadata. An int
 * cannot be null, so whether resultCode was assigned is kept in a one-slot boolean array, while
 * the list counts as present whenever it is non-null. Constructors, setters and clear keep that
 * flag in step with the value, and equals, hashCode, compareTo and toString read the two fields in
 * id order, resultCode first.
 */
package com.amazon.frank.devicecontrol.rpc;

import com.amazon.whisperplay.thrift.HashCodeBuilder;
import com.amazon.whisperplay.thrift.TBaseHelper;
import com.amazon.whisperplay.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OngoingRecordingsResult {
    /**
     * isSetIndex 0 ties this field to slot 0 of __isset_bitfield; the value alone cannot show
     * whether it was ever assigned, because 0 is also the default.
     */
    @TFieldMetadata(id = 1, isSetIndex = 0)
    public int resultCode;
    @TFieldMetadata(id = 2)
    public List<OngoingRecording> ongoingRecordings;
    private static final int RESULT_CODE_ISSET_INDEX = 0;
    /**
     * A new instance starts with this slot false, so resultCode counts as unset until
     * setResultCode or the two-argument constructor runs.
     */
    private boolean[] __isset_bitfield = new boolean[1];

    public OngoingRecordingsResult() {
    }

    /**
     * Marks resultCode as set even when 0 is passed, and keeps the given list reference itself, so
     * later changes to that list show through this object.
     */
    public OngoingRecordingsResult(int resultCode, List<OngoingRecording> ongoingRecordings) {
        this();
        this.resultCode = resultCode;
        setResultCodeIsSet(true);
        this.ongoingRecordings = ongoingRecordings;
    }

    public OngoingRecordingsResult(OngoingRecordingsResult other) {
        // Copies the presence flag along with the value, so a source whose resultCode was never
        // set yields a copy that also reports it unset.
        System.arraycopy(other.__isset_bitfield, 0, this.__isset_bitfield, 0, other.__isset_bitfield.length);
        this.resultCode = other.resultCode;
        if (other.ongoingRecordings != null) {
            // Builds a fresh ArrayList and copies each element through OngoingRecording's copy
            // constructor, so editing the copy's list does not touch the source's; a null source
            // list leaves this one null.
            List<OngoingRecording> __this__ongoingRecordings = new ArrayList<>();
            for (OngoingRecording other_element : other.ongoingRecordings) {
                __this__ongoingRecordings.add(new OngoingRecording(other_element));
            }
            this.ongoingRecordings = __this__ongoingRecordings;
        }
    }

    public OngoingRecordingsResult copy() {
        return new OngoingRecordingsResult(this);
    }

    /**
     * Clears the flag and zeroes the value, whereas unsetResultCode clears only the flag and
     * leaves the old number in place.
     */
    public void clear() {
        setResultCodeIsSet(false);
        this.resultCode = 0;
        this.ongoingRecordings = null;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
        setResultCodeIsSet(true);
    }

    public void unsetResultCode() {
        this.__isset_bitfield[0] = false;
    }

    public boolean isSetResultCode() {
        return this.__isset_bitfield[0];
    }

    public void setResultCodeIsSet(boolean value) {
        this.__isset_bitfield[0] = value;
    }

    public int getOngoingRecordingsSize() {
        return this.ongoingRecordings == null ? 0 : this.ongoingRecordings.size();
    }

    public Iterator<OngoingRecording> getOngoingRecordingsIterator() {
        // Unlike the size getter, this returns null rather than an empty iterator when no list is
        // present, so callers must check before iterating.
        return this.ongoingRecordings == null ? null : this.ongoingRecordings.iterator();
    }

    public void addToOngoingRecordings(OngoingRecording elem) {
        // The list is created on the first add, so the field turns from unset to set as a side
        // effect.
        if (this.ongoingRecordings == null) {
            this.ongoingRecordings = new ArrayList<>();
        }
        this.ongoingRecordings.add(elem);
    }

    public List<OngoingRecording> getOngoingRecordings() {
        return this.ongoingRecordings;
    }

    public void setOngoingRecordings(List<OngoingRecording> ongoingRecordings) {
        this.ongoingRecordings = ongoingRecordings;
    }

    public void unsetOngoingRecordings() {
        this.ongoingRecordings = null;
    }

    public boolean isSetOngoingRecordings() {
        return this.ongoingRecordings != null;
    }

    public void setOngoingRecordingsIsSet(boolean value) {
        // Only false has an effect; true cannot create a list, since presence of this field is
        // just a non-null reference.
        if (!value) {
            this.ongoingRecordings = null;
        }
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof OngoingRecordingsResult) {
            return isEqualTo((OngoingRecordingsResult) that);
        }
        return false;
    }

    public boolean isEqualTo(OngoingRecordingsResult that) {
        if (that == null) {
            return false;
        }
        boolean this_present_resultCode = true;
        boolean that_present_resultCode = true;
        // resultCode is treated as always present, so its isset flag is not consulted: an unset 0
        // and a set 0 compare equal.
        if ((this_present_resultCode || that_present_resultCode) && (!this_present_resultCode || !that_present_resultCode || this.resultCode != that.resultCode)) {
            return false;
        }
        boolean this_present_ongoingRecordings = this.ongoingRecordings != null;
        boolean that_present_ongoingRecordings = that.ongoingRecordings != null;
        // Two null lists are equal, one null and one not are unequal, and otherwise List.equals
        // compares the entries in order.
        if ((this_present_ongoingRecordings || that_present_ongoingRecordings) && (!this_present_ongoingRecordings || !that_present_ongoingRecordings || !this.ongoingRecordings.equals(that.ongoingRecordings))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // resultCode is always marked present here as in isEqualTo, so objects that compare equal
        // also hash alike.
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_resultCode = true;
        builder.append(present_resultCode);
        if (present_resultCode) {
            builder.append(this.resultCode);
        }
        boolean present_ongoingRecordings = this.ongoingRecordings != null;
        builder.append(present_ongoingRecordings);
        if (present_ongoingRecordings) {
            builder.append(this.ongoingRecordings);
        }
        return builder.toHashCode();
    }

    public int compareTo(Object otherObject) {
        // Objects of different classes are ordered by class name, and a null argument throws
        // NullPointerException from getClass.
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        OngoingRecordingsResult other = (OngoingRecordingsResult) otherObject;
        // Orders by resultCode's presence flag first and compares the numbers only when both are
        // set; the list then follows the same presence-then-contents order.
        int compareTo = TBaseHelper.compareTo(this.__isset_bitfield[0], other.__isset_bitfield[0]);
        if (compareTo != 0) {
            return compareTo;
        }
        if (this.__isset_bitfield[0]) {
            compareTo = TBaseHelper.compareTo(this.resultCode, other.resultCode);
            if (compareTo != 0) {
                return compareTo;
            }
        }
        compareTo = TBaseHelper.compareTo(this.ongoingRecordings != null, other.ongoingRecordings != null);
        if (compareTo != 0) {
            return compareTo;
        }
        if (this.ongoingRecordings != null) {
            compareTo = TBaseHelper.compareTo(this.ongoingRecordings, other.ongoingRecordings);
            if (compareTo != 0) {
                return compareTo;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("OngoingRecordingsResult(");
        boolean first = true;
        sb.append("resultCode:");
        // Prints the stored number even when its flag is unset, so an unset code appears as 0.
        sb.append(this.resultCode);
        boolean first2 = false;
        sb.append(", ");
        sb.append("ongoingRecordings:");
        if (this.ongoingRecordings == null) {
            sb.append("null");
        } else {
            sb.append(this.ongoingRecordings);
        }
        sb.append(")");
        return sb.toString();
    }

    public void validate() throws TException {
    }
}
