package com.amazon.whisperplay.thrift;

/**
 * Stand-in of the WhisperPlay Thrift runtime (not shipped with the SDK): folds values, in order,
 * into one hash code.
 */
public class HashCodeBuilder {
    private int mTotal = 17;

    public HashCodeBuilder append(Object value) {
        mTotal = mTotal * 37 + (value == null ? 0 : value.hashCode());
        return this;
    }

    public int toHashCode() {
        return mTotal;
    }
}
