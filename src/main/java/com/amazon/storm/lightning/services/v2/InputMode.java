package com.amazon.storm.lightning.services.v2;

/**
 * Argument of Lightning.relayClientModeChange; only the type is used.
 */
public class InputMode
{
}
