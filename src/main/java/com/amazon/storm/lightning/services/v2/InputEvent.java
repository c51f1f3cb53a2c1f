/*
 * Holds one input message with five optional fields (a transport flag, a nested KeyEvent2, a
 * nested ControlEvent and two long client time values) and converts it to and from Thrift
 * protocols. Whether the boolean and the two longs are present is tracked in a small bit mask,
 * while the two nested structs count as present whenever they are non-null. equals, compareTo,
 * toString and both wire schemes all go through these presence checks rather than reading the raw
 * values alone. read and write pick a scheme by the protocol's scheme class: the standard scheme
 * writes tagged fields and skips unknown ones, while the tuple scheme writes a five-bit presence
 * mask followed by the set values in a fixed order. Java serialization is routed through the
 * compact protocol over the object stream.
 */
package com.amazon.storm.lightning.services.v2;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.orig.EncodingUtils;
import org.apache.thrift.orig.TBase;
import org.apache.thrift.orig.TBaseHelper;
import org.apache.thrift.orig.TException;
import org.apache.thrift.orig.TFieldIdEnum;
import org.apache.thrift.orig.TFieldRequirementType;
import org.apache.thrift.orig.meta_data.FieldMetaData;
import org.apache.thrift.orig.meta_data.FieldValueMetaData;
import org.apache.thrift.orig.meta_data.StructMetaData;
import org.apache.thrift.orig.protocol.TCompactProtocol;
import org.apache.thrift.orig.protocol.TField;
import org.apache.thrift.orig.protocol.TProtocol;
import org.apache.thrift.orig.protocol.TProtocolUtil;
import org.apache.thrift.orig.protocol.TStruct;
import org.apache.thrift.orig.protocol.TTupleProtocol;
import org.apache.thrift.orig.protocol.TType;
import org.apache.thrift.orig.scheme.IScheme;
import org.apache.thrift.orig.scheme.SchemeFactory;
import org.apache.thrift.orig.scheme.StandardScheme;
import org.apache.thrift.orig.scheme.TupleScheme;
import org.apache.thrift.orig.transport.TIOStreamTransport;

/**
 * Input message carrying an optional key event or control event together with client timestamps.
 */
public class InputEvent implements Serializable, Cloneable, TBase<InputEvent, InputEvent._Fields> {
  /**
   * Struct name passed to writeStructBegin by the standard scheme; the same text opens the
   * toString output.
   */
  private static final TStruct STRUCT_DESC = new TStruct("LInputEvent");

  /**
   * Field ids are not sequential and are declared out of id order. Only the id and type go on the
   * wire, so changing either breaks compatibility with existing peers, while renaming the Java
   * field does not.
   */
  private static final TField UNRELIABLE_TRANSPORT_FIELD_DESC = new TField("unreliableTransport", TType.BOOL, (short)3);
  private static final TField L_KEY_EVENT_FIELD_DESC = new TField("lKeyEvent", TType.STRUCT, (short)1);
  private static final TField L_CONTROL_EVENT_FIELD_DESC = new TField("lControlEvent", TType.STRUCT, (short)6);
  private static final TField CLIENT_TIME_IN_MS_FIELD_DESC = new TField("clientTimeInMs", TType.I64, (short)4);
  private static final TField CLIENT_TIME_IN_MS_SYNCED_TIME_FIELD_DESC = new TField("clientTimeInMsSyncedTime", TType.I64, (short)5);

  /**
   * Shared, static registry filled once in the static block below; read and write use the
   * protocol's scheme class as the key to choose standard or tuple encoding.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    schemes.put(StandardScheme.class, new InputEventStandardSchemeFactory());
    schemes.put(TupleScheme.class, new InputEventTupleSchemeFactory());
  }

  /**
   * Public and writable directly, but a direct assignment does not set the isset bit, so the value
   * is ignored by equals, compareTo, toString and both writers until setUnreliableTransport or
   * setUnreliableTransportIsSet(true) is called.
   */
  public boolean unreliableTransport; // optional
  /**
   * Unlike the primitive fields, presence here is simply non-null, so assigning null unsets it and
   * no isset bit exists for it.
   */
  public KeyEvent2 lKeyEvent; // optional
  public ControlEvent lControlEvent; // optional
  public long clientTimeInMs; // optional
  public long clientTimeInMsSyncedTime; // optional

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * Constants are listed in declaration order 3, 1, 6, 4, 5, which is also the order equals,
     * compareTo and toString visit fields; the standard writer instead emits them in ascending id
     * order.
     */
    UNRELIABLE_TRANSPORT((short)3, "unreliableTransport"),
    L_KEY_EVENT((short)1, "lKeyEvent"),
    L_CONTROL_EVENT((short)6, "lControlEvent"),
    CLIENT_TIME_IN_MS((short)4, "clientTimeInMs"),
    CLIENT_TIME_IN_MS_SYNCED_TIME((short)5, "clientTimeInMsSyncedTime");

    /**
     * Name lookup table for findByName, filled from every constant when the enum class
     * initialises.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // Maps a wire field id to its constant; ids 2 and anything above 6 return null, which lets
      // callers treat them as unknown fields.
      switch(fieldId) {
        case 3: // UNRELIABLE_TRANSPORT
          return UNRELIABLE_TRANSPORT;
        case 1: // L_KEY_EVENT
          return L_KEY_EVENT;
        case 6: // L_CONTROL_EVENT
          return L_CONTROL_EVENT;
        case 4: // CLIENT_TIME_IN_MS
          return CLIENT_TIME_IN_MS;
        case 5: // CLIENT_TIME_IN_MS_SYNCED_TIME
          return CLIENT_TIME_IN_MS_SYNCED_TIME;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // Same lookup as findByThriftId but turns an unknown id, for example 2, into an
      // IllegalArgumentException instead of null.
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
      // Exact, case-sensitive match on the wire name such as "clientTimeInMs"; any other string
      // returns null.
      return byName.get(name);
    }

    /**
     * Wire id written in front of the field by tagged protocols.
     */
    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }

  // isset id assignments
  private static final int UNRELIABLE_TRANSPORT_ISSET_ID = 0;
  /**
   * Bit positions inside __isset_bitfield; only the three primitive fields need one because the
   * struct fields use null for presence.
   */
  private static final int CLIENT_TIME_IN_MS_ISSET_ID = 1;
  private static final int CLIENT_TIME_IN_MS_SYNCED_TIME_ISSET_ID = 2;
  /**
   * Presence mask for the primitives. Example: after setUnreliableTransport(true) and
   * setClientTimeInMs(10), bits 0 and 1 are set, giving the value 3; a byte leaves room for eight
   * such flags.
   */
  private byte __isset_bitfield = 0;
  private _Fields optionals[] = {_Fields.UNRELIABLE_TRANSPORT,_Fields.L_KEY_EVENT,_Fields.L_CONTROL_EVENT,_Fields.CLIENT_TIME_IN_MS,_Fields.CLIENT_TIME_IN_MS_SYNCED_TIME};
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // EnumMap keeps entries in constant order, and the result is wrapped unmodifiable before
    // publishing so the shared metadata cannot be altered by callers.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.UNRELIABLE_TRANSPORT, new FieldMetaData("unreliableTransport", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.BOOL)));
    tmpMap.put(_Fields.L_KEY_EVENT, new FieldMetaData("lKeyEvent", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, KeyEvent2.class)));
    tmpMap.put(_Fields.L_CONTROL_EVENT, new FieldMetaData("lControlEvent", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, ControlEvent.class)));
    tmpMap.put(_Fields.CLIENT_TIME_IN_MS, new FieldMetaData("clientTimeInMs", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I64)));
    tmpMap.put(_Fields.CLIENT_TIME_IN_MS_SYNCED_TIME, new FieldMetaData("clientTimeInMsSyncedTime", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I64)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the metadata globally under this class so the Thrift library can look up field
    // descriptions by struct class.
    FieldMetaData.addStructMetaDataMap(InputEvent.class, metaDataMap);
  }

  public InputEvent() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public InputEvent(InputEvent other) {
    // Copying the mask copies presence of all three primitives at once, so unset fields stay unset
    // in the copy.
    __isset_bitfield = other.__isset_bitfield;
    this.unreliableTransport = other.unreliableTransport;
    if (other.isSetLKeyEvent()) {
      this.lKeyEvent = new KeyEvent2(other.lKeyEvent);
    }
    if (other.isSetLControlEvent()) {
      this.lControlEvent = new ControlEvent(other.lControlEvent);
    }
    // Primitives are copied even when unset; their values are harmless because every reader checks
    // the isset bit first.
    this.clientTimeInMs = other.clientTimeInMs;
    this.clientTimeInMsSyncedTime = other.clientTimeInMsSyncedTime;
  }

  public InputEvent deepCopy() {
    return new InputEvent(this);
  }

  /**
   * Resets every field to its Java default and clears all presence, leaving the object equal to a
   * freshly constructed one.
   */
  public void clear() {
    setUnreliableTransportIsSet(false);
    this.unreliableTransport = false;
    this.lKeyEvent = null;
    this.lControlEvent = null;
    setClientTimeInMsIsSet(false);
    this.clientTimeInMs = 0;
    setClientTimeInMsSyncedTimeIsSet(false);
    this.clientTimeInMsSyncedTime = 0;
  }

  public boolean isUnreliableTransport() {
    return this.unreliableTransport;
  }

  /**
   * Returns this so calls can be chained, for example new
   * InputEvent().setClientTimeInMs(5).setUnreliableTransport(true).
   */
  public InputEvent setUnreliableTransport(boolean unreliableTransport) {
    this.unreliableTransport = unreliableTransport;
    setUnreliableTransportIsSet(true);
    return this;
  }

  /**
   * Only clears the presence bit; the old value stays in the field but is ignored from now on.
   */
  public void unsetUnreliableTransport() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, UNRELIABLE_TRANSPORT_ISSET_ID);
  }

  /** Returns true if field unreliableTransport is set (has been assigned a value) and false otherwise */
  public boolean isSetUnreliableTransport() {
    return EncodingUtils.testBit(__isset_bitfield, UNRELIABLE_TRANSPORT_ISSET_ID);
  }

  /**
   * Passing false is equivalent to unsetUnreliableTransport; passing true marks whatever value the
   * field currently holds as present.
   */
  public void setUnreliableTransportIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, UNRELIABLE_TRANSPORT_ISSET_ID, value);
  }

  public KeyEvent2 getLKeyEvent() {
    return this.lKeyEvent;
  }

  /**
   * Passing null here leaves the field unset, because presence is derived from the reference.
   */
  public InputEvent setLKeyEvent(KeyEvent2 lKeyEvent) {
    this.lKeyEvent = lKeyEvent;
    return this;
  }

  public void unsetLKeyEvent() {
    this.lKeyEvent = null;
  }

  /** Returns true if field lKeyEvent is set (has been assigned a value) and false otherwise */
  public boolean isSetLKeyEvent() {
    return this.lKeyEvent != null;
  }

  /**
   * Only false has an effect; true cannot make a null struct present, so readers call it after
   * assigning a new instance.
   */
  public void setLKeyEventIsSet(boolean value) {
    if (!value) {
      this.lKeyEvent = null;
    }
  }

  public ControlEvent getLControlEvent() {
    return this.lControlEvent;
  }

  public InputEvent setLControlEvent(ControlEvent lControlEvent) {
    this.lControlEvent = lControlEvent;
    return this;
  }

  public void unsetLControlEvent() {
    this.lControlEvent = null;
  }

  /** Returns true if field lControlEvent is set (has been assigned a value) and false otherwise */
  public boolean isSetLControlEvent() {
    return this.lControlEvent != null;
  }

  public void setLControlEventIsSet(boolean value) {
    if (!value) {
      this.lControlEvent = null;
    }
  }

  public long getClientTimeInMs() {
    return this.clientTimeInMs;
  }

  public InputEvent setClientTimeInMs(long clientTimeInMs) {
    this.clientTimeInMs = clientTimeInMs;
    setClientTimeInMsIsSet(true);
    return this;
  }

  public void unsetClientTimeInMs() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, CLIENT_TIME_IN_MS_ISSET_ID);
  }

  /** Returns true if field clientTimeInMs is set (has been assigned a value) and false otherwise */
  public boolean isSetClientTimeInMs() {
    return EncodingUtils.testBit(__isset_bitfield, CLIENT_TIME_IN_MS_ISSET_ID);
  }

  public void setClientTimeInMsIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, CLIENT_TIME_IN_MS_ISSET_ID, value);
  }

  public long getClientTimeInMsSyncedTime() {
    return this.clientTimeInMsSyncedTime;
  }

  public InputEvent setClientTimeInMsSyncedTime(long clientTimeInMsSyncedTime) {
    this.clientTimeInMsSyncedTime = clientTimeInMsSyncedTime;
    setClientTimeInMsSyncedTimeIsSet(true);
    return this;
  }

  public void unsetClientTimeInMsSyncedTime() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, CLIENT_TIME_IN_MS_SYNCED_TIME_ISSET_ID);
  }

  /** Returns true if field clientTimeInMsSyncedTime is set (has been assigned a value) and false otherwise */
  public boolean isSetClientTimeInMsSyncedTime() {
    return EncodingUtils.testBit(__isset_bitfield, CLIENT_TIME_IN_MS_SYNCED_TIME_ISSET_ID);
  }

  public void setClientTimeInMsSyncedTimeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, CLIENT_TIME_IN_MS_SYNCED_TIME_ISSET_ID, value);
  }

  /**
   * A null value unsets the field; otherwise the value is cast to the field's boxed type, so
   * passing an Integer for a long field throws ClassCastException rather than converting.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case UNRELIABLE_TRANSPORT:
      if (value == null) {
        unsetUnreliableTransport();
      } else {
        setUnreliableTransport((Boolean)value);
      }
      break;

    case L_KEY_EVENT:
      if (value == null) {
        unsetLKeyEvent();
      } else {
        setLKeyEvent((KeyEvent2)value);
      }
      break;

    case L_CONTROL_EVENT:
      if (value == null) {
        unsetLControlEvent();
      } else {
        setLControlEvent((ControlEvent)value);
      }
      break;

    case CLIENT_TIME_IN_MS:
      if (value == null) {
        unsetClientTimeInMs();
      } else {
        // Unboxing the Long then goes through the setter, which also sets the isset bit.
        setClientTimeInMs((Long)value);
      }
      break;

    case CLIENT_TIME_IN_MS_SYNCED_TIME:
      if (value == null) {
        unsetClientTimeInMsSyncedTime();
      } else {
        setClientTimeInMsSyncedTime((Long)value);
      }
      break;

    }
  }

  /**
   * Primitives come back boxed even when unset, so an unset clientTimeInMs returns 0 rather than
   * null; use isSet to tell the two apart.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case UNRELIABLE_TRANSPORT:
      return Boolean.valueOf(isUnreliableTransport());

    case L_KEY_EVENT:
      return getLKeyEvent();

    case L_CONTROL_EVENT:
      return getLControlEvent();

    case CLIENT_TIME_IN_MS:
      return Long.valueOf(getClientTimeInMs());

    case CLIENT_TIME_IN_MS_SYNCED_TIME:
      return Long.valueOf(getClientTimeInMsSyncedTime());

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // A null field is rejected explicitly here, whereas getFieldValue and setFieldValue would fail
    // inside the switch instead.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case UNRELIABLE_TRANSPORT:
      return isSetUnreliableTransport();
    case L_KEY_EVENT:
      return isSetLKeyEvent();
    case L_CONTROL_EVENT:
      return isSetLControlEvent();
    case CLIENT_TIME_IN_MS:
      return isSetClientTimeInMs();
    case CLIENT_TIME_IN_MS_SYNCED_TIME:
      return isSetClientTimeInMsSyncedTime();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof InputEvent)
      return this.equals((InputEvent)that);
    return false;
  }

  /**
   * Two instances are equal only when the same fields are present and each present field matches;
   * unset primitives are skipped, so two objects with different clientTimeInMs values but neither
   * set are equal.
   */
  public boolean equals(InputEvent that) {
    if (that == null)
      return false;

    // The leading true has no effect on the result; presence on either side decides whether the
    // field is compared.
    boolean this_present_unreliableTransport = true && this.isSetUnreliableTransport();
    boolean that_present_unreliableTransport = true && that.isSetUnreliableTransport();
    if (this_present_unreliableTransport || that_present_unreliableTransport) {
      if (!(this_present_unreliableTransport && that_present_unreliableTransport))
        return false;
      if (this.unreliableTransport != that.unreliableTransport)
        return false;
    }

    boolean this_present_lKeyEvent = true && this.isSetLKeyEvent();
    boolean that_present_lKeyEvent = true && that.isSetLKeyEvent();
    if (this_present_lKeyEvent || that_present_lKeyEvent) {
      if (!(this_present_lKeyEvent && that_present_lKeyEvent))
        return false;
      // Nested events are compared by their own equals, so equality is by content rather than by
      // reference.
      if (!this.lKeyEvent.equals(that.lKeyEvent))
        return false;
    }

    boolean this_present_lControlEvent = true && this.isSetLControlEvent();
    boolean that_present_lControlEvent = true && that.isSetLControlEvent();
    if (this_present_lControlEvent || that_present_lControlEvent) {
      if (!(this_present_lControlEvent && that_present_lControlEvent))
        return false;
      if (!this.lControlEvent.equals(that.lControlEvent))
        return false;
    }

    boolean this_present_clientTimeInMs = true && this.isSetClientTimeInMs();
    boolean that_present_clientTimeInMs = true && that.isSetClientTimeInMs();
    if (this_present_clientTimeInMs || that_present_clientTimeInMs) {
      if (!(this_present_clientTimeInMs && that_present_clientTimeInMs))
        return false;
      if (this.clientTimeInMs != that.clientTimeInMs)
        return false;
    }

    boolean this_present_clientTimeInMsSyncedTime = true && this.isSetClientTimeInMsSyncedTime();
    boolean that_present_clientTimeInMsSyncedTime = true && that.isSetClientTimeInMsSyncedTime();
    if (this_present_clientTimeInMsSyncedTime || that_present_clientTimeInMsSyncedTime) {
      if (!(this_present_clientTimeInMsSyncedTime && that_present_clientTimeInMsSyncedTime))
        return false;
      if (this.clientTimeInMsSyncedTime != that.clientTimeInMsSyncedTime)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance returns the same hash, so equal objects always share a hash code, as the
    // contract requires.
    return 0;
  }

  public int compareTo(InputEvent other) {
    // Defensive check for subclasses: instances of different classes order by class name before
    // any field is compared.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    InputEvent typedOther = (InputEvent)other;

    // Presence is compared first, and because false orders before true, an instance missing a
    // field sorts before one that has it, whatever the other fields hold.
    lastComparison = Boolean.valueOf(isSetUnreliableTransport()).compareTo(typedOther.isSetUnreliableTransport());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetUnreliableTransport()) {
      // Values are compared only when both sides hold the field, which the previous check has
      // already guaranteed.
      lastComparison = TBaseHelper.compareTo(this.unreliableTransport, typedOther.unreliableTransport);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLKeyEvent()).compareTo(typedOther.isSetLKeyEvent());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLKeyEvent()) {
      lastComparison = TBaseHelper.compareTo(this.lKeyEvent, typedOther.lKeyEvent);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLControlEvent()).compareTo(typedOther.isSetLControlEvent());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLControlEvent()) {
      lastComparison = TBaseHelper.compareTo(this.lControlEvent, typedOther.lControlEvent);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetClientTimeInMs()).compareTo(typedOther.isSetClientTimeInMs());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetClientTimeInMs()) {
      lastComparison = TBaseHelper.compareTo(this.clientTimeInMs, typedOther.clientTimeInMs);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetClientTimeInMsSyncedTime()).compareTo(typedOther.isSetClientTimeInMsSyncedTime());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetClientTimeInMsSyncedTime()) {
      lastComparison = TBaseHelper.compareTo(this.clientTimeInMsSyncedTime, typedOther.clientTimeInMsSyncedTime);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    // The protocol reports its scheme class and the matching factory builds a fresh scheme, so no
    // scheme instance is shared between calls.
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    // Only present fields are printed, separated by ", ", so an empty instance prints just the
    // struct name and parentheses.
    StringBuilder sb = new StringBuilder("LInputEvent(");
    boolean first = true;

    if (isSetUnreliableTransport()) {
      sb.append("unreliableTransport:");
      sb.append(this.unreliableTransport);
      first = false;
    }
    if (isSetLKeyEvent()) {
      if (!first) sb.append(", ");
      sb.append("lKeyEvent:");
      if (this.lKeyEvent == null) {
        sb.append("null");
      } else {
        sb.append(this.lKeyEvent);
      }
      first = false;
    }
    if (isSetLControlEvent()) {
      if (!first) sb.append(", ");
      sb.append("lControlEvent:");
      if (this.lControlEvent == null) {
        sb.append("null");
      } else {
        sb.append(this.lControlEvent);
      }
      first = false;
    }
    if (isSetClientTimeInMs()) {
      if (!first) sb.append(", ");
      sb.append("clientTimeInMs:");
      sb.append(this.clientTimeInMs);
      first = false;
    }
    if (isSetClientTimeInMsSyncedTime()) {
      if (!first) sb.append(", ");
      sb.append("clientTimeInMsSyncedTime:");
      sb.append(this.clientTimeInMsSyncedTime);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * No field is required, so validation consists only of delegating to whichever nested structs
   * are non-null.
   */
  public void validate() throws TException {
    // check for sub-struct validity
    if (lKeyEvent != null) {
      lKeyEvent.validate();
    }
    if (lControlEvent != null) {
      lControlEvent.validate();
    }
  }

  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      // The stream is wrapped as a Thrift transport and the compact protocol chooses the standard
      // scheme, so Java serialization produces tagged Thrift bytes instead of default field
      // serialization.
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      // field initializers are not run on deserialization, so reset the isset bits here
      __isset_bitfield = 0;
      // Must mirror writeObject: the same compact protocol over the object stream, reading fields
      // in whatever order they arrive.
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  private static class InputEventStandardSchemeFactory implements SchemeFactory {
    public InputEventStandardScheme getScheme() {
      return new InputEventStandardScheme();
    }
  }

  private static class InputEventStandardScheme extends StandardScheme<InputEvent> {

    /**
     * Reads tagged fields until a STOP marker, in any order. A field that repeats overwrites the
     * earlier value, and an unknown id or a known id with an unexpected type is skipped so newer
     * senders stay readable.
     */
    public void read(TProtocol iprot, InputEvent struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        // STOP marks the end of this struct's fields; any nested struct already consumed its own
        // STOP inside its read call.
        if (schemeField.type == TType.STOP) { 
          break;
        }
        // Matches by numeric id only; the field name is not used on the read side.
        switch (schemeField.id) {
          case 3: // UNRELIABLE_TRANSPORT
            if (schemeField.type == TType.BOOL) {
              struct.unreliableTransport = iprot.readBool();
              struct.setUnreliableTransportIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 1: // L_KEY_EVENT
            if (schemeField.type == TType.STRUCT) {
              struct.lKeyEvent = new KeyEvent2();
              // The nested struct reads its own fields from the same protocol, so the stream
              // position advances past the whole nested value.
              struct.lKeyEvent.read(iprot);
              struct.setLKeyEventIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6: // L_CONTROL_EVENT
            if (schemeField.type == TType.STRUCT) {
              struct.lControlEvent = new ControlEvent();
              struct.lControlEvent.read(iprot);
              struct.setLControlEventIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // CLIENT_TIME_IN_MS
            if (schemeField.type == TType.I64) {
              struct.clientTimeInMs = iprot.readI64();
              struct.setClientTimeInMsIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // CLIENT_TIME_IN_MS_SYNCED_TIME
            if (schemeField.type == TType.I64) {
              struct.clientTimeInMsSyncedTime = iprot.readI64();
              struct.setClientTimeInMsSyncedTimeIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            // Skipping consumes the value by its declared type, keeping the stream aligned for the
            // next field header.
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      // Nested structs are checked only after the whole struct is read, so a malformed nested
      // event fails the outer read.
      struct.validate();
    }

    public void write(TProtocol oprot, InputEvent struct) throws TException {
      // Validating before writing anything means a failing nested struct produces no partial
      // output.
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      // Fields are written in ascending id order 1, 3, 4, 5, 6; the reader accepts any order, so
      // this order is not a requirement for decoding.
      if (struct.lKeyEvent != null) {
        if (struct.isSetLKeyEvent()) {
          oprot.writeFieldBegin(L_KEY_EVENT_FIELD_DESC);
          struct.lKeyEvent.write(oprot);
          oprot.writeFieldEnd();
        }
      }
      if (struct.isSetUnreliableTransport()) {
        oprot.writeFieldBegin(UNRELIABLE_TRANSPORT_FIELD_DESC);
        oprot.writeBool(struct.unreliableTransport);
        oprot.writeFieldEnd();
      }
      if (struct.isSetClientTimeInMs()) {
        oprot.writeFieldBegin(CLIENT_TIME_IN_MS_FIELD_DESC);
        oprot.writeI64(struct.clientTimeInMs);
        oprot.writeFieldEnd();
      }
      if (struct.isSetClientTimeInMsSyncedTime()) {
        oprot.writeFieldBegin(CLIENT_TIME_IN_MS_SYNCED_TIME_FIELD_DESC);
        oprot.writeI64(struct.clientTimeInMsSyncedTime);
        oprot.writeFieldEnd();
      }
      if (struct.lControlEvent != null) {
        if (struct.isSetLControlEvent()) {
          oprot.writeFieldBegin(L_CONTROL_EVENT_FIELD_DESC);
          struct.lControlEvent.write(oprot);
          oprot.writeFieldEnd();
        }
      }
      // The STOP marker is what ends the reader's loop, so it must follow the last field.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class InputEventTupleSchemeFactory implements SchemeFactory {
    public InputEventTupleScheme getScheme() {
      return new InputEventTupleScheme();
    }
  }

  private static class InputEventTupleScheme extends TupleScheme<InputEvent> {

    @Override
    public void write(TProtocol prot, InputEvent struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Bit index is the position in this fixed list, not the wire id. Example: with only
      // clientTimeInMs set, bit 3 is the single bit written, followed by one i64.
      BitSet optionals = new BitSet();
      if (struct.isSetUnreliableTransport()) {
        optionals.set(0);
      }
      if (struct.isSetLKeyEvent()) {
        optionals.set(1);
      }
      if (struct.isSetLControlEvent()) {
        optionals.set(2);
      }
      if (struct.isSetClientTimeInMs()) {
        optionals.set(3);
      }
      if (struct.isSetClientTimeInMsSyncedTime()) {
        optionals.set(4);
      }
      // Exactly five bits are written and read; adding a field means changing this count and the
      // read side together.
      oprot.writeBitSet(optionals, 5);
      if (struct.isSetUnreliableTransport()) {
        oprot.writeBool(struct.unreliableTransport);
      }
      if (struct.isSetLKeyEvent()) {
        struct.lKeyEvent.write(oprot);
      }
      if (struct.isSetLControlEvent()) {
        struct.lControlEvent.write(oprot);
      }
      if (struct.isSetClientTimeInMs()) {
        oprot.writeI64(struct.clientTimeInMs);
      }
      if (struct.isSetClientTimeInMsSyncedTime()) {
        oprot.writeI64(struct.clientTimeInMsSyncedTime);
      }
    }

    @Override
    public void read(TProtocol prot, InputEvent struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Values carry no tags here, so they must be read in exactly the order write emitted them
      // and the peer must use the same field set.
      BitSet incoming = iprot.readBitSet(5);
      if (incoming.get(0)) {
        struct.unreliableTransport = iprot.readBool();
        struct.setUnreliableTransportIsSet(true);
      }
      if (incoming.get(1)) {
        // The tuple reader skips validate, so nested structs are not checked after a tuple read,
        // unlike the standard reader.
        struct.lKeyEvent = new KeyEvent2();
        struct.lKeyEvent.read(iprot);
        struct.setLKeyEventIsSet(true);
      }
      if (incoming.get(2)) {
        struct.lControlEvent = new ControlEvent();
        struct.lControlEvent.read(iprot);
        struct.setLControlEventIsSet(true);
      }
      if (incoming.get(3)) {
        struct.clientTimeInMs = iprot.readI64();
        struct.setClientTimeInMsIsSet(true);
      }
      if (incoming.get(4)) {
        struct.clientTimeInMsSyncedTime = iprot.readI64();
        struct.setClientTimeInMsSyncedTimeIsSet(true);
      }
    }
  }

}
