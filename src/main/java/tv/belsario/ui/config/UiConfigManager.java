/*
 * Holds the UI configuration for the app as one shared object and answers every UiConfigSource
 * query by forwarding it to a chain of nested config sources. newUiConfigSource builds that chain
 * with the default source innermost, then the local API, legacy cloud, cloud, Android Oreo and
 * enriched text layers, and the manager keeps only the outermost layer in configSource. The chain
 * is built when getInstance first creates the manager and is rebuilt by onLayoutsConfigChanged or
 * inject. ConfigManager, BelsarioUi's layouts config and BelsarioContext must be ready before
 * getInstance is first called. Nearly every getter passes the chain's answer through unchanged;
 * only the two per-device JSON flow getters post-process it.
 */
package tv.belsario.ui.config;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import org.json.JSONObject;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.controller.JSONReadHelper;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.config.source.AndroidOreoConfigSource;
import tv.belsario.ui.config.source.CloudUiConfigSource;
import tv.belsario.ui.config.source.DefaultUiConfigSource;
import tv.belsario.ui.config.source.EnrichedTextUiConfigSource;
import tv.belsario.ui.config.source.LegacyCloudUiConfigSource;
import tv.belsario.ui.config.source.LocalApiUiConfigSource;
import tv.belsario.ui.config.source.UiConfigSource;

/**
 * Implements UiConfigSource itself, so callers can use the manager anywhere a source is expected,
 * while the real work sits in whichever chain configSource currently points to.
 */
public final class UiConfigManager implements UiConfigSource {

    /**
     * This initializer runs inside the private constructor, so the first getInstance() call reads
     * ConfigManager, BelsarioUi.getLayoutsConfig() and BelsarioContext's application context at that
     * moment. All three must already be set up by then. The chain built here stays in use until
     * a new layouts config or inject() replaces it.
     */
    @NonNull
    private UiConfigSource configSource =
            newUiConfigSource(
                    ConfigManager.getInstance(),
                    BelsarioUi.getLayoutsConfig(),
                    BelsarioContext.getInstance().getApplicationContext()
            );

    /**
     * Null until getInstance first runs, and set only there. onLayoutsConfigChanged tests this
     * field, so a layouts change made before the first getInstance call does not build a chain.
     */
    @Nullable
    private static UiConfigManager sInstance;

    /**
     * Lazily creates the single manager on first use and returns that same object on every later
     * call; creating it is what builds the first chain.
     */
    public static UiConfigManager getInstance() {

        // Only the first call takes this branch. Constructing the manager runs the configSource
        // initializer, so the three global dependencies are read here and not at class load.
        if (null == sInstance)
            sInstance = new UiConfigManager();

        // Callers receive the live manager, so they see a rebuilt chain without calling
        // getInstance again.
        return sInstance;
    }

    /**
     * Private so that getInstance is the only way to build a manager. The empty body still has an
     * effect, because the field initializer for configSource runs as part of this constructor.
     */
    private UiConfigManager() {

        // do nothing
    }

    /** Rebuilds the chain, once the manager exists, on the layouts config the app has just set. */
    public static void onLayoutsConfigChanged() {
        // When no manager exists yet, nothing needs doing: the first getInstance will read
        // BelsarioUi.getLayoutsConfig() at that moment and pick up the new value anyway. When one
        // exists, the whole chain is replaced, not just the layer holding the layouts config, so
        // ConfigManager and the application context are also read again. Any dependencies passed
        // in through inject are dropped at this point.
        if (null != sInstance)
            sInstance.configSource = sInstance.newUiConfigSource(ConfigManager.getInstance(),
                    BelsarioUi.getLayoutsConfig(), BelsarioContext.getInstance().getApplicationContext());
    }

    // Each source wraps the previous one, building the chain of config sources
    @NonNull
    private UiConfigSource newUiConfigSource(@NonNull ConfigManager configManager,
                                             @NonNull LayoutsConfig layoutsConfig,
                                             @NonNull Context context) {

        // Innermost layer, built with no delegate; every other layer in this method sits on top of
        // it.
        UiConfigSource defaultSource =
                new DefaultUiConfigSource();

        // The only layer given the LayoutsConfig, so a new layouts config reaches the chain only
        // by rebuilding from here outward.
        UiConfigSource localApiSource =
                new LocalApiUiConfigSource(defaultSource, layoutsConfig);

        // Wraps the local API layer and reads from the ConfigManager passed in.
        UiConfigSource legacyCloudSource =
                new LegacyCloudUiConfigSource(localApiSource, configManager);

        // Built on the same ConfigManager as the legacy layer and wraps it, so the newer cloud
        // layer sits one step further out than the legacy one.
        UiConfigSource cloudSource =
                new CloudUiConfigSource(legacyCloudSource, configManager);

        // Takes only its inner layer and no config object.
        UiConfigSource androidOreoSource =
                new AndroidOreoConfigSource(cloudSource);

        // The only layer given a Context, and the outermost one. Reordering these constructor
        // calls changes which layer wraps which, because each one receives the layer built just
        // before it.
        UiConfigSource enrichedTextSource =
                new EnrichedTextUiConfigSource(androidOreoSource, context);

        // Only this outermost layer is kept; the manager holds no direct reference to the inner
        // layers.
        return enrichedTextSource;
    }

    @Override
    public boolean getFlowCastIconEnable() {
        // Like most getters below, this returns the chain's value unchanged. It reads configSource
        // on every call, so after onLayoutsConfigChanged or inject the next call already goes to
        // the new chain.
        return configSource.getFlowCastIconEnable();
    }

    @Override
    public boolean getFlowCastIconFastCast() {
        return configSource.getFlowCastIconFastCast();
    }

    @Override
    public boolean getFlowCastIconShouldShowOnNoAvailableDevices() {
        return configSource.getFlowCastIconShouldShowOnNoAvailableDevices();
    }

    @Override
    public boolean getFlowCastIconShouldShowHelp() {
        return configSource.getFlowCastIconShouldShowHelp();
    }

    @Override
    public boolean getFlowCastIconShouldShowHelpOnAvailableDevices() {
        return configSource.getFlowCastIconShouldShowHelpOnAvailableDevices();
    }

    /**
     * The integer comes straight from the chain with no range check here, so any clamping of the
     * gap happens inside the sources, if at all.
     */
    @Override
    public int getFlowSmartHelpMinimumGapInHours() {
        return configSource.getFlowSmartHelpMinimumGapInHours();
    }

    @Override
    public boolean getFlowSmartHelpResetSmartPlay() {
        return configSource.getFlowSmartHelpResetSmartPlay();
    }

    @Override
    public boolean getFlowCastIntroductionEnable() {
        return configSource.getFlowCastIntroductionEnable();
    }

    @Override
    public int getFlowCastIntroductionMinimumGapInDays() {
        return configSource.getFlowCastIntroductionMinimumGapInDays();
    }

    @Override
    public boolean getFlowSmartInstallEnable() {
        return configSource.getFlowSmartInstallEnable();
    }

    @Override
    public int getFlowSmartInstallMinimumGapInDays() {
        return configSource.getFlowSmartInstallMinimumGapInDays();
    }

    @Override
    public boolean getFlowSmartInstallIncludeUnpairedDevices() {
        return configSource.getFlowSmartInstallIncludeUnpairedDevices();
    }

    @Override
    public JSONObject getFlowSmartInstallGuided(String deviceName) {
        // Unlike the plain forwarders, this passes the chain's object and the device name to
        // JSONReadHelper.readJSONObject. When that result holds no value, a new empty JSONObject
        // is built on each call, so callers get an object rather than null, and changes a caller
        // makes to that fallback do not carry over to later calls.
        return JSONReadHelper
                .readJSONObject(configSource.getFlowSmartInstallGuided(deviceName), deviceName)
                .getValueOrDefault(new JSONObject());
    }

    @Override
    public JSONObject getFlowGuidedAppInstall(String deviceName) {
        // Handled the same way as getFlowSmartInstallGuided: the chain's object and the device
        // name go through JSONReadHelper, with a fresh empty JSONObject as the fallback.
        return JSONReadHelper
                .readJSONObject(configSource.getFlowGuidedAppInstall(deviceName), deviceName)
                .getValueOrDefault(new JSONObject());
    }

    @Override
    public boolean getFlowSmartInstallShowAllUninstalled() {
        return configSource.getFlowSmartInstallShowAllUninstalled();
    }

    @Override
    public boolean getFlowSmartPlayEnable() {
        return configSource.getFlowSmartPlayEnable();
    }

    @Override
    public int getFlowSmartPlayFrequency() {
        return configSource.getFlowSmartPlayFrequency();
    }

    @Override
    public boolean getFlowSmartPlayPersistAcrossSessions() {
        return configSource.getFlowSmartPlayPersistAcrossSessions();
    }

    @Override
    public boolean getFlowSmartPlayRepeatUntilUserSelectsDevice() {
        return configSource.getFlowSmartPlayRepeatUntilUserSelectsDevice();
    }

    @Override
    public boolean getFlowSmartPlayInvokePlayOnLocalDevice() {
        return configSource.getFlowSmartPlayInvokePlayOnLocalDevice();
    }

    @Override
    public boolean getFlowDeepLinkShowDeviceSelection() {
        return configSource.getFlowDeepLinkShowDeviceSelection();
    }

    @Override
    public boolean getFlowDisconnectPlayOnPhone() {
        return configSource.getFlowDisconnectPlayOnPhone();
    }

    @Override
    public boolean getFlowMiniCastControllerEnableMiniPlayer() {
        return configSource.getFlowMiniCastControllerEnableMiniPlayer();
    }

    @Override
    public boolean getFlowMiniCastControllerEnableMiniDeviceSelection() {
        return configSource.getFlowMiniCastControllerEnableMiniDeviceSelection();
    }

    @Override
    public boolean getFlowSwitchVideoShowOnSmartPlay() {
        return configSource.getFlowSwitchVideoShowOnSmartPlay();
    }

    @Override
    public boolean getFlowSmartNotificationShowDeviceSelection() {
        return configSource.getFlowSmartNotificationShowDeviceSelection();
    }

    @Override
    public boolean getFlowHelpShowFirstTimeOnCastIcon() {
        return configSource.getFlowHelpShowFirstTimeOnCastIcon();
    }

    @Override
    public int getAutomaticDeviceSelectionMinimumWaitInSecondsSinceDiscoveryStarted() {
        return configSource.getAutomaticDeviceSelectionMinimumWaitInSecondsSinceDiscoveryStarted();
    }

    @Override
    public boolean getFlowCastBarShowOnlyNonChromeCastDevices() {
        return configSource.getFlowCastBarShowOnlyNonChromeCastDevices();
    }

    @Override
    public boolean getFlowCastBarNoDeviceAvailableVisibility() {
        return configSource.getFlowCastBarNoDeviceAvailableVisibility();
    }

    @Override
    public boolean getFlowCastBarNotConnectedVisibility() {
        return configSource.getFlowCastBarNotConnectedVisibility();
    }

    @Override
    public boolean getFlowCastBarConnectedVisibility() {
        return configSource.getFlowCastBarConnectedVisibility();
    }

    @Override
    public boolean getFlowCastBarConnectingVisibility() {
        return configSource.getFlowCastBarConnectingVisibility();
    }

    @Override
    public boolean getFlowCastBarPlayingVisibility() {
        return configSource.getFlowCastBarPlayingVisibility();
    }

    /**
     * Layouts
     */
    @Override
    @NonNull
    public LayoutsConfig.CardLayout getFindingDeviceLayout() {

        // The layout getters return the chain's LayoutsConfig.CardLayout as is; the manager adds
        // no fallback of its own.
        return configSource.getFindingDeviceLayout();
    }

    @Override
    public @NonNull String getCardFindingDeviceTitle() {
        // These card text getters forward the chain's strings unchanged; the manager does no
        // formatting, trimming or localisation.
        return  configSource.getCardFindingDeviceTitle();
    }

    @Override
    public @NonNull String getCardFindingDeviceSubtitle() {
        return  configSource.getCardFindingDeviceSubtitle();
    }

    @Override
    public @NonNull String getCardFindingDeviceConfirmActionLabel() {
        return  configSource.getCardFindingDeviceConfirmActionLabel();
    }

    @Override
    public @NonNull String getCardFindingTextSingleDevice() {
        return  configSource.getCardFindingTextSingleDevice();
    }

    @Override
    public @NonNull String getCardFindingTextMultipleDevice() {
        return  configSource.getCardFindingTextMultipleDevice();
    }


    /**
     * Cast Introduction Card
     */

    @Override
    @NonNull
    public LayoutsConfig.CardLayout getCardCastIntroductionLayout() {
        return configSource.getCardCastIntroductionLayout();
    }

    @Override
    public @NonNull String getCardCastIntroductionTitle() {
        return  configSource.getCardCastIntroductionTitle();
    }

    @Override
    public @NonNull CharSequence getCardCastIntroductionSubtitle() {
        // Declared as CharSequence rather than String, so callers must not cast the result to
        // String or assume it is one.
        return  configSource.getCardCastIntroductionSubtitle();
    }

    @Override
    public @NonNull String getCardCastIntroductionConfirmActionLabel() {
        return  configSource.getCardCastIntroductionConfirmActionLabel();
    }


    /**
     * Install Introduction Card
     */
    @Override
    @NonNull
    public LayoutsConfig.CardLayout getCardSmartInstallLayout() {
        return configSource.getCardSmartInstallLayout();
    }

    @Override
    public @NonNull String getCardSmartInstallTitle() {
        return configSource.getCardSmartInstallTitle();
    }

    @Override
    public @NonNull CharSequence getCardSmartInstallSubtitle() {
        // Returns a CharSequence, as the cast introduction subtitle does, unlike the neighbouring
        // smart install texts, which are Strings.
        return configSource.getCardSmartInstallSubtitle();
    }

    @Override
    public @NonNull String getCardSmartInstallConfirmActionLabel() {
        return configSource.getCardSmartInstallConfirmActionLabel();
    }

    @Override
    public @NonNull String getCardSmartInstallGuidedTitle() {
        return configSource.getCardSmartInstallGuidedTitle();
    }

    @Override
    public @NonNull String getCardSmartInstallGuidedSubtitle() {
        return configSource.getCardSmartInstallGuidedSubtitle();
    }

    @Override
    public @NonNull String getCardSmartInstallGuidedConfirmActionLabel() {
        return configSource.getCardSmartInstallGuidedConfirmActionLabel();
    }

    @Override
    public @NonNull CharSequence getCardSmartInstallMultiDeviceTitle() {
        // Both multi-device texts are CharSequence, while the guided title and subtitle above are
        // plain Strings.
        return configSource.getCardSmartInstallMultiDeviceTitle();
    }

    @Override
    public @NonNull CharSequence getCardSmartInstallMultiDeviceSubtitle() {
        return configSource.getCardSmartInstallMultiDeviceSubtitle();
    }


    /**
     * Cast Icon Card
     */

    @Override
    @NonNull
    public LayoutsConfig.CardLayout getCardCastIconLayout() {
        return configSource.getCardCastIconLayout();
    }

    @Override
    public @NonNull String getCardCastIconTextLine() {
        return configSource.getCardCastIconTextLine();
    }

    @Override
    public @NonNull String getCardCastIconTitle() {
        return configSource.getCardCastIconTitle();
    }

    @Override
    public @NonNull String getCardCastIconNoDevicesTitle() {
        return  configSource.getCardCastIconNoDevicesTitle();
    }

    @Override
    public @NonNull String getCardCastIconNoDevicesSubTitle() {
        return  configSource.getCardCastIconNoDevicesSubTitle();
    }

    @Override
    public @NonNull String getCardCastIconHelpTitle() {
        return configSource.getCardCastIconHelpTitle();
    }

    @Override
    public @NonNull String getCardCastIconHelpURL() {
        // The help URL is returned as the chain gives it; no parsing or validation happens here.
        return configSource.getCardCastIconHelpURL();
    }


    /**
     * Smart Play Card
     */

    @Override
    @NonNull
    public LayoutsConfig.CardLayout getCardSmartPlayLayout() {
        return configSource.getCardSmartPlayLayout();
    }

    @Override
    public @NonNull String getCardSmartPlayTitle() {
        return configSource.getCardSmartPlayTitle();
    }

    @Override
    public @NonNull String getCardSmartPlaySubTitle() {
        return configSource.getCardSmartPlaySubTitle();
    }

    @Override
    public @NonNull String getCardSmartPlayNotificationTitle() {
        return configSource.getCardSmartPlayNotificationTitle();
    }

    @Override
    public @NonNull String getCardSmartPlayNotificationSubtitle() {
        return configSource.getCardSmartPlayNotificationSubtitle();
    }

    @Override
    public @NonNull String getCardDeviceStatusSelectedText() {
        // The device status texts form one group, all read from the same chain.
        return  configSource.getCardDeviceStatusSelectedText();
    }

    @Override
    public @NonNull String getCardDeviceStatusPoweringOnText() {
        return  configSource.getCardDeviceStatusPoweringOnText();
    }

    @Override
    public @NonNull String getCardDeviceStatusPairingText() {
        return  configSource.getCardDeviceStatusPairingText();
    }

    @Override
    public @NonNull String getCardDeviceStatusInstallingText() {
        return  configSource.getCardDeviceStatusInstallingText();
    }

    @Override
    public @NonNull String getCardLDeviceStatusLaunchingText() {
        // The name is kept exactly as the UiConfigSource method it overrides, since @Override
        // requires a matching signature.
        return  configSource.getCardLDeviceStatusLaunchingText();
    }

    @Override
    public @NonNull String getCardDeviceStatusConnectingText() {
        return  configSource.getCardDeviceStatusConnectingText();
    }

    @Override
    public @NonNull String getCardDeviceStatusConnectedText() {
        return  configSource.getCardDeviceStatusConnectedText();
    }

    @Override
    public @NonNull String getCardDeviceStatusNotConnectedText() {
        return  configSource.getCardDeviceStatusNotConnectedText();
    }

    @Override
    public @NonNull String getCardDeviceStatusCancelButtonText() {
        return  configSource.getCardDeviceStatusCancelButtonText();
    }

    @Override
    public @NonNull String getCardDeviceStatusDisconnectButtonText() {
        return  configSource.getCardDeviceStatusDisconnectButtonText();
    }


    /**
     * Pairing Card
     *
     */

    @Override
    public @NonNull String getPairingCardLayout() {
        // Unlike the card getters that return LayoutsConfig.CardLayout, the pairing card layout
        // comes back as a String.
        return configSource.getPairingCardLayout();
    }

    /**
     * App Install Card
     *
     */

    @Override
    public @NonNull String getCardAppInstallLayout() {
        // The app install layout is also a String, as the pairing layout is.
        return configSource.getCardAppInstallLayout();
    }

    @Override
    public @NonNull String getCardAppInstallPromptTitle() {
        return configSource.getCardAppInstallPromptTitle();
    }

    @Override
    public @NonNull String getCardAppInstallPromptSubTitle() {
        return configSource.getCardAppInstallPromptSubTitle();
    }

    @Override
    public @NonNull String getCardAppInstallPromptConfirmActionLabel() {
        return configSource.getCardAppInstallPromptConfirmActionLabel();
    }

    @Override
    public @NonNull String getCardAppInstallLaunchAppStoreTitle() {
        return configSource.getCardAppInstallLaunchAppStoreTitle();
    }

    @Override
    public @NonNull String getCardAppInstallConfirmationTitle() {
        return configSource.getCardAppInstallConfirmationTitle();
    }

    @Override
    public @NonNull String getCardAppInstallConfirmationKeypadTitle() {
        return configSource.getCardAppInstallConfirmationKeypadTitle();
    }

    @Override
    public String getCardAppInstallWaitingTitle() {
        return configSource.getCardAppInstallWaitingTitle();
    }

    @Override
    public String getCardAppInstallWaitingInstallNotStartedText() {
        return configSource.getCardAppInstallWaitingInstallNotStartedText();
    }

    @Override
    public String getCardAppInstallWaitingRetryActionLabel() {
        return configSource.getCardAppInstallWaitingRetryActionLabel();
    }

    @Override
    public String getCardAppInstallSuccessTitle() {
        // Last of the four getters without @NonNull; the failure texts that follow are marked
        // @NonNull again.
        return configSource.getCardAppInstallSuccessTitle();
    }

    @Override
    public @NonNull String getCardAppInstallFailureTitle() {
        return configSource.getCardAppInstallFailureTitle();
    }

    @Override
    public @NonNull String getCardAppInstallFailureSubTitle() {
        return configSource.getCardAppInstallFailureSubTitle();
    }

    @Override
    public @NonNull String getCardAppInstallFailureConfirmationActionLabel() {
        return configSource.getCardAppInstallFailureConfirmationActionLabel();
    }

    @Override
    public @NonNull String getCardManualAppInstallTitle() {
        return configSource.getCardManualAppInstallTitle();
    }

    @Override
    public @NonNull String getCardManualAppInstallConfirmActionLabel() {
        return configSource.getCardManualAppInstallConfirmActionLabel();
    }

    @Override
    public @NonNull String getCardGuidedAppInstallTitle() {
        return configSource.getCardGuidedAppInstallTitle();
    }

    @Override
    public @NonNull String getCardGuidedAppInstallConfirmActionLabel() {
        return configSource.getCardGuidedAppInstallConfirmActionLabel();
    }

    @Override
    public @NonNull String getCardGuidedAppInstallRemoteConfigUrl(String deviceName) {
        // The device name is forwarded untouched, with no null check in the manager.
        return configSource.getCardGuidedAppInstallRemoteConfigUrl(deviceName);
    }

    @Override
    public @NonNull JSONObject getCardGuidedAppInstallInstructions(String deviceName) {
        // Unlike getFlowSmartInstallGuided and getFlowGuidedAppInstall, this JSON getter does not
        // go through JSONReadHelper or add an empty-object fallback; the chain's object is
        // returned directly.
        return configSource.getCardGuidedAppInstallInstructions(deviceName);
    }


    /**
     * Video Player Card
     */

    @Override
    public @NonNull String getCardPlayerLayout() {
        // The player layout is a String, like the pairing and app install layouts.
        return configSource.getCardPlayerLayout();
    }

    @Override
    public boolean getCardMiniPlayerShowProgressBarAtTop() {
        // This flag is for the mini player card; showProgressBarAtTopCastBar further down is a
        // separate flag for the cast bar.
        return configSource.getCardMiniPlayerShowProgressBarAtTop();
    }

    /**
     * CastBar related UI
     */
    @Override
    public @NonNull String getCardCastBarNoDevicesAvailableTitle() {
        // The cast bar texts come in title and subtitle pairs for each state: no devices, not
        // connected (single or multiple devices), connected, connecting and playing.
        return  configSource.getCardCastBarNoDevicesAvailableTitle();
    }

    @Override
    public @NonNull String getCardCastBarNoDevicesAvailableSubTitle() {
        return  configSource.getCardCastBarNoDevicesAvailableSubTitle();
    }

    @Override
    public @NonNull String getCardCastBarNotConnectedSingleDeviceTitle() {
        return  configSource.getCardCastBarNotConnectedSingleDeviceTitle();
    }

    @Override
    public @NonNull String getCardCastBarNotConnectedSingleDeviceSubTitle() {
        return  configSource.getCardCastBarNotConnectedSingleDeviceSubTitle();
    }

    @Override
    public @NonNull String getCardCastBarNotConnectedMultipleDeviceTitle() {
        return  configSource.getCardCastBarNotConnectedMultipleDeviceTitle();
    }

    @Override
    public @NonNull String getCardCastBarNotConnectedMultipleDeviceSubTitle() {
        return  configSource.getCardCastBarNotConnectedMultipleDeviceSubTitle();
    }

    @Override
    public @NonNull String getCardCastBarConnectedTitle() {
        return  configSource.getCardCastBarConnectedTitle();
    }

    @Override
    public @NonNull String getCardCastBarConnectedSubTitle() {
        return  configSource.getCardCastBarConnectedSubTitle();
    }

    @Override
    public @NonNull String getCardCastBarConnectingTitle() {
        return  configSource.getCardCastBarConnectingTitle();
    }

    @Override
    public @NonNull String getCardCastBarConnectingSubTitle() {
        return  configSource.getCardCastBarConnectingSubTitle();
    }

    @Override
    public @NonNull String getCardCastBarPlayingTitle() {
        return  configSource.getCardCastBarPlayingTitle();
    }

    @Override
    public @NonNull String getCardCastBarPlayingSubTitle() {
        return  configSource.getCardCastBarPlayingSubTitle();
    }
    
    @Override
    public boolean disablePlayPauseButtonForLiveContentCastBar() {
        // A plain flag from the chain; the manager does not itself check whether the content is
        // live.
        return configSource.disablePlayPauseButtonForLiveContentCastBar();
    }

    @Override
    public boolean showProgressBarAtTopCastBar() {
        return configSource.showProgressBarAtTopCastBar();
    }

    @Override
    public @NonNull String getPlayActionButtonTypeForLiveContent() {
        // The button type for live content comes as a String from the chain, and no set of allowed
        // values is enforced here.
        return configSource.getPlayActionButtonTypeForLiveContent();
    }

    @Override
    public boolean shouldSyncReconnect() {
        // Forwarded like the other flags; the manager keeps no reconnect state of its own.
        return configSource.shouldSyncReconnect();
    }

    //  Chromecast sync type

    @Override
    @NonNull
    public LayoutsConfig.ChromecastSyncType getChromecastSyncType() {
        // Returns the LayoutsConfig.ChromecastSyncType enum as the chain gives it; the manager
        // does no mapping.
        return configSource.getChromecastSyncType();
    }


    // Dependency injection for unit testing

    @VisibleForTesting
    public void inject(@NonNull ConfigManager configManager,
                       @NonNull LayoutsConfig layoutsConfig,
                       @NonNull Context context) {
        // Builds a chain from the given objects instead of the global singletons and replaces
        // configSource on the current manager. The manager still has to come from getInstance, so
        // the first chain is built from the globals before this runs, and a later
        // onLayoutsConfigChanged call rebuilds from the globals again.
        configSource = newUiConfigSource(configManager, layoutsConfig, context);
    }
}
