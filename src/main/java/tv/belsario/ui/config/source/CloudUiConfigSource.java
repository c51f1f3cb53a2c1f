/*
 * Supplies UI settings, namely flow switches, timing gaps, card texts and card layouts, by laying
 * entries from the ConfigManager's UIConfig over values from the superclass, which is built with
 * an optional fallback source. Each getter takes the superclass value first, then asks getUiConfig
 * for the current UIConfig and, only when that is non-null, lets the matching entry override the
 * value. getUiConfig queries configManager on every call and turns ConfigDBException into null, so
 * while the config database is not ready each UIConfig-based getter returns its superclass value.
 * getChromecastSyncType instead reads a ScreenDeviceConfig.
 */
package tv.belsario.ui.config.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.ui.UIConfig;
import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.utils.Logger;

/**
 * Holds no state besides configManager and caches nothing, so an updated UIConfig is seen by the
 * next getter call; flow getters read UIConfig.getUIFlowConfig() and card getters read
 * UIConfig.getUICardConfig().
 */
public class CloudUiConfigSource extends AbstractUiConfigSource {

    /**
     * Tag for the warnings and errors this class logs, from failed config lookups and rejected
     * layout or sync-type strings.
     */
    private static final String LOG_TAG = "CloudUiConfigSource";

    /**
     * Read on every getter call through getUiConfig, and directly by getChromecastSyncType;
     * assigned once in the constructor and never replaced.
     */
    @NonNull
    private final ConfigManager configManager;

    /**
     * fallBackConfigSource may be null and goes straight to the superclass; configManager must be
     * non-null per its annotation and is stored without a check.
     */
    public CloudUiConfigSource(@Nullable UiConfigSource fallBackConfigSource,
                               @NonNull ConfigManager configManager) {

        // Handing the fallback to the superclass gives its getters, which each override here calls
        // first, the base values the UIConfig entries are laid over.
        super(fallBackConfigSource);

        this.configManager = configManager;
    }

    /**
     * For each boolean getter of this shape the result is the superclass value unless UIConfig is
     * available; e.g. with the superclass returning false and getUIConfig throwing
     * ConfigDBException, false comes back.
     */
    @Override
    public boolean getFlowCastIconEnable() {

        // The superclass value is fetched before the lookup because it is needed as the default;
        // it is computed even when the UIConfig entry ends up used.
        boolean v = super.getFlowCastIconEnable();

        // Fetched per call rather than kept in a field, so a UIConfig that becomes ready later
        // takes effect without rebuilding this source.
        UIConfig uiConfig = getUiConfig();
        // Null means the config database threw ConfigDBException; the guard keeps the chain from
        // running on null and leaves v as the superclass value.
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getCastIconFlowConfig().enable().getValueOrDefault(v);

        return v;
    }

    /**
     * Same layering as the enable flag, reading fastCast from the cast-icon flow section of
     * UIConfig.
     */
    @Override
    public boolean getFlowCastIconFastCast() {

        boolean v = super.getFlowCastIconFastCast();

        // Same null check as in every override: nothing in the chain is reached when UIConfig is
        // unavailable.
        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getCastIconFlowConfig().fastCast().getValueOrDefault(v);

        return v;
    }

    /**
     * Reads shouldShowOnNoAvailableDevices from the cast-icon flow section; the superclass value
     * stands whenever UIConfig is unavailable.
     */
    @Override
    public boolean getFlowCastIconShouldShowOnNoAvailableDevices() {

        boolean v = super.getFlowCastIconShouldShowOnNoAvailableDevices();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getCastIconFlowConfig().shouldShowOnNoAvailableDevices().getValueOrDefault(v);

        return v;
    }

    /**
     * Cast-icon flow help flag; getValueOrDefault receives the superclass value as its default.
     */
    @Override
    public boolean getFlowCastIconShouldShowHelp() {

        boolean v = super.getFlowCastIconShouldShowHelp();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getCastIconFlowConfig().shouldShowHelp().getValueOrDefault(v);

        return v;
    }

    /**
     * Help flag for the case with devices available, from the same cast-icon flow section as the
     * plain help flag above.
     */
    @Override
    public boolean getFlowCastIconShouldShowHelpOnAvailableDevices() {

        boolean v = super.getFlowCastIconShouldShowHelpOnAvailableDevices();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getCastIconFlowConfig().shouldShowHelpOnAvailableDevices().getValueOrDefault(v);

        return v;
    }

    /**
     * Integer variant of the pattern, in hours, from the smart-help flow section; e.g. if the
     * superclass yields 24 and UIConfig is null, 24 is returned. No range check is applied to the
     * UIConfig value here.
     */
    @Override
    public int getFlowSmartHelpMinimumGapInHours() {

        // Reading the default first means the superclass int is what survives when UIConfig cannot
        // be read.
        int v = super.getFlowSmartHelpMinimumGapInHours();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getSmartHelpFlowConfig().getMinimumGapInHours().getValueOrDefault(v);

        return v;
    }

    /**
     * Smart-help flag from getResetSmartPlay, layered over the superclass value the same way.
     */
    @Override
    public boolean getFlowSmartHelpResetSmartPlay() {

        boolean v = super.getFlowSmartHelpResetSmartPlay();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getSmartHelpFlowConfig().getResetSmartPlay().getValueOrDefault(v);

        return v;
    }

    /**
     * Cast-introduction enable flag; falls back to the superclass value while getUiConfig yields
     * null.
     */
    @Override
    public boolean getFlowCastIntroductionEnable() {

        boolean v = super.getFlowCastIntroductionEnable();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getCastIntroductionFlowConfig().enable().getValueOrDefault(v);

        return v;
    }

    /**
     * Gap in days for the cast introduction, read from getMinimumGapInDays of that flow section;
     * the UIConfig value is passed through without any bounds check.
     */
    @Override
    public int getFlowCastIntroductionMinimumGapInDays() {

        int v = super.getFlowCastIntroductionMinimumGapInDays();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getCastIntroductionFlowConfig().getMinimumGapInDays().getValueOrDefault(v);

        return v;
    }

    /**
     * Enable flag of the smart-install flow section.
     */
    @Override
    public boolean getFlowSmartInstallEnable() {

        boolean v = super.getFlowSmartInstallEnable();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getSmartInstallFlowConfig().enable().getValueOrDefault(v);

        return v;
    }

    /**
     * Smart-install gap in days; uses its own section's getMinimumGapInDays, separate from the
     * cast-introduction gap above.
     */
    @Override
    public int getFlowSmartInstallMinimumGapInDays() {

        int v = super.getFlowSmartInstallMinimumGapInDays();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getSmartInstallFlowConfig().getMinimumGapInDays().getValueOrDefault(v);

        return v;
    }

    /**
     * Whether unpaired devices count for smart install, from getIncludeUnpairedDevices.
     */
    @Override
    public boolean getFlowSmartInstallIncludeUnpairedDevices() {

        boolean v = super.getFlowSmartInstallIncludeUnpairedDevices();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getSmartInstallFlowConfig().getIncludeUnpairedDevices().getValueOrDefault(v);

        return v;
    }

    /**
     * deviceName reaches only the superclass call; the UIConfig lookup getGuided() takes no device
     * name, so one JSONObject from UIConfig, when present, is returned for every deviceName.
     */
    @Override
    public JSONObject getFlowSmartInstallGuided(String deviceName) {

        // Computed for this deviceName even when an entry from UIConfig takes its place.
        JSONObject v = super.getFlowSmartInstallGuided(deviceName);

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getSmartInstallFlowConfig().getGuided().getValueOrDefault(v);

        return v;
    }

    /**
     * As with the smart-install guide, deviceName affects only the superclass value; the UIConfig
     * entry comes from the guided-app-install flow section without a device key.
     */
    @Override
    public JSONObject getFlowGuidedAppInstall(String deviceName) {

        JSONObject v = super.getFlowGuidedAppInstall(deviceName);

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getGuidedAppInstallFlowConfig().getGuidedAppInstall().getValueOrDefault(v);

        return v;
    }

    /**
     * Read from showAllUninstalled of the smart-install flow section.
     */
    @Override
    public boolean getFlowSmartInstallShowAllUninstalled() {

        boolean v = super.getFlowSmartInstallShowAllUninstalled();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getSmartInstallFlowConfig().showAllUninstalled().getValueOrDefault(v);

        return v;
    }

    /**
     * Smart-play enable flag, layered over the superclass value.
     */
    @Override
    public boolean getFlowSmartPlayEnable() {

        boolean v = super.getFlowSmartPlayEnable();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getSmartPlayFlowConfig().enable().getValueOrDefault(v);

        return v;
    }

    /**
     * Integer frequency read from getSmartPlayCardFrequency of the smart-play flow section, over
     * the superclass value.
     */
    @Override
    public int getFlowSmartPlayFrequency() {

        int v = super.getFlowSmartPlayFrequency();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getSmartPlayFlowConfig().getSmartPlayCardFrequency().getValueOrDefault(v);

        return v;
    }

    /**
     * Backed by persistSmartPlayCountAcrossSessions in the smart-play flow section.
     */
    @Override
    public boolean getFlowSmartPlayPersistAcrossSessions() {

        boolean v = super.getFlowSmartPlayPersistAcrossSessions();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getSmartPlayFlowConfig().persistSmartPlayCountAcrossSessions().getValueOrDefault(v);

        return v;
    }

    /**
     * Smart-play flag from repeatUntilUserSelectsDevice.
     */
    @Override
    public boolean getFlowSmartPlayRepeatUntilUserSelectsDevice() {

        boolean v = super.getFlowSmartPlayRepeatUntilUserSelectsDevice();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getSmartPlayFlowConfig().repeatUntilUserSelectsDevice().getValueOrDefault(v);

        return v;
    }

    /**
     * Smart-play flag from invokePlayOnLocalDevice.
     */
    @Override
    public boolean getFlowSmartPlayInvokePlayOnLocalDevice() {

        boolean v = super.getFlowSmartPlayInvokePlayOnLocalDevice();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getSmartPlayFlowConfig().invokePlayOnLocalDevice().getValueOrDefault(v);

        return v;
    }

    /**
     * Deep-link flow flag from showDeviceSelection.
     */
    @Override
    public boolean getFlowDeepLinkShowDeviceSelection() {

        boolean v = super.getFlowDeepLinkShowDeviceSelection();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getDeepLinkFlowConfig().showDeviceSelection().getValueOrDefault(v);

        return v;
    }

    /**
     * Disconnect flow flag from playOnPhone.
     */
    @Override
    public boolean getFlowDisconnectPlayOnPhone() {

        boolean v = super.getFlowDisconnectPlayOnPhone();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getDisconnectFlowConfig().playOnPhone().getValueOrDefault(v);

        return v;
    }

    /**
     * Both mini-cast-controller flags read from the same flow section; this one from
     * enableMiniPlayer.
     */
    @Override
    public boolean getFlowMiniCastControllerEnableMiniPlayer() {

        boolean v = super.getFlowMiniCastControllerEnableMiniPlayer();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getMiniCastControllerFlowConfig().enableMiniPlayer().getValueOrDefault(v);

        return v;
    }

    /**
     * Second mini-cast-controller flag, from enableMiniDeviceSelection.
     */
    @Override
    public boolean getFlowMiniCastControllerEnableMiniDeviceSelection() {

        boolean v = super.getFlowMiniCastControllerEnableMiniDeviceSelection();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getMiniCastControllerFlowConfig().enableMiniDeviceSelection().getValueOrDefault(v);

        return v;
    }

    /**
     * Switch-video flow flag from showOnSmartPlay.
     */
    @Override
    public boolean getFlowSwitchVideoShowOnSmartPlay() {

        boolean v = super.getFlowSwitchVideoShowOnSmartPlay();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getSwitchVideoFlowConfig().showOnSmartPlay().getValueOrDefault(v);

        return v;
    }

    /**
     * Smart-notification flow flag from showDeviceSelection; a separate entry from the deep-link
     * flag of the same name.
     */
    @Override
    public boolean getFlowSmartNotificationShowDeviceSelection() {

        boolean v = super.getFlowSmartNotificationShowDeviceSelection();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getSmartNotificationFlowConfig().showDeviceSelection().getValueOrDefault(v);

        return v;
    }

    /**
     * Help flow flag from showFirstTimeOnCastIcon.
     */
    @Override
    public boolean getFlowHelpShowFirstTimeOnCastIcon() {

        boolean v = super.getFlowHelpShowFirstTimeOnCastIcon();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getHelpFlowConfig().showFirstTimeOnCastIcon().getValueOrDefault(v);

        return v;
    }

    /**
     * Although its name lacks the Flow prefix, this reads the flow section, from
     * getMinimumWaitTimeInSecondsSinceDiscoveryStarted; the value is in seconds, e.g. a superclass
     * value of 5 stays 5 while UIConfig is unavailable.
     */
    @Override
    public int getAutomaticDeviceSelectionMinimumWaitInSecondsSinceDiscoveryStarted() {

        int v = super.getAutomaticDeviceSelectionMinimumWaitInSecondsSinceDiscoveryStarted();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getAutomaticDeviceSelectionFlowConfig().getMinimumWaitTimeInSecondsSinceDiscoveryStarted().getValueOrDefault(v);

        return v;
    }

    /**
     * Cast-bar flow flag from getShowOnlyNonChromeCastDevices.
     */
    @Override
    public boolean getFlowCastBarShowOnlyNonChromeCastDevices() {

        boolean v = super.getFlowCastBarShowOnlyNonChromeCastDevices();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getCastBarFlowConfig().getShowOnlyNonChromeCastDevices().getValueOrDefault(v);

        return v;
    }

    /**
     * The five cast-bar visibility getters each read one state entry of the cast-bar flow section;
     * this one is for the no-device-available state.
     */
    @Override
    public boolean getFlowCastBarNoDeviceAvailableVisibility() {

        boolean v = super.getFlowCastBarNoDeviceAvailableVisibility();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getCastBarFlowConfig().getNoDeviceAvailableStateVisibility().getValueOrDefault(v);

        return v;
    }

    /**
     * Visibility for the not-connected state, from getNotConnectedStateVisibility.
     */
    @Override
    public boolean getFlowCastBarNotConnectedVisibility() {

        boolean v = super.getFlowCastBarNotConnectedVisibility();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getCastBarFlowConfig().getNotConnectedStateVisibility().getValueOrDefault(v);

        return v;
    }

    /**
     * Visibility for the connected state.
     */
    @Override
    public boolean getFlowCastBarConnectedVisibility() {

        boolean v = super.getFlowCastBarConnectedVisibility();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getCastBarFlowConfig().getConnectedStateVisibility().getValueOrDefault(v);

        return v;
    }

    /**
     * Visibility for the connecting state.
     */
    @Override
    public boolean getFlowCastBarConnectingVisibility() {

        boolean v = super.getFlowCastBarConnectingVisibility();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getCastBarFlowConfig().getConnectingStateVisibility().getValueOrDefault(v);

        return v;
    }

    /**
     * Visibility for the playing state.
     */
    @Override
    public boolean getFlowCastBarPlayingVisibility() {

        boolean v = super.getFlowCastBarPlayingVisibility();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUIFlowConfig().getCastBarFlowConfig().getPlayingStateVisibility().getValueOrDefault(v);

        return v;
    }

    /**
     * Layout getters differ from the rest: UIConfig gives a raw type string, read with getValue()
     * instead of getValueOrDefault, and it must be parsed into a CardLayout.
     */
    @NonNull
    @Override
    public LayoutsConfig.CardLayout getCardCastIntroductionLayout() {

        // Kept as the result whenever the string is null or rejected, which keeps the method's
        // @NonNull return.
        LayoutsConfig.CardLayout v = super.getCardCastIntroductionLayout();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig) {
            // getValue() is null-checked below, so a null string means no layout was set in
            // UIConfig and the superclass layout stands.
            String templateType = uiConfig.getUICardConfig().getCastIntroductionCardConfig().getLayoutType().getValue();
            // Only the parse sits inside the try; an exception from the lookup chain above is not
            // caught here.
            try {
                if (null != templateType) {
                    // ofType maps the string to a CardLayout; on IllegalArgumentException v is
                    // still the superclass value because the assignment never completes.
                    v = LayoutsConfig.CardLayout.ofType(templateType);
                }
            } catch (IllegalArgumentException e) {
                // Logged as a warning rather than rethrown, so a bad layout string in UIConfig
                // degrades to the superclass layout.
                Logger.w(LOG_TAG, e.getLocalizedMessage());
            }
        }

        return v;
    }

    /**
     * Title text of the cast-introduction card, from getUICardConfig, the card section rather than
     * the flow section.
     */
    @NonNull
    @Override
    public String getCardCastIntroductionTitle() {

        String v = super.getCardCastIntroductionTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getCastIntroductionCardConfig().getTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * The superclass value is a CharSequence but the entry takes a String default, hence
     * toString(); v becomes whatever getValueOrDefault returns, given that String copy, rather
     * than the superclass CharSequence object itself.
     */
    @NonNull
    @Override
    public CharSequence getCardCastIntroductionSubtitle() {

        CharSequence v = super.getCardCastIntroductionSubtitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getCastIntroductionCardConfig().getSubtitle().getValueOrDefault(v.toString());

        return v;
    }

    /**
     * Confirm button label of the cast-introduction card.
     */
    @NonNull
    @Override
    public String getCardCastIntroductionConfirmActionLabel() {

        String v = super.getCardCastIntroductionConfirmActionLabel();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getCastIntroductionCardConfig().getConfirmActionLabel().getValueOrDefault(v);

        return v;
    }

    /**
     * Same parse-and-keep-on-failure layout logic as getCardCastIntroductionLayout, using the
     * smart-install card's layout type.
     */
    @NonNull
    @Override
    public LayoutsConfig.CardLayout getCardSmartInstallLayout() {

        LayoutsConfig.CardLayout v = super.getCardSmartInstallLayout();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig) {
            String templateType = uiConfig.getUICardConfig().getSmartInstallCardConfig().getLayoutType().getValue();
            try {
                if (null != templateType) {
                    // An unknown type string leaves the superclass smart-install layout in place,
                    // with only a warning logged.
                    v = LayoutsConfig.CardLayout.ofType(templateType);
                }
            } catch (IllegalArgumentException e) {
                Logger.w(LOG_TAG, e.getLocalizedMessage());
            }
        }

        return v;
    }

    /**
     * Smart-install card title.
     */
    @NonNull
    @Override
    public String getCardSmartInstallTitle() {

        String v = super.getCardSmartInstallTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getSmartInstallCardConfig().getTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * CharSequence subtitle handled as in the cast-introduction card: the default handed over is
     * v.toString().
     */
    @NonNull
    @Override
    public CharSequence getCardSmartInstallSubtitle() {

        CharSequence v = super.getCardSmartInstallSubtitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getSmartInstallCardConfig().getSubtitle().getValueOrDefault(v.toString());

        return v;
    }

    /**
     * Smart-install card confirm label.
     */
    @NonNull
    @Override
    public String getCardSmartInstallConfirmActionLabel() {

        String v = super.getCardSmartInstallConfirmActionLabel();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getSmartInstallCardConfig().getConfirmActionLabel().getValueOrDefault(v);

        return v;
    }

    /**
     * Guided texts of the smart-install card are plain Strings, unlike the multi-device ones
     * below.
     */
    @NonNull
    @Override
    public String getCardSmartInstallGuidedTitle() {

        String v = super.getCardSmartInstallGuidedTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getSmartInstallCardConfig().getGuidedTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Guided subtitle, a String entry of the smart-install card section.
     */
    @NonNull
    @Override
    public String getCardSmartInstallGuidedSubtitle() {

        String v = super.getCardSmartInstallGuidedSubtitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getSmartInstallCardConfig().getGuidedSubtitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Guided confirm label of the smart-install card.
     */
    @NonNull
    @Override
    public String getCardSmartInstallGuidedConfirmActionLabel() {

        String v = super.getCardSmartInstallGuidedConfirmActionLabel();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getSmartInstallCardConfig().getGuidedConfirmActionLabel().getValueOrDefault(v);

        return v;
    }

    /**
     * CharSequence title for several devices; toString() adapts the superclass value to the String
     * default the entry expects.
     */
    @NonNull
    @Override
    public CharSequence getCardSmartInstallMultiDeviceTitle() {

        CharSequence v = super.getCardSmartInstallMultiDeviceTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getSmartInstallCardConfig().getMultiDeviceTitle().getValueOrDefault(v.toString());

        return v;
    }

    /**
     * Multi-device subtitle, with the same CharSequence-to-String handling.
     */
    @NonNull
    @Override
    public CharSequence getCardSmartInstallMultiDeviceSubtitle() {

        CharSequence v = super.getCardSmartInstallMultiDeviceSubtitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getSmartInstallCardConfig().getMultiDeviceSubtitle().getValueOrDefault(v.toString());

        return v;
    }

    /**
     * Cast-icon card layout; same parse, and same warning-and-keep on a rejected type string.
     */
    @NonNull
    @Override
    public LayoutsConfig.CardLayout getCardCastIconLayout() {

        LayoutsConfig.CardLayout v = super.getCardCastIconLayout();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig) {
            String templateType = uiConfig.getUICardConfig().getCastIconCardConfig().getLayoutType().getValue();
            try {
                if (null != templateType) {
                    v = LayoutsConfig.CardLayout.ofType(templateType);
                }
            } catch (IllegalArgumentException e) {
                Logger.w(LOG_TAG, e.getLocalizedMessage());
            }
        }

        return v;
    }

    /**
     * Text line of the cast-icon card.
     */
    @NonNull
    @Override
    public String getCardCastIconTextLine() {

        String v = super.getCardCastIconTextLine();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getCastIconCardConfig().getTextLine().getValueOrDefault(v);

        return v;
    }

    /**
     * Cast-icon card title.
     */
    @NonNull
    @Override
    public String getCardCastIconTitle() {

        String v = super.getCardCastIconTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getCastIconCardConfig().getTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Title for the no-devices case of the cast-icon card.
     */
    @NonNull
    @Override
    public String getCardCastIconNoDevicesTitle() {

        String v = super.getCardCastIconNoDevicesTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getCastIconCardConfig().getNoDevicesTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Subtitle for the no-devices case, from getNoDevicesSubTitle.
     */
    @NonNull
    @Override
    public String getCardCastIconNoDevicesSubTitle() {

        String v = super.getCardCastIconNoDevicesSubTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getCastIconCardConfig().getNoDevicesSubTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Help title of the cast-icon card.
     */
    @NonNull
    @Override
    public String getCardCastIconHelpTitle() {

        String v = super.getCardCastIconHelpTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getCastIconCardConfig().getHelpTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Help URL string from getHelpURL; it is passed through as given, without any format check
     * here.
     */
    @NonNull
    @Override
    public String getCardCastIconHelpURL() {

        String v = super.getCardCastIconHelpURL();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getCastIconCardConfig().getHelpURL().getValueOrDefault(v);

        return v;
    }

    /**
     * Reads getFindingCardConfig, the card section for finding devices, and parses its layout type
     * like the other layout getters.
     */
    @NonNull
    @Override
    public LayoutsConfig.CardLayout getFindingDeviceLayout() {

        LayoutsConfig.CardLayout v = super.getFindingDeviceLayout();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig) {
            String templateType = uiConfig.getUICardConfig().getFindingCardConfig().getLayoutType().getValue();
            try {
                if (null != templateType) {
                    v = LayoutsConfig.CardLayout.ofType(templateType);
                }
            } catch (IllegalArgumentException e) {
                Logger.w(LOG_TAG, e.getLocalizedMessage());
            }
        }

        return v;
    }

    /**
     * Finding-device title, from getCardFindingDeviceTitle in that section.
     */
    @NonNull
    @Override
    public String getCardFindingDeviceTitle() {

        String v = super.getCardFindingDeviceTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getFindingCardConfig().getCardFindingDeviceTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Finding-device subtitle from the same section.
     */
    @NonNull
    @Override
    public String getCardFindingDeviceSubtitle() {

        String v = super.getCardFindingDeviceSubtitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getFindingCardConfig().getCardFindingDeviceSubtitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Finding-device confirm label.
     */
    @NonNull
    @Override
    public String getCardFindingDeviceConfirmActionLabel() {

        String v = super.getCardFindingDeviceConfirmActionLabel();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getFindingCardConfig().getCardFindingDeviceConfirmActionLabel().getValueOrDefault(v);

        return v;
    }

    /**
     * Text for the single-device case, from getSingleDevice.
     */
    @NonNull
    @Override
    public String getCardFindingTextSingleDevice() {

        String v = super.getCardFindingTextSingleDevice();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getFindingCardConfig().getSingleDevice().getValueOrDefault(v);

        return v;
    }

    /**
     * Text for several devices, from getMultipleDevice.
     */
    @NonNull
    @Override
    public String getCardFindingTextMultipleDevice() {

        String v = super.getCardFindingTextMultipleDevice();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getFindingCardConfig().getMultipleDevice().getValueOrDefault(v);

        return v;
    }

    /**
     * Smart-play card layout; a rejected type string is logged and the superclass layout kept.
     */
    @NonNull
    @Override
    public LayoutsConfig.CardLayout getCardSmartPlayLayout() {

        LayoutsConfig.CardLayout v = super.getCardSmartPlayLayout();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig) {
            String templateType = uiConfig.getUICardConfig().getSmartPlayCardConfig().getLayoutType().getValue();
            try {
                if (null != templateType) {
                    v = LayoutsConfig.CardLayout.ofType(templateType);
                }
            } catch (IllegalArgumentException e) {
                Logger.w(LOG_TAG, e.getLocalizedMessage());
            }
        }

        return v;
    }

    /**
     * Smart-play card title.
     */
    @NonNull
    @Override
    public String getCardSmartPlayTitle() {

        String v = super.getCardSmartPlayTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getSmartPlayCardConfig().getTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Smart-play card subtitle, from getSubTitle.
     */
    @NonNull
    @Override
    public String getCardSmartPlaySubTitle() {

        String v = super.getCardSmartPlaySubTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getSmartPlayCardConfig().getSubTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Notification title of the smart-play card.
     */
    @NonNull
    @Override
    public String getCardSmartPlayNotificationTitle() {

        String v = super.getCardSmartPlayNotificationTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getSmartPlayCardConfig().getNotificationTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Notification subtitle, read from getNotificationSubTitle.
     */
    @NonNull
    @Override
    public String getCardSmartPlayNotificationSubtitle() {

        String v = super.getCardSmartPlayNotificationSubtitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getSmartPlayCardConfig().getNotificationSubTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * The device-status texts that follow all come from getDeviceStatusCardConfig; this one is the
     * selected-state text.
     */
    @NonNull
    @Override
    public String getCardDeviceStatusSelectedText() {

        String v = super.getCardDeviceStatusSelectedText();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getDeviceStatusCardConfig().getSelectedText().getValueOrDefault(v);

        return v;
    }

    /**
     * Powering-on text of the device-status card.
     */
    @NonNull
    @Override
    public String getCardDeviceStatusPoweringOnText() {

        String v = super.getCardDeviceStatusPoweringOnText();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getDeviceStatusCardConfig().getPoweringOnText().getValueOrDefault(v);

        return v;
    }

    /**
     * Pairing text of the device-status card.
     */
    @NonNull
    @Override
    public String getCardDeviceStatusPairingText() {

        String v = super.getCardDeviceStatusPairingText();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getDeviceStatusCardConfig().getPairingText().getValueOrDefault(v);

        return v;
    }

    /**
     * Installing text of the device-status card.
     */
    @NonNull
    @Override
    public String getCardDeviceStatusInstallingText() {

        String v = super.getCardDeviceStatusInstallingText();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getDeviceStatusCardConfig().getInstallingText().getValueOrDefault(v);

        return v;
    }

    /**
     * Launching text, read from getLaunchingText.
     */
    @NonNull
    @Override
    public String getCardLDeviceStatusLaunchingText() {

        String v = super.getCardLDeviceStatusLaunchingText();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getDeviceStatusCardConfig().getLaunchingText().getValueOrDefault(v);

        return v;
    }

    /**
     * Connecting text of the device-status card.
     */
    @NonNull
    @Override
    public String getCardDeviceStatusConnectingText() {

        String v = super.getCardDeviceStatusConnectingText();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getDeviceStatusCardConfig().getConnectingText().getValueOrDefault(v);

        return v;
    }

    /**
     * Connected text of the device-status card.
     */
    @NonNull
    @Override
    public String getCardDeviceStatusConnectedText() {

        String v = super.getCardDeviceStatusConnectedText();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getDeviceStatusCardConfig().getConnectedText().getValueOrDefault(v);

        return v;
    }

    /**
     * Not-connected text of the device-status card.
     */
    @NonNull
    @Override
    public String getCardDeviceStatusNotConnectedText() {

        String v = super.getCardDeviceStatusNotConnectedText();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getDeviceStatusCardConfig().getNotConnectedText().getValueOrDefault(v);

        return v;
    }

    /**
     * Cancel button label of the device-status card.
     */
    @NonNull
    @Override
    public String getCardDeviceStatusCancelButtonText() {

        String v = super.getCardDeviceStatusCancelButtonText();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getDeviceStatusCardConfig().getCancelButtonText().getValueOrDefault(v);

        return v;
    }

    /**
     * Disconnect button label of the device-status card.
     */
    @NonNull
    @Override
    public String getCardDeviceStatusDisconnectButtonText() {

        String v = super.getCardDeviceStatusDisconnectButtonText();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getDeviceStatusCardConfig().getDisconnectButtonText().getValueOrDefault(v);

        return v;
    }

    /**
     * Unlike the CardLayout getters, the pairing layout stays a String taken through
     * getValueOrDefault, so no parsing, validation or warning happens here.
     */
    @NonNull
    @Override
    public String getPairingCardLayout() {

        String v = super.getPairingCardLayout();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getPairingCardConfig().getLayoutType().getValueOrDefault(v);

        return v;
    }

    /**
     * App-install layout also stays a raw String, from getCardAppInstallLayout of the app-install
     * card section.
     */
    @NonNull
    @Override
    public String getCardAppInstallLayout() {

        String v = super.getCardAppInstallLayout();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getAppInstallCardConfig().getCardAppInstallLayout().getValueOrDefault(v);

        return v;
    }

    /**
     * Prompt title of the app-install card.
     */
    @NonNull
    @Override
    public String getCardAppInstallPromptTitle() {

        String v = super.getCardAppInstallPromptTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getAppInstallCardConfig().getPromptTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Prompt subtitle, read from getPromptSubtitle.
     */
    @NonNull
    @Override
    public String getCardAppInstallPromptSubTitle() {

        String v = super.getCardAppInstallPromptSubTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getAppInstallCardConfig().getPromptSubtitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Prompt confirm label of the app-install card.
     */
    @NonNull
    @Override
    public String getCardAppInstallPromptConfirmActionLabel() {

        String v = super.getCardAppInstallPromptConfirmActionLabel();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getAppInstallCardConfig().getPromptConfirmActionLabel().getValueOrDefault(v);

        return v;
    }

    /**
     * Title for launching the app store.
     */
    @NonNull
    @Override
    public String getCardAppInstallLaunchAppStoreTitle() {

        String v = super.getCardAppInstallLaunchAppStoreTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getAppInstallCardConfig().getLaunchAppStoreTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Confirmation title of the app-install card.
     */
    @NonNull
    @Override
    public String getCardAppInstallConfirmationTitle() {

        String v = super.getCardAppInstallConfirmationTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getAppInstallCardConfig().getConfirmationTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Keypad confirmation title of the app-install card.
     */
    @NonNull
    @Override
    public String getCardAppInstallConfirmationKeypadTitle() {

        String v = super.getCardAppInstallConfirmationKeypadTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getAppInstallCardConfig().getConfirmationKeypadTitle().getValueOrDefault(v);

        return v;
    }

    @Override
    public String getCardAppInstallWaitingTitle() {

        String v = super.getCardAppInstallWaitingTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getAppInstallCardConfig().getWaitingTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Reads getInstallNotStartedText for the waiting state.
     */
    @Override
    public String getCardAppInstallWaitingInstallNotStartedText() {

        String v = super.getCardAppInstallWaitingInstallNotStartedText();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getAppInstallCardConfig().getInstallNotStartedText().getValueOrDefault(v);

        return v;
    }

    /**
     * Retry label read from getRetryActionLabel.
     */
    @Override
    public String getCardAppInstallWaitingRetryActionLabel() {

        String v = super.getCardAppInstallWaitingRetryActionLabel();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getAppInstallCardConfig().getRetryActionLabel().getValueOrDefault(v);

        return v;
    }

    /**
     * Success title of the app-install card.
     */
    @Override
    public String getCardAppInstallSuccessTitle() {

        String v = super.getCardAppInstallSuccessTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getAppInstallCardConfig().getSuccessTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Failure title of the app-install card.
     */
    @NonNull
    @Override
    public String getCardAppInstallFailureTitle() {

        String v = super.getCardAppInstallFailureTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getAppInstallCardConfig().getFailureTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Failure subtitle of the app-install card.
     */
    @NonNull
    @Override
    public String getCardAppInstallFailureSubTitle() {

        String v = super.getCardAppInstallFailureSubTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getAppInstallCardConfig().getFailureSubTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Reads getFailureConfirmActionLabel despite the longer method name.
     */
    @NonNull
    @Override
    public String getCardAppInstallFailureConfirmationActionLabel() {

        String v = super.getCardAppInstallFailureConfirmationActionLabel();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getAppInstallCardConfig().getFailureConfirmActionLabel().getValueOrDefault(v);

        return v;
    }

    /**
     * Manual-app-install card title.
     */
    @NonNull
    @Override
    public String getCardManualAppInstallTitle() {

        String v = super.getCardManualAppInstallTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getManualAppInstallCardConfig().getTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Manual-app-install confirm label.
     */
    @NonNull
    @Override
    public String getCardManualAppInstallConfirmActionLabel() {

        String v = super.getCardManualAppInstallConfirmActionLabel();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getManualAppInstallCardConfig().getConfirmActionLabel().getValueOrDefault(v);

        return v;
    }

    /**
     * Guided-app-install card title.
     */
    @Override
    public String getCardGuidedAppInstallTitle() {

        String v = super.getCardGuidedAppInstallTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getGuidedAppInstallCardConfig().getTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Guided-app-install confirm label.
     */
    @NonNull
    @Override
    public String getCardGuidedAppInstallConfirmActionLabel() {

        String v = super.getCardGuidedAppInstallConfirmActionLabel();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getGuidedAppInstallCardConfig().getConfirmActionLabel().getValueOrDefault(v);

        return v;
    }

    /**
     * Unlike the flow guided getters, deviceName reaches both lookups here, the superclass call
     * and getRemoteImageUrl, so the UIConfig URL can differ per device.
     */
    @NonNull
    @Override
    public String getCardGuidedAppInstallRemoteConfigUrl(String deviceName) {

        String v = super.getCardGuidedAppInstallRemoteConfigUrl(deviceName);

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getGuidedAppInstallCardConfig().getRemoteImageUrl(deviceName).getValueOrDefault(v);

        return v;
    }

    /**
     * deviceName goes to getInstructions as well as to the superclass; the result is what
     * getValueOrDefault returns with the superclass JSONObject as default.
     */
    @NonNull
    @Override
    public JSONObject getCardGuidedAppInstallInstructions(String deviceName) {

        JSONObject v = super.getCardGuidedAppInstallInstructions(deviceName);

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getGuidedAppInstallCardConfig().getInstructions(deviceName).getValueOrDefault(v);

        return v;
    }

    /**
     * Player card layout, another raw String not parsed into a CardLayout.
     */
    @NonNull
    @Override
    public String getCardPlayerLayout() {

        String v = super.getCardPlayerLayout();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getPlayerCardConfig().getCardPlayerLayout().getValueOrDefault(v);

        return v;
    }

    /**
     * Mini-player flag taken from the mini-cast-controller card section, separate from the
     * cast-bar progress-bar flag further down.
     */
    @Override
    public boolean getCardMiniPlayerShowProgressBarAtTop() {

        boolean v = super.getCardMiniPlayerShowProgressBarAtTop();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getMiniCastControllerCardConfig().showProgressBarAtTop().getValueOrDefault(v);

        return v;
    }

    /**
     * The cast-bar card texts below each read one entry of getCastBarCardConfig; this is the
     * no-devices title.
     */
    @NonNull
    @Override
    public String getCardCastBarNoDevicesAvailableTitle() {

        String v = super.getCardCastBarNoDevicesAvailableTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getCastBarCardConfig().getNoDeviceAvailableTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * No-devices subtitle of the cast bar.
     */
    @NonNull
    @Override
    public String getCardCastBarNoDevicesAvailableSubTitle() {

        String v = super.getCardCastBarNoDevicesAvailableSubTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getCastBarCardConfig().getNoDeviceAvailableSubTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Not-connected title when a single device is present.
     */
    @NonNull
    @Override
    public String getCardCastBarNotConnectedSingleDeviceTitle() {

        String v = super.getCardCastBarNotConnectedSingleDeviceTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getCastBarCardConfig().getNotConnectedSingleDeviceTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Not-connected subtitle when a single device is present.
     */
    @NonNull
    @Override
    public String getCardCastBarNotConnectedSingleDeviceSubTitle() {

        String v = super.getCardCastBarNotConnectedSingleDeviceSubTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getCastBarCardConfig().getNotConnectedSingleDeviceSubTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Not-connected title when several devices are present.
     */
    @NonNull
    @Override
    public String getCardCastBarNotConnectedMultipleDeviceTitle() {

        String v = super.getCardCastBarNotConnectedMultipleDeviceTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getCastBarCardConfig().getNotConnectedMultipleDeviceTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Not-connected subtitle when several devices are present.
     */
    @NonNull
    @Override
    public String getCardCastBarNotConnectedMultipleDeviceSubTitle() {

        String v = super.getCardCastBarNotConnectedMultipleDeviceSubTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getCastBarCardConfig().getNotConnectedMultipleDeviceSubTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Connected-state title of the cast bar.
     */
    @NonNull
    @Override
    public String getCardCastBarConnectedTitle() {

        String v = super.getCardCastBarConnectedTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getCastBarCardConfig().getConnectedTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Connected-state subtitle of the cast bar.
     */
    @NonNull
    @Override
    public String getCardCastBarConnectedSubTitle() {

        String v = super.getCardCastBarConnectedSubTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getCastBarCardConfig().getConnectedSubTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Connecting-state title of the cast bar.
     */
    @NonNull
    @Override
    public String getCardCastBarConnectingTitle() {

        String v = super.getCardCastBarConnectingTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getCastBarCardConfig().getConnectingTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Connecting-state subtitle of the cast bar.
     */
    @NonNull
    @Override
    public String getCardCastBarConnectingSubTitle() {

        String v = super.getCardCastBarConnectingSubTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getCastBarCardConfig().getConnectingSubTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Playing-state title of the cast bar.
     */
    @NonNull
    @Override
    public String getCardCastBarPlayingTitle() {

        String v = super.getCardCastBarPlayingTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getCastBarCardConfig().getPlayingTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Playing-state subtitle of the cast bar.
     */
    @NonNull
    @Override
    public String getCardCastBarPlayingSubTitle() {

        String v = super.getCardCastBarPlayingSubTitle();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getCastBarCardConfig().getPlayingSubTitle().getValueOrDefault(v);

        return v;
    }

    /**
     * Boolean from the cast-bar card section rather than a flow section; the method name lacks the
     * get prefix used elsewhere.
     */
    @Override
    public boolean disablePlayPauseButtonForLiveContentCastBar() {

        boolean v = super.disablePlayPauseButtonForLiveContentCastBar();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getCastBarCardConfig().disablePlayPauseButtonForLiveContent().getValueOrDefault(v);

        return v;
    }

    /**
     * Cast-bar progress position, from showProgressBarAtTop of the cast-bar card section.
     */
    @Override
    public boolean showProgressBarAtTopCastBar() {

        boolean v = super.showProgressBarAtTopCastBar();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getCastBarCardConfig().showProgressBarAtTop().getValueOrDefault(v);

        return v;
    }

    /**
     * Button type as a raw String from the cast-bar card section; it is not checked against any
     * set of types here.
     */
    @Override
    public @NonNull String getPlayActionButtonTypeForLiveContent() {

        String v = super.getPlayActionButtonTypeForLiveContent();

        UIConfig uiConfig = getUiConfig();
        if (null != uiConfig)
            v = uiConfig.getUICardConfig().getCastBarCardConfig().getPlayActionButtonTypeForLiveContent().getValueOrDefault(v);

        return v;
    }

    /**
     * The only getter that ignores UIConfig: it reads the sync method from the Chromecast
     * ScreenDeviceConfig and parses it into a ChromecastSyncType, keeping the superclass value
     * when the config is missing, lacks a sync method, or holds an unknown string.
     */
    @NonNull
    @Override
    public LayoutsConfig.ChromecastSyncType getChromecastSyncType() {

        // Default returned on every failure path below.
        LayoutsConfig.ChromecastSyncType v = super.getChromecastSyncType();

        // Starts null so a failed lookup leaves nothing to read.
        ScreenDeviceConfig dc = null;
        try {
            // Looked up by the Chromecast device type's config name on each call.
            dc = configManager.getScreenDeviceConfig(DeviceType.CHROMECAST.mConfigName);
        } catch (Exception e) {
            // Any exception is caught here, broader than getUiConfig's ConfigDBException, and
            // logged as an error; dc stays null.
            Logger.e(LOG_TAG, "Screen Device Config unavailable");
        }
        // hasSyncMethod guards against a config that exists but has no sync method; only then is
        // getSyncMethod read.
        if (null != dc && dc.hasSyncMethod()) {
            try {
                // ofType rejects unknown strings with IllegalArgumentException, which leaves v at
                // the superclass value.
                v = LayoutsConfig.ChromecastSyncType.ofType(dc.getSyncMethod());
            } catch (IllegalArgumentException e) {
                // Logged with the exception text and not rethrown.
                Logger.e(LOG_TAG, "getChromecastSyncType(): " + e);
            }
        }

        return v;
    }

    /**
     * Single access point to the UIConfig for the UIConfig-based getters; returns null while
     * configManager reports ConfigDBException.
     */
    @Nullable
    private UIConfig getUiConfig() {

        try {
            // Called anew each time; no result is stored.
            return configManager.getUIConfig();
        } catch (ConfigDBException e) {
            // Only ConfigDBException is handled; other exceptions propagate to the calling getter.
            Logger.w(LOG_TAG, "UI Config not ready");
        }

        // Null tells each caller to keep its superclass value.
        return null;
    }

}
