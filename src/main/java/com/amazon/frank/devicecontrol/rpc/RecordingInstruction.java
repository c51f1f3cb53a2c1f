package com.amazon.frank.devicecontrol.rpc;

/**
 * What to record, held by the scheduling results. None of its fields is used,
 * so it has none and all instances are equal.
 */
public class RecordingInstruction
{
  public RecordingInstruction()
  {
  }

  public RecordingInstruction(RecordingInstruction other)
  {
  }

  public boolean isEqualTo(RecordingInstruction that)
  {
    return that != null;
  }

  public boolean equals(Object that)
  {
    return that instanceof RecordingInstruction && isEqualTo((RecordingInstruction) that);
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
    return "RecordingInstruction()";
  }
}
