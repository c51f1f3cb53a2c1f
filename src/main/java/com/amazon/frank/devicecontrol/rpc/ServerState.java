/*
 * Maps three server states to the int codes 0 to 2 and back. Lookup by code or by exact name
 * returns null when nothing matches.
 */
package com.amazon.frank.devicecontrol.rpc;

public enum ServerState
{
  STARTED(0), 
  OTA_UNAVAILABLE_EXCEPTION(1), 
  NO_MATCH_FOR_MANIFEST_ID(2);

  private final int value;

  private ServerState(int value)
  {
    this.value = value;
  }
  public int getValue() { return this.value; }

  /**
   * For example, 1 gives OTA_UNAVAILABLE_EXCEPTION, while 3 or -1 gives null.
   */
  public static ServerState findByValue(int value)
  {
    switch (value) {
    case 0:
      return STARTED;
    case 1:
      return OTA_UNAVAILABLE_EXCEPTION;
    case 2:
      return NO_MATCH_FOR_MANIFEST_ID;
    }
    return null;
  }

  /**
   * Matching is exact and case-sensitive. A null name matches nothing and returns null.
   */
  public static ServerState findByName(String name)
  {
    if ("STARTED".equals(name)) {
      return STARTED;
    }
    if ("OTA_UNAVAILABLE_EXCEPTION".equals(name)) {
      return OTA_UNAVAILABLE_EXCEPTION;
    }
    if ("NO_MATCH_FOR_MANIFEST_ID".equals(name)) {
      return NO_MATCH_FOR_MANIFEST_ID;
    }
    return null;
  }
}
