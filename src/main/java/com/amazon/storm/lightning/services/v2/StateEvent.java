/*
 * Carries one state event as a Thrift-style struct with three fields tagged by id through
 * annotations: an event type, a timestamp and an optional integer extra value. The enum field
 * counts as set when non-null and starts as LightningEvent.Unknown. The two primitive fields keep
 * their presence in a two-slot issetBits array, because a primitive cannot be null. Setters turn
 * on the matching bit, and validate requires both the type and a set timestamp.
 */
package com.amazon.storm.lightning.services.v2;

import com.amazon.whisperplay.thrift.TBaseHelper;
import com.amazon.whisperplay.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;
import com.amazon.whisperplay.thrift.TProtocolException;

public class StateEvent
{

  @TFieldMetadata(id = 1)
  public LightningEvent stateEventType;

  /**
   * isSetIndex ties this primitive to its slot in issetBits. The enum field has no index because
   * null marks it unset.
   */
  @TFieldMetadata(id = 2, isSetIndex = 0)
  public long timestamp;

  @TFieldMetadata(id = 3, isSetIndex = 1)
  public int extraData;

  private static final int TIMESTAMP_ISSET_ID = 0;
  private static final int EXTRA_DATA_ISSET_ID = 1;
  /**
   * Slot 0 is timestamp and slot 1 is extraData, matching the two constants above.
   */
  private boolean[] issetBits;

  /**
   * The type starts as Unknown, which already counts as set. Both primitives start unset at zero.
   */
  public StateEvent() { this.issetBits = new boolean[2]; this.stateEventType = LightningEvent.Unknown; }

  /**
   * Marks timestamp set; extraData stays unset.
   */
  public StateEvent(LightningEvent stateEventType, long timestamp)
  {
    this();
    this.stateEventType = stateEventType;
    this.timestamp = timestamp;
    this.issetBits[0] = true;
  }

  /**
   * this() is not called, so when other's type is null the copy's type stays null rather than
   * Unknown. The presence bits are copied along with both primitive values.
   */
  public StateEvent(StateEvent other) {
    this.issetBits = new boolean[2];

    System.arraycopy(other.issetBits, 0, this.issetBits, 0, other.issetBits.length);
    if (other.isSetStateEventType()) {
      this.stateEventType = other.stateEventType;
    }
    this.timestamp = other.timestamp;
    this.extraData = other.extraData;
  }

  public StateEvent copy()
  {
    return new StateEvent(this);
  }

  /**
   * Resets the type to Unknown rather than null, so the type still counts as set after clear. Both
   * primitives are zeroed and marked unset.
   */
  public void clear() {
    this.stateEventType = LightningEvent.Unknown;

    setTimestampIsSet(false);
    this.timestamp = 0L;
    setExtraDataIsSet(false);
    this.extraData = 0;
  }

  public LightningEvent getStateEventType()
  {
    return this.stateEventType;
  }

  public void setStateEventType(LightningEvent stateEventType)
  {
    this.stateEventType = stateEventType;
  }

  public void unsetStateEventType()
  {
    this.stateEventType = null;
  }

  public boolean isSetStateEventType()
  {
    return this.stateEventType != null;
  }

  public void setStateEventTypeIsSet(boolean value) {
    if (!value)
      this.stateEventType = null;
  }

  public long getTimestamp()
  {
    return this.timestamp;
  }

  public void setTimestamp(long timestamp)
  {
    this.timestamp = timestamp;
    this.issetBits[0] = true;
  }

  /**
   * Only clears the bit; the stored value stays in the field.
   */
  public void unsetTimestamp()
  {
    this.issetBits[0] = false;
  }

  public boolean isSetTimestamp()
  {
    return this.issetBits[0];
  }

  public void setTimestampIsSet(boolean value) {
    this.issetBits[0] = value;
  }

  public int getExtraData()
  {
    return this.extraData;
  }

  public void setExtraData(int extraData)
  {
    this.extraData = extraData;
    this.issetBits[1] = true;
  }

  public void unsetExtraData()
  {
    this.issetBits[1] = false;
  }

  public boolean isSetExtraData()
  {
    return this.issetBits[1];
  }

  public void setExtraDataIsSet(boolean value) {
    this.issetBits[1] = value;
  }

  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof StateEvent) {
      return isEqualTo((StateEvent)that);
    }
    return false;
  }

  /**
   * The type must be unset on both or set and equal on both, and the same holds for extraData
   * using its bit. timestamp is compared by value whatever its set bit says. Example: two events
   * that match except for unset timestamps of 0 and 5 are unequal.
   */
  public boolean isEqualTo(StateEvent other) {
    if (other == null) {
      return false;
    }
    boolean this_present_stateEventType = isSetStateEventType();
    boolean that_present_stateEventType = other.isSetStateEventType();
    if ((this_present_stateEventType) || (that_present_stateEventType)) {
      if (!(this_present_stateEventType) || (!(that_present_stateEventType)))
        return false;
      if (!this.stateEventType.equals(other.stateEventType)) {
        return false;
      }
    }

    boolean this_present_timestamp = true;
    boolean that_present_timestamp = true;
    if ((this_present_timestamp) || (that_present_timestamp)) {
      if (!(this_present_timestamp) || (!(that_present_timestamp)))
        return false;
      if (this.timestamp != other.timestamp) {
        return false;
      }
    }

    boolean this_present_extra_data = this.issetBits[1];
    boolean that_present_extra_data = other.issetBits[1];
    if ((this_present_extra_data) || (that_present_extra_data)) {
      if (!(this_present_extra_data) || (!(that_present_extra_data)))
        return false;
      if (this.extraData != other.extraData) {
        return false;
      }
    }

    return true;
  }

  public int hashCode()
  {
    return 0;
  }

  /**
   * Objects of different classes are ordered by class name. Otherwise it compares type presence,
   * then the type, then each primitive's set bit and, when set, its value. Unset sorts before set
   * at each step.
   */
  public int compareTo(Object otherObj) {
    if (!getClass().equals(otherObj.getClass())) {
      return getClass().getName().compareTo(otherObj.getClass().getName());
    }

    StateEvent other = (StateEvent)otherObj;

    int lastComparison = 0;

    lastComparison = TBaseHelper.compareTo(isSetStateEventType(), other.isSetStateEventType());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetStateEventType()) {
      lastComparison = TBaseHelper.compareTo(this.stateEventType, other.stateEventType);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }

    lastComparison = TBaseHelper.compareTo(this.issetBits[0], other.issetBits[0]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetTimestamp()) {
      lastComparison = TBaseHelper.compareTo(this.timestamp, other.timestamp);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }

    lastComparison = TBaseHelper.compareTo(this.issetBits[1], other.issetBits[1]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetExtraData()) {
      lastComparison = TBaseHelper.compareTo(this.extraData, other.extraData);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * timestamp is always printed; extraData is printed only when its bit is set.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer("LStateEvent(");
    boolean first = true;

    sb.append("stateEventType:");
    if (this.stateEventType == null)
      sb.append("null");
    else {
      sb.append(this.stateEventType);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("timestamp:");
    sb.append(this.timestamp);
    if (isSetExtraData()) {
      if (!(first)) sb.append(", ");
      sb.append("extraData:");
      sb.append(this.extraData);
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * extraData is optional. A default-constructed event passes the type check, since Unknown is
   * non-null, but fails here until a timestamp is set.
   */
  public void validate()
    throws TException
  {
    if (this.stateEventType == null)
      throw new TProtocolException("Required field 'stateEventType' is unset! Struct:" + toString());
    if (!this.issetBits[0])
      throw new TProtocolException("Required field 'timestamp' is unset! Struct:" + toString());
  }
}
