package com.amazon.frank.devicecontrol.rpc;

/**
 * Argument of FrankDeviceControlCallback.onRecordingInstructionDatabaseUpdated; only the type is used.
 */
public class RecordingInstructionDatabase
{
}
