/*
 * Supplies UI configuration values for cast-related flows and cards by passing every getter to an
 * optional fallback UiConfigSource and, when there is none, returning a fixed built-in default.
 * Each method follows one pattern: test the fallbackSource field, call the same getter on it if
 * present, otherwise return a literal. A fallback may itself be a subclass of this type with its
 * own fallback, so values resolve down a chain, and only the object built with a null fallback
 * ever produces these defaults. The field is final and set once in the constructor, so an object's
 * chain never changes after construction. A subclass that overrides a getter replaces both the
 * delegation and the default for that key, while getters it leaves alone pass straight through.
 */
package tv.belsario.ui.config.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import tv.belsario.api.LayoutsConfig;

/**
 * Abstract class that implements default values to return for UI related configuration
 * May be backed by other {@link UiConfigSource} implementations
 */
abstract class AbstractUiConfigSource implements UiConfigSource {
    /**
     * Next source in the lookup chain, or null to make this object the end of the chain where the
     * literal defaults apply. Whatever the fallback returns wins over the defaults here, including
     * false, zero or an empty string, because no getter inspects the fallback's result before
     * returning it.
     */
    @Nullable
    private final UiConfigSource fallbackSource;

    /**
     * Package-private on a package-private abstract class, so only types in this package can
     * subclass it and build chains. Passing null is allowed and makes every getter return its
     * literal default.
     */
    AbstractUiConfigSource(@Nullable UiConfigSource fallbackSource) {
        this.fallbackSource = fallbackSource;
    }

    // Common
    @Override
    public boolean getFlowCastIconEnable() {
        // Boolean getters written as null != fallbackSource && ... short-circuit to false when
        // there is no fallback, so a flag is off unless some source further down the chain returns
        // true.
        return null != fallbackSource && fallbackSource.getFlowCastIconEnable();
    }

    /**
     * Like the getter above, this and the next three cast icon flags return false at the end of
     * the chain and the fallback's value otherwise.
     */
    @Override
    public boolean getFlowCastIconFastCast() {
        return null != fallbackSource && fallbackSource.getFlowCastIconFastCast();
    }

    @Override
    public boolean getFlowCastIconShouldShowOnNoAvailableDevices() {
        return null != fallbackSource && fallbackSource.getFlowCastIconShouldShowOnNoAvailableDevices();
    }

    @Override
    public boolean getFlowCastIconShouldShowHelp() {
        return null != fallbackSource && fallbackSource.getFlowCastIconShouldShowHelp();
    }

    @Override
    public boolean getFlowCastIconShouldShowHelpOnAvailableDevices() {
        return null != fallbackSource && fallbackSource.getFlowCastIconShouldShowHelpOnAvailableDevices();
    }

    @Override
    public int getFlowSmartHelpMinimumGapInHours() {
        // Numeric defaults are used only when there is no fallback. With one, the fallback's
        // number is returned unchanged and nothing here checks its range. Example: an object built
        // with null returns 2 here, while one whose fallback returns 6 returns 6.
        return null != fallbackSource ? fallbackSource.getFlowSmartHelpMinimumGapInHours() : 2;
    }

    @Override
    public boolean getFlowSmartHelpResetSmartPlay() {
        return null != fallbackSource && fallbackSource.getFlowSmartHelpResetSmartPlay();
    }

    @Override
    public boolean getFlowCastIntroductionEnable() {
        return null != fallbackSource && fallbackSource.getFlowCastIntroductionEnable();
    }

    @Override
    public int getFlowCastIntroductionMinimumGapInDays() {
        // Defaults to 30, the same number as the smart install gap below. The two are separate
        // getters, so changing one literal does not change the other.
        return null != fallbackSource ? fallbackSource.getFlowCastIntroductionMinimumGapInDays() : 30;
    }

    @Override
    public boolean getFlowSmartInstallEnable() {
        // Same && pattern: false unless a fallback exists and returns true.
        return null != fallbackSource && fallbackSource.getFlowSmartInstallEnable();
    }

    @Override
    public int getFlowSmartInstallMinimumGapInDays() {
        return null != fallbackSource ? fallbackSource.getFlowSmartInstallMinimumGapInDays() : 30;
    }

    @Override
    public boolean getFlowSmartInstallIncludeUnpairedDevices() {
        // Unlike most boolean getters, this one uses ||, so with no fallback it returns true
        // rather than false. With a fallback, null == fallbackSource is false and the result is
        // exactly the fallback's value. Switching the operator to && would flip the default to
        // false.
        return null == fallbackSource || fallbackSource.getFlowSmartInstallIncludeUnpairedDevices();
    }

    @Override
    public JSONObject getFlowSmartInstallGuided(String platform) {
        // With no fallback, a new empty JSONObject is built on every call, so a caller that adds
        // keys to the result does not change what later calls return. The platform argument is
        // only forwarded, and the default ignores it.
        return null != fallbackSource ? fallbackSource.getFlowSmartInstallGuided(platform) : new JSONObject();
    }

    @Override
    public JSONObject getFlowGuidedAppInstall(String platform) {
        // Same per-call empty-object default as the guided smart install getter; platform is
        // forwarded untouched.
        return null != fallbackSource ? fallbackSource.getFlowGuidedAppInstall(platform) : new JSONObject();
    }

    @Override
    public boolean getFlowSmartInstallShowAllUninstalled() {
        // The second getter that defaults to true through ||. Keep the operator if the default
        // must stay on when the chain ends here.
        return null == fallbackSource || fallbackSource.getFlowSmartInstallShowAllUninstalled();
    }

    @Override
    public boolean getFlowSmartPlayEnable() {
        // Returns false at the end of the chain, as do the other smart play flags below.
        return null != fallbackSource && fallbackSource.getFlowSmartPlayEnable();
    }

    @Override
    public int getFlowSmartPlayFrequency() {
        // Returns 0 when there is no fallback. This class gives the number no meaning and does not
        // check it.
        return null != fallbackSource ? fallbackSource.getFlowSmartPlayFrequency() : 0;
    }

    @Override
    public boolean getFlowSmartPlayPersistAcrossSessions() {
        return null != fallbackSource && fallbackSource.getFlowSmartPlayPersistAcrossSessions();
    }

    @Override
    public boolean getFlowSmartPlayRepeatUntilUserSelectsDevice() {
        return null != fallbackSource && fallbackSource.getFlowSmartPlayRepeatUntilUserSelectsDevice();
    }

    @Override
    public boolean getFlowSmartPlayInvokePlayOnLocalDevice() {
        return null != fallbackSource && fallbackSource.getFlowSmartPlayInvokePlayOnLocalDevice();
    }

    @Override
    public boolean getFlowDeepLinkShowDeviceSelection() {
        return null != fallbackSource && fallbackSource.getFlowDeepLinkShowDeviceSelection();
    }

    @Override
    public boolean getFlowDisconnectPlayOnPhone() {
        return  null != fallbackSource && fallbackSource.getFlowDisconnectPlayOnPhone();
    }

    @Override
    public boolean getFlowMiniCastControllerEnableMiniPlayer() {
        // Both mini cast controller flags follow the && pattern and default to false.
        return null != fallbackSource && fallbackSource.getFlowMiniCastControllerEnableMiniPlayer();
    }

    @Override
    public boolean getFlowMiniCastControllerEnableMiniDeviceSelection() {
        return null != fallbackSource && fallbackSource.getFlowMiniCastControllerEnableMiniDeviceSelection();
    }

    @Override
    public boolean getFlowSwitchVideoShowOnSmartPlay() {
        return null != fallbackSource && fallbackSource.getFlowSwitchVideoShowOnSmartPlay();
    }

    @Override
    public boolean getFlowSmartNotificationShowDeviceSelection() {
        return null != fallbackSource && fallbackSource.getFlowSmartNotificationShowDeviceSelection();
    }

    @Override
    public boolean getFlowHelpShowFirstTimeOnCastIcon() {
        return null != fallbackSource && fallbackSource.getFlowHelpShowFirstTimeOnCastIcon();
    }

    @Override
    public int getAutomaticDeviceSelectionMinimumWaitInSecondsSinceDiscoveryStarted() {
        // Returns 4 at the end of the chain. A fallback's value is returned even if it is zero or
        // negative, since nothing here validates it.
        return null != fallbackSource ? fallbackSource.getAutomaticDeviceSelectionMinimumWaitInSecondsSinceDiscoveryStarted() : 4;
    }

    /* Cast Bar */

    @Override
    public boolean getFlowCastBarShowOnlyNonChromeCastDevices() {
        // Each cast bar visibility flag in this group follows the && pattern and so is false when
        // no fallback exists.
        return null != fallbackSource && fallbackSource.getFlowCastBarShowOnlyNonChromeCastDevices();
    }

    @Override
    public boolean getFlowCastBarNoDeviceAvailableVisibility() {
        return  null != fallbackSource && fallbackSource.getFlowCastBarNoDeviceAvailableVisibility();
    }

    @Override
    public boolean getFlowCastBarNotConnectedVisibility() {
        return null != fallbackSource && fallbackSource.getFlowCastBarNotConnectedVisibility();
    }

    @Override
    public boolean getFlowCastBarConnectedVisibility() {

        return null != fallbackSource && fallbackSource.getFlowCastBarConnectedVisibility();
    }

    @Override
    public boolean getFlowCastBarConnectingVisibility() {
        return null != fallbackSource && fallbackSource.getFlowCastBarConnectingVisibility();
    }

    @Override
    public boolean getFlowCastBarPlayingVisibility() {
        return null != fallbackSource && fallbackSource.getFlowCastBarPlayingVisibility();
    }

    /* Smart Install Card */

    @Override
    @NonNull
    public LayoutsConfig.CardLayout getCardSmartInstallLayout() {
        // Layout enums fall back to a fixed constant. The default is OVERLAY here and for the cast
        // introduction and finding device cards, while the cast icon and smart play cards default
        // to INTERSTITIAL instead.
        return null != fallbackSource ?
                fallbackSource.getCardSmartInstallLayout() : LayoutsConfig.CardLayout.OVERLAY;
    }

    @Override
    @NonNull
    public String getCardSmartInstallTitle() {
        // Text getters mostly default to the empty string. On the no-fallback path this keeps the
        // @NonNull promise, so callers receive "" rather than null.
        return null != fallbackSource ? fallbackSource.getCardSmartInstallTitle() : "";
    }

    @Override
    @NonNull
    public CharSequence getCardSmartInstallSubtitle() {
        // Declared as CharSequence, so a fallback may return any CharSequence implementation, such
        // as styled text. The default is a plain empty String.
        return null != fallbackSource ? fallbackSource.getCardSmartInstallSubtitle() : "";
    }

    @Override
    @NonNull
    public String getCardSmartInstallConfirmActionLabel() {
        return null != fallbackSource ? fallbackSource.getCardSmartInstallConfirmActionLabel() : "";
    }

    @Override
    @NonNull
    public String getCardSmartInstallGuidedTitle() {
        return null != fallbackSource ? fallbackSource.getCardSmartInstallGuidedTitle() : "";
    }

    @Override
    @NonNull
    public String getCardSmartInstallGuidedSubtitle() {
        return null != fallbackSource ? fallbackSource.getCardSmartInstallGuidedSubtitle() : "";
    }

    @Override
    @NonNull
    public String getCardSmartInstallGuidedConfirmActionLabel() {
        return null != fallbackSource ? fallbackSource.getCardSmartInstallGuidedConfirmActionLabel() : "";
    }

    @Override
    @NonNull
    public CharSequence getCardSmartInstallMultiDeviceTitle() {
        // The multi-device title and subtitle are also CharSequence and also default to an empty
        // String.
        return null != fallbackSource ? fallbackSource.getCardSmartInstallMultiDeviceTitle() : "";
    }

    @Override
    @NonNull
    public CharSequence getCardSmartInstallMultiDeviceSubtitle() {
        return null != fallbackSource ? fallbackSource.getCardSmartInstallMultiDeviceSubtitle() : "";
    }

    /* Cast Introduction Card */

    @Override
    @NonNull
    public LayoutsConfig.CardLayout getCardCastIntroductionLayout() {
        // Cast introduction layout defaults to OVERLAY, matching the smart install card.
        return null != fallbackSource ? fallbackSource.getCardCastIntroductionLayout() : LayoutsConfig.CardLayout.OVERLAY;
    }

    @Override
    @NonNull
    public String getCardCastIntroductionTitle() {
        return null != fallbackSource ? fallbackSource.getCardCastIntroductionTitle() : "";
    }

    @Override
    @NonNull
    public CharSequence getCardCastIntroductionSubtitle() {
        return null != fallbackSource ? fallbackSource.getCardCastIntroductionSubtitle() : "";
    }

    @Override
    @NonNull
    public String getCardCastIntroductionConfirmActionLabel() {
        return null != fallbackSource ? fallbackSource.getCardCastIntroductionConfirmActionLabel() : "";
    }

    /* Cast Icon Card */

    @Override
    @NonNull
    public LayoutsConfig.CardLayout getCardCastIconLayout() {
        // One of the two card layouts that default to INTERSTITIAL rather than OVERLAY.
        return null != fallbackSource ? fallbackSource.getCardCastIconLayout() : LayoutsConfig.CardLayout.INTERSTITIAL;
    }

    @Override
    @NonNull
    public String getCardCastIconTextLine() {
        return null != fallbackSource ? fallbackSource.getCardCastIconTextLine() : "";
    }

    @Override
    @NonNull
    public String getCardCastIconTitle() {
        return null != fallbackSource ? fallbackSource.getCardCastIconTitle() : "";
    }

    @Override
    @NonNull
    public String getCardCastIconNoDevicesTitle() {
        return null != fallbackSource ? fallbackSource.getCardCastIconNoDevicesTitle() : "";
    }

    @Override
    @NonNull
    public String getCardCastIconNoDevicesSubTitle() {
        return null != fallbackSource ? fallbackSource.getCardCastIconNoDevicesSubTitle() : "";
    }

    @Override
    @NonNull
    public String getCardCastIconHelpTitle() {
        return null != fallbackSource ? fallbackSource.getCardCastIconHelpTitle() : "";
    }

    @Override
    @NonNull
    public String getCardCastIconHelpURL() {
        // Returns an empty string, not a usable address, when no fallback is set.
        return null != fallbackSource ? fallbackSource.getCardCastIconHelpURL() : "";
    }

    /* Finding Device Card */

    @Override
    @NonNull
    public LayoutsConfig.CardLayout getFindingDeviceLayout() {
        return null != fallbackSource ? fallbackSource.getFindingDeviceLayout() : LayoutsConfig.CardLayout.OVERLAY;
    }

    @Override
    @NonNull
    public String getCardFindingDeviceTitle() {
        // The finding device texts are among the few getters whose default is English wording
        // rather than an empty string. This card's text is therefore non-empty even with no
        // fallback.
        return null != fallbackSource ? fallbackSource.getCardFindingDeviceTitle() : "Tap to TV";
    }

    @Override
    @NonNull
    public String getCardFindingDeviceSubtitle() {
        return null != fallbackSource ? fallbackSource.getCardFindingDeviceSubtitle() : "Finding nearby TV devices";
    }

    @Override
    @NonNull
    public String getCardFindingDeviceConfirmActionLabel() {
        // Plain English default, returned as-is. Nothing in this class localises it.
        return null != fallbackSource ? fallbackSource.getCardFindingDeviceConfirmActionLabel() : "Play On Phone";
    }

    @Override
    @NonNull
    public String getCardFindingTextSingleDevice() {
        return null != fallbackSource ? fallbackSource.getCardFindingTextSingleDevice() : "Finding device";
    }

    @Override
    @NonNull
    public String getCardFindingTextMultipleDevice() {
        return null != fallbackSource ? fallbackSource.getCardFindingTextMultipleDevice() : "Finding castable devices";
    }


    /* Smart Play Card */
    @Override
    @NonNull
    public LayoutsConfig.CardLayout getCardSmartPlayLayout() {
        // Smart play layout defaults to INTERSTITIAL, like the cast icon card.
        return null != fallbackSource ? fallbackSource.getCardSmartPlayLayout() : LayoutsConfig.CardLayout.INTERSTITIAL;
    }

    @Override
    @NonNull
    public String getCardSmartPlayTitle() {
        return null != fallbackSource ? fallbackSource.getCardSmartPlayTitle() : "";
    }

    @Override
    @NonNull
    public String getCardSmartPlaySubTitle() {
        return null != fallbackSource ? fallbackSource.getCardSmartPlaySubTitle() : "";
    }

    @Override
    @NonNull
    public String getCardSmartPlayNotificationTitle() {
        // Non-empty English default, unlike the smart play title and subtitle above, which default
        // to "".
        return null != fallbackSource ? fallbackSource.getCardSmartPlayNotificationTitle() : "Select a Device";
    }

    @Override
    @NonNull
    public String getCardSmartPlayNotificationSubtitle() {
        // The angle-bracket token is part of the literal and is returned unchanged. Nothing in
        // this class substitutes it.
        return null != fallbackSource ? fallbackSource.getCardSmartPlayNotificationSubtitle() : "Cast to TV or play on <remote_device_screen_type>";
    }

    /* Smart Device Status */
    @Override
    @NonNull
    public String getCardDeviceStatusSelectedText() {
        // Every device status text and button label in this group defaults to the empty string.
        return null != fallbackSource ? fallbackSource.getCardDeviceStatusSelectedText() : "";
    }

    @Override
    @NonNull
    public String getCardDeviceStatusPoweringOnText() {
        return null != fallbackSource ? fallbackSource.getCardDeviceStatusPoweringOnText() : "";
    }

    @Override
    @NonNull
    public String getCardDeviceStatusPairingText() {
        return null != fallbackSource ? fallbackSource.getCardDeviceStatusPairingText() : "";
    }

    @Override
    @NonNull
    public String getCardDeviceStatusInstallingText() {
        return null != fallbackSource ? fallbackSource.getCardDeviceStatusInstallingText() : "";
    }

    @Override
    @NonNull
    public String getCardLDeviceStatusLaunchingText() {
        return null != fallbackSource ? fallbackSource.getCardLDeviceStatusLaunchingText() : "";
    }

    @Override
    @NonNull
    public String getCardDeviceStatusConnectingText() {
        return null != fallbackSource ? fallbackSource.getCardDeviceStatusConnectingText() : "";
    }

    @Override
    @NonNull
    public String getCardDeviceStatusConnectedText() {
        return null != fallbackSource ? fallbackSource.getCardDeviceStatusConnectedText() : "";
    }

    @Override
    @NonNull
    public String getCardDeviceStatusNotConnectedText() {
        return null != fallbackSource ? fallbackSource.getCardDeviceStatusNotConnectedText() : "";
    }

    @Override
    @NonNull
    public String getCardDeviceStatusCancelButtonText() {
        return null != fallbackSource ? fallbackSource.getCardDeviceStatusCancelButtonText() : "";
    }

    @Override
    @NonNull
    public String getCardDeviceStatusDisconnectButtonText() {
        return null != fallbackSource ? fallbackSource.getCardDeviceStatusDisconnectButtonText() : "";
    }

    /* Pairing Instructions Card */

    @Override
    @NonNull
    public String getPairingCardLayout() {
        // Layouts for the pairing, app install and player cards are plain strings rather than
        // LayoutsConfig.CardLayout values. The defaults "fixed", "interstitial_v1" and
        // "default_interstitial" are not checked against any enum, and a fallback can return any
        // string.
        return null != fallbackSource ? fallbackSource.getPairingCardLayout() : "fixed";
    }

    /* Smart App Install Card */

    @Override
    @NonNull
    public String getCardAppInstallLayout() {
        // A typo in this literal would not fail at compile time, unlike the enum-typed layouts
        // above.
        return null != fallbackSource ? fallbackSource.getCardAppInstallLayout() : "interstitial_v1";
    }

    @Override
    @NonNull
    public String getCardAppInstallPromptTitle() {
        // App install prompt texts all default to "" when the chain ends here.
        return null != fallbackSource ? fallbackSource.getCardAppInstallPromptTitle() : "";
    }

    @Override
    @NonNull
    public String getCardAppInstallPromptSubTitle() {
        return null != fallbackSource ? fallbackSource.getCardAppInstallPromptSubTitle() : "";
    }

    @Override
    @NonNull
    public String getCardAppInstallPromptConfirmActionLabel() {
        return null != fallbackSource ? fallbackSource.getCardAppInstallPromptConfirmActionLabel() : "";
    }

    @NonNull
    @Override
    public String getCardAppInstallLaunchAppStoreTitle() {
        return null != fallbackSource ? fallbackSource.getCardAppInstallLaunchAppStoreTitle() : "";
    }

    @NonNull
    @Override
    public String getCardAppInstallConfirmationTitle() {
        return null != fallbackSource ? fallbackSource.getCardAppInstallConfirmationTitle() : "";
    }

    @NonNull
    @Override
    public String getCardAppInstallConfirmationKeypadTitle() {
        return null != fallbackSource ? fallbackSource.getCardAppInstallConfirmationKeypadTitle() : "";
    }

    @Override
    public String getCardAppInstallWaitingTitle() {
        // The waiting, retry and success getters carry no @NonNull annotation, yet on the
        // no-fallback path they still return "" rather than null.
        return null != fallbackSource ? fallbackSource.getCardAppInstallWaitingTitle() : "";
    }

    @Override
    public String getCardAppInstallWaitingInstallNotStartedText() {
        return null != fallbackSource ? fallbackSource.getCardAppInstallWaitingInstallNotStartedText() : "";
    }

    @Override
    public String getCardAppInstallWaitingRetryActionLabel() {
        return null != fallbackSource ? fallbackSource.getCardAppInstallWaitingRetryActionLabel() : "";
    }

    @Override
    public String getCardAppInstallSuccessTitle() {
        return null != fallbackSource ? fallbackSource.getCardAppInstallSuccessTitle() : "";
    }

    @Override
    @NonNull
    public String getCardAppInstallFailureTitle() {
        // Failure texts default to "" like the rest of the app install card.
        return null != fallbackSource ? fallbackSource.getCardAppInstallFailureTitle() : "";
    }

    @Override
    @NonNull
    public String getCardAppInstallFailureSubTitle() {
        return null != fallbackSource ? fallbackSource.getCardAppInstallFailureSubTitle() : "";
    }

    @Override
    @NonNull
    public String getCardAppInstallFailureConfirmationActionLabel() {
        return null != fallbackSource ? fallbackSource.getCardAppInstallFailureConfirmationActionLabel() : "";
    }

    /* Manual App Install Card */

    @NonNull
    @Override
    public String getCardManualAppInstallTitle() {
        // Manual install title and label default to the empty string.
        return null != fallbackSource ? fallbackSource.getCardManualAppInstallTitle() : "";
    }

    @NonNull
    @Override
    public String getCardManualAppInstallConfirmActionLabel() {
        return null != fallbackSource ? fallbackSource.getCardManualAppInstallConfirmActionLabel() : "";
    }

    /* Guided App Install Card */

    @Override
    public String getCardGuidedAppInstallTitle() {
        // Has no @NonNull annotation; the default is still "".
        return null != fallbackSource ? fallbackSource.getCardGuidedAppInstallTitle() : "";
    }

    @NonNull
    @Override
    public String getCardGuidedAppInstallConfirmActionLabel() {
        return null != fallbackSource ? fallbackSource.getCardGuidedAppInstallConfirmActionLabel() : "";
    }

    @NonNull
    @Override
    public String getCardGuidedAppInstallRemoteConfigUrl(String platform) {
        // Platform is forwarded to the fallback. With no fallback the result is "" whatever
        // platform is passed, including null, because the argument is never read on that path.
        return null != fallbackSource ? fallbackSource.getCardGuidedAppInstallRemoteConfigUrl(platform) : "";
    }

    @NonNull
    @Override
    public JSONObject getCardGuidedAppInstallInstructions(String platform) {
        // Builds a fresh empty JSONObject per call when there is no fallback, so the caller can
        // modify it without affecting other calls.
        return null != fallbackSource ? fallbackSource.getCardGuidedAppInstallInstructions(platform) : new JSONObject();
    }

    /* Player Card */

    @Override
    @NonNull
    public String getCardPlayerLayout() {
        // Player layout is another string-typed layout, with the default "default_interstitial".
        return null != fallbackSource ? fallbackSource.getCardPlayerLayout() : "default_interstitial";
    }

    @Override
    public boolean getCardMiniPlayerShowProgressBarAtTop() {
        // False without a fallback, following the && pattern.
        return null != fallbackSource && fallbackSource.getCardMiniPlayerShowProgressBarAtTop();
    }

   /* Cast Bar card */

    @Override
    @NonNull
    public String getCardCastBarNoDevicesAvailableTitle() {
        // The cast bar titles and subtitles for every connection state default to "".
        return null != fallbackSource ? fallbackSource.getCardCastBarNoDevicesAvailableTitle() : "";
    }

    @Override
    @NonNull
    public String getCardCastBarNoDevicesAvailableSubTitle() {
        return null != fallbackSource ? fallbackSource.getCardCastBarNoDevicesAvailableSubTitle() : "";
    }

    @Override
    @NonNull
    public String getCardCastBarNotConnectedSingleDeviceTitle() {
        return null != fallbackSource ? fallbackSource.getCardCastBarNotConnectedSingleDeviceTitle() : "";
    }

    @Override
    @NonNull
    public String getCardCastBarNotConnectedSingleDeviceSubTitle() {
        return null != fallbackSource ? fallbackSource.getCardCastBarNotConnectedSingleDeviceSubTitle() : "";
    }

    @Override
    @NonNull
    public String getCardCastBarNotConnectedMultipleDeviceTitle() {
        return null != fallbackSource ? fallbackSource.getCardCastBarNotConnectedMultipleDeviceTitle() : "";
    }

    @Override
    @NonNull
    public String getCardCastBarNotConnectedMultipleDeviceSubTitle() {
        return null != fallbackSource ? fallbackSource.getCardCastBarNotConnectedMultipleDeviceSubTitle() : "";
    }

    @Override
    @NonNull
    public String getCardCastBarConnectedTitle() {
        return null != fallbackSource ? fallbackSource.getCardCastBarConnectedTitle() : "";
    }

    @Override
    @NonNull
    public String getCardCastBarConnectedSubTitle() {
        return null != fallbackSource ? fallbackSource.getCardCastBarConnectedSubTitle() : "";
    }

    @Override
    @NonNull
    public String getCardCastBarConnectingTitle() {
        return null != fallbackSource ? fallbackSource.getCardCastBarConnectingTitle() : "";
    }

    @Override
    @NonNull
    public String getCardCastBarConnectingSubTitle() {
        return null != fallbackSource ? fallbackSource.getCardCastBarConnectingSubTitle() : "";
    }

    @Override
    @NonNull
    public String getCardCastBarPlayingTitle() {
        return null != fallbackSource ? fallbackSource.getCardCastBarPlayingTitle() : "";
    }

    @Override
    @NonNull
    public String getCardCastBarPlayingSubTitle() {
        return null != fallbackSource ? fallbackSource.getCardCastBarPlayingSubTitle() : "";
    }

    /* Cast Bar Card */

    @Override
    public boolean disablePlayPauseButtonForLiveContentCastBar() {
        // The live-content cast bar switches follow the && pattern and are false without a
        // fallback.
        return null != fallbackSource && fallbackSource.disablePlayPauseButtonForLiveContentCastBar();
    }

    @Override
    public boolean showProgressBarAtTopCastBar() {
        return null != fallbackSource && fallbackSource.showProgressBarAtTopCastBar();
    }

    @Override
    @NonNull
    public String getPlayActionButtonTypeForLiveContent() {
        // Returns "" when there is no fallback, so this source names no button type.
        return null != fallbackSource ? fallbackSource.getPlayActionButtonTypeForLiveContent() : "";
    }

    @Override
    public boolean shouldSyncReconnect() {
        // Defaults to false at the end of the chain.
        return null != fallbackSource && fallbackSource.shouldSyncReconnect();
    }

    @Override
    @NonNull
    public LayoutsConfig.ChromecastSyncType getChromecastSyncType() {
        // The sync type defaults to HYBRID. Like the other enum getters, a fallback's value
        // replaces it entirely.
        return null != fallbackSource ?
                fallbackSource.getChromecastSyncType() :
                LayoutsConfig.ChromecastSyncType.HYBRID;
    }

}
