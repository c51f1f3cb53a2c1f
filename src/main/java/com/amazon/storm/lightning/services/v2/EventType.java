package com.amazon.storm.lightning.services.v2;

import org.apache.thrift.orig.TEnum;

/**
 * The input type of a KeyEvent2; only EV_BTN is used.
 */
public enum EventType
  implements TEnum
{
  EV_BTN(0);

  private final int value;

  private EventType(int value)
  {
    this.value = value;
  }
  public int getValue() { return this.value; }

  /**
   * Returns null for an unknown int.
   */
  public static EventType findByValue(int value)
  {
    switch (value) {
    case 0:
      return EV_BTN;
    }
    return null;
  }
}
