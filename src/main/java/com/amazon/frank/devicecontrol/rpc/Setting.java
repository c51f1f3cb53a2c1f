package com.amazon.frank.devicecontrol.rpc;

/**
 * Result of FrankDeviceControlService.getSetting; only the type is used.
 */
public class Setting
{
}
