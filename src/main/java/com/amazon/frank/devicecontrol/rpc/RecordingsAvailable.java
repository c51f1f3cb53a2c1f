package com.amazon.frank.devicecontrol.rpc;

/**
 * Argument of FrankDeviceControlCallback.onRecordingsAvailable; only the type is used.
 */
public class RecordingsAvailable
{
}
