/*
 * Publishes a fixed catalogue of fake devices to the ServiceDiscoveryQueue so discovery can be
 * exercised without real hardware. startScan sends each entry through addService. Once the
 * whitelist holds at least one ID, addService drops every entry whose device ID is not in it; with
 * an empty whitelist every entry is published. enableDevices fills that whitelist, so it must be
 * called before startScan to affect that scan. addDevice is a separate path: it publishes one
 * caller-built service with an explicit on or off state and ignores the whitelist.
 */
package tv.belsario.model.discovery.scanners;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.belsario.model.controllers.devices.base.DeviceControllerType;
import tv.belsario.model.controllers.devices.implementations.TestControllerProperties;
import tv.belsario.model.discovery.manager.ServiceDiscoveryQueue;
import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.model.types.services.ServiceType;
import tv.belsario.model.types.services.TestServiceInstance;

/**
 * TestScanner is a scanner that can hand out specified devices for testing
 */
public class TestScanner extends Scanner {

    /**
     * Device ID strings that addService matches against the whitelist. Several catalogue entries
     * use literal IDs instead, such as "test_device_4_test", and those entries can only be enabled
     * by passing the same literal.
     */
    public static final String DEVICE_1 = "test_device_1_test";
    public static final String DEVICE_1_WITH_APPSTATUSDELAY = "test_device_1_test_with_appstatusdelay";
    public static final String DEVICE_1_WITH_APPINSTALL_PAIRING_CONFIRMAPPINSTALLDELAY = "test_device1_test_appinstall_pairing_confirmappinstalldelay";
    public static final String DEVICE_2 = "test_device_2_test";
    public static final String DEVICE_3 = "test_device_3_test";
    public static final String XBOX_NO_APP = "test_xbox_one_no_app";
    public static final String FIRE_TV_NO_APP = "test_fire_tv_no_app";
    public static final String ROKU_NO_APP = "test_roku_no_app";
    public static final String LG_WEB_OS = "test_lg_webos";

    private static final String LOG_TAG = TestScanner.class.getSimpleName();

    /**
     * Holds the IDs passed to enableDevices. Nothing here clears it, so it only grows; duplicates
     * are kept, which does no harm because addService only tests membership.
     */
    private final List<String> whitelistedDevices;

    /**
     * Lint-checked set of IDs accepted by enableDevices. It names only the first five constants,
     * so XBOX_NO_APP, FIRE_TV_NO_APP, ROKU_NO_APP and LG_WEB_OS are not among its values, and with
     * SOURCE retention the check exists only at build time.
     */
    @StringDef({DEVICE_1, DEVICE_1_WITH_APPSTATUSDELAY, DEVICE_1_WITH_APPINSTALL_PAIRING_CONFIRMAPPINSTALLDELAY,DEVICE_2, DEVICE_3})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceId {}

    private static TestScanner instance;

    /**
     * Lazily creates one shared TEST scanner on the first call and returns that instance
     * afterwards. The constructor is public, so other instances can exist, each with its own
     * whitelist.
     */
    public static TestScanner getInstance() {
        if (instance == null) {
            instance = new TestScanner(ScannerType.TEST);
        }
        return instance;
    }

    public TestScanner(ScannerType type) {
        super(type);
        // Starts empty, so a fresh scanner publishes the whole catalogue.
        whitelistedDevices = new ArrayList<>();
    }

    public void enableDevices(@DeviceId String... deviceId) {
        // Appends the varargs IDs; calling it with no arguments adds nothing and leaves an empty
        // whitelist, which means all devices.
        whitelistedDevices.addAll(Arrays.asList(deviceId));
    }

    /**
     * Unlike the startScan entries, this service carries an on/off state and reaches the queue
     * even when its device ID is not whitelisted.
     */
    public void addDevice(DeviceType type, ServiceType serviceType, String friendlyName, String referenceId, String ipAddress, String deviceIdName, TestControllerProperties controllerProperties, boolean isDeviceOn) {
        TestServiceInstance serviceInstance = new TestServiceInstance(type, serviceType, friendlyName, referenceId, ipAddress, deviceIdName, controllerProperties);
        // The power state is set before publishing so the queue receives the service already in
        // the requested state.
        if (isDeviceOn){
            serviceInstance.setOn();
        } else {
            serviceInstance.setOff();
        }
        ServiceDiscoveryQueue.updateService(serviceInstance);
    }

    /**
     * Publishes every catalogue entry synchronously through addService, in the order written. Each
     * entry builds its TestControllerProperties from the matching DeviceControllerType's
     * mCanConfirmAppInstall plus per-device test behaviour, such as a 1000 ms app status delay, a
     * 1500 ms confirm-install delay, an app-not-installed status or a failing pairing check.
     */
    @Override
    public void startScan() {
        // Add TestDevice to discovery
        addService(DeviceType.TEST_DEVICE,
                   ServiceType.TEST,
                   "Device 1",
                   "test_device_1",
                   "test_ip_1",
                   DEVICE_1,
                   new TestControllerProperties.Builder()
                           .setCanConfirmAppInstall(DeviceControllerType.TEST_DEVICE.mCanConfirmAppInstall)
                           .build());
        // Add TestDevice to discovery

        addService(DeviceType.TEST_DEVICE,
                   ServiceType.TEST,
                   "Device 1",
                   "test_device_1",
                   "test_ip_1",
                   DEVICE_1,
                   new TestControllerProperties.Builder()
                           .setCanConfirmAppInstall(DeviceControllerType.TEST_DEVICE.mCanConfirmAppInstall)
                           .build());

        // Add TestDevice to discovery

        addService(DeviceType.TEST_DEVICE,
                   ServiceType.TEST,
                   "Device 1",
                   "test_device_1_with_appStatusDelay",
                   "test_ip_1",
                   DEVICE_1_WITH_APPSTATUSDELAY,
                   new TestControllerProperties.Builder()
                           .setCanConfirmAppInstall(DeviceControllerType.TEST_DEVICE.mCanConfirmAppInstall)
                           .setAppStatusDelay(1000)
                           .build());

        // Add GoogleCast device
        addService(DeviceType.TEST_DEVICE_WITH_CHROMECAST,
                   ServiceType.TEST,
                   "Test Chromecast Device",
                   "test_device_with_chromecast_with_googlecast_client",
                   "test_ip_for_chromecast",
                   "test_device_with_chromecast_with_googlecast_client",
                   new TestControllerProperties.Builder()
                           .setCanConfirmAppInstall(DeviceControllerType.CHROMECAST.mCanConfirmAppInstall)
                           .build());

        // Add Test device with Pairing
        addService(DeviceType.TEST_DEVICE_PAIRING,
                ServiceType.TEST,
                "TEST DEVICE PAIRING",
                "test_device1_appinstall_pairing_confirmappinstalldelay",
                "test_device1_pairing_ip",
                DEVICE_1_WITH_APPINSTALL_PAIRING_CONFIRMAPPINSTALLDELAY,
                new TestControllerProperties.Builder()
                        .setAppStatusInstalled(false)
                        .setCheckPairingShouldSucceed(false)
                        .setCanConfirmAppInstall(DeviceControllerType.TEST_DEVICE_PAIRING.mCanConfirmAppInstall)
                        .setConfirmAppInstallDelay(1500)
                        .build());

        // Add Device 2
        addService(DeviceType.TEST_DEVICE,
                   ServiceType.TEST,
                   "Device 2",
                   "test_device_2",
                   "test_ip_2",
                   DEVICE_2,
                   new TestControllerProperties.Builder()
                           .setAppStatusInstalled(true)
                           .setCanConfirmAppInstall(DeviceControllerType.TEST_DEVICE.mCanConfirmAppInstall)
                           .build());
        // Add Device 3
        addService(DeviceType.TEST_DEVICE,
                   ServiceType.TEST,
                   "Device 3",
                   "test_device_3",
                   "test_ip_3",
                   DEVICE_3,
                   new TestControllerProperties.Builder()
                           .setAppStatusInstalled(false)
                           .setCanConfirmAppInstall(DeviceControllerType.TEST_DEVICE.mCanConfirmAppInstall)
                           .build());
        // Add Test Device with No App Install
        addService(DeviceType.TEST_DEVICE_WITH_NO_APP_INSTALL,
                   ServiceType.TEST,
                   "Device 4",
                   "test_device_4",
                   "test_ip_4",
                   "test_device_4_test",
                   new TestControllerProperties.Builder()
                           .setAppStatusInstalled(false)
                           .setCanConfirmAppInstall(
                                   DeviceControllerType.TEST_DEVICE_WITH_NO_APP_INSTALL.mCanConfirmAppInstall)
                           .build());
        // Add Test Device with Pairing with No App Install
        addService(DeviceType.TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL,
                   ServiceType.TEST,
                   "Device 5",
                   "test_device_5",
                   "test_ip_5",
                   "test_device_5_test",
                   new TestControllerProperties.Builder()
                           .setCheckPairingShouldSucceed(false)
                           .setAppStatusInstalled(false)
                           .setCanConfirmAppInstall(
                                   DeviceControllerType.TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL.mCanConfirmAppInstall)
                           .build());
        // Add Xbox One
        addService(DeviceType.XBOX_ONE,
                   ServiceType.MEDIA_RENDERER,
                   "XBOX ONE w/o app",
                   "test_xbox_one_no_app_dial",
                   "test_xbox_one_no_app_ip",
                   XBOX_NO_APP,
                   new TestControllerProperties.Builder()
                           .setAppStatusInstalled(false)
                           .setCanConfirmAppInstall(
                                   DeviceControllerType.XBOX_ONE.mCanConfirmAppInstall)
                           .build());
        // Second service for the same Xbox, under DIAL instead of MEDIA_RENDERER, with the same
        // referenceId and device ID, so whitelisting XBOX_NO_APP enables both services.
        addService(DeviceType.XBOX_ONE,
                   ServiceType.DIAL,
                   "XBOX ONE w/o app",
                   "test_xbox_one_no_app_dial",
                   "test_xbox_one_no_app_ip",
                   XBOX_NO_APP,
                   new TestControllerProperties.Builder()
                           .setAppStatusInstalled(false)
                           .setCanConfirmAppInstall(
                                   DeviceControllerType.XBOX_ONE.mCanConfirmAppInstall)
                           .build());
        // Add Fire TV
        addService(DeviceType.FIRETV,
                   ServiceType.DIAL,
                   "Fire TV w/o app",
                   "test_fire_tv_no_app_dial",
                   "test_fire_tv_no_app_ip",
                   FIRE_TV_NO_APP,
                   new TestControllerProperties.Builder()
                           .setAppStatusInstalled(false)
                           .setCanConfirmAppInstall(
                                   DeviceControllerType.FIRETV.mCanConfirmAppInstall)
                           .build());
        // Add Roku
        addService(DeviceType.ROKU,
                   ServiceType.ECP,
                   "Roku w/o app",
                   "test_roku_no_app_ecp",
                   "test_roku_no_app_ip",
                   ROKU_NO_APP,
                   null);
        // Roku DIAL service that shares ROKU_NO_APP with the ECP entry above but has its own
        // referenceId; the ECP entry passes null controller properties, while this one builds
        // them.
        addService(DeviceType.ROKU,
                   ServiceType.DIAL,
                   "Roku w/o app",
                   "test_roku_no_app_dial",
                   "test_roku_no_app_ip",
                   ROKU_NO_APP,
                   new TestControllerProperties.Builder()
                           .setAppStatusInstalled(false)
                           .setCanConfirmAppInstall(
                                   DeviceControllerType.ROKU.mCanConfirmAppInstall)
                           .build());
        // Add Samsung Tizen TV
        addService(DeviceType.SAMSUNGTV_TIZEN,
                   ServiceType.SAMSUNG_MSF,
                   "Samsung Tizen w/o app",
                   "test_samsung_tizen_no_app_msf",
                   "test_samsung_tizen_no_app_ip",
                   "test_samsung_tizen_no_app",
                   new TestControllerProperties.Builder()
                           .setAppStatusInstalled(false)
                           .setCanConfirmAppInstall(
                                   DeviceControllerType.SAMSUNGTV_TIZEN.mCanConfirmAppInstall)
                           .build());

        // Add Lg WebOs
        addService(DeviceType.LG_WEBOS,
                ServiceType.LG_WEBOS,
                "LG WebOS",
                "test_lg_webos",
                "test_lg_webos_ip",
                LG_WEB_OS,
                new TestControllerProperties.Builder()
                .setCheckPairingShouldSucceed(false)
                .setCanConfirmAppInstall(DeviceControllerType.LG_WEBOS.mCanConfirmAppInstall)
                .build());


    }

    /**
     * Does nothing: the catalogue is published only by startScan.
     */
    @Override
    public void startPassiveScan() {

    }

    /**
     * Does nothing: startScan publishes synchronously and leaves no running work or listeners to
     * stop.
     */
    @Override
    public void stopScan() {

    }

    private void addService(DeviceType type, ServiceType serviceType, String friendlyName, String referenceId, String ipAddress, String deviceIdName, TestControllerProperties controllerProperties) {
        // An empty whitelist means no filtering; otherwise deviceIdName must match an entry
        // exactly, case included. Example: after enableDevices(DEVICE_2) only the Device 2 entry
        // passes, and after enableDevices(XBOX_NO_APP) both Xbox services pass.
        if (whitelistedDevices.isEmpty() || whitelistedDevices.contains(deviceIdName)) {
            // Each call wraps the arguments in a new TestServiceInstance without setting on/off,
            // unlike addDevice.
            ServiceDiscoveryQueue.updateService(new TestServiceInstance(type, serviceType, friendlyName, referenceId, ipAddress, deviceIdName, controllerProperties));
        }
    }

}
