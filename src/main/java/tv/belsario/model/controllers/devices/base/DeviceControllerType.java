/*
 * Keeps one row of fixed settings per controller kind: the classes to build and wrap, the sync
 * connection timeout and seven capability values. All are set once in the constructor and exposed
 * as public final fields. The rows read left to right in the order of the column comment, which
 * matches the constructor's parameters. The two holder classes give the rows short names for the
 * extension class and the two timeouts.
 */
package tv.belsario.model.controllers.devices.base;

import tv.belsario.model.controllers.devices.extensions.connection.ParallelAppConnectionExtension;
import tv.belsario.model.controllers.devices.implementations.FireTVController;
import tv.belsario.model.controllers.devices.implementations.GenericDialInstallController;
import tv.belsario.model.controllers.devices.implementations.GoogleCastController;
import tv.belsario.model.controllers.devices.implementations.LGNetcastController;
import tv.belsario.model.controllers.devices.implementations.LGWebOSCloudAppController;
import tv.belsario.model.controllers.devices.implementations.LGWebOSInstalledAppController;
import tv.belsario.model.controllers.devices.implementations.RokuController;
import tv.belsario.model.controllers.devices.implementations.SamsungTizenCloudAppController;
import tv.belsario.model.controllers.devices.implementations.SamsungTizenInstalledAppController;
import tv.belsario.model.controllers.devices.implementations.SonyBDPController;
import tv.belsario.model.controllers.devices.implementations.SonyScalarController;
import tv.belsario.model.controllers.devices.implementations.TestAppController;
import tv.belsario.model.controllers.devices.implementations.VizioController;
import tv.belsario.model.controllers.devices.implementations.VizioSmartcastController;
import tv.belsario.model.controllers.devices.implementations.XboxOneController;
import tv.belsario.model.controllers.services.sync.factory.SyncClientFactory;

/**
 * Controller template per kind of device: the controller class RealControllerFactory builds, the
 * connection extension wrapped around it (null: none), the sync hello timeout in ms, and the
 * capabilities AbstractDeviceController reports unless a controller overrides them.
 */
public enum DeviceControllerType {
    // client, connection extension, timeout, install required, can launch store, can confirm install,
    // pairing required, pairing digits, closed captions, volume control
    UNKNOWN(null, null, 0, false, false, false, false, 0, false, false),
    /**
     * Example row: ROKU builds RokuController inside ParallelAppConnectionExtension and uses the
     * default timeout. It requires the app install and can launch the store and confirm the
     * install. It needs no pairing (0 digits), supports closed captions and has no volume control.
     */
    ROKU(RokuController.class, Ext.APP, Timeout.DEFAULT, true, true, true, false, 0, true, false),
    FIRETV(FireTVController.class, Ext.APP, Timeout.LONG, true, true, true, false, 0, true, false),
    XBOX_ONE(XboxOneController.class, Ext.APP, Timeout.LONG, true, false, false, false, 0, true, false),
    /**
     * CHROMECAST is the only row with volume control; it needs no app install and has no store or
     * confirm capability either.
     */
    CHROMECAST(GoogleCastController.class, Ext.APP, Timeout.DEFAULT, false, false, false, false, 0, true, true),
    /**
     * Pairing rows give their digit count, here 6; rows without pairing use 0.
     */
    LG_NETCAST(LGNetcastController.class, Ext.APP, Timeout.DEFAULT, true, true, true, true, 6, true, false),
    LG_WEBOS(LGWebOSInstalledAppController.class, Ext.APP, Timeout.LONG, true, true, true, true, 6, true, false),
    LG_WEBOS_CLOUD(LGWebOSCloudAppController.class, Ext.APP, Timeout.LONG, false, false, false, true, 6, true, false),
    SAMSUNGTV_TIZEN(SamsungTizenInstalledAppController.class, Ext.APP, Timeout.LONG, true, true, false, false, 0, true, false),
    SAMSUNGTV_TIZEN_CLOUD(SamsungTizenCloudAppController.class, Ext.APP, Timeout.LONG, false, false, false, false, 0, true, false),
    SONY_SCALAR(SonyScalarController.class, Ext.APP, Timeout.DEFAULT, false, false, false, true, 4, true, false),
    SONY_BDP(SonyBDPController.class, Ext.APP, Timeout.DEFAULT, false, false, false, false, 0, true, false),
    VIZIO(VizioController.class, Ext.APP, Timeout.DEFAULT, true, true, false, false, 0, true, false),
    VIZIO_SMARTCAST(VizioSmartcastController.class, Ext.APP, Timeout.DEFAULT, false, false, false, true, 4, true, false),
    GENERIC_DIAL_INSTALL(GenericDialInstallController.class, Ext.APP, Timeout.DEFAULT, true, true, false, false, 0, true, false),
    /**
     * The test rows pass null for the extension and all build TestAppController; they differ only
     * in their store, confirm and pairing settings.
     */
    TEST_DEVICE(TestAppController.class, null, Timeout.DEFAULT, true, true, true, false, 0, true, false),
    TEST_DEVICE_PAIRING(TestAppController.class, null, Timeout.DEFAULT, true, true, true, true, 8, true, false),
    TEST_DEVICE_WITH_NO_APP_INSTALL(TestAppController.class, null, Timeout.DEFAULT, true, false, false, false, 0, true, false),
    TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL(TestAppController.class, null, Timeout.DEFAULT, true, false, false, true, 3, true, false);

    /**
     * Null only in UNKNOWN, which also has a 0 timeout and every capability off.
     */
    public final Class<?> mClientClass;
    public final Class<?> mConnectionExtensionClass;
    /**
     * Either Timeout.DEFAULT or Timeout.LONG, except 0 in UNKNOWN.
     */
    public final int mConnectionTimeout;
    public final boolean mAppInstallRequired;
    public final boolean mCanLaunchAppStore;
    public final boolean mCanConfirmAppInstall;
    public final boolean mPairingRequired;
    public final int mPairingDigits;
    public final boolean mSupportsClosedCaptions;
    public final boolean mSupportsVolumeControl;

    DeviceControllerType(Class<?> clientClass, Class<?> connectionExtensionClass, int connectionTimeout,
                         boolean appInstallRequired, boolean canLaunchAppStore, boolean canConfirmAppInstall,
                         boolean pairingRequired, int pairingDigits,
                         boolean supportsClosedCaptions, boolean supportsVolumeControl) {
        mClientClass = clientClass;
        mConnectionExtensionClass = connectionExtensionClass;
        mConnectionTimeout = connectionTimeout;
        mAppInstallRequired = appInstallRequired;
        mCanLaunchAppStore = canLaunchAppStore;
        mCanConfirmAppInstall = canConfirmAppInstall;
        mPairingRequired = pairingRequired;
        mPairingDigits = pairingDigits;
        mSupportsClosedCaptions = supportsClosedCaptions;
        mSupportsVolumeControl = supportsVolumeControl;
    }

    /**
     * Nested holder classes are initialized apart from the enum, so the rows can use them in their
     * arguments; a static field of the enum itself is not yet set while the constants are built.
     */
    private static final class Ext {
        static final Class<?> APP = ParallelAppConnectionExtension.class;
    }

    private static final class Timeout {
        /**
         * Both values come from SyncClientFactory, so changing them there changes every row that
         * names them.
         */
        static final int DEFAULT = SyncClientFactory.CONNECT_DEFAULT_TIMEOUT;
        static final int LONG = SyncClientFactory.CONNECT_LONG_TIMEOUT;
    }
}
