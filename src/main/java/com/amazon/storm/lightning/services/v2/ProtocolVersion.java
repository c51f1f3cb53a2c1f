package com.amazon.storm.lightning.services.v2;

/**
 * Argument and result of Lightning.checkProtocolVersion; only the type is used.
 */
public class ProtocolVersion
{
}
