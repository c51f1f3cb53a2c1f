package com.amazon.frank.devicecontrol.rpc;

/**
 * Result of FrankDeviceControlService.getNetworkInformation; only the type is used.
 */
public class NetworkInformation2
{
}
