/*
 * Carries a scheduling outcome made of an int result code, an optional instruction id, a single
 * optional ConflictDescription and an optional RecordingInstruction. The code's presence lives in
 * slot 0 of setFields, since an int has no null, while each reference field is absent exactly when
 * null. The copy constructor, hashCode, isEqualTo and compareTo walk the fields in declaration
 * order, and both nested objects are copied and compared through their own constructors and
 * methods. isEqualTo and hashCode use the code's value regardless of its flag, while compareTo
 * orders by the flag before the value.
 */
package com.amazon.frank.devicecontrol.rpc;

import com.amazon.whisperplay.thrift.HashCodeBuilder;
import com.amazon.whisperplay.thrift.TBaseHelper;
import com.amazon.whisperplay.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class ScheduleRecordingResult2 {

    /**
     * isSetIndex = 0 links this field to the setFields slot indexed by UNSET.
     */
    @TFieldMetadata(id = 1, isSetIndex = 0)
    public int resultCode;
    @TFieldMetadata(id = 2)
    public String recordingInstructionId;
    @TFieldMetadata(id = 3)
    public ConflictDescription conflictDescription;
    @TFieldMetadata(id = 4)
    public RecordingInstruction recordingInstruction;

    /**
     * Serves as the index of resultCode's flag and as the arraycopy offset.
     */
    private static final int UNSET = 0;
    /**
     * A single flag covers the only primitive field; it starts false, so a fresh instance has code
     * 0 marked unset.
     */
    private boolean[] setFields = new boolean[1];

    public ScheduleRecordingResult2() {
    }

    /**
     * References are stored as passed, with no copying, and the code is flagged as set even for 0.
     */
    public ScheduleRecordingResult2(int resultCode, String recordingInstructionId, ConflictDescription conflictDescription, RecordingInstruction recordingInstruction) {
        this();
        this.resultCode = resultCode;
        this.setFields[UNSET] = true;
        this.recordingInstructionId = recordingInstructionId;
        this.conflictDescription = conflictDescription;
        this.recordingInstruction = recordingInstruction;
    }

    /**
     * setFields already exists from its initializer when arraycopy runs. The id string is shared,
     * while the description and instruction each get a fresh copy from their copy constructors, so
     * nested changes to the source do not reach this object.
     */
    public ScheduleRecordingResult2(ScheduleRecordingResult2 other) {
        System.arraycopy(other.setFields, UNSET, this.setFields, UNSET, other.setFields.length);
        this.resultCode = other.resultCode;
        if (other.recordingInstructionId != null) {
            this.recordingInstructionId = other.recordingInstructionId;
        }
        if (other.conflictDescription != null) {
            this.conflictDescription = new ConflictDescription(other.conflictDescription);
        }
        if (other.recordingInstruction != null) {
            this.recordingInstruction = new RecordingInstruction(other.recordingInstruction);
        }
    }

    public ScheduleRecordingResult2 deepCopy() {
        return new ScheduleRecordingResult2(this);
    }

    /**
     * Resets the flag as well as the value, which leaves the instance in the same state as a newly
     * constructed one.
     */
    public void clear() {
        setResultCodeIsSet(false);
        this.resultCode = 0;
        this.recordingInstructionId = null;
        this.conflictDescription = null;
        this.recordingInstruction = null;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public void setResultCode(int i) {
        this.resultCode = i;
        this.setFields[UNSET] = true;
    }

    /**
     * Clears only the flag; the old code stays readable and still takes part in equals, hashCode
     * and toString.
     */
    public void unsetResultCode() {
        this.setFields[UNSET] = false;
    }

    public boolean isSetResultCode() {
        return this.setFields[UNSET];
    }

    /**
     * Writes the flag directly, so passing true marks whatever value resultCode currently holds as
     * set.
     */
    public void setResultCodeIsSet(boolean isSet) {
        this.setFields[UNSET] = isSet;
    }

    public String getRecordingInstructionId() {
        return this.recordingInstructionId;
    }

    public void setRecordingInstructionId(String str) {
        this.recordingInstructionId = str;
    }

    public void unsetRecordingInstructionId() {
        this.recordingInstructionId = null;
    }

    public boolean isSetRecordingInstructionId() {
        return this.recordingInstructionId != null;
    }

    /**
     * Passing true leaves the id alone, since a non-null id already counts as present.
     */
    public void setRecordingInstructionIdIsSet(boolean isSet) {
        if (!isSet) {
            this.recordingInstructionId = null;
        }
    }

    public ConflictDescription getConflictDescription() {
        return this.conflictDescription;
    }

    public void setConflictDescription(ConflictDescription conflictDescription) {
        this.conflictDescription = conflictDescription;
    }

    public void unsetConflictDescription() {
        this.conflictDescription = null;
    }

    public boolean isSetConflictDescription() {
        return this.conflictDescription != null;
    }

    /**
     * Only false has an effect, by nulling the description.
     */
    public void setConflictDescriptionIsSet(boolean isSet) {
        if (!isSet) {
            this.conflictDescription = null;
        }
    }

    public RecordingInstruction getRecordingInstruction() {
        return this.recordingInstruction;
    }

    public void setRecordingInstruction(RecordingInstruction recordingInstruction) {
        this.recordingInstruction = recordingInstruction;
    }

    public void unsetRecordingInstruction() {
        this.recordingInstruction = null;
    }

    public boolean isSetRecordingInstruction() {
        return this.recordingInstruction != null;
    }

    public void setRecordingInstructionIsSet(boolean isSet) {
        if (!isSet) {
            this.recordingInstruction = null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof ScheduleRecordingResult2) {
            return isEqualTo((ScheduleRecordingResult2) obj);
        }
        return false;
    }

    public boolean isEqualTo(ScheduleRecordingResult2 that) {
        if (that == null) {
            return false;
        }
        boolean this_present_recordingInstruction;
        boolean that_present_recordingInstruction;
        boolean this_present_conflictDescription;
        boolean that_present_conflictDescription;
        boolean this_present_resultCode = true;
        boolean that_present_resultCode = true;
        // The code is always treated as present, so only the values are compared. For example,
        // codes 2 and 2 pass here even if one side's flag was cleared by unsetResultCode.
        if ((this_present_resultCode || that_present_resultCode) && (!this_present_resultCode || !that_present_resultCode || this.resultCode != that.resultCode)) {
            return false;
        }
        boolean this_present_recordingInstructionId2 = this.recordingInstructionId != null;
        boolean that_present_recordingInstructionId2 = that.recordingInstructionId != null;
        // Both ids absent passes and one absent fails; both present compares with String.equals.
        if ((this_present_recordingInstructionId2 || that_present_recordingInstructionId2) && (!this_present_recordingInstructionId2 || !that_present_recordingInstructionId2 || !this.recordingInstructionId.equals(that.recordingInstructionId))) {
            return false;
        }
        if (this.conflictDescription == null) {
            this_present_conflictDescription = false;
        } else {
            this_present_conflictDescription = true;
        }
        if (that.conflictDescription == null) {
            that_present_conflictDescription = false;
        } else {
            that_present_conflictDescription = true;
        }
        // The description is compared with its isEqualTo only when both sides have one; a single
        // null side makes the results unequal.
        if ((this_present_conflictDescription || that_present_conflictDescription) && (!this_present_conflictDescription || !that_present_conflictDescription || !this.conflictDescription.isEqualTo(that.conflictDescription))) {
            return false;
        }
        if (this.recordingInstruction == null) {
            this_present_recordingInstruction = false;
        } else {
            this_present_recordingInstruction = true;
        }
        if (that.recordingInstruction == null) {
            that_present_recordingInstruction = false;
        } else {
            that_present_recordingInstruction = true;
        }
        // The final field returns the answer itself: true for two absent instructions, or for two
        // present ones that isEqualTo finds equal.
        if ((!this_present_recordingInstruction && !that_present_recordingInstruction) || (this_present_recordingInstruction && that_present_recordingInstruction && this.recordingInstruction.isEqualTo(that.recordingInstruction))) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A presence flag precedes each present value, in the same field order isEqualTo uses, so
        // results that are equal also hash equally.
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_resultCode = true;
        builder.append(present_resultCode);
        if (present_resultCode) {
            builder.append(this.resultCode);
        }
        boolean present_recordingInstructionId = this.recordingInstructionId != null;
        builder.append(present_recordingInstructionId);
        if (present_recordingInstructionId) {
            builder.append(this.recordingInstructionId);
        }
        boolean present_conflictDescription = this.conflictDescription != null;
        builder.append(present_conflictDescription);
        if (present_conflictDescription) {
            builder.append(this.conflictDescription);
        }
        boolean present_recordingInstruction = this.recordingInstruction != null;
        builder.append(present_recordingInstruction);
        if (present_recordingInstruction) {
            builder.append(this.recordingInstruction);
        }
        return builder.toHashCode();
    }

    public int compareTo(Object obj) {
        int lastComparison;
        int lastComparison2;
        int lastComparison3;
        int lastComparison4;
        // An object of another class orders by class name; passing null throws
        // NullPointerException.
        if (!getClass().equals(obj.getClass())) {
            return getClass().getName().compareTo(obj.getClass().getName());
        }
        ScheduleRecordingResult2 other = (ScheduleRecordingResult2) obj;
        int lastComparison5 = 0;
        // The code's set flags are compared first. After they match, the values are compared only
        // if this side is set.
        int lastComparison6 = TBaseHelper.compareTo(this.setFields[UNSET], other.setFields[UNSET]);
        if (lastComparison6 != 0) {
            return lastComparison6;
        }
        if (this.setFields[UNSET] && (lastComparison4 = TBaseHelper.compareTo(this.resultCode, other.resultCode)) != 0) {
            return lastComparison4;
        }
        // Presence of the id on each side is encoded as 0 or 1 and compared before the value, so
        // null is never dereferenced. For example, this id "a" and the other null compare 1 with 0
        // and return at once.
        if (this.recordingInstructionId == null) {
            lastComparison = 0;
        } else {
            lastComparison = 1;
        }
        if (other.recordingInstructionId == null) {
            lastComparison2 = 0;
        } else {
            lastComparison2 = 1;
        }
        int lastComparison7 = TBaseHelper.compareTo(lastComparison, lastComparison2);
        if (lastComparison7 != 0) {
            return lastComparison7;
        }
        if (this.recordingInstructionId != null && (lastComparison3 = TBaseHelper.compareTo(this.recordingInstructionId, other.recordingInstructionId)) != 0) {
            return lastComparison3;
        }
        // The same variables are reused to encode the description's presence, once the id
        // comparison has come out equal.
        if (this.conflictDescription == null) {
            lastComparison = 0;
        } else {
            lastComparison = 1;
        }
        if (other.conflictDescription == null) {
            lastComparison2 = 0;
        } else {
            lastComparison2 = 1;
        }
        int lastComparison8 = TBaseHelper.compareTo(lastComparison, lastComparison2);
        if (lastComparison8 != 0) {
            return lastComparison8;
        }
        // The description's own compareTo decides once both sides are known to be present.
        if (this.conflictDescription != null && (lastComparison = this.conflictDescription.compareTo((Object) other.conflictDescription)) != 0) {
            return lastComparison;
        }
        if (this.recordingInstruction == null) {
            lastComparison5 = 0;
        } else {
            lastComparison5 = 1;
        }
        if (other.recordingInstruction == null) {
            lastComparison2 = 0;
        } else {
            lastComparison2 = 1;
        }
        int lastComparison9 = TBaseHelper.compareTo(lastComparison5, lastComparison2);
        if (lastComparison9 != 0) {
            return lastComparison9;
        }
        // Two absent instructions, or two that compare equal, make the whole comparison 0;
        // otherwise the instruction's result is returned.
        if (this.recordingInstruction == null || (lastComparison = this.recordingInstruction.compareTo((Object) other.recordingInstruction)) == 0) {
            return 0;
        }
        return lastComparison;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer("ScheduleRecordingResult2(");
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        sb.append("resultCode:");
        sb.append(this.resultCode);
        // Setting first to false here means a ", " goes before each later field. A fresh instance
        // prints ScheduleRecordingResult2(resultCode:0, recordingInstructionId:null,
        // conflictDescription:null, recordingInstruction:null).
        first = false;
        if (!first) {
            sb.append(", ");
        }
        buffer.append(sb.toString());
        buffer.append("recordingInstructionId:");
        if (this.recordingInstructionId == null) {
            buffer.append("null");
        } else {
            buffer.append(this.recordingInstructionId);
        }
        if (!first) {
            buffer.append(", ");
        }
        buffer.append("conflictDescription:");
        if (this.conflictDescription == null) {
            buffer.append("null");
        } else {
            // The nested description is printed through its own toString.
            buffer.append(this.conflictDescription);
        }
        if (!first) {
            buffer.append(", ");
        }
        buffer.append("recordingInstruction:");
        if (this.recordingInstruction == null) {
            buffer.append("null");
        } else {
            buffer.append(this.recordingInstruction);
        }
        buffer.append(")");
        return buffer.toString();
    }

    /**
     * Checks nothing, so even an instance with every field unset passes.
     */
    public void validate() throws TException {
    }
}
