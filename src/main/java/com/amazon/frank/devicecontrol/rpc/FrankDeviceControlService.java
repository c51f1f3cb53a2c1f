/*
 * Declares the request side of device control: registering event endpoints, reading and writing
 * settings, running channel scans, scheduling, keeping, deleting and restoring recordings,
 * querying device, network and storage state, and driving system updates, streaming certificates,
 * signaling and disk formatting. Every method is two-way under TFunctionMetadata, with one field
 * id per parameter numbered from 1 and an empty list for parameterless calls. Most mutating calls
 * return a bare int, while queries return dedicated result types. Endpoints are passed as
 * ServiceEndpoint, through addCallback and removeCallback or through two register calls that also
 * take a device, version and timestamp.
 */
package com.amazon.frank.devicecontrol.rpc;

import com.amazon.whisperplay.ServiceEndpoint;
import com.amazon.whisperplay.thrift.TException;
import com.amazon.whisperplay.thrift.TFunctionMetadata;

import java.util.List;
import java.util.Map;

public interface FrankDeviceControlService {
  @TFunctionMetadata(oneway=false, ids={1})
  public boolean addCallback(ServiceEndpoint endpoint)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1})
  public boolean removeCallback(ServiceEndpoint endpoint)
    throws TException;
  
  /**
   * Unlike addCallback, this registration carries deviceId, version and timestamp alongside the
   * endpoint; the matching deregisterForRIUpdates takes nothing at all.
   */
  @TFunctionMetadata(oneway=false, ids={1, 2, 3, 4})
  public boolean registerForRIUpdates(String deviceId, String version, long timestamp, ServiceEndpoint endpoint)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={})
  public boolean deregisterForRIUpdates()
    throws TException;
  
  /**
   * Same shape as registerForRIUpdates, with its own parameterless deregister call.
   */
  @TFunctionMetadata(oneway=false, ids={1, 2, 3, 4})
  public boolean registerForRPUpdates(String deviceId, String version, long timestamp, ServiceEndpoint endpoint)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={})
  public boolean deregisterForRPUpdates()
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2, 3})
  public Setting getSetting(String deviceId, String namespace, String key)
    throws TException;
  
  /**
   * Reads several keys from one namespace in one call; getSetting is the single-key form with the
   * same deviceId and namespace.
   */
  @TFunctionMetadata(oneway=false, ids={1, 2, 3})
  public GetSettingsResult getSettings(String deviceId, String namespace, List<String> keys)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2, 3, 4})
  public int putSetting(String deviceId, String namespace, String key, String value)
    throws TException;
  
  /**
   * Writes a map of plain strings; putSettings2 takes the same map with OptionalString values, and
   * putSetting writes one key. All three return an int.
   */
  @TFunctionMetadata(oneway=false, ids={1, 2, 3})
  public int putSettings(String deviceId, String namespace, Map<String, String> settings)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2, 3})
  public int putSettings2(String deviceId, String namespace, Map<String, OptionalString> settings)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1})
  public int startChannelScan(String deviceId)
    throws TException;
  
  /**
   * Takes an explicit channel list, whereas startChannelScan and cancelChannelScan take only
   * deviceId.
   */
  @TFunctionMetadata(oneway=false, ids={1, 2})
  public int startQuickChannelScan(String deviceId, List<Integer> channels)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1})
  public int cancelChannelScan(String deviceId)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1})
  public ChannelList getChannelList(String deviceId)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1})
  public DeviceInfo getDeviceInfo(String deviceId)
    throws TException;
  
  /**
   * getDeviceInfo and getDeviceInformation take the same argument but return different types,
   * DeviceInfo and DeviceInformation.
   */
  @TFunctionMetadata(oneway=false, ids={1})
  public DeviceInformation getDeviceInformation(String deviceId)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2})
  public boolean getHistoricalSignalStrength(String deviceId, String channelId)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1})
  public DeviceStatus getDeviceStatus(String deviceId)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1})
  public StorageInfo getAvailableStorageInfo(String deviceId)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2})
  public int triggerDeviceReset(String deviceId, ResetRequest request)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2})
  public int triggerLogUpload(String deviceId, String reason)
    throws TException;
  
  /**
   * scheduleRecording2 replaces the conflict group with ScheduleOptions and adds a clientId; both
   * return an int.
   */
  @TFunctionMetadata(oneway=false, ids={1, 2})
  public int scheduleRecording(RecordingInstruction instruction, ScheduleRecordingConflictGroup conflictGroup)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2, 3})
  public int scheduleRecording2(RecordingInstruction instruction, ScheduleOptions options, String clientId)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1})
  public int removeScheduledRecording(String recordingId)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1})
  public int removeAllScheduledRecordings(String deviceId)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2})
  public ScheduledRecording getScheduledRecording(String deviceId, String recordingId)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2, 3})
  public UpcomingSchedule getUpcomingSchedule(String deviceId, long startTime, long endTime)
    throws TException;
  
  /**
   * The only call here whose first parameter is an int requestId, and it returns a RecordNowResult
   * rather than an int.
   */
  @TFunctionMetadata(oneway=false, ids={1, 2})
  public RecordNowResult recordNow(int requestId, RecordingInstruction instruction)
    throws TException;
  
  /**
   * Six parameters under ids 1 to 6: recordingIds and options are lists, profile and priority
   * plain ints.
   */
  @TFunctionMetadata(oneway=false, ids={1, 2, 3, 4, 5, 6})
  public int prepareMobileCopy(String deviceId, List<String> recordingIds, int profile, int priority, List<String> options, String clientId)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1})
  public MobileCopy getMobileCopy(String copyId)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1})
  public int stopRecording(String recordingId)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2})
  public int cacheTsb(String deviceId, int duration)
    throws TException;
  
  /**
   * The lifetime calls from here on share the deviceId and recordingId shape and an int result:
   * delete, restore and really-delete, plus set and clear pairs for keep-until and keep-forever,
   * where only keepRecordUntil adds a long.
   */
  @TFunctionMetadata(oneway=false, ids={1, 2})
  public int deleteRecording(String deviceId, String recordingId)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2, 3})
  public int keepRecordUntil(String deviceId, String recordingId, long until)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2})
  public int clearKeepRecordUntil(String deviceId, String recordingId)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2})
  public int keepRecordForever(String deviceId, String recordingId)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2})
  public int clearKeepRecordForever(String deviceId, String recordingId)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2})
  public int restoreRecording(String deviceId, String recordingId)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2})
  public int reallyDeleteRecording(String deviceId, String recordingId)
    throws TException;
  
  /**
   * The device-wide form of reallyDeleteRecording, taking no recordingId.
   */
  @TFunctionMetadata(oneway=false, ids={1})
  public int reallyDeleteAllRecordings(String deviceId)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2, 3})
  public RecordingListing getRecordingList(String deviceId, int page, String filter)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1})
  public OngoingRecordingsResult getOngoingRecordings(String deviceId)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2})
  public Recording getRecording(String deviceId, String recordingId)
    throws TException;
  
  /**
   * Keyed by an int conflictId plus recordingId, and takes the same ScheduleOptions type as
   * scheduleRecording2.
   */
  @TFunctionMetadata(oneway=false, ids={1, 2, 3})
  public ConflictResolution tryToResolveConflict(int conflictId, String recordingId, ScheduleOptions options)
    throws TException;
  
  /**
   * Returns NetworkInformation2, while onNetworkUpdated in the callback interface delivers
   * NetworkInformation.
   */
  @TFunctionMetadata(oneway=false, ids={1})
  public NetworkInformation2 getNetworkInformation(String deviceId)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2})
  public DvrItems getDVRItems(String deviceId, long since)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1})
  public StreamingSessions getOngoingStreamingSessions(String deviceId)
    throws TException;
  
  /**
   * Takes no deviceId, so no argument scopes the result to a device.
   */
  @TFunctionMetadata(oneway=false, ids={})
  public ActiveNotifications getActiveNotifications()
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1})
  public SystemVersion getCurrentSystemVersion(String deviceId)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2})
  public int getSystemUpdates(String deviceId, String channel)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2, 3})
  public int installSystemUpdates(String deviceId, String version, long scheduledTime)
    throws TException;
  
  /**
   * No parameters and a void result, yet two-way, so the caller still waits for the call to
   * complete or throw TException.
   */
  @TFunctionMetadata(oneway=false, ids={})
  public void invokeCallback()
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2})
  public StreamingCertificates exchangeStreamingCertificates(String deviceId, List<String> certificates)
    throws TException;
  
  @TFunctionMetadata(oneway=false, ids={1, 2, 3})
  public SignalingResult sendSignalingData(String deviceId, String sessionId, String data)
    throws TException;
  
  /**
   * Answers directly with a DiskFormatResult; the callback interface separately declares
   * onFormatDiskFinished with a long result.
   */
  @TFunctionMetadata(oneway=false, ids={1, 2})
  public DiskFormatResult formatDisk(String deviceId, String diskId)
    throws TException;
}
