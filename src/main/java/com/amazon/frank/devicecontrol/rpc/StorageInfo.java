package com.amazon.frank.devicecontrol.rpc;

/**
 * Result of FrankDeviceControlService.getAvailableStorageInfo; only the type is used.
 */
public class StorageInfo
{
}
