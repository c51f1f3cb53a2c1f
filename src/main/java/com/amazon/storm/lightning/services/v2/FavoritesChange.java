/*
 * Carries two lists of Shortcut entries, one to add and one to remove, as a Thrift struct that can
 * be copied, compared, printed and serialized. A list counts as set exactly when it is non-null,
 * and both are required, so validate rejects a struct that is missing either one. Reads and writes
 * go through a static table that maps the protocol's scheme class to a factory. That factory gives
 * either the field-tagged standard encoding or a tuple encoding that writes only counts and
 * elements. Java serialization reuses the same path by wrapping the object streams in a compact
 * Thrift protocol.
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

public class FavoritesChange implements Serializable, Cloneable, TBase<FavoritesChange, FavoritesChange._Fields> {
  public List<Shortcut> addList;
  public List<Shortcut> removeList;
  /**
   * Struct name written by the standard scheme; toString prints the same name as its prefix.
   */
  private static final TStruct STRUCT_DESC = new TStruct("LFavoritesChange");
  /**
   * Each descriptor pairs a field name with Thrift's list type code and the field id; ids 1 and 2
   * must match _Fields and the cases in the standard reader.
   */
  private static final TField ADD_LIST_FIELD_DESC = new TField("addList", (byte)15, (short)1);
  private static final TField REMOVE_LIST_FIELD_DESC = new TField("removeList", (byte)15, (short)2);
  /**
   * Filled in the static block with one factory per scheme class; read and write look up
   * protocol.getScheme() here, so a protocol that reports any other scheme class finds no entry.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap();
  /**
   * Unmodifiable per-field metadata, also registered globally with FieldMetaData in the static
   * block.
   */
  public static final Map<FavoritesChange._Fields, FieldMetaData> metaDataMap;

  public FavoritesChange() {
  }

  /**
   * Stores the given lists by reference, not as copies; passing null leaves that field unset.
   */
  public FavoritesChange(List<Shortcut> addList, List<Shortcut> removeList) {
    this();
    this.addList = addList;
    this.removeList = removeList;
  }

  /**
   * Deep copy: each set list gets a new ArrayList holding a new Shortcut built from every element,
   * so changing the copy's elements does not reach the source. A list that is unset in other stays
   * null here.
   */
  public FavoritesChange(FavoritesChange other) {
    if(other.isSetAddList()) {
      List addListCopy = new ArrayList();
      Iterator i;
      i = other.addList.iterator();

      while(i.hasNext()) {
        Shortcut other_element = (Shortcut)i.next();
        addListCopy.add(new Shortcut(other_element));
      }

      this.addList = addListCopy;
    }

    if(other.isSetRemoveList()) {
      List removeListCopy = new ArrayList();
      Iterator i;
      i = other.removeList.iterator();

      while(i.hasNext()) {
        Shortcut other_element = (Shortcut)i.next();
        removeListCopy.add(new Shortcut(other_element));
      }

      this.removeList = removeListCopy;
    }

  }

  public FavoritesChange deepCopy() {
    return new FavoritesChange(this);
  }

  /**
   * Unsets both fields, so the struct fails validate until both lists are set again.
   */
  public void clear() {
    this.addList = null;
    this.removeList = null;
  }

  public int getAddListSize() {
    return this.addList == null?0:this.addList.size();
  }

  /**
   * Returns null rather than an empty iterator when the list is unset, so callers must check for
   * it.
   */
  public Iterator<Shortcut> getAddListIterator() {
    return this.addList == null?null:this.addList.iterator();
  }

  /**
   * Creates the list on first use, so the first add also marks addList as set.
   */
  public void addToAddList(Shortcut elem) {
    if(this.addList == null) {
      this.addList = new ArrayList();
    }

    this.addList.add(elem);
  }

  public List<Shortcut> getAddList() {
    return this.addList;
  }

  /**
   * Returns this so calls can be chained; passing null unsets the field.
   */
  public FavoritesChange setAddList(List<Shortcut> addList) {
    this.addList = addList;
    return this;
  }

  public void unsetAddList() {
    this.addList = null;
  }

  public boolean isSetAddList() {
    return this.addList != null;
  }

  /**
   * Only false has an effect: a list is set by being non-null, so true cannot mark it set without
   * a value. The readers call this with true only after they have already assigned the list.
   */
  public void setAddListIsSet(boolean value) {
    if(!value) {
      this.addList = null;
    }

  }

  public int getRemoveListSize() {
    return this.removeList == null?0:this.removeList.size();
  }

  public Iterator<Shortcut> getRemoveListIterator() {
    return this.removeList == null?null:this.removeList.iterator();
  }

  /**
   * Creates the list on first use, as addToAddList does, so the first add marks removeList as set.
   */
  public void addToRemoveList(Shortcut elem) {
    if(this.removeList == null) {
      this.removeList = new ArrayList();
    }

    this.removeList.add(elem);
  }

  public List<Shortcut> getRemoveList() {
    return this.removeList;
  }

  public FavoritesChange setRemoveList(List<Shortcut> removeList) {
    this.removeList = removeList;
    return this;
  }

  public void unsetRemoveList() {
    this.removeList = null;
  }

  public boolean isSetRemoveList() {
    return this.removeList != null;
  }

  /**
   * Same rule as setAddListIsSet: true changes nothing, false drops the list.
   */
  public void setRemoveListIsSet(boolean value) {
    if(!value) {
      this.removeList = null;
    }

  }

  /**
   * Generic setter keyed by _Fields: a null value unsets the field, and any other value is cast to
   * List without checking its element type.
   */
  public void setFieldValue(FavoritesChange._Fields field, Object value) {
    switch(field) {
      case ADD_LIST:
        if(value == null) {
          this.unsetAddList();
        } else {
          this.setAddList((List)value);
        }
        break;
      case REMOVE_LIST:
        if(value == null) {
          this.unsetRemoveList();
        } else {
          this.setRemoveList((List)value);
        }
    }

  }

  /**
   * Returns the live list, not a copy, and null when the field is unset.
   */
  public Object getFieldValue(FavoritesChange._Fields field) {
    switch(field) {
      case ADD_LIST:
        return this.getAddList();
      case REMOVE_LIST:
        return this.getRemoveList();
      default:
        throw new IllegalStateException();
    }
  }

  /**
   * A null field is rejected with IllegalArgumentException before the switch is reached.
   */
  public boolean isSet(FavoritesChange._Fields field) {
    if(field == null) {
      throw new IllegalArgumentException();
    } else {
      switch(field) {
        case ADD_LIST:
          return this.isSetAddList();
        case REMOVE_LIST:
          return this.isSetRemoveList();
        default:
          throw new IllegalStateException();
      }
    }
  }

  public boolean equals(Object that) {
    return that == null?false:(that instanceof FavoritesChange?this.equals((FavoritesChange)that):false);
  }

  /**
   * Two structs are equal when each list is either unset in both or set in both with equal
   * contents. List.equals compares Shortcut elements in order, so the same shortcuts in a
   * different order are not equal.
   */
  public boolean equals(FavoritesChange that) {
    if(that == null) {
      return false;
    } else {
      boolean this_present_addList = this.isSetAddList();
      boolean that_present_addList = that.isSetAddList();
      if(this_present_addList || that_present_addList) {
        if(!this_present_addList || !that_present_addList) {
          return false;
        }

        if(!this.addList.equals(that.addList)) {
          return false;
        }
      }

      boolean this_present_removeList = this.isSetRemoveList();
      boolean that_present_removeList = that.isSetRemoveList();
      if(this_present_removeList || that_present_removeList) {
        if(!this_present_removeList || !that_present_removeList) {
          return false;
        }

        if(!this.removeList.equals(that.removeList)) {
          return false;
        }
      }

      return true;
    }
  }

  /**
   * Every instance returns the same value, which agrees with equals because equal objects then
   * always share a hash.
   */
  public int hashCode() {
    return 0;
  }

  /**
   * Objects of another class are ordered by class name; otherwise fields are compared in id order.
   * An unset list sorts before a set one, because Boolean false compares below true, and lists are
   * compared with TBaseHelper only when both are set. E.g. addList null against an empty addList
   * returns a negative value.
   */
  public int compareTo(FavoritesChange other) {
    if(!this.getClass().equals(other.getClass())) {
      return this.getClass().getName().compareTo(other.getClass().getName());
    } else {
      int lastComparison = 0;
      FavoritesChange typedOther = other;
      lastComparison = Boolean.valueOf(this.isSetAddList()).compareTo(Boolean.valueOf(typedOther.isSetAddList()));
      if(lastComparison != 0) {
        return lastComparison;
      } else {
        if(this.isSetAddList()) {
          lastComparison = TBaseHelper.compareTo(this.addList, typedOther.addList);
          if(lastComparison != 0) {
            return lastComparison;
          }
        }

        lastComparison = Boolean.valueOf(this.isSetRemoveList()).compareTo(Boolean.valueOf(typedOther.isSetRemoveList()));
        if(lastComparison != 0) {
          return lastComparison;
        } else {
          if(this.isSetRemoveList()) {
            lastComparison = TBaseHelper.compareTo(this.removeList, typedOther.removeList);
            if(lastComparison != 0) {
              return lastComparison;
            }
          }

          return 0;
        }
      }
    }
  }

  public FavoritesChange._Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Picks the scheme that matches the protocol and fills this object in place; with the standard
   * scheme, a missing list ends the read in a TProtocolException from validate.
   */
  public void read(TProtocol iprot) throws TException {
    ((SchemeFactory)schemes.get(iprot.getScheme())).getScheme().read(iprot, this);
  }

  /**
   * The standard scheme validates before writing, while the tuple scheme needs both lists to be
   * non-null because it calls size() on each.
   */
  public void write(TProtocol oprot) throws TException {
    ((SchemeFactory)schemes.get(oprot.getScheme())).getScheme().write(oprot, this);
  }

  /**
   * Produces e.g. LFavoritesChange(addList:[...], removeList:null), printing each list through its
   * own toString; the first flag only decides where the separator goes.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder("LFavoritesChange(");
    boolean first = true;
    sb.append("addList:");
    if(this.addList == null) {
      sb.append("null");
    } else {
      sb.append(this.addList);
    }

    first = false;
    if(!first) {
      sb.append(", ");
    }

    sb.append("removeList:");
    if(this.removeList == null) {
      sb.append("null");
    } else {
      sb.append(this.removeList);
    }

    first = false;
    sb.append(")");
    return sb.toString();
  }

  /**
   * Checks addList before removeList, so when both are missing only addList is reported.
   */
  public void validate() throws TException {
    if(this.addList == null) {
      throw new TProtocolException("Required field \'addList\' was not present! Struct: " + this.toString());
    } else if(this.removeList == null) {
      throw new TProtocolException("Required field \'removeList\' was not present! Struct: " + this.toString());
    }
  }

  /**
   * Java serialization hook: encodes the struct with the compact Thrift protocol over the object
   * stream, and wraps any TException in an IOException because the hook may only throw
   * IOException.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      this.write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Rebuilds both fields from the compact encoding that writeObject produced; deserialization does
   * not run this class's constructors, so the lists come only from the stream.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      this.read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  static {
    // Registers a factory under both scheme classes so that read and write can serve either kind
    // of protocol.
    schemes.put(StandardScheme.class, new FavoritesChange.FavoritesChangeStandardSchemeFactory());
    schemes.put(TupleScheme.class, new FavoritesChange.FavoritesChangeTupleSchemeFactory());
    Map tmpMap = new EnumMap(FavoritesChange._Fields.class);
    // Both fields are recorded as required lists whose elements are Shortcut structs.
    tmpMap.put(FavoritesChange._Fields.ADD_LIST, new FieldMetaData("addList", (byte)1, new ListMetaData((byte)15, new StructMetaData((byte)12, Shortcut.class))));
    tmpMap.put(FavoritesChange._Fields.REMOVE_LIST, new FieldMetaData("removeList", (byte)1, new ListMetaData((byte)15, new StructMetaData((byte)12, Shortcut.class))));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(FavoritesChange.class, metaDataMap);
  }

  /**
   * Maps each field to its Thrift id and name; the static block fills byName so that findByName
   * can work.
   */
  public static enum _Fields implements TFieldIdEnum {
    ADD_LIST((short)1, "addList"),
    REMOVE_LIST((short)2, "removeList");

    private static final Map<String, FavoritesChange._Fields> byName = new HashMap();
    private final short _thriftId;
    private final String _fieldName;

    /**
     * Any id other than 1 or 2 gives null; findByThriftIdOrThrow turns that null into an
     * IllegalArgumentException.
     */
    public static FavoritesChange._Fields findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1:
          return ADD_LIST;
        case 2:
          return REMOVE_LIST;
        default:
          return null;
      }
    }

    public static FavoritesChange._Fields findByThriftIdOrThrow(int fieldId) {
      FavoritesChange._Fields fields = findByThriftId(fieldId);
      if(fields == null) {
        throw new IllegalArgumentException("Field " + fieldId + " doesn\'t exist!");
      } else {
        return fields;
      }
    }

    /**
     * Exact, case-sensitive HashMap lookup; an unknown name gives null.
     */
    public static FavoritesChange._Fields findByName(String name) {
      return (FavoritesChange._Fields)byName.get(name);
    }

    private _Fields(short thriftId, String fieldName) {
      this._thriftId = thriftId;
      this._fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return this._thriftId;
    }

    public String getFieldName() {
      return this._fieldName;
    }

    static {
      // Runs after the enum constants exist, so every field is registered under its name.
      FavoritesChange._Fields[] allFields = (FavoritesChange._Fields[])EnumSet.allOf(FavoritesChange._Fields.class).toArray(new FavoritesChange._Fields[0]);
      int count = allFields.length;

      for(int index = 0; index < count; ++index) {
        FavoritesChange._Fields field = allFields[index];
        byName.put(field.getFieldName(), field);
      }

    }
  }

  /**
   * Writes each list as a 32-bit count followed by its elements, with no struct or field headers,
   * so the reader must consume the fields in exactly this order. It never calls validate.
   */
  private static class FavoritesChangeTupleScheme extends TupleScheme<FavoritesChange> {
    private FavoritesChangeTupleScheme() {
    }

    public void write(TProtocol prot, FavoritesChange struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol)prot;
      Iterator iter;
      Shortcut elem;
      oprot.writeI32(struct.addList.size());
      iter = struct.addList.iterator();

      while(iter.hasNext()) {
        elem = (Shortcut)iter.next();
        elem.write(oprot);
      }

      oprot.writeI32(struct.removeList.size());
      iter = struct.removeList.iterator();

      while(iter.hasNext()) {
        elem = (Shortcut)iter.next();
        elem.write(oprot);
      }

    }

    /**
     * Reads the two counts and their elements in the order write produced them; each TList takes
     * the struct element type as fixed instead of reading it. A negative count makes the ArrayList
     * constructor throw IllegalArgumentException. On success both lists end up set.
     */
    public void read(TProtocol prot, FavoritesChange struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol)prot;
      TList list = new TList((byte)12, iprot.readI32());
      struct.addList = new ArrayList(list.size);

      int index;
      for(index = 0; index < list.size; ++index) {
        Shortcut addElem = new Shortcut();
        addElem.read(iprot);
        struct.addList.add(addElem);
      }

      struct.setAddListIsSet(true);
      list = new TList((byte)12, iprot.readI32());
      struct.removeList = new ArrayList(list.size);

      for(index = 0; index < list.size; ++index) {
        Shortcut removeElem = new Shortcut();
        removeElem.read(iprot);
        struct.removeList.add(removeElem);
      }

      struct.setRemoveListIsSet(true);
    }
  }

  private static class FavoritesChangeTupleSchemeFactory implements SchemeFactory {
    private FavoritesChangeTupleSchemeFactory() {
    }

    public FavoritesChange.FavoritesChangeTupleScheme getScheme() {
      return new FavoritesChange.FavoritesChangeTupleScheme();
    }
  }

  private static class FavoritesChangeStandardScheme extends StandardScheme<FavoritesChange> {
    private FavoritesChangeStandardScheme() {
    }

    /**
     * Reads field headers until the stop marker (type 0), then validates. A field with an unknown
     * id, or with a type that is not a list, is passed over with TProtocolUtil.skip so that the
     * rest of the struct can still be read. A field that appears twice replaces the list read
     * earlier.
     */
    public void read(TProtocol iprot, FavoritesChange struct) throws TException {
      iprot.readStructBegin();

      while(true) {
        TField schemeField = iprot.readFieldBegin();
        if(schemeField.type == 0) {
          iprot.readStructEnd();
          struct.validate();
          return;
        }

        TList list;
        int index;
        switch(schemeField.id) {
          case 1:
            if(schemeField.type == 15) {
              list = iprot.readListBegin();
              struct.addList = new ArrayList(list.size);

              for(index = 0; index < list.size; ++index) {
                Shortcut addElem = new Shortcut();
                addElem.read(iprot);
                struct.addList.add(addElem);
              }

              iprot.readListEnd();
              struct.setAddListIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2:
            if(schemeField.type == 15) {
              list = iprot.readListBegin();
              struct.removeList = new ArrayList(list.size);

              for(index = 0; index < list.size; ++index) {
                Shortcut removeElem = new Shortcut();
                removeElem.read(iprot);
                struct.removeList.add(removeElem);
              }

              iprot.readListEnd();
              struct.setRemoveListIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, schemeField.type);
        }

        iprot.readFieldEnd();
      }
    }

    /**
     * Validates before emitting anything, so a struct with a null list throws without writing part
     * of a struct. Fields go out in id order, and a stop marker then ends the struct.
     */
    public void write(TProtocol oprot, FavoritesChange struct) throws TException {
      struct.validate();
      oprot.writeStructBegin(FavoritesChange.STRUCT_DESC);
      Iterator iter;
      Shortcut elem;
      if(struct.addList != null) {
        oprot.writeFieldBegin(FavoritesChange.ADD_LIST_FIELD_DESC);
        // The list header carries the struct element type and the count; each Shortcut then writes
        // itself.
        oprot.writeListBegin(new TList((byte)12, struct.addList.size()));
        iter = struct.addList.iterator();

        while(iter.hasNext()) {
          elem = (Shortcut)iter.next();
          elem.write(oprot);
        }

        oprot.writeListEnd();
        oprot.writeFieldEnd();
      }

      if(struct.removeList != null) {
        oprot.writeFieldBegin(FavoritesChange.REMOVE_LIST_FIELD_DESC);
        oprot.writeListBegin(new TList((byte)12, struct.removeList.size()));
        iter = struct.removeList.iterator();

        while(iter.hasNext()) {
          elem = (Shortcut)iter.next();
          elem.write(oprot);
        }

        oprot.writeListEnd();
        oprot.writeFieldEnd();
      }

      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  private static class FavoritesChangeStandardSchemeFactory implements SchemeFactory {
    private FavoritesChangeStandardSchemeFactory() {
    }

    public FavoritesChange.FavoritesChangeStandardScheme getScheme() {
      return new FavoritesChange.FavoritesChangeStandardScheme();
    }
  }
}
