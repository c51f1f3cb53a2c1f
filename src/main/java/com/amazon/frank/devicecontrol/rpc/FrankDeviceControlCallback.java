/*
 * Declares callback methods for events about channel scans, recordings, scheduling, transcoding,
 * system updates, signaling data and disk formatting, plus notification, device status, network
 * and database pushes. Each method carries TFunctionMetadata whose ids list gives one field id per
 * parameter, numbered from 1 in declaration order, and is empty when the method takes none. Only
 * the two device-reset triggers are oneway; every other method is two-way and may throw
 * TException. Two events also have a numbered second variant that takes a different argument type.
 */
package com.amazon.frank.devicecontrol.rpc;

import com.amazon.whisperplay.thrift.TException;
import com.amazon.whisperplay.thrift.TFunctionMetadata;

public interface FrankDeviceControlCallback {
  @TFunctionMetadata(oneway=false, ids={1, 2, 3})
  public void onScanResult(String deviceId, int status, ScanResult scanResult)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2, 3})
  public void onScanProgress(String deviceId, int current, int total)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2, 3})
  public void onRecordingEvent(String deviceId, String recordingId, int eventType)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2, 3})
  public void onRecordedProgramEvent(String deviceId, String programId, int eventType)
    throws TException;
  
  /**
   * Carries no deviceId, unlike most events here; onSchedulingEvent2 is the same shape with a
   * ScheduleRecordingResult2 argument, and any implementation has to provide both.
   */
  @TFunctionMetadata(oneway=false, ids={1})
  public void onSchedulingEvent(ScheduleRecordingResult result)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1})
  public void onSchedulingEvent2(ScheduleRecordingResult2 result)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2})
  public void onRemoveScheduledRecordingEvent(String recordingId, int status)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1})
  public void onRemoveAllScheduledRecordingsEvent(int status)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2, 3})
  public void onUpcomingRecordingEvent(String recordingId, int eventType, int value)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1})
  public void onImminentTunerLoss(ConflictDescription conflict)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2})
  public void onRecordingsAvailable(String deviceId, RecordingsAvailable recordings)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2})
  public void onSystemNotificationReceived(String deviceId, NotificationInfo notification)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2})
  public void onSystemNotificationCancelled(String deviceId, NotificationInfo notification)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2})
  public void onDeviceStatusUpdated(String deviceId, DeviceStatus status)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2})
  public void onNetworkUpdated(String deviceId, NetworkInformation network)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2, 3})
  public void onTranscodingEvent(String deviceId, int eventType, String recordingId)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2})
  public void onTranscodingProgress(String deviceId, int progress)
    throws TException;
  
  /**
   * Oneway with no parameters, so the caller does not wait for a reply; onTriggerDeviceReset2 is
   * the same call carrying a ResetRequest.
   */
  @TFunctionMetadata(oneway=true, ids={})
  public void onTriggerDeviceReset()
    throws TException;
  
  @TFunctionMetadata(oneway=true, ids={1})
  public void onTriggerDeviceReset2(ResetRequest request)
    throws TException;
  
  /**
   * Both update events pair an int status with a payload, a SystemVersion here and a ServerState
   * below; a third method takes an InstallSystemUpdatesStatus instead.
   */
  @TFunctionMetadata(oneway=false, ids={1, 2, 3})
  public void onGetSystemUpdatesEvent(String deviceId, int status, SystemVersion version)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2, 3})
  public void onInstallSystemUpdatesEvent(String deviceId, int status, ServerState state)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2})
  public void onInstallSystemUpdatesStatusEvent(String deviceId, InstallSystemUpdatesStatus status)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1})
  public void onGreeted(String deviceId)
    throws TException;
  
  /**
   * Takes no arguments and has an empty ids list, so the call itself names no device.
   */
  @TFunctionMetadata(oneway=false, ids={})
  public void onStreamingCertificateUpdated()
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1})
  public void onRecordingInstructionDatabaseUpdated(RecordingInstructionDatabase database)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1})
  public void onRecordingProgramDatabaseUpdated(RecordingProgramDatabase database)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1})
  public void onRecordingProgramDiffUpdateUnavailable(String deviceId)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1})
  public void onRecordingInstructionDiffUpdateUnavailable(String deviceId)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2, 3})
  public void onRespondWithSignalingData(String deviceId, String sessionId, String data)
    throws TException;
  
  /**
   * The result arrives as a long rather than the int status most other events use.
   */
  @TFunctionMetadata(oneway=false, ids={1, 2})
  public void onFormatDiskFinished(String deviceId, long result)
    throws TException;
}
