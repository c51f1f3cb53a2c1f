package com.amazon.frank.devicecontrol.rpc;

/**
 * Result of FrankDeviceControlService.getRecordingList; only the type is used.
 */
public class RecordingListing
{
}
