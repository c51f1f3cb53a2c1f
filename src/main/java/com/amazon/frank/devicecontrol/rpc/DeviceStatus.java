package com.amazon.frank.devicecontrol.rpc;

/**
 * A device's status, from getDeviceStatus and onDeviceStatusUpdated; only the type is used.
 */
public class DeviceStatus
{
}
