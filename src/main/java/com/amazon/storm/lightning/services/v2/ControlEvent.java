/*
 * Holds one control event record of eight optional values (two booleans and six strings) and
 * converts it to and from Thrift wire form. A string counts as set when it is non-null, while each
 * boolean's presence is tracked in a byte of flag bits, so equals, compareTo, toString and both
 * codecs all ask isSetX rather than reading raw values. read and write pick a codec from a static
 * map keyed by the protocol's scheme class. The standard codec writes tagged fields and skips
 * unknown ones, while the tuple codec writes an 8-bit presence mask followed by only the set
 * values. Java serialization goes through the compact protocol and so through the standard codec.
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
import org.apache.thrift.orig.protocol.TProtocolUtil;
import org.apache.thrift.orig.protocol.TStruct;
import org.apache.thrift.orig.protocol.TTupleProtocol;
import org.apache.thrift.orig.scheme.IScheme;
import org.apache.thrift.orig.scheme.SchemeFactory;
import org.apache.thrift.orig.scheme.StandardScheme;
import org.apache.thrift.orig.scheme.TupleScheme;
import org.apache.thrift.orig.transport.TIOStreamTransport;

/**
 * Thrift struct {@code LControlEvent}; all of its fields are optional.
 */
public class ControlEvent implements Serializable, Cloneable, TBase<ControlEvent, ControlEvent._Fields> {
  /**
   * Struct name written by the standard codec's writeStructBegin; toString prints the same name
   * from its own literal, so both must be changed together.
   */
  private static final TStruct STRUCT_DESC = new TStruct("LControlEvent");
  /**
   * Each descriptor pairs a field name with its Thrift wire type (2 is BOOL, 11 is STRING) and its
   * field id. Ids 1 to 8 must match the _Fields constants and the case labels in the standard
   * reader, or written values land in the wrong field or get skipped on read.
   */
  private static final TField SHOW_TUTORIAL_FIELD_DESC = new TField("showTutorial", (byte) 2, (short) 1);
  private static final TField INSTALLATION_UUID_FIELD_DESC = new TField("installationUuid", (byte) 11, (short) 2);
  private static final TField APP_VERSION_FIELD_DESC = new TField("appVersion", (byte) 11, (short) 3);
  private static final TField BUILD_INFO_FIELD_DESC = new TField("buildInfo", (byte) 11, (short) 4);
  private static final TField OS_VERSION_FIELD_DESC = new TField("osVersion", (byte) 11, (short) 5);
  private static final TField FRIENDLY_NAME_FIELD_DESC = new TField("friendlyName", (byte) 11, (short) 6);
  private static final TField DSN_FIELD_DESC = new TField("dsn", (byte) 11, (short) 7);
  private static final TField UNENCRYPTED_INPUTS_FIELD_DESC = new TField("unencryptedInputs", (byte) 2, (short) 8);

  /**
   * Shared by every instance and filled once in the static block. read and write look up the codec
   * factory by the protocol's getScheme() class, so a protocol reporting any other scheme class
   * gets null here and fails with a NullPointerException.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<>();

  /**
   * isSetIndex 0 names the same bit as __SHOWTUTORIAL_ISSET_ID, because a primitive boolean cannot
   * be null and needs a separate presence flag.
   */
  @TFieldMetadata(id = 1, isSetIndex = 0)
  public boolean showTutorial;

  /**
   * String fields carry no isSetIndex because their presence is simply whether the reference is
   * non-null.
   */
  @TFieldMetadata(id = 2)
  public String installationUuid;

  @TFieldMetadata(id = 3)
  public String appVersion;

  @TFieldMetadata(id = 4)
  public String buildInfo;

  @TFieldMetadata(id = 5)
  public String osVersion;

  @TFieldMetadata(id = 6)
  public String friendlyName;

  @TFieldMetadata(id = 7)
  public String dsn;

  /**
   * isSetIndex 1 matches __UNENCRYPTEDINPUTS_ISSET_ID, the second flag bit in __isset_bitfield.
   */
  @TFieldMetadata(id = 8, isSetIndex = 1)
  public boolean unencryptedInputs;

  /**
   * Bit positions inside __isset_bitfield; only these two are used, so a byte is wide enough.
   */
  private static final int __SHOWTUTORIAL_ISSET_ID = 0;
  private static final int __UNENCRYPTEDINPUTS_ISSET_ID = 1;
  /**
   * Presence flags for the two booleans. For example, value 3 (binary 11) means both are set, 1
   * means only showTutorial, and 2 means only unencryptedInputs.
   */
  private byte __isset_bitfield = 0;
  private _Fields[] optionals = {_Fields.SHOW_TUTORIAL, _Fields.INSTALLATION_UUID, _Fields.APP_VERSION,
      _Fields.BUILD_INFO, _Fields.OS_VERSION, _Fields.FRIENDLY_NAME, _Fields.DSN, _Fields.UNENCRYPTED_INPUTS};
  /**
   * Field metadata keyed by _Fields, made unmodifiable before it is published, so callers can read
   * it but cannot change it.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;

  static {
    // Both codecs are registered here before any instance can call read or write, since class
    // initialization runs this block first.
    schemes.put(StandardScheme.class, new ControlEventStandardSchemeFactory());
    schemes.put(TupleScheme.class, new ControlEventTupleSchemeFactory());
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<>(_Fields.class);
    // The second argument 2 is Thrift's OPTIONAL requirement type, which applies to all eight
    // entries. The value metadata repeats each field's wire type, 2 for BOOL and 11 for STRING.
    tmpMap.put(_Fields.SHOW_TUTORIAL, new FieldMetaData("showTutorial", (byte) 2, new FieldValueMetaData((byte) 2)));
    tmpMap.put(_Fields.INSTALLATION_UUID, new FieldMetaData("installationUuid", (byte) 2, new FieldValueMetaData((byte) 11)));
    tmpMap.put(_Fields.APP_VERSION, new FieldMetaData("appVersion", (byte) 2, new FieldValueMetaData((byte) 11)));
    tmpMap.put(_Fields.BUILD_INFO, new FieldMetaData("buildInfo", (byte) 2, new FieldValueMetaData((byte) 11)));
    tmpMap.put(_Fields.OS_VERSION, new FieldMetaData("osVersion", (byte) 2, new FieldValueMetaData((byte) 11)));
    tmpMap.put(_Fields.FRIENDLY_NAME, new FieldMetaData("friendlyName", (byte) 2, new FieldValueMetaData((byte) 11)));
    tmpMap.put(_Fields.DSN, new FieldMetaData("dsn", (byte) 2, new FieldValueMetaData((byte) 11)));
    tmpMap.put(_Fields.UNENCRYPTED_INPUTS,
        new FieldMetaData("unencryptedInputs", (byte) 2, new FieldValueMetaData((byte) 2)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the map globally under this class so generic Thrift metadata lookups can find the
    // field descriptions without an instance.
    FieldMetaData.addStructMetaDataMap(ControlEvent.class, metaDataMap);
  }

  /**
   * Leaves every string null and both flag bits clear, so a new event has no field set.
   */
  public ControlEvent() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public ControlEvent(ControlEvent other) {
    // Copying the whole byte carries over the presence of both booleans at once. The raw boolean
    // values below are then copied unconditionally, which keeps an unset flag paired with whatever
    // value it held.
    __isset_bitfield = other.__isset_bitfield;
    this.showTutorial = other.showTutorial;
    // Strings are immutable, so sharing the reference is enough for an independent copy. Skipping
    // an unset source leaves this field null, which matches the source.
    if (other.isSetInstallationUuid()) {
      this.installationUuid = other.installationUuid;
    }
    if (other.isSetAppVersion()) {
      this.appVersion = other.appVersion;
    }
    if (other.isSetBuildInfo()) {
      this.buildInfo = other.buildInfo;
    }
    if (other.isSetOsVersion()) {
      this.osVersion = other.osVersion;
    }
    if (other.isSetFriendlyName()) {
      this.friendlyName = other.friendlyName;
    }
    if (other.isSetDsn()) {
      this.dsn = other.dsn;
    }
    this.unencryptedInputs = other.unencryptedInputs;
  }

  @Override
  public ControlEvent deepCopy() {
    // Produces an equal but separate object through the copy constructor, so later setter calls on
    // either side do not affect the other.
    return new ControlEvent(this);
  }

  @Override
  public void clear() {
    // Clearing the flag alone would leave the old value readable through isShowTutorial, so the
    // raw value is reset to false as well.
    setShowTutorialIsSet(false);
    this.showTutorial = false;
    this.installationUuid = null;
    this.appVersion = null;
    this.buildInfo = null;
    this.osVersion = null;
    this.friendlyName = null;
    this.dsn = null;
    setUnencryptedInputsIsSet(false);
    this.unencryptedInputs = false;
  }

  /**
   * Returns false both when the field is unset and when it was set to false; use isSetShowTutorial
   * to tell these two cases apart.
   */
  public boolean isShowTutorial() {
    return this.showTutorial;
  }

  /**
   * Sets the presence bit along with the value, so setting false still counts as set and is
   * written by both codecs. Returns this so that calls can be chained.
   */
  public ControlEvent setShowTutorial(boolean showTutorial) {
    this.showTutorial = showTutorial;
    setShowTutorialIsSet(true);
    return this;
  }

  /**
   * Clears only the presence bit, so isShowTutorial keeps returning the old value, but equals,
   * compareTo, toString and the codecs then ignore it.
   */
  public void unsetShowTutorial() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __SHOWTUTORIAL_ISSET_ID);
  }

  /** Returns true if field showTutorial is set (has been assigned a value) and false otherwise */
  public boolean isSetShowTutorial() {
    // Reads bit 0 of __isset_bitfield; for example, bitfield 2 gives false here while
    // isSetUnencryptedInputs gives true.
    return EncodingUtils.testBit(__isset_bitfield, __SHOWTUTORIAL_ISSET_ID);
  }

  public void setShowTutorialIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __SHOWTUTORIAL_ISSET_ID, value);
  }

  public String getInstallationUuid() {
    return this.installationUuid;
  }

  /**
   * Passing null here is the same as calling unsetInstallationUuid, since presence is judged only
   * by non-null.
   */
  public ControlEvent setInstallationUuid(String installationUuid) {
    this.installationUuid = installationUuid;
    return this;
  }

  public void unsetInstallationUuid() {
    this.installationUuid = null;
  }

  /** Returns true if field installationUuid is set (has been assigned a value) and false otherwise */
  public boolean isSetInstallationUuid() {
    return this.installationUuid != null;
  }

  /**
   * Only false has an effect, which is to null the field. True cannot mark a null string as set,
   * so after a read the value assignment itself is what makes the field count as set.
   */
  public void setInstallationUuidIsSet(boolean value) {
    if (!value) {
      this.installationUuid = null;
    }
  }

  public String getAppVersion() {
    return this.appVersion;
  }

  /**
   * As with every string setter, null unsets the field and any other value sets it.
   */
  public ControlEvent setAppVersion(String appVersion) {
    this.appVersion = appVersion;
    return this;
  }

  public void unsetAppVersion() {
    this.appVersion = null;
  }

  /** Returns true if field appVersion is set (has been assigned a value) and false otherwise */
  public boolean isSetAppVersion() {
    return this.appVersion != null;
  }

  public void setAppVersionIsSet(boolean value) {
    if (!value) {
      this.appVersion = null;
    }
  }

  public String getBuildInfo() {
    return this.buildInfo;
  }

  /**
   * Accepts any string, empty included; an empty string counts as set because only null means
   * absent.
   */
  public ControlEvent setBuildInfo(String buildInfo) {
    this.buildInfo = buildInfo;
    return this;
  }

  public void unsetBuildInfo() {
    this.buildInfo = null;
  }

  /** Returns true if field buildInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetBuildInfo() {
    return this.buildInfo != null;
  }

  public void setBuildInfoIsSet(boolean value) {
    if (!value) {
      this.buildInfo = null;
    }
  }

  public String getOsVersion() {
    return this.osVersion;
  }

  public ControlEvent setOsVersion(String osVersion) {
    this.osVersion = osVersion;
    return this;
  }

  public void unsetOsVersion() {
    this.osVersion = null;
  }

  /** Returns true if field osVersion is set (has been assigned a value) and false otherwise */
  public boolean isSetOsVersion() {
    return this.osVersion != null;
  }

  public void setOsVersionIsSet(boolean value) {
    if (!value) {
      this.osVersion = null;
    }
  }

  public String getFriendlyName() {
    return this.friendlyName;
  }

  public ControlEvent setFriendlyName(String friendlyName) {
    this.friendlyName = friendlyName;
    return this;
  }

  public void unsetFriendlyName() {
    this.friendlyName = null;
  }

  /** Returns true if field friendlyName is set (has been assigned a value) and false otherwise */
  public boolean isSetFriendlyName() {
    return this.friendlyName != null;
  }

  public void setFriendlyNameIsSet(boolean value) {
    if (!value) {
      this.friendlyName = null;
    }
  }

  public String getDsn() {
    return this.dsn;
  }

  public ControlEvent setDsn(String dsn) {
    this.dsn = dsn;
    return this;
  }

  public void unsetDsn() {
    this.dsn = null;
  }

  /** Returns true if field dsn is set (has been assigned a value) and false otherwise */
  public boolean isSetDsn() {
    return this.dsn != null;
  }

  public void setDsnIsSet(boolean value) {
    if (!value) {
      this.dsn = null;
    }
  }

  /**
   * Returns the raw value, which stays false when never set; isSetUnencryptedInputs reports
   * presence.
   */
  public boolean isUnencryptedInputs() {
    return this.unencryptedInputs;
  }

  /**
   * Marks bit 1 as set, so an explicit false is still written and compared.
   */
  public ControlEvent setUnencryptedInputs(boolean unencryptedInputs) {
    this.unencryptedInputs = unencryptedInputs;
    setUnencryptedInputsIsSet(true);
    return this;
  }

  /**
   * Leaves the stored boolean unchanged, so isUnencryptedInputs may still return true after this
   * call.
   */
  public void unsetUnencryptedInputs() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __UNENCRYPTEDINPUTS_ISSET_ID);
  }

  /** Returns true if field unencryptedInputs is set (has been assigned a value) and false otherwise */
  public boolean isSetUnencryptedInputs() {
    return EncodingUtils.testBit(__isset_bitfield, __UNENCRYPTEDINPUTS_ISSET_ID);
  }

  public void setUnencryptedInputsIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __UNENCRYPTEDINPUTS_ISSET_ID, value);
  }

  /**
   * Generic setter used by reflective Thrift code: null unsets the chosen field, and any other
   * value goes through the typed setter. Switching on a null field throws a NullPointerException
   * before any case runs.
   */
  @Override
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case SHOW_TUTORIAL:
      if (value == null) {
        unsetShowTutorial();
      } else {
        // A non-Boolean value throws ClassCastException here. A Boolean is unboxed, and the setter
        // then marks the field as set.
        setShowTutorial((Boolean)value);
      }
      break;

    case INSTALLATION_UUID:
      if (value == null) {
        unsetInstallationUuid();
      } else {
        // Any non-String value fails this cast with ClassCastException and leaves the field
        // unchanged.
        setInstallationUuid((String)value);
      }
      break;

    case APP_VERSION:
      if (value == null) {
        unsetAppVersion();
      } else {
        setAppVersion((String)value);
      }
      break;

    case BUILD_INFO:
      if (value == null) {
        unsetBuildInfo();
      } else {
        setBuildInfo((String)value);
      }
      break;

    case OS_VERSION:
      if (value == null) {
        unsetOsVersion();
      } else {
        setOsVersion((String)value);
      }
      break;

    case FRIENDLY_NAME:
      if (value == null) {
        unsetFriendlyName();
      } else {
        setFriendlyName((String)value);
      }
      break;

    case DSN:
      if (value == null) {
        unsetDsn();
      } else {
        setDsn((String)value);
      }
      break;

    case UNENCRYPTED_INPUTS:
      if (value == null) {
        unsetUnencryptedInputs();
      } else {
        setUnencryptedInputs((Boolean)value);
      }
      break;

    }
  }

  @Override
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case SHOW_TUTORIAL:
      return isShowTutorial();

    case INSTALLATION_UUID:
      return getInstallationUuid();

    case APP_VERSION:
      return getAppVersion();

    case BUILD_INFO:
      return getBuildInfo();

    case OS_VERSION:
      return getOsVersion();

    case FRIENDLY_NAME:
      return getFriendlyName();

    case DSN:
      return getDsn();

    case UNENCRYPTED_INPUTS:
      return isUnencryptedInputs();

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  @Override
  public boolean isSet(_Fields field) {
    // Rejects null explicitly with IllegalArgumentException instead of letting the switch throw a
    // NullPointerException.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case SHOW_TUTORIAL:
      return isSetShowTutorial();
    case INSTALLATION_UUID:
      return isSetInstallationUuid();
    case APP_VERSION:
      return isSetAppVersion();
    case BUILD_INFO:
      return isSetBuildInfo();
    case OS_VERSION:
      return isSetOsVersion();
    case FRIENDLY_NAME:
      return isSetFriendlyName();
    case DSN:
      return isSetDsn();
    case UNENCRYPTED_INPUTS:
      return isSetUnencryptedInputs();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    // Accepts any object and falls back to false for a non-null value of another type. The typed
    // overload then does the field comparison.
    if (that == null)
      return false;
    if (that instanceof ControlEvent)
      return this.equals((ControlEvent)that);
    return false;
  }

  /**
   * Fields are checked in id order and the first mismatch returns false. A field matches when both
   * sides lack it, or both hold it with equal values; presence on only one side fails.
   */
  public boolean equals(ControlEvent that) {
    if (that == null)
      return false;

    // Unset booleans are not compared, so two events with showTutorial unset are equal even if one
    // raw field holds true and the other false.
    boolean this_present_showTutorial = true && this.isSetShowTutorial();
    boolean that_present_showTutorial = true && that.isSetShowTutorial();
    if (this_present_showTutorial || that_present_showTutorial) {
      if (!(this_present_showTutorial && that_present_showTutorial))
        return false;
      if (this.showTutorial != that.showTutorial)
        return false;
    }

    boolean this_present_installationUuid = true && this.isSetInstallationUuid();
    boolean that_present_installationUuid = true && that.isSetInstallationUuid();
    if (this_present_installationUuid || that_present_installationUuid) {
      if (!(this_present_installationUuid && that_present_installationUuid))
        return false;
      // Both sides are known to be non-null here because the presence check above returned early
      // otherwise, so calling equals cannot throw.
      if (!this.installationUuid.equals(that.installationUuid))
        return false;
    }

    boolean this_present_appVersion = true && this.isSetAppVersion();
    boolean that_present_appVersion = true && that.isSetAppVersion();
    if (this_present_appVersion || that_present_appVersion) {
      if (!(this_present_appVersion && that_present_appVersion))
        return false;
      if (!this.appVersion.equals(that.appVersion))
        return false;
    }

    boolean this_present_buildInfo = true && this.isSetBuildInfo();
    boolean that_present_buildInfo = true && that.isSetBuildInfo();
    if (this_present_buildInfo || that_present_buildInfo) {
      if (!(this_present_buildInfo && that_present_buildInfo))
        return false;
      if (!this.buildInfo.equals(that.buildInfo))
        return false;
    }

    boolean this_present_osVersion = true && this.isSetOsVersion();
    boolean that_present_osVersion = true && that.isSetOsVersion();
    if (this_present_osVersion || that_present_osVersion) {
      if (!(this_present_osVersion && that_present_osVersion))
        return false;
      if (!this.osVersion.equals(that.osVersion))
        return false;
    }

    boolean this_present_friendlyName = true && this.isSetFriendlyName();
    boolean that_present_friendlyName = true && that.isSetFriendlyName();
    if (this_present_friendlyName || that_present_friendlyName) {
      if (!(this_present_friendlyName && that_present_friendlyName))
        return false;
      if (!this.friendlyName.equals(that.friendlyName))
        return false;
    }

    boolean this_present_dsn = true && this.isSetDsn();
    boolean that_present_dsn = true && that.isSetDsn();
    if (this_present_dsn || that_present_dsn) {
      if (!(this_present_dsn && that_present_dsn))
        return false;
      if (!this.dsn.equals(that.dsn))
        return false;
    }

    boolean this_present_unencryptedInputs = true && this.isSetUnencryptedInputs();
    boolean that_present_unencryptedInputs = true && that.isSetUnencryptedInputs();
    if (this_present_unencryptedInputs || that_present_unencryptedInputs) {
      if (!(this_present_unencryptedInputs && that_present_unencryptedInputs))
        return false;
      if (this.unencryptedInputs != that.unencryptedInputs)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  @Override
  public int compareTo(ControlEvent other) {
    // For another class, the order follows the class names. A null argument throws a
    // NullPointerException at getClass.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    ControlEvent typedOther = (ControlEvent)other;

    // Presence is compared before value because Boolean false sorts below true. An event lacking a
    // field therefore sorts before one that has it, whatever the value.
    lastComparison = Boolean.valueOf(isSetShowTutorial()).compareTo(typedOther.isSetShowTutorial());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetShowTutorial()) {
      // Reached only when both sides have the field, since the presence comparison above was
      // equal. For booleans, false sorts before true.
      lastComparison = TBaseHelper.compareTo(this.showTutorial, typedOther.showTutorial);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetInstallationUuid()).compareTo(typedOther.isSetInstallationUuid());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetInstallationUuid()) {
      // Strings compare lexicographically, so appVersion or any later field is only consulted when
      // every earlier field ties.
      lastComparison = TBaseHelper.compareTo(this.installationUuid, typedOther.installationUuid);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetAppVersion()).compareTo(typedOther.isSetAppVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAppVersion()) {
      lastComparison = TBaseHelper.compareTo(this.appVersion, typedOther.appVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetBuildInfo()).compareTo(typedOther.isSetBuildInfo());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetBuildInfo()) {
      lastComparison = TBaseHelper.compareTo(this.buildInfo, typedOther.buildInfo);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetOsVersion()).compareTo(typedOther.isSetOsVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetOsVersion()) {
      lastComparison = TBaseHelper.compareTo(this.osVersion, typedOther.osVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetFriendlyName()).compareTo(typedOther.isSetFriendlyName());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetFriendlyName()) {
      lastComparison = TBaseHelper.compareTo(this.friendlyName, typedOther.friendlyName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDsn()).compareTo(typedOther.isSetDsn());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDsn()) {
      lastComparison = TBaseHelper.compareTo(this.dsn, typedOther.dsn);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetUnencryptedInputs()).compareTo(typedOther.isSetUnencryptedInputs());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetUnencryptedInputs()) {
      lastComparison = TBaseHelper.compareTo(this.unencryptedInputs, typedOther.unencryptedInputs);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // All eight fields tied on presence and value, which agrees with equals returning true.
    return 0;
  }

  @Override
  public _Fields fieldForId(int fieldId) {
    // Returns null for an id outside 1 to 8 rather than throwing.
    return _Fields.findByThriftId(fieldId);
  }

  @Override
  public void read(TProtocol iprot) throws TException {
    // Delegates to the codec registered for the protocol's scheme. Fields absent from the input
    // keep their current values, so reuse an object only after clear if stale fields matter.
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    // The chosen codec decides the layout: tagged fields for the standard scheme, or a presence
    // mask plus raw values for the tuple scheme.
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    // Lists only set fields in id order, separated by ", ". For example, with showTutorial true
    // and dsn "x" set, the result is LControlEvent(showTutorial:true, dsn:x).
    StringBuilder sb = new StringBuilder("LControlEvent(");
    boolean first = true;

    if (isSetShowTutorial()) {
      sb.append("showTutorial:");
      sb.append(this.showTutorial);
      first = false;
    }
    if (isSetInstallationUuid()) {
      // The flag first tracks whether anything has been written yet, so no separator comes before
      // the first printed field.
      if (!first) sb.append(", ");
      sb.append("installationUuid:");
      if (this.installationUuid == null) {
        sb.append("null");
      } else {
        sb.append(this.installationUuid);
      }
      first = false;
    }
    if (isSetAppVersion()) {
      if (!first) sb.append(", ");
      sb.append("appVersion:");
      if (this.appVersion == null) {
        sb.append("null");
      } else {
        sb.append(this.appVersion);
      }
      first = false;
    }
    if (isSetBuildInfo()) {
      if (!first) sb.append(", ");
      sb.append("buildInfo:");
      if (this.buildInfo == null) {
        sb.append("null");
      } else {
        sb.append(this.buildInfo);
      }
      first = false;
    }
    if (isSetOsVersion()) {
      if (!first) sb.append(", ");
      sb.append("osVersion:");
      if (this.osVersion == null) {
        sb.append("null");
      } else {
        sb.append(this.osVersion);
      }
      first = false;
    }
    if (isSetFriendlyName()) {
      if (!first) sb.append(", ");
      sb.append("friendlyName:");
      if (this.friendlyName == null) {
        sb.append("null");
      } else {
        sb.append(this.friendlyName);
      }
      first = false;
    }
    if (isSetDsn()) {
      if (!first) sb.append(", ");
      sb.append("dsn:");
      if (this.dsn == null) {
        sb.append("null");
      } else {
        sb.append(this.dsn);
      }
      first = false;
    }
    if (isSetUnencryptedInputs()) {
      if (!first) sb.append(", ");
      sb.append("unencryptedInputs:");
      sb.append(this.unencryptedInputs);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Performs no checks because no field is required; both codecs still call it around reading and
   * writing.
   */
  public void validate() throws TException {
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      // Java serialization writes the compact Thrift form instead of the default field dump, and a
      // TException is wrapped as IOException to fit the serialization signature.
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      // Java deserialization bypasses the constructor, so the isset flags are reset before reading.
      __isset_bitfield = 0;
      // Reads the same compact form that writeObject produced; the string fields need no reset
      // because deserialization leaves them null.
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Compact positional codec: an 8-bit presence mask comes first, then only the set values, with
   * no field ids or types. Reader and writer must agree on bit order and field order exactly.
   */
  private static class ControlEventTupleScheme extends TupleScheme {

    public void write(TProtocol prot, ControlEvent struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Bit i is set when the field with id i+1 is present. For example, showTutorial and dsn set
      // gives bits 0 and 6.
      BitSet optionals = new BitSet();
      if (struct.isSetShowTutorial()) {
        optionals.set(0);
      }
      if (struct.isSetInstallationUuid()) {
        optionals.set(1);
      }
      if (struct.isSetAppVersion()) {
        optionals.set(2);
      }
      if (struct.isSetBuildInfo()) {
        optionals.set(3);
      }
      if (struct.isSetOsVersion()) {
        optionals.set(4);
      }
      if (struct.isSetFriendlyName()) {
        optionals.set(5);
      }
      if (struct.isSetDsn()) {
        optionals.set(6);
      }
      if (struct.isSetUnencryptedInputs()) {
        optionals.set(7);
      }
      // Always writes exactly 8 bits, matching readBitSet(8) in read; changing the count on one
      // side only misaligns every value that follows.
      oprot.writeBitSet(optionals, 8);
      // Values follow in bit order with no tags. In the example of showTutorial and dsn being set,
      // one bool and then one string are written.
      if (struct.isSetShowTutorial()) {
        oprot.writeBool(struct.showTutorial);
      }
      if (struct.isSetInstallationUuid()) {
        oprot.writeString(struct.installationUuid);
      }
      if (struct.isSetAppVersion()) {
        oprot.writeString(struct.appVersion);
      }
      if (struct.isSetBuildInfo()) {
        oprot.writeString(struct.buildInfo);
      }
      if (struct.isSetOsVersion()) {
        oprot.writeString(struct.osVersion);
      }
      if (struct.isSetFriendlyName()) {
        oprot.writeString(struct.friendlyName);
      }
      if (struct.isSetDsn()) {
        oprot.writeString(struct.dsn);
      }
      if (struct.isSetUnencryptedInputs()) {
        oprot.writeBool(struct.unencryptedInputs);
      }
    }

    public void read(TProtocol prot, ControlEvent struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // The mask decides which values follow, so each get must be in the same order the writer
      // used.
      BitSet incoming = iprot.readBitSet(8);
      if (incoming.get(0)) {
        struct.showTutorial = iprot.readBool();
        // Booleans need the explicit flag because the assignment above does not touch
        // __isset_bitfield.
        struct.setShowTutorialIsSet(true);
      }
      if (incoming.get(1)) {
        struct.installationUuid = iprot.readString();
        // This call is a no-op for true; readString has already made the field non-null, which is
        // what marks it as set.
        struct.setInstallationUuidIsSet(true);
      }
      if (incoming.get(2)) {
        struct.appVersion = iprot.readString();
        struct.setAppVersionIsSet(true);
      }
      if (incoming.get(3)) {
        struct.buildInfo = iprot.readString();
        struct.setBuildInfoIsSet(true);
      }
      if (incoming.get(4)) {
        struct.osVersion = iprot.readString();
        struct.setOsVersionIsSet(true);
      }
      if (incoming.get(5)) {
        struct.friendlyName = iprot.readString();
        struct.setFriendlyNameIsSet(true);
      }
      if (incoming.get(6)) {
        struct.dsn = iprot.readString();
        struct.setDsnIsSet(true);
      }
      if (incoming.get(7)) {
        struct.unencryptedInputs = iprot.readBool();
        struct.setUnencryptedInputsIsSet(true);
      }
    }

    @Override
    public void write(TProtocol prot, TBase base) throws TException {
      // Bridge from the untyped interface; passing another struct type throws ClassCastException.
      write(prot, (ControlEvent) base);
    }

    @Override
    public void read(TProtocol prot, TBase base) throws TException {
      read(prot, (ControlEvent) base);
    }
  }

  private static class ControlEventTupleSchemeFactory implements SchemeFactory {
    @Override
    public ControlEventTupleScheme getScheme() {
      // Returns a fresh codec for each call to read or write; the codec holds no state between
      // calls.
      return new ControlEventTupleScheme();
    }
  }

  /**
   * Tagged codec: each field carries its id and wire type, so readers can skip ids they do not
   * know and accept fields in any order.
   */
  private static class ControlEventStandardScheme extends StandardScheme {

    public void read(TProtocol iprot, ControlEvent struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        // Reads field headers until the STOP marker, type 0. Input that never ends with a STOP
        // relies on the protocol to fail at end of data.
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == 0) { // STOP
          break;
        }
        switch (schemeField.id) {
          case 1: // SHOW_TUTORIAL
            // A value is taken only when the wire type matches the expected BOOL; otherwise it is
            // skipped and the field keeps its previous state.
            if (schemeField.type == 2) { // BOOL
              struct.showTutorial = iprot.readBool();
              struct.setShowTutorialIsSet(true);
            } else { 
              // Skipping consumes the whole value of the mismatched type, so the next header is
              // read from the right position.
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // INSTALLATION_UUID
            if (schemeField.type == 11) { // STRING
              struct.installationUuid = iprot.readString();
              struct.setInstallationUuidIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // APP_VERSION
            if (schemeField.type == 11) {
              struct.appVersion = iprot.readString();
              struct.setAppVersionIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // BUILD_INFO
            if (schemeField.type == 11) {
              struct.buildInfo = iprot.readString();
              struct.setBuildInfoIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // OS_VERSION
            if (schemeField.type == 11) {
              struct.osVersion = iprot.readString();
              struct.setOsVersionIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6: // FRIENDLY_NAME
            if (schemeField.type == 11) {
              struct.friendlyName = iprot.readString();
              struct.setFriendlyNameIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 7: // DSN
            if (schemeField.type == 11) {
              struct.dsn = iprot.readString();
              struct.setDsnIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 8: // UNENCRYPTED_INPUTS
            if (schemeField.type == 2) {
              struct.unencryptedInputs = iprot.readBool();
              struct.setUnencryptedInputsIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            // Unknown ids, such as fields from a newer peer, are skipped instead of causing an
            // error.
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      // Runs after the struct end, so it sees every field that was read.
      struct.validate();
    }

    public void write(TProtocol oprot, ControlEvent struct) throws TException {
      // Validation runs before anything is written, so a failure would leave the output untouched.
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      // Only set fields are written, in id order, so unset booleans never reach the wire even
      // though they hold a value.
      if (struct.isSetShowTutorial()) {
        oprot.writeFieldBegin(SHOW_TUTORIAL_FIELD_DESC);
        oprot.writeBool(struct.showTutorial);
        oprot.writeFieldEnd();
      }
      // A null string is never written; for the string fields this check and isSet test the same
      // condition.
      if (struct.installationUuid != null) {
        if (struct.isSetInstallationUuid()) {
          oprot.writeFieldBegin(INSTALLATION_UUID_FIELD_DESC);
          oprot.writeString(struct.installationUuid);
          oprot.writeFieldEnd();
        }
      }
      if (struct.appVersion != null) {
        if (struct.isSetAppVersion()) {
          oprot.writeFieldBegin(APP_VERSION_FIELD_DESC);
          oprot.writeString(struct.appVersion);
          oprot.writeFieldEnd();
        }
      }
      if (struct.buildInfo != null) {
        if (struct.isSetBuildInfo()) {
          oprot.writeFieldBegin(BUILD_INFO_FIELD_DESC);
          oprot.writeString(struct.buildInfo);
          oprot.writeFieldEnd();
        }
      }
      if (struct.osVersion != null) {
        if (struct.isSetOsVersion()) {
          oprot.writeFieldBegin(OS_VERSION_FIELD_DESC);
          oprot.writeString(struct.osVersion);
          oprot.writeFieldEnd();
        }
      }
      if (struct.friendlyName != null) {
        if (struct.isSetFriendlyName()) {
          oprot.writeFieldBegin(FRIENDLY_NAME_FIELD_DESC);
          oprot.writeString(struct.friendlyName);
          oprot.writeFieldEnd();
        }
      }
      if (struct.dsn != null) {
        if (struct.isSetDsn()) {
          oprot.writeFieldBegin(DSN_FIELD_DESC);
          oprot.writeString(struct.dsn);
          oprot.writeFieldEnd();
        }
      }
      // Written whenever bit 1 is set, including an explicit false, so the reader restores
      // presence as well as the value.
      if (struct.isSetUnencryptedInputs()) {
        oprot.writeFieldBegin(UNENCRYPTED_INPUTS_FIELD_DESC);
        oprot.writeBool(struct.unencryptedInputs);
        oprot.writeFieldEnd();
      }
      // The STOP marker ends the field list; without it the standard reader's loop keeps reading
      // past the struct.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

    @Override
    public void write(TProtocol oprot, TBase base) throws TException {
      // Bridge from the untyped interface; a struct of another type throws ClassCastException.
      write(oprot, (ControlEvent) base);
    }

    @Override
    public void read(TProtocol iprot, TBase base) throws TException {
      read(iprot, (ControlEvent) base);
    }

  }

  private static class ControlEventStandardSchemeFactory implements SchemeFactory {
    @Override
    public ControlEventStandardScheme getScheme() {
      return new ControlEventStandardScheme();
    }
  }

  /**
   * Field identifiers: each constant pairs the Thrift id used on the wire with the name used in
   * metadata and lookups, and the ids must match the field descriptors above.
   */
  public enum _Fields implements TFieldIdEnum {
    SHOW_TUTORIAL((short) 1, "showTutorial"),
    INSTALLATION_UUID((short) 2, "installationUuid"),
    APP_VERSION((short) 3, "appVersion"),
    BUILD_INFO((short) 4, "buildInfo"),
    OS_VERSION((short) 5, "osVersion"),
    FRIENDLY_NAME((short) 6, "friendlyName"),
    DSN((short) 7, "dsn"),
    UNENCRYPTED_INPUTS((short) 8, "unencryptedInputs");

    private static final Map<String, _Fields> byName;
    private final short _thriftId;
    private final String _fieldName;

    static {
      // Filled once from every constant, keyed by field name, for findByName; duplicate names
      // would overwrite one another.
      byName = new HashMap<>();
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /** Returns the field matching fieldId, or null if it is not found. */
    public static _Fields findByThriftId(int fieldId) {
      // The id-to-constant switch must list the same ids as the constructor arguments. Any other
      // id, such as 0 or 9, gives null.
      switch (fieldId) {
        case 1:
          return SHOW_TUTORIAL;
        case 2:
          return INSTALLATION_UUID;
        case 3:
          return APP_VERSION;
        case 4:
          return BUILD_INFO;
        case 5:
          return OS_VERSION;
        case 6:
          return FRIENDLY_NAME;
        case 7:
          return DSN;
        case 8:
          return UNENCRYPTED_INPUTS;
        default:
          return null;
      }
    }

    /** Returns the field matching fieldId, throwing an exception if it is not found. */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // For callers that treat an unknown id as an error: id 9, for example, throws
      // IllegalArgumentException with "Field 9 doesn't exist!".
      _Fields field = findByThriftId(fieldId);
      if (field == null) {
        throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      }
      return field;
    }

    /** Returns the field matching name, or null if it is not found. */
    public static _Fields findByName(String name) {
      // Matches the exact, case-sensitive field name such as "dsn"; unknown names and null give
      // null.
      return byName.get(name);
    }

    /**
     * Stores the wire id and name given in each constant's declaration; both are final and are
     * read through the two getters below.
     */
    _Fields(short thriftId, String fieldName) {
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

}
