/*
 * Carries the outcome of scheduling a recording: an int result code, an optional instruction id
 * string, an optional list of conflict groups and an optional RecordingInstruction. An int cannot
 * be null, so the result code's presence is tracked in the one-slot setFields array, while each
 * reference field is present exactly when non-null. The copy constructor, hashCode and the
 * comparison methods all walk the fields in the same order: code, id, conflict groups,
 * instruction. Equality and hashing read the code's value without consulting its flag, whereas
 * compareTo checks the flag first.
 */
package com.amazon.frank.devicecontrol.rpc;

import com.amazon.whisperplay.thrift.HashCodeBuilder;
import com.amazon.whisperplay.thrift.TBaseHelper;
import com.amazon.whisperplay.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScheduleRecordingResult {

    /**
     * isSetIndex = 0 ties this field to slot 0 of setFields, the slot reached through UNSET.
     */
    @TFieldMetadata(id = 1, isSetIndex = 0)
    public int resultCode;
    @TFieldMetadata(id = 2)
    public String recordingInstructionId;
    @TFieldMetadata(id = 3)
    public List<ScheduleRecordingConflictGroup> conflictGroups;
    @TFieldMetadata(id = 4)
    public RecordingInstruction recordingInstruction;

    /**
     * Used as the index of resultCode's flag in setFields and as the start offset for arraycopy.
     */
    private static final int UNSET = 0;
    /**
     * One flag per primitive field. A new instance starts with the flag false, so resultCode reads
     * 0 but counts as unset.
     */
    private boolean[] setFields = new boolean[1];

    public ScheduleRecordingResult() {
    }

    /**
     * Stores the arguments without copying them and marks the result code as set, even when 0 is
     * passed.
     */
    public ScheduleRecordingResult(int resultCode, String recordingInstructionId, List<ScheduleRecordingConflictGroup> conflictGroups, RecordingInstruction recordingInstruction) {
        this();
        this.resultCode = resultCode;
        this.setFields[UNSET] = true;
        this.recordingInstructionId = recordingInstructionId;
        this.conflictGroups = conflictGroups;
        this.recordingInstruction = recordingInstruction;
    }

    /**
     * The field initializer creates setFields before this body runs, so arraycopy has a one-slot
     * target. The id string is shared as-is, the list is rebuilt with a copy of each group, and
     * the instruction goes through RecordingInstruction's copy constructor.
     */
    public ScheduleRecordingResult(ScheduleRecordingResult other) {
        System.arraycopy(other.setFields, UNSET, this.setFields, UNSET, other.setFields.length);
        this.resultCode = other.resultCode;
        if (other.recordingInstructionId != null) {
            this.recordingInstructionId = other.recordingInstructionId;
        }
        if (other.conflictGroups != null) {
            List<ScheduleRecordingConflictGroup> list = new ArrayList<>();
            for (ScheduleRecordingConflictGroup scheduleRecordingConflictGroup : other.conflictGroups) {
                list.add(new ScheduleRecordingConflictGroup(scheduleRecordingConflictGroup));
            }
            this.conflictGroups = list;
        }
        if (other.recordingInstruction != null) {
            this.recordingInstruction = new RecordingInstruction(other.recordingInstruction);
        }
    }

    public ScheduleRecordingResult deepCopy() {
        return new ScheduleRecordingResult(this);
    }

    /**
     * Both the flag and the value are reset, so a cleared instance matches one made by the
     * no-argument constructor.
     */
    public void clear() {
        setResultCodeIsSet(false);
        this.resultCode = 0;
        this.recordingInstructionId = null;
        this.conflictGroups = null;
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
     * Only the flag is cleared. resultCode keeps its old value, which getResultCode, equals,
     * hashCode and toString still use.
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

    public void setRecordingInstructionIdIsSet(boolean isSet) {
        if (!isSet) {
            this.recordingInstructionId = null;
        }
    }

    /**
     * Returns 0 for both an absent and an empty list.
     */
    public int getConflictGroupsSize() {
        return this.conflictGroups == null ? 0 : this.conflictGroups.size();
    }

    /**
     * Returns null, not an empty iterator, when the list is absent.
     */
    public Iterator<ScheduleRecordingConflictGroup> conflictGroupsIterator() {
        return this.conflictGroups == null ? null : this.conflictGroups.iterator();
    }

    /**
     * Creates the list on the first add, so the field becomes present; whatever is passed is
     * appended, including null.
     */
    public void addToConflictGroups(ScheduleRecordingConflictGroup scheduleRecordingConflictGroup) {
        if (this.conflictGroups == null) {
            this.conflictGroups = new ArrayList();
        }
        this.conflictGroups.add(scheduleRecordingConflictGroup);
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<ScheduleRecordingConflictGroup> getConflictGroups() {
        return this.conflictGroups;
    }

    public void setConflictGroups(List<ScheduleRecordingConflictGroup> list) {
        this.conflictGroups = list;
    }

    public void unsetConflictGroups() {
        this.conflictGroups = null;
    }

    public boolean isSetConflictGroups() {
        return this.conflictGroups != null;
    }

    /**
     * Passing true has no effect, because the field counts as present whenever it is non-null.
     */
    public void setConflictGroupsIsSet(boolean isSet) {
        if (!isSet) {
            this.conflictGroups = null;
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

    /**
     * As with the other reference fields, only false does anything, by nulling the instruction.
     */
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
        if (obj instanceof ScheduleRecordingResult) {
            return isEqualTo((ScheduleRecordingResult) obj);
        }
        return false;
    }

    public boolean isEqualTo(ScheduleRecordingResult that) {
        if (that == null) {
            return false;
        }
        boolean this_present_recordingInstruction;
        boolean that_present_recordingInstruction;
        // The result code always counts as present here, so equality needs matching codes whatever
        // the set flags say. For example, a result built with code 0 and one from the no-argument
        // constructor match on this field.
        boolean this_present_resultCode = true;
        boolean that_present_resultCode = true;
        if ((this_present_resultCode || that_present_resultCode) && (!this_present_resultCode || !that_present_resultCode || this.resultCode != that.resultCode)) {
            return false;
        }
        boolean this_present_recordingInstructionId2 = this.recordingInstructionId != null;
        boolean that_present_recordingInstructionId2 = that.recordingInstructionId != null;
        // Each reference field follows the same rule: both absent passes, one absent fails, and
        // both present compares values. The id uses String.equals and the list uses List.equals,
        // which is order-sensitive.
        if ((this_present_recordingInstructionId2 || that_present_recordingInstructionId2) && (!this_present_recordingInstructionId2 || !that_present_recordingInstructionId2 || !this.recordingInstructionId.equals(that.recordingInstructionId))) {
            return false;
        }
        boolean this_present_conflictGroups = this.conflictGroups != null;
        boolean that_present_conflictGroups = that.conflictGroups != null;
        if ((this_present_conflictGroups || that_present_conflictGroups) && (!this_present_conflictGroups || !that_present_conflictGroups || !this.conflictGroups.equals(that.conflictGroups))) {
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
        // The last field decides the answer directly: true when both instructions are absent, or
        // both are present and isEqualTo agrees.
        if ((!this_present_recordingInstruction && !that_present_recordingInstruction) || (this_present_recordingInstruction && that_present_recordingInstruction && this.recordingInstruction.isEqualTo(that.recordingInstruction))) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        // Each field adds a presence flag and then, when present, its value, in the same order
        // isEqualTo checks. This keeps equal results hashing alike; the result code is always
        // added.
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
        boolean present_conflictGroups = this.conflictGroups != null;
        builder.append(present_conflictGroups);
        if (present_conflictGroups) {
            builder.append(this.conflictGroups);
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
        int lastComparison5;
        int lastComparison6;
        // An object of another class is ordered by class name, and a null argument throws
        // NullPointerException.
        if (!getClass().equals(obj.getClass())) {
            return getClass().getName().compareTo(obj.getClass().getName());
        }
        ScheduleRecordingResult other = (ScheduleRecordingResult) obj;
        int lastComparison7 = 0;
        // Ordering looks at the result code's set flag first. Once the flags match, the codes are
        // compared only if this side is set, which then means both are set.
        int lastComparison8 = TBaseHelper.compareTo(this.setFields[UNSET], other.setFields[UNSET]);
        if (lastComparison8 != 0) {
            return lastComparison8;
        }
        if (this.setFields[UNSET] && (lastComparison6 = TBaseHelper.compareTo(this.resultCode, other.resultCode)) != 0) {
            return lastComparison6;
        }
        // The id's presence is turned into 0 or 1 on each side and compared before any value, so
        // an absent field orders against a present one without dereferencing null. For example, a
        // null id here against "a" on the other side compares 0 with 1 and returns that nonzero
        // result.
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
        int lastComparison9 = TBaseHelper.compareTo(lastComparison, lastComparison2);
        if (lastComparison9 != 0) {
            return lastComparison9;
        }
        if (this.recordingInstructionId != null && (lastComparison5 = TBaseHelper.compareTo(this.recordingInstructionId, other.recordingInstructionId)) != 0) {
            return lastComparison5;
        }
        if (this.conflictGroups == null) {
            lastComparison3 = 0;
        } else {
            lastComparison3 = 1;
        }
        if (other.conflictGroups == null) {
            lastComparison4 = 0;
        } else {
            lastComparison4 = 1;
        }
        int lastComparison10 = TBaseHelper.compareTo(lastComparison3, lastComparison4);
        if (lastComparison10 != 0) {
            return lastComparison10;
        }
        // TBaseHelper compares the two lists only after their presence has matched and this side's
        // list is known to be non-null.
        if (this.conflictGroups != null && (lastComparison = TBaseHelper.compareTo(this.conflictGroups, other.conflictGroups)) != 0) {
            return lastComparison;
        }
        if (this.recordingInstruction == null) {
            lastComparison7 = 0;
        } else {
            lastComparison7 = 1;
        }
        if (other.recordingInstruction == null) {
            lastComparison2 = 0;
        } else {
            lastComparison2 = 1;
        }
        int lastComparison11 = TBaseHelper.compareTo(lastComparison7, lastComparison2);
        if (lastComparison11 != 0) {
            return lastComparison11;
        }
        // Results order as equal when both instructions are absent or compare equal; otherwise the
        // instruction's own compareTo decides.
        if (this.recordingInstruction == null || (lastComparison = this.recordingInstruction.compareTo((Object) other.recordingInstruction)) == 0) {
            return 0;
        }
        return lastComparison;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer("ScheduleRecordingResult(");
        // first becomes false right after the code, so every later field is preceded by ", ". A
        // new instance prints ScheduleRecordingResult(resultCode:0, recordingInstructionId:null,
        // conflictGroups:null, recordingInstruction:null).
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        sb.append("resultCode:");
        // The code is printed even when its set flag is false.
        sb.append(this.resultCode);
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
        buffer.append("conflictGroups:");
        if (this.conflictGroups == null) {
            buffer.append("null");
        } else {
            buffer.append(this.conflictGroups);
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
     * No field is checked, so an instance with nothing set passes.
     */
    public void validate() throws TException {
    }
}
