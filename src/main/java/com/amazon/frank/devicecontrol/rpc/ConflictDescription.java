package com.amazon.frank.devicecontrol.rpc;

/**
 * The conflicts of a ScheduleRecordingResult2. None of its fields is used,
 * so it has none and all instances are equal.
 */
public class ConflictDescription
{
  public ConflictDescription()
  {
  }

  public ConflictDescription(ConflictDescription other)
  {
  }

  public boolean equals(Object that)
  {
    return that instanceof ConflictDescription && isEqualTo((ConflictDescription)that);
  }

  public boolean isEqualTo(ConflictDescription that)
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
    return "ConflictDescription()";
  }
}
