/*
 * Describes one notification as a Thrift struct: a numeric time, a severity from
 * NotificationLevel, a message string and a payload string. The long time uses a presence flag,
 * kept by its setter, the four-argument constructor and clear. The other three fields count as
 * present when non-null. The copy constructor backs deepCopy, and isEqualTo, hashCode, compareTo
 * and toString visit the fields in id order.
 */
package com.amazon.frank.devicecontrol.rpc;

import com.amazon.whisperplay.thrift.HashCodeBuilder;
import com.amazon.whisperplay.thrift.TBaseHelper;
import com.amazon.whisperplay.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

/**
 * Fields are public; assigning notificationTime directly leaves its presence flag unchanged.
 */
public class NotificationInfo {
    /**
     * isSetIndex 0 links notificationTime to slot 0 of issetBitfield, because a long has no null
     * to mark that it is absent.
     */
    @TFieldMetadata(id = 1, isSetIndex = 0)
    public long notificationTime;

    @TFieldMetadata(id = 2)
    public NotificationLevel notificationLevel;

    @TFieldMetadata(id = 3)
    public String notificationString;

    @TFieldMetadata(id = 4)
    public String notificationPayload;

    private static final int ISSET_NOTIFICATION_TIME_INDEX = 0;

    /**
     * Starts false, so a new instance has notificationTime 0 and reports it as unset.
     */
    private boolean[] issetBitfield = new boolean[1];

    public NotificationInfo() {
    }

    /**
     * Marks notificationTime present even when it is 0; a null level, string or payload argument
     * leaves that field absent.
     */
    public NotificationInfo(long notificationTime, NotificationLevel notificationLevel, String notificationString, String notificationPayload) {
        this();
        this.notificationTime = notificationTime;
        setNotificationTimeIsSet(true);
        this.notificationLevel = notificationLevel;
        this.notificationString = notificationString;
        this.notificationPayload = notificationPayload;
    }

    /**
     * Copy constructor used by deepCopy. It copies the flag, then the time. The enum constant and
     * the two strings are shared references, since enum constants are single instances and strings
     * are immutable. Null source fields stay null, and a null argument throws NullPointerException
     * on the first line.
     */
    public NotificationInfo(NotificationInfo notificationInfo) {
        boolean[] otherIsset = notificationInfo.issetBitfield;
        System.arraycopy(otherIsset, 0, this.issetBitfield, 0, otherIsset.length);
        this.notificationTime = notificationInfo.notificationTime;
        NotificationLevel otherLevel = notificationInfo.notificationLevel;
        if (otherLevel != null) {
            this.notificationLevel = otherLevel;
        }
        String otherString = notificationInfo.notificationString;
        if (otherString != null) {
            this.notificationString = otherString;
        }
        String otherPayload = notificationInfo.notificationPayload;
        if (otherPayload != null) {
            this.notificationPayload = otherPayload;
        }
    }

    public NotificationInfo deepCopy() {
        return new NotificationInfo(this);
    }

    /**
     * Clears the flag, zeroes the time and nulls the rest, so every isSet method then returns
     * false.
     */
    public void clear() {
        setNotificationTimeIsSet(false);
        this.notificationTime = 0;
        this.notificationLevel = null;
        this.notificationString = null;
        this.notificationPayload = null;
    }

    public long getNotificationTime() {
        return this.notificationTime;
    }

    public void setNotificationTime(long notificationTime) {
        this.notificationTime = notificationTime;
        setNotificationTimeIsSet(true);
    }

    /**
     * Clears only the flag; the old time stays in the field and still affects isEqualTo and
     * hashCode.
     */
    public void unsetNotificationTime() {
        this.issetBitfield[0] = false;
    }

    public boolean isSetNotificationTime() {
        return this.issetBitfield[0];
    }

    public void setNotificationTimeIsSet(boolean value) {
        this.issetBitfield[0] = value;
    }

    public NotificationLevel getNotificationLevel() {
        return this.notificationLevel;
    }

    public void setNotificationLevel(NotificationLevel notificationLevel) {
        this.notificationLevel = notificationLevel;
    }

    public void unsetNotificationLevel() {
        this.notificationLevel = null;
    }

    public boolean isSetNotificationLevel() {
        return this.notificationLevel != null;
    }

    /**
     * Passing true does nothing, because an object field is present whenever it is non-null;
     * passing false clears it. The string and payload variants below work the same way.
     */
    public void setNotificationLevelIsSet(boolean value) {
        if (!value) {
            this.notificationLevel = null;
        }
    }

    public String getNotificationString() {
        return this.notificationString;
    }

    public void setNotificationString(String notificationString) {
        this.notificationString = notificationString;
    }

    public void unsetNotificationString() {
        this.notificationString = null;
    }

    public boolean isSetNotificationString() {
        return this.notificationString != null;
    }

    public void setNotificationStringIsSet(boolean value) {
        if (!value) {
            this.notificationString = null;
        }
    }

    public String getNotificationPayload() {
        return this.notificationPayload;
    }

    public void setNotificationPayload(String notificationPayload) {
        this.notificationPayload = notificationPayload;
    }

    public void unsetNotificationPayload() {
        this.notificationPayload = null;
    }

    public boolean isSetNotificationPayload() {
        return this.notificationPayload != null;
    }

    public void setNotificationPayloadIsSet(boolean value) {
        if (!value) {
            this.notificationPayload = null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof NotificationInfo) {
            return isEqualTo((NotificationInfo) obj);
        }
        return false;
    }

    /**
     * A field matches when both sides lack it, or when both have it and the values are equal;
     * presence on one side only yields false. For example, two instances with time 5, level WARN,
     * a null string on both sides and payload "p" on both sides are equal. Change one payload to
     * null and the final check returns false.
     */
    public boolean isEqualTo(NotificationInfo notificationInfo) {
        if (notificationInfo == null) {
            return false;
        }
        // notificationTime is compared whether or not it is set
        if (this.notificationTime != notificationInfo.notificationTime) {
            return false;
        }
        boolean isSetNotificationLevel = isSetNotificationLevel();
        boolean isSetNotificationLevel2 = notificationInfo.isSetNotificationLevel();
        // Enum equals is an identity test, so this passes only for the same constant on both
        // sides.
        if ((isSetNotificationLevel || isSetNotificationLevel2) && (!isSetNotificationLevel || !isSetNotificationLevel2 || !this.notificationLevel.equals(notificationInfo.notificationLevel))) {
            return false;
        }
        boolean isSetNotificationString = isSetNotificationString();
        boolean isSetNotificationString2 = notificationInfo.isSetNotificationString();
        if ((isSetNotificationString || isSetNotificationString2) && (!isSetNotificationString || !isSetNotificationString2 || !this.notificationString.equals(notificationInfo.notificationString))) {
            return false;
        }
        boolean isSetNotificationPayload = isSetNotificationPayload();
        boolean isSetNotificationPayload2 = notificationInfo.isSetNotificationPayload();
        // The last field returns its result directly instead of falling through to true.
        if (isSetNotificationPayload || isSetNotificationPayload2) {
            return isSetNotificationPayload && isSetNotificationPayload2 && this.notificationPayload.equals(notificationInfo.notificationPayload);
        }
        return true;
    }

    /**
     * Appends a presence flag for each field, then its value when present. The level contributes
     * its number from getValue, 1 to 4, rather than the enum object.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        // notificationTime always counts as present
        hashCodeBuilder.append(true);
        hashCodeBuilder.append(this.notificationTime);
        boolean isSetNotificationLevel = isSetNotificationLevel();
        hashCodeBuilder.append(isSetNotificationLevel);
        if (isSetNotificationLevel) {
            hashCodeBuilder.append(this.notificationLevel.getValue());
        }
        boolean isSetNotificationString = isSetNotificationString();
        hashCodeBuilder.append(isSetNotificationString);
        if (isSetNotificationString) {
            hashCodeBuilder.append(this.notificationString);
        }
        boolean isSetNotificationPayload = isSetNotificationPayload();
        hashCodeBuilder.append(isSetNotificationPayload);
        if (isSetNotificationPayload) {
            hashCodeBuilder.append(this.notificationPayload);
        }
        return hashCodeBuilder.toHashCode();
    }

    /**
     * When the classes differ, orders by class name. Otherwise it goes in id order: a difference
     * in presence decides first, then the first unequal present value. Unlike isEqualTo, the
     * time's flag takes part here. A null argument throws NullPointerException at getClass.
     */
    public int compareTo(Object obj) {
        if (!getClass().equals(obj.getClass())) {
            return getClass().getName().compareTo(obj.getClass().getName());
        }
        NotificationInfo notificationInfo = (NotificationInfo) obj;
        int compareTo = TBaseHelper.compareTo(this.issetBitfield[0], notificationInfo.issetBitfield[0]);
        if (compareTo != 0) {
            return compareTo;
        }
        // Compares the time only when the flag is set; the flags already match at this point.
        if (this.issetBitfield[0] && (compareTo = TBaseHelper.compareTo(this.notificationTime, notificationInfo.notificationTime)) != 0) {
            return compareTo;
        }
        int compareTo2 = TBaseHelper.compareTo(isSetNotificationLevel(), notificationInfo.isSetNotificationLevel());
        if (compareTo2 != 0) {
            return compareTo2;
        }
        // Levels are ordered through TBaseHelper on the enum values themselves.
        if (isSetNotificationLevel() && (compareTo2 = TBaseHelper.compareTo(this.notificationLevel, notificationInfo.notificationLevel)) != 0) {
            return compareTo2;
        }
        int compareTo3 = TBaseHelper.compareTo(isSetNotificationString(), notificationInfo.isSetNotificationString());
        if (compareTo3 != 0) {
            return compareTo3;
        }
        if (isSetNotificationString() && (compareTo3 = TBaseHelper.compareTo(this.notificationString, notificationInfo.notificationString)) != 0) {
            return compareTo3;
        }
        int compareTo4 = TBaseHelper.compareTo(isSetNotificationPayload(), notificationInfo.isSetNotificationPayload());
        if (compareTo4 != 0) {
            return compareTo4;
        }
        // Returns 0 when the payload is absent on both sides or equal, which means all four fields
        // matched.
        if (!isSetNotificationPayload() || (compareTo4 = TBaseHelper.compareTo(this.notificationPayload, notificationInfo.notificationPayload)) == 0) {
            return 0;
        }
        return compareTo4;
    }

    /**
     * Has an empty body, so it never throws and requires no field.
     */
    public void validate() throws TException {
    }

    /**
     * Prints all four fields unconditionally, with nulls as the text null and the level as its
     * constant name, such as WARN. A new instance prints NotificationInfo(notificationTime:0,
     * notificationLevel:null, notificationString:null, notificationPayload:null).
     */
    @Override
    public String toString() {
        boolean first = true;
        StringBuffer stringBuffer = new StringBuffer("NotificationInfo(");
        stringBuffer.append("notificationTime:");
        stringBuffer.append(this.notificationTime);
        first = false;
        if (!first) {
            stringBuffer.append(", ");
        }
        stringBuffer.append("notificationLevel:");
        NotificationLevel levelValue = this.notificationLevel;
        if (levelValue == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(levelValue);
        }
        if (!first) {
            stringBuffer.append(", ");
        }
        stringBuffer.append("notificationString:");
        String stringValue = this.notificationString;
        if (stringValue == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(stringValue);
        }
        if (!first) {
            stringBuffer.append(", ");
        }
        stringBuffer.append("notificationPayload:");
        String payloadValue = this.notificationPayload;
        if (payloadValue == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(payloadValue);
        }
        stringBuffer.append(")");
        return stringBuffer.toString();
    }
}
