package com.amazon.frank.devicecontrol.rpc;

/**
 * Result of FrankDeviceControlService.getMobileCopy; only the type is used.
 */
public class MobileCopy
{
}
