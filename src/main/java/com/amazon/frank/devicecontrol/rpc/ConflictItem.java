package com.amazon.frank.devicecontrol.rpc;

/**
 * One item of a ScheduleRecordingConflictGroup. None of its fields is used,
 * so it has none and all instances are equal.
 */
public class ConflictItem
{
  public ConflictItem()
  {
  }

  public ConflictItem(ConflictItem other)
  {
  }

  public boolean equals(Object that)
  {
    return that instanceof ConflictItem;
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
    return "ConflictItem()";
  }
}
