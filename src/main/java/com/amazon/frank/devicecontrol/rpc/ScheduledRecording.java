package com.amazon.frank.devicecontrol.rpc;

/**
 * Result of FrankDeviceControlService.getScheduledRecording; only the type is used.
 */
public class ScheduledRecording
{
}
