/*
 * Holds one system-update status as two nullable strings and an int percentage, with presence
 * tracked by null for the strings and by a one-slot flag array for the int. Two constructors and a
 * copy constructor set up that state, and clear resets it; getters, setters and set, unset and
 * isSet methods expose each field. equals, hashCode, compareTo and toString walk the three fields
 * in declaration order. equals and hashCode always include progressPercent by value, whereas
 * compareTo consults its set flag first. validate accepts any state.
 */
package com.amazon.frank.devicecontrol.rpc;

import com.amazon.whisperplay.thrift.HashCodeBuilder;
import com.amazon.whisperplay.thrift.TBaseHelper;
import com.amazon.whisperplay.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class InstallSystemUpdatesStatus
{
  @TFieldMetadata(id=1)
  public String updateState;
  @TFieldMetadata(id=2)
  public String otaFailure;
  /**
   * isSetIndex 0 ties this field to issetFlags[0], since an int has no null to mark absence.
   */
  @TFieldMetadata(id=3, isSetIndex=0)
  public int progressPercent;
  private static final int DEFAULT_INDEX = 0;
  /**
   * One flag per primitive field, false on construction, so a no-arg instance reports
   * progressPercent unset even though it reads 0.
   */
  private boolean[] issetFlags = new boolean[1];
  
  public InstallSystemUpdatesStatus()
  {
  }
  
  public InstallSystemUpdatesStatus(String updateState, String otaFailure, int progressPercent)
  {
    this();
    this.updateState = updateState;
    this.otaFailure = otaFailure;
    
    this.progressPercent = progressPercent;
    // Marks progressPercent set even when passed 0, so new InstallSystemUpdatesStatus(null, null,
    // 0) reports it present.
    this.issetFlags[0] = true;
  }
  
  public InstallSystemUpdatesStatus(InstallSystemUpdatesStatus that)
  {
    // Copies flags first so the new instance agrees on whether progressPercent was set; strings
    // are shared by reference, and String is immutable.
    System.arraycopy(that.issetFlags, 0, this.issetFlags, 0, that.issetFlags.length);
    if (that.updateState != null) {
      this.updateState = that.updateState;
    }
    if (that.otaFailure != null) {
      this.otaFailure = that.otaFailure;
    }
    this.progressPercent = that.progressPercent;
  }
  
  public InstallSystemUpdatesStatus deepCopy()
  {
    return new InstallSystemUpdatesStatus(this);
  }
  
  public void clear()
  {
    this.updateState = null;
    this.otaFailure = null;
    // Clears the flag and zeroes the value, matching the state left by the no-arg constructor.
    setProgressPercentIsSet(false);
    this.progressPercent = 0;
  }
  
  public String getUpdateState()
  {
    return this.updateState;
  }
  
  public void setUpdateState(String updateState)
  {
    this.updateState = updateState;
  }
  
  public void unsetUpdateState()
  {
    this.updateState = null;
  }
  
  public boolean isSetUpdateState()
  {
    return this.updateState != null;
  }
  
  /**
   * Passing true does nothing: a string field only becomes set by assigning a non-null value.
   */
  public void setUpdateStateIsSet(boolean value)
  {
    if (!value) {
      this.updateState = null;
    }
  }
  
  public String getOtaFailure()
  {
    return this.otaFailure;
  }
  
  public void setOtaFailure(String otaFailure)
  {
    this.otaFailure = otaFailure;
  }
  
  public void unsetOtaFailure()
  {
    this.otaFailure = null;
  }
  
  public boolean isSetOtaFailure()
  {
    return this.otaFailure != null;
  }
  
  public void setOtaFailureIsSet(boolean value)
  {
    if (!value) {
      this.otaFailure = null;
    }
  }
  
  public int getProgressPercent()
  {
    return this.progressPercent;
  }
  
  public void setProgressPercent(int progressPercent)
  {
    this.progressPercent = progressPercent;
    this.issetFlags[0] = true;
  }
  
  public void unsetProgressPercent()
  {
    // Only the flag changes; getProgressPercent keeps returning the old value, so 40 stays 40
    // after unset.
    this.issetFlags[0] = false;
  }
  
  public boolean isSetProgressPercent()
  {
    return this.issetFlags[0];
  }
  
  public void setProgressPercentIsSet(boolean value)
  {
    this.issetFlags[0] = value;
  }
  
  public boolean equals(Object that)
  {
    if (that == null) {
      return false;
    }
    if ((that instanceof InstallSystemUpdatesStatus)) {
      return matches((InstallSystemUpdatesStatus)that);
    }
    return false;
  }
  
  public boolean matches(InstallSystemUpdatesStatus that)
  {
    if (that == null) {
      return false;
    }
    // Two nulls match; one null against a non-null never matches; otherwise String.equals decides.
    boolean this_updateState = this.updateState != null;
    boolean that_updateState = that.updateState != null;
    if (this_updateState || that_updateState) {
      if (!this_updateState || !that_updateState) {
        return false;
      }
      if (!this.updateState.equals(that.updateState)) {
        return false;
      }
    }
    boolean this_otaFailure = this.otaFailure != null;
    boolean that_otaFailure = that.otaFailure != null;
    if (this_otaFailure || that_otaFailure) {
      if (!this_otaFailure || !that_otaFailure) {
        return false;
      }
      if (!this.otaFailure.equals(that.otaFailure)) {
        return false;
      }
    }
    // progressPercent counts as always present here, so values are compared regardless of
    // issetFlags; an unset 0 equals a set 0.
    boolean this_progressPercent = true;
    boolean that_progressPercent = true;
    if (this_progressPercent || that_progressPercent) {
      if (!this_progressPercent || !that_progressPercent) {
        return false;
      }
      if (this.progressPercent != that.progressPercent) {
        return false;
      }
    }
    return true;
  }
  
  public int hashCode()
  {
    // Appends a presence flag before each value so null fields still contribute, in step with
    // matches, including ignoring issetFlags for progressPercent.
    HashCodeBuilder builder = new HashCodeBuilder();
    boolean present_updateState = this.updateState != null;
    builder.append(present_updateState);
    if (present_updateState) {
      builder.append(this.updateState);
    }
    boolean present_otaFailure = this.otaFailure != null;
    builder.append(present_otaFailure);
    if (present_otaFailure) {
      builder.append(this.otaFailure);
    }
    boolean present_progressPercent = true;
    builder.append(present_progressPercent);
    if (present_progressPercent) {
      builder.append(this.progressPercent);
    }
    return builder.toHashCode();
  }
  
  public int compareTo(Object other)
  {
    // Objects of different classes order by class name; a null other throws NullPointerException
    // from getClass.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }
    InstallSystemUpdatesStatus typedOther = (InstallSystemUpdatesStatus)other;
    
    int lastComparison = 0;
    

    lastComparison = TBaseHelper.compareTo(this.updateState != null, typedOther.updateState != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.updateState != null)
    {
      lastComparison = TBaseHelper.compareTo(this.updateState, typedOther.updateState);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(this.otaFailure != null, typedOther.otaFailure != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.otaFailure != null)
    {
      lastComparison = TBaseHelper.compareTo(this.otaFailure, typedOther.otaFailure);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Here the set flag is compared first and the value only when this side is set, so set 10
    // against unset 0 differs at the flag step.
    lastComparison = TBaseHelper.compareTo(this.issetFlags[0], typedOther.issetFlags[0]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.issetFlags[0])
    {
      lastComparison = TBaseHelper.compareTo(this.progressPercent, typedOther.progressPercent);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }
  
  public String toString()
  {
    StringBuffer ret = new StringBuffer("InstallSystemUpdatesStatus(");
    
    boolean first = true;
    
    ret.append("updateState:");
    if (this.updateState == null) {
      ret.append("null");
    } else {
      ret.append(this.updateState);
    }
    // first is false by this point, so each separator is written; an empty instance prints
    // InstallSystemUpdatesStatus(updateState:null, otaFailure:null, progressPercent:0).
    first = false;
    if (!first) {
      ret.append(", ");
    }
    ret.append("otaFailure:");
    if (this.otaFailure == null) {
      ret.append("null");
    } else {
      ret.append(this.otaFailure);
    }
    first = false;
    if (!first) {
      ret.append(", ");
    }
    ret.append("progressPercent:");
    ret.append(this.progressPercent);
    first = false;
    ret.append(")");
    return ret.toString();
  }
  
  /**
   * Checks nothing; no field is required.
   */
  public void validate()
    throws TException
  {}
}
