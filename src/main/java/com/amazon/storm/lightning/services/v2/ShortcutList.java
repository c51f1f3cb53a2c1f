/*
 * Holds a list of Shortcut records as a Thrift struct with one required list field, id 1, and
 * converts it to and from Thrift protocols. read and write look up a scheme factory by the
 * protocol's scheme class in a static map filled at class load. The standard scheme writes tagged
 * fields and skips ids it does not know. The tuple scheme writes only a count followed by the
 * elements. Java serialization goes through the same path using the compact protocol. The field
 * counts as present only when the list is non-null, so clearing, unsetting and a false set-flag
 * all null it.
 */
package com.amazon.storm.lightning.services.v2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.thrift.orig.TBase;
import org.apache.thrift.orig.TBaseHelper;
import org.apache.thrift.orig.TException;
import org.apache.thrift.orig.TFieldIdEnum;
import org.apache.thrift.orig.meta_data.FieldMetaData;
import org.apache.thrift.orig.meta_data.ListMetaData;
import org.apache.thrift.orig.meta_data.StructMetaData;
import org.apache.thrift.orig.protocol.TCompactProtocol;
import org.apache.thrift.orig.protocol.TField;
import org.apache.thrift.orig.protocol.TList;
import org.apache.thrift.orig.protocol.TProtocol;
import org.apache.thrift.orig.protocol.TProtocolException;
import org.apache.thrift.orig.protocol.TProtocolUtil;
import org.apache.thrift.orig.protocol.TStruct;
import org.apache.thrift.orig.protocol.TTupleProtocol;
import org.apache.thrift.orig.scheme.IScheme;
import org.apache.thrift.orig.scheme.SchemeFactory;
import org.apache.thrift.orig.scheme.StandardScheme;
import org.apache.thrift.orig.scheme.TupleScheme;
import org.apache.thrift.orig.transport.TIOStreamTransport;

public class ShortcutList implements Serializable, Cloneable, TBase<ShortcutList, ShortcutList.Fields> {
  private static final TStruct STRUCT_DESC = new TStruct("LShortcutList");

  /**
   * Descriptor the standard scheme writes before the list: name "shortcuts", Thrift type 15 (list)
   * and id 1, the id its reader matches in the switch.
   */
  private static final TField SHORTCUTS_FIELD_DESC = new TField("shortcuts", (byte)15, (short)1);

  /**
   * Keyed by a protocol's scheme class and filled in the static block with the standard and tuple
   * factories. read and write fetch the reader/writer from here, so a protocol whose scheme class
   * has no entry gets null back from the lookup.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  /**
   * Null means unset, and validate rejects null, so a list must be assigned before a
   * standard-scheme write.
   */
  public List<Shortcut> shortcuts;
  public static final Map<Fields, FieldMetaData> metaDataMap;

  public ShortcutList()
  {
  }

  public ShortcutList(List<Shortcut> shortcuts)
  {
    this();
    this.shortcuts = shortcuts;
  }

  /**
   * Copies each element through Shortcut's copy constructor, so later changes to the copy's
   * elements don't reach other's. If other's list is null, this list stays null.
   */
  public ShortcutList(ShortcutList other)
  {
    if (other.isSetShortcuts()) {
      List copiedShortcuts = new ArrayList();
      for (Shortcut other_element : other.shortcuts) {
        copiedShortcuts.add(new Shortcut(other_element));
      }
      this.shortcuts = copiedShortcuts;
    }
  }

  public ShortcutList deepCopy()
  {
    return new ShortcutList(this);
  }

  public void clear()
  {
    this.shortcuts = null;
  }

  /**
   * Returns 0 for an unset list as well as for an empty one; use isSetShortcuts to tell the two
   * apart.
   */
  public int getShortcutsSize()
  {
    return this.shortcuts == null ? 0 : this.shortcuts.size();
  }

  /**
   * Returns null rather than an empty iterator when the list is unset, so callers must check
   * before looping.
   */
  public Iterator<Shortcut> getShortcutsIterator()
  {
    return this.shortcuts == null ? null : this.shortcuts.iterator();
  }

  /**
   * Creates the list on the first add, which also makes the field count as set.
   */
  public void addToShortcuts(Shortcut elem)
  {
    if (this.shortcuts == null) {
      this.shortcuts = new ArrayList();
    }
    this.shortcuts.add(elem);
  }

  public List<Shortcut> getShortcuts()
  {
    return this.shortcuts;
  }

  /**
   * Stores the given list itself rather than a copy and returns this so calls can be chained;
   * passing null unsets the field.
   */
  public ShortcutList setShortcuts(List<Shortcut> shortcuts)
  {
    this.shortcuts = shortcuts;
    return this;
  }

  public void unsetShortcuts()
  {
    this.shortcuts = null;
  }

  public boolean isSetShortcuts()
  {
    return this.shortcuts != null;
  }

  /**
   * Only false has an effect and nulls the list. True changes nothing, because presence comes from
   * the list being non-null.
   */
  public void setShortcutsIsSet(boolean value) {
    if (!value)
      this.shortcuts = null;
  }

  /**
   * A null value unsets the field. Any other value is cast to a raw List and stored, with no check
   * of its elements.
   */
  public void setFieldValue(Fields field, Object value)
  {
    switch (field) {
    case SHORTCUTS:
      if (value == null) {
        unsetShortcuts();
        break;
      }
      setShortcuts((List)value);
    }
  }

  public Object getFieldValue(Fields field)
  {
    switch (field) {
    case SHORTCUTS:
      return getShortcuts();
    }
    throw new IllegalStateException();
  }

  public boolean isSet(Fields field)
  {
    if (field == null) {
      throw new IllegalArgumentException();
    }
    switch (field) {
    case SHORTCUTS:
      return isSetShortcuts();
    }
    throw new IllegalStateException();
  }

  public boolean equals(Object that)
  {
    if (that == null)
      return false;
    if (that instanceof ShortcutList)
      return equals((ShortcutList)that);
    return false;
  }

  /**
   * Equal when both lists are unset, or both are set and List.equals holds element by element; one
   * set and one unset is unequal.
   */
  public boolean equals(ShortcutList that) {
    if (that == null) {
      return false;
    }
    boolean this_present_shortcuts = isSetShortcuts();
    boolean that_present_shortcuts = that.isSetShortcuts();
    if ((this_present_shortcuts) || (that_present_shortcuts)) {
      if (!(this_present_shortcuts) || (!(that_present_shortcuts)))
        return false;
      if (!this.shortcuts.equals(that.shortcuts)) {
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
   * Orders by presence first; unset sorts before set because Boolean false is less than true. Then
   * it compares the lists with TBaseHelper. Example: an unset list against a set empty list gives
   * -1 at the presence step.
   */
  public int compareTo(ShortcutList other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    ShortcutList typedOther = other;

    lastComparison = Boolean.valueOf(isSetShortcuts()).compareTo(Boolean.valueOf(typedOther.isSetShortcuts()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetShortcuts()) {
      lastComparison = TBaseHelper.compareTo(this.shortcuts, typedOther.shortcuts);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public Fields fieldForId(int fieldId)
  {
    return Fields.findByThriftId(fieldId);
  }

  /**
   * The protocol's getScheme() picks the standard or tuple implementation from schemes.
   */
  public void read(TProtocol iprot)
    throws TException
  {
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException
  {
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder("LShortcutList(");
    boolean first = true;

    sb.append("shortcuts:");
    if (this.shortcuts == null)
      sb.append("null");
    else {
      sb.append(this.shortcuts);
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * The standard scheme calls this after reading and before writing. A null list therefore stops
   * that scheme from writing, and a stream without field 1 fails to read.
   */
  public void validate()
    throws TException
  {
    if (this.shortcuts == null)
      throw new TProtocolException("Required field 'shortcuts' was not present! Struct: " + toString());
  }

  /**
   * Writes the Thrift compact encoding into the object stream and wraps any TException in an
   * IOException.
   */
  private void writeObject(ObjectOutputStream out) throws IOException
  {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Reads back what writeObject wrote. The compact protocol reads through the standard scheme, so
   * validate runs and a missing list fails the read.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Registers both schemes, then the field metadata: field 1 is marked required (requirement type
   * 1) and typed as a list (15) of structs (12) of Shortcut. The map is made unmodifiable before
   * being added to FieldMetaData's shared registry.
   */
  static
  {
    schemes.put(StandardScheme.class, new ShortcutListStandardSchemeFactory());

    schemes.put(TupleScheme.class, new ShortcutListTupleSchemeFactory());

    Map tmpMap = new EnumMap(Fields.class);
    tmpMap.put(Fields.SHORTCUTS, new FieldMetaData("shortcuts", (byte)1, new ListMetaData((byte)15, new StructMetaData((byte)12, Shortcut.class))));

    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(ShortcutList.class, metaDataMap);
  }

  public static enum Fields
    implements TFieldIdEnum
  {
    SHORTCUTS((short)1, "shortcuts");

    /**
     * Filled from every constant in the static block below, so findByName maps "shortcuts" to
     * SHORTCUTS.
     */
    private static final Map<String, Fields> byName = new HashMap();
    private final short _thriftId;
    private final String _fieldName;

    /**
     * Only id 1 is known; any other id returns null.
     */
    public static Fields findByThriftId(int fieldId)
    {
      switch (fieldId) {
      case 1:
        return SHORTCUTS;
      }
      return null;
    }

    /**
     * Throws IllegalArgumentException instead of returning null for an unknown id.
     */
    public static Fields findByThriftIdOrThrow(int fieldId)
    {
      Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    public static Fields findByName(String name)
    {
      return (Fields)byName.get(name);
    }

    private Fields(short thriftId, String fieldName) {
      this._thriftId = thriftId;
      this._fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return this._thriftId;
    }

    public String getFieldName() {
      return this._fieldName;
    }

    static
    {
      Iterator fieldIterator = EnumSet.allOf(Fields.class).iterator();
      while (fieldIterator.hasNext()) {
        Fields field = (Fields)fieldIterator.next();
        byName.put(field.getFieldName(), field);
      }
    }
  }

  private static class ShortcutListTupleSchemeFactory
    implements SchemeFactory
  {
    public ShortcutListTupleScheme getScheme()
    {
      return new ShortcutListTupleScheme();
    }
  }

  /**
   * Tuple encoding writes no field headers, only the element count as an i32 followed by each
   * element, so reader and writer must agree on this layout. validate is not called here, so
   * nothing in this method checks the list for null before size() is read.
   */
  private static class ShortcutListTupleScheme extends TupleScheme<ShortcutList> {
    public void write(TProtocol prot, ShortcutList struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol)prot;

      oprot.writeI32(struct.shortcuts.size());
      for (Shortcut shortcut : struct.shortcuts) {
        shortcut.write(oprot);
      }
    }

    public void read(TProtocol prot, ShortcutList struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol)prot;

      // The TList only carries the count just read and element type 12 for the loop below; the
      // count also sets the ArrayList's initial capacity.
      TList list = new TList((byte)12, iprot.readI32());
      struct.shortcuts = new ArrayList(list.size);
      for (int i = 0; i < list.size; i++) {
        Shortcut elem = new Shortcut();
        elem.read(iprot);
        struct.shortcuts.add(elem);
      }

      struct.setShortcutsIsSet(true);
    }
  }

  private static class ShortcutListStandardSchemeFactory
    implements SchemeFactory
  {
    public ShortcutListStandardScheme getScheme()
    {
      return new ShortcutListStandardScheme();
    }
  }

  private static class ShortcutListStandardScheme extends StandardScheme<ShortcutList> {
    /**
     * Reads fields until a stop marker (type 0). Field 1 with list type is read element by
     * element. Field 1 with any other type, and any other id, is skipped with TProtocolUtil.skip.
     * validate runs at the end.
     */
    public void read(TProtocol iprot, ShortcutList struct) throws TException {
      iprot.readStructBegin();
      while (true) {
        TField schemeField = iprot.readFieldBegin();
        if (schemeField.type == 0) {
          break;
        }
        switch (schemeField.id) {
        case 1:
          if (schemeField.type == 15) {
            TList list = iprot.readListBegin();
            // Replaces any earlier list, so if field 1 appears twice only the last one is kept.
            struct.shortcuts = new ArrayList(list.size);
            for (int i = 0; i < list.size; i++) {
              Shortcut elem = new Shortcut();
              elem.read(iprot);
              struct.shortcuts.add(elem);
            }

            iprot.readListEnd();

            struct.setShortcutsIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, schemeField.type);
        }

        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      struct.validate();
    }

    public void write(TProtocol oprot, ShortcutList struct) throws TException
    {
      // Validating first makes a null list throw before anything is written, so the null check
      // below is never false after it.
      struct.validate();

      oprot.writeStructBegin(ShortcutList.STRUCT_DESC);
      if (struct.shortcuts != null) {
        oprot.writeFieldBegin(ShortcutList.SHORTCUTS_FIELD_DESC);
        oprot.writeListBegin(new TList((byte)12, struct.shortcuts.size()));
        for (Shortcut shortcut : struct.shortcuts) {
          shortcut.write(oprot);
        }
        oprot.writeListEnd();
        oprot.writeFieldEnd();
      }
      // The stop field marks the end of the struct for the reader's loop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }
}
