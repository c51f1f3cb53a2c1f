package com.amazon.frank.devicecontrol.rpc;

/**
 * Result of FrankDeviceControlService.tryToResolveConflict; only the type is used.
 */
public class ConflictResolution
{
}
