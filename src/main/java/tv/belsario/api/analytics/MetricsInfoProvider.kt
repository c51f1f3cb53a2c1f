/*
 * Builds one flat set of analytics properties describing the phone, its network, the screen
 * devices that discovery has found, the current workflow and the requested video. Reading
 * coreMetricsProperties starts a fresh MetricsProperties in the shared mProperties field, and each
 * private append step then writes its keys into that field in a fixed order before the filled
 * object is returned. Inputs come from process-wide singletons: the workflow manager, the device
 * cache, the current device and video models, the network environment and the config manager.
 * Missing data is mostly written as the string UNKNOWN, or as false or zero, rather than leaving
 * the key out; the selected device's optional fields and the custom video fields are added only
 * when present.
 */
package tv.belsario.api.analytics

import android.annotation.SuppressLint
import android.os.Build
import android.text.TextUtils

import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import tv.belsario.api.SmartPlayCardVisibility
import tv.belsario.api.SmartPlayOptions
import tv.belsario.api.BelsarioContext
import tv.belsario.config.api.ConfigDBException
import tv.belsario.config.api.ConfigManager
import tv.belsario.core.VideoInfo
import tv.belsario.environment.Environment
import tv.belsario.environment.net.info.NetworkInfo
import tv.belsario.metrics.GeoProvider
import tv.belsario.metrics.MetricsProperties
import tv.belsario.model.discovery.manager.DeviceCache
import tv.belsario.model.session.device.CurrentDeviceModelFactory
import tv.belsario.model.session.video.CurrentVideoModel
import tv.belsario.model.types.devices.DeviceInstance
import tv.belsario.model.types.devices.DeviceType
import tv.belsario.sdkutils.UiUtils
import tv.belsario.ui.BelsarioUi
import tv.belsario.utils.CarrierInfo
import tv.belsario.utils.JSONUtils
import tv.belsario.utils.Logger

/**
 * Class to provide metric information
 */
class MetricsInfoProvider {
    /**
     * Shared scratch target for every append step; it only holds a complete result between the
     * start and end of one coreMetricsProperties read.
     */
    private var mProperties = MetricsProperties()

    val coreMetricsProperties: MetricsProperties
        get() {
            // Replacing the object on each read keeps keys from an earlier read out of this one,
            // and leaves a previously returned object untouched by this fill. The order matters:
            // addFlowAttributes runs after appendDefaults so its SDK_ENTRY_POINT overwrites the
            // default one whenever a created entry point manager exists.
            mProperties = MetricsProperties()
            appendDefaults()
            addFlowAttributes()
            appendTimeZone()
            appendGeoLocation()
            appendIsAllowedScreenDeviceAvailable()
            appendIsAnyScreenDeviceAvailable()
            appendAllScreenDevicesList()
            appendAllowedScreenDevicesList()
            appendSelectedScreenDevice()
            appendIsScreenDeviceSelected()
            appendIsAutoSelectedScreenDevice()

            // Attach the requested video info
            appendRequestedVideoInfo()
            return mProperties
        }

    /**
     * Add the core defaults
     */
    private fun appendDefaults() {
        val wfm = BelsarioUi.getWorkflowManager()
        val lastWorkflowEntryPoint = wfm.lastWorkflowEntryPoint
        // Baseline entry point; addFlowAttributes replaces this value with the workflow state's
        // entry point when one is available.
        mProperties.put(MetricsProperties.Key.SDK_ENTRY_POINT, lastWorkflowEntryPoint.toString())
        // Stays UNKNOWN when there is no application context, since UiUtils needs a context to
        // tell phone from tablet.
        var screenType = MetricsProperties.Key.UNKNOWN
        val vzbContext = BelsarioContext.getInstance()
        val context = vzbContext.applicationContext
        if (context != null) {
            screenType = if (UiUtils.isPhone(context)) MetricsProperties.Key.mobile else MetricsProperties.Key.tablet
        }
        mProperties.put(MetricsProperties.Key.REMOTE_DEVICE_SCREEN_TYPE, screenType)
        mProperties.put(MetricsProperties.Key.REMOTE_SDK_VERSION, "6.6.9-rc5")
        val os = Build.VERSION.RELEASE
        mProperties.put(MetricsProperties.Key.REMOTE_OS_VERSION, os)
        var carrier = CarrierInfo(context)
        mProperties.put(MetricsProperties.Key.REMOTE_DEVICE_REGISTERED_CARRIERS, carrier.registeredCarriers)
        mProperties.put(MetricsProperties.Key.REMOTE_DEVICE_CURRENT_CARRIERS, carrier.currentCarriers)
        lateinit var networkInfo : NetworkInfo
        lateinit var sessionId: String
        var isWifiConnected = false
        var wifiOnCount = 0
        var ssid = ""
        var bssid = ""
        var externalIp = ""
        var ipv6Address = ""
        // The session id is recorded whatever the connection state, but the Wi-Fi count, SSID,
        // BSSID and both IP addresses are looked up only when connected to the local network and
        // otherwise stay at their empty or zero defaults.
        networkInfo = Environment.getNetworkInfo()
        sessionId = networkInfo.sessionId
        isWifiConnected = networkInfo.isConnectedToLocalNetwork
        if (isWifiConnected) {
            wifiOnCount = Environment.getNetworkManager().wifiOnCount
            ssid = networkInfo.ssid
            bssid = networkInfo.bssid
            // A ConfigDBException is ignored here, which leaves the address empty so it is written
            // as UNKNOWN below; the IPv4 and IPv6 lookups fail independently.
            try {
                externalIp = ConfigManager.getInstance().externalIPV4Address
            } catch (e: ConfigDBException) {
            }
            try {
                ipv6Address = ConfigManager.getInstance().iPv6Address
            } catch (e: ConfigDBException) {
            }
        }
        mProperties.put(MetricsProperties.Key.WIFI_CONNECTED, isWifiConnected)
        // Each string field maps both null and empty to UNKNOWN through TextUtils.isEmpty, so a
        // disconnected device reports UNKNOWN for SSID, BSSID and both addresses.
        mProperties.put(MetricsProperties.Key.WIFI_SSID,
                (if (TextUtils.isEmpty(ssid)) "UNKNOWN" else ssid))
        mProperties.put(MetricsProperties.Key.WIFI_BSSID,
                if (TextUtils.isEmpty(bssid)) "UNKNOWN" else bssid)
        mProperties.put(MetricsProperties.Key.WIFI_ON_COUNT, wifiOnCount)
        mProperties.put(MetricsProperties.Key.EXTERNAL_IP_ADDRESS,
                if (TextUtils.isEmpty(externalIp)) "UNKNOWN" else externalIp)
        mProperties.put(MetricsProperties.Key.IPV6_ADDRESS,
                if (TextUtils.isEmpty(ipv6Address)) "UNKNOWN" else ipv6Address)
        mProperties.put(MetricsProperties.Key.REMOTE_NETWORK_SESSION_ID,
                if (TextUtils.isEmpty(sessionId)) "UNKNOWN" else sessionId)
        val wans = ArrayList<String>()
        val wifis = ArrayList<String>()
        for (device in DeviceCache.getInstance().foundDeviceList) {
            // Each found device becomes one descriptor such as id::A1--fn::Den
            // TV--man::Acme--modname::X--modnum::7--snum::S9, with null fields formatted by
            // String.format as the text null.
            val devInfo = String.format("id::%s--fn::%s--man::%s--modname::%s--modnum::%s--snum::%s",
                    device.mBelsarioUniqueDeviceID, device.mFriendlyName, device.mManufacturer,
                    device.mModelName, device.mModelNumber, device.mSerialNumber)
            // Only WAN and Wi-Fi device types are sorted into the two lists; found devices of any
            // other type appear in neither.
            if (device.mBelsarioDeviceType == DeviceType.WAN_DEVICE) {
                wans.add(devInfo)
            } else if (device.mBelsarioDeviceType == DeviceType.WIFI_DEVICE) {
                wifis.add(devInfo)
            }
        }

        mProperties.put(MetricsProperties.Key.WANS, wans)
        mProperties.put(MetricsProperties.Key.WIFIS, wifis)
    }

    private fun addFlowAttributes() {
        val wfm = BelsarioUi.getWorkflowManager()
        val epm = wfm.lastCreatedEntryPointManager
        // With no entry point manager created yet, neither the entry point override nor the smart
        // play keys are written.
        if (epm != null) {
            val uiwfState = epm.workflowState
            mProperties.put(MetricsProperties.Key.SDK_ENTRY_POINT, uiwfState.entryPoint)
            val spOptions = uiwfState.smartPlayOptions
            appendSmartPlayOptions(spOptions)
        }
    }

    private fun appendSmartPlayOptions(options: SmartPlayOptions) {
        val isFromSmartNotif = options?.isFromSmartNotification
        Logger.v(LOG_TAG, "Adding flow parameter isFromSmartNotification = $isFromSmartNotif")
        mProperties.put(MetricsProperties.Key.IS_FROM_SMARTNOTIFICATION, isFromSmartNotif)
        // This default is kept when the options carry no visibility, so the key is always present
        // with one of three fixed strings.
        var smartPlayCardVisibility = "ShowHideBasedOnConfiguration"
        if (options?.smartPlayCardVisibility != null) {
            when (options.smartPlayCardVisibility) {
                SmartPlayCardVisibility.SmartPlayCardVisibilityShowHideBasedOnConfiguration -> {
                    smartPlayCardVisibility = "ShowHideBasedOnConfiguration"
                }
                SmartPlayCardVisibility.SmartPlayCardVisibilityForceShow -> {
                    smartPlayCardVisibility = "ForceShow"
                }
                SmartPlayCardVisibility.SmartPlayCardVisibilityForceHide -> {
                    smartPlayCardVisibility = "ForceHide"
                }
            }
        }
        mProperties.put(MetricsProperties.Key.SMART_PLAY_CARD_VISIBILITY, smartPlayCardVisibility)
    }

    private fun appendTimeZone() {
        var timeZoneInMinutes = ""
        try {
            // Pattern ZZZZ makes SimpleDateFormat print the default time zone's offset from UTC in
            // RFC 822 form, for example +0530. If formatting throws, the warning is logged and an
            // empty string is stored.
            @SuppressLint("SimpleDateFormat") val sdf = SimpleDateFormat("ZZZZ")
            val date = Date()
            timeZoneInMinutes = sdf.format(date)
        } catch (ex: Exception) {
            Logger.w(LOG_TAG, ex.localizedMessage)
        }
        mProperties.put(MetricsProperties.Key.TIMEZONE, timeZoneInMinutes)
    }

    private fun appendGeoLocation() {
        var latitude: String? = "UNKNOWN"
        var longitude: String? = "UNKNOWN"
        val context = BelsarioContext.getInstance().applicationContext
        var geoProvider: GeoProvider? = null
        if (context != null) {
            geoProvider = GeoProvider(context)
        }
        // Without a context no GeoProvider exists and both values fall back to 0.0. Any coordinate
        // equal to exactly 0.0 is then reported as UNKNOWN, so a reading of latitude 0.0,
        // longitude 12.5 yields UNKNOWN and 12.5.
        val latValue = if (geoProvider != null) geoProvider.latitude else 0.0
        val longValue = if (geoProvider != null) geoProvider.longitude else 0.0
        latitude = if (latValue != 0.0) java.lang.Double.toString(latValue) else "UNKNOWN"
        longitude = if (longValue != 0.0) java.lang.Double.toString(longValue) else "UNKNOWN"
        mProperties.put(MetricsProperties.Key.GEO_LAT, latitude)
        mProperties.put(MetricsProperties.Key.GEO_LONG, longitude)
    }

    private fun appendIsAllowedScreenDeviceAvailable() {
        // Counts come straight from the device cache at the moment of the read, so these flags can
        // change between reads as discovery proceeds.
        mProperties.put(MetricsProperties.Key.IS_ALLOWED_SCREEN_DEVICE_AVAILABLE,
                DeviceCache.getInstance().allowedDeviceCount > 0)
    }

    private fun appendIsAnyScreenDeviceAvailable() {
        mProperties.put(MetricsProperties.Key.IS_ANY_SCREEN_DEVICE_AVAILABLE,
                DeviceCache.getInstance().foundDeviceCount > 0)
    }

    private fun appendAllScreenDevicesList() {
        val allScreenDevices = DeviceCache.getInstance().foundDeviceList
        // Only the device type of each entry is listed, not its identity, so two devices of the
        // same type give two equal entries; an empty cache gives an empty array.
        val allDevicesTypeList = JSONArray()
        for (screenDevice in allScreenDevices) {
            allDevicesTypeList.put(screenDevice.deviceType)
        }
        mProperties.put(MetricsProperties.Key.ALL_SCREEN_DEVICES_LIST, allDevicesTypeList)
    }

    private fun appendAllowedScreenDevicesList() {
        val allowedScreenDevices = DeviceCache.getInstance().allowedDeviceList
        val allowedDevicesTypeList = JSONArray()
        for (screenDevice in allowedScreenDevices) {
            allowedDevicesTypeList.put(screenDevice.deviceType)
        }
        mProperties.put(MetricsProperties.Key.ALLOWED_SCREEN_DEVICES_LIST, allowedDevicesTypeList)
    }

    private fun appendSelectedScreenDevice() {
        val device = getSelectedDevice()
        var deviceType = DeviceType.UNKNOWN
        var modelName = "UNKNOWN"
        var manufacturer = "UNKNOWN"
        // The local device is treated as no selection, so type, manufacturer and model name keep
        // their UNKNOWN defaults and none of the SCREEN_ identity keys are written.
        if (device != null && DeviceInstance.getLocalDevice() != device) {
            deviceType = device.deviceType
            manufacturer = device.mManufacturer
            modelName = device.mModelName
            mProperties.put(MetricsProperties.Key.SCREEN_DEVICE_ID, device.mBelsarioUniqueDeviceID)
            mProperties.put(MetricsProperties.Key.SCREEN_ALLOWED_STATUS, device.allowStatus.name)
            // Each optional field is added only when non-null, so a missing value leaves its key
            // absent instead of storing null.
            if (device.mIdfa != null) {
                mProperties.put(MetricsProperties.Key.SCREEN_IDFA, device.mIdfa)
            }
            if (device.mFriendlyName != null) {
                mProperties.put(MetricsProperties.Key.SCREEN_FRIENDLY_NAME, device.mFriendlyName)
            }
            if (device.mSerialNumber != null) {
                mProperties.put(MetricsProperties.Key.SCREEN_SERIAL_NUMBER, device.mSerialNumber)
            }
            if (device.mWifiSSID != null) {
                mProperties.put(MetricsProperties.Key.SCREEN_WIFI_SSID, device.mWifiSSID)
            }
            if (device.mWifiBSSID != null) {
                mProperties.put(MetricsProperties.Key.SCREEN_WIFI_BSSID, device.mWifiBSSID)
            }
            if (device.mWifiMac != null) {
                mProperties.put(MetricsProperties.Key.SCREEN_WIFI_MAC_ADDRESS, device.mWifiMac)
            }
            if (device.mEthMac != null) {
                mProperties.put(MetricsProperties.Key.SCREEN_ETH_MAC_ADDRESS, device.mEthMac)
            }
            if (device.mMacAddress != null) {
                mProperties.put(MetricsProperties.Key.SCREEN_MAC_ADDRESS, device.mMacAddress)
            }
            if (device.mDeviceVersion != null) {
                mProperties.put(MetricsProperties.Key.SCREEN_DEVICE_VERSION, device.mDeviceVersion)
            }
            if (device.mModelNumber != null) {
                mProperties.put(MetricsProperties.Key.SCREEN_MODEL_NUMBER, device.mModelNumber)
            }
            if (device.realIP != null) {
                mProperties.put(MetricsProperties.Key.SCREEN_INTERNAL_IP, device.realIP)
            }
        }
        // These three keys are written on every read, selected device or not.
        mProperties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, deviceType)
        mProperties.put(MetricsProperties.Key.SCREEN_MANUFACTURER, manufacturer)
        mProperties.put(MetricsProperties.Key.SCREEN_MODEL_NAME, modelName)
    }

    private fun appendIsScreenDeviceSelected() {
        val device = getSelectedDevice()
        // Uses the same test as appendSelectedScreenDevice, so this flag is true exactly when that
        // method wrote the selected device's identity keys; the two conditions must change
        // together.
        val isScreenDeviceSelected = device != null && DeviceInstance.getLocalDevice() != device
        mProperties.put(MetricsProperties.Key.IS_SCREEN_DEVICE_SELECTED, isScreenDeviceSelected)
    }

    /**
     * Each call queries the current device model again, so the two callers above each make their
     * own query.
     */
    private fun getSelectedDevice(): DeviceInstance? {
        return CurrentDeviceModelFactory.getInstance().getSelectedDevice()
    }

    private fun appendIsAutoSelectedScreenDevice() {
        var isAutoSelectedDevice = false

        val wfm = BelsarioUi.getWorkflowManager()
        val epm = wfm.lastCreatedEntryPointManager
        if (epm != null) {
            val uiwfState = epm.workflowState
            val asdState = uiwfState.automaticDeviceSelectionState
            // True whenever the workflow state holds an automatically selected device, even if the
            // user later picked another device.
            if (asdState.automaticallySelectedDeviceInstance != null) {
                isAutoSelectedDevice = true
            }
        }
        mProperties.put(MetricsProperties.Key.AUTO_SELECTED, isAutoSelectedDevice)
    }

    private fun appendRequestedVideoInfo() {
        val curVideo = CurrentVideoModel.getInstance()
        appendVideoInfo(curVideo.requestedVideo)
    }

    private fun appendVideoInfo(videoInfo: VideoInfo?) {
        // A null video writes UNKNOWN for all three keys; otherwise isLive is stored as the string
        // true or false, not as a boolean.
        var videoId = "UNKNOWN"
        var videoTitle = "UNKNOWN"
        var videoIsLive = "UNKNOWN"
        if (videoInfo != null) {
            videoId = videoInfo.guid
            videoTitle = videoInfo.title
            videoIsLive = videoInfo.isLive.toString()
        }
        mProperties.put(MetricsProperties.Key.VIDEO_ID, videoId)
        mProperties.put(MetricsProperties.Key.VIDEO_TITLE, videoTitle)
        mProperties.put(MetricsProperties.Key.VIDEO_IS_LIVE, videoIsLive)

        // Both custom steps accept null and return without writing anything.
        appendCustomMetadata(videoInfo)
        appendCustomStreamInfo(videoInfo)
    }

    private fun appendCustomMetadata(videoInfo: VideoInfo?) {
        if (videoInfo != null && videoInfo.metadata != null) {
            // An empty custom metadata object is skipped entirely, so no prefixed keys are added.
            if (videoInfo.metadata.customMetadata.length() > 0) {
                val customMetadata = JSONObject()
                try {
                    // Nested custom metadata is flattened into customMetadata before prefixing; if
                    // flattening throws, the error is logged and whatever had already been copied
                    // is still merged below.
                    JSONUtils.flatten(null, videoInfo.metadata.customMetadata, customMetadata)
                } catch (je: JSONException) {
                    Logger.e(LOG_TAG, "Error flattening custommetadata keys : " + je.localizedMessage)
                }
                // The flattened keys are passed to prefixAttributeKeysWith with prefix
                // CUSTOM_METADATA and separator _, and the result is merged into the shared
                // properties with combine.
                mProperties.combine(JSONUtils.prefixAttributeKeysWith(
                        "CUSTOM_METADATA", "_", customMetadata))
            }
        }
    }

    private fun appendCustomStreamInfo(videoInfo: VideoInfo?) {
        if (videoInfo != null && videoInfo.streamInfo != null) {
            // Same flow as the custom metadata step, but for stream info: empty objects are
            // skipped, and a partial flatten is still merged after logging.
            if (videoInfo.streamInfo.customStreamInfo.length() > 0) {
                val customStreamInfo = JSONObject()
                try {
                    JSONUtils.flatten(null, videoInfo.streamInfo.customStreamInfo, customStreamInfo)
                } catch (je: JSONException) {
                    Logger.e(LOG_TAG, "Error flattening customstreaminfo keys : " + je.localizedMessage)
                }
                // The CUSTOM_STREAMINFO prefix keeps these keys apart from the CUSTOM_METADATA
                // ones when both objects contain the same inner key.
                mProperties.combine(JSONUtils.prefixAttributeKeysWith(
                        "CUSTOM_STREAMINFO", "_", customStreamInfo))
            }
        }
    }

    /**
     * Tag passed to every Logger call in this class; as an instance property it is initialized on
     * construction, before any method can log.
     */
    private val LOG_TAG = "VZBSDK_MetricsInfoProvider"
}
