/*
 * Answers a UiConfigSource's flow and sync settings by reading them straight from the
 * LayoutsConfig given at construction, while the fallback source is only handed to the base class
 * constructor. Each override is a one-line forward with no caching, checks or defaults, so a value
 * changes only when the LayoutsConfig itself returns something different.
 */
package tv.belsario.ui.config.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.api.LayoutsConfig;

/**
 * UiConfigSource backed by the LayoutsConfig the app set through the public API
 * (BelsarioOptions / BelsarioContext.setUiConfig). It answers the flow settings the LayoutsConfig
 * carries; everything else comes from the fallback source.
 */
public final class LocalApiUiConfigSource extends AbstractUiConfigSource {

    /**
     * Kept as a reference and read on every call, so each getter reflects what the LayoutsConfig
     * returns at that moment.
     */
    @NonNull
    private final LayoutsConfig layoutsConfig;

    /**
     * The fallback may be null, but the layouts config may not, since every getter below
     * dereferences it.
     */
    public LocalApiUiConfigSource(@Nullable UiConfigSource fallbackSource,
                                  @NonNull LayoutsConfig layoutsConfig) {
        super(fallbackSource);
        this.layoutsConfig = layoutsConfig;
    }

    @Override
    public boolean getFlowHelpShowFirstTimeOnCastIcon() {
        return layoutsConfig.shouldShowFirstTimeUserHelpCard();
    }

    @Override
    public boolean getFlowDeepLinkShowDeviceSelection() {
        return layoutsConfig.shouldShowDeviceSelectionCardOnDeepLink();
    }

    @Override
    public boolean getFlowSmartNotificationShowDeviceSelection() {
        return layoutsConfig.shouldShowDeviceSelectionCardOnSmartNotification();
    }

    @Override
    public boolean getFlowSwitchVideoShowOnSmartPlay() {
        return layoutsConfig.shouldShowSwitchVideoCard();
    }

    @Override
    public boolean getFlowDisconnectPlayOnPhone() {
        return layoutsConfig.shouldPlayOnPhoneOnDisconnect();
    }

    /**
     * Passed through as is; no range check or default is applied here, so zero or a negative value
     * reaches callers unchanged.
     */
    @Override
    public int getFlowSmartPlayFrequency() {
        return layoutsConfig.getSmartPlayCardFrequency();
    }

    @Override
    public boolean getFlowSmartPlayPersistAcrossSessions() {
        return layoutsConfig.shouldPersistSmartPlayAcrossSessions();
    }

    @Override
    public boolean getFlowSmartPlayRepeatUntilUserSelectsDevice() {
        return layoutsConfig.shouldRepeatSmartPlayUntilUserSelectsDevice();
    }

    @Override
    public boolean getFlowSmartPlayInvokePlayOnLocalDevice() {
        return layoutsConfig.shouldSmartPlayInvokePlayOnLocalDevice();
    }

    /**
     * Unlike the getFlow overrides, this one has the same name as the LayoutsConfig method it
     * forwards to.
     */
    @Override
    public boolean shouldSyncReconnect() {
        return layoutsConfig.shouldSyncReconnect();
    }

    /**
     * The sync type is forwarded without mapping, so callers see the LayoutsConfig's own enum
     * value.
     */
    @NonNull
    @Override
    public LayoutsConfig.ChromecastSyncType getChromecastSyncType() {
        return layoutsConfig.getChromecastSyncType();
    }
}
