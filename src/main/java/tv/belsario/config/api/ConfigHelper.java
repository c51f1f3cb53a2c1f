package tv.belsario.config.api;

import tv.belsario.utils.Logger;

/**
 * Questions about the configuration that several controllers ask. Its methods sit on Companion,
 * the way Kotlin exposes a companion object to Java.
 */
public final class ConfigHelper {

    private static final String LOG_TAG = "ConfigHelper";

    public static final Companion Companion = new Companion();

    private ConfigHelper() {
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * @return true if the device type's target app hosts applets (VGA included); false when it
         * runs the app itself, has no entry, or no configuration is there yet
         */
        public boolean isTargetAppReceiverWithApplets(String configName) {
            try {
                ScreenDeviceConfig config = ConfigManager.getInstance().getScreenDeviceConfig(configName);
                return null != config && TargetAppType.APP != config.mTargetAppType;
            } catch (ConfigDBException e) {
                Logger.w(LOG_TAG, "No config for " + configName);
                return false;
            }
        }
    }
}
