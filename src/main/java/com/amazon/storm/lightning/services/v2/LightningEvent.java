/*
 * Maps twelve events to the int codes 0 to 11 and back. Unlike the other enums here, both lookups
 * fall back to Unknown instead of null, so callers never receive null.
 */
package com.amazon.storm.lightning.services.v2;

import android.text.TextUtils;

public enum LightningEvent {
   Unknown(0),
   ServerIsReady(1),
   Tutorial(2),
   KeyboardShow(3),
   KeyboardHide(4),
   MouseModeOn(5),
   MouseModeOff(6),
   InactivityTimeOut(7),
   Heartbeat(8),
   PinShow(9),
   PinDismiss(10),
   Volume(11);

   private final int value;

   private LightningEvent(int value) {
      this.value = value;
   }

   public int getValue() {
      return this.value;
   }

   /**
    * Code 0 shares the default branch. 11 gives Volume, while 12 or -1 gives Unknown.
    */
   public static LightningEvent findByValue(int value) {
      switch(value) {
      case 0:
      default:
         return Unknown;
      case 1:
         return ServerIsReady;
      case 2:
         return Tutorial;
      case 3:
         return KeyboardShow;
      case 4:
         return KeyboardHide;
      case 5:
         return MouseModeOn;
      case 6:
         return MouseModeOff;
      case 7:
         return InactivityTimeOut;
      case 8:
         return Heartbeat;
      case 9:
         return PinShow;
      case 10:
         return PinDismiss;
      case 11:
         return Volume;
      }
   }

   public static LightningEvent findByName(String name) {
      // TextUtils.isEmpty is true for both null and "". This guard keeps a null name out of the
      // string switch, which would throw NullPointerException.
      if(TextUtils.isEmpty(name)) {
         return Unknown;
      } else {
         // Matching is case-sensitive, so "volume" gives Unknown. The name "Unknown" has no case
         // of its own but reaches Unknown through default.
         switch(name) {
         case "ServerIsReady":
            return ServerIsReady;
         case "Tutorial":
            return Tutorial;
         case "KeyboardShow":
            return KeyboardShow;
         case "KeyboardHide":
            return KeyboardHide;
         case "MouseModeOn":
            return MouseModeOn;
         case "MouseModeOff":
            return MouseModeOff;
         case "InactivityTimeOut":
            return InactivityTimeOut;
         case "Heartbeat":
            return Heartbeat;
         case "PinShow":
            return PinShow;
         case "PinDismiss":
            return PinDismiss;
         case "Volume":
            return Volume;
         default:
            return Unknown;
         }
      }
   }
}
