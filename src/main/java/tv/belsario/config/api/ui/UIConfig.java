/*
 * Reads the "ui" object of the fetched app configuration on demand. Flat switches come straight
 * from the root object. getUIFlowConfig and getUICardConfig hand out Section wrappers over "flows"
 * and "cards", and their getters in turn wrap one named flow or card each. Nothing is parsed or
 * cached up front, so every getter reads the underlying JSON again at call time. Flat switches
 * return plain booleans and ints paired with has-checks; nested values come back as ConfigValue
 * through JSONReadHelper.
 */
package tv.belsario.config.api.ui;

import org.json.JSONObject;

import tv.belsario.config.controller.ConfigValue;
import tv.belsario.config.controller.JSONReadHelper;

/**
 * The "ui" part of the app configuration. It holds flat switches (each with a has-check, so an
 * absent one is told apart from false), the per-flow settings under "flows" and the per-card texts
 * and layouts under "cards". A nested getter's value is absent when its key is.
 */
public class UIConfig {

    /**
     * Never null. ConfigManager passes optJSONObject("ui"), which is null when the configuration
     * has no "ui" key, and the constructor then puts an empty object in its place.
     */
    private final JSONObject mJson;

    /**
     * With the empty-object fallback, every flat getter works on a configuration without "ui". The
     * has-checks then give false, the boolean getters false and the frequency 0.
     */
    public UIConfig(JSONObject json) {
        mJson = null != json ? json : new JSONObject();
    }

    /**
     * Each flat switch has a has-check because optBoolean reads an absent key as false. A caller
     * that needs a default of its own must ask the has-check first: on an empty object, both this
     * and shouldShowFirstTimeUserHelpCard give false.
     */
    public boolean hasShouldShowFirstTimeUserHelp() {
        return mJson.has("shouldShowFirstTimeUserHelp");
    }

    /**
     * Reads "shouldShowFirstTimeUserHelp", without the Card suffix of the method name. This is the
     * same key the has-check above tests.
     */
    public boolean shouldShowFirstTimeUserHelpCard() {
        return mJson.optBoolean("shouldShowFirstTimeUserHelp");
    }

    public boolean hasShouldShowTroubleshootingCards() {
        return mJson.has("shouldShowTroubleshootingCards");
    }

    public boolean shouldShowTroubleshootingCards() {
        return mJson.optBoolean("shouldShowTroubleshootingCards");
    }

    public boolean hasShouldShowDeviceSelectionCardOnDeepLink() {
        return mJson.has("shouldShowDeviceSelectionCardOnDeepLink");
    }

    public boolean shouldShowDeviceSelectionCardOnDeepLink() {
        return mJson.optBoolean("shouldShowDeviceSelectionCardOnDeepLink");
    }

    public boolean hasShouldShowDeviceSelectionCardOnSmartNotification() {
        return mJson.has("shouldShowDeviceSelectionCardOnSmartNotification");
    }

    public boolean shouldShowDeviceSelectionCardOnSmartNotification() {
        return mJson.optBoolean("shouldShowDeviceSelectionCardOnSmartNotification");
    }

    public boolean hasShouldShowSwitchVideoCard() {
        return mJson.has("shouldShowSwitchVideoCard");
    }

    public boolean shouldShowSwitchVideoCard() {
        return mJson.optBoolean("shouldShowSwitchVideoCard");
    }

    public boolean hasShouldPlayOnPhoneOnDisconnect() {
        return mJson.has("shouldPlayOnPhoneOnDisconnect");
    }

    /**
     * This flat key and flows.disconnect.playOnPhone are separate settings. Nothing in this class
     * merges one into the other or picks between them.
     */
    public boolean shouldPlayOnPhoneOnDisconnect() {
        return mJson.optBoolean("shouldPlayOnPhoneOnDisconnect");
    }

    public boolean hasSmartPlayCardFrequency() {
        return mJson.has("smartPlayCardFrequency");
    }

    /**
     * optInt gives 0 for an absent key, so an unset frequency and an explicit 0 look alike without
     * hasSmartPlayCardFrequency. The nested flows.smartPlay.frequency is a separate key, read by
     * SmartPlayFlowConfig.
     */
    public int getSmartPlayCardFrequency() {
        return mJson.optInt("smartPlayCardFrequency");
    }

    public boolean hasShouldPersistSmartPlayAcrossSessions() {
        return mJson.has("shouldPersistSmartPlayAcrossSessions");
    }

    public boolean shouldPersistSmartPlayAcrossSessions() {
        return mJson.optBoolean("shouldPersistSmartPlayAcrossSessions");
    }

    public boolean hasShouldRepeatSmartPlayUntilUserSelectsDevice() {
        return mJson.has("shouldRepeatSmartPlayUntilUserSelectsDevice");
    }

    public boolean shouldRepeatSmartPlayUntilUserSelectsDevice() {
        return mJson.optBoolean("shouldRepeatSmartPlayUntilUserSelectsDevice");
    }

    public boolean hasShouldSmartPlayInvokePlayOnLocalDevice() {
        return mJson.has("shouldSmartPlayInvokePlayOnLocalDevice");
    }

    public boolean shouldSmartPlayInvokePlayOnLocalDevice() {
        return mJson.optBoolean("shouldSmartPlayInvokePlayOnLocalDevice");
    }

    public boolean hasShouldSyncReconnect() {
        return mJson.has("shouldSyncReconnect");
    }

    public boolean shouldSyncReconnect() {
        return mJson.optBoolean("shouldSyncReconnect");
    }

    /**
     * Builds a new wrapper on each call. When "flows" is absent, the wrapper holds null, and each
     * of its child getters passes null on to the next section.
     */
    public UIFlowConfig getUIFlowConfig() {
        return new UIFlowConfig(mJson.optJSONObject("flows"));
    }

    /**
     * Same pattern as getUIFlowConfig: a new wrapper over "cards" on each call, holding null when
     * the configuration has no cards.
     */
    public UICardConfig getUICardConfig() {
        return new UICardConfig(mJson.optJSONObject("cards"));
    }

    /**
     * One object of the configuration; null when the configuration does not have it.
     */
    abstract static class Section {

        /**
         * May be null. A section built over an absent key keeps null rather than an empty object,
         * unlike the root of UIConfig, which the constructor makes non-null.
         */
        final JSONObject mJson;

        Section(JSONObject json) {
            mJson = json;
        }

        /**
         * Lets sections chain without a null check at each level. A null section yields a null
         * child, so flows.castIcon over a configuration lacking "flows" still builds and ends as a
         * section over null.
         */
        JSONObject child(String key) {
            return null == mJson ? null : mJson.optJSONObject(key);
        }

        /**
         * The typed readers pass mJson as it is, null included, and leave presence and type
         * handling to JSONReadHelper. The key is looked up only in this section's own object,
         * never in a parent.
         */
        ConfigValue<Boolean> bool(String key) {
            return JSONReadHelper.readBoolean(mJson, key);
        }

        ConfigValue<Integer> integer(String key) {
            return JSONReadHelper.readInteger(mJson, key);
        }

        ConfigValue<String> string(String key) {
            return JSONReadHelper.readString(mJson, key);
        }

        ConfigValue<JSONObject> object(String key) {
            return JSONReadHelper.readJSONObject(mJson, key);
        }
    }

    /** "flows" */
    public static class UIFlowConfig extends Section {
        UIFlowConfig(JSONObject json) { super(json); }
        /**
         * Each getter wraps a fresh section over the child whose JSON key is given literally here,
         * e.g. "castIcon" under flows. The key strings, not the method names, decide what is read.
         */
        public CastIconFlowConfig getCastIconFlowConfig() { return new CastIconFlowConfig(child("castIcon")); }
        public SmartHelpFlowConfig getSmartHelpFlowConfig() { return new SmartHelpFlowConfig(child("smartHelp")); }
        public CastIntroductionFlowConfig getCastIntroductionFlowConfig() { return new CastIntroductionFlowConfig(child("castIntroduction")); }
        public SmartInstallFlowConfig getSmartInstallFlowConfig() { return new SmartInstallFlowConfig(child("smartInstall")); }
        public GuidedAppInstallFlowConfig getGuidedAppInstallFlowConfig() { return new GuidedAppInstallFlowConfig(child("guidedAppInstall")); }
        public SmartPlayFlowConfig getSmartPlayFlowConfig() { return new SmartPlayFlowConfig(child("smartPlay")); }
        /**
         * deepLink and smartNotification share DeviceSelectionFlowConfig. Both read a key named
         * showDeviceSelection, each under its own parent, so the two settings stay independent.
         */
        public DeviceSelectionFlowConfig getDeepLinkFlowConfig() { return new DeviceSelectionFlowConfig(child("deepLink")); }
        public DeviceSelectionFlowConfig getSmartNotificationFlowConfig() { return new DeviceSelectionFlowConfig(child("smartNotification")); }
        /**
         * The flat shouldPlayOnPhoneOnDisconnect on the root is not consulted here; this wrapper
         * sees only flows.disconnect.
         */
        public DisconnectFlowConfig getDisconnectFlowConfig() { return new DisconnectFlowConfig(child("disconnect")); }
        public MiniCastControllerFlowConfig getMiniCastControllerFlowConfig() { return new MiniCastControllerFlowConfig(child("miniCastController")); }
        public SwitchVideoFlowConfig getSwitchVideoFlowConfig() { return new SwitchVideoFlowConfig(child("switchVideo")); }
        public HelpFlowConfig getHelpFlowConfig() { return new HelpFlowConfig(child("help")); }
        public AutomaticDeviceSelectionFlowConfig getAutomaticDeviceSelectionFlowConfig() { return new AutomaticDeviceSelectionFlowConfig(child("automaticDeviceSelection")); }
        public CastBarFlowConfig getCastBarFlowConfig() { return new CastBarFlowConfig(child("castBar")); }
    }

    public static class CastIconFlowConfig extends Section {
        CastIconFlowConfig(JSONObject json) { super(json); }
        public ConfigValue<Boolean> enable() { return bool("enable"); }
        public ConfigValue<Boolean> fastCast() { return bool("fastCast"); }
        public ConfigValue<Boolean> shouldShowOnNoAvailableDevices() { return bool("shouldShowOnNoAvailableDevices"); }
        public ConfigValue<Boolean> shouldShowHelp() { return bool("shouldShowHelp"); }
        public ConfigValue<Boolean> shouldShowHelpOnAvailableDevices() { return bool("shouldShowHelpOnAvailableDevices"); }
    }

    public static class SmartHelpFlowConfig extends Section {
        SmartHelpFlowConfig(JSONObject json) { super(json); }
        /**
         * The gap here is in hours, while castIntroduction and smartInstall read theirs in days.
         * The unit is carried only by the key name, so a caller must convert accordingly.
         */
        public ConfigValue<Integer> getMinimumGapInHours() { return integer("minimumGapInHours"); }
        public ConfigValue<Boolean> getResetSmartPlay() { return bool("resetSmartPlay"); }
    }

    public static class CastIntroductionFlowConfig extends Section {
        CastIntroductionFlowConfig(JSONObject json) { super(json); }
        public ConfigValue<Boolean> enable() { return bool("enable"); }
        public ConfigValue<Integer> getMinimumGapInDays() { return integer("minimumGapInDays"); }
    }

    public static class SmartInstallFlowConfig extends Section {
        SmartInstallFlowConfig(JSONObject json) { super(json); }
        public ConfigValue<Boolean> enable() { return bool("enable"); }
        public ConfigValue<Integer> getMinimumGapInDays() { return integer("minimumGapInDays"); }
        /**
         * Read from smartInstall's own object. A value set on another flow does not carry over
         * here.
         */
        public ConfigValue<Boolean> getIncludeUnpairedDevices() { return bool("includeUnpairedDevices"); }
        /** Per device config name: {"enable": ...} */
        public ConfigValue<JSONObject> getGuided() { return object("guided"); }
        public ConfigValue<Boolean> showAllUninstalled() { return bool("showAllUninstalled"); }
    }

    /** Per device config name: {"enable": ...} */
    public static class GuidedAppInstallFlowConfig extends Section {
        GuidedAppInstallFlowConfig(JSONObject json) { super(json); }
        /**
         * Unlike the other getters, this wraps the section object itself rather than a key inside
         * it. The value is the whole flows.guidedAppInstall object, or null when flows lacks it,
         * and it is built directly rather than through JSONReadHelper.
         */
        public ConfigValue<JSONObject> getGuidedAppInstall() { return new ConfigValue<>(mJson); }
    }

    public static class SmartPlayFlowConfig extends Section {
        SmartPlayFlowConfig(JSONObject json) { super(json); }
        public ConfigValue<Boolean> enable() { return bool("enable"); }
        /**
         * Reads "frequency", not the method's name. The flat smartPlayCardFrequency on the root is
         * a separate key read by UIConfig itself.
         */
        public ConfigValue<Integer> getSmartPlayCardFrequency() { return integer("frequency"); }
        /**
         * The key is "persistCountAcrossSessions", without the SmartPlay part of the method name.
         */
        public ConfigValue<Boolean> persistSmartPlayCountAcrossSessions() { return bool("persistCountAcrossSessions"); }
        public ConfigValue<Boolean> repeatUntilUserSelectsDevice() { return bool("repeatUntilUserSelectsDevice"); }
        /**
         * The nested counterpart of the flat shouldSmartPlayInvokePlayOnLocalDevice switch. The
         * two are read from different objects, and neither overrides the other here.
         */
        public ConfigValue<Boolean> invokePlayOnLocalDevice() { return bool("invokePlayOnLocalDevice"); }
    }

    public static class DeviceSelectionFlowConfig extends Section {
        DeviceSelectionFlowConfig(JSONObject json) { super(json); }
        public ConfigValue<Boolean> showDeviceSelection() { return bool("showDeviceSelection"); }
    }

    public static class DisconnectFlowConfig extends Section {
        DisconnectFlowConfig(JSONObject json) { super(json); }
        public ConfigValue<Boolean> playOnPhone() { return bool("playOnPhone"); }
    }

    public static class MiniCastControllerFlowConfig extends Section {
        MiniCastControllerFlowConfig(JSONObject json) { super(json); }
        public ConfigValue<Boolean> enableMiniPlayer() { return bool("enableMiniPlayer"); }
        public ConfigValue<Boolean> enableMiniDeviceSelection() { return bool("enableMiniDeviceSelection"); }
    }

    public static class SwitchVideoFlowConfig extends Section {
        SwitchVideoFlowConfig(JSONObject json) { super(json); }
        public ConfigValue<Boolean> showOnSmartPlay() { return bool("showOnSmartPlay"); }
    }

    public static class HelpFlowConfig extends Section {
        HelpFlowConfig(JSONObject json) { super(json); }
        public ConfigValue<Boolean> showFirstTimeOnCastIcon() { return bool("showFirstTimeOnCastIcon"); }
    }

    public static class AutomaticDeviceSelectionFlowConfig extends Section {
        AutomaticDeviceSelectionFlowConfig(JSONObject json) { super(json); }
        /**
         * The key name carries the unit: a whole number of seconds counted from the start of
         * discovery.
         */
        public ConfigValue<Integer> getMinimumWaitTimeInSecondsSinceDiscoveryStarted() { return integer("minimumWaitTimeInSecondsSinceDiscoveryStarted"); }
    }

    public static class CastBarFlowConfig extends Section {
        CastBarFlowConfig(JSONObject json) { super(json); }
        /**
         * This flag and the five state-visibility flags below are read from flows.castBar. The
         * card texts with matching state names live in CastBarCardConfig under cards.castBar.
         */
        public ConfigValue<Boolean> getShowOnlyNonChromeCastDevices() { return bool("showOnlyNonChromeCastDevices"); }
        public ConfigValue<Boolean> getNoDeviceAvailableStateVisibility() { return bool("noDeviceAvailableStateVisibility"); }
        public ConfigValue<Boolean> getNotConnectedStateVisibility() { return bool("notConnectedStateVisibility"); }
        public ConfigValue<Boolean> getConnectedStateVisibility() { return bool("connectedStateVisibility"); }
        public ConfigValue<Boolean> getConnectingStateVisibility() { return bool("connectingStateVisibility"); }
        public ConfigValue<Boolean> getPlayingStateVisibility() { return bool("playingStateVisibility"); }
    }

    /** "cards"; a layout type is a card layout name such as "overlay" */
    public static class UICardConfig extends Section {
        UICardConfig(JSONObject json) { super(json); }
        /**
         * The card getters mirror the flow getters: each wraps one child of cards, and a card
         * missing from the configuration gives a section over null.
         */
        public CastIntroductionCardConfig getCastIntroductionCardConfig() { return new CastIntroductionCardConfig(child("castIntroduction")); }
        public SmartInstallCardConfig getSmartInstallCardConfig() { return new SmartInstallCardConfig(child("smartInstall")); }
        public CastIconCardConfig getCastIconCardConfig() { return new CastIconCardConfig(child("castIcon")); }
        public FindingCardConfig getFindingCardConfig() { return new FindingCardConfig(child("finding")); }
        public SmartPlayCardConfig getSmartPlayCardConfig() { return new SmartPlayCardConfig(child("smartPlay")); }
        public DeviceStatusCardConfig getDeviceStatusCardConfig() { return new DeviceStatusCardConfig(child("deviceStatus")); }
        public PairingCardConfig getPairingCardConfig() { return new PairingCardConfig(child("pairing")); }
        public AppInstallCardConfig getAppInstallCardConfig() { return new AppInstallCardConfig(child("appInstall")); }
        public ManualAppInstallCardConfig getManualAppInstallCardConfig() { return new ManualAppInstallCardConfig(child("manualAppInstall")); }
        public GuidedAppInstallCardConfig getGuidedAppInstallCardConfig() { return new GuidedAppInstallCardConfig(child("guidedAppInstall")); }
        public PlayerCardConfig getPlayerCardConfig() { return new PlayerCardConfig(child("player")); }
        public MiniCastControllerCardConfig getMiniCastControllerCardConfig() { return new MiniCastControllerCardConfig(child("miniCastController")); }
        public CastBarCardConfig getCastBarCardConfig() { return new CastBarCardConfig(child("castBar")); }
    }

    public static class CastIntroductionCardConfig extends Section {
        CastIntroductionCardConfig(JSONObject json) { super(json); }
        public ConfigValue<String> getLayoutType() { return string("layoutType"); }
        public ConfigValue<String> getTitle() { return string("title"); }
        public ConfigValue<String> getSubtitle() { return string("subtitle"); }
        public ConfigValue<String> getConfirmActionLabel() { return string("confirmActionLabel"); }
    }

    public static class SmartInstallCardConfig extends Section {
        SmartInstallCardConfig(JSONObject json) { super(json); }
        public ConfigValue<String> getLayoutType() { return string("layoutType"); }
        public ConfigValue<String> getTitle() { return string("title"); }
        public ConfigValue<String> getSubtitle() { return string("subtitle"); }
        public ConfigValue<String> getConfirmActionLabel() { return string("confirmActionLabel"); }
        /**
         * The guided and multi-device texts are separate keys in the same card object. Nothing
         * here falls back from them to the plain title, subtitle or label.
         */
        public ConfigValue<String> getGuidedTitle() { return string("guidedTitle"); }
        public ConfigValue<String> getGuidedSubtitle() { return string("guidedSubtitle"); }
        public ConfigValue<String> getGuidedConfirmActionLabel() { return string("guidedConfirmActionLabel"); }
        public ConfigValue<String> getMultiDeviceTitle() { return string("multiDeviceTitle"); }
        public ConfigValue<String> getMultiDeviceSubtitle() { return string("multiDeviceSubtitle"); }
    }

    public static class CastIconCardConfig extends Section {
        CastIconCardConfig(JSONObject json) { super(json); }
        public ConfigValue<String> getLayoutType() { return string("layoutType"); }
        public ConfigValue<String> getTextLine() { return string("textLine"); }
        public ConfigValue<String> getTitle() { return string("title"); }
        public ConfigValue<String> getNoDevicesTitle() { return string("noDevicesTitle"); }
        public ConfigValue<String> getNoDevicesSubTitle() { return string("noDevicesSubTitle"); }
        public ConfigValue<String> getHelpTitle() { return string("helpTitle"); }
        public ConfigValue<String> getHelpURL() { return string("helpURL"); }
    }

    public static class FindingCardConfig extends Section {
        FindingCardConfig(JSONObject json) { super(json); }
        public ConfigValue<String> getLayoutType() { return string("layoutType"); }
        /**
         * Reads the plain keys "title", "subtitle" and "confirmActionLabel", despite the longer
         * method names.
         */
        public ConfigValue<String> getCardFindingDeviceTitle() { return string("title"); }
        public ConfigValue<String> getCardFindingDeviceSubtitle() { return string("subtitle"); }
        public ConfigValue<String> getCardFindingDeviceConfirmActionLabel() { return string("confirmActionLabel"); }
        public ConfigValue<String> getSingleDevice() { return string("singleDevice"); }
        public ConfigValue<String> getMultipleDevice() { return string("multipleDevice"); }
    }

    public static class SmartPlayCardConfig extends Section {
        SmartPlayCardConfig(JSONObject json) { super(json); }
        public ConfigValue<String> getLayoutType() { return string("layoutType"); }
        public ConfigValue<String> getTitle() { return string("title"); }
        /**
         * The key is "subTitle" with a capital T, unlike "subtitle" in the castIntroduction and
         * smartInstall cards. A configuration spelling it the other way does not match this key.
         */
        public ConfigValue<String> getSubTitle() { return string("subTitle"); }
        public ConfigValue<String> getNotificationTitle() { return string("notificationTitle"); }
        public ConfigValue<String> getNotificationSubTitle() { return string("notificationSubTitle"); }
    }

    public static class DeviceStatusCardConfig extends Section {
        DeviceStatusCardConfig(JSONObject json) { super(json); }
        /**
         * One text per step of bringing up a screen, from selected through connected or not
         * connected, plus the labels of the cancel and disconnect buttons.
         */
        public ConfigValue<String> getSelectedText() { return string("selectedText"); }
        public ConfigValue<String> getPoweringOnText() { return string("poweringOnText"); }
        public ConfigValue<String> getPairingText() { return string("pairingText"); }
        public ConfigValue<String> getInstallingText() { return string("installingText"); }
        public ConfigValue<String> getLaunchingText() { return string("launchingText"); }
        public ConfigValue<String> getConnectingText() { return string("connectingText"); }
        public ConfigValue<String> getConnectedText() { return string("connectedText"); }
        public ConfigValue<String> getNotConnectedText() { return string("notConnectedText"); }
        public ConfigValue<String> getCancelButtonText() { return string("cancelButtonText"); }
        public ConfigValue<String> getDisconnectButtonText() { return string("disconnectButtonText"); }
    }

    public static class PairingCardConfig extends Section {
        PairingCardConfig(JSONObject json) { super(json); }
        public ConfigValue<String> getLayoutType() { return string("layoutType"); }
    }

    public static class AppInstallCardConfig extends Section {
        AppInstallCardConfig(JSONObject json) { super(json); }
        /**
         * The key is "layout", not "layoutType" as on most other cards. PlayerCardConfig also
         * reads "layout".
         */
        public ConfigValue<String> getCardAppInstallLayout() { return string("layout"); }
        public ConfigValue<String> getPromptTitle() { return string("promptTitle"); }
        public ConfigValue<String> getPromptSubtitle() { return string("promptSubtitle"); }
        public ConfigValue<String> getPromptConfirmActionLabel() { return string("promptConfirmActionLabel"); }
        public ConfigValue<String> getLaunchAppStoreTitle() { return string("launchAppStoreTitle"); }
        public ConfigValue<String> getConfirmationTitle() { return string("confirmationTitle"); }
        public ConfigValue<String> getConfirmationKeypadTitle() { return string("confirmationKeypadTitle"); }
        public ConfigValue<String> getWaitingTitle() { return string("waitingTitle"); }
        public ConfigValue<String> getInstallNotStartedText() { return string("installNotStartedText"); }
        public ConfigValue<String> getRetryActionLabel() { return string("retryActionLabel"); }
        public ConfigValue<String> getSuccessTitle() { return string("successTitle"); }
        public ConfigValue<String> getFailureTitle() { return string("failureTitle"); }
        public ConfigValue<String> getFailureSubTitle() { return string("failureSubTitle"); }
        public ConfigValue<String> getFailureConfirmActionLabel() { return string("failureConfirmActionLabel"); }
    }

    public static class ManualAppInstallCardConfig extends Section {
        ManualAppInstallCardConfig(JSONObject json) { super(json); }
        public ConfigValue<String> getTitle() { return string("title"); }
        public ConfigValue<String> getConfirmActionLabel() { return string("confirmActionLabel"); }
    }

    /** "remoteImageUrl" and "instructions" are keyed by device config name */
    public static class GuidedAppInstallCardConfig extends Section {
        GuidedAppInstallCardConfig(JSONObject json) { super(json); }
        public ConfigValue<String> getTitle() { return string("title"); }
        public ConfigValue<String> getConfirmActionLabel() { return string("confirmActionLabel"); }
        /**
         * Two-level lookup: the device config name is a key inside remoteImageUrl. So
         * getRemoteImageUrl("x") reads cards.guidedAppInstall.remoteImageUrl.x, and when
         * remoteImageUrl is missing, child hands null to JSONReadHelper.
         */
        public ConfigValue<String> getRemoteImageUrl(String deviceName) { return JSONReadHelper.readString(child("remoteImageUrl"), deviceName); }
        /**
         * The same two-level lookup under instructions. It returns that device's whole instruction
         * object rather than a single string.
         */
        public ConfigValue<JSONObject> getInstructions(String deviceName) { return JSONReadHelper.readJSONObject(child("instructions"), deviceName); }
    }

    public static class PlayerCardConfig extends Section {
        PlayerCardConfig(JSONObject json) { super(json); }
        public ConfigValue<String> getCardPlayerLayout() { return string("layout"); }
    }

    public static class MiniCastControllerCardConfig extends Section {
        MiniCastControllerCardConfig(JSONObject json) { super(json); }
        /**
         * Same key name as showProgressBarAtTop on CastBarCardConfig, but read from this card's
         * own object. The two settings are independent.
         */
        public ConfigValue<Boolean> showProgressBarAtTop() { return bool("showProgressBarAtTop"); }
    }

    public static class CastBarCardConfig extends Section {
        CastBarCardConfig(JSONObject json) { super(json); }
        public ConfigValue<String> getNoDeviceAvailableTitle() { return string("noDeviceAvailableTitle"); }
        public ConfigValue<String> getNoDeviceAvailableSubTitle() { return string("noDeviceAvailableSubTitle"); }
        public ConfigValue<String> getNotConnectedSingleDeviceTitle() { return string("notConnectedSingleDeviceTitle"); }
        public ConfigValue<String> getNotConnectedSingleDeviceSubTitle() { return string("notConnectedSingleDeviceSubTitle"); }
        public ConfigValue<String> getNotConnectedMultipleDeviceTitle() { return string("notConnectedMultipleDeviceTitle"); }
        public ConfigValue<String> getNotConnectedMultipleDeviceSubTitle() { return string("notConnectedMultipleDeviceSubTitle"); }
        public ConfigValue<String> getConnectedTitle() { return string("connectedTitle"); }
        public ConfigValue<String> getConnectedSubTitle() { return string("connectedSubTitle"); }
        public ConfigValue<String> getConnectingTitle() { return string("connectingTitle"); }
        public ConfigValue<String> getConnectingSubTitle() { return string("connectingSubTitle"); }
        public ConfigValue<String> getPlayingTitle() { return string("playingTitle"); }
        public ConfigValue<String> getPlayingSubTitle() { return string("playingSubTitle"); }
        /**
         * The live-content options: this switch concerns the play/pause button, while
         * playActionButtonTypeForLiveContent below gives the action button type as a string.
         */
        public ConfigValue<Boolean> disablePlayPauseButtonForLiveContent() { return bool("disablePlayPauseButtonForLiveContent"); }
        public ConfigValue<Boolean> showProgressBarAtTop() { return bool("showProgressBarAtTop"); }
        public ConfigValue<String> getPlayActionButtonTypeForLiveContent() { return string("playActionButtonTypeForLiveContent"); }
    }
}
