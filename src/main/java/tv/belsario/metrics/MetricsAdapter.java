/*
 * Turns SDK events into metrics records and hands them to a shared IMetrics sink. Each public
 * static method creates a private Builder, chains append calls for the event, calls build and
 * passes the result to log. Creating the Builder already captures a snapshot of the workflow entry
 * point, screen type, carrier, network, found devices, geolocation and time zone, so every event
 * carries that base set of properties. The static fields metrics and mEnabled are the only state
 * across calls; log forwards an event only after an init has supplied a sink and enable (or the
 * test init) has turned logging on. The constructor and later appends can write the same key, so
 * the order of the calls decides which write comes last.
 */
package tv.belsario.metrics;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.VideoMetadata;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.core.VideoInfo;
import tv.belsario.environment.Environment;
import tv.belsario.environment.net.info.NetworkInfo;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.sdkutils.UiUtils;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.workflows.common.entryPoint.EntryPointManager;
import tv.belsario.ui.workflows.states.UIWorkflowState;
import tv.belsario.utils.CarrierInfo;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONUtils;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

public class MetricsAdapter {

    /**
     * Tag passed to every Logger call in this class and in its Builder.
     */
    private static final String LOG_TAG = MetricsAdapter.class.getSimpleName();

    /**
     * Sink that log forwards events to. It stays null until an init overload runs, and log refuses
     * every event while it is null.
     */
    private static IMetrics metrics = null;
    /**
     * Logging switch kept apart from the sink. The production init leaves it untouched, so after
     * init(Context) nothing is logged until enable is called.
     */
    private static boolean mEnabled = false;

    /**
     * Creates the production sink from the given context and the ConfigManager singleton. A later
     * call replaces the sink but keeps the current enabled state.
     */
    public static void init(@NonNull Context context) {

        metrics = new BelsarioMetrics(
                context,
                ConfigManager.getInstance());

    }

    /*
     * Only used for testing
     */
    @VisibleForTesting
    public static void init(@NonNull Context context, final IMetrics metricsObject) {

        // Installs the given sink and turns logging on in one step, so tests can log at once
        // without calling enable. The context argument is not used here.
        metrics = metricsObject;
        mEnabled = true;

    }

    public static void enable() {

        // Only flips the switch; the sink stays in place, so disable followed by enable resumes
        // logging with the same sink.
        mEnabled = true;

    }

    public static void disable() {

        // Events logged while disabled are dropped, not queued; log returns false for them.
        mEnabled = false;

    }

    public static void vzbLinkReceived(final String guid,
                                       final String source,
                                       final String sessionId,
                                       final String referrer) {

        // Adds the screen-device availability and selection fields, then the deep-link fields. Any
        // null or empty link argument is recorded as UNKNOWN by appendDeepLinkInfo.
        MetricsProperties metricsProperties = (new Builder())
                .appendIsAllowedScreenDeviceAvailable()
                .appendIsAnyScreenDeviceAvailable()
                .appendIsScreenDeviceSelected()
                .appendSelectedScreenDevice()
                .appendAllowedScreenDevicesList()
                .appendAllScreenDevicesList()
                .appendDeepLinkInfo(guid, source, sessionId, referrer)
                .build();

        log(MetricsEvent.VZB_LINK_RECEIVED, metricsProperties);

    }

    public static void sdkEntry(final VideoInfo videoInfo,
                                final EntryPointManager.EntryPoint entryPoint) {

        // appendEntryPoint runs first. It overwrites the SDK_ENTRY_POINT value that the Builder
        // constructor set from the workflow manager, and it also stores the entry point in the
        // Builder's static field.
        MetricsProperties metricsProperties = (new Builder())
                .appendEntryPoint(entryPoint)
                .appendIsAllowedScreenDeviceAvailable()
                .appendIsAnyScreenDeviceAvailable()
                .appendIsScreenDeviceSelected()
                .appendSelectedScreenDevice()
                .appendAllowedScreenDevicesList()
                .appendAllScreenDevicesList()
                .appendVideoInfo(videoInfo)
                .build();

        log(MetricsEvent.SDK_ENTRY_POINT, metricsProperties);

    }

    public static void deviceSelectionCardShown() {

        // Takes video fields from the requested video, not the current one, because at this card
        // the video has been asked for but may not be playing yet. A null requested video gives
        // UNKNOWN video fields.
        MetricsProperties metricsProperties = (new Builder())
                .appendIsAllowedScreenDeviceAvailable()
                .appendIsAnyScreenDeviceAvailable()
                .appendIsScreenDeviceSelected()
                .appendSelectedScreenDevice()
                .appendAllowedScreenDevicesList()
                .appendAllScreenDevicesList()
                .appendRequestedVideoInfo()
                .build();

        log(MetricsEvent.DEVICE_SELECTION_CARD_SHOWN, metricsProperties);

    }

    public static void castIntroductionCardShown() {

        // Same property set as the device selection card; only the event name differs.
        MetricsProperties metricsProperties = (new Builder())
                .appendIsAllowedScreenDeviceAvailable()
                .appendIsAnyScreenDeviceAvailable()
                .appendIsScreenDeviceSelected()
                .appendSelectedScreenDevice()
                .appendAllowedScreenDevicesList()
                .appendAllScreenDevicesList()
                .appendRequestedVideoInfo()
                .build();

        log(MetricsEvent.CAST_INTRODUCTION_CARD_SHOWN, metricsProperties);

    }

    public static void smartInstallCardShown(@NonNull final DeviceInstance deviceInstance) {

        // Selection fields come from the passed device rather than the current selection model.
        // The card is about that one device even if another device, or none, is selected.
        MetricsProperties metricsProperties = (new Builder())
                .appendIsAllowedScreenDeviceAvailable()
                .appendIsAnyScreenDeviceAvailable()
                .appendIsScreenDeviceSelected(deviceInstance)
                .appendSelectedScreenDevice(deviceInstance)
                .appendAllowedScreenDevicesList()
                .appendAllScreenDevicesList()
                .build();

        log(MetricsEvent.SMART_INSTALL_CARD_SHOWN, metricsProperties);

    }

    public static void multiDeviceSmartInstallCardShown(List<DeviceInstance> installableDevices) {

        // Along with the usual device fields, each installable device is recorded as an object in
        // INSTALLABLE_SCREEN_DEVICES_LIST.
        MetricsProperties metricsProperties = (new Builder())
                .appendIsAllowedScreenDeviceAvailable()
                .appendIsAnyScreenDeviceAvailable()
                .appendIsScreenDeviceSelected()
                .appendSelectedScreenDevice()
                .appendAllowedScreenDevicesList()
                .appendAllScreenDevicesList()
                .appendInstallableScreenDevicesList(installableDevices)
                .build();

        log(MetricsEvent.MULTI_DEVICE_SMART_INSTALL_CARD_SHOWN, metricsProperties);

    }

    public static void cardDismissed(@NonNull final String cardName, @NonNull final String userAction, @Nullable List<DeviceInstance> installableDevices) {

        // Carries no selected-device fields. When installableDevices is null, no installable list
        // key is written; an empty list gives an empty array.
        MetricsProperties metricsProperties = (new Builder())
                .appendIsAllowedScreenDeviceAvailable()
                .appendIsAnyScreenDeviceAvailable()
                .appendAllowedScreenDevicesList()
                .appendAllScreenDevicesList()
                .appendInstallableScreenDevicesList(installableDevices)
                .append(MetricsProperties.Key.CARD_NAME, cardName)
                .append(MetricsProperties.Key.USER_ACTION, userAction)
                .build();

        log(MetricsEvent.CARD_DISMISSED, metricsProperties);

    }

    public static void castIconCardHelpTapped() {

        // Records only availability and the two device-type lists, on top of the defaults the
        // Builder constructor adds.
        MetricsProperties metricsProperties = (new Builder())
                .appendIsAllowedScreenDeviceAvailable()
                .appendIsAnyScreenDeviceAvailable()
                .appendAllowedScreenDevicesList()
                .appendAllScreenDevicesList()
                .build();

        log(MetricsEvent.CAST_ICON_CARD_HELP_TAPPED, metricsProperties);

    }

    public static void deviceSelected() {

        // The only event here that records AUTO_SELECTED, which tells whether the workflow picked
        // the device by itself.
        MetricsProperties metricsProperties = (new Builder())
                .appendIsAllowedScreenDeviceAvailable()
                .appendIsAnyScreenDeviceAvailable()
                .appendIsScreenDeviceSelected()
                .appendSelectedScreenDevice()
                .appendIsAutoSelectedScreenDevice()
                .appendAllowedScreenDevicesList()
                .appendAllScreenDevicesList()
                .appendRequestedVideoInfo()
                .build();

        log(MetricsEvent.DEVICE_SELECTED, metricsProperties);

    }

    public static void logStage(final MetricsEvent metricsEvent,
                                final long stageTime,
                                final long totalTime,
                                final MetricsProperties payload) {

        // The payload is appended after the device fields, so a payload entry with the same key is
        // written later. The two stage times are written last. Payload keys that are not Key
        // constant names are skipped by append(MetricsProperties).
        MetricsProperties metricsProperties = (new Builder())
                .appendIsAllowedScreenDeviceAvailable()
                .appendIsAnyScreenDeviceAvailable()
                .appendSelectedScreenDevice()
                .appendIsScreenDeviceSelected()
                .appendAllowedScreenDevicesList()
                .appendAllScreenDevicesList()
                .append(payload)
                .append(MetricsProperties.Key.PREVIOUS_STAGE_TIME, stageTime)
                .append(MetricsProperties.Key.TOTAL_STAGE_TIME, totalTime)
                .build();

        log(metricsEvent, metricsProperties);

    }

    public static void logStage(final MetricsEvent metricsEvent,
                                final long stageTime,
                                final long totalTime) {

        // A null payload is ignored by append(MetricsProperties), so this gives the same record
        // without extra entries.
        logStage(metricsEvent, stageTime, totalTime, null);

    }

    public static void logStageFailure(final MetricsEvent metricsEvent,
                                       final MetricsEvent currentStage,
                                       final long currentStageTime,
                                       final long totalTime,
                                       final BelsarioError error) {

        // Failures record the literal "NONE" as the cancellation value, so cancelled and failed
        // records keep the same set of keys.
        logStageCancelledOrFailure(metricsEvent, currentStage, currentStageTime, totalTime, "NONE", error);

    }

    public static void logStageFailure(final MetricsEvent metricsEvent,
                                       final MetricsEvent currentStage,
                                       final long currentStageTime,
                                       final long totalTime,
                                       final BelsarioError error,
                                       final DeviceInstance deviceInstance,
                                       final MetricsProperties payload) {

        // Same as the shorter failure overload, but it lets the caller name the device and add
        // payload entries.
        logStageCancelledOrFailure(metricsEvent, currentStage, currentStageTime, totalTime, "NONE", error, deviceInstance, payload);

    }

    public static void logStageCancelled(final MetricsEvent metricsEvent,
                                         final MetricsEvent currentStage,
                                         final long currentStageTime,
                                         final long totalTime,
                                         final String cancellationValue) {

        // Passing a null error makes FAILURE_VALUE the string form of Key.NONE, which marks this
        // record as a cancellation.
        logStageCancelledOrFailure(metricsEvent, currentStage, currentStageTime, totalTime, cancellationValue, null);

    }

    public static void logStageCancelled(final MetricsEvent metricsEvent,
                                         final MetricsEvent currentStage,
                                         final long currentStageTime,
                                         final long totalTime,
                                         final String cancellationValue,
                                         final DeviceInstance deviceInstance,
                                         final MetricsProperties payload) {

        // A null device here is replaced by the current selection in the full overload.
        logStageCancelledOrFailure(metricsEvent, currentStage, currentStageTime, totalTime, cancellationValue, null, deviceInstance, payload);

    }

    public static void logStageCancelledOrFailure(final MetricsEvent metricsEvent,
                                                  final MetricsEvent currentStage,
                                                  final long currentStageTime,
                                                  final long totalTime,
                                                  final String cancellationValue,
                                                  final BelsarioError error) {

        // Null device and payload: the current selection is used and no extra entries are added.
        logStageCancelledOrFailure(metricsEvent, currentStage, currentStageTime, totalTime, cancellationValue, error, null, null);

    }

    /**
     * Every cancel and failure overload ends here. It resolves the device, formats the failure
     * value, and logs a stage record with the current stage and times.
     */
    public static void logStageCancelledOrFailure(final MetricsEvent metricsEvent,
                                                  final MetricsEvent currentStage,
                                                  final long currentStageTime,
                                                  final long totalTime,
                                                  final String cancellationValue,
                                                  final BelsarioError error,
                                                  @Nullable DeviceInstance deviceInstance,
                                                  @Nullable final MetricsProperties payload) {

        if (null == deviceInstance) {

            // Falls back to the current selection. If nothing is selected, the device stays null
            // and the selection fields become UNKNOWN / false.
            deviceInstance = CurrentDeviceModelFactory.getInstance().getSelectedDevice();

        }

        // Without an error the value is the string form of Key.NONE. With an error it is the error
        // name, plus ":" and the message when there is one. For example, name TIMEOUT with message
        // "no reply" gives "TIMEOUT:no reply", and TIMEOUT with a null message gives "TIMEOUT".
        String failureValue = MetricsProperties.Key.NONE.toString();
        if (null != error) {

            String errorName = error.getError();
            String reason = (null != error.getMessage() ? ":" + error.getMessage() : "");
            failureValue = errorName + reason;

        }

        // The same resolved device feeds both the selected-device fields and
        // IS_SCREEN_DEVICE_SELECTED, so the two stay consistent even when the caller passes a
        // device other than the current selection.
        MetricsProperties metricsProperties = (new Builder())
                .appendIsAllowedScreenDeviceAvailable()
                .appendIsAnyScreenDeviceAvailable()
                .appendSelectedScreenDevice(deviceInstance)
                .appendIsScreenDeviceSelected(deviceInstance)
                .appendAllowedScreenDevicesList()
                .appendAllScreenDevicesList()
                .append(payload)
                .append(MetricsProperties.Key.CURRENT_STAGE, currentStage)
                .append(MetricsProperties.Key.CURRENT_STAGE_TIME, currentStageTime)
                .append(MetricsProperties.Key.TOTAL_STAGE_TIME, totalTime)
                .append(MetricsProperties.Key.CANCELLATION_VALUE, cancellationValue)
                .append(MetricsProperties.Key.FAILURE_VALUE, failureValue)
                .build();

        log(metricsEvent, metricsProperties);

    }

    public static void logFailure(final MetricsEvent metricsEvent,
                                  final MetricsProperties payload,
                                  final DeviceInstance deviceInstance) {

        // A lighter record: no availability or device lists, only the constructor defaults, the
        // given device, video fields and the payload. A null device gives UNKNOWN type,
        // manufacturer and model.
        MetricsProperties metricsProperties = (new Builder())
                .appendSelectedScreenDevice(deviceInstance)
                .appendVideoInfo()
                .append(payload)
                .build();

        log(metricsEvent, metricsProperties);

    }

    public static void newTVView(final VideoInfo videoInfo) {

        // Video fields come from the given VideoInfo. If it is null, VIDEO_ID, VIDEO_TITLE and
        // VIDEO_IS_LIVE become UNKNOWN.
        MetricsProperties metricsProperties = (new Builder())
                .appendIsAllowedScreenDeviceAvailable()
                .appendIsAnyScreenDeviceAvailable()
                .appendIsScreenDeviceSelected()
                .appendSelectedScreenDevice()
                .appendAllowedScreenDevicesList()
                .appendAllScreenDevicesList()
                .appendVideoInfo(videoInfo)
                .build();

        log(MetricsEvent.NEW_TV_VIEW, metricsProperties);

    }

    public static void newMobileView(final VideoInfo videoInfo) {

        // The static type VideoInfo makes Java choose the VideoInfo overload below, not the Object
        // one. So this logs at once, without fetching metadata, with VIA_SMART_PLAY set to true.
        newMobileView(videoInfo, null, true);

    }

    /**
     * Fetches the metadata for the app video object before logging the view.
     *
     * @param appVideoObject the app video object passed to the SDK
     * @param smartPlayOptions  options passed around in the SDK
     * @param isFromSmartPlay whether the view came from smart play
     */
    public static void newMobileView(final Object appVideoObject,
                                     final SmartPlayOptions smartPlayOptions,
                                     final boolean isFromSmartPlay) {

        // Wraps the app's object in a new VideoInfo so its metadata can be fetched before the
        // fields are read.
        final VideoInfo videoInfo = new VideoInfo();
        videoInfo.setAppVideoObject(appVideoObject);
        // The event is logged only from the callback, so it is delayed until the fetch finishes.
        // On failure only a warning is logged and no view event is recorded.
        videoInfo.fetchMetadata(new ICommandCallback<VideoMetadata>() {
            @Override
            public void onSuccess(VideoMetadata videoMetadata) {
                // videoInfo has static type VideoInfo, so this call goes to the VideoInfo overload
                // and does not fetch again.
                MetricsAdapter.newMobileView(videoInfo, smartPlayOptions, isFromSmartPlay);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(LOG_TAG, "Not logging new mobile view. Got error while trying to fetch metadata for " + appVideoObject);
            }
        });

    }

    public static void newMobileView(final VideoInfo videoInfo,
                                     final SmartPlayOptions smartPlayOptions,
                                     final boolean isFromSmartPlay) {

        // The smart-play fields are added only when options are given. VIA_SMART_PLAY is always
        // written, whatever its value.
        MetricsProperties metricsProperties = (new Builder())
                .appendIsAllowedScreenDeviceAvailable()
                .appendIsAnyScreenDeviceAvailable()
                .appendIsScreenDeviceSelected()
                .appendSelectedScreenDevice()
                .appendAllowedScreenDevicesList()
                .appendAllScreenDevicesList()
                .appendVideoInfo(videoInfo)
                .appendSmartPlayOptions(smartPlayOptions)
                .append(MetricsProperties.Key.VIA_SMART_PLAY, isFromSmartPlay)
                .build();

        log(MetricsEvent.NEW_MOBILE_VIEW, metricsProperties);

    }

    public static void deviceDiscoveryStarted() {

        // The default network ID is used as distinct_id, so discovery events are grouped per
        // network rather than per device.
        String networkId = Environment.getNetworkManager().getDefaultNetworkId();
        MetricsProperties metricsProperties = (new Builder())
                .append(MetricsProperties.Key.distinct_id, networkId)
                .build();

        log(MetricsEvent.DEVICE_DISCOVERY_STARTED, metricsProperties);

    }

    public static void deviceDiscoveryUpdated() {

        // Same record as the started event; it is also sent from newDeviceDiscovered for each WAN
        // or WiFi device that gets past the per-device limit.
        String networkId = Environment.getNetworkManager().getDefaultNetworkId();
        MetricsProperties metricsProperties = (new Builder())
                .append(MetricsProperties.Key.distinct_id, networkId)
                .build();

        log(MetricsEvent.DEVICE_DISCOVERY_UPDATED, metricsProperties);
    }

    public static void newDeviceDiscovered(final DeviceInstance discoveredDevice) {

        // Null devices are ignored, so appendDevice below can read fields without checks.
        if (null == discoveredDevice) {
            return;
        }

        // 3 is passed as the fallback to the config lookup for the per-device limit.
        long limitFromConfig = 3;
        ConfigManager configMgr = ConfigManager.getInstance();
        limitFromConfig = configMgr.getFeatureIntegerConfig("metricsParams.deviceDiscoveredEventLimit", (int) limitFromConfig);
        // Caps the events per device instance. With a limit of 3, counts 0, 1 and 2 pass and
        // become 1, 2 and 3; the fourth call sees 3 < 3 fail and returns. The count rises before
        // log is called, so calls made while logging is disabled still use up the limit.
        if (discoveredDevice.mDeviceDiscoveredEventCount < limitFromConfig) {

            discoveredDevice.mDeviceDiscoveredEventCount++;
        } else {
            Logger.v(LOG_TAG, "Not logging device discovered. Exceeds per device limit = " + limitFromConfig);
            return;
        }

        if (DeviceType.WAN_DEVICE == discoveredDevice.mBelsarioDeviceType
                || DeviceType.WIFI_DEVICE == discoveredDevice.mBelsarioDeviceType) {

            // WAN and WiFi discoveries also send a network-level update, before the device event
            // itself.
            deviceDiscoveryUpdated();

        }

        // The record carries this device's details and the phone's own friendly name. Unlike most
        // events, it has no selection or availability fields.
        MetricsProperties props = (new Builder())
                .appendDevice(discoveredDevice)
                .appendRemoteFriendlyName()
                .build();

        // Placeholders stay in place unless the controller branch below replaces them.
        props.put(MetricsProperties.Key.VZB_SCREEN_APP_ID, "UNKNOWN");
        props.put(MetricsProperties.Key.SCREEN_REQUIRES_APP_INSTALL, "UNKNOWN");
        props.put(MetricsProperties.Key.SCREEN_APP_INSTALLED, "UNKNOWN");

        // Final copies so the anonymous callback can reach the record and the device. They point
        // to the same objects as props and discoveredDevice.
        final MetricsProperties properties = props;
        final DeviceInstance device = discoveredDevice;

        // When the install status has to be fetched, the event is logged from the callback instead
        boolean appendInstallStatus = false;
        // Install facts are looked up only for typed devices that config allows and that have a
        // controller; other devices keep the UNKNOWN placeholders.
        if (!discoveredDevice.getDeviceType().equals(DeviceType.UNKNOWN)
                && discoveredDevice.isAllowedByConfig()
                && null != discoveredDevice.mDeviceController) {

            boolean requiresAppInstall = discoveredDevice.mDeviceController.requiresAppInstall();
            props.put(MetricsProperties.Key.SCREEN_REQUIRES_APP_INSTALL, requiresAppInstall);
            // An empty app ID is recorded as UNKNOWN rather than an empty string.
            props.put(MetricsProperties.Key.VZB_SCREEN_APP_ID,
                    null == discoveredDevice.mDeviceController
                            || discoveredDevice.mDeviceController.getAppID().isEmpty() ? "UNKNOWN" : discoveredDevice.mDeviceController.getAppID());

            if (requiresAppInstall) {

                // Set so the synchronous log at the end is skipped and the event is logged once,
                // from the callback.
                appendInstallStatus = true;

                discoveredDevice.mDeviceController.isAppInstalled(new ICommandCallback<Boolean>() {

                    @Override
                    public void onSuccess(Boolean aBoolean) {

                        // The result is unboxed into a primitive before it is logged and recorded.
                        boolean isAppInstalled = aBoolean;
                        Logger.d(LOG_TAG, "isAppInstalled on " + device.getDeviceType() + (isAppInstalled ? " : YES" : " : NO"));
                        properties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED, isAppInstalled);
                        log(MetricsEvent.DEVICE_DISCOVERED, properties);

                    }

                    @Override
                    public void onFailure(BelsarioError error) {

                        Logger.d(LOG_TAG, "Failed to fetch AppInstall status for " + device.getDeviceType() + " error " + error);
                        // A failed lookup records the app as not installed and still logs the
                        // event, so the discovery is not lost.
                        properties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED, false);
                        log(MetricsEvent.DEVICE_DISCOVERED, properties);

                    }

                });

            }

        }

        if (false == appendInstallStatus) {

            // Covers devices that need no install or were not checked; for these the event is
            // logged at once with what is known.
            log(MetricsEvent.DEVICE_DISCOVERED, props);

        }

    }

    /**
     * Returns true only when the event went to the sink, which needs both a sink and the switch
     * on. Otherwise it logs which of the two was missing and returns false.
     */
    public static boolean log(final MetricsEvent metricsEvent, final MetricsProperties metricsProperties) {

        if (null != metrics && mEnabled) {

            Logger.d(LOG_TAG, String.format("Logging %s event", metricsEvent.name()));
            metrics.log(metricsEvent, metricsProperties);
            return true;

        } else {

            Logger.d(LOG_TAG, String.format("Failed to log %s event.\nStatus: initialized = %s, enabled = %s", metricsEvent.name(), (null != metrics), mEnabled));
            return false;

        }
    }

    /**
     * Gathers properties for a single event into its own MetricsProperties. The constructor fills
     * in defaults; the append methods add event fields and return this so calls can be chained.
     */
    private static class Builder {

        private MetricsProperties mProperties;
        private GeoProvider mGeoProvider;
        /**
         * Static, so a value set by appendEntryPoint lasts across all builders, not just the one
         * that set it.
         */
        private static EntryPointManager.EntryPoint mEntryPoint = EntryPointManager.EntryPoint.UNKNOWN;

        /**
         * The order matters. appendDefaults writes SDK_ENTRY_POINT from the last workflow entry
         * point; addFlowAttributes then overwrites it with the workflow state's entry point when
         * an entry point manager exists. Geolocation and time zone come last.
         */
        Builder () {

            mProperties = new MetricsProperties();
            appendDefaults();
            addFlowAttributes();
            appendGeoLocation();
            appendTimeZone();

        }

        private void appendDefaults() {

            // First source of SDK_ENTRY_POINT; it survives only if no entry point manager has been
            // created yet.
            EntryPointManager.EntryPoint lastWorkflowEntryPoint = BelsarioUi.getWorkflowManager().getLastWorkflowEntryPoint();
            mProperties.put(MetricsProperties.Key.SDK_ENTRY_POINT, lastWorkflowEntryPoint.toString());
            MetricsProperties.Key screenType = MetricsProperties.Key.UNKNOWN;
            // With no application context the screen type stays UNKNOWN. The same possibly null
            // context is still passed to CarrierInfo.
            Context context = BelsarioContext.getInstance().getApplicationContext();
            if (null != context) {
                screenType = UiUtils.isPhone(context) ?
                        MetricsProperties.Key.mobile :
                        MetricsProperties.Key.tablet;
            }
            mProperties.put(MetricsProperties.Key.REMOTE_DEVICE_SCREEN_TYPE, screenType);
            mProperties.put(MetricsProperties.Key.REMOTE_SDK_VERSION, "6.6.9-rc5");
            mProperties.put(MetricsProperties.Key.REMOTE_OS_VERSION, Build.VERSION.RELEASE);
            // Records the opposite of the foreground flag, so true means the app was in the
            // background when the event was built.
            mProperties.put(MetricsProperties.Key.REMOTE_APP_IN_BACKGROUND, !AppStateMonitor.getInstance().isAppInForeground());

            CarrierInfo carrierInfo = new CarrierInfo(context);

            mProperties.put(MetricsProperties.Key.REMOTE_DEVICE_REGISTERED_CARRIERS,
                    carrierInfo.getRegisteredCarriers());
            mProperties.put(MetricsProperties.Key.REMOTE_DEVICE_CURRENT_CARRIERS,
                    carrierInfo.getCurrentCarriers());


            // Network details are read only while connected to a local network. Otherwise the
            // empty defaults become UNKNOWN and the WiFi-on count stays 0.
            int wifiOnCount = 0;
            NetworkInfo networkInfo = Environment.getNetworkInfo();
            String remoteNetworkSessionId = networkInfo.getSessionId();
            boolean connectedToLocalNetwork = networkInfo.isConnectedToLocalNetwork();
            String ssid = "";
            String bssid = "";
            String externalIPv4 = "";
            String IPv6 = "";
            if (connectedToLocalNetwork) {

                wifiOnCount = Environment.getNetworkManager().getWifiOnCount();
                ssid = networkInfo.getSsid();
                bssid = networkInfo.getBssid();

                try {

                    // A ConfigDBException leaves the address empty, which is recorded as UNKNOWN
                    // below, so a config read error never stops the event.
                    externalIPv4 = ConfigManager.getInstance().getExternalIPV4Address();

                } catch (ConfigDBException ex) {

                    externalIPv4 = "";

                }

                try {

                    IPv6 = ConfigManager.getInstance().getIPv6Address();

                } catch (ConfigDBException ex) {

                    IPv6 = "";

                }

            }
            mProperties.put(MetricsProperties.Key.WIFI_CONNECTED, connectedToLocalNetwork);
            // Null or empty values are all turned into UNKNOWN, so these keys are always present
            // with a non-empty value.
            mProperties.put(MetricsProperties.Key.WIFI_SSID, TextUtils.isEmpty(ssid) ? "UNKNOWN" : ssid);
            mProperties.put(MetricsProperties.Key.WIFI_BSSID, TextUtils.isEmpty(bssid) ? "UNKNOWN" : bssid);
            mProperties.put(MetricsProperties.Key.WIFI_ON_COUNT, wifiOnCount);
            mProperties.put(MetricsProperties.Key.EXTERNAL_IP_ADDRESS, TextUtils.isEmpty(externalIPv4) ? "UNKNOWN" : externalIPv4);
            mProperties.put(MetricsProperties.Key.IPV6_ADDRESS, TextUtils.isEmpty(IPv6) ? "UNKNOWN" : IPv6);
            mProperties.put(MetricsProperties.Key.REMOTE_NETWORK_SESSION_ID, TextUtils.isEmpty(remoteNetworkSessionId) ? "UNKNOWN" : remoteNetworkSessionId);

            List<String> wans = new ArrayList<>();
            List<String> wifis = new ArrayList<>();
            Collection<DeviceInstance> instances = DeviceCache.getInstance().getFoundDeviceList();
            // Describe each found WAN and WiFi device
            for (DeviceInstance instance : instances) {

                // Each found device becomes one string of the form
                // id::…--fn::…--man::…--modname::…--modnum::…--snum::…. String.format writes any
                // null field as the text null.
                String description = String.format("id::%s--fn::%s--man::%s--modname::%s--modnum::%s--snum::%s", instance.mBelsarioUniqueDeviceID, instance.mFriendlyName, instance.mManufacturer, instance.mModelName, instance.mModelNumber, instance.mSerialNumber);
                // Only WAN and WiFi devices are listed; other device types are read but left out
                // of both lists.
                if (instance.mBelsarioDeviceType == DeviceType.WAN_DEVICE) {

                    wans.add(description);

                } else if (instance.mBelsarioDeviceType == DeviceType.WIFI_DEVICE) {

                    wifis.add(description);

                }

            }
            mProperties.put(MetricsProperties.Key.WANS, wans);
            mProperties.put(MetricsProperties.Key.WIFIS, wifis);

        }

        /**
         * Overwrites SDK_ENTRY_POINT with the live workflow's entry point. It also records that
         * workflow's smart-play options, which are skipped when they are null.
         */
        private void addFlowAttributes() {

            EntryPointManager epm = BelsarioUi.getWorkflowManager().getLastCreatedEntryPointManager();
            if (null != epm) {

                UIWorkflowState workflowState = epm.getWorkflowState();
                mProperties.put(MetricsProperties.Key.SDK_ENTRY_POINT, workflowState.getEntryPoint());
                appendSmartPlayOptions(workflowState.getSmartPlayOptions());

            }

        }

        /**
         * Writes the key as given, so it replaces whatever the constructor or an earlier append
         * wrote under that key.
         */
        Builder append(MetricsProperties.Key key, Object value) {

            mProperties.put(key, value);
            return this;

        }

        /**
         * Copies another record into this one by turning each key name back into a Key constant. A
         * name that is not a constant makes valueOf throw; that entry is logged and skipped, and
         * the rest are still copied. A null record changes nothing.
         */
        Builder append(MetricsProperties metricsProperties) {

            if (null == metricsProperties) {
                return this;
            }

            Iterator<String> keyIterator = metricsProperties.getProperties().keys();
            while (keyIterator.hasNext()) {

                try {

                    String key = keyIterator.next();
                    Object value = metricsProperties.getProperties().get(key);
                    mProperties.put(MetricsProperties.Key.valueOf(key), value);

                } catch (Exception e) {

                    Logger.w(LOG_TAG, e.getLocalizedMessage());

                }

            }

            return this;

        }


        /**
         * Starts from the device name from IDUtils and switches to the Bluetooth adapter name when
         * BLUETOOTH permission is granted. On hardware without Bluetooth the default adapter is
         * null; the exception is caught and the earlier name is kept.
         */
        Builder appendRemoteFriendlyName() {

            String remoteFriendlyName = IDUtils.getMyDeviceName();

            try {

                Context context = BelsarioContext.getInstance().getApplicationContext();
                if (null != context) {

                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {

                        remoteFriendlyName = BluetoothAdapter.getDefaultAdapter().getName();

                    }

                }

            } catch (Exception e) {

                Logger.w(LOG_TAG, e.getLocalizedMessage());

            }

            mProperties.put(MetricsProperties.Key.REMOTE_FRIENDLY_NAME, remoteFriendlyName);

            return this;

        }

        /**
         * Formats the current date with the default time zone and locale. If formatting throws, an
         * empty string is recorded rather than UNKNOWN.
         */
        Builder appendTimeZone() {

            String timezone = "";

            try {

                timezone = (new SimpleDateFormat("ZZZZ")).format(new Date());

            } catch (Exception e) {

                Logger.w(LOG_TAG, e.getLocalizedMessage());

            }

            mProperties.put(MetricsProperties.Key.TIMEZONE, timezone);

            return this;

        }


        /**
         * mGeoProvider is null on every new Builder, so each event creates a new GeoProvider when
         * a context exists. Without a context, both coordinates become UNKNOWN.
         */
        Builder appendGeoLocation() {

            if (null == mGeoProvider) {

                Context context = BelsarioContext.getInstance().getApplicationContext();
                if (null != context) {

                    mGeoProvider = new GeoProvider(context);

                }

            }

            double latitude = (null != mGeoProvider ? mGeoProvider.getLatitude() : 0.0);
            double longitude = (null != mGeoProvider ? mGeoProvider.getLongitude() : 0.0);

            // An exact 0.0 counts as unknown, each coordinate on its own. Latitude 0.0 with
            // longitude 12.5 gives GEO_LAT UNKNOWN and GEO_LONG "12.5".
            String geoLat = (latitude != 0.0 ? String.valueOf(latitude) : "UNKNOWN");
            String geoLong = (longitude != 0.0 ? String.valueOf(longitude) : "UNKNOWN");

            mProperties.put(MetricsProperties.Key.GEO_LAT, geoLat);
            mProperties.put(MetricsProperties.Key.GEO_LONG, geoLong);

            return this;

        }

        /**
         * Replaces the constructor's SDK_ENTRY_POINT and also updates the static field shared by
         * all builders.
         */
        Builder appendEntryPoint(final EntryPointManager.EntryPoint entryPoint) {

            mEntryPoint = entryPoint;
            mProperties.put(MetricsProperties.Key.SDK_ENTRY_POINT, mEntryPoint.toString());

            return this;

        }

        Builder appendIsAllowedScreenDeviceAvailable() {

            // True when at least one allowed device is cached; an empty cache gives false.
            boolean isAllowedDeviceFound = DeviceCache.getInstance().getAllowedDeviceCount() > 0;
            mProperties.put(MetricsProperties.Key.IS_ALLOWED_SCREEN_DEVICE_AVAILABLE, isAllowedDeviceFound);

            return this;

        }

        Builder appendIsAnyScreenDeviceAvailable() {

            // Counts every found device, allowed or not, so this can be true while the allowed
            // flag is false.
            boolean isAnyDeviceFound = DeviceCache.getInstance().getFoundDeviceCount() > 0;
            mProperties.put(MetricsProperties.Key.IS_ANY_SCREEN_DEVICE_AVAILABLE, isAnyDeviceFound);

            return this;

        }

        /**
         * Records one DeviceType per found device, in the cache's iteration order. Two devices of
         * the same type appear twice, and an empty cache gives an empty array.
         */
        Builder appendAllScreenDevicesList() {

            Iterator<DeviceInstance> deviceInstanceIterator = DeviceCache.getInstance().getFoundDeviceList().iterator();
            JSONArray devices = new JSONArray();

            while (deviceInstanceIterator.hasNext()) {

                DeviceType deviceType = deviceInstanceIterator.next().getDeviceType();
                devices.put(deviceType);

            }

            mProperties.put(MetricsProperties.Key.ALL_SCREEN_DEVICES_LIST, devices);

            return this;

        }

        Builder appendAllowedScreenDevicesList() {

            // Same form as the full list, but only allowed devices; it is always a subset of the
            // found devices that the cache reports.
            Iterator<DeviceInstance> deviceInstanceIterator = DeviceCache.getInstance().getAllowedDeviceList().iterator();
            JSONArray devices = new JSONArray();

            while (deviceInstanceIterator.hasNext()) {

                DeviceType deviceType = deviceInstanceIterator.next().getDeviceType();
                devices.put(deviceType);

            }

            mProperties.put(MetricsProperties.Key.ALLOWED_SCREEN_DEVICES_LIST, devices);

            return this;

        }

        /**
         * Describes a discovered device. Unlike appendSelectedScreenDevice, it does not leave out
         * the local device. Optional fields are written only when non-null, so missing values are
         * left out instead of shown as UNKNOWN. The caller must pass a non-null device.
         */
        Builder appendDevice(DeviceInstance device) {
            mProperties.put(MetricsProperties.Key.distinct_id, device.mBelsarioUniqueDeviceID);
            mProperties.put(MetricsProperties.Key.SCREEN_DEVICE_ID, device.mBelsarioUniqueDeviceID);
            mProperties.put(MetricsProperties.Key.SCREEN_ALLOWED_STATUS, device.getAllowStatus().name());
            mProperties.put(MetricsProperties.Key.SCREEN_DEVICE_FILTERED, device.isFiltered);
            if (device.mIdfa != null) {

                mProperties.put(MetricsProperties.Key.SCREEN_IDFA, device.mIdfa);

            }
            if (device.mFriendlyName != null) {

                mProperties.put(MetricsProperties.Key.SCREEN_FRIENDLY_NAME, device.mFriendlyName);

            }
            if (device.mSerialNumber != null) {

                mProperties.put(MetricsProperties.Key.SCREEN_SERIAL_NUMBER, device.mSerialNumber);

            }
            if (device.mWifiSSID != null) {

                mProperties.put(MetricsProperties.Key.SCREEN_WIFI_SSID, device.mWifiSSID);

            }
            if (device.mWifiBSSID != null) {

                mProperties.put(MetricsProperties.Key.SCREEN_WIFI_BSSID, device.mWifiBSSID);

            }
            if (device.mWifiMac != null) {

                mProperties.put(MetricsProperties.Key.SCREEN_WIFI_MAC_ADDRESS, device.mWifiMac);

            }
            if (device.mEthMac != null) {

                mProperties.put(MetricsProperties.Key.SCREEN_ETH_MAC_ADDRESS, device.mEthMac);

            }
            if (device.mMacAddress != null) {

                mProperties.put(MetricsProperties.Key.SCREEN_MAC_ADDRESS, device.mMacAddress);

            }
            if (device.mDeviceVersion != null) {

                mProperties.put(MetricsProperties.Key.SCREEN_DEVICE_VERSION, device.mDeviceVersion);

            }
            if (null != device.mModelName) {

                mProperties.put(MetricsProperties.Key.SCREEN_MODEL_NAME, device.mModelName);

            }
            if (null != device.mModelNumber) {

                mProperties.put(MetricsProperties.Key.SCREEN_MODEL_NUMBER, device.mModelNumber);

            }
            if (null != device.mManufacturer) {

                mProperties.put(MetricsProperties.Key.SCREEN_MANUFACTURER, device.mManufacturer);

            }
            if (null != device.getDeviceType()) {

                // Written as the type name string here, whereas appendSelectedScreenDevice writes
                // the DeviceType value itself.
                mProperties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, device.getDeviceType().name());

            }


            if (null != device.getRealIP()) {

                mProperties.put(MetricsProperties.Key.SCREEN_INTERNAL_IP, device.getRealIP());

            }

            return this;

        }

        Builder appendSelectedScreenDevice() {

            // Uses the current selection from CurrentDeviceModelFactory.
            appendSelectedScreenDevice(getSelectedDevice());

            return this;

        }

        /**
         * Describes the device the user is casting to. A null device or the local device counts as
         * no selection: type, manufacturer and model become UNKNOWN and the other screen fields
         * are not written.
         */
        Builder appendSelectedScreenDevice(final DeviceInstance selectedDevice) {

            DeviceType screenDeviceType = DeviceType.UNKNOWN;
            String screenDeviceManufacturer = "UNKNOWN";
            String screenDeviceModel = "UNKNOWN";

            if (null != selectedDevice && !DeviceInstance.getLocalDevice().equals(selectedDevice)) {
                screenDeviceType = selectedDevice.getDeviceType();
                // These may be null for a real device; they are written as null, not UNKNOWN,
                // because the UNKNOWN defaults are replaced here.
                screenDeviceManufacturer = selectedDevice.mManufacturer;
                screenDeviceModel = selectedDevice.mModelName;
                mProperties.put(MetricsProperties.Key.SCREEN_DEVICE_ID, selectedDevice.mBelsarioUniqueDeviceID);
                mProperties.put(MetricsProperties.Key.SCREEN_ALLOWED_STATUS, selectedDevice.getAllowStatus().name());
                if (selectedDevice.mIdfa != null) {

                    mProperties.put(MetricsProperties.Key.SCREEN_IDFA, selectedDevice.mIdfa);

                }
                if (selectedDevice.mFriendlyName != null) {

                    mProperties.put(MetricsProperties.Key.SCREEN_FRIENDLY_NAME, selectedDevice.mFriendlyName);

                }
                if (selectedDevice.mSerialNumber != null) {

                    mProperties.put(MetricsProperties.Key.SCREEN_SERIAL_NUMBER, selectedDevice.mSerialNumber);

                }
                if (selectedDevice.mWifiSSID != null) {

                    mProperties.put(MetricsProperties.Key.SCREEN_WIFI_SSID, selectedDevice.mWifiSSID);

                }
                if (selectedDevice.mWifiBSSID != null) {

                    mProperties.put(MetricsProperties.Key.SCREEN_WIFI_BSSID, selectedDevice.mWifiBSSID);

                }
                if (selectedDevice.mWifiMac != null) {

                    mProperties.put(MetricsProperties.Key.SCREEN_WIFI_MAC_ADDRESS, selectedDevice.mWifiMac);

                }
                if (selectedDevice.mEthMac != null) {

                    mProperties.put(MetricsProperties.Key.SCREEN_ETH_MAC_ADDRESS, selectedDevice.mEthMac);

                }
                if (selectedDevice.mMacAddress != null) {

                    mProperties.put(MetricsProperties.Key.SCREEN_MAC_ADDRESS, selectedDevice.mMacAddress);

                }
                if (selectedDevice.mDeviceVersion != null) {

                    mProperties.put(MetricsProperties.Key.SCREEN_DEVICE_VERSION, selectedDevice.mDeviceVersion);

                }
                if (selectedDevice.mModelNumber != null) {

                    mProperties.put(MetricsProperties.Key.SCREEN_MODEL_NUMBER, selectedDevice.mModelNumber);

                }
                if (null != selectedDevice.getRealIP()) {

                    mProperties.put(MetricsProperties.Key.SCREEN_INTERNAL_IP, selectedDevice.getRealIP());

                }
            }

            // Written after the branch so these three keys appear on every record that calls this
            // method, selected or not.
            mProperties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, screenDeviceType);
            mProperties.put(MetricsProperties.Key.SCREEN_MANUFACTURER, screenDeviceManufacturer);
            mProperties.put(MetricsProperties.Key.SCREEN_MODEL_NAME, screenDeviceModel);

            return this;

        }

        Builder appendIsAutoSelectedScreenDevice() {

            boolean autoSelected = false;
            // With no entry point manager, or no device the workflow picked by itself,
            // AUTO_SELECTED is false.
            EntryPointManager epm = BelsarioUi.getWorkflowManager().getLastCreatedEntryPointManager();
            if (null != epm) {

                UIWorkflowState workflowState = epm.getWorkflowState();
                DeviceInstance deviceInstance = workflowState.getAutomaticDeviceSelectionState().getAutomaticallySelectedDeviceInstance();
                autoSelected = (null != deviceInstance);

            }
            mProperties.put(MetricsProperties.Key.AUTO_SELECTED, autoSelected);
            return this;

        }

        Builder appendIsScreenDeviceSelected() {

            // Reads the selection freshly rather than sharing the lookup made by
            // appendSelectedScreenDevice; both read the same model.
            return appendIsScreenDeviceSelected(getSelectedDevice());

        }

        Builder appendIsScreenDeviceSelected(final DeviceInstance deviceInstance) {

            boolean isScreenDeviceSelected = false;
            // Uses the same null and local-device rule as appendSelectedScreenDevice, so the flag
            // is true exactly when that method writes the detailed screen fields.
            if (null != deviceInstance && !DeviceInstance.getLocalDevice().equals(deviceInstance)) {

                isScreenDeviceSelected = true;

            }
            mProperties.put(MetricsProperties.Key.IS_SCREEN_DEVICE_SELECTED, isScreenDeviceSelected);
            return this;

        }

        Builder appendVideoInfo() {

            // Use currently playing video if present
            // if not, use the requested video if present
            // if none exists, then there's nothing to add to the payload
            VideoInfo currentVideoInfo = getCurrentVideoInfo();
            VideoInfo videoInfo = (null != currentVideoInfo ? currentVideoInfo : getRequestedVideoInfo());
            if (null != videoInfo) {

                return appendVideoInfo(videoInfo);

            }

            return this;

        }

        Builder appendCurrentVideoInfo() {

            // Unlike the no-argument appendVideoInfo, a null current video still writes the three
            // video keys as UNKNOWN.
            return appendVideoInfo(CurrentVideoModel.getInstance().getCurrentVideo());

        }

        Builder appendRequestedVideoInfo() {

            // A null requested video likewise writes UNKNOWN video fields rather than nothing.
            return appendVideoInfo(CurrentVideoModel.getInstance().getRequestedVideo());

        }

        Builder appendVideoInfo(final VideoInfo videoInfo) {

            // The UNKNOWN defaults are kept only for a null VideoInfo; otherwise the values come
            // from the object as they are.
            String videoID = "UNKNOWN";
            String videoTitle = "UNKNOWN";
            String videoIsLive = "UNKNOWN";

            if (videoInfo != null) {

                videoID = videoInfo.getGUID();
                videoTitle = videoInfo.getTitle();
                // The live flag is stored as the text "true" or "false" so that it has the same
                // type as the UNKNOWN default.
                videoIsLive = String.valueOf(videoInfo.isLive());

            }

            mProperties.put(MetricsProperties.Key.VIDEO_ID, videoID);
            mProperties.put(MetricsProperties.Key.VIDEO_TITLE, videoTitle);
            mProperties.put(MetricsProperties.Key.VIDEO_IS_LIVE, videoIsLive);
            // Both helpers return at once on a null VideoInfo, so a missing video adds no custom
            // keys.
            appendCustomMetadata(videoInfo);
            appendCustomStreamInfo(videoInfo);

            return this;

        }

        Builder appendSmartPlayOptions(SmartPlayOptions smartPlayOptions) {

            // With no options, neither the smart-notification flag nor the card visibility is
            // written.
            if (null == smartPlayOptions) {
                return this;
            }
            boolean isFromSmartNotification = smartPlayOptions.isFromSmartNotification;
            Logger.v(LOG_TAG, "Adding flow parameter isFromSmartNotification = " + isFromSmartNotification);
            mProperties.put(MetricsProperties.Key.IS_FROM_SMARTNOTIFICATION, isFromSmartNotification);
            // Maps each visibility constant to a short label. A constant not listed in the switch
            // keeps the ShowHideBasedOnConfiguration label.
            String smartPlayCardVisibilityValue  = "ShowHideBasedOnConfiguration";
            switch (smartPlayOptions.smartPlayCardVisibility) {
                case SmartPlayCardVisibilityShowHideBasedOnConfiguration:
                    smartPlayCardVisibilityValue = "ShowHideBasedOnConfiguration";
                    break;
                case SmartPlayCardVisibilityForceShow:
                    smartPlayCardVisibilityValue = "ForceShow";
                    break;
                case SmartPlayCardVisibilityForceHide:
                    smartPlayCardVisibilityValue = "ForceHide";
                    break;
            }
            mProperties.put(MetricsProperties.Key.SMART_PLAY_CARD_VISIBILITY, smartPlayCardVisibilityValue);

            return this;

        }

        Builder appendCustomMetadata(final VideoInfo videoInfo) {

            if (null == videoInfo) {
                return this;
            }

            // Runs only when custom metadata exists and has at least one entry; otherwise nothing
            // is added.
            if (null != videoInfo.getMetadata() && videoInfo.getMetadata().getCustomMetadata().length() > 0) {

                JSONObject flattened = new JSONObject();

                try {

                    // Turns nested JSON into a single level of keys so it can be merged into the
                    // flat record. If flattening throws, whatever was already flattened is still
                    // prefixed and merged below.
                    JSONUtils.flatten(null, videoInfo.getMetadata().getCustomMetadata(), flattened);

                } catch (JSONException e) {

                    Logger.e(LOG_TAG, "Error flattening custommetadata keys : " + e.getLocalizedMessage());

                }

                // Key names get the CUSTOM_METADATA prefix joined with "_", which sets them apart
                // from the fixed Key names.
                JSONObject prefixed = JSONUtils.prefixAttributeKeysWith("CUSTOM_METADATA", "_", flattened);
                mProperties.combine(prefixed);

            }

            return this;

        }

        Builder appendCustomStreamInfo(final VideoInfo videoInfo) {

            if (null == videoInfo) {
                return this;
            }

            // Same steps as the custom metadata, applied to the stream info's custom entries.
            if (null != videoInfo.getStreamInfo() && videoInfo.getStreamInfo().getCustomStreamInfo().length() > 0) {

                JSONObject flattened = new JSONObject();

                try {

                    JSONUtils.flatten(null, videoInfo.getStreamInfo().getCustomStreamInfo(), flattened);

                } catch (JSONException e) {

                    Logger.e(LOG_TAG, "Error flattening customstreaminfo keys : " + e.getLocalizedMessage());

                }

                // The CUSTOM_STREAMINFO prefix keeps stream keys separate from metadata keys with
                // the same name.
                JSONObject prefixed = JSONUtils.prefixAttributeKeysWith("CUSTOM_STREAMINFO", "_", flattened);
                mProperties.combine(prefixed);

            }

            return this;

        }

        Builder appendDeepLinkInfo(final String guid,
                                   final String source,
                                   final String sessionId,
                                   final String referrer) {

            // Each link field is tested on its own. For example, guid "abc" with a null source
            // gives VIDEO_ID "abc" and SOURCE_APPLICATION UNKNOWN.
            String videoID = (null != guid && false == guid.isEmpty() ? guid : "UNKNOWN");
            mProperties.put(MetricsProperties.Key.VIDEO_ID, videoID);

            String sourceApplication = (null != source && false == source.isEmpty() ? source : "UNKNOWN");
            mProperties.put(MetricsProperties.Key.SOURCE_APPLICATION, sourceApplication);

            String remoteSessionID = (null != sessionId && false == sessionId.isEmpty() ? sessionId : "UNKNOWN");
            mProperties.put(MetricsProperties.Key.REMOTE_SESSION_ID, remoteSessionID);

            String remoteReferrer = (null != referrer && false == referrer.isEmpty() ? referrer : "UNKNOWN");
            mProperties.put(MetricsProperties.Key.REMOTE_REFERRER, remoteReferrer);

            return this;

        }

        MetricsProperties build() {

            // Returns the builder's own record, not a copy, which is why newDeviceDiscovered can
            // keep adding keys to it after build.
            return mProperties;

        }

        private DeviceInstance getSelectedDevice() {

            // The selection model is asked each time, so one event can see a different selection
            // than the previous event did.
            return CurrentDeviceModelFactory.getInstance().getSelectedDevice();

        }

        private VideoInfo getCurrentVideoInfo() {

            // May be null when nothing is playing; appendVideoInfo() then tries the requested
            // video.
            return CurrentVideoModel.getInstance().getCurrentVideo();

        }

        private VideoInfo getRequestedVideoInfo() {

            return CurrentVideoModel.getInstance().getRequestedVideo();

        }

        public Builder appendInstallableScreenDevicesList(List<DeviceInstance> installableDevices) {

            // A null list writes no key; an empty list writes an empty array.
            if (null != installableDevices) {

                JSONArray installableScreenDevices = new JSONArray();
                for (DeviceInstance device : installableDevices) {

                    JSONObject deviceObject = new JSONObject();
                    try {
                        // Each device becomes an object with five fields. org.json drops a key
                        // whose value is null, so missing names or IPs are simply absent. If a put
                        // throws, the partly filled object is still added to the array.
                        deviceObject.put(MetricsProperties.Key.SCREEN_DEVICE_ID.name(), device.mBelsarioUniqueDeviceID);
                        deviceObject.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE.name(), device.getDeviceType().name());
                        deviceObject.put(MetricsProperties.Key.SCREEN_FRIENDLY_NAME.name(), device.mFriendlyName);
                        deviceObject.put(MetricsProperties.Key.SCREEN_MODEL_NAME.name(), device.mModelName);
                        deviceObject.put(MetricsProperties.Key.SCREEN_INTERNAL_IP.name(), device.getRealIP());
                    } catch (JSONException e) {

                        Logger.e(LOG_TAG, "Error appending metrics property", e);

                    }

                    installableScreenDevices.put(deviceObject);

                }

                mProperties.put(MetricsProperties.Key.INSTALLABLE_SCREEN_DEVICES_LIST, installableScreenDevices);

            }

            return this;
        }
    }
}
