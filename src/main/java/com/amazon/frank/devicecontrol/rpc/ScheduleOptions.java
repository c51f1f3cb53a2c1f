package com.amazon.frank.devicecontrol.rpc;

/**
 * Options of scheduleRecording2 and tryToResolveConflict; only the type is used.
 */
public class ScheduleOptions
{
}
