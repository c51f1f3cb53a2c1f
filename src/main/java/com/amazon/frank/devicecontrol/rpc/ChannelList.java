package com.amazon.frank.devicecontrol.rpc;

/**
 * Result of FrankDeviceControlService.getChannelList; only the type is used.
 */
public class ChannelList
{
}
