package com.amazon.frank.devicecontrol.rpc;

/**
 * Result of FrankDeviceControlService.getRecording; only the type is used.
 */
public class Recording
{
}
