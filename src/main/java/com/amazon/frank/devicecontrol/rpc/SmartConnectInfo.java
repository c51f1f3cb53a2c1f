package com.amazon.frank.devicecontrol.rpc;

/**
 * The smart-connect part of a NetworkInformation. None of its fields is used,
 * so it has none and all instances are equal.
 */
public class SmartConnectInfo
{
  public SmartConnectInfo()
  {
  }

  public SmartConnectInfo(SmartConnectInfo other)
  {
  }

  public boolean equals(Object that)
  {
    return that instanceof SmartConnectInfo && isEqualTo((SmartConnectInfo)that);
  }

  public boolean isEqualTo(SmartConnectInfo that)
  {
    return that != null;
  }

  public int hashCode()
  {
    return 0;
  }

  /**
   * Different classes are ordered by class name. A null argument throws NullPointerException.
   */
  public int compareTo(Object other)
  {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }
    return 0;
  }

  public String toString()
  {
    return "SmartConnectInfo()";
  }
}
