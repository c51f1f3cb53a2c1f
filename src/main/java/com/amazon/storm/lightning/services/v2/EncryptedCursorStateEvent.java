/*
 * Holds two required binary fields, initVector and encryptedStateEvent, as ByteBuffers and moves
 * them to and from a Thrift protocol. read and write look up a scheme factory in the static
 * schemes map by the protocol's scheme class, so either the standard scheme (tagged fields ended
 * by a STOP marker) or the tuple scheme (bare values in fixed order) does the encoding. The
 * standard scheme calls validate before writing and after reading, so a struct missing either
 * field fails both ways. Java serialization goes through the same write and read over the compact
 * protocol. The nested Field enum resolves ids 1 and 2 and field names to constants.
 */
package com.amazon.storm.lightning.services.v2;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class EncryptedCursorStateEvent implements org.apache.thrift.orig.TBase<EncryptedCursorStateEvent, EncryptedCursorStateEvent.Field>, java.io.Serializable, Cloneable {
/**
 * Passed to writeStructBegin by the standard scheme; its name string is also the prefix toString
 * prints.
 */
private static final org.apache.thrift.orig.protocol.TStruct STRUCT_DESC = new org.apache.thrift.orig.protocol.TStruct("LEncryptedCursorStateEvent");

/**
 * Id 1 and type STRING must agree with Field.INIT_VECTOR and with case 1 of the standard read, or
 * a reader skips the field as unknown.
 */
private static final org.apache.thrift.orig.protocol.TField INIT_VECTOR_FIELD_DESC = new org.apache.thrift.orig.protocol.TField("initVector", org.apache.thrift.orig.protocol.TType.STRING, (short)1);

private static final org.apache.thrift.orig.protocol.TField ENCRYPTED_STATE_EVENT_FIELD_DESC = new org.apache.thrift.orig.protocol.TField("encryptedStateEvent", org.apache.thrift.orig.protocol.TType.STRING, (short)2);

/**
 * Keyed by the class that TProtocol.getScheme returns; filled by the static block at the end of
 * the class, so a protocol whose scheme class is not a key makes get return null and read or write
 * throw NullPointerException.
 */
private static final java.util.Map<Class<? extends org.apache.thrift.orig.scheme.IScheme>, org.apache.thrift.orig.scheme.SchemeFactory> schemes = new java.util.HashMap<>();

/**
 * A null field counts as unset; every isSet method tests only for null.
 */
public java.nio.ByteBuffer initVector; // required
public java.nio.ByteBuffer encryptedStateEvent; // required

/** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
public enum Field implements org.apache.thrift.orig.TFieldIdEnum {
INIT_VECTOR((short)1, "initVector"),
ENCRYPTED_STATE_EVENT((short)2, "encryptedStateEvent");

/**
 * Filled once in the static block below; findByName returns null for any name not in it.
 */
private static final Map<String, Field> byName = new HashMap<String, Field>();

static {
for (Field field : EnumSet.allOf(Field.class)) {
byName.put(field.getFieldName(), field);
}
}

/**
* Find the Field constant that matches fieldId, or null if its not found.
*/
public static Field findByThriftId(int fieldId) {
// For example, 2 gives ENCRYPTED_STATE_EVENT and 3 gives null.
switch(fieldId) {
case 1: // INIT_VECTOR
return INIT_VECTOR;
case 2: // ENCRYPTED_STATE_EVENT
return ENCRYPTED_STATE_EVENT;
default:
return null;
}
}

/**
* Find the Field constant that matches fieldId, throwing an exception
* if it is not found.
*/
public static Field findByThriftIdOrThrow(int fieldId) {
// For example, an id of 7 throws IllegalArgumentException with the message "Field 7 doesn't
// exist!".
Field fields = findByThriftId(fieldId);
if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
return fields;
}

/**
* Find the Field constant that matches name, or null if its not found.
*/
public static Field findByName(String name) {
return byName.get(name);
}

private final short _thriftId;
private final String _fieldName;

Field(short thriftId, String fieldName) {
_thriftId = thriftId;
_fieldName = fieldName;
}

@Override
public short getThriftFieldId() {
return _thriftId;
}

@Override
public String getFieldName() {
return _fieldName;
}
}

public static final Map<Field, org.apache.thrift.orig.meta_data.FieldMetaData> metaDataMap;
static {
Map<Field, org.apache.thrift.orig.meta_data.FieldMetaData> tmpMap = new EnumMap<Field, org.apache.thrift.orig.meta_data.FieldMetaData>(Field.class);
// Both fields are REQUIRED, and the true flag marks the STRING value as binary rather than text.
tmpMap.put(Field.INIT_VECTOR, new org.apache.thrift.orig.meta_data.FieldMetaData("initVector", org.apache.thrift.orig.TFieldRequirementType.REQUIRED,
new org.apache.thrift.orig.meta_data.FieldValueMetaData(org.apache.thrift.orig.protocol.TType.STRING        , true)));
tmpMap.put(Field.ENCRYPTED_STATE_EVENT, new org.apache.thrift.orig.meta_data.FieldMetaData("encryptedStateEvent", org.apache.thrift.orig.TFieldRequirementType.REQUIRED,
new org.apache.thrift.orig.meta_data.FieldValueMetaData(org.apache.thrift.orig.protocol.TType.STRING        , true)));
// Wrapped unmodifiable so callers cannot change the shared map, then registered with FieldMetaData
// under this class.
metaDataMap = Collections.unmodifiableMap(tmpMap);
org.apache.thrift.orig.meta_data.FieldMetaData.addStructMetaDataMap(EncryptedCursorStateEvent.class, metaDataMap);
}

public EncryptedCursorStateEvent() {
}

/**
 * Stores the given buffers by reference without copying.
 */
public EncryptedCursorStateEvent(
java.nio.ByteBuffer initVector,
java.nio.ByteBuffer encryptedStateEvent)
{
this();
this.initVector = initVector;
this.encryptedStateEvent = encryptedStateEvent;
}

/**
* Performs a deep copy on <i>other</i>.
*/
public EncryptedCursorStateEvent(EncryptedCursorStateEvent other) {
// Each set field is copied with copyBinary; an unset field stays null in the copy.
if (other.isSetInitVector()) {
this.initVector = org.apache.thrift.orig.TBaseHelper.copyBinary(other.initVector);
}
if (other.isSetEncryptedStateEvent()) {
this.encryptedStateEvent = org.apache.thrift.orig.TBaseHelper.copyBinary(other.encryptedStateEvent);
}
}

public EncryptedCursorStateEvent deepCopy() {
return new EncryptedCursorStateEvent(this);
}

@Override
public void clear() {
this.initVector = null;
this.encryptedStateEvent = null;
}

/**
 * rightSize swaps the stored buffer for one whose backing array holds exactly its remaining bytes,
 * so a buffer at position 4 over a 10-byte array becomes a 6-byte one; the getter may thus change
 * the field, and the returned array is the field's own backing array.
 */
public byte[] getInitVector() {
setInitVector(org.apache.thrift.orig.TBaseHelper.rightSize(initVector));
return initVector == null ? null : initVector.array();
}

public java.nio.ByteBuffer bufferForInitVector() {
return initVector;
}

/**
 * Wraps the array without copying, so later writes to the array show through the field.
 */
public EncryptedCursorStateEvent setInitVector(byte[] initVector) {
setInitVector(initVector == null ? (java.nio.ByteBuffer)null : java.nio.ByteBuffer.wrap(initVector));
return this;
}

public EncryptedCursorStateEvent setInitVector(java.nio.ByteBuffer initVector) {
this.initVector = initVector;
return this;
}

public void unsetInitVector() {
this.initVector = null;
}

/** Returns true if field initVector is set (has been assigned a value) and false otherwise */
public boolean isSetInitVector() {
return this.initVector != null;
}

/**
 * Passing true does nothing; only false clears the field, and the readers call it with true after
 * assigning.
 */
public void setInitVectorIsSet(boolean value) {
if (!value) {
this.initVector = null;
}
}

public byte[] getEncryptedStateEvent() {
setEncryptedStateEvent(org.apache.thrift.orig.TBaseHelper.rightSize(encryptedStateEvent));
return encryptedStateEvent == null ? null : encryptedStateEvent.array();
}

public java.nio.ByteBuffer bufferForEncryptedStateEvent() {
return encryptedStateEvent;
}

public EncryptedCursorStateEvent setEncryptedStateEvent(byte[] encryptedStateEvent) {
setEncryptedStateEvent(encryptedStateEvent == null ? (java.nio.ByteBuffer)null : java.nio.ByteBuffer.wrap(encryptedStateEvent));
return this;
}

public EncryptedCursorStateEvent setEncryptedStateEvent(java.nio.ByteBuffer encryptedStateEvent) {
this.encryptedStateEvent = encryptedStateEvent;
return this;
}

public void unsetEncryptedStateEvent() {
this.encryptedStateEvent = null;
}

/** Returns true if field encryptedStateEvent is set (has been assigned a value) and false otherwise */
public boolean isSetEncryptedStateEvent() {
return this.encryptedStateEvent != null;
}

public void setEncryptedStateEventIsSet(boolean value) {
if (!value) {
this.encryptedStateEvent = null;
}
}

/**
 * A non-null value must be a ByteBuffer, since the cast throws ClassCastException for a byte
 * array; null unsets the field.
 */
public void setFieldValue(Field field, Object value) {
switch (field) {
case INIT_VECTOR:
if (value == null) {
unsetInitVector();
} else {
setInitVector((java.nio.ByteBuffer)value);
}
break;

case ENCRYPTED_STATE_EVENT:
if (value == null) {
unsetEncryptedStateEvent();
} else {
setEncryptedStateEvent((java.nio.ByteBuffer)value);
}
break;

}
}

/**
 * Returns byte arrays through the getters, which may right-size the stored buffer, not the
 * ByteBuffer form that setFieldValue takes.
 */
public Object getFieldValue(Field field) {
switch (field) {
case INIT_VECTOR:
return getInitVector();

case ENCRYPTED_STATE_EVENT:
return getEncryptedStateEvent();

}
throw new IllegalStateException();
}

/** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
public boolean isSet(Field field) {
// A null field throws IllegalArgumentException rather than reporting false.
if (field == null) {
throw new IllegalArgumentException();
}

switch (field) {
case INIT_VECTOR:
return isSetInitVector();
case ENCRYPTED_STATE_EVENT:
return isSetEncryptedStateEvent();
}
throw new IllegalStateException();
}

@Override
public boolean equals(Object that) {
if (that == null)
return false;
if (that instanceof EncryptedCursorStateEvent)
return this.equals((EncryptedCursorStateEvent)that);
return false;
}

public boolean equals(EncryptedCursorStateEvent that) {
if (that == null)
return false;

// Presence must match first: both unset counts as equal, one set and one unset does not;
// ByteBuffer.equals then compares only the remaining bytes, so buffer positions matter.
boolean this_present_initVector = true && this.isSetInitVector();
boolean that_present_initVector = true && that.isSetInitVector();
if (this_present_initVector || that_present_initVector) {
if (!(this_present_initVector && that_present_initVector))
return false;
if (!this.initVector.equals(that.initVector))
return false;
}

boolean this_present_encryptedStateEvent = true && this.isSetEncryptedStateEvent();
boolean that_present_encryptedStateEvent = true && that.isSetEncryptedStateEvent();
if (this_present_encryptedStateEvent || that_present_encryptedStateEvent) {
if (!(this_present_encryptedStateEvent && that_present_encryptedStateEvent))
return false;
if (!this.encryptedStateEvent.equals(that.encryptedStateEvent))
return false;
}

return true;
}

@Override
public int hashCode() {
// A constant hash stays consistent with equals, since equal objects always share it.
return 0;
}

@Override
public int compareTo(EncryptedCursorStateEvent other) {
// Objects of different classes order by class name; otherwise each field orders unset before set,
// because Boolean false compares below true, and then by byte content.
if (!getClass().equals(other.getClass())) {
return getClass().getName().compareTo(other.getClass().getName());
}

int lastComparison = 0;

lastComparison = java.lang.Boolean.valueOf(isSetInitVector()).compareTo(other.isSetInitVector());
if (lastComparison != 0) {
return lastComparison;
}
if (isSetInitVector()) {
lastComparison = org.apache.thrift.orig.TBaseHelper.compareTo(this.initVector, other.initVector);
if (lastComparison != 0) {
return lastComparison;
}
}
lastComparison = java.lang.Boolean.valueOf(isSetEncryptedStateEvent()).compareTo(other.isSetEncryptedStateEvent());
if (lastComparison != 0) {
return lastComparison;
}
if (isSetEncryptedStateEvent()) {
lastComparison = org.apache.thrift.orig.TBaseHelper.compareTo(this.encryptedStateEvent, other.encryptedStateEvent);
if (lastComparison != 0) {
return lastComparison;
}
}
return 0;
}

public Field fieldForId(int fieldId) {
return Field.findByThriftId(fieldId);
}

public void read(org.apache.thrift.orig.protocol.TProtocol iprot) throws org.apache.thrift.orig.TException {
// The scheme class picks the factory, and a fresh scheme object does the decoding into this
// instance.
schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
}

public void write(org.apache.thrift.orig.protocol.TProtocol oprot) throws org.apache.thrift.orig.TException {
schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
}

@Override
public String toString() {
// Produces text such as LEncryptedCursorStateEvent(initVector:..., encryptedStateEvent:...),
// printing null for an unset field.
StringBuilder sb = new StringBuilder("LEncryptedCursorStateEvent(");
boolean first = true;

sb.append("initVector:");
if (this.initVector == null) {
sb.append("null");
} else {
org.apache.thrift.orig.TBaseHelper.toString(this.initVector, sb);
}
first = false;
// first was set false on the line above, so the separator is always appended.
if (!first) sb.append(", ");
sb.append("encryptedStateEvent:");
if (this.encryptedStateEvent == null) {
sb.append("null");
} else {
org.apache.thrift.orig.TBaseHelper.toString(this.encryptedStateEvent, sb);
}
first = false;
sb.append(")");
return sb.toString();
}

/**
 * Throws TProtocolException naming the first missing field, checking initVector before
 * encryptedStateEvent; the message carries toString output.
 */
public void validate() throws org.apache.thrift.orig.TException {
// check for required fields
if (initVector == null) {
throw new org.apache.thrift.orig.protocol.TProtocolException("Required field 'initVector' was not present! Struct: " + toString());
}
if (encryptedStateEvent == null) {
throw new org.apache.thrift.orig.protocol.TProtocolException("Required field 'encryptedStateEvent' was not present! Struct: " + toString());
}
}

/**
 * Serialization writes the compact-protocol form, whose standard scheme validates first, so an
 * instance missing a field fails here with an IOException wrapping the TException.
 */
private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
try {
write(new org.apache.thrift.orig.protocol.TCompactProtocol(new org.apache.thrift.orig.transport.TIOStreamTransport(out)));
} catch (org.apache.thrift.orig.TException te) {
throw new java.io.IOException(te);
}
}

/**
 * Field values come only from the compact-protocol stream, and a TException is rethrown as
 * IOException.
 */
private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
try {
read(new org.apache.thrift.orig.protocol.TCompactProtocol(new org.apache.thrift.orig.transport.TIOStreamTransport(in)));
} catch (org.apache.thrift.orig.TException te) {
throw new java.io.IOException(te);
}
}

private static class EncryptedCursorStateEventStandardSchemeFactory implements org.apache.thrift.orig.scheme.SchemeFactory {
public EncryptedCursorStateEventStandardScheme getScheme() {
return new EncryptedCursorStateEventStandardScheme();
}
}

private static class EncryptedCursorStateEventStandardScheme extends org.apache.thrift.orig.scheme.StandardScheme<EncryptedCursorStateEvent> {

/**
 * Reads field headers until STOP; a field with a known id but wrong type, or an unknown id, is
 * skipped, so extra fields from a writer are tolerated while missing ones fail validate at the
 * end.
 */
public void read(org.apache.thrift.orig.protocol.TProtocol iprot, EncryptedCursorStateEvent struct) throws org.apache.thrift.orig.TException {
org.apache.thrift.orig.protocol.TField schemeField;
iprot.readStructBegin();
while (true)
{
schemeField = iprot.readFieldBegin();
if (schemeField.type == org.apache.thrift.orig.protocol.TType.STOP) { 
break;
}
switch (schemeField.id) {
case 1: // INIT_VECTOR
if (schemeField.type == org.apache.thrift.orig.protocol.TType.STRING) {
// readBinary supplies the buffer; the IsSet call with true leaves it unchanged.
struct.initVector = iprot.readBinary();
struct.setInitVectorIsSet(true);
} else { 
org.apache.thrift.orig.protocol.TProtocolUtil.skip(iprot, schemeField.type);
}
break;
case 2: // ENCRYPTED_STATE_EVENT
if (schemeField.type == org.apache.thrift.orig.protocol.TType.STRING) {
struct.encryptedStateEvent = iprot.readBinary();
struct.setEncryptedStateEventIsSet(true);
} else { 
org.apache.thrift.orig.protocol.TProtocolUtil.skip(iprot, schemeField.type);
}
break;
default:
org.apache.thrift.orig.protocol.TProtocolUtil.skip(iprot, schemeField.type);
}
iprot.readFieldEnd();
}
iprot.readStructEnd();
struct.validate();
}

public void write(org.apache.thrift.orig.protocol.TProtocol oprot, EncryptedCursorStateEvent struct) throws org.apache.thrift.orig.TException {
// Validation runs before anything is written, so a struct missing a field writes nothing.
struct.validate();

oprot.writeStructBegin(STRUCT_DESC);
// After validate these checks always pass; each set field is written with its header, id then
// value.
if (struct.initVector != null) {
oprot.writeFieldBegin(INIT_VECTOR_FIELD_DESC);
oprot.writeBinary(struct.initVector);
oprot.writeFieldEnd();
}
if (struct.encryptedStateEvent != null) {
oprot.writeFieldBegin(ENCRYPTED_STATE_EVENT_FIELD_DESC);
oprot.writeBinary(struct.encryptedStateEvent);
oprot.writeFieldEnd();
}
// The stop marker ends the struct and is what ends the read loop above.
oprot.writeFieldStop();
oprot.writeStructEnd();
}

}

private static class EncryptedCursorStateEventTupleSchemeFactory implements org.apache.thrift.orig.scheme.SchemeFactory {
public EncryptedCursorStateEventTupleScheme getScheme() {
return new EncryptedCursorStateEventTupleScheme();
}
}

/**
 * Writes and reads the two values in fixed order with no ids, types or stop marker and without
 * calling validate, so both sides must agree on field order.
 */
private static class EncryptedCursorStateEventTupleScheme extends org.apache.thrift.orig.scheme.TupleScheme<EncryptedCursorStateEvent> {

@Override
public void write(org.apache.thrift.orig.protocol.TProtocol prot, EncryptedCursorStateEvent struct) throws org.apache.thrift.orig.TException {
// Only a TTupleProtocol works here; any other protocol makes the cast throw ClassCastException.
org.apache.thrift.orig.protocol.TTupleProtocol oprot = (org.apache.thrift.orig.protocol.TTupleProtocol) prot;
oprot.writeBinary(struct.initVector);
oprot.writeBinary(struct.encryptedStateEvent);
}

@Override
public void read(org.apache.thrift.orig.protocol.TProtocol prot, EncryptedCursorStateEvent struct) throws org.apache.thrift.orig.TException {
org.apache.thrift.orig.protocol.TTupleProtocol iprot = (org.apache.thrift.orig.protocol.TTupleProtocol) prot;
struct.initVector = iprot.readBinary();
struct.setInitVectorIsSet(true);
struct.encryptedStateEvent = iprot.readBinary();
struct.setEncryptedStateEventIsSet(true);
}
}

static {
// Static initializers run in text order and schemes was created at its declaration, so the map
// exists by the time this block fills it.
schemes.put(org.apache.thrift.orig.scheme.StandardScheme.class, new EncryptedCursorStateEventStandardSchemeFactory());
schemes.put(org.apache.thrift.orig.scheme.TupleScheme.class, new EncryptedCursorStateEventTupleSchemeFactory());
}
}
