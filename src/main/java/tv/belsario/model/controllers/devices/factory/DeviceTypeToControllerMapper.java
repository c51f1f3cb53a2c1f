package tv.belsario.model.controllers.devices.factory;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.controllers.devices.base.DeviceControllerType;
import tv.belsario.model.types.devices.DeviceInstance;

/**
 * Picks the controller template for a device from its device type. For LG webOS and Samsung Tizen
 * an app type of "cloud" in the device config selects the cloud web app controller; otherwise the
 * installed app controller is used.
 */
public class DeviceTypeToControllerMapper {

    private static final String APP_TYPE_CLOUD = "cloud";

    /**
     * Uses the installed-app variants, as when no device config is known.
     */
    public static DeviceControllerType get(DeviceInstance deviceInstance) {
        return get(deviceInstance, null);
    }

    /**
     * Never returns null: devices with no controller get UNKNOWN.
     */
    public static DeviceControllerType get(DeviceInstance deviceInstance, ScreenDeviceConfig appConfig) {
        boolean isCloudApp = null != appConfig && APP_TYPE_CLOUD.equalsIgnoreCase(appConfig.mAppType);

        switch (deviceInstance.getDeviceType()) {
            case ROKU:
                return DeviceControllerType.ROKU;
            case FIRETV:
                return DeviceControllerType.FIRETV;
            case XBOX_ONE:
                return DeviceControllerType.XBOX_ONE;
            case CHROMECAST:
            case SONY_ANDROID_TV:
            case TEST_DEVICE_WITH_CHROMECAST:
                return DeviceControllerType.CHROMECAST;
            case LG_NETCAST:
                return DeviceControllerType.LG_NETCAST;
            case LG_WEBOS:
                return isCloudApp ? DeviceControllerType.LG_WEBOS_CLOUD : DeviceControllerType.LG_WEBOS;
            case SAMSUNGTV_TIZEN:
                return isCloudApp ? DeviceControllerType.SAMSUNGTV_TIZEN_CLOUD : DeviceControllerType.SAMSUNGTV_TIZEN;
            case SAMSUNGTV_SMART:
                return DeviceControllerType.GENERIC_DIAL_INSTALL;
            case SONYTV_2014:
                return DeviceControllerType.SONY_SCALAR;
            case SONY_BDP:
                return DeviceControllerType.SONY_BDP;
            case VIZIO:
                return DeviceControllerType.VIZIO;
            case VIZIO_SMARTCAST:
                return DeviceControllerType.VIZIO_SMARTCAST;
            case TEST_DEVICE:
                return DeviceControllerType.TEST_DEVICE;
            case TEST_DEVICE_PAIRING:
                return DeviceControllerType.TEST_DEVICE_PAIRING;
            case TEST_DEVICE_WITH_NO_APP_INSTALL:
                return DeviceControllerType.TEST_DEVICE_WITH_NO_APP_INSTALL;
            case TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL:
                return DeviceControllerType.TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL;
            default:
                return DeviceControllerType.UNKNOWN;
        }
    }
}
