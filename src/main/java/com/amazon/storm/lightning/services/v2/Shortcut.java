/*
 * Holds one shortcut record as an Apache Thrift struct and converts it to and from Thrift
 * protocols and Java serialization. Three strings and the boolean pinned are required; the other
 * nine fields are optional. A string field counts as set when it is non-null. Each primitive field
 * instead has a bit in a shared short bitfield that its setter turns on, so an explicit zero or
 * false can be told apart from an absent value. Reading and writing go through a static map to
 * either a field-tagged standard scheme or a header-less tuple scheme, and equals, compareTo,
 * toString and the copy constructor all consult the same set flags.
 */
package com.amazon.storm.lightning.services.v2;

import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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
import org.apache.thrift.orig.meta_data.FieldMetaData;
import org.apache.thrift.orig.meta_data.FieldValueMetaData;
import org.apache.thrift.orig.protocol.TCompactProtocol;
import org.apache.thrift.orig.protocol.TField;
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

public class Shortcut implements Serializable, Cloneable, TBase<Shortcut, Shortcut._Fields> {
  /**
   * Struct name written at the start of every standard-scheme encoding; toString uses the same
   * text as its prefix.
   */
  private static final TStruct STRUCT_DESC = new TStruct("LShortcut");

  /**
   * Each descriptor pairs a field name with a Thrift type code and field id. The codes match the
   * Java types, as the standard reader's type checks confirm: 11 for strings, 2 for booleans, 10
   * for longs and 8 for the int. The standard writer emits the descriptor before each value.
   */
  private static final TField ID_FIELD_DESC = new TField("id", (byte)11, (short)1);
  private static final TField FRIENDLY_NAME_FIELD_DESC = new TField("friendlyName", (byte)11, (short)2);
  private static final TField IMAGE_URI_FIELD_DESC = new TField("imageUri", (byte)11, (short)3);
  private static final TField PINNED_FIELD_DESC = new TField("pinned", (byte)2, (short)4);
  private static final TField LAST_ACCESS_DATE_FIELD_DESC = new TField("lastAccessDate", (byte)10, (short)5);
  private static final TField IS_INSTALLED_FIELD_DESC = new TField("isInstalled", (byte)2, (short)6);
  private static final TField IS_ADULT_ASIN_FIELD_DESC = new TField("isAdultAsin", (byte)2, (short)7);
  private static final TField IS_FAVORITE_FIELD_DESC = new TField("isFavorite", (byte)2, (short)8);
  private static final TField IS_SIDELOADED_FIELD_DESC = new TField("isSideloaded", (byte)2, (short)9);
  private static final TField LAST_UPDATE_TIME_FIELD_DESC = new TField("lastUpdateTime", (byte)10, (short)10);
  private static final TField FIRST_INSTALL_TIME_FIELD_DESC = new TField("firstInstallTime", (byte)10, (short)11);
  private static final TField VERSION_CODE_FIELD_DESC = new TField("versionCode", (byte)8, (short)12);
  private static final TField VERSION_NAME_FIELD_DESC = new TField("versionName", (byte)11, (short)13);

  /**
   * Maps a scheme class to the factory for its reader and writer. It is filled in the static block
   * with the standard and tuple schemes, and read and write look it up by the protocol's scheme
   * class.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap();
  @TFieldMetadata(id = 1)
  public String id;
  @TFieldMetadata(id = 2)
  public String friendlyName;
  @TFieldMetadata(id = 3)
  public String imageUri;
  /**
   * isSetIndex names the bit in __isset_bitfield that records whether this primitive was assigned.
   * The indexes run 0 to 8 in field order, matching the bit numbers the accessor methods pass to
   * EncodingUtils.
   */
  @TFieldMetadata(id = 4, isSetIndex = 0)
  public boolean pinned;
  @TFieldMetadata(id = 5, isSetIndex = 1)
  public long lastAccessDate;
  @TFieldMetadata(id = 6, isSetIndex = 2)
  public boolean isInstalled;
  @TFieldMetadata(id = 7, isSetIndex = 3)
  public boolean isAdultAsin;
  @TFieldMetadata(id = 8, isSetIndex = 4)
  public boolean isFavorite;
  @TFieldMetadata(id = 9, isSetIndex = 5)
  public boolean isSideloaded;
  @TFieldMetadata(id = 10, isSetIndex = 6)
  public long lastUpdateTime;
  @TFieldMetadata(id = 11, isSetIndex = 7)
  public long firstInstallTime;
  @TFieldMetadata(id = 12, isSetIndex = 8)
  public int versionCode;
  /**
   * An optional string with no bit: like the required strings, it is unset exactly when null.
   */
  @TFieldMetadata(id = 13)
  public String versionName;
  /**
   * Bit positions for the nine primitive fields. The accessors repeat these numbers as literals,
   * so changing one here means changing the matching accessor too.
   */
  private static final int __PINNED_ISSET_ID = 0;
  private static final int __LASTACCESSDATE_ISSET_ID = 1;
  private static final int __ISINSTALLED_ISSET_ID = 2;
  private static final int __ISADULTASIN_ISSET_ID = 3;
  private static final int __ISFAVORITE_ISSET_ID = 4;
  private static final int __ISSIDELOADED_ISSET_ID = 5;
  private static final int __LASTUPDATETIME_ISSET_ID = 6;
  private static final int __FIRSTINSTALLTIME_ISSET_ID = 7;
  private static final int __VERSIONCODE_ISSET_ID = 8;
  /**
   * Bits 0 to 8 are used, one more than a byte holds, so the field is a short. A fresh instance
   * has every bit clear, which leaves every primitive unset, pinned included.
   */
  private short __isset_bitfield = 0;
  private _Fields[] optionals = { _Fields.LAST_ACCESS_DATE, _Fields.IS_INSTALLED, _Fields.IS_ADULT_ASIN, _Fields.IS_FAVORITE, _Fields.IS_SIDELOADED, _Fields.LAST_UPDATE_TIME, _Fields.FIRST_INSTALL_TIME, _Fields.VERSION_CODE, _Fields.VERSION_NAME };
  /**
   * Per-field requirement and type metadata, built once in the static block and wrapped read-only.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;

  /**
   * Leaves every string null and every bit clear, so write fails in validate until id,
   * friendlyName and imageUri are assigned.
   */
  public Shortcut() {
  }

  /**
   * Sets the four required fields and marks pinned set; the optional fields stay unset.
   */
  public Shortcut(String id, String friendlyName, String imageUri, boolean pinned)
  {
    this();
    this.id = id;
    this.friendlyName = friendlyName;
    this.imageUri = imageUri;
    this.pinned = pinned;
    setPinnedIsSet(true);
  }

  /**
   * The bitfield is copied first so that each primitive's set state carries over. Primitives are
   * then copied whether set or not, and strings are copied by reference only when non-null, which
   * gives the same result as copying the null.
   */
  public Shortcut(Shortcut other)
  {
    this.__isset_bitfield = other.__isset_bitfield;
    if (other.isSetId()) {
      this.id = other.id;
    }
    if (other.isSetFriendlyName()) {
      this.friendlyName = other.friendlyName;
    }
    if (other.isSetImageUri()) {
      this.imageUri = other.imageUri;
    }
    this.pinned = other.pinned;

    this.lastAccessDate = other.lastAccessDate;

    this.isInstalled = other.isInstalled;

    this.isAdultAsin = other.isAdultAsin;

    this.isFavorite = other.isFavorite;

    this.isSideloaded = other.isSideloaded;

    this.lastUpdateTime = other.lastUpdateTime;

    this.firstInstallTime = other.firstInstallTime;

    this.versionCode = other.versionCode;
    // versionName follows the same null-means-unset rule as the required strings.
    if (other.isSetVersionName())
      this.versionName = other.versionName;
  }

  /**
   * No field holds a mutable object, so the reference copies made by the copy constructor give an
   * independent struct.
   */
  @Override
  public Shortcut deepCopy()
  {
    return new Shortcut(this);
  }

  /**
   * Returns the object to the no-arg constructor's state: strings null, every bit cleared and
   * primitives zeroed. Unlike the four-argument constructor, this also leaves pinned unset.
   */
  @Override
  public void clear() {
    this.id = null;
    this.friendlyName = null;
    this.imageUri = null;
    setPinnedIsSet(false);
    this.pinned = false;

    setLastAccessDateIsSet(false);
    this.lastAccessDate = 0L;
    setIsInstalledIsSet(false);
    this.isInstalled = false;
    setIsAdultAsinIsSet(false);
    this.isAdultAsin = false;
    setIsFavoriteIsSet(false);
    this.isFavorite = false;
    setIsSideloadedIsSet(false);
    this.isSideloaded = false;
    setLastUpdateTimeIsSet(false);
    this.lastUpdateTime = 0L;
    setFirstInstallTimeIsSet(false);
    this.firstInstallTime = 0L;
    setVersionCodeIsSet(false);
    this.versionCode = 0;

    this.versionName = null;
  }

  public String getId() {
    return this.id;
  }

  public Shortcut setId(String id) {
    this.id = id;
    return this;
  }

  public void unsetId() {
    this.id = null;
  }

  public boolean isSetId()
  {
    return this.id != null;
  }

  /**
   * Passing true does nothing, because a string only counts as set when non-null; the readers call
   * it right after assigning the string.
   */
  public void setIdIsSet(boolean value) {
    if (!value)
      this.id = null;
  }

  public String getFriendlyName()
  {
    return this.friendlyName;
  }

  public Shortcut setFriendlyName(String friendlyName) {
    this.friendlyName = friendlyName;
    return this;
  }

  public void unsetFriendlyName() {
    this.friendlyName = null;
  }

  public boolean isSetFriendlyName()
  {
    return this.friendlyName != null;
  }

  public void setFriendlyNameIsSet(boolean value) {
    if (!value)
      this.friendlyName = null;
  }

  public String getImageUri()
  {
    return this.imageUri;
  }

  public Shortcut setImageUri(String imageUri) {
    this.imageUri = imageUri;
    return this;
  }

  public void unsetImageUri() {
    this.imageUri = null;
  }

  public boolean isSetImageUri()
  {
    return this.imageUri != null;
  }

  public void setImageUriIsSet(boolean value) {
    if (!value)
      this.imageUri = null;
  }

  public boolean isPinned()
  {
    return this.pinned;
  }

  /**
   * Assigning the value also marks it set, so the standard writer, equals and compareTo treat it
   * as present from now on.
   */
  public Shortcut setPinned(boolean pinned) {
    this.pinned = pinned;
    setPinnedIsSet(true);
    return this;
  }

  /**
   * Only clears bit 0. The stored boolean keeps its old value, and getFieldValue and equals still
   * see it.
   */
  public void unsetPinned() {
    this.__isset_bitfield = EncodingUtils.clearBit(this.__isset_bitfield, 0);
  }

  public boolean isSetPinned()
  {
    return EncodingUtils.testBit(this.__isset_bitfield, 0);
  }

  /**
   * EncodingUtils.setBit with false clears the bit, so this single method serves both setPinned
   * and clear.
   */
  public void setPinnedIsSet(boolean value) {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 0, value);
  }

  public long getLastAccessDate()
  {
    return this.lastAccessDate;
  }

  /**
   * Marks the field set even for 0, so an explicit zero still appears in toString, equals and both
   * schemes' output.
   */
  public Shortcut setLastAccessDate(long lastAccessDate) {
    this.lastAccessDate = lastAccessDate;
    setLastAccessDateIsSet(true);
    return this;
  }

  /**
   * Clears bit 1 but leaves the long in place; only the isSet check hides the old value.
   */
  public void unsetLastAccessDate() {
    this.__isset_bitfield = EncodingUtils.clearBit(this.__isset_bitfield, 1);
  }

  public boolean isSetLastAccessDate()
  {
    return EncodingUtils.testBit(this.__isset_bitfield, 1);
  }

  public void setLastAccessDateIsSet(boolean value) {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 1, value);
  }

  public boolean isIsInstalled()
  {
    return this.isInstalled;
  }

  /**
   * Same pattern as the other primitive setters: the value is stored, then bit 2 is set.
   */
  public Shortcut setIsInstalled(boolean isInstalled) {
    this.isInstalled = isInstalled;
    setIsInstalledIsSet(true);
    return this;
  }

  public void unsetIsInstalled() {
    this.__isset_bitfield = EncodingUtils.clearBit(this.__isset_bitfield, 2);
  }

  public boolean isSetIsInstalled()
  {
    return EncodingUtils.testBit(this.__isset_bitfield, 2);
  }

  public void setIsInstalledIsSet(boolean value) {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 2, value);
  }

  public boolean isIsAdultAsin()
  {
    return this.isAdultAsin;
  }

  public Shortcut setIsAdultAsin(boolean isAdultAsin) {
    this.isAdultAsin = isAdultAsin;
    setIsAdultAsinIsSet(true);
    return this;
  }

  public void unsetIsAdultAsin() {
    this.__isset_bitfield = EncodingUtils.clearBit(this.__isset_bitfield, 3);
  }

  public boolean isSetIsAdultAsin()
  {
    return EncodingUtils.testBit(this.__isset_bitfield, 3);
  }

  public void setIsAdultAsinIsSet(boolean value) {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 3, value);
  }

  public boolean isIsFavorite()
  {
    return this.isFavorite;
  }

  public Shortcut setIsFavorite(boolean isFavorite) {
    this.isFavorite = isFavorite;
    setIsFavoriteIsSet(true);
    return this;
  }

  public void unsetIsFavorite() {
    this.__isset_bitfield = EncodingUtils.clearBit(this.__isset_bitfield, 4);
  }

  public boolean isSetIsFavorite()
  {
    return EncodingUtils.testBit(this.__isset_bitfield, 4);
  }

  public void setIsFavoriteIsSet(boolean value) {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 4, value);
  }

  public boolean isIsSideloaded()
  {
    return this.isSideloaded;
  }

  public Shortcut setIsSideloaded(boolean isSideloaded) {
    this.isSideloaded = isSideloaded;
    setIsSideloadedIsSet(true);
    return this;
  }

  public void unsetIsSideloaded() {
    this.__isset_bitfield = EncodingUtils.clearBit(this.__isset_bitfield, 5);
  }

  public boolean isSetIsSideloaded()
  {
    return EncodingUtils.testBit(this.__isset_bitfield, 5);
  }

  public void setIsSideloadedIsSet(boolean value) {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 5, value);
  }

  public long getLastUpdateTime()
  {
    return this.lastUpdateTime;
  }

  public Shortcut setLastUpdateTime(long lastUpdateTime) {
    this.lastUpdateTime = lastUpdateTime;
    setLastUpdateTimeIsSet(true);
    return this;
  }

  public void unsetLastUpdateTime() {
    this.__isset_bitfield = EncodingUtils.clearBit(this.__isset_bitfield, 6);
  }

  public boolean isSetLastUpdateTime()
  {
    return EncodingUtils.testBit(this.__isset_bitfield, 6);
  }

  public void setLastUpdateTimeIsSet(boolean value) {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 6, value);
  }

  public long getFirstInstallTime()
  {
    return this.firstInstallTime;
  }

  public Shortcut setFirstInstallTime(long firstInstallTime) {
    this.firstInstallTime = firstInstallTime;
    setFirstInstallTimeIsSet(true);
    return this;
  }

  /**
   * Bit 7 tracks firstInstallTime; clearing it does not reset the stored long.
   */
  public void unsetFirstInstallTime() {
    this.__isset_bitfield = EncodingUtils.clearBit(this.__isset_bitfield, 7);
  }

  public boolean isSetFirstInstallTime()
  {
    return EncodingUtils.testBit(this.__isset_bitfield, 7);
  }

  public void setFirstInstallTimeIsSet(boolean value) {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 7, value);
  }

  public int getVersionCode()
  {
    return this.versionCode;
  }

  /**
   * Sets bit 8, the highest bit in use and the one that needs the short's upper byte.
   */
  public Shortcut setVersionCode(int versionCode) {
    this.versionCode = versionCode;
    setVersionCodeIsSet(true);
    return this;
  }

  public void unsetVersionCode() {
    this.__isset_bitfield = EncodingUtils.clearBit(this.__isset_bitfield, 8);
  }

  public boolean isSetVersionCode()
  {
    return EncodingUtils.testBit(this.__isset_bitfield, 8);
  }

  public void setVersionCodeIsSet(boolean value) {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 8, value);
  }

  public String getVersionName()
  {
    return this.versionName;
  }

  /**
   * A null argument here also makes the field unset, since presence is judged by null.
   */
  public Shortcut setVersionName(String versionName) {
    this.versionName = versionName;
    return this;
  }

  public void unsetVersionName() {
    this.versionName = null;
  }

  public boolean isSetVersionName() {
    return this.versionName != null;
  }

  public void setVersionNameIsSet(boolean value) {
    if (!value)
      this.versionName = null;
  }

  /**
   * A null value unsets the field. Any other value is cast to the field's boxed type and passed to
   * the typed setter, so a value of the wrong type throws ClassCastException. Because the setters
   * run, primitives also gain their set bit. A null field makes the switch itself throw
   * NullPointerException.
   */
  @Override
  public void setFieldValue(_Fields field, Object value)
  {
    switch (field) {
    case ID:
      if (value == null) unsetId(); else setId((String)value); break;
    case FRIENDLY_NAME:
      if (value == null) unsetFriendlyName(); else setFriendlyName((String)value); break;
    case IMAGE_URI:
      if (value == null) unsetImageUri(); else setImageUri((String)value); break;
    case PINNED:
      if (value == null) unsetPinned(); else setPinned(((Boolean)value).booleanValue());
      break;
    case LAST_ACCESS_DATE:
      if (value == null) unsetLastAccessDate(); else setLastAccessDate(((Long)value).longValue());
      break;
    case IS_INSTALLED:
      if (value == null) unsetIsInstalled(); else setIsInstalled(((Boolean)value).booleanValue());
      break;
    case IS_ADULT_ASIN:
      if (value == null) unsetIsAdultAsin(); else setIsAdultAsin(((Boolean)value).booleanValue());
      break;
    case IS_FAVORITE:
      if (value == null) unsetIsFavorite(); else setIsFavorite(((Boolean)value).booleanValue());
      break;
    case IS_SIDELOADED:
      if (value == null) unsetIsSideloaded(); else setIsSideloaded(((Boolean)value).booleanValue());
      break;
    case LAST_UPDATE_TIME:
      if (value == null) unsetLastUpdateTime(); else setLastUpdateTime(((Long)value).longValue());
      break;
    case FIRST_INSTALL_TIME:
      if (value == null) unsetFirstInstallTime(); else setFirstInstallTime(((Long)value).longValue());
      break;
    case VERSION_CODE:
      if (value == null) unsetVersionCode(); else setVersionCode(((Integer)value).intValue());
      break;
    case VERSION_NAME:
      if (value == null) unsetVersionName(); else setVersionName((String)value);
      break;
    default:
      break;
    }
  }

  /**
   * Returns the stored value whether or not it is set, boxing primitives. An unset lastAccessDate
   * comes back as 0L, so callers that need presence must ask isSet.
   */
  @Override
  public Object getFieldValue(_Fields field)
  {
    switch (field) {
    case ID:
      return getId();
    case FRIENDLY_NAME:
      return getFriendlyName();
    case IMAGE_URI:
      return getImageUri();
    case PINNED:
      return Boolean.valueOf(isPinned());
    case LAST_ACCESS_DATE:
      return Long.valueOf(getLastAccessDate());
    case IS_INSTALLED:
      return Boolean.valueOf(isIsInstalled());
    case IS_ADULT_ASIN:
      return Boolean.valueOf(isIsAdultAsin());
    case IS_FAVORITE:
      return Boolean.valueOf(isIsFavorite());
    case IS_SIDELOADED:
      return Boolean.valueOf(isIsSideloaded());
    case LAST_UPDATE_TIME:
      return Long.valueOf(getLastUpdateTime());
    case FIRST_INSTALL_TIME:
      return Long.valueOf(getFirstInstallTime());
    case VERSION_CODE:
      return Integer.valueOf(getVersionCode());
    case VERSION_NAME:
      return getVersionName();
    default:
      throw new IllegalStateException();
    }
  }

  /**
   * Dispatches to the per-field isSet method. It rejects a null field explicitly, before the
   * switch would fail on it.
   */
  @Override
  public boolean isSet(_Fields field)
  {
    if (field == null) {
      throw new IllegalArgumentException();
    }
    switch (field) {
    case ID:
      return isSetId();
    case FRIENDLY_NAME:
      return isSetFriendlyName();
    case IMAGE_URI:
      return isSetImageUri();
    case PINNED:
      return isSetPinned();
    case LAST_ACCESS_DATE:
      return isSetLastAccessDate();
    case IS_INSTALLED:
      return isSetIsInstalled();
    case IS_ADULT_ASIN:
      return isSetIsAdultAsin();
    case IS_FAVORITE:
      return isSetIsFavorite();
    case IS_SIDELOADED:
      return isSetIsSideloaded();
    case LAST_UPDATE_TIME:
      return isSetLastUpdateTime();
    case FIRST_INSTALL_TIME:
      return isSetFirstInstallTime();
    case VERSION_CODE:
      return isSetVersionCode();
    case VERSION_NAME:
      return isSetVersionName();
    default:
      throw new IllegalStateException();
    }
  }

  /**
   * Any argument that is not a Shortcut, null included, is unequal; Shortcuts go to the typed
   * overload.
   */
  @Override
  public boolean equals(Object that)
  {
    if (that == null) {
      return false;
    }
    if ((that instanceof Shortcut)) {
      return equals((Shortcut)that);
    }
    return false;
  }

  /**
   * For each field in id order, presence must agree and, when both are present, values must match;
   * strings compare with String.equals. Example: an object whose lastAccessDate was set to 0
   * differs from one where it is unset, even though both hold 0.
   */
  public boolean equals(Shortcut that) {
    if (that == null) {
      return false;
    }
    boolean this_present_id = isSetId();
    boolean that_present_id = that.isSetId();
    if (this_present_id != that_present_id) {
      return false;
    }
    if ((this_present_id) && 
      (!this.id.equals(that.id))) {
      return false;
    }
    boolean this_present_friendlyName = isSetFriendlyName();
    boolean that_present_friendlyName = that.isSetFriendlyName();
    if (this_present_friendlyName != that_present_friendlyName) {
      return false;
    }
    if ((this_present_friendlyName) && 
      (!this.friendlyName.equals(that.friendlyName))) {
      return false;
    }
    boolean this_present_imageUri = isSetImageUri();
    boolean that_present_imageUri = that.isSetImageUri();
    if (this_present_imageUri != that_present_imageUri) {
      return false;
    }
    if ((this_present_imageUri) && 
      (!this.imageUri.equals(that.imageUri))) {
      return false;
    }
    // Both presence flags for pinned are fixed to true, so the pinned values are compared even
    // when the set bit is clear on either side.
    boolean this_present_pinned = true;
    boolean that_present_pinned = true;
    if (this_present_pinned != that_present_pinned) {
      return false;
    }
    if ((this_present_pinned) && 
      (this.pinned != that.pinned)) {
      return false;
    }
    boolean this_present_lastAccessDate = isSetLastAccessDate();
    boolean that_present_lastAccessDate = that.isSetLastAccessDate();
    if (this_present_lastAccessDate != that_present_lastAccessDate) {
      return false;
    }
    if ((this_present_lastAccessDate) && 
      (this.lastAccessDate != that.lastAccessDate)) {
      return false;
    }
    boolean this_present_isInstalled = isSetIsInstalled();
    boolean that_present_isInstalled = that.isSetIsInstalled();
    if (this_present_isInstalled != that_present_isInstalled) {
      return false;
    }
    if ((this_present_isInstalled) && 
      (this.isInstalled != that.isInstalled)) {
      return false;
    }
    boolean this_present_isAdultAsin = isSetIsAdultAsin();
    boolean that_present_isAdultAsin = that.isSetIsAdultAsin();
    if (this_present_isAdultAsin != that_present_isAdultAsin) {
      return false;
    }
    if ((this_present_isAdultAsin) && 
      (this.isAdultAsin != that.isAdultAsin)) {
      return false;
    }
    boolean this_present_isFavorite = isSetIsFavorite();
    boolean that_present_isFavorite = that.isSetIsFavorite();
    if (this_present_isFavorite != that_present_isFavorite) {
      return false;
    }
    if ((this_present_isFavorite) && 
      (this.isFavorite != that.isFavorite)) {
      return false;
    }
    boolean this_present_isSideloaded = isSetIsSideloaded();
    boolean that_present_isSideloaded = that.isSetIsSideloaded();
    if (this_present_isSideloaded != that_present_isSideloaded) {
      return false;
    }
    if ((this_present_isSideloaded) && 
      (this.isSideloaded != that.isSideloaded)) {
      return false;
    }
    boolean this_present_lastUpdateTime = isSetLastUpdateTime();
    boolean that_present_lastUpdateTime = that.isSetLastUpdateTime();
    if (this_present_lastUpdateTime != that_present_lastUpdateTime) {
      return false;
    }
    if ((this_present_lastUpdateTime) && 
      (this.lastUpdateTime != that.lastUpdateTime)) {
      return false;
    }
    boolean this_present_firstInstallTime = isSetFirstInstallTime();
    boolean that_present_firstInstallTime = that.isSetFirstInstallTime();
    if (this_present_firstInstallTime != that_present_firstInstallTime) {
      return false;
    }
    if ((this_present_firstInstallTime) && 
      (this.firstInstallTime != that.firstInstallTime)) {
      return false;
    }
    boolean this_present_versionCode = isSetVersionCode();
    boolean that_present_versionCode = that.isSetVersionCode();
    if (this_present_versionCode != that_present_versionCode) {
      return false;
    }
    if ((this_present_versionCode) && 
      (this.versionCode != that.versionCode)) {
      return false;
    }
    boolean this_present_versionName = isSetVersionName();
    boolean that_present_versionName = that.isSetVersionName();
    if (this_present_versionName != that_present_versionName) {
      return false;
    }
    if ((this_present_versionName) && 
      (!this.versionName.equals(that.versionName))) {
      return false;
    }
    return true;
  }

  /**
   * Every instance hashes to 0, so equal objects always share a hash code.
   */
  @Override
  public int hashCode()
  {
    return 0;
  }

  /**
   * Differing classes are ordered by class name. Otherwise fields are compared in id order: an
   * unset field sorts before a set one (false before true), and two set fields compare by value
   * through TBaseHelper; the first difference decides. Example: if both ids are "a" and only other
   * has a friendlyName, the result is negative.
   */
  @Override
  public int compareTo(Shortcut other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    Shortcut typedOther = other;

    lastComparison = Boolean.valueOf(isSetId()).compareTo(Boolean.valueOf(typedOther.isSetId()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetId()) {
      lastComparison = TBaseHelper.compareTo(this.id, typedOther.id);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetFriendlyName()).compareTo(Boolean.valueOf(typedOther.isSetFriendlyName()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetFriendlyName()) {
      lastComparison = TBaseHelper.compareTo(this.friendlyName, typedOther.friendlyName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetImageUri()).compareTo(Boolean.valueOf(typedOther.isSetImageUri()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetImageUri()) {
      lastComparison = TBaseHelper.compareTo(this.imageUri, typedOther.imageUri);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Unlike equals, pinned here counts only through its set bit and, when set on both sides, its
    // value.
    lastComparison = Boolean.valueOf(isSetPinned()).compareTo(Boolean.valueOf(typedOther.isSetPinned()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPinned()) {
      lastComparison = TBaseHelper.compareTo(this.pinned, typedOther.pinned);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLastAccessDate()).compareTo(Boolean.valueOf(typedOther.isSetLastAccessDate()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLastAccessDate()) {
      lastComparison = TBaseHelper.compareTo(this.lastAccessDate, typedOther.lastAccessDate);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetIsInstalled()).compareTo(Boolean.valueOf(typedOther.isSetIsInstalled()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetIsInstalled()) {
      lastComparison = TBaseHelper.compareTo(this.isInstalled, typedOther.isInstalled);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetIsAdultAsin()).compareTo(Boolean.valueOf(typedOther.isSetIsAdultAsin()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetIsAdultAsin()) {
      lastComparison = TBaseHelper.compareTo(this.isAdultAsin, typedOther.isAdultAsin);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetIsFavorite()).compareTo(Boolean.valueOf(typedOther.isSetIsFavorite()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetIsFavorite()) {
      lastComparison = TBaseHelper.compareTo(this.isFavorite, typedOther.isFavorite);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetIsSideloaded()).compareTo(Boolean.valueOf(typedOther.isSetIsSideloaded()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetIsSideloaded()) {
      lastComparison = TBaseHelper.compareTo(this.isSideloaded, typedOther.isSideloaded);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLastUpdateTime()).compareTo(Boolean.valueOf(typedOther.isSetLastUpdateTime()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLastUpdateTime()) {
      lastComparison = TBaseHelper.compareTo(this.lastUpdateTime, typedOther.lastUpdateTime);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetFirstInstallTime()).compareTo(Boolean.valueOf(typedOther.isSetFirstInstallTime()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetFirstInstallTime()) {
      lastComparison = TBaseHelper.compareTo(this.firstInstallTime, typedOther.firstInstallTime);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetVersionCode()).compareTo(Boolean.valueOf(typedOther.isSetVersionCode()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetVersionCode()) {
      lastComparison = TBaseHelper.compareTo(this.versionCode, typedOther.versionCode);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetVersionName()).compareTo(Boolean.valueOf(typedOther.isSetVersionName()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetVersionName()) {
      lastComparison = TBaseHelper.compareTo(this.versionName, typedOther.versionName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Ids outside 1 to 13 give null rather than an exception.
   */
  @Override
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Looks up the factory for the protocol's scheme class and delegates; each call builds a new
   * scheme object. Tuple protocols read the header-less layout, and the others read field-tagged
   * data.
   */
  @Override
  public void read(TProtocol iprot) throws TException {
    ((SchemeFactory)schemes.get(iprot.getScheme())).getScheme().read(iprot, this);
  }

  /**
   * Writes through the scheme matching the protocol, so the same object can be sent in either
   * layout.
   */
  @Override
  public void write(TProtocol oprot) throws TException {
    ((SchemeFactory)schemes.get(oprot.getScheme())).getScheme().write(oprot, this);
  }

  /**
   * Required strings are printed even when null, pinned is printed unconditionally, and each
   * optional field appears only when set. Example: id "a", friendlyName "b", imageUri "c", pinned
   * true and only versionCode 5 set gives LShortcut(id:a, friendlyName:b, imageUri:c, pinned:true,
   * versionCode:5).
   */
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder("LShortcut(");
    boolean first = true;

    sb.append("id:");
    if (this.id == null)
      sb.append("null");
    else {
      sb.append(this.id);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("friendlyName:");
    if (this.friendlyName == null)
      sb.append("null");
    else {
      sb.append(this.friendlyName);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("imageUri:");
    if (this.imageUri == null)
      sb.append("null");
    else {
      sb.append(this.imageUri);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("pinned:");
    sb.append(this.pinned);
    first = false;
    // After pinned, first is false, so every set optional field is preceded by a comma separator.
    if ((isSetLastAccessDate()) && (!first)) sb.append(", ");
    first = false;
    if (isSetLastAccessDate()) {
      sb.append("lastAccessDate:");
      sb.append(this.lastAccessDate);
    }
    if ((isSetIsInstalled()) && (!first)) sb.append(", ");
    first = false;
    if (isSetIsInstalled()) {
      sb.append("isInstalled:");
      sb.append(this.isInstalled);
    }
    if ((isSetIsAdultAsin()) && (!first)) sb.append(", ");
    first = false;
    if (isSetIsAdultAsin()) {
      sb.append("isAdultAsin:");
      sb.append(this.isAdultAsin);
    }
    if ((isSetIsFavorite()) && (!first)) sb.append(", ");
    first = false;
    if (isSetIsFavorite()) {
      sb.append("isFavorite:");
      sb.append(this.isFavorite);
    }
    if ((isSetIsSideloaded()) && (!first)) sb.append(", ");
    first = false;
    if (isSetIsSideloaded()) {
      sb.append("isSideloaded:");
      sb.append(this.isSideloaded);
    }
    if ((isSetLastUpdateTime()) && (!first)) sb.append(", ");
    first = false;
    if (isSetLastUpdateTime()) {
      sb.append("lastUpdateTime:");
      sb.append(this.lastUpdateTime);
    }
    if ((isSetFirstInstallTime()) && (!first)) sb.append(", ");
    first = false;
    if (isSetFirstInstallTime()) {
      sb.append("firstInstallTime:");
      sb.append(this.firstInstallTime);
    }
    if ((isSetVersionCode()) && (!first)) sb.append(", ");
    first = false;
    if (isSetVersionCode()) {
      sb.append("versionCode:");
      sb.append(this.versionCode);
    }
    if ((isSetVersionName()) && (!first)) sb.append(", ");
    first = false;
    if (isSetVersionName()) {
      sb.append("versionName:");
      if (this.versionName == null)
        sb.append("null");
      else {
        sb.append(this.versionName);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Checks only the three required strings. pinned is a primitive and cannot be null, so the
   * standard reader checks its set bit separately.
   */
  public void validate()
    throws TException
  {
    if (this.id == null)
    {
      // The message embeds toString, so it shows which fields were present when the check failed.
      throw new TProtocolException("Required field 'id' was not present! Struct: " + toString());
    }
    if (this.friendlyName == null)
    {
      throw new TProtocolException("Required field 'friendlyName' was not present! Struct: " + toString());
    }
    if (this.imageUri == null)
    {
      throw new TProtocolException("Required field 'imageUri' was not present! Struct: " + toString());
    }
  }

  /**
   * Java serialization stores the struct as Thrift compact-protocol bytes inside the object
   * stream. Compact protocol uses the standard scheme, so validate runs first, and a missing
   * required string surfaces as an IOException wrapping the TException.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    }
    catch (TException te) {
      throw new IOException(te);
    }
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      // Clears the bitfield before reading, so the only flags set afterward are those for fields
      // the stream supplies. The standard reader then requires pinned and the three strings.
      this.__isset_bitfield = 0;
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    }
    catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Both scheme factories must be registered here before read or write can find them.
   */
  static
  {
    schemes.put(StandardScheme.class, new ShortcutStandardSchemeFactory());
    schemes.put(TupleScheme.class, new ShortcutTupleSchemeFactory());

    Map tmpMap = new EnumMap(_Fields.class);
    // Each entry records the field name, a requirement code and a value type code. The requirement
    // code is 1 for the three strings and pinned, which validate and the reader enforce, and 2 for
    // the rest; the value codes match the descriptors above.
    tmpMap.put(_Fields.ID, new FieldMetaData("id", (byte)1, new FieldValueMetaData((byte)11)));
    tmpMap.put(_Fields.FRIENDLY_NAME, new FieldMetaData("friendlyName", (byte)1, new FieldValueMetaData((byte)11)));
    tmpMap.put(_Fields.IMAGE_URI, new FieldMetaData("imageUri", (byte)1, new FieldValueMetaData((byte)11)));
    tmpMap.put(_Fields.PINNED, new FieldMetaData("pinned", (byte)1, new FieldValueMetaData((byte)2)));
    tmpMap.put(_Fields.LAST_ACCESS_DATE, new FieldMetaData("lastAccessDate", (byte)2, new FieldValueMetaData((byte)10)));
    tmpMap.put(_Fields.IS_INSTALLED, new FieldMetaData("isInstalled", (byte)2, new FieldValueMetaData((byte)2)));
    tmpMap.put(_Fields.IS_ADULT_ASIN, new FieldMetaData("isAdultAsin", (byte)2, new FieldValueMetaData((byte)2)));
    tmpMap.put(_Fields.IS_FAVORITE, new FieldMetaData("isFavorite", (byte)2, new FieldValueMetaData((byte)2)));
    tmpMap.put(_Fields.IS_SIDELOADED, new FieldMetaData("isSideloaded", (byte)2, new FieldValueMetaData((byte)2)));
    tmpMap.put(_Fields.LAST_UPDATE_TIME, new FieldMetaData("lastUpdateTime", (byte)2, new FieldValueMetaData((byte)10)));
    tmpMap.put(_Fields.FIRST_INSTALL_TIME, new FieldMetaData("firstInstallTime", (byte)2, new FieldValueMetaData((byte)10)));
    tmpMap.put(_Fields.VERSION_CODE, new FieldMetaData("versionCode", (byte)2, new FieldValueMetaData((byte)8)));
    tmpMap.put(_Fields.VERSION_NAME, new FieldMetaData("versionName", (byte)2, new FieldValueMetaData((byte)11)));

    // The map is registered with FieldMetaData so generic Thrift code can look up this struct's
    // metadata by class.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(Shortcut.class, metaDataMap);
  }

  /**
   * One constant per field, carrying its Thrift id and name; the generic TBase methods take these
   * constants.
   */
  public static enum _Fields
    implements TFieldIdEnum
  {
    ID((short)1, "id"), 
    FRIENDLY_NAME((short)2, "friendlyName"), 
    IMAGE_URI((short)3, "imageUri"), 
    PINNED((short)4, "pinned"), 
    LAST_ACCESS_DATE((short)5, "lastAccessDate"), 
    IS_INSTALLED((short)6, "isInstalled"), 
    IS_ADULT_ASIN((short)7, "isAdultAsin"), 
    IS_FAVORITE((short)8, "isFavorite"), 
    IS_SIDELOADED((short)9, "isSideloaded"), 
    LAST_UPDATE_TIME((short)10, "lastUpdateTime"), 
    FIRST_INSTALL_TIME((short)11, "firstInstallTime"), 
    VERSION_CODE((short)12, "versionCode"), 
    VERSION_NAME((short)13, "versionName");

    /**
     * Filled by the enum's static block, which runs after every constant has been constructed.
     */
    private static final Map<String, _Fields> byName = new HashMap();
    private final short _thriftId;
    private final String _fieldName;

    /**
     * Maps a wire field id to its constant. Ids other than 1 to 13 fall through to null.
     */
    public static _Fields findByThriftId(int fieldId)
    {
      switch (fieldId) {
      case 1:
        return ID;
      case 2:
        return FRIENDLY_NAME;
      case 3:
        return IMAGE_URI;
      case 4:
        return PINNED;
      case 5:
        return LAST_ACCESS_DATE;
      case 6:
        return IS_INSTALLED;
      case 7:
        return IS_ADULT_ASIN;
      case 8:
        return IS_FAVORITE;
      case 9:
        return IS_SIDELOADED;
      case 10:
        return LAST_UPDATE_TIME;
      case 11:
        return FIRST_INSTALL_TIME;
      case 12:
        return VERSION_CODE;
      case 13:
        return VERSION_NAME;
      }
      return null;
    }

    /**
     * Turns the null from findByThriftId into an IllegalArgumentException that names the bad id.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId)
    {
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Looks a field up by its name string, such as "versionCode"; an unknown name gives null.
     */
    public static _Fields findByName(String name)
    {
      return (_Fields)byName.get(name);
    }

    private _Fields(short thriftId, String fieldName) {
      this._thriftId = thriftId;
      this._fieldName = fieldName;
    }

    @Override
    public short getThriftFieldId() {
      return this._thriftId;
    }

    @Override
    public String getFieldName() {
      return this._fieldName;
    }

    static
    {
      // Indexes each constant under the same name its descriptor and metadata use.
      for (_Fields field : EnumSet.allOf(_Fields.class))
        byName.put(field.getFieldName(), field);
    }
  }

  /**
   * Hands out a new tuple scheme on each call; it is registered under TupleScheme.class.
   */
  private static class ShortcutTupleSchemeFactory
    implements SchemeFactory
  {
    @Override
    public Shortcut.ShortcutTupleScheme getScheme()
    {
      return new Shortcut.ShortcutTupleScheme();
    }
  }

  /**
   * The tuple layout carries no field headers or ids, so writer and reader must agree exactly on
   * field order and on which fields are required. The two TBase overrides just cast to Shortcut
   * and forward.
   */
  private static class ShortcutTupleScheme extends TupleScheme {
    @Override
    public void write(TProtocol prot, TBase struct) throws TException {
      write(prot, (Shortcut)struct);
    }

    @Override
    public void read(TProtocol prot, TBase struct) throws TException {
      read(prot, (Shortcut)struct);
    }

    /**
     * Writes the four required values without any checks, then a 9-bit set telling which optional
     * values follow, then those values in id order. Example: with only versionCode and versionName
     * set, bits 7 and 8 are on, and an i32 and then a string follow the bitset.
     */
    public void write(TProtocol prot, Shortcut struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol)prot;
      oprot.writeString(struct.id);
      oprot.writeString(struct.friendlyName);
      oprot.writeString(struct.imageUri);
      oprot.writeBool(struct.pinned);
      // Bit n here stands for the nth optional field in id order, starting with lastAccessDate at
      // 0. It is not the __isset_bitfield index, where lastAccessDate is bit 1.
      BitSet optionals = new BitSet();
      if (struct.isSetLastAccessDate()) {
        optionals.set(0);
      }
      if (struct.isSetIsInstalled()) {
        optionals.set(1);
      }
      if (struct.isSetIsAdultAsin()) {
        optionals.set(2);
      }
      if (struct.isSetIsFavorite()) {
        optionals.set(3);
      }
      if (struct.isSetIsSideloaded()) {
        optionals.set(4);
      }
      if (struct.isSetLastUpdateTime()) {
        optionals.set(5);
      }
      if (struct.isSetFirstInstallTime()) {
        optionals.set(6);
      }
      if (struct.isSetVersionCode()) {
        optionals.set(7);
      }
      if (struct.isSetVersionName()) {
        optionals.set(8);
      }
      // The width 9 must equal the width passed to readBitSet on the reading side.
      oprot.writeBitSet(optionals, 9);
      if (struct.isSetLastAccessDate())
        oprot.writeI64(struct.lastAccessDate);
      if (struct.isSetIsInstalled())
        oprot.writeBool(struct.isInstalled);
      if (struct.isSetIsAdultAsin())
        oprot.writeBool(struct.isAdultAsin);
      if (struct.isSetIsFavorite())
        oprot.writeBool(struct.isFavorite);
      if (struct.isSetIsSideloaded())
        oprot.writeBool(struct.isSideloaded);
      if (struct.isSetLastUpdateTime())
        oprot.writeI64(struct.lastUpdateTime);
      if (struct.isSetFirstInstallTime())
        oprot.writeI64(struct.firstInstallTime);
      if (struct.isSetVersionCode())
        oprot.writeI32(struct.versionCode);
      if (struct.isSetVersionName())
        oprot.writeString(struct.versionName);
    }

    /**
     * Mirrors write: the four required values are read in the same order and marked set, then the
     * bitset decides which optional values follow. No validate call follows, and optional fields
     * missing from the bitset keep whatever this struct held before.
     */
    public void read(TProtocol prot, Shortcut struct)
      throws TException {
      TTupleProtocol iprot = (TTupleProtocol)prot;
      struct.id = iprot.readString();
      struct.setIdIsSet(true);
      struct.friendlyName = iprot.readString();
      struct.setFriendlyNameIsSet(true);
      struct.imageUri = iprot.readString();
      struct.setImageUriIsSet(true);
      struct.pinned = iprot.readBool();
      struct.setPinnedIsSet(true);
      // Requests the same 9 bits the writer sent; any other width would misalign every value that
      // follows.
      BitSet incoming = iprot.readBitSet(9);
      if (incoming.get(0)) {
        struct.lastAccessDate = iprot.readI64();
        struct.setLastAccessDateIsSet(true);
      }
      if (incoming.get(1)) {
        struct.isInstalled = iprot.readBool();
        struct.setIsInstalledIsSet(true);
      }
      if (incoming.get(2)) {
        struct.isAdultAsin = iprot.readBool();
        struct.setIsAdultAsinIsSet(true);
      }
      if (incoming.get(3)) {
        struct.isFavorite = iprot.readBool();
        struct.setIsFavoriteIsSet(true);
      }
      if (incoming.get(4)) {
        struct.isSideloaded = iprot.readBool();
        struct.setIsSideloadedIsSet(true);
      }
      if (incoming.get(5)) {
        struct.lastUpdateTime = iprot.readI64();
        struct.setLastUpdateTimeIsSet(true);
      }
      if (incoming.get(6)) {
        struct.firstInstallTime = iprot.readI64();
        struct.setFirstInstallTimeIsSet(true);
      }
      if (incoming.get(7)) {
        struct.versionCode = iprot.readI32();
        struct.setVersionCodeIsSet(true);
      }
      if (incoming.get(8)) {
        struct.versionName = iprot.readString();
        struct.setVersionNameIsSet(true);
      }
    }
  }

  /**
   * Hands out a new standard scheme on each call; it is registered under StandardScheme.class.
   */
  private static class ShortcutStandardSchemeFactory
    implements SchemeFactory
  {
    @Override
    public Shortcut.ShortcutStandardScheme getScheme()
    {
      return new Shortcut.ShortcutStandardScheme();
    }
  }

  /**
   * Each value is framed by a field header with its id and type, so fields can arrive in any order
   * and unknown ones can be skipped.
   */
  private static class ShortcutStandardScheme extends StandardScheme {
    /**
     * Reads field headers until the stop marker and dispatches on id. A field with the wrong wire
     * type, or an unknown id, is skipped whole through TProtocolUtil.skip instead of failing the
     * read. The struct is not cleared first, so fields absent from the stream keep their previous
     * values.
     */
    public void read(TProtocol iprot, Shortcut struct) throws TException {
      iprot.readStructBegin();
      while (true) {
        TField schemeField = iprot.readFieldBegin();
        // Type 0 marks the end of the fields, matching the writeFieldStop call in write.
        if (schemeField.type == 0) break;
        switch (schemeField.id) {
        case 1:
          if (schemeField.type == 11) {
            struct.id = iprot.readString();
            struct.setIdIsSet(true); } else {
            // A string id arriving with another type is skipped, leaving id null, so validate
            // later rejects the struct.
            TProtocolUtil.skip(iprot, schemeField.type); } break;
        case 2:
          if (schemeField.type == 11) {
            struct.friendlyName = iprot.readString();
            struct.setFriendlyNameIsSet(true); } else {
            TProtocolUtil.skip(iprot, schemeField.type); } break;
        case 3:
          if (schemeField.type == 11) {
            struct.imageUri = iprot.readString();
            struct.setImageUriIsSet(true); } else {
            TProtocolUtil.skip(iprot, schemeField.type); } break;
        case 4:
          if (schemeField.type == 2) {
            struct.pinned = iprot.readBool();
            struct.setPinnedIsSet(true); } else {
            TProtocolUtil.skip(iprot, schemeField.type); } break;
        case 5:
          if (schemeField.type == 10) {
            struct.lastAccessDate = iprot.readI64();
            struct.setLastAccessDateIsSet(true); } else {
            TProtocolUtil.skip(iprot, schemeField.type); } break;
        case 6:
          if (schemeField.type == 2) {
            struct.isInstalled = iprot.readBool();
            struct.setIsInstalledIsSet(true); } else {
            TProtocolUtil.skip(iprot, schemeField.type); } break;
        case 7:
          if (schemeField.type == 2) {
            struct.isAdultAsin = iprot.readBool();
            struct.setIsAdultAsinIsSet(true); } else {
            TProtocolUtil.skip(iprot, schemeField.type); } break;
        case 8:
          if (schemeField.type == 2) {
            struct.isFavorite = iprot.readBool();
            struct.setIsFavoriteIsSet(true); } else {
            TProtocolUtil.skip(iprot, schemeField.type); } break;
        case 9:
          if (schemeField.type == 2) {
            struct.isSideloaded = iprot.readBool();
            struct.setIsSideloadedIsSet(true); } else {
            TProtocolUtil.skip(iprot, schemeField.type); } break;
        case 10:
          if (schemeField.type == 10) {
            struct.lastUpdateTime = iprot.readI64();
            struct.setLastUpdateTimeIsSet(true); } else {
            TProtocolUtil.skip(iprot, schemeField.type); } break;
        case 11:
          if (schemeField.type == 10) {
            struct.firstInstallTime = iprot.readI64();
            struct.setFirstInstallTimeIsSet(true); } else {
            TProtocolUtil.skip(iprot, schemeField.type); } break;
        case 12:
          if (schemeField.type == 8) {
            struct.versionCode = iprot.readI32();
            struct.setVersionCodeIsSet(true); } else {
            TProtocolUtil.skip(iprot, schemeField.type); } break;
        case 13:
          if (schemeField.type == 11) {
            struct.versionName = iprot.readString();
            struct.setVersionNameIsSet(true); } else {
            TProtocolUtil.skip(iprot, schemeField.type); } break;
        default:
          TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      // pinned is required but primitive, so its presence can only be judged by its bit, which is
      // set only when field 4 arrived as a boolean. A missing pinned is reported before validate
      // checks the strings.
      if (!struct.isSetPinned()) {
        throw new TProtocolException("Required field 'pinned' was not found in serialized data! Struct: " + struct.toString());
      }

      struct.validate();
    }

    public void write(TProtocol oprot, Shortcut struct)
      throws TException
    {
      // Validation runs before anything is written, so a missing required string fails without
      // emitting a partial struct.
      struct.validate();

      oprot.writeStructBegin(Shortcut.STRUCT_DESC);
      // Required strings are written when non-null, which validate has already ensured.
      if (struct.id != null) {
        oprot.writeFieldBegin(Shortcut.ID_FIELD_DESC);
        oprot.writeString(struct.id);
        oprot.writeFieldEnd();
      }
      if (struct.friendlyName != null) {
        oprot.writeFieldBegin(Shortcut.FRIENDLY_NAME_FIELD_DESC);
        oprot.writeString(struct.friendlyName);
        oprot.writeFieldEnd();
      }
      if (struct.imageUri != null) {
        oprot.writeFieldBegin(Shortcut.IMAGE_URI_FIELD_DESC);
        oprot.writeString(struct.imageUri);
        oprot.writeFieldEnd();
      }
      // pinned is written whether or not its bit is set. Example: a struct built with the no-arg
      // constructor and given only the three strings is written with pinned false, and reading it
      // back marks pinned set.
      oprot.writeFieldBegin(Shortcut.PINNED_FIELD_DESC);
      oprot.writeBool(struct.pinned);
      oprot.writeFieldEnd();
      // Optional primitives are written only when their bit is set, and an explicitly set zero is
      // still written.
      if (struct.isSetLastAccessDate()) {
        oprot.writeFieldBegin(Shortcut.LAST_ACCESS_DATE_FIELD_DESC);
        oprot.writeI64(struct.lastAccessDate);
        oprot.writeFieldEnd();
      }
      if (struct.isSetIsInstalled()) {
        oprot.writeFieldBegin(Shortcut.IS_INSTALLED_FIELD_DESC);
        oprot.writeBool(struct.isInstalled);
        oprot.writeFieldEnd();
      }
      if (struct.isSetIsAdultAsin()) {
        oprot.writeFieldBegin(Shortcut.IS_ADULT_ASIN_FIELD_DESC);
        oprot.writeBool(struct.isAdultAsin);
        oprot.writeFieldEnd();
      }
      if (struct.isSetIsFavorite()) {
        oprot.writeFieldBegin(Shortcut.IS_FAVORITE_FIELD_DESC);
        oprot.writeBool(struct.isFavorite);
        oprot.writeFieldEnd();
      }
      if (struct.isSetIsSideloaded()) {
        oprot.writeFieldBegin(Shortcut.IS_SIDELOADED_FIELD_DESC);
        oprot.writeBool(struct.isSideloaded);
        oprot.writeFieldEnd();
      }
      if (struct.isSetLastUpdateTime()) {
        oprot.writeFieldBegin(Shortcut.LAST_UPDATE_TIME_FIELD_DESC);
        oprot.writeI64(struct.lastUpdateTime);
        oprot.writeFieldEnd();
      }
      if (struct.isSetFirstInstallTime()) {
        oprot.writeFieldBegin(Shortcut.FIRST_INSTALL_TIME_FIELD_DESC);
        oprot.writeI64(struct.firstInstallTime);
        oprot.writeFieldEnd();
      }
      if (struct.isSetVersionCode()) {
        oprot.writeFieldBegin(Shortcut.VERSION_CODE_FIELD_DESC);
        oprot.writeI32(struct.versionCode);
        oprot.writeFieldEnd();
      }
      // Both conditions test the same thing, since isSetVersionName is a null check.
      if ((struct.versionName != null) && 
        (struct.isSetVersionName())) {
        oprot.writeFieldBegin(Shortcut.VERSION_NAME_FIELD_DESC);
        oprot.writeString(struct.versionName);
        oprot.writeFieldEnd();
      }
      // Writing the stop marker is what lets a reader leave its field loop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

    /**
     * Forwards the generic TBase call to the typed write; a struct of another type fails the cast.
     */
    @Override
    public void write(TProtocol oprot, TBase struct) throws TException {
      write(oprot, (Shortcut)struct);
    }

    @Override
    public void read(TProtocol iprot, TBase struct) throws TException {
      read(iprot, (Shortcut)struct);
    }
  }
}
