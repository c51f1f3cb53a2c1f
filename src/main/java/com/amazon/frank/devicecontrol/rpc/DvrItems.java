package com.amazon.frank.devicecontrol.rpc;

/**
 * Result of FrankDeviceControlService.getDVRItems; only the type is used.
 */
public class DvrItems
{
}
