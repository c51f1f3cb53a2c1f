package com.amazon.frank.devicecontrol.rpc;

/**
 * Result of FrankDeviceControlService.getDeviceInformation; only the type is used.
 */
public class DeviceInformation
{
}
