package com.amazon.frank.devicecontrol.rpc;

/**
 * Result of FrankDeviceControlService.formatDisk; only the type is used.
 */
public class DiskFormatResult
{
}
