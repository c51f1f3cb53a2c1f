/*
 * Gives the three key actions the int codes 0 to 2 and implements TEnum, so Thrift can encode them
 * through getValue.
 */
package com.amazon.storm.lightning.services.v2;

import org.apache.thrift.orig.TEnum;

public enum KeyAction
  implements TEnum
{
  ACTION_UP(0), 
  ACTION_DOWN(1), 
  ACTION_DOWN_UP(2);

  private final int value;

  private KeyAction(int value)
  {
    this.value = value;
  }
  public int getValue() { return this.value; }

  /**
   * Any code outside 0 to 2 returns null, so callers must check the result before using it.
   */
  public static KeyAction findByValue(int value)
  {
    switch (value) {
    case 0:
      return ACTION_UP;
    case 1:
      return ACTION_DOWN;
    case 2:
      return ACTION_DOWN_UP;
    }
    return null;
  }
}
