/*
 * Maps three attempt outcomes to fixed int codes 0, 1 and 2, with reverse lookups by code or by
 * exact constant name.
 */
package com.amazon.frank.devicecontrol.rpc;

public enum AttemptResult
{
  DID_NOT_ATTEMPT(0), 
  SUCCEEDED(1), 
  FAILED(2);
  
  private final int value;
  
  private AttemptResult(int value)
  {
    this.value = value;
  }
  
  public int getValue()
  {
    return this.value;
  }
  
  public static AttemptResult findByValue(int value)
  {
    switch (value)
    {
    case 0: 
      return DID_NOT_ATTEMPT;
    case 1: 
      return SUCCEEDED;
    case 2: 
      return FAILED;
    }
    // Codes outside 0 to 2, such as 3 or -1, fall through the switch and return null rather than
    // throwing.
    return null;
  }
  
  public static AttemptResult findByName(String name)
  {
    if ("DID_NOT_ATTEMPT".equals(name)) {
      return DID_NOT_ATTEMPT;
    }
    if ("SUCCEEDED".equals(name)) {
      return SUCCEEDED;
    }
    if ("FAILED".equals(name)) {
      return FAILED;
    }
    return null;
  }
}
