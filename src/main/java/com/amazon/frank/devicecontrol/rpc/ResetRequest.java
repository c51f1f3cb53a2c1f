package com.amazon.frank.devicecontrol.rpc;

/**
 * A device reset request, for triggerDeviceReset and onTriggerDeviceReset2; only the type is used.
 */
public class ResetRequest
{
}
