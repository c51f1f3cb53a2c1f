/*
 * Describes one ongoing stream: a session id, whether it is live, an item id, a start time, a
 * client type number and a client display name, each tagged with a Thrift field id. The three
 * primitive fields, isLive, startTime and clientType, record their presence in a three-slot
 * boolean array, while each String counts as present when non-null. Setters, the full constructor
 * and clear keep flags and values in step. equals, hashCode, compareTo and toString all walk the
 * six fields in id order.
 */
package com.amazon.frank.devicecontrol.rpc;

import com.amazon.whisperplay.thrift.HashCodeBuilder;
import com.amazon.whisperplay.thrift.TBaseHelper;
import com.amazon.whisperplay.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class OngoingStreamingItem {
    @TFieldMetadata(id = 1)
    public String sessionId;
    /**
     * isSetIndex gives the slot in __isset_bitfield that records whether this primitive was
     * assigned; startTime uses 1 and clientType 2.
     */
    @TFieldMetadata(id = 2, isSetIndex = 0)
    public boolean isLive;
    @TFieldMetadata(id = 3)
    public String itemId;
    @TFieldMetadata(id = 4, isSetIndex = 1)
    public long startTime;
    @TFieldMetadata(id = 5, isSetIndex = 2)
    public int clientType;
    @TFieldMetadata(id = 6)
    public String clientDisplayName;
    /**
     * The accessors and compareTo index the array with the literals 0, 1 and 2 rather than these
     * constants, so renumbering a slot means changing both places.
     */
    private static final int LIVE_ISSET_INDEX = 0;
    private static final int START_TIME_ISSET_INDEX = 1;
    private static final int CLIENT_TYPE_ISSET_INDEX = 2;
    /**
     * Every slot starts false, so a default-constructed item reports all three primitives as unset
     * even though they hold false, 0 and 0.
     */
    private boolean[] __isset_bitfield = new boolean[3];

    public OngoingStreamingItem() {
    }

    /**
     * Sets all three primitive flags, so isLive false, startTime 0 and clientType 0 passed here
     * still count as assigned.
     */
    public OngoingStreamingItem(String sessionId, boolean isLive, String itemId, long startTime, int clientType, String clientDisplayName) {
        this();
        this.sessionId = sessionId;
        this.isLive = isLive;
        setLiveIsSet(true);
        this.itemId = itemId;
        this.startTime = startTime;
        setStartTimeIsSet(true);
        this.clientType = clientType;
        setClientTypeIsSet(true);
        this.clientDisplayName = clientDisplayName;
    }

    public OngoingStreamingItem(OngoingStreamingItem other) {
        // Flags are copied first; the String references are shared, which leaves the copy
        // independent because strings cannot change, and a null source field stays null.
        System.arraycopy(other.__isset_bitfield, 0, this.__isset_bitfield, 0, other.__isset_bitfield.length);
        if (other.sessionId != null) {
            this.sessionId = other.sessionId;
        }
        this.isLive = other.isLive;
        if (other.itemId != null) {
            this.itemId = other.itemId;
        }
        this.startTime = other.startTime;
        this.clientType = other.clientType;
        if (other.clientDisplayName != null) {
            this.clientDisplayName = other.clientDisplayName;
        }
    }

    public OngoingStreamingItem copy() {
        return new OngoingStreamingItem(this);
    }

    /**
     * Resets every field to its default and clears all three flags, giving the same state as the
     * no-argument constructor.
     */
    public void clear() {
        this.sessionId = null;
        setLiveIsSet(false);
        this.isLive = false;
        this.itemId = null;
        setStartTimeIsSet(false);
        this.startTime = 0L;
        setClientTypeIsSet(false);
        this.clientType = 0;
        this.clientDisplayName = null;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void unsetSessionId() {
        this.sessionId = null;
    }

    public boolean isSetSessionId() {
        return this.sessionId != null;
    }

    public void setSessionIdIsSet(boolean value) {
        // Only false has an effect; presence of a String field is simply a non-null value, so true
        // cannot make it present.
        if (!value) {
            this.sessionId = null;
        }
    }

    public boolean isLive() {
        return this.isLive;
    }

    public void setLive(boolean isLive) {
        this.isLive = isLive;
        setLiveIsSet(true);
    }

    /**
     * Clears only the flag; isLive keeps its value, and equals and hashCode still read it.
     */
    public void unsetLive() {
        this.__isset_bitfield[0] = false;
    }

    public boolean isSetLive() {
        return this.__isset_bitfield[0];
    }

    public void setLiveIsSet(boolean value) {
        this.__isset_bitfield[0] = value;
    }

    public String getItemId() {
        return this.itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void unsetItemId() {
        this.itemId = null;
    }

    public boolean isSetItemId() {
        return this.itemId != null;
    }

    public void setItemIdIsSet(boolean value) {
        if (!value) {
            this.itemId = null;
        }
    }

    public long getStartTime() {
        return this.startTime;
    }

    /**
     * Setting any value, 0 included, marks startTime as present through slot 1.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
        setStartTimeIsSet(true);
    }

    public void unsetStartTime() {
        this.__isset_bitfield[1] = false;
    }

    public boolean isSetStartTime() {
        return this.__isset_bitfield[1];
    }

    public void setStartTimeIsSet(boolean value) {
        this.__isset_bitfield[1] = value;
    }

    public int getClientType() {
        return this.clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
        setClientTypeIsSet(true);
    }

    public void unsetClientType() {
        this.__isset_bitfield[2] = false;
    }

    public boolean isSetClientType() {
        return this.__isset_bitfield[2];
    }

    public void setClientTypeIsSet(boolean value) {
        this.__isset_bitfield[2] = value;
    }

    public String getClientDisplayName() {
        return this.clientDisplayName;
    }

    public void setClientDisplayName(String clientDisplayName) {
        this.clientDisplayName = clientDisplayName;
    }

    public void unsetClientDisplayName() {
        this.clientDisplayName = null;
    }

    public boolean isSetClientDisplayName() {
        return this.clientDisplayName != null;
    }

    public void setClientDisplayNameIsSet(boolean value) {
        if (!value) {
            this.clientDisplayName = null;
        }
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof OngoingStreamingItem) {
            return isEqualTo((OngoingStreamingItem) that);
        }
        return false;
    }

    public boolean isEqualTo(OngoingStreamingItem that) {
        if (that == null) {
            return false;
        }
        boolean this_present_sessionId = this.sessionId != null;
        boolean that_present_sessionId = that.sessionId != null;
        // Two null ids are equal, one null against a non-null is not, and otherwise String.equals
        // decides; itemId and clientDisplayName follow the same rule.
        if ((this_present_sessionId || that_present_sessionId) && (!this_present_sessionId || !that_present_sessionId || !this.sessionId.equals(that.sessionId))) {
            return false;
        }
        boolean this_present_isLive = true;
        boolean that_present_isLive = true;
        // isLive, startTime and clientType are compared by value alone, without their isset flags,
        // so an unset startTime of 0 equals a set startTime of 0.
        if ((this_present_isLive || that_present_isLive) && (!this_present_isLive || !that_present_isLive || this.isLive != that.isLive)) {
            return false;
        }
        boolean this_present_itemId = this.itemId != null;
        boolean that_present_itemId = that.itemId != null;
        if ((this_present_itemId || that_present_itemId) && (!this_present_itemId || !that_present_itemId || !this.itemId.equals(that.itemId))) {
            return false;
        }
        boolean this_present_startTime = true;
        boolean that_present_startTime = true;
        if ((this_present_startTime || that_present_startTime) && (!this_present_startTime || !that_present_startTime || this.startTime != that.startTime)) {
            return false;
        }
        boolean this_present_clientType = true;
        boolean that_present_clientType = true;
        if ((this_present_clientType || that_present_clientType) && (!this_present_clientType || !that_present_clientType || this.clientType != that.clientType)) {
            return false;
        }
        boolean this_present_clientDisplayName = this.clientDisplayName != null;
        boolean that_present_clientDisplayName = that.clientDisplayName != null;
        if ((this_present_clientDisplayName || that_present_clientDisplayName) && (!this_present_clientDisplayName || !that_present_clientDisplayName || !this.clientDisplayName.equals(that.clientDisplayName))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Adds a presence marker and then each present value in field order; the primitives are
        // always marked present, matching isEqualTo so equal items hash alike.
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_sessionId = this.sessionId != null;
        builder.append(present_sessionId);
        if (present_sessionId) {
            builder.append(this.sessionId);
        }
        boolean present_isLive = true;
        builder.append(present_isLive);
        if (present_isLive) {
            builder.append(this.isLive);
        }
        boolean present_itemId = this.itemId != null;
        builder.append(present_itemId);
        if (present_itemId) {
            builder.append(this.itemId);
        }
        boolean present_startTime = true;
        builder.append(present_startTime);
        if (present_startTime) {
            builder.append(this.startTime);
        }
        boolean present_clientType = true;
        builder.append(present_clientType);
        if (present_clientType) {
            builder.append(this.clientType);
        }
        boolean present_clientDisplayName = this.clientDisplayName != null;
        builder.append(present_clientDisplayName);
        if (present_clientDisplayName) {
            builder.append(this.clientDisplayName);
        }
        return builder.toHashCode();
    }

    public int compareTo(Object otherObject) {
        // Items of another class are ordered by class name, and a null argument throws
        // NullPointerException from getClass.
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        OngoingStreamingItem other = (OngoingStreamingItem) otherObject;
        // Each field is compared by presence first and then by value when both are present, and
        // the first nonzero result is returned; Strings use nullness for presence, primitives
        // their isset flags.
        int compareTo = TBaseHelper.compareTo(this.sessionId != null, other.sessionId != null);
        if (compareTo != 0) {
            return compareTo;
        }
        if (this.sessionId != null) {
            compareTo = TBaseHelper.compareTo(this.sessionId, other.sessionId);
            if (compareTo != 0) {
                return compareTo;
            }
        }
        compareTo = TBaseHelper.compareTo(this.__isset_bitfield[0], other.__isset_bitfield[0]);
        if (compareTo != 0) {
            return compareTo;
        }
        if (this.__isset_bitfield[0]) {
            compareTo = TBaseHelper.compareTo(this.isLive, other.isLive);
            if (compareTo != 0) {
                return compareTo;
            }
        }
        compareTo = TBaseHelper.compareTo(this.itemId != null, other.itemId != null);
        if (compareTo != 0) {
            return compareTo;
        }
        if (this.itemId != null) {
            compareTo = TBaseHelper.compareTo(this.itemId, other.itemId);
            if (compareTo != 0) {
                return compareTo;
            }
        }
        // For two items with the same sessionId, isLive and itemId where only one has startTime
        // set, the result is decided here by the flag even if both hold 0, and later fields are
        // never reached.
        compareTo = TBaseHelper.compareTo(this.__isset_bitfield[1], other.__isset_bitfield[1]);
        if (compareTo != 0) {
            return compareTo;
        }
        if (this.__isset_bitfield[1]) {
            compareTo = TBaseHelper.compareTo(this.startTime, other.startTime);
            if (compareTo != 0) {
                return compareTo;
            }
        }
        compareTo = TBaseHelper.compareTo(this.__isset_bitfield[2], other.__isset_bitfield[2]);
        if (compareTo != 0) {
            return compareTo;
        }
        if (this.__isset_bitfield[2]) {
            compareTo = TBaseHelper.compareTo(this.clientType, other.clientType);
            if (compareTo != 0) {
                return compareTo;
            }
        }
        compareTo = TBaseHelper.compareTo(this.clientDisplayName != null, other.clientDisplayName != null);
        if (compareTo != 0) {
            return compareTo;
        }
        if (this.clientDisplayName != null) {
            compareTo = TBaseHelper.compareTo(this.clientDisplayName, other.clientDisplayName);
            if (compareTo != 0) {
                return compareTo;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("OngoingStreamingItem(");
        boolean first = true;
        sb.append("sessionId:");
        if (this.sessionId == null) {
            sb.append("null");
        } else {
            sb.append(this.sessionId);
        }
        boolean first2 = false;
        sb.append(", ");
        sb.append("isLive:");
        // Primitives print their stored values even when their flags are unset.
        sb.append(this.isLive);
        boolean first3 = false;
        sb.append(", ");
        // The item id is printed under the label id, not itemId.
        sb.append("id:");
        if (this.itemId == null) {
            sb.append("null");
        } else {
            sb.append(this.itemId);
        }
        boolean first4 = false;
        sb.append(", ");
        sb.append("startTime:");
        sb.append(this.startTime);
        boolean first5 = false;
        sb.append(", ");
        sb.append("clientType:");
        sb.append(this.clientType);
        boolean first6 = false;
        sb.append(", ");
        sb.append("clientDisplayName:");
        if (this.clientDisplayName == null) {
            sb.append("null");
        } else {
            sb.append(this.clientDisplayName);
        }
        sb.append(")");
        return sb.toString();
    }

    public void validate() throws TException {
    }
}
