package com.amazon.frank.devicecontrol.rpc;

/**
 * Result of FrankDeviceControlService.getDeviceInfo; only the type is used.
 */
public class DeviceInfo
{
}
