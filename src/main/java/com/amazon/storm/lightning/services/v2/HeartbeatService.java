package com.amazon.storm.lightning.services.v2;

/**
 * The service that Lightning and LightningStateEventServer extend; none of its calls is used.
 */
public abstract interface HeartbeatService
{
}
