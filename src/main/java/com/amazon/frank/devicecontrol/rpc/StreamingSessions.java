package com.amazon.frank.devicecontrol.rpc;

/**
 * Result of FrankDeviceControlService.getOngoingStreamingSessions; only the type is used.
 */
public class StreamingSessions
{
}
