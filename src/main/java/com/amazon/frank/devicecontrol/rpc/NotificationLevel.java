/*
 * Severity levels, each tied to a fixed integer from 1 to 4, with lookups by that integer and by
 * name.
 */
package com.amazon.frank.devicecontrol.rpc;

public enum NotificationLevel {
    DEBUG(1),
    INFO(2),
    WARN(3),
    ERROR(4);

    private final int value;

    private NotificationLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Maps 1 to 4 back to constants; any other value, including 0, returns null, so callers must
     * check the result.
     */
    public static NotificationLevel findByValue(int value) {
        switch (value) {
            case 1:
                return DEBUG;
            case 2:
                return INFO;
            case 3:
                return WARN;
            case 4:
                return ERROR;
            default:
                return null;
        }
    }

    /**
     * Matches exact upper-case names only; any other text, including null or lower case, returns
     * null.
     */
    public static NotificationLevel findByName(String name) {
        if ("DEBUG".equals(name)) {
            return DEBUG;
        }
        if ("INFO".equals(name)) {
            return INFO;
        }
        if ("WARN".equals(name)) {
            return WARN;
        }
        if ("ERROR".equals(name)) {
            return ERROR;
        }
        return null;
    }
}
