/*
 * Answers layout and Smart Play questions for the UI from a lazily created singleton that holds no
 * settings of its own. Each boolean or int getter asks getUIConfig for the cloud UI config and
 * returns the cloud value only when the config exists and reports that field as set; otherwise it
 * returns the matching value from BelsarioUi.getLayoutsConfig(). The Chromecast sync type follows
 * the same fallback, but reads the Chromecast device config instead of the UI config.
 */
package tv.belsario.ui;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.ui.UIConfig;
import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.utils.Logger;

/**
 * Resolves each layout setting by precedence: a value present in the cloud UI config wins,
 * otherwise the LayoutsConfig the app gave BelsarioUi is used.
 */
public class LayoutsConfigWrapper {
    private static final String LOG_TAG = "LayoutsConfigWrapper";

    /**
     * Guards only the creation of sInstance in getInstance; no other field needs it.
     */
    private static final Object mLock = new Object();
    private static LayoutsConfigWrapper sInstance;

    /**
     * Double-checked creation: the unsynchronized check skips locking once the instance exists,
     * and the second check inside the lock stops two racing threads from each building one.
     */
    public static LayoutsConfigWrapper getInstance() {
        if (null == sInstance) {
            synchronized (mLock) {
                if (null == sInstance) {
                    sInstance = new LayoutsConfigWrapper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null instead of throwing when ConfigManager raises ConfigDBException, so every
     * getter can treat "no cloud config" like "field not set" and fall back to the app's
     * LayoutsConfig.
     */
    private UIConfig getUIConfig() {
        UIConfig uiConfig = null;
        try {
            uiConfig = ConfigManager.getInstance().getUIConfig();
        } catch (ConfigDBException e) {
            Logger.w(LOG_TAG, "UI cloud config not available");
        }
        return uiConfig;
    }

    /**
     * The has check matters as well as the null check: if the cloud config exists but
     * hasShouldShowFirstTimeUserHelp() is false, the app's own setting is returned rather than the
     * cloud getter's unset value.
     */
    public boolean shouldShowFirstTimeUserHelpCard() {
        // getUIConfig is called anew for each use, so one getter call can ask ConfigManager up to
        // three times and log the warning each time the config is unavailable.
        if ((null != getUIConfig()) && getUIConfig().hasShouldShowFirstTimeUserHelp()) {
            return getUIConfig().shouldShowFirstTimeUserHelpCard();
        } else {
            return BelsarioUi.getLayoutsConfig().shouldShowFirstTimeUserHelpCard();
        }
    }

    public boolean shouldShowTroubleshootingCards() {
        if ((null != getUIConfig()) && getUIConfig().hasShouldShowTroubleshootingCards()) {
            return getUIConfig().shouldShowTroubleshootingCards();
        } else {
            return BelsarioUi.getLayoutsConfig().shouldShowTroubleshootingCards();
        }
    }

    public boolean shouldShowDeviceSelectionCardOnDeepLink() {
        if ((null != getUIConfig()) && getUIConfig().hasShouldShowDeviceSelectionCardOnDeepLink()) {
            return getUIConfig().shouldShowDeviceSelectionCardOnDeepLink();
        } else {
            return BelsarioUi.getLayoutsConfig().shouldShowDeviceSelectionCardOnDeepLink();
        }
    }

    public boolean shouldShowDeviceSelectionCardOnSmartNotification() {
        if ((null != getUIConfig()) && getUIConfig().hasShouldShowDeviceSelectionCardOnSmartNotification()) {
            return getUIConfig().shouldShowDeviceSelectionCardOnSmartNotification();
        } else {
            return BelsarioUi.getLayoutsConfig().shouldShowDeviceSelectionCardOnSmartNotification();
        }
    }

    public boolean shouldShowSwitchVideoCard() {
        if ((null != getUIConfig()) && getUIConfig().hasShouldShowSwitchVideoCard()) {
            return getUIConfig().shouldShowSwitchVideoCard();
        } else {
            return BelsarioUi.getLayoutsConfig().shouldShowSwitchVideoCard();
        }
    }

    public boolean shouldPlayOnPhoneOnDisconnect() {
        if ((null != getUIConfig()) && getUIConfig().hasShouldPlayOnPhoneOnDisconnect()) {
            return getUIConfig().shouldPlayOnPhoneOnDisconnect();
        } else {
            return BelsarioUi.getLayoutsConfig().shouldPlayOnPhoneOnDisconnect();
        }
    }

    /**
     * Unlike the other getters this returns an int, with the same rule: the cloud frequency only
     * when hasSmartPlayCardFrequency() is true, otherwise the app-supplied frequency.
     */
    public int getSmartPlayCardFrequency() {
        if ((null != getUIConfig()) && getUIConfig().hasSmartPlayCardFrequency()) {
            return getUIConfig().getSmartPlayCardFrequency();
        } else {
            return BelsarioUi.getLayoutsConfig().getSmartPlayCardFrequency();
        }
    }

    public boolean shouldPersistSmartPlayAcrossSessions() {
        if ((null != getUIConfig()) && getUIConfig().hasShouldPersistSmartPlayAcrossSessions()) {
            return getUIConfig().shouldPersistSmartPlayAcrossSessions();
        } else {
            return BelsarioUi.getLayoutsConfig().shouldPersistSmartPlayAcrossSessions();
        }
    }

    public boolean shouldRepeatSmartPlayUntilUserSelectsDevice() {
        if ((null != getUIConfig()) && getUIConfig().hasShouldRepeatSmartPlayUntilUserSelectsDevice()) {
            return getUIConfig().shouldRepeatSmartPlayUntilUserSelectsDevice();
        } else {
            return BelsarioUi.getLayoutsConfig().shouldRepeatSmartPlayUntilUserSelectsDevice();
        }
    }

    public boolean shouldSmartPlayInvokePlayOnLocalDevice() {
        if ((null != getUIConfig()) && getUIConfig().hasShouldSmartPlayInvokePlayOnLocalDevice()) {
            return getUIConfig().shouldSmartPlayInvokePlayOnLocalDevice();
        } else {
            return BelsarioUi.getLayoutsConfig().shouldSmartPlayInvokePlayOnLocalDevice();
        }
    }

    public boolean shouldSyncReconnect() {
        if ((null != getUIConfig()) && getUIConfig().hasShouldSyncReconnect()) {
            return getUIConfig().shouldSyncReconnect();
        } else {
            return BelsarioUi.getLayoutsConfig().shouldSyncReconnect();
        }
    }

    /**
     * Reads the sync method from the Chromecast entry of the device configs, looked up by its
     * config name, rather than from the UI config.
     */
    public LayoutsConfig.ChromecastSyncType getChromecastSyncType() {
        DeviceType deviceType = DeviceType.getDeviceType(DeviceType.CHROMECAST.mConfigName);
        ScreenDeviceConfig deviceConfig = deviceType.getDeviceConfig();
        if ((null != deviceConfig) && deviceConfig.hasSyncMethod()) {
            try {
                // ofType can throw IllegalArgumentException for a sync method string it does not
                // accept; the catch logs it and lets control reach the app default below.
                return LayoutsConfig.ChromecastSyncType.ofType(deviceConfig.getSyncMethod());
            } catch (IllegalArgumentException e) {
                Logger.e(LOG_TAG, "getChromecastSyncType(): " + e);
            }
        }

        // Reached when there is no Chromecast device config, it has no sync method, or the value
        // could not be parsed.
        return BelsarioUi.getLayoutsConfig().getChromecastSyncType();
    }

}
