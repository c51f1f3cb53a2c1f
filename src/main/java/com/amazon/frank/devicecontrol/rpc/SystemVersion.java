package com.amazon.frank.devicecontrol.rpc;

/**
 * A system version, from getCurrentSystemVersion and onGetSystemUpdatesEvent; only the type is used.
 */
public class SystemVersion
{
}
