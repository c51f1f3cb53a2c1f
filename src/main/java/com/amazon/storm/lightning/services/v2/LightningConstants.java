/*
 * Holds two service name strings and three source codes numbered 0 to 2.
 */
package com.amazon.storm.lightning.services.v2;

public class LightningConstants {
   public static final String SERVICE_NAME = "amzn.lightning";
   public static final String STATE_EVENT_SERVICE_NAME = "amzn.lightning.se";
   public static final int SOURCE_NONE = 0;
   public static final int SOURCE_FIRST = 1;
   public static final int SOURCE_SECOND = 2;
}
