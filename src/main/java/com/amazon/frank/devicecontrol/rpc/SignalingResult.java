/*
 * Pairs an int result code with an optional signaling data string. The code's presence is kept in
 * the one-slot setFields array, and the string is present when non-null. isEqualTo and hashCode
 * use the code's value without looking at its flag, whereas compareTo orders by the flag, then the
 * code, then the string's presence and value.
 */
package com.amazon.frank.devicecontrol.rpc;

import com.amazon.whisperplay.thrift.HashCodeBuilder;
import com.amazon.whisperplay.thrift.TBaseHelper;
import com.amazon.whisperplay.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class SignalingResult {

    @TFieldMetadata(id = 1, isSetIndex = 0)
    public int resultCode;
    @TFieldMetadata(id = 2)
    public String signalingData;

    private static final int UNSET = 0;
    /**
     * Holds the single set flag for resultCode; it starts false, so a new instance has code 0
     * marked unset.
     */
    private boolean[] setFields = new boolean[1];

    public SignalingResult() {
    }

    /**
     * Marks the code set even when 0 is passed, and stores the string as given.
     */
    public SignalingResult(int resultCode, String signalingData) {
        this();
        this.resultCode = resultCode;
        this.setFields[UNSET] = true;
        this.signalingData = signalingData;
    }

    /**
     * Strings are immutable, so sharing the reference is enough to copy the data; the set flag is
     * copied across with arraycopy.
     */
    public SignalingResult(SignalingResult other) {
        System.arraycopy(other.setFields, UNSET, this.setFields, UNSET, other.setFields.length);
        this.resultCode = other.resultCode;
        if (other.signalingData != null) {
            this.signalingData = other.signalingData;
        }
    }

    public SignalingResult deepCopy() {
        return new SignalingResult(this);
    }

    /**
     * Resets the flag and the value together, matching a freshly constructed instance.
     */
    public void clear() {
        setResultCodeIsSet(false);
        this.resultCode = 0;
        this.signalingData = null;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public void setResultCode(int i) {
        this.resultCode = i;
        this.setFields[UNSET] = true;
    }

    /**
     * The stored code is kept, so getResultCode still returns it after the flag is cleared.
     */
    public void unsetResultCode() {
        this.setFields[UNSET] = false;
    }

    public boolean isSetResultCode() {
        return this.setFields[UNSET];
    }

    public void setResultCodeIsSet(boolean isSet) {
        this.setFields[UNSET] = isSet;
    }

    public String getSignalingData() {
        return this.signalingData;
    }

    public void setSignalingData(String str) {
        this.signalingData = str;
    }

    public void unsetSignalingData() {
        this.signalingData = null;
    }

    public boolean isSetSignalingData() {
        return this.signalingData != null;
    }

    /**
     * Passing true does nothing, because a non-null string already counts as present.
     */
    public void setSignalingDataIsSet(boolean isSet) {
        if (!isSet) {
            this.signalingData = null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof SignalingResult) {
            return isEqualTo((SignalingResult) obj);
        }
        return false;
    }

    public boolean isEqualTo(SignalingResult that) {
        if (that == null) {
            return false;
        }
        boolean this_present_signalingData;
        boolean that_present_signalingData;
        boolean this_present_resultCode = true;
        boolean that_present_resultCode = true;
        // The code counts as present on both sides, so any difference in value makes the results
        // unequal, whatever the flags say.
        if ((this_present_resultCode || that_present_resultCode) && (!this_present_resultCode || !that_present_resultCode || this.resultCode != that.resultCode)) {
            return false;
        }
        if (this.signalingData == null) {
            this_present_signalingData = false;
        } else {
            this_present_signalingData = true;
        }
        if (that.signalingData == null) {
            that_present_signalingData = false;
        } else {
            that_present_signalingData = true;
        }
        // Two null strings pass, one null fails, and two non-null strings must match by
        // String.equals.
        if ((this_present_signalingData || that_present_signalingData) && (!this_present_signalingData || !that_present_signalingData || !this.signalingData.equals(that.signalingData))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        // The code is always hashed, and the string adds its presence flag and then its value when
        // non-null, matching the equality rules.
        boolean present_resultCode = true;
        builder.append(present_resultCode);
        if (present_resultCode) {
            builder.append(this.resultCode);
        }
        boolean present_signalingData = this.signalingData != null;
        builder.append(present_signalingData);
        if (present_signalingData) {
            builder.append(this.signalingData);
        }
        return builder.toHashCode();
    }

    public int compareTo(Object obj) {
        int lastComparison;
        int lastComparison2;
        // An object of another class orders by class name; a null argument throws
        // NullPointerException.
        if (!getClass().equals(obj.getClass())) {
            return getClass().getName().compareTo(obj.getClass().getName());
        }
        SignalingResult other = (SignalingResult) obj;
        // Starts at 0 and becomes 1 only when the other's string is present, the same 0/1 presence
        // encoding used for this side. For example, this "x" against the other's null compares 1
        // with 0.
        int lastComparison3 = 0;
        int lastComparison4 = TBaseHelper.compareTo(this.setFields[UNSET], other.setFields[UNSET]);
        if (lastComparison4 != 0) {
            return lastComparison4;
        }
        if (this.setFields[UNSET] && (lastComparison2 = TBaseHelper.compareTo(this.resultCode, other.resultCode)) != 0) {
            return lastComparison2;
        }
        if (this.signalingData == null) {
            lastComparison = 0;
        } else {
            lastComparison = 1;
        }
        if (other.signalingData != null) {
            lastComparison3 = 1;
        }
        int lastComparison5 = TBaseHelper.compareTo(lastComparison, lastComparison3);
        if (lastComparison5 != 0) {
            return lastComparison5;
        }
        // When this string is null, presence has already matched, so both are null and the results
        // order as equal.
        if (this.signalingData == null || (lastComparison = TBaseHelper.compareTo(this.signalingData, other.signalingData)) == 0) {
            return 0;
        }
        return lastComparison;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer("SignalingResult(");
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        sb.append("resultCode:");
        sb.append(this.resultCode);
        // Because first is false by now, ", " always follows the code. A new instance prints
        // SignalingResult(resultCode:0, signalingData:null).
        first = false;
        if (!first) {
            sb.append(", ");
        }
        buffer.append(sb.toString());
        buffer.append("signalingData:");
        if (this.signalingData == null) {
            buffer.append("null");
        } else {
            buffer.append(this.signalingData);
        }
        buffer.append(")");
        return buffer.toString();
    }

    /**
     * No field is checked, so an instance with neither field set passes.
     */
    public void validate() throws TException {
    }
}
