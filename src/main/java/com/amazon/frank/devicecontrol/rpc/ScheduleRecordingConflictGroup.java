/*
 * Holds one optional list of ConflictItem values as a Thrift-style record, where a null list means
 * the field is absent. Callers can build the list item by item, replace or clear it, and deep-copy
 * the whole group. Equality, hashing and ordering check presence first and compare the list
 * contents only when both sides have a list, so an absent list and an empty list are never equal.
 */
package com.amazon.frank.devicecontrol.rpc;

import com.amazon.whisperplay.thrift.HashCodeBuilder;
import com.amazon.whisperplay.thrift.TBaseHelper;
import com.amazon.whisperplay.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScheduleRecordingConflictGroup {

    @TFieldMetadata(id = 1)
    public List<ConflictItem> conflictItems;

    public ScheduleRecordingConflictGroup() {
    }

    public ScheduleRecordingConflictGroup(List<ConflictItem> conflictItems) {
        this();
        this.conflictItems = conflictItems;
    }

    /**
     * For a deep copy, a null list stays null. Otherwise a new ArrayList is filled in the same
     * order, with each item passed through ConflictItem's copy constructor, so later adds or
     * removes on the source list do not reach this copy.
     */
    public ScheduleRecordingConflictGroup(ScheduleRecordingConflictGroup other) {
        if (other.conflictItems != null) {
            List<ConflictItem> list = new ArrayList<>();
            for (ConflictItem conflictItem : other.conflictItems) {
                list.add(new ConflictItem(conflictItem));
            }
            this.conflictItems = list;
        }
    }

    public ScheduleRecordingConflictGroup deepCopy() {
        return new ScheduleRecordingConflictGroup(this);
    }

    public void clear() {
        this.conflictItems = null;
    }

    /**
     * Returns 0 both for an absent list and for an empty one; isSetConflictItems is the way to
     * tell them apart.
     */
    public int getConflictItemsSize() {
        return this.conflictItems == null ? 0 : this.conflictItems.size();
    }

    /**
     * Returns null rather than an empty iterator when the list is absent, so callers must check
     * before iterating.
     */
    public Iterator<ConflictItem> conflictItemsIterator() {
        return this.conflictItems == null ? null : this.conflictItems.iterator();
    }

    /**
     * Creates the list on first use, so adding to an absent field makes it present; duplicates and
     * nulls are appended as given.
     */
    public void addToConflictItems(ConflictItem conflictItem) {
        if (this.conflictItems == null) {
            this.conflictItems = new ArrayList<>();
        }
        this.conflictItems.add(conflictItem);
    }

    /**
     * Returns the stored list itself, so changes made through it change this group.
     */
    public List<ConflictItem> getConflictItems() {
        return this.conflictItems;
    }

    public void setConflictItems(List<ConflictItem> conflictItems) {
        this.conflictItems = conflictItems;
    }

    public void unsetConflictItems() {
        this.conflictItems = null;
    }

    public boolean isSetConflictItems() {
        return conflictItems != null;
    }

    /**
     * Passing true changes nothing, because presence means a non-null list; only false clears the
     * list.
     */
    public void setConflictItemsIsSet(boolean isSetConflictItems) {
        if (!isSetConflictItems) {
            this.conflictItems = null;
        }
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof ScheduleRecordingConflictGroup) {
            return this.isEqualTo((ScheduleRecordingConflictGroup)that);
        }
        return false;
    }

    public boolean isEqualTo(ScheduleRecordingConflictGroup that) {
        if (that == null) {
            return false;
        }
        boolean this_present_conflictItems = true && this.isSetConflictItems();
        boolean that_present_conflictItems = true && that.isSetConflictItems();
        // Both lists absent counts as equal, and exactly one present counts as unequal. When both
        // are present, List.equals compares them, which checks size and element order.
        if (this_present_conflictItems || that_present_conflictItems) {
            if (!(this_present_conflictItems && that_present_conflictItems)) {
                return false;
            }
            if (!this.conflictItems.equals(that.conflictItems)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();

        boolean present_conflictItems = true && (isSetConflictItems());
        builder.append(present_conflictItems);
        if (present_conflictItems)
            builder.append(conflictItems);

        return builder.toHashCode();
    }

    public int compareTo(Object otherObject) {
        // An object of another class is ordered by class name, and a null argument throws
        // NullPointerException from getClass.
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }

        ScheduleRecordingConflictGroup other = (ScheduleRecordingConflictGroup)otherObject;
        int lastComparison = 0;

        lastComparison = TBaseHelper.compareTo(isSetConflictItems(), other.isSetConflictItems());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetConflictItems()) {
            lastComparison = TBaseHelper.compareTo(this.conflictItems, other.conflictItems);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer("ScheduleRecordingConflictGroup(");
        boolean first = true;

        stringBuffer.append("conflictItems:");
        if (this.conflictItems == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.conflictItems);
        }
        first = false;
        stringBuffer.append(")");
        return stringBuffer.toString();
    }

    public void validate() throws TException {
    }

}
