/*
 * Resolves a set of UI flow flags and one card frequency. Each getter starts from the value of the
 * base class, which is built with the fallback source, and then overrides it with the matching
 * field of the UIConfig read from the ConfigManager. Every getter fetches the configuration again
 * on each call, so nothing is cached and a later change in the stored configuration shows up on
 * the next read. A field overrides only when its has-check reports it set; an unset field, or a
 * configuration that cannot be read, leaves the base value in place.
 */
package tv.belsario.ui.config.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ui.UIConfig;
import tv.belsario.utils.Logger;

public final class LegacyCloudUiConfigSource extends AbstractUiConfigSource {

    private static final String LOG_TAG = "LegacyCloudUiConfigSource";

    /**
     * Read on every getter call through getUiConfig and held for the lifetime of this source.
     */
    @NonNull
    private final ConfigManager configManager;

    public LegacyCloudUiConfigSource(@Nullable UiConfigSource fallbackSource,
                                     @NonNull ConfigManager configManager) {
        super(fallbackSource);
        this.configManager = configManager;
    }

    /**
     * Example: the base returns true and the config is present with the first-time help flag set
     * to false, so false is returned; if the flag is not set in the config, true is returned.
     */
    @Override
    public boolean getFlowHelpShowFirstTimeOnCastIcon() {
        boolean shouldShow = super.getFlowHelpShowFirstTimeOnCastIcon();
        UIConfig config = getUiConfig();

        if (null != config && config.hasShouldShowFirstTimeUserHelp()) {
            shouldShow = config.shouldShowFirstTimeUserHelpCard();
        }

        return shouldShow;
    }

    @Override
    public boolean getFlowDeepLinkShowDeviceSelection() {
        boolean shouldShow = super.getFlowDeepLinkShowDeviceSelection();
        UIConfig config = getUiConfig();

        if (null != config && config.hasShouldShowDeviceSelectionCardOnDeepLink()) {
            shouldShow = config.shouldShowDeviceSelectionCardOnDeepLink();
        }

        return shouldShow;
    }

    @Override
    public boolean getFlowSmartNotificationShowDeviceSelection() {
        boolean shouldShow = super.getFlowSmartNotificationShowDeviceSelection();
        UIConfig config = getUiConfig();

        if (null != config && config.hasShouldShowDeviceSelectionCardOnSmartNotification()) {
            shouldShow = config.shouldShowDeviceSelectionCardOnSmartNotification();
        }

        return shouldShow;
    }

    @Override
    public boolean getFlowSwitchVideoShowOnSmartPlay() {
        boolean shouldShow = super.getFlowSwitchVideoShowOnSmartPlay();
        UIConfig config = getUiConfig();

        if (null != config && config.hasShouldShowSwitchVideoCard()) {
            shouldShow = config.shouldShowSwitchVideoCard();
        }

        return shouldShow;
    }

    @Override
    public boolean getFlowDisconnectPlayOnPhone() {
        boolean shouldPlayOnPhone = super.getFlowDisconnectPlayOnPhone();
        UIConfig config = getUiConfig();

        if (null != config && config.hasShouldPlayOnPhoneOnDisconnect()) {
            shouldPlayOnPhone = config.shouldPlayOnPhoneOnDisconnect();
        }

        return shouldPlayOnPhone;
    }

    /**
     * Same override pattern for an int: with no readable config or no frequency field, the base
     * class frequency is returned unchanged.
     */
    @Override
    public int getFlowSmartPlayFrequency() {
        int smartPlayFrequency = super.getFlowSmartPlayFrequency();
        UIConfig config = getUiConfig();

        if (null != config && config.hasSmartPlayCardFrequency()) {
            smartPlayFrequency = config.getSmartPlayCardFrequency();
        }

        return smartPlayFrequency;
    }

    @Override
    public boolean getFlowSmartPlayPersistAcrossSessions() {
        boolean shouldPersist = super.getFlowSmartPlayPersistAcrossSessions();
        UIConfig config = getUiConfig();

        if (null != config && config.hasShouldPersistSmartPlayAcrossSessions()) {
            shouldPersist = config.shouldPersistSmartPlayAcrossSessions();
        }

        return shouldPersist;
    }

    @Override
    public boolean getFlowSmartPlayRepeatUntilUserSelectsDevice() {
        boolean repeat = super.getFlowSmartPlayRepeatUntilUserSelectsDevice();
        UIConfig config = getUiConfig();

        if (null != config && config.hasShouldRepeatSmartPlayUntilUserSelectsDevice()) {
            repeat = config.shouldRepeatSmartPlayUntilUserSelectsDevice();
        }

        return repeat;
    }

    @Override
    public boolean getFlowSmartPlayInvokePlayOnLocalDevice() {
        boolean shouldInvokePlayOnDetectedLocalDevice = super.getFlowSmartPlayInvokePlayOnLocalDevice();
        UIConfig config = getUiConfig();

        if (null != config && config.hasShouldSmartPlayInvokePlayOnLocalDevice()) {
            shouldInvokePlayOnDetectedLocalDevice = config.shouldSmartPlayInvokePlayOnLocalDevice();
        }

        return shouldInvokePlayOnDetectedLocalDevice;
    }

    /**
     * Uses the same order as the getFlow getters: base value first, then the config field only if
     * it is present.
     */
    @Override
    public boolean shouldSyncReconnect() {
        boolean shouldSyncReconnect = super.shouldSyncReconnect();
        UIConfig config = getUiConfig();

        if (null != config && config.hasShouldSyncReconnect()) {
            shouldSyncReconnect = config.shouldSyncReconnect();
        }

        return shouldSyncReconnect;
    }

    /**
     * Returns null instead of throwing when the ConfigManager reports ConfigDBException, and logs
     * a warning; every caller checks for null and then keeps its base value. Other exception types
     * are not caught here.
     */
    @Nullable
    private UIConfig getUiConfig() {
        UIConfig uiConfig = null;

        try {
            uiConfig = configManager.getUIConfig();
        } catch (ConfigDBException e) {
            Logger.w(LOG_TAG, "UI Config not ready");
        }

        return uiConfig;
    }
}
