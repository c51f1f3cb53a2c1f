/*
 * Holds one key input event as four numbered fields (input type, key code, key action and a
 * character flag) and moves it to and from a Thrift protocol. read and write pick a scheme by the
 * protocol's scheme class. The standard scheme writes tagged fields and skips unknown ones when
 * reading. The tuple scheme writes the two required values by position, then a two-bit mask and
 * only the optional values that are present. Object fields count as set when they are non-null,
 * while the two primitive fields keep their set flags in one shared byte. Java serialization goes
 * through the same read and write using the compact protocol.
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
import org.apache.thrift.orig.meta_data.EnumMetaData;
import org.apache.thrift.orig.meta_data.FieldMetaData;
import org.apache.thrift.orig.meta_data.FieldValueMetaData;
import org.apache.thrift.orig.protocol.TCompactProtocol;
import org.apache.thrift.orig.protocol.TField;
import org.apache.thrift.orig.protocol.TProtocol;
import org.apache.thrift.orig.protocol.TProtocolException;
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
 * A key event: input type, key code, and an optional key action and
 * character flag.
 */
public class KeyEvent2 implements Serializable, Cloneable, TBase<KeyEvent2, KeyEvent2.KeyEventField> {
  /**
   * Struct name written by the standard scheme's writeStructBegin; toString prints the same label.
   */
  private static final TStruct STRUCT_DESC = new TStruct("LKeyEvent");

  /**
   * Wire ids and types here must match the case numbers in the standard reader's switch and in
   * findByThriftId; id 4 is not used, so 5 follows 3.
   */
  private static final TField INPUT_TYPE_FIELD_DESC = new TField("inputType", TType.I32, (short)1);
  private static final TField KEY_CODE_FIELD_DESC = new TField("keyCode", TType.I32, (short)2);
  private static final TField KEY_ACTION_FIELD_DESC = new TField("keyAction", TType.I32, (short)3);
  private static final TField IS_KEY_CODE_CHAR_FIELD_DESC = new TField("isKeyCodeChar", TType.BOOL, (short)5);

  /**
   * read and write look up protocol.getScheme() in this map, so a protocol reporting any scheme
   * class other than these two keys gets null and the call fails with a NullPointerException.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEME_FACTORIES = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    SCHEME_FACTORIES.put(StandardScheme.class, new KeyEventStandardSchemeFactory());
    SCHEME_FACTORIES.put(TupleScheme.class, new KeyEventTupleSchemeFactory());
  }

  /**
   * 
   * @see EventType
   */
  public EventType inputType; // required
  /**
   * A primitive can't be null, so whether keyCode was assigned is tracked by bit KEY_CODE_ISSET_ID
   * of __isset_bitfield.
   */
  public int keyCode; // required
  /**
   * 
   * @see KeyAction
   */
  public KeyAction keyAction; // optional
  /**
   * Tracked by bit IS_KEY_CODE_CHAR_ISSET_ID; a false value with the bit clear reads as "absent",
   * not "false".
   */
  public boolean isKeyCodeChar; // optional

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum KeyEventField implements TFieldIdEnum {
    /**
     * 
     * @see EventType
     */
    INPUT_TYPE((short)1, "inputType"),
    KEY_CODE((short)2, "keyCode"),
    /**
     * 
     * @see KeyAction
     */
    KEY_ACTION((short)3, "keyAction"),
    IS_KEY_CODE_CHAR((short)5, "isKeyCodeChar");

    /**
     * Filled once from every constant's wire name, so findByName matches exact, case-sensitive
     * names such as "keyCode" and returns null otherwise.
     */
    private static final Map<String, KeyEventField> BY_NAME = new HashMap<String, KeyEventField>();

    static {
      for (KeyEventField field : EnumSet.allOf(KeyEventField.class)) {
        BY_NAME.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the field constant that matches fieldId, or null if its not found.
     */
    public static KeyEventField findByThriftId(int fieldId) {
      // Only ids 1, 2, 3 and 5 map to constants; 4 and every other number give null, which
      // fieldForId passes straight back.
      switch(fieldId) {
        case 1: // INPUT_TYPE
          return INPUT_TYPE;
        case 2: // KEY_CODE
          return KEY_CODE;
        case 3: // KEY_ACTION
          return KEY_ACTION;
        case 5: // IS_KEY_CODE_CHAR
          return IS_KEY_CODE_CHAR;
        default:
          return null;
      }
    }

    /**
     * Find the field constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static KeyEventField findByThriftIdOrThrow(int fieldId) {
      // Turns the null from findByThriftId into an IllegalArgumentException naming the missing id.
      KeyEventField field = findByThriftId(fieldId);
      if (field == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return field;
    }

    /**
     * Find the field constant that matches name, or null if its not found.
     */
    public static KeyEventField findByName(String name) {
      return BY_NAME.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

    KeyEventField(short thriftId, String fieldName) {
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
  private static final int KEY_CODE_ISSET_ID = 0;
  /**
   * Bit positions inside __isset_bitfield: keyCode uses bit 0 (value 1), isKeyCodeChar bit 1
   * (value 2).
   */
  private static final int IS_KEY_CODE_CHAR_ISSET_ID = 1;
  /**
   * Both presence flags live in this one byte, so the copy constructor copies them together and
   * readObject zeroes them together.
   */
  private byte __isset_bitfield = 0;
  private KeyEventField optionals[] = {KeyEventField.KEY_ACTION,KeyEventField.IS_KEY_CODE_CHAR};
  public static final Map<KeyEventField, FieldMetaData> metaDataMap;
  static {
    // EnumMap keeps entries in field-id order; the read-only copy is registered with FieldMetaData
    // so requirement and type can be looked up from the class.
    Map<KeyEventField, FieldMetaData> tmpMap = new EnumMap<KeyEventField, FieldMetaData>(KeyEventField.class);
    tmpMap.put(KeyEventField.INPUT_TYPE, new FieldMetaData("inputType", TFieldRequirementType.REQUIRED, 
        new EnumMetaData(TType.ENUM, EventType.class)));
    tmpMap.put(KeyEventField.KEY_CODE, new FieldMetaData("keyCode", TFieldRequirementType.REQUIRED, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(KeyEventField.KEY_ACTION, new FieldMetaData("keyAction", TFieldRequirementType.OPTIONAL, 
        new EnumMetaData(TType.ENUM, KeyAction.class)));
    tmpMap.put(KeyEventField.IS_KEY_CODE_CHAR, new FieldMetaData("isKeyCodeChar", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.BOOL)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(KeyEvent2.class, metaDataMap);
  }

  /**
   * inputType and keyAction start non-null, so a fresh instance already reports both as set, while
   * keyCode stays 0 with its flag clear.
   */
  public KeyEvent2() {
    this.inputType = EventType.EV_BTN;

    this.keyAction = KeyAction.ACTION_DOWN_UP;

  }

  public KeyEvent2(
    EventType inputType,
    int keyCode)
  {
    // Calling this() first keeps the default keyAction, then the two required values and the
    // keyCode flag are applied on top.
    this();
    this.inputType = inputType;
    this.keyCode = keyCode;
    setKeyCodeIsSet(true);
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public KeyEvent2(KeyEvent2 other) {
    // Copying the whole byte gives the copy the same set or unset state for keyCode and
    // isKeyCodeChar as other; enum values are shared, not duplicated.
    __isset_bitfield = other.__isset_bitfield;
    if (other.isSetInputType()) {
      this.inputType = other.inputType;
    }
    this.keyCode = other.keyCode;
    if (other.isSetKeyAction()) {
      this.keyAction = other.keyAction;
    }
    this.isKeyCodeChar = other.isKeyCodeChar;
  }

  public KeyEvent2 deepCopy() {
    return new KeyEvent2(this);
  }

  @Override
  public void clear() {
    // Restores the no-argument constructor's state rather than unsetting everything: inputType and
    // keyAction stay non-null and so still count as set.
    this.inputType = EventType.EV_BTN;

    setKeyCodeIsSet(false);
    this.keyCode = 0;
    this.keyAction = KeyAction.ACTION_DOWN_UP;

    setIsKeyCodeCharIsSet(false);
    this.isKeyCodeChar = false;
  }

  /**
   * 
   * @see EventType
   */
  public EventType getInputType() {
    return this.inputType;
  }

  /**
   * 
   * @see EventType
   */
  public KeyEvent2 setInputType(EventType inputType) {
    this.inputType = inputType;
    return this;
  }

  public void unsetInputType() {
    // For object fields null is the only "unset" marker, which isSetInputType tests.
    this.inputType = null;
  }

  /** Returns true if field inputType is set (has been assigned a value) and false otherwise */
  public boolean isSetInputType() {
    return this.inputType != null;
  }

  public void setInputTypeIsSet(boolean value) {
    // Passing true does nothing here; only assigning a value makes inputType set.
    if (!value) {
      this.inputType = null;
    }
  }

  public int getKeyCode() {
    return this.keyCode;
  }

  public KeyEvent2 setKeyCode(int keyCode) {
    this.keyCode = keyCode;
    setKeyCodeIsSet(true);
    return this;
  }

  public void unsetKeyCode() {
    // Clears only the flag; keyCode keeps its old value, and equals and toString still use it.
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, KEY_CODE_ISSET_ID);
  }

  /** Returns true if field keyCode is set (has been assigned a value) and false otherwise */
  public boolean isSetKeyCode() {
    return EncodingUtils.testBit(__isset_bitfield, KEY_CODE_ISSET_ID);
  }

  public void setKeyCodeIsSet(boolean value) {
    // Sets or clears bit 0 and stores the new byte, leaving the isKeyCodeChar bit untouched.
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, KEY_CODE_ISSET_ID, value);
  }

  /**
   * 
   * @see KeyAction
   */
  public KeyAction getKeyAction() {
    return this.keyAction;
  }

  /**
   * 
   * @see KeyAction
   */
  public KeyEvent2 setKeyAction(KeyAction keyAction) {
    this.keyAction = keyAction;
    return this;
  }

  public void unsetKeyAction() {
    // After this keyAction is neither written nor shown by toString, and the tuple mask bit 0
    // stays clear.
    this.keyAction = null;
  }

  /** Returns true if field keyAction is set (has been assigned a value) and false otherwise */
  public boolean isSetKeyAction() {
    return this.keyAction != null;
  }

  public void setKeyActionIsSet(boolean value) {
    if (!value) {
      this.keyAction = null;
    }
  }

  public boolean isIsKeyCodeChar() {
    return this.isKeyCodeChar;
  }

  public KeyEvent2 setIsKeyCodeChar(boolean isKeyCodeChar) {
    // Assigning the value also raises the flag, so even false is then written as a present field.
    this.isKeyCodeChar = isKeyCodeChar;
    setIsKeyCodeCharIsSet(true);
    return this;
  }

  public void unsetIsKeyCodeChar() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, IS_KEY_CODE_CHAR_ISSET_ID);
  }

  /** Returns true if field isKeyCodeChar is set (has been assigned a value) and false otherwise */
  public boolean isSetIsKeyCodeChar() {
    return EncodingUtils.testBit(__isset_bitfield, IS_KEY_CODE_CHAR_ISSET_ID);
  }

  public void setIsKeyCodeCharIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, IS_KEY_CODE_CHAR_ISSET_ID, value);
  }

  /**
   * A null value unsets the field; any other value is cast to the field's type, so a wrong type
   * throws ClassCastException, and Integer or Boolean values are unboxed through the typed
   * setters.
   */
  public void setFieldValue(KeyEventField field, Object value) {
    switch (field) {
    case INPUT_TYPE:
      if (value == null) {
        unsetInputType();
      } else {
        setInputType((EventType)value);
      }
      break;

    case KEY_CODE:
      if (value == null) {
        unsetKeyCode();
      } else {
        setKeyCode((Integer)value);
      }
      break;

    case KEY_ACTION:
      if (value == null) {
        unsetKeyAction();
      } else {
        setKeyAction((KeyAction)value);
      }
      break;

    case IS_KEY_CODE_CHAR:
      if (value == null) {
        unsetIsKeyCodeChar();
      } else {
        setIsKeyCodeChar((Boolean)value);
      }
      break;

    }
  }

  public Object getFieldValue(KeyEventField field) {
    switch (field) {
    case INPUT_TYPE:
      return getInputType();

    case KEY_CODE:
      // Boxes the current value whether or not its flag is set, so an unset keyCode comes back as
      // 0.
      return Integer.valueOf(getKeyCode());

    case KEY_ACTION:
      return getKeyAction();

    case IS_KEY_CODE_CHAR:
      return Boolean.valueOf(isIsKeyCodeChar());

    }
    // Only reachable if no case matched; a null field already fails with a NullPointerException at
    // the enum switch.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(KeyEventField field) {
    // Null is rejected up front so the caller gets an IllegalArgumentException instead of a
    // failure inside the switch.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case INPUT_TYPE:
      return isSetInputType();
    case KEY_CODE:
      return isSetKeyCode();
    case KEY_ACTION:
      return isSetKeyAction();
    case IS_KEY_CODE_CHAR:
      return isSetIsKeyCodeChar();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof KeyEvent2)
      return this.equals((KeyEvent2)that);
    return false;
  }

  public boolean equals(KeyEvent2 that) {
    if (that == null)
      return false;

    // Each field must be present on both sides or on neither; only when both have it are the
    // values compared.
    boolean this_present_inputType = true && this.isSetInputType();
    boolean that_present_inputType = true && that.isSetInputType();
    if (this_present_inputType || that_present_inputType) {
      if (!(this_present_inputType && that_present_inputType))
        return false;
      if (!this.inputType.equals(that.inputType))
        return false;
    }

    // keyCode always counts as present, so it is compared by value alone: two events with keyCode
    // 0, one flagged and one not, still match here.
    boolean this_present_keyCode = true;
    boolean that_present_keyCode = true;
    if (this_present_keyCode || that_present_keyCode) {
      if (!(this_present_keyCode && that_present_keyCode))
        return false;
      if (this.keyCode != that.keyCode)
        return false;
    }

    boolean this_present_keyAction = true && this.isSetKeyAction();
    boolean that_present_keyAction = true && that.isSetKeyAction();
    if (this_present_keyAction || that_present_keyAction) {
      if (!(this_present_keyAction && that_present_keyAction))
        return false;
      if (!this.keyAction.equals(that.keyAction))
        return false;
    }

    // isKeyCodeChar takes part only when flagged, so unset false and unset true compare equal.
    boolean this_present_isKeyCodeChar = true && this.isSetIsKeyCodeChar();
    boolean that_present_isKeyCodeChar = true && that.isSetIsKeyCodeChar();
    if (this_present_isKeyCodeChar || that_present_isKeyCodeChar) {
      if (!(this_present_isKeyCodeChar && that_present_isKeyCodeChar))
        return false;
      if (this.isKeyCodeChar != that.isKeyCodeChar)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance hashes to the same constant, which keeps hashCode consistent with equals
    // whatever the fields hold.
    return 0;
  }

  public int compareTo(KeyEvent2 other) {
    // Objects of different classes are ordered by class name before any field is looked at.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    KeyEvent2 typedOther = (KeyEvent2)other;

    // Presence is compared before value, and Boolean false sorts before true: if this has
    // inputType unset and the other has it set, the result is -1.
    lastComparison = Boolean.valueOf(isSetInputType()).compareTo(typedOther.isSetInputType());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetInputType()) {
      lastComparison = TBaseHelper.compareTo(this.inputType, typedOther.inputType);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetKeyCode()).compareTo(typedOther.isSetKeyCode());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetKeyCode()) {
      // Unlike equals, keyCode values are compared only when both flags are set; both unset falls
      // through to keyAction.
      lastComparison = TBaseHelper.compareTo(this.keyCode, typedOther.keyCode);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetKeyAction()).compareTo(typedOther.isSetKeyAction());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetKeyAction()) {
      lastComparison = TBaseHelper.compareTo(this.keyAction, typedOther.keyAction);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetIsKeyCodeChar()).compareTo(typedOther.isSetIsKeyCodeChar());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetIsKeyCodeChar()) {
      lastComparison = TBaseHelper.compareTo(this.isKeyCodeChar, typedOther.isKeyCodeChar);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public KeyEventField fieldForId(int fieldId) {
    return KeyEventField.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    // The scheme comes from the protocol: a tuple protocol gets KeyEventTupleScheme, the standard
    // and compact protocols get KeyEventStandardScheme.
    SCHEME_FACTORIES.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    SCHEME_FACTORIES.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("LKeyEvent(");
    boolean first = true;

    sb.append("inputType:");
    if (this.inputType == null) {
      sb.append("null");
    } else {
      sb.append(this.inputType);
    }
    // first is cleared before the check, so ", " always follows inputType and keyCode is always
    // printed.
    first = false;
    if (!first) sb.append(", ");
    sb.append("keyCode:");
    sb.append(this.keyCode);
    first = false;
    // keyAction prints whenever non-null, so a default instance shows keyAction:ACTION_DOWN_UP.
    if (isSetKeyAction()) {
      if (!first) sb.append(", ");
      sb.append("keyAction:");
      if (this.keyAction == null) {
        sb.append("null");
      } else {
        sb.append(this.keyAction);
      }
      first = false;
    }
    if (isSetIsKeyCodeChar()) {
      if (!first) sb.append(", ");
      sb.append("isKeyCodeChar:");
      sb.append(this.isKeyCodeChar);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Only inputType can be checked here; keyCode is checked by the standard reader instead.
   */
  public void validate() throws TException {
    // check for required fields
    if (inputType == null) {
      throw new TProtocolException("Required field 'inputType' was not present! Struct: " + toString());
    }
    // 'keyCode' is a primitive, so its presence is checked while reading instead
  }

  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      // Java serialization writes Thrift compact-protocol bytes through the standard scheme, so
      // the stream holds tagged fields instead of Java field data.
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      // deserialization skips the constructor, so the isset flags are reset here
      __isset_bitfield = 0;
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  private static class KeyEventStandardSchemeFactory implements SchemeFactory {
    public KeyEventStandardScheme getScheme() {
      return new KeyEventStandardScheme();
    }
  }

  private static class KeyEventStandardScheme extends StandardScheme<KeyEvent2> {

    public void read(TProtocol iprot, KeyEvent2 struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      // Fields may come in any order; the loop runs until the STOP marker.
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) { 
          break;
        }
        // A known id with an unexpected wire type is skipped, leaving that field as it was before
        // the read.
        switch (schemeField.id) {
          case 1: // INPUT_TYPE
            if (schemeField.type == TType.I32) {
              struct.inputType = EventType.findByValue(iprot.readI32());
              struct.setInputTypeIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // KEY_CODE
            if (schemeField.type == TType.I32) {
              struct.keyCode = iprot.readI32();
              struct.setKeyCodeIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // KEY_ACTION
            if (schemeField.type == TType.I32) {
              struct.keyAction = KeyAction.findByValue(iprot.readI32());
              struct.setKeyActionIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // IS_KEY_CODE_CHAR
            if (schemeField.type == TType.BOOL) {
              struct.isKeyCodeChar = iprot.readBool();
              struct.setIsKeyCodeCharIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          // Unknown ids, 4 included, are skipped, so data carrying extra fields still reads.
          default:
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      // check for required fields of primitive type, which can't be checked in the validate method
      if (!struct.isSetKeyCode()) {
        throw new TProtocolException("Required field 'keyCode' was not found in serialized data! Struct: " + struct.toString());
      }
      // A missing field 1 leaves inputType as it was: EV_BTN on a freshly constructed instance, so
      // this passes, but null after readObject, so this throws.
      struct.validate();
    }

    public void write(TProtocol oprot, KeyEvent2 struct) throws TException {
      // Validating first means nothing is written for an event whose inputType is null.
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      if (struct.inputType != null) {
        oprot.writeFieldBegin(INPUT_TYPE_FIELD_DESC);
        oprot.writeI32(struct.inputType.getValue());
        oprot.writeFieldEnd();
      }
      // keyCode goes out even when its flag is clear, so any event read back from this data has
      // keyCode marked set.
      oprot.writeFieldBegin(KEY_CODE_FIELD_DESC);
      oprot.writeI32(struct.keyCode);
      oprot.writeFieldEnd();
      if (struct.keyAction != null) {
        if (struct.isSetKeyAction()) {
          oprot.writeFieldBegin(KEY_ACTION_FIELD_DESC);
          oprot.writeI32(struct.keyAction.getValue());
          oprot.writeFieldEnd();
        }
      }
      // isKeyCodeChar is written only when flagged, so an unflagged false is omitted rather than
      // sent as false.
      if (struct.isSetIsKeyCodeChar()) {
        oprot.writeFieldBegin(IS_KEY_CODE_CHAR_FIELD_DESC);
        oprot.writeBool(struct.isKeyCodeChar);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class KeyEventTupleSchemeFactory implements SchemeFactory {
    public KeyEventTupleScheme getScheme() {
      return new KeyEventTupleScheme();
    }
  }

  private static class KeyEventTupleScheme extends TupleScheme<KeyEvent2> {

    @Override
    public void write(TProtocol prot, KeyEvent2 struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Tuple layout has no field ids: inputType, keyCode, a two-bit mask, then each flagged
      // optional in mask order; read must follow the same order.
      oprot.writeI32(struct.inputType.getValue());
      oprot.writeI32(struct.keyCode);
      // Example: only isKeyCodeChar set gives mask bits {1}, so the mask is followed by a single
      // bool and no key action.
      BitSet optionals = new BitSet();
      if (struct.isSetKeyAction()) {
        optionals.set(0);
      }
      if (struct.isSetIsKeyCodeChar()) {
        optionals.set(1);
      }
      oprot.writeBitSet(optionals, 2);
      if (struct.isSetKeyAction()) {
        oprot.writeI32(struct.keyAction.getValue());
      }
      if (struct.isSetIsKeyCodeChar()) {
        oprot.writeBool(struct.isKeyCodeChar);
      }
    }

    @Override
    public void read(TProtocol prot, KeyEvent2 struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Required values are read by position and marked set with no presence check, since the
      // writer always sends them.
      struct.inputType = EventType.findByValue(iprot.readI32());
      struct.setInputTypeIsSet(true);
      struct.keyCode = iprot.readI32();
      struct.setKeyCodeIsSet(true);
      // Bit 0 announces keyAction and bit 1 isKeyCodeChar, matching the writer; an absent optional
      // keeps whatever value the struct already had.
      BitSet incoming = iprot.readBitSet(2);
      if (incoming.get(0)) {
        struct.keyAction = KeyAction.findByValue(iprot.readI32());
        struct.setKeyActionIsSet(true);
      }
      if (incoming.get(1)) {
        struct.isKeyCodeChar = iprot.readBool();
        struct.setIsKeyCodeCharIsSet(true);
      }
    }
  }

}
