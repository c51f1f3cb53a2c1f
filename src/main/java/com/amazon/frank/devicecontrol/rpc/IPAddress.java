/*
 * Holds an address string and a mask string as a Thrift-style struct with field ids 1 and 2. Each
 * field counts as set when it is non-null, so there are no separate flags. Equality, hashing,
 * ordering and toString all handle address first and then mask. A null field is matched only by
 * another null field.
 */
package com.amazon.frank.devicecontrol.rpc;

import com.amazon.whisperplay.thrift.HashCodeBuilder;
import com.amazon.whisperplay.thrift.TBaseHelper;
import com.amazon.whisperplay.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class IPAddress
{

  @TFieldMetadata(id = 1)
  public String address;

  @TFieldMetadata(id = 2)
  public String mask;

  public IPAddress()
  {
  }

  public IPAddress(String address, String mask)
  {
    this();
    this.address = address;
    this.mask = mask;
  }

  /**
   * Shares the source's String references. Fields that are null in the source stay null here.
   */
  public IPAddress(IPAddress other)
  {
    if (other.address != null) {
      this.address = other.address;
    }
    if (other.mask != null) {
      this.mask = other.mask;
    }
  }

  public IPAddress copy()
  {
    return new IPAddress(this);
  }

  public void clear()
  {
    this.address = null;
    this.mask = null;
  }

  public String getAddress()
  {
    return this.address;
  }

  public void setAddress(String address)
  {
    this.address = address;
  }

  public void unsetAddress()
  {
    this.address = null;
  }

  public boolean isSetAddress()
  {
    return this.address != null;
  }

  public void setAddressIsSet(boolean value)
  {
    // true has no effect because presence is just non-null. false clears the field.
    if (!value)
      this.address = null;
  }

  public String getMask()
  {
    return this.mask;
  }

  public void setMask(String mask)
  {
    this.mask = mask;
  }

  public void unsetMask()
  {
    this.mask = null;
  }

  public boolean isSetMask()
  {
    return this.mask != null;
  }

  public void setMaskIsSet(boolean value)
  {
    if (!value)
      this.mask = null;
  }

  public boolean equals(Object that)
  {
    if (that == null) {
      return false;
    }
    if ((that instanceof IPAddress)) {
      return isEqualTo((IPAddress)that);
    }
    return false;
  }

  public boolean isEqualTo(IPAddress that)
  {
    if (that == null) {
      return false;
    }
    // Both null counts as a match. Exactly one null makes the objects unequal before any string
    // comparison.
    boolean this_present_address = this.address != null;
    boolean that_present_address = that.address != null;

    if ((this_present_address) || (that_present_address))
    {
      if ((!this_present_address) || (!that_present_address)) {
        return false;
      }
      if (!this.address.equals(that.address)) {
        return false;
      }
    }
    boolean this_present_mask = this.mask != null;
    boolean that_present_mask = that.mask != null;

    if ((this_present_mask) || (that_present_mask))
    {
      if ((!this_present_mask) || (!that_present_mask)) {
        return false;
      }
      if (!this.mask.equals(that.mask)) {
        return false;
      }
    }
    return true;
  }

  public int hashCode()
  {
    HashCodeBuilder hcb = new HashCodeBuilder();

    // Presence is appended before each value, so objects with different null patterns feed
    // different inputs to the builder.
    boolean present_address = this.address != null;
    hcb.append(present_address);
    if (present_address) {
      hcb.append(this.address);
    }
    boolean present_mask = this.mask != null;
    hcb.append(present_mask);
    if (present_mask) {
      hcb.append(this.mask);
    }
    return hcb.toHashCode();
  }

  public int compareTo(Object other)
  {
    // Objects of another class are ordered by class name. A null argument throws
    // NullPointerException.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }
    int lastComparison = 0;
    IPAddress typedOther = (IPAddress)other;

    // Presence is compared before content. When both addresses are null the comparison moves
    // straight to mask.
    lastComparison = TBaseHelper.compareTo(this.address != null, typedOther.address != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.address != null) {
      lastComparison = TBaseHelper.compareTo(this.address, typedOther.address);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(this.mask != null, typedOther.mask != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.mask != null) {
      lastComparison = TBaseHelper.compareTo(this.mask, typedOther.mask);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public String toString()
  {
    StringBuffer ret = new StringBuffer("IPAddress(");
    boolean first = true;

    ret.append("address:");
    // A null field is printed as the word null, so an absent field and the literal string "null"
    // look the same in the output.
    if (this.address == null)
      ret.append("null");
    else {
      ret.append(this.address);
    }
    first = false;
    if (!first) ret.append(", ");
    ret.append("mask:");
    if (this.mask == null)
      ret.append("null");
    else {
      ret.append(this.mask);
    }
    first = false;
    ret.append(")");
    return ret.toString();
  }

  /**
   * Performs no checks, so both fields may be null.
   */
  public void validate()
    throws TException
  {
  }
}
