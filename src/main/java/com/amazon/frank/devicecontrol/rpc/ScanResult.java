package com.amazon.frank.devicecontrol.rpc;

/**
 * Argument of FrankDeviceControlCallback.onScanResult; only the type is used.
 */
public class ScanResult
{
}
