/*
 * Turns SDK lifecycle moments into named analytics events, each with a property set, and hands
 * them to an IMetrics sink. Each public event method builds its properties through the nested
 * Builder, which reads device and video state from the static fields set by the constructor. The
 * methods then pass the event and its properties to the private log gate, which drops the event
 * unless a sink exists and the adapter is enabled. Device discovery events are capped per device,
 * and may be logged from an asynchronous app-installed check instead of right away.
 */
package tv.belsario.metrics;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;

import tv.belsario.api.VideoMetadata;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.core.VideoInfo;
import tv.belsario.environment.Environment;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.sdkutils.UiUtils;
import tv.belsario.ui.workflows.common.entryPoint.EntryPointManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Builder is a static nested class, so it reaches the context, device cache and models only
 * through the static fields below. An instance must therefore be constructed before any event
 * method builds properties.
 */
public class MetricsAdapterObject {
    private static final String LOG_TAG = MetricsAdapterObject.class.getName();
    /**
     * Sink that receives every event passing the log gate; the public constructor creates a
     * BelsarioMetrics for it, and the test constructor takes one from the caller.
     */
    private IMetrics mMetrics = null;
    /**
     * Gate checked by log on every event; events raised while it is false are only written to the
     * debug log, not queued.
     */
    private boolean mEnabled = false;

    /**
     * These are static, so each construction overwrites them for every instance and for every
     * Builder created afterwards.
     */
    private static Context mContext;
    private static CurrentDeviceModel mDeviceModel;
    private static CurrentVideoModel mVideoModel;
    private static DeviceCache mDeviceCache;

    /**
     * Leaves mEnabled false, so nothing reaches the sink until enable() is called.
     */
    public MetricsAdapterObject(Context context, ConfigManager cm, DeviceCache deviceCache, CurrentDeviceModel deviceModel, CurrentVideoModel videoModel) {
        mContext = context;
        mMetrics = new BelsarioMetrics(context, cm);
        mDeviceCache = deviceCache;
        mDeviceModel = deviceModel;
        mVideoModel = videoModel;
    }

    /**
     * Test entry point that injects the sink and starts enabled, so events flow without calling
     * enable().
     */
    @VisibleForTesting
    MetricsAdapterObject(Context context, IMetrics metrics, DeviceCache deviceCache, CurrentDeviceModel deviceModel, CurrentVideoModel videoModel) {
        mEnabled = true;
        mContext = context;
        mMetrics = metrics;
        mDeviceCache = deviceCache;
        mDeviceModel = deviceModel;
        mVideoModel = videoModel;
    }

    public void enable() {
        mEnabled = true;
    }

    public void disable() {
        mEnabled = false;
    }

    /**
     * Logs a deep link arrival with the device snapshot plus the link fields; empty or null link
     * values are recorded as "UNKNOWN" by appendDeepLinkInfo.
     */
    public void vzbLinkReceived(String guid, String sourceAppName, String launchSessionId, String senderAppBundle) {
        MetricsProperties properties = new Builder()
                  .appendIsAllowedScreenDeviceAvailable()
                  .appendIsAnyScreenDeviceAvailable()
                  .appendIsScreenDeviceSelected()
                  .appendSelectedScreenDevice()
                  .appendAllowedScreenDevicesList()
                  .appendAllScreenDevicesList()
                  .appendDeepLinkInfo(guid, sourceAppName, launchSessionId, senderAppBundle)
                  .build();

        log(MetricsEvent.VZB_LINK_RECEIVED, properties);
    }

    /**
     * appendEntryPoint also stores the entry point in Builder's static field, so events built
     * after this one default SDK_ENTRY_POINT to this value.
     */
    public void sdkEntry(VideoInfo video, EntryPointManager.EntryPoint entry) {
        MetricsProperties properties = new Builder()
                .appendEntryPoint(entry)
                .appendIsAllowedScreenDeviceAvailable()
                .appendIsAnyScreenDeviceAvailable()
                .appendIsScreenDeviceSelected()
                .appendSelectedScreenDevice()
                .appendAllowedScreenDevicesList()
                .appendAllScreenDevicesList()
                .appendVideoInfo(video)
                .build();
        log(MetricsEvent.SDK_ENTRY_POINT, properties);
    }

    /**
     * Uses the requested video from the video model rather than a caller-supplied one, since no
     * video is passed here.
     */
    public void deviceSelectionCardShown() {
        MetricsProperties properties = new Builder()
                .appendIsAllowedScreenDeviceAvailable()
                .appendIsAnyScreenDeviceAvailable()
                .appendIsScreenDeviceSelected()
                .appendSelectedScreenDevice()
                .appendAllowedScreenDevicesList()
                .appendAllScreenDevicesList()
                .appendRequestedVideoInfo()
                .build();
        log(MetricsEvent.DEVICE_SELECTION_CARD_SHOWN, properties);

    }

    public void deviceSelected() {
        MetricsProperties properties = new Builder()
                .appendIsAllowedScreenDeviceAvailable()
                .appendIsAnyScreenDeviceAvailable()
                .appendIsScreenDeviceSelected()
                .appendSelectedScreenDevice()
                .appendAllowedScreenDevicesList()
                .appendAllScreenDevicesList()
                .appendRequestedVideoInfo()
                .build();
        log(MetricsEvent.DEVICE_SELECTED, properties);
    }

    /**
     * Caller attributes are merged after the device snapshot, and the two stage timings are
     * appended last.
     */
    public void logStage(MetricsEvent stage, long previousStageTime, long totalStageTime, MetricsProperties attributes) {
        MetricsProperties props = new Builder()
                  .appendIsAllowedScreenDeviceAvailable()
                  .appendIsAnyScreenDeviceAvailable()
                  .appendIsScreenDeviceSelected()
                  .appendSelectedScreenDevice()
                  .appendAllowedScreenDevicesList()
                  .appendAllScreenDevicesList()
                  .append(attributes)
                  .append(MetricsProperties.Key.PREVIOUS_STAGE_TIME, previousStageTime)
                  .append(MetricsProperties.Key.TOTAL_STAGE_TIME, totalStageTime)
                  .build();

          log(stage, props);
    }

    /**
     * Passing null attributes is allowed because Builder.append returns without change on null.
     */
    public void logStage(MetricsEvent stage, long previousStageTime, long totalStageTime) {
        logStage(stage, previousStageTime, totalStageTime, null);
    }

    /**
     * A failure carries the literal "NONE" as its cancellation value alongside the error text.
     */
    public void logStageFailure(MetricsEvent failureStage, MetricsEvent lastSuccessfulStage, long previousStageTime, long totalStageTime, BelsarioError error) {
        logStageCancelledOrFailure(failureStage, lastSuccessfulStage, previousStageTime, totalStageTime, "NONE", error);
    }

    /**
     * A cancellation passes a null error, which logStageCancelledOrFailure records as
     * MetricsProperties.Key.NONE.
     */
    public void logStageCancelled(MetricsEvent cancelledStage, MetricsEvent lastSuccessfulStage, long previousStageTime, long totalStageTime, String cancellation) {
        logStageCancelledOrFailure(cancelledStage, lastSuccessfulStage, previousStageTime, totalStageTime, cancellation, null);
    }

    public void logStageCancelledOrFailure(MetricsEvent eventType, MetricsEvent lastSuccessfulStage, long previousStageTime, long totalStageTime, String cancellation, BelsarioError error) {
        // The last successful stage is stored under CURRENT_STAGE and previousStageTime under
        // CURRENT_STAGE_TIME, unlike logStage, which uses PREVIOUS_STAGE_TIME; the logged event
        // type is the failing or cancelled stage itself.
        MetricsProperties props = new Builder()
                  .appendIsAllowedScreenDeviceAvailable()
                  .appendIsAnyScreenDeviceAvailable()
                  .appendIsScreenDeviceSelected()
                  .appendSelectedScreenDevice()
                  .appendAllowedScreenDevicesList()
                  .appendAllScreenDevicesList()
                  .append(MetricsProperties.Key.CURRENT_STAGE, lastSuccessfulStage)
                  .append(MetricsProperties.Key.CURRENT_STAGE_TIME, previousStageTime)
                  .append(MetricsProperties.Key.TOTAL_STAGE_TIME, totalStageTime)
                  .append(MetricsProperties.Key.CANCELLATION_VALUE, cancellation)
                  .append(MetricsProperties.Key.FAILURE_VALUE, (null != error ? error.getError() : MetricsProperties.Key.NONE))
                  .build();

          log(eventType, props);
    }

    /**
     * Same snapshot as newMobileView but without the VIA_SMART_PLAY flag.
     */
    public void newTVView(VideoInfo videoInfo) {
        MetricsProperties properties = new Builder()
                .appendIsAllowedScreenDeviceAvailable()
                .appendIsAnyScreenDeviceAvailable()
                .appendIsScreenDeviceSelected()
                .appendSelectedScreenDevice()
                .appendAllowedScreenDevicesList()
                .appendAllScreenDevicesList()
                .appendVideoInfo(videoInfo)
                .build();

        log(MetricsEvent.NEW_TV_VIEW, properties);
    }

    /**
     * Callers that already hold a VideoInfo are recorded as having come via smart play.
     */
    public void newMobileView(VideoInfo videoInfo) {
        newMobileView(videoInfo, true);
    }

    private void newMobileView(VideoInfo videoInfo, boolean viaSmartPlay) {
        MetricsProperties properties = new Builder()
                .appendIsAllowedScreenDeviceAvailable()
                .appendIsAnyScreenDeviceAvailable()
                .appendIsScreenDeviceSelected()
                .appendSelectedScreenDevice()
                .appendAllowedScreenDevicesList()
                .appendAllScreenDevicesList()
                .appendVideoInfo(videoInfo)
                .append(MetricsProperties.Key.VIA_SMART_PLAY, viaSmartPlay)
                .build();
        log(MetricsEvent.NEW_MOBILE_VIEW, properties);
    }

    /**
     * Wraps an app video object in a new VideoInfo and fetches its metadata asynchronously; the
     * event is logged only once that fetch succeeds, with VIA_SMART_PLAY false.
     */
    public void newMobileView(final Object appVideoObject) {
        final VideoInfo videoInfo = new VideoInfo();
        videoInfo.setAppVideoObject(appVideoObject);
        videoInfo.fetchMetadata(new ICommandCallback<VideoMetadata>() {
            @Override
            public void onSuccess(VideoMetadata videoMetadata) {
                newMobileView(videoInfo, false);
            }

            @Override
            public void onFailure(BelsarioError error) {
                // On a metadata failure no event is logged at all; only a warning is written.
                Logger.w(LOG_TAG, "Not logging new mobile view. Got error while trying to fetch metadata for " + appVideoObject);
            }
        });
    }

    /**
     * Uses the current network's BSSID as distinct_id, so discovery events group by network rather
     * than by device.
     */
    public void deviceDiscoveryStarted() {
        String bssid = Environment.getNetworkInfo().getBssid();
        MetricsProperties props = new Builder()
                  .append(MetricsProperties.Key.distinct_id, bssid)
                  .build();
          log(MetricsEvent.DEVICE_DISCOVERY_STARTED, props);
    }

    public void deviceDiscoveryUpdated() {
        String bssid = Environment.getNetworkInfo().getBssid();
        MetricsProperties props = new Builder()
                  .append(MetricsProperties.Key.distinct_id, bssid)
                  .build();
          log(MetricsEvent.DEVICE_DISCOVERY_UPDATED, props);
    }

    public void newDeviceDiscovered(final DeviceInstance device) {
        // A null device is ignored before the counter or any event is touched.
        if (null == device) return;
        // Only log device discovered events up to a configurable number per device
        long limit = ConfigManager.getInstance().getFeatureIntegerConfig("metricsParams.deviceDiscoveredEventLimit", 3);
        // With the default limit of 3, calls seeing counts 0, 1 and 2 proceed; the fourth call
        // sees 3 and returns without logging.
        if (device.mDeviceDiscoveredEventCount >= limit) {
            Logger.v(LOG_TAG, "Not logging device discovered. Exceeds per device limit = " + limit);
            return;
        }
        // The count rises before any event is built, so a call counts against the limit even when
        // its DEVICE_DISCOVERED event is logged later from the async callback.
        device.mDeviceDiscoveredEventCount++;
        // For WAN and Wi-Fi devices a DEVICE_DISCOVERY_UPDATED event is logged before the
        // discovered event.
        if (DeviceType.WAN_DEVICE == device.mBelsarioDeviceType || DeviceType.WIFI_DEVICE == device.mBelsarioDeviceType) {
            deviceDiscoveryUpdated();
        }

        // Declared final because the isAppInstalled callback below captures and completes this
        // same object.
        final MetricsProperties properties = new Builder()
                .appendDevice(device)
                .appendRemoteFriendlyName()
                .build();

        // populate these as unknown to start with and may be updated below
        properties.put(MetricsProperties.Key.VZB_SCREEN_APP_ID, "UNKNOWN");
        properties.put(MetricsProperties.Key.SCREEN_REQUIRES_APP_INSTALL, "UNKNOWN");
        properties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED, "UNKNOWN");

        // Tracks whether DEVICE_DISCOVERED will be logged from the callback; when true, the
        // synchronous log at the end is skipped.
        boolean invokeIsAppInstalledAsync = false;
        if (!device.getDeviceType().equals(DeviceType.UNKNOWN) &&
                device.isAllowedByConfig() &&
                null != device.mDeviceController) {
            // Only typed, config-allowed devices with a controller get real install data; all
            // others keep the three "UNKNOWN" placeholders.
            boolean requiresAppInstall = device.mDeviceController.requiresAppInstall();
            properties.put(MetricsProperties.Key.SCREEN_REQUIRES_APP_INSTALL, requiresAppInstall);
            // An empty app ID from the controller is stored as "UNKNOWN" instead of an empty
            // string.
            properties.put(MetricsProperties.Key.VZB_SCREEN_APP_ID, ((null != device.mDeviceController) && (!device.mDeviceController.getAppID().isEmpty())) ? device.mDeviceController.getAppID() : "UNKNOWN");
            if (requiresAppInstall) {
                invokeIsAppInstalledAsync = true;
                // The discovered event waits for this result so it carries the install status.
                device.mDeviceController.isAppInstalled(new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean status) {
                        properties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED, status);
                        MetricsAdapterObject.this.log(MetricsEvent.DEVICE_DISCOVERED, properties);
                    }
                    @Override
                    public void onFailure(BelsarioError error) {
                        // A failed install check is recorded as not installed, and the event is
                        // still logged.
                        properties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED, false);
                        MetricsAdapterObject.this.log(MetricsEvent.DEVICE_DISCOVERED, properties);
                    }
                });
            }
        }

        // Reached synchronously whenever no install check was started, including for unknown-type,
        // disallowed or controller-less devices.
        if (!invokeIsAppInstalledAsync) {
            log(MetricsEvent.DEVICE_DISCOVERED, properties);
        }
    }

    /**
     * Single exit point for all events; a missing sink or a disabled adapter drops the event and
     * logs both flags at debug level.
     */
    private void log(MetricsEvent event, MetricsProperties props) {
        if (null == mMetrics || !mEnabled) {
            Logger.d(LOG_TAG, String.format("Failed to log %s event.\nStatus: initialized = %s, enabled = %s", event.name(), (null != mMetrics), mEnabled));
            return;
        }

        Logger.d(LOG_TAG, String.format("Logging %s event", event.name()));
        mMetrics.log(event, props);
    }

    /**
     * Collects properties for one event; each event method creates a new instance, chains appends
     * and calls build.
     */
    private static class Builder {
        /**
         * Static, so the entry point set by one Builder becomes the default SDK_ENTRY_POINT for
         * every later Builder until it is changed again.
         */
        private static EntryPointManager.EntryPoint mEntryPoint = EntryPointManager.EntryPoint.UNKNOWN;
        private GeoProvider mGeoProvider;
        private MetricsProperties mProperties;

        /**
         * Every event starts with the defaults, location and time zone before any caller-specific
         * appends.
         */
        Builder() {
            mProperties = new MetricsProperties();
            appendDefaults();
            appendGeoLocation();
            appendTimeZone();
        }

        /**
         * Classifies the host as mobile or tablet using the shared context, and adds the SDK and
         * OS version strings.
         */
        private void appendDefaults() {
            MetricsProperties.Key screenType = UiUtils.isPhone(mContext) ? MetricsProperties.Key.mobile : MetricsProperties.Key.tablet;
            mProperties.put(MetricsProperties.Key.SDK_ENTRY_POINT, mEntryPoint);
            mProperties.put(MetricsProperties.Key.REMOTE_DEVICE_SCREEN_TYPE, screenType);
            mProperties.put(MetricsProperties.Key.REMOTE_SDK_VERSION, "6.6.9-rc5");
            mProperties.put(MetricsProperties.Key.REMOTE_OS_VERSION, Build.VERSION.RELEASE);
        }

        Builder append(MetricsProperties.Key key, Object value) {
            mProperties.put(key, value);
            return this;
        }

        /**
         * Copies each entry of another property set by turning its string key back into a Key
         * constant. Key.valueOf throws for names with no matching constant; that entry is logged
         * and skipped, and the loop continues with the remaining keys.
         */
        Builder append(MetricsProperties props) {
            if (null == props) return this;

            Iterator<String> keys = props.getProperties().keys();
            while (keys.hasNext()) {
                try {
                    String key = keys.next();
                    Object value = props.getProperties().get(key);
                    mProperties.put(MetricsProperties.Key.valueOf(key), value);
                } catch (Exception ex) {
                    Logger.w(LOG_TAG, ex.getLocalizedMessage());
                }
            }

            return this;
        }

        /**
         * Starts from the name IDUtils reports and replaces it with the Bluetooth adapter name
         * only when the BLUETOOTH permission is granted.
         */
        Builder appendRemoteFriendlyName() {
            // default remote name
            String myName = IDUtils.getMyDeviceName();
            try {
                // retrieve Bluetooth name
                int perm = ContextCompat.checkSelfPermission(mContext, "android.permission.BLUETOOTH");
                if (perm == PackageManager.PERMISSION_GRANTED) {
                    // getDefaultAdapter returns null on hardware without Bluetooth; the resulting
                    // exception is caught, and the earlier default name is kept.
                    BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
                    myName = bt.getName();
                }
            } catch (Exception ex) {
                Logger.w(LOG_TAG, ex.getLocalizedMessage());
            }

            mProperties.put(MetricsProperties.Key.REMOTE_FRIENDLY_NAME, myName);
            return this;
        }

        /**
         * Formats the current time with the zone pattern to get the default zone text; if
         * formatting throws, the property is still written with the initial empty value.
         */
        Builder appendTimeZone() {
            String timeZone = "";
            try {
                // retrieve time zone
                timeZone = new SimpleDateFormat("ZZZZ").format(new Date());
            } catch (Exception ex) {
                Logger.w(LOG_TAG, ex.getLocalizedMessage());
            }

            mProperties.put(MetricsProperties.Key.TIMEZONE, timeZone);
            return this;
        }

        Builder appendGeoLocation() {
            // Called from the constructor while the field is still unset, so each Builder creates
            // its own GeoProvider.
            if (null == mGeoProvider) {
                // attempt to retrieve geolocation of device
                mGeoProvider = new GeoProvider(mContext);
            }

            double lat = mGeoProvider.getLatitude();
            double lon = mGeoProvider.getLongitude();
            // A coordinate of exactly zero is treated as unavailable, so lat 0.0 becomes "UNKNOWN"
            // while 51.5 becomes "51.5".
            String latitude = (lat != 0) ? String.valueOf(lat) : "UNKNOWN";
            String longitude = (lon != 0) ? String.valueOf(lon) : "UNKNOWN";

            mProperties.put(MetricsProperties.Key.GEO_LAT, latitude);
            mProperties.put(MetricsProperties.Key.GEO_LONG, longitude);

            return this;
        }

        /**
         * Overwrites the default written by appendDefaults and also updates the static field for
         * later Builders.
         */
        Builder appendEntryPoint(EntryPointManager.EntryPoint entryPoint) {
            mEntryPoint = entryPoint;
            mProperties.put(MetricsProperties.Key.SDK_ENTRY_POINT, mEntryPoint);
            return this;
        }

        /**
         * Stores a boolean rather than the count, so 0 allowed devices gives false and 2 gives
         * true.
         */
        Builder appendIsAllowedScreenDeviceAvailable() {
            int allowedDeviceCount = mDeviceCache.getAllowedDeviceCount();
            mProperties.put(MetricsProperties.Key.IS_ALLOWED_SCREEN_DEVICE_AVAILABLE, (allowedDeviceCount > 0));
            return this;
        }

        Builder appendIsAnyScreenDeviceAvailable() {
            int foundDeviceCount = mDeviceCache.getFoundDeviceCount();
            mProperties.put(MetricsProperties.Key.IS_ANY_SCREEN_DEVICE_AVAILABLE, (foundDeviceCount > 0));
            return this;
        }

        /**
         * Records only the type of each found device, so two devices of the same type appear as
         * two equal entries.
         */
        Builder appendAllScreenDevicesList() {
            Collection<DeviceInstance> foundDevices = mDeviceCache.getFoundDeviceList();
            JSONArray all = new JSONArray();
            for (DeviceInstance device : foundDevices) {
                all.put(device.getDeviceType());
            }

            mProperties.put(MetricsProperties.Key.ALL_SCREEN_DEVICES_LIST, all);
            return this;
        }

        /**
         * Same as the all-devices list but limited to the cache's allowed devices.
         */
        Builder appendAllowedScreenDevicesList() {
            ArrayList<DeviceInstance> allowedDevices = mDeviceCache.getAllowedDeviceList();
            JSONArray allowed = new JSONArray();
            for (DeviceInstance device : allowedDevices) {
                allowed.put(device.getDeviceType());
            }

            mProperties.put(MetricsProperties.Key.ALLOWED_SCREEN_DEVICES_LIST, allowed);
            return this;
        }

        /**
         * Uses the device's unique ID both as distinct_id and as SCREEN_DEVICE_ID; optional
         * identity fields are added only when non-null, so absent fields are omitted rather than
         * sent as null.
         */
        Builder appendDevice(DeviceInstance device) {
            mProperties.put(MetricsProperties.Key.distinct_id, device.mBelsarioUniqueDeviceID);
            mProperties.put(MetricsProperties.Key.SCREEN_DEVICE_ID, device.mBelsarioUniqueDeviceID);
            mProperties.put(MetricsProperties.Key.SCREEN_ALLOWED_STATUS, device.getAllowStatus().name());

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
            if (device.mModelName != null) {
                mProperties.put(MetricsProperties.Key.SCREEN_MODEL_NAME, device.mModelName);
            }
            if (device.mModelNumber != null) {
                mProperties.put(MetricsProperties.Key.SCREEN_MODEL_NUMBER, device.mModelNumber);
            }

            if (device.mManufacturer != null) {
                mProperties.put(MetricsProperties.Key.SCREEN_MANUFACTURER, device.mManufacturer);
            }

            // ensure we've got an actual type to log
            if (null != device.getDeviceType()) {
                // Stored as the enum name string, while appendSelectedScreenDevice stores the
                // DeviceType value itself under the same key.
                mProperties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, device.getDeviceType().name());
            }

            if (device.getRealIP() != null) {
                mProperties.put(MetricsProperties.Key.SCREEN_INTERNAL_IP, device.getRealIP());
            }
            return this;
        }

        /**
         * The local phone or tablet counts as no selection, leaving all three fields at their
         * UNKNOWN defaults.
         */
        Builder appendSelectedScreenDevice() {
            // default no device is selected
            DeviceType deviceType = DeviceType.UNKNOWN;
            String deviceManufacturer = "UNKNOWN";
            String deviceModel = "UNKNOWN";

            DeviceInstance device = getSelectedDevice();

            // ensure valid device that isn't phone or tablet (aka local)
            if (null != device && !DeviceInstance.getLocalDevice().equals(device)) {
                // Manufacturer and model are copied as they are, so a selected device lacking them
                // records those fields without the "UNKNOWN" default.
                deviceType = device.getDeviceType();
                deviceManufacturer = device.mManufacturer;
                deviceModel = device.mModelName;
            }

            mProperties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, deviceType);
            mProperties.put(MetricsProperties.Key.SCREEN_MANUFACTURER, deviceManufacturer);
            mProperties.put(MetricsProperties.Key.SCREEN_MODEL_NAME, deviceModel);
            return this;
        }

        /**
         * Uses the same local-device exclusion as appendSelectedScreenDevice, so the two
         * properties agree for the same selection.
         */
        Builder appendIsScreenDeviceSelected() {
            // default no device is selected
            boolean isSelected = false;

            DeviceInstance device = getSelectedDevice();
            // ensure valid device that isn't phone or tablet (aka local)
            if (null != device && !DeviceInstance.getLocalDevice().equals(device)) {
                isSelected = true;
            }

            mProperties.put(MetricsProperties.Key.IS_SCREEN_DEVICE_SELECTED, isSelected);
            return this;
        }

        /**
         * Reads the video currently playing, unlike appendRequestedVideoInfo, which reads the one
         * requested.
         */
        Builder appendCurrentVideoInfo() {
            VideoInfo videoInfo = mVideoModel.getCurrentVideo();
            return appendVideoInfo(videoInfo);
        }

        Builder appendRequestedVideoInfo() {
            VideoInfo videoInfo = mVideoModel.getRequestedVideo();
            return appendVideoInfo(videoInfo);
        }

        /**
         * A null video writes "UNKNOWN" for all three fields; isLive is converted to a string so
         * its type matches that default.
         */
        Builder appendVideoInfo(VideoInfo videoInfo) {
            String guid = "UNKNOWN";
            String title = "UNKNOWN";
            String isLive = "UNKNOWN";
            if (videoInfo != null) {
                guid = videoInfo.getGUID();
                title = videoInfo.getTitle();
                isLive = String.valueOf(videoInfo.isLive());
            }
            mProperties.put(MetricsProperties.Key.VIDEO_ID, guid);
            mProperties.put(MetricsProperties.Key.VIDEO_TITLE, title);
            mProperties.put(MetricsProperties.Key.VIDEO_IS_LIVE, isLive);
            return this;
        }

        /**
         * Each argument falls back to "UNKNOWN" when it is null or empty, so "" and null are
         * recorded the same way.
         */
        Builder appendDeepLinkInfo(String guid, String sourceAppName, String launchSessionId, String senderAppBundle) {
            guid = (null != guid && !guid.isEmpty()) ? guid : "UNKNOWN";
            mProperties.put(MetricsProperties.Key.VIDEO_ID, guid);

            sourceAppName = (null != sourceAppName && !sourceAppName.isEmpty()) ? sourceAppName : "UNKNOWN";
            mProperties.put(MetricsProperties.Key.SOURCE_APPLICATION, sourceAppName);

            launchSessionId = (null != launchSessionId && !launchSessionId.isEmpty()) ? launchSessionId : "UNKNOWN";
            mProperties.put(MetricsProperties.Key.REMOTE_SESSION_ID, launchSessionId);

            senderAppBundle = (null != senderAppBundle && !senderAppBundle.isEmpty()) ? senderAppBundle : "UNKNOWN";
            mProperties.put(MetricsProperties.Key.REMOTE_REFERRER, senderAppBundle);

            return this;
        }

        /**
         * Returns the internal object itself, so the caller receives the live set;
         * newDeviceDiscovered relies on this to add entries after build.
         */
        MetricsProperties build() {
            return mProperties;
        }

        /**
         * Reads the selection from the shared device model each time, so the two selection appends
         * see its state at the moment they run.
         */
        private DeviceInstance getSelectedDevice() {
            return mDeviceModel.getSelectedDevice();
        }
    }
}
