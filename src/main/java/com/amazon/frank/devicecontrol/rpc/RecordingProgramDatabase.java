package com.amazon.frank.devicecontrol.rpc;

/**
 * Argument of FrankDeviceControlCallback.onRecordingProgramDatabaseUpdated; only the type is used.
 */
public class RecordingProgramDatabase
{
}
