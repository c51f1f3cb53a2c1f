/*
 * Wraps a single String that may be absent, with null meaning not set, under Thrift field id 1;
 * copying, equality, hashing, ordering and text output all treat null as its own state.
 */
package com.amazon.frank.devicecontrol.rpc;

import com.amazon.whisperplay.thrift.HashCodeBuilder;
import com.amazon.whisperplay.thrift.TBaseHelper;
import com.amazon.whisperplay.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class OptionalString {
    @TFieldMetadata(id = 1)
    public String value;

    public OptionalString() {
    }

    public OptionalString(String value) {
        this();
        this.value = value;
    }

    /**
     * Sharing the reference yields an independent copy because strings cannot change; a null
     * source leaves value null.
     */
    public OptionalString(OptionalString other) {
        if (other.value != null) {
            this.value = other.value;
        }
    }

    public OptionalString copy() {
        return new OptionalString(this);
    }

    public void clear() {
        this.value = null;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void unsetValue() {
        this.value = null;
    }

    public boolean isSetValue() {
        return this.value != null;
    }

    /**
     * Only false changes anything, because presence is value != null and true cannot supply a
     * value.
     */
    public void setValueIsSet(boolean value) {
        if (!value) {
            this.value = null;
        }
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof OptionalString) {
            return isEqualTo((OptionalString) that);
        }
        return false;
    }

    public boolean isEqualTo(OptionalString that) {
        if (that == null) {
            return false;
        }
        boolean this_present_value = this.value != null;
        boolean that_present_value = that.value != null;
        // True when both values are null or both hold equal strings; one null and one non-null
        // gives false.
        if ((!this_present_value && !that_present_value) || (this_present_value && that_present_value && this.value.equals(that.value))) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_value = this.value != null;
        builder.append(present_value);
        if (present_value) {
            builder.append(this.value);
        }
        return builder.toHashCode();
    }

    /**
     * Against another class the result comes from class names, and a null argument throws
     * NullPointerException.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        OptionalString other = (OptionalString) otherObject;
        // A null value and a non-null one are ordered by presence alone; two nulls return 0, and
        // two strings go on to a string comparison.
        int compareTo = TBaseHelper.compareTo(this.value != null, other.value != null);
        if (compareTo != 0) {
            return compareTo;
        }
        if (this.value != null) {
            compareTo = TBaseHelper.compareTo(this.value, other.value);
            if (compareTo != 0) {
                return compareTo;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("OptionalString(");
        boolean first = true;
        sb.append("value:");
        // A missing value prints as the word null, which looks the same as a stored string whose
        // text is null.
        if (this.value == null) {
            sb.append("null");
        } else {
            sb.append(this.value);
        }
        sb.append(")");
        return sb.toString();
    }

    public void validate() throws TException {
    }
}
