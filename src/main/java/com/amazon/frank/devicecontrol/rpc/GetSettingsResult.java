/*
 * Holds the result of a settings query as a Thrift-style struct: an int result code and a map of
 * string settings, each tagged with a field id by TFieldMetadata. An int cannot be null, so
 * whether resultCode was assigned is tracked in __isset_flags[0]. The settings map counts as
 * present whenever it is non-null. The copy constructor, equality, hashing, ordering and toString
 * all walk the two fields in id order, resultCode first and then settings.
 */
package com.amazon.frank.devicecontrol.rpc;

import com.amazon.whisperplay.thrift.HashCodeBuilder;
import com.amazon.whisperplay.thrift.TBaseHelper;
import com.amazon.whisperplay.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.HashMap;
import java.util.Map;

public class GetSettingsResult
{

  private static final int DEFAULT_VALUE = 0;

  @TFieldMetadata(id = 1, isSetIndex = 0)
  public int resultCode;
  @TFieldMetadata(id = 2)
  public Map<String, String> settings;
  /**
   * Has one slot because only resultCode needs a flag. Index 0 matches isSetIndex = 0 on the
   * resultCode annotation.
   */
  private boolean[] __isset_flags = new boolean[1];

  public GetSettingsResult()
  {
  }

  public GetSettingsResult(int resultCode, Map<String, String> settings)
  {
    this();
    this.resultCode = resultCode;
    // The value is given explicitly here, so it is marked as set. Settings needs no flag because a
    // null map already means unset.
    __isset_flags[0] = true;
    this.settings = settings;
  }

  public GetSettingsResult(GetSettingsResult other)
  {
    // Copies the presence flag as well as the value, so the copy reports isSetResultCode exactly
    // as the source does.
    System.arraycopy(other.__isset_flags, 0, this.__isset_flags, 0, other.__isset_flags.length);
    this.resultCode = other.resultCode;
    if (other.settings != null) {
      // Builds a fresh map so that putSetting on the copy cannot change the source's map. The
      // String keys and values are shared, since they are immutable. If the source map is null,
      // this.settings stays null.
      Map<String, String> __this__settings = new HashMap();
      for (Map.Entry<String, String> entry : other.settings.entrySet())
      {
        String other_element_key = (String)entry.getKey();
        String other_element_value = (String)entry.getValue();

        String __this__settings_copy_key = other_element_key;

        String __this__settings_copy_value = other_element_value;
        __this__settings.put(__this__settings_copy_key, __this__settings_copy_value);
      }
      this.settings = __this__settings;
    }
  }

  public GetSettingsResult copy()
  {
    return new GetSettingsResult(this);
  }

  public void clear()
  {
    // Resets the flag and the value together, so a cleared object matches a new one from the
    // no-argument constructor.
    setResultCodeIsSet(false);
    this.resultCode = 0;
    this.settings = null;
  }

  public int getResultCode()
  {
    return this.resultCode;
  }

  public void setResultCode(int resultCode)
  {
    this.resultCode = resultCode;
    this.__isset_flags[0] = true;
  }

  public void unsetResultCode()
  {
    // Only the flag is cleared. The old value stays in resultCode and is still used by equals,
    // hashCode and toString.
    this.__isset_flags[0] = false;
  }

  public boolean isSetResultCode()
  {
    return this.__isset_flags[0];
  }

  public void setResultCodeIsSet(boolean value)
  {
    this.__isset_flags[0] = value;
  }

  public int getSettingsSize()
  {
    // A null map counts as zero entries rather than throwing.
    return this.settings == null ? 0 : this.settings.size();
  }

  public void putSetting(String key, String val)
  {
    // Creates the map on first use, so putSetting works on an object whose settings were never
    // assigned or were unset.
    if (this.settings == null) {
      this.settings = new HashMap();
    }
    this.settings.put(key, val);
  }

  public Map<String, String> getSettings()
  {
    return this.settings;
  }

  public void setSettings(Map<String, String> settings)
  {
    this.settings = settings;
  }

  public void unsetSettings()
  {
    this.settings = null;
  }

  public boolean isSetSettings()
  {
    return this.settings != null;
  }

  public void setSettingsIsSet(boolean value)
  {
    // Passing true does nothing because there is no map to invent. Only false changes state, by
    // dropping the map.
    if (!value)
      this.settings = null;
  }

  public boolean equals(Object that)
  {
    if (that == null) {
      return false;
    }
    if ((that instanceof GetSettingsResult)) {
      return isEqualTo((GetSettingsResult)that);
    }
    return false;
  }

  public boolean isEqualTo(GetSettingsResult that)
  {
    if (that == null) {
      return false;
    }
    // resultCode is always treated as present, so the isset flag is ignored here. An unset 0 and a
    // set 0 are equal. compareTo reads the flag, so such a pair can compare nonzero there.
    boolean this_present_resultCode = true;
    boolean that_present_resultCode = true;

    if ((this_present_resultCode) || (that_present_resultCode)) {
      if ((!this_present_resultCode) || (!that_present_resultCode)) {
        return false;
      }
      if (this.resultCode != that.resultCode) {
        return false;
      }
    }
    // Two null maps count as equal; a null map and a non-null map do not.
    boolean this_present_settings = this.settings != null;
    boolean that_present_settings = that.settings != null;

    if ((this_present_settings) || (that_present_settings)) {
      if ((!this_present_settings) || (!that_present_settings)) {
        return false;
      }
      if (!this.settings.equals(that.settings)) {
        return false;
      }
    }
    return true;
  }

  public int hashCode()
  {
    HashCodeBuilder hcb = new HashCodeBuilder();

    boolean present_resultCode = true;
    // The presence boolean goes in before the value, so a null map and an empty map feed different
    // inputs to the builder.
    hcb.append(present_resultCode);
    if (present_resultCode) {
      hcb.append(this.resultCode);
    }
    boolean present_settings = this.settings != null;
    hcb.append(present_settings);
    if (present_settings) {
      hcb.append(this.settings);
    }
    return hcb.toHashCode();
  }

  public int compareTo(Object other)
  {
    // Objects of another class are ordered by class name. A null argument throws
    // NullPointerException on getClass.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }
    int lastComparison = 0;
    GetSettingsResult typedOther = (GetSettingsResult)other;

    // The presence flags decide first. Values are compared only when both flags agree, and
    // resultCode only when both are set.
    lastComparison = TBaseHelper.compareTo(this.__isset_flags[0], typedOther.__isset_flags[0]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.__isset_flags[0] == true) {
      lastComparison = TBaseHelper.compareTo(this.resultCode, typedOther.resultCode);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(this.settings != null, typedOther.settings != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.settings != null) {
      lastComparison = TBaseHelper.compareTo(this.settings, typedOther.settings);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public String toString()
  {
    StringBuffer ret = new StringBuffer("GetSettingsResult(");
    boolean first = true;

    // resultCode is printed even when its flag is unset, so the output cannot show whether it was
    // assigned.
    ret.append("resultCode:");
    ret.append(this.resultCode);
    first = false;
    if (!first) ret.append(", ");
    ret.append("settings:");
    if (this.settings == null)
      ret.append("null");
    else {
      ret.append(this.settings);
    }
    first = false;
    ret.append(")");
    return ret.toString();
  }

  /**
   * Performs no checks, so any combination of set and unset fields passes.
   */
  public void validate()
    throws TException
  {
  }
}
