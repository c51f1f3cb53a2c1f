package com.amazon.frank.devicecontrol.rpc;

/**
 * Result of FrankDeviceControlService.getActiveNotifications; only the type is used.
 */
public class ActiveNotifications
{
}
