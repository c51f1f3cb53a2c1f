package com.amazon.frank.devicecontrol.rpc;

/**
 * Result of FrankDeviceControlService.getUpcomingSchedule; only the type is used.
 */
public class UpcomingSchedule
{
}
