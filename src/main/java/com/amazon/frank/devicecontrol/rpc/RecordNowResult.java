/*
 * Carries the result of a record-now request: an int result code and the id of the new recording,
 * as Thrift fields 1 and 2. Presence of resultCode is kept in slot 0 of a one-element boolean
 * array, since an int has no null, while recordingId is present whenever it is non-null.
 * Constructors, setters and clear keep that flag in step with the value, and the equality,
 * hashing, ordering and string methods handle the two fields in id order.
 */
package com.amazon.frank.devicecontrol.rpc;

import com.amazon.whisperplay.thrift.HashCodeBuilder;
import com.amazon.whisperplay.thrift.TBaseHelper;
import com.amazon.whisperplay.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class RecordNowResult {
    @TFieldMetadata(id = 1, isSetIndex = 0)
    public int resultCode;
    @TFieldMetadata(id = 2)
    public String recordingId;
    private static final int RESULT_CODE_ISSET_INDEX = 0;
    /**
     * Starts false, so a default-constructed result reports resultCode unset until setResultCode
     * or the two-argument constructor runs.
     */
    private boolean[] __isset_bitfield = new boolean[1];

    public RecordNowResult() {
    }

    public RecordNowResult(int resultCode, String recordingId) {
        this();
        this.resultCode = resultCode;
        // Sets the flag even for 0, so a result built this way always reports its code as present.
        setResultCodeIsSet(true);
        this.recordingId = recordingId;
    }

    public RecordNowResult(RecordNowResult other) {
        // Copies the flag with the value; the String is shared, which is enough because strings
        // cannot change.
        System.arraycopy(other.__isset_bitfield, 0, this.__isset_bitfield, 0, other.__isset_bitfield.length);
        this.resultCode = other.resultCode;
        if (other.recordingId != null) {
            this.recordingId = other.recordingId;
        }
    }

    public RecordNowResult copy() {
        return new RecordNowResult(this);
    }

    public void clear() {
        // Both clears the flag and zeroes the code, while unsetResultCode clears only the flag.
        setResultCodeIsSet(false);
        this.resultCode = 0;
        this.recordingId = null;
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

    public String getRecordingId() {
        return this.recordingId;
    }

    public void setRecordingId(String recordingId) {
        this.recordingId = recordingId;
    }

    public void unsetRecordingId() {
        this.recordingId = null;
    }

    public boolean isSetRecordingId() {
        return this.recordingId != null;
    }

    public void setRecordingIdIsSet(boolean value) {
        // Passing true does nothing; only a non-null recordingId makes that field present.
        if (!value) {
            this.recordingId = null;
        }
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof RecordNowResult) {
            return isEqualTo((RecordNowResult) that);
        }
        return false;
    }

    public boolean isEqualTo(RecordNowResult that) {
        if (that == null) {
            return false;
        }
        boolean this_present_resultCode = true;
        boolean that_present_resultCode = true;
        // resultCode is compared by value without its flag, so a fresh instance and one given
        // setResultCode(0), both with a null recordingId, are equal.
        if ((this_present_resultCode || that_present_resultCode) && (!this_present_resultCode || !that_present_resultCode || this.resultCode != that.resultCode)) {
            return false;
        }
        boolean this_present_recordingId = this.recordingId != null;
        boolean that_present_recordingId = that.recordingId != null;
        if ((this_present_recordingId || that_present_recordingId) && (!this_present_recordingId || !that_present_recordingId || !this.recordingId.equals(that.recordingId))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_resultCode = true;
        builder.append(present_resultCode);
        if (present_resultCode) {
            builder.append(this.resultCode);
        }
        boolean present_recordingId = this.recordingId != null;
        builder.append(present_recordingId);
        if (present_recordingId) {
            builder.append(this.recordingId);
        }
        return builder.toHashCode();
    }

    public int compareTo(Object otherObject) {
        // Another class is ordered by name; against an OngoingRecordingsResult this gives a
        // positive value because R sorts after O, and a null argument throws NullPointerException.
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        RecordNowResult other = (RecordNowResult) otherObject;
        // Ordering reads the flag before the value, so the two instances from the isEqualTo
        // example give a nonzero result here because only one has its flag set.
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
        compareTo = TBaseHelper.compareTo(this.recordingId != null, other.recordingId != null);
        if (compareTo != 0) {
            return compareTo;
        }
        if (this.recordingId != null) {
            compareTo = TBaseHelper.compareTo(this.recordingId, other.recordingId);
            if (compareTo != 0) {
                return compareTo;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("RecordNowResult(");
        boolean first = true;
        sb.append("resultCode:");
        // An unset code prints as 0, the same as a code set to 0.
        sb.append(this.resultCode);
        boolean first2 = false;
        sb.append(", ");
        sb.append("recordingId:");
        if (this.recordingId == null) {
            sb.append("null");
        } else {
            sb.append(this.recordingId);
        }
        sb.append(")");
        return sb.toString();
    }

    public void validate() throws TException {
    }
}
