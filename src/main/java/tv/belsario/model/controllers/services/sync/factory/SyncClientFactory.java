/*
 * Builds the sync client for a device by wrapping a base client in a chain of extensions, each
 * constructor taking the client built so far. create takes the Chromecast path only for CHROMECAST
 * controllers. That path reads the Chromecast sync type from UiConfigManager to choose a base
 * client, then applies either a short Google Cast chain or the common chain from
 * createSyncWithBase. Which extensions the common chain includes also depends on the card player
 * layout, so the result depends on UiConfigManager's state at the moment create is called.
 */
package tv.belsario.model.controllers.services.sync.factory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.model.controllers.devices.base.DeviceControllerType;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.model.controllers.services.sync.extensions.connection.ConnectionWithHelloExtension;
import tv.belsario.model.controllers.services.sync.extensions.event.EventRoutingExtension;
import tv.belsario.model.controllers.services.sync.extensions.filter.SyncFilterExtension;
import tv.belsario.model.controllers.services.sync.extensions.imageselector.SyncVideoImageSelectorExtension;
import tv.belsario.model.controllers.services.sync.extensions.stateful.SyncStatefulExtension;
import tv.belsario.model.controllers.services.sync.implementations.DefaultSyncClient;
import tv.belsario.model.controllers.services.sync.implementations.googlecast.GCCustomChannelClient;
import tv.belsario.model.controllers.services.sync.implementations.googlecast.GCDefaultClient;
import tv.belsario.model.controllers.services.sync.implementations.googlecast.GCPositionPollerExtension;
import tv.belsario.model.controllers.services.sync.implementations.googlecast.GCSyncHybridClient;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.sdkutils.cache.GuidImageUrlCache;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.utils.Logger;

public class SyncClientFactory {

    /**
     * ===========================================================================
     * Constants
     * ===========================================================================
     */
    public static final String LOG_TAG = "SyncClientFactory";
    public static final int RECONNECTION_TIMEOUT = 6000;
    public static final int CONNECT_DEFAULT_TIMEOUT = 90000;
    public static final int CONNECT_LONG_TIMEOUT = 120000;
    public static final int CONNECT_VERY_LONG_TIMEOUT = 300000;
    /**
     * Layout value that turns on the image selector extension.
     */
    private static final String LAYOUT_FULL_PORTRAIT_IMAGE_INTERSTITIAL = "full_portrait_image_interstitial";

    /**
     * Kept only in source (RetentionPolicy.SOURCE) and declares no members, so it has no effect at
     * run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConnectTimeout {}

    /**
     * ===========================================================================
     * Factory Methods
     * ===========================================================================
     */
    public static BaseSyncClient create(DeviceInstance deviceInstance,
                                        DeviceControllerType controllerType) {
        // Every other controller type gets DefaultSyncClient with the common chain, whatever the
        // Chromecast sync type.
        if (controllerType.equals(DeviceControllerType.CHROMECAST)) {
            return createGCWithExtensions(deviceInstance, controllerType);
        } else {
            return createSyncWithBase(new DefaultSyncClient(), deviceInstance, controllerType);
        }
    }

    /**
     * ===========================================================================
     * Helpers
     * ===========================================================================
     */
    private static BaseSyncClient createSyncWithBase(BaseSyncClient baseSyncClient,
                                              DeviceInstance deviceInstance,
                                              DeviceControllerType controllerType) {

        // Common Sync Client extensions
        baseSyncClient = new ConnectionWithHelloExtension(baseSyncClient,
                controllerType.mConnectionTimeout);
        // Each step wraps the client built so far, so ConnectionWithHelloExtension sits innermost
        // around the base client and SyncStatefulExtension, added last, is outermost.
        baseSyncClient = new SyncFilterExtension(baseSyncClient);
        // The image selector is added only for this one layout; calling equals on the constant
        // means a null layout simply skips it.
        if (LAYOUT_FULL_PORTRAIT_IMAGE_INTERSTITIAL
                .equals(UiConfigManager.getInstance().getCardPlayerLayout())) {
            // The same shared cache object is passed in, so the URLs stored by the extension's
            // start are read back by the same object in its onReceive.
            GuidImageUrlCache instance = GuidImageUrlCache.getInstance();
            baseSyncClient = new SyncVideoImageSelectorExtension(
                    baseSyncClient,
                    instance);
        }
        baseSyncClient = new EventRoutingExtension(baseSyncClient);
        baseSyncClient = new SyncStatefulExtension(baseSyncClient);

        return baseSyncClient;
    }

    private static BaseSyncClient createGCWithExtensions(DeviceInstance deviceInstance,
                                                        DeviceControllerType controllerType) {

        // Any value other than the three matched below, null included, falls through to the
        // sync-only branch.
        LayoutsConfig.ChromecastSyncType chromecastSyncType = UiConfigManager.getInstance().getChromecastSyncType();

        if (LayoutsConfig.ChromecastSyncType.GOOGLECAST.equals(chromecastSyncType)) {
            Logger.v(LOG_TAG, "Using GC ONLY client for Chromecast");

            // Google Cast Only mode
            BaseSyncClient baseClient = new GCDefaultClient();

            // Only specific extensions
            baseClient = new SyncStatefulExtension(baseClient);
            // Google Cast only mode skips the hello connection, filter, image selector and event
            // routing extensions; the position poller wraps the stateful extension and is
            // outermost.
            baseClient = new GCPositionPollerExtension(baseClient);

            return baseClient;
        } else if (LayoutsConfig.ChromecastSyncType.GOOGLECAST_CUSTOM_CHANNEL.equals(chromecastSyncType)) {
            Logger.v(LOG_TAG, "Using GC WITH CUSTOM CHANNEL client for Chromecast");
            // Custom channel and hybrid modes differ only in the base client; both get the same
            // common chain as non-Chromecast devices.
            return createSyncWithBase(new GCCustomChannelClient(), deviceInstance, controllerType);
        } else if (LayoutsConfig.ChromecastSyncType.HYBRID.equals(chromecastSyncType)) {
            Logger.v(LOG_TAG, "Using HYBRID client for Chromecast");
            return createSyncWithBase(new GCSyncHybridClient(), deviceInstance, controllerType);
        } else {
            Logger.v(LOG_TAG, "Using SYNC ONLY for Chromecast");
            return createSyncWithBase(new DefaultSyncClient(), deviceInstance, controllerType);
        }
    }
}
