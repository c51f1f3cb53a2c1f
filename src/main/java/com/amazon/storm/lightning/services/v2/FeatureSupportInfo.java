/*
 * Bundles a list of feature strings with a server version, a force-upgrade flag and a minimum
 * client version. The list counts as set when it is non-null. Each primitive has a slot in
 * isSetFlags that its setter marks and its unset method clears, leaving the value untouched.
 * Equality compares the primitive values alone, while compareTo and validate also consult the
 * flags. Validate requires all four fields, and the TFieldMetadata annotations tie each field to a
 * Thrift field id and, for the primitives, to its flag slot.
 */
package com.amazon.storm.lightning.services.v2;

import com.amazon.whisperplay.thrift.TBaseHelper;
import com.amazon.whisperplay.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;
import com.amazon.whisperplay.thrift.TProtocolException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FeatureSupportInfo {
  /**
   * The id gives the Thrift field number; featureList has no isSetIndex because a null list
   * already marks it unset, while each primitive below names its slot in isSetFlags.
   */
  @TFieldMetadata(id=1)
  public List<String> featureList;
  @TFieldMetadata(id=2, isSetIndex=0)
  public int serverVersion;
  @TFieldMetadata(id=3, isSetIndex=1)
  public boolean forceUpgrade;
  @TFieldMetadata(id=4, isSetIndex=2)
  public int minClientVersion;
  private static final int SERVER_VERSION_ISSET_ID = 0;
  private static final int FORCE_UPGRADE_ISSET_ID = 1;
  private static final int MIN_CLIENT_VERSION_ISSET_ID = 2;
  /**
   * One flag per primitive: index 0 is serverVersion, 1 is forceUpgrade and 2 is minClientVersion,
   * matching the constants above and the isSetIndex values.
   */
  private boolean[] isSetFlags = new boolean[3];

  public FeatureSupportInfo() {
  }

  /**
   * Marks all three primitives as set; featureList is stored by reference and counts as set only
   * if it is non-null.
   */
  public FeatureSupportInfo(List<String> featureList, int serverVersion, boolean forceUpgrade, int minClientVersion) {
    this();
    this.featureList = featureList;
    this.serverVersion = serverVersion;
    this.isSetFlags[0] = true;
    this.forceUpgrade = forceUpgrade;
    this.isSetFlags[1] = true;
    this.minClientVersion = minClientVersion;
    this.isSetFlags[2] = true;
  }

  /**
   * Copies the flags, then builds a new list that holds the same String references; a null list
   * stays null.
   */
  public FeatureSupportInfo(FeatureSupportInfo other) {
    System.arraycopy(other.isSetFlags, 0, this.isSetFlags, 0, other.isSetFlags.length);
    if(other.featureList != null) {
      List featureListCopy = new ArrayList();
      Iterator i;
      i = other.featureList.iterator();

      while(i.hasNext()) {
        String other_element = (String)i.next();
        featureListCopy.add(other_element);
      }

      this.featureList = featureListCopy;
    }

    this.serverVersion = other.serverVersion;
    this.forceUpgrade = other.forceUpgrade;
    this.minClientVersion = other.minClientVersion;
  }

  public FeatureSupportInfo copy() {
    return new FeatureSupportInfo(this);
  }

  /**
   * Resets every field to unset and to its Java default, so validate fails afterwards.
   */
  public void clear() {
    this.featureList = null;
    this.setServerVersionIsSet(false);
    this.serverVersion = 0;
    this.setForceUpgradeIsSet(false);
    this.forceUpgrade = false;
    this.setMinClientVersionIsSet(false);
    this.minClientVersion = 0;
  }

  public int getFeatureListSize() {
    return this.featureList == null?0:this.featureList.size();
  }

  public Iterator<String> getFeatureListIterator() {
    return this.featureList == null?null:this.featureList.iterator();
  }

  public void addToFeatureList(String elem) {
    if(this.featureList == null) {
      this.featureList = new ArrayList();
    }

    this.featureList.add(elem);
  }

  public List<String> getFeatureList() {
    return this.featureList;
  }

  public void setFeatureList(List<String> featureList) {
    this.featureList = featureList;
  }

  public void unsetFeatureList() {
    this.featureList = null;
  }

  public boolean isSetFeatureList() {
    return this.featureList != null;
  }

  public void setFeatureListIsSet(boolean value) {
    if(!value) {
      this.featureList = null;
    }

  }

  public int getServerVersion() {
    return this.serverVersion;
  }

  public void setServerVersion(int serverVersion) {
    this.serverVersion = serverVersion;
    this.isSetFlags[0] = true;
  }

  /**
   * Only clears the flag: getServerVersion still returns the last value, and equality still
   * compares it.
   */
  public void unsetServerVersion() {
    this.isSetFlags[0] = false;
  }

  public boolean isSetServerVersion() {
    return this.isSetFlags[0];
  }

  public void setServerVersionIsSet(boolean value) {
    this.isSetFlags[0] = value;
  }

  public boolean getForceUpgrade() {
    return this.forceUpgrade;
  }

  public void setForceUpgrade(boolean forceUpgrade) {
    this.forceUpgrade = forceUpgrade;
    this.isSetFlags[1] = true;
  }

  public void unsetForceUpgrade() {
    this.isSetFlags[1] = false;
  }

  public boolean isSetForceUpgrade() {
    return this.isSetFlags[1];
  }

  public void setForceUpgradeIsSet(boolean value) {
    this.isSetFlags[1] = value;
  }

  public int getMinClientVersion() {
    return this.minClientVersion;
  }

  public void setMinClientVersion(int minClientVersion) {
    this.minClientVersion = minClientVersion;
    this.isSetFlags[2] = true;
  }

  public void unsetMinClientVersion() {
    this.isSetFlags[2] = false;
  }

  public boolean isSetMinClientVersion() {
    return this.isSetFlags[2];
  }

  public void setMinClientVersionIsSet(boolean value) {
    this.isSetFlags[2] = value;
  }

  public boolean equals(Object that) {
    return that == null?false:(that instanceof FeatureSupportInfo?this.isEqualTo((FeatureSupportInfo)that):false);
  }

  /**
   * featureList is compared by presence and then by contents, but the primitives are compared by
   * value alone, since their presence is fixed at true and the flags are ignored. E.g. an unset
   * serverVersion of 0 equals a set serverVersion of 0.
   */
  public boolean isEqualTo(FeatureSupportInfo other) {
    if(other == null) {
      return false;
    } else {
      boolean this_present_featureList = this.featureList != null;
      boolean that_present_featureList = other.featureList != null;
      if(this_present_featureList || that_present_featureList) {
        if(!this_present_featureList || !that_present_featureList) {
          return false;
        }

        if(!this.featureList.equals(other.featureList)) {
          return false;
        }
      }

      boolean this_present_serverVersion = true;
      boolean that_present_serverVersion = true;
      if(this_present_serverVersion || that_present_serverVersion) {
        if(!this_present_serverVersion || !that_present_serverVersion) {
          return false;
        }

        if(this.serverVersion != other.serverVersion) {
          return false;
        }
      }

      boolean this_present_forceUpgrade = true;
      boolean that_present_forceUpgrade = true;
      if(this_present_forceUpgrade || that_present_forceUpgrade) {
        if(!this_present_forceUpgrade || !that_present_forceUpgrade) {
          return false;
        }

        if(this.forceUpgrade != other.forceUpgrade) {
          return false;
        }
      }

      boolean this_present_minClientVersion = true;
      boolean that_present_minClientVersion = true;
      if(this_present_minClientVersion || that_present_minClientVersion) {
        if(!this_present_minClientVersion || !that_present_minClientVersion) {
          return false;
        }

        if(this.minClientVersion != other.minClientVersion) {
          return false;
        }
      }

      return true;
    }
  }

  /**
   * Every instance returns the same value, which agrees with equals.
   */
  public int hashCode() {
    return 0;
  }

  /**
   * This ordering does use the flags: for each field an unset one sorts before a set one, and
   * values are compared only when both are set. E.g. the unset 0 and set 0 that isEqualTo treats
   * as equal compare as negative here.
   */
  public int compareTo(Object other) {
    if(!this.getClass().equals(other.getClass())) {
      return this.getClass().getName().compareTo(other.getClass().getName());
    } else {
      FeatureSupportInfo typedOther = (FeatureSupportInfo)other;
      int lastComparison = 0;

      lastComparison = TBaseHelper.compareTo(this.featureList != null, typedOther.featureList != null);
      if(lastComparison != 0) {
        return lastComparison;
      } else {
        if(this.featureList != null) {
          lastComparison = TBaseHelper.compareTo(this.featureList, typedOther.featureList);
          if(lastComparison != 0) {
            return lastComparison;
          }
        }

        lastComparison = TBaseHelper.compareTo(this.isSetFlags[0], typedOther.isSetFlags[0]);
        if(lastComparison != 0) {
          return lastComparison;
        } else {
          if(this.isSetFlags[0]) {
            lastComparison = TBaseHelper.compareTo(this.serverVersion, typedOther.serverVersion);
            if(lastComparison != 0) {
              return lastComparison;
            }
          }

          lastComparison = TBaseHelper.compareTo(this.isSetFlags[1], typedOther.isSetFlags[1]);
          if(lastComparison != 0) {
            return lastComparison;
          } else {
            if(this.isSetFlags[1]) {
              lastComparison = TBaseHelper.compareTo(this.forceUpgrade, typedOther.forceUpgrade);
              if(lastComparison != 0) {
                return lastComparison;
              }
            }

            lastComparison = TBaseHelper.compareTo(this.isSetFlags[2], typedOther.isSetFlags[2]);
            if(lastComparison != 0) {
              return lastComparison;
            } else {
              if(this.isSetFlags[2]) {
                lastComparison = TBaseHelper.compareTo(this.minClientVersion, typedOther.minClientVersion);
                if(lastComparison != 0) {
                  return lastComparison;
                }
              }

              return 0;
            }
          }
        }
      }
    }
  }

  /**
   * Prints all four fields, and prints the primitives by value even when they are unset, e.g.
   * LFeatureSupportInfo(featureList:[a], serverVersion:2, forceUpgrade:false, minClientVersion:1).
   */
  public String toString() {
    StringBuffer sb = new StringBuffer("LFeatureSupportInfo(");
    boolean first = true;
    sb.append("featureList:");
    if(this.featureList == null) {
      sb.append("null");
    } else {
      sb.append(this.featureList);
    }

    first = false;
    if(!first) {
      sb.append(", ");
    }

    sb.append("serverVersion:");
    sb.append(this.serverVersion);
    first = false;
    if(!first) {
      sb.append(", ");
    }

    sb.append("forceUpgrade:");
    sb.append(this.forceUpgrade);
    first = false;
    if(!first) {
      sb.append(", ");
    }

    sb.append("minClientVersion:");
    sb.append(this.minClientVersion);
    first = false;
    sb.append(")");
    return sb.toString();
  }

  /**
   * Checks the fields in id order and reports only the first one missing.
   */
  public void validate() throws TException {
    if(this.featureList == null) {
      throw new TProtocolException("Required field \'featureList\' is unset! Struct:" + this.toString());
    } else if(!this.isSetFlags[0]) {
      throw new TProtocolException("Required field \'serverVersion\' is unset! Struct:" + this.toString());
    } else if(!this.isSetFlags[1]) {
      throw new TProtocolException("Required field \'forceUpgrade\' is unset! Struct:" + this.toString());
    } else if(!this.isSetFlags[2]) {
      throw new TProtocolException("Required field \'minClientVersion\' is unset! Struct:" + this.toString());
    }
  }
}
