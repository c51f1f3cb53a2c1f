package com.amazon.storm.lightning.services.v2;

/**
 * The superclass of EventUnion; none of its members is used.
 */
public class PropertyMap
{
}
