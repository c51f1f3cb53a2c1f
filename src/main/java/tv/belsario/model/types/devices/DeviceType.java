/*
 * Enumerates the kinds of screen device, each with display names, a config key, two capability
 * flags, and arrays of required and other service types. The config key ties a constant to its
 * per-type ScreenDeviceConfig, fetched through getDeviceConfig, which also feeds getScreenType.
 * getDeviceType maps a config key back to a constant and falls back to UNKNOWN.
 * canAttachServiceType and getAllServices both treat the required and other arrays as one pool of
 * services a device of this type may carry.
 */
package tv.belsario.model.types.devices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import tv.belsario.api.ScreenType;
import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.types.services.ServiceType;
import tv.belsario.utils.Logger;

/**
 * Enumeration of DeviceType
 */
public enum DeviceType {
    /**
     * Arguments run in constructor order: display name, full name, config key, persistent unique
     * ID flag, power-on flag, required services, other services. Because most constants list
     * UNKNOWN as their other service, canAttachServiceType(UNKNOWN) returns true for them.
     */
    ANDROID("Android", "Android", "android", false, false,
            new ServiceType[]{ServiceType.UNKNOWN},
            new ServiceType[]{ServiceType.UNKNOWN}),
    UNKNOWN("unknown", "Unknown", "unknown", false, false,
            new ServiceType[]{ServiceType.UNKNOWN},
            new ServiceType[]{ServiceType.UNKNOWN}),
    BAD_DEVICE("bad device", "Bad device", "bad_device", false, false,
            new ServiceType[]{ServiceType.UNKNOWN},
            new ServiceType[]{ServiceType.UNKNOWN}),
    TEST_DEVICE("Test Device", "Test Device", "test_device", false, false,
            new ServiceType[]{ServiceType.TEST},
            new ServiceType[]{ServiceType.UNKNOWN}),
    /**
     * The config key differs from the display name here, and only the config key is matched by
     * getDeviceType and used for config lookups.
     */
    TEST_DEVICE_WITH_CHROMECAST("Test Device With Chromecast", "Test Device With Chromecast", "test_device_with_chromecast_with_googlecast_client", true, false,
            new ServiceType[]{ServiceType.TEST},
            new ServiceType[]{ServiceType.UNKNOWN}),
    TEST_DEVICE_WITH_NO_APP_INSTALL("Test Device", "Test Device", "test_device_with_no_app_install", false, false,
            new ServiceType[]{ServiceType.TEST},
            new ServiceType[]{ServiceType.UNKNOWN}),
    TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL("Test Device", "Test Device", "test_device_with_pairing_no_app_install", false, false,
            new ServiceType[]{ServiceType.TEST},
            new ServiceType[]{ServiceType.UNKNOWN}),
    /**
     * Shares the "lg_webos" config key with LG_WEBOS, so both read the same ScreenDeviceConfig.
     * getDeviceType returns the first declared match, which is this constant.
     */
    TEST_DEVICE_PAIRING("Test Device Pairing", "Test Device Pairing", "lg_webos", false, false,
            new ServiceType[]{ServiceType.TEST},
            new ServiceType[]{ServiceType.UNKNOWN}),
    WAN_DEVICE("WAN", "WAN", "WAN", true, false,
            new ServiceType[]{ServiceType.WAN_DEVICE},
            new ServiceType[]{ServiceType.UNKNOWN}),
    WIFI_DEVICE("WIFI", "WIFI", "WIFI", true, false,
            new ServiceType[]{ServiceType.WIFI_DEVICE},
            new ServiceType[]{ServiceType.UNKNOWN}),
    APPLETV("Apple TV", "Apple TV", "appletv", false, false,
            new ServiceType[]{ServiceType.AIRPLAY},
            new ServiceType[]{ServiceType.UNKNOWN}),
    /**
     * Requires two services, so getAllServices returns DIAL, ECP, UNKNOWN in that order.
     */
    ROKU("Roku", "Roku", "roku", true, false,
            new ServiceType[]{ServiceType.DIAL, ServiceType.ECP},
            new ServiceType[]{ServiceType.UNKNOWN}),
    FIRETV("Fire TV", "Amazon Fire TV", "firetv", true, false,
            new ServiceType[]{ServiceType.DIAL},
            new ServiceType[]{ServiceType.UNKNOWN}),
    CHROMECAST("Chromecast", "Chromecast", "chromecast", true, false,
            new ServiceType[]{ServiceType.GOOGLECAST},
            new ServiceType[]{ServiceType.UNKNOWN}),
    LG_NETCAST("LG TV", "LG Netcast TV", "lg_netcast", true, false,
            new ServiceType[]{ServiceType.MEDIA_RENDERER},
            new ServiceType[]{ServiceType.UNKNOWN}),
    LG_WEBOS("LG TV", "LG WebOS TV", "lg_webos", false, false,
            new ServiceType[]{ServiceType.LG_WEBOS},
            new ServiceType[]{ServiceType.UNKNOWN}),
    VIZIO_SMARTCAST("Vizio TV", "Vizio TV", "vizio_smartcast", true, false,
            new ServiceType[]{ServiceType.VIZIOCAST},
            new ServiceType[]{ServiceType.UNKNOWN}),
    VIZIO("Vizio TV", "Vizio TV", "vizio", true, false,
            new ServiceType[]{ServiceType.DIAL},
            new ServiceType[]{ServiceType.UNKNOWN}),
    SONYTV_2014("Sony TV", "Sony TV", "sonytv_2014", true, false,
            new ServiceType[]{ServiceType.SONY_SCALAR_WEB_API},
            new ServiceType[]{ServiceType.UNKNOWN}),
    SONY_ANDROID_TV("Sony Android TV", "Sony Android TV", "sony_android_tv", true, false,
            new ServiceType[]{ServiceType.GOOGLECAST},
            new ServiceType[]{ServiceType.UNKNOWN}),
    SONY_BDP("Sony Blu-Ray Player", "Sony Blu-Ray Player", "sony_bdp", true, false,
            new ServiceType[]{ServiceType.DIAL},
            new ServiceType[]{ServiceType.UNKNOWN}),
    SAMSUNGTV_SMART("Samsung TV", "Samsung TV", "samsungtv_smart", false, false,
            new ServiceType[]{ServiceType.SAMSUNG_MSF, ServiceType.DIAL},
            new ServiceType[]{ServiceType.UNKNOWN}),
    SAMSUNGTV_TIZEN("Samsung TV", "Samsung Tizen TV", "samsungtv_tizen", true, false,
            new ServiceType[]{ServiceType.SAMSUNG_MSF},
            new ServiceType[]{ServiceType.UNKNOWN}),
    /**
     * The only constant whose other-services array holds a real service, so DIAL attaches to it
     * without being required.
     */
    XBOX_ONE("Xbox", "XBOX", "xbox_one", false, false,
            new ServiceType[]{ServiceType.MEDIA_RENDERER},
            new ServiceType[]{ServiceType.DIAL});

    public final String mDeviceName;
    public final String mFullName;
    /**
     * Key passed to ConfigManager for this type's ScreenDeviceConfig and matched
     * case-insensitively by getDeviceType.
     */
    public final String mConfigName;
    public final boolean mHasPersistentUniqueID;
    public final boolean mCanBePoweredOn;
    private final ServiceType[] mRequiredServices;
    private final ServiceType[] mOtherServices;

    DeviceType(String deviceName,
                   String fullName,
                   String configName,
                   boolean hasPersistentUniqueID,
                   boolean canBePoweredOn,
                   ServiceType[] requiredServices,
                   ServiceType[] otherServices) {
        mDeviceName = deviceName;
        mFullName = fullName;
        mConfigName = configName;
        mHasPersistentUniqueID = hasPersistentUniqueID;
        mCanBePoweredOn = canBePoweredOn;
        mRequiredServices = requiredServices;
        mOtherServices = otherServices;
    }

    public ServiceType[] getRequiredServices() {
        return mRequiredServices;
    }

    /**
     * Required services come first, then other services. Duplicates are kept, so ANDROID yields
     * UNKNOWN twice.
     */
    public ServiceType[] getAllServices() {
        Collection<ServiceType> serviceTypes = new ArrayList<ServiceType>();
        serviceTypes.addAll(Arrays.asList(mRequiredServices));
        serviceTypes.addAll(Arrays.asList(mOtherServices));
        return serviceTypes.toArray(new ServiceType[0]);
    }

    public String getDeviceName(){
        return mDeviceName;
    }

    /**
     * Enum identity comparison is enough here. A null argument matches nothing, because no array
     * holds null, and the call returns false.
     */
    public boolean canAttachServiceType(ServiceType serviceType) {
        // Check if it is a required service
        for (ServiceType testServiceType : mRequiredServices) {
            if (serviceType == testServiceType) {
                Logger.v("DeviceType", serviceType + " is a required service");
                return true;
            }
        }

        // Check if it is another service
        for (ServiceType testServiceType : mOtherServices) {
            if (serviceType == testServiceType) {
                Logger.v("DeviceType", serviceType + " is another service");
                return true;
            }
        }

        // Reached only when the service type appears in neither array.
        Logger.v("DeviceType", serviceType + " is not required service");

        return false;
    }


    /**
     * Returns ScreenDeviceConfig object for device type
     *
     * @return returns ScreenDeviceConfig object
     */
    public ScreenDeviceConfig getDeviceConfig() {
        // Never returns null. A missing entry or a ConfigDBException both give a default
        // ScreenDeviceConfig, while other exceptions from the lookup propagate to the caller.
        ScreenDeviceConfig screenDeviceConfig = null;
        try {
            screenDeviceConfig = ConfigManager.getInstance().getScreenDeviceConfig(mConfigName);
            if (null == screenDeviceConfig) {
                screenDeviceConfig = new ScreenDeviceConfig();
            }

        } catch (ConfigDBException ex) {
            Logger.w("DeviceType", "Config not available");
            screenDeviceConfig = new ScreenDeviceConfig();
        }
        return screenDeviceConfig;
    }

    /**
     * Returns DeviceType enum on input config name string
     * @param configDeviceName configuration device string, matched case-insensitively
     * @return DeviceType
     */
    public static DeviceType getDeviceType(String configDeviceName) {
        // A null name throws NullPointerException here, before any comparison.
        configDeviceName = configDeviceName.toLowerCase();
        for (DeviceType deviceType : DeviceType.values()){
            if(deviceType.mConfigName.equalsIgnoreCase(configDeviceName)){
                return deviceType;
            }
        }
        // Any unmatched key, such as a misspelled one, resolves to UNKNOWN instead of failing.
        return UNKNOWN;
    }

    public ScreenType getScreenType() {
        // Each call builds a new ScreenType and queries the config again, so changes in stored
        // config show up on the next call.
        ScreenType screenType = new ScreenType();
        screenType.setTypeName(this.mConfigName);
        // Copying the stream info into a new HashMap gives the ScreenType its own map, apart from
        // the config object's map.
        HashMap<String, Object> hashMap = new HashMap<>(this.getDeviceConfig().mStreamInfo);
        screenType.setStreamInfo(hashMap);
        return screenType;
    }
}
