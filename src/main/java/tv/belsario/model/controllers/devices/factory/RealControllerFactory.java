/*
 * Builds the controller for one discovered device and wraps it in a stack of decorating
 * extensions. create first rejects the device if the instance or its services are null, if config
 * does not allow it, if its config is null, or if it maps to no controller type or to UNKNOWN,
 * returning null each time. It then builds the controller class for that type by reflection and,
 * when the type names a connection extension, layers it up from the inside out: an optional
 * disconnection layer, then the connection extension, then for applet targets a second controller
 * stacked the same way, then metrics. Any exception in that reflective part is logged and turned
 * into null.
 */
package tv.belsario.model.controllers.devices.factory;

import java.lang.reflect.Constructor;

import tv.belsario.config.api.ConfigHelper;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.TargetAppType;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.DeviceControllerType;
import tv.belsario.model.controllers.devices.base.WebSocketMetricsSubscriber;
import tv.belsario.model.controllers.devices.extensions.DeviceClientExtension;
import tv.belsario.model.controllers.devices.extensions.connection.AppConnectionExtension;
import tv.belsario.model.controllers.devices.extensions.disconnection.AppDisconnectionExtension;
import tv.belsario.model.controllers.devices.extensions.metrics.MetricsExtension;
import tv.belsario.model.controllers.devices.extensions.metrics.WebSocketMetricsExtension;
import tv.belsario.model.controllers.devices.proxy.AppletController;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.model.controllers.services.sync.extensions.BaseSyncClientExtension;
import tv.belsario.model.controllers.services.sync.factory.SyncClientFactory;
import tv.belsario.model.controllers.services.sync.implementations.DefaultSyncClient;
import tv.belsario.model.controllers.services.sync.implementations.googlecast.GCCustomChannelClient;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.utils.Logger;

public class RealControllerFactory {

    private static final String LOG_TAG = RealControllerFactory.class.getSimpleName();

    /**
     * Create a device controller wrapped in the connection, disconnection
     * and metrics extensions configured for its device type.
     *
     * @param deviceInstance DeviceInstance instance
     *
     * @return DeviceController instance, or null if none could be created
     */
    public static DeviceController create(DeviceInstance deviceInstance) {

        if (null == deviceInstance) {
            Logger.e(LOG_TAG, "DeviceInstance is null!");
            return null;
        }

        Logger.v(LOG_TAG, String.format("\n\nCreating new Controller for %s", deviceInstance.getDeviceType().getDeviceName()));

        if (null == deviceInstance.mServices) {
            Logger.e(LOG_TAG, "Services is null!");
            return null;
        }

        // A device barred by config is expected, so this is logged at verbose level rather than as
        // an error, but the caller still gets null.
        if (!deviceInstance.isAllowedByConfig()) {
            Logger.v(LOG_TAG, "Device is not allowed: " + deviceInstance.mFriendlyName + ", not creating controller");
            return null;
        }

        DeviceControllerType deviceTypes;

        ScreenDeviceConfig appConfig = deviceInstance.getDeviceType().getDeviceConfig();

        if (null == appConfig) {
            Logger.e(LOG_TAG, "Device app config is null for allowed device: " + deviceInstance.mFriendlyName);
            return null;
        }


        // The mapper picks the controller type from the instance and its config. A null result and
        // UNKNOWN are handled alike below: both log through Logger.wtf and return null.
        deviceTypes = DeviceTypeToControllerMapper.get(deviceInstance, appConfig);


        if (null == deviceTypes) {
            Logger.wtf();
            return null;
        }

        // Check to see if we get a proper client template entry for this device type
        if (deviceTypes.equals(DeviceControllerType.UNKNOWN)) {
            Logger.wtf();
            return null;
        }

        try {
            // Main controller instance
            Class<?> cls = deviceTypes.mClientClass;
            // The controller class must declare a constructor that takes exactly one
            // DeviceInstance. setAccessible lets that constructor be non-public. If no such
            // constructor exists, the exception lands in the catch block and the method returns
            // null.
            Constructor<?> controllerConstructor = cls.getDeclaredConstructor(DeviceInstance.class);
            controllerConstructor.setAccessible(true);
            DeviceController deviceController = (DeviceController) controllerConstructor.newInstance(deviceInstance);
            // The type is stored on the bare controller before any wrapping, so each layer added
            // later wraps a controller that already knows its type.
            deviceController.setDeviceControllerType(deviceTypes);


            Class<?> appConnectionExtensionclass = deviceTypes.mConnectionExtensionClass;
            // No connection extension for this type: return the bare controller
            if (null == appConnectionExtensionclass) {
                // This early return skips the sync client, the extensions and the metrics layer,
                // so such a controller has no mSyncVideoClient set by this method.
                return deviceController;
            }

            // The connection extension must declare a constructor that takes a DeviceController.
            // This single constructor object is reused below, once for the app layer and again for
            // the applet layer when there is one.
            Constructor<?> connectionExtensionConstructor = appConnectionExtensionclass.getDeclaredConstructor(DeviceController.class);
            connectionExtensionConstructor.setAccessible(true);


            Logger.i(LOG_TAG, String.format("Creating DeviceController for DeviceInstance with type = %s", deviceInstance.getDeviceType().mDeviceName));
            Logger.v(LOG_TAG, String.format("Using deviceController = %s and appConnectionStrategy = %s", cls.getSimpleName(), appConnectionExtensionclass.getSimpleName()));


            /* Sync client:
             * 1. Create it with its extensions.
             * 2. Dump the extension stack.
             */
            deviceController.mSyncVideoClient = SyncClientFactory.create(deviceInstance, deviceTypes);

            // The sync client is stored on the bare controller before the extension stack is
            // built, because which layers are added depends on the kind of base client it holds.
            Logger.d(LOG_TAG, "Dumping sync extensions ...");
            if (deviceController.getSyncVideoClient() instanceof BaseSyncClientExtension) {
                ((BaseSyncClientExtension) deviceController.getSyncVideoClient()).logExtensionsStack();
            }

            // Only the outer object is tested for being an extension; whatever getBaseClient
            // returns is then checked against the two client classes below.
            BaseSyncClient baseSyncClient = deviceController.getSyncVideoClient();
            // Unwrap the extensions to reach the base client
            if (baseSyncClient instanceof BaseSyncClientExtension) {
                baseSyncClient = ((BaseSyncClientExtension) baseSyncClient).getBaseClient();
            }

            // This ends up as either Connection(Disconnection(controller)) or
            // Connection(controller), depending on the base sync client.
            DeviceClientExtension deviceClientExtension;
            // Default and Google Cast custom channel sync clients also get a disconnection extension
            if (baseSyncClient instanceof DefaultSyncClient
                    || baseSyncClient instanceof GCCustomChannelClient) {
                Logger.d(LOG_TAG,
                        "[Adding APP Extension] DISCONNECTION extension for " + deviceInstance.getDeviceType().getDeviceName());

                DeviceClientExtension disconnectionExtension = new AppDisconnectionExtension(deviceController);
                Logger.d(LOG_TAG,
                        String.format("[Adding APP Extension] %s extension for %s",
                                appConnectionExtensionclass.getSimpleName(), deviceInstance.getDeviceType().getDeviceName()));
                // The disconnection layer is handed to a constructor declared to take a
                // DeviceController, so reflection accepts it only if it is one; otherwise
                // newInstance throws and the method returns null.
                deviceClientExtension = (DeviceClientExtension) connectionExtensionConstructor.newInstance(disconnectionExtension);
            }
            else {
                Logger.d(LOG_TAG,
                        String.format("[Adding APP Extension] %s extension for %s",
                                appConnectionExtensionclass, deviceInstance.getDeviceType().getDeviceName()));
                // Any other base sync client gets the connection extension directly on the
                // controller, with no disconnection layer.
                deviceClientExtension = (DeviceClientExtension) connectionExtensionConstructor.newInstance(deviceController);
            }

            /*
            Check for VGA
             */
            if (ConfigHelper.Companion.isTargetAppReceiverWithApplets(deviceInstance.getDeviceType().mConfigName)) {
                // This log prints VGA! for any target app type other than RECEIVER_WITH_APPLETS.
                Logger.v(LOG_TAG, ">>> Target APP ID is " + (appConfig.mTargetAppType.equals(TargetAppType.RECEIVER_WITH_APPLETS) ? "RECEIVER_WITH_APPLETS" : "VGA!"));
                Logger.v(LOG_TAG, "Setting up appletDeviceClient with appConnectionStrategy = " + appConnectionExtensionclass.getSimpleName());


                // The applet controller wraps the whole app-level stack built so far, so calls
                // made through it pass down through those extensions.
                AppletController appletDeviceController =
                        new AppletController(deviceClientExtension);

                // Create the sync client
                appletDeviceController.mSyncVideoClient = SyncClientFactory.create(deviceInstance, deviceTypes);

                // The applet controller gets a sync client of its own from the factory, separate
                // from the one on the inner controller, and its disconnection choice rests on that
                // new client.
                BaseSyncClient syncClient = appletDeviceController.getSyncVideoClient();

                if (syncClient instanceof BaseSyncClientExtension) {
                    syncClient = ((BaseSyncClientExtension) syncClient).getBaseClient();
                }

                DeviceClientExtension appletClientExtension;
                if (syncClient instanceof DefaultSyncClient
                        || syncClient instanceof GCCustomChannelClient) {
                    Logger.v(LOG_TAG,
                            "[Adding VGA Extension] DISCONNECTION extension for VGA " + deviceInstance.getDeviceType().getDeviceName());

                    DeviceClientExtension disconnectionExtension = new AppDisconnectionExtension(appletDeviceController);
                    Logger.v(LOG_TAG,
                            String.format(String.format("[Adding VGA Extension] %s extension for VGA %s", appConnectionExtensionclass.getSimpleName(),
                                    deviceInstance.getDeviceType().getDeviceName())));

                    // The same connection constructor is reused here, now around the applet
                    // controller, which gives
                    // Connection(Disconnection(AppletController(Connection(Disconnection(controller)))))
                    // when both sync clients qualify.
                    appletClientExtension = (DeviceClientExtension) connectionExtensionConstructor.newInstance(disconnectionExtension);
                } else {
                    Logger.v(LOG_TAG,
                            String.format(String.format("[Adding VGA Extension] %s extension for VGA %s",
                                    appConnectionExtensionclass.getSimpleName(), deviceInstance.getDeviceType().getDeviceName())));
                    appletClientExtension = (DeviceClientExtension) connectionExtensionConstructor.newInstance(appletDeviceController);
                }
                // The app-level connection extension is marked as the VTV one
                ((AppConnectionExtension) deviceClientExtension).setIsVTVExtension(true);
                // Before this line the app-level layer is cast to AppConnectionExtension to mark
                // it as the VTV layer, so the connection class must be of that type or the cast
                // throws and null is returned. From here on, the applet stack is what receives
                // metrics.
                deviceClientExtension = appletClientExtension;

            }

            /*
            Add metrics extension
             */
            Logger.v(LOG_TAG,
                    "[Adding Device Extension] METRICS extension for " + deviceInstance.getDeviceType().getDeviceName());

            // Metrics always goes on the outermost layer. The websocket layer gets both that layer
            // and the bare inner controller, not the applet one. For example,
            // Metrics(Connection(controller)) becomes
            // WebSocketMetrics(Metrics(Connection(controller)), controller).
            DeviceClientExtension metricsExtensionClient = new MetricsExtension(deviceClientExtension);
            if (deviceController instanceof WebSocketMetricsSubscriber) {
                metricsExtensionClient = new WebSocketMetricsExtension(metricsExtensionClient, deviceController);
            }

            return metricsExtensionClient;
        } catch (Exception e) {
            // Every exception from the try block ends here, including a failed cast and any
            // exception thrown inside a constructor. Each is reported with the same not-found
            // message and mapped to null.
            Logger.d(LOG_TAG, "No deviceController constructor found! " + e.toString() + " cause = " + e.getLocalizedMessage());
            return null;
        }
    }

}
