package com.amazon.frank.devicecontrol.rpc;

/**
 * Result of FrankDeviceControlService.exchangeStreamingCertificates; only the type is used.
 */
public class StreamingCertificates
{
}
