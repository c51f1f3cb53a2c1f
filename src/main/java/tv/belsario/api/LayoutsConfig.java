/*
 * Holds the layout and workflow options the SDK reads: flags and a frequency for cards and smart
 * play, deprecated sync settings, a presentation type per card, and a JSON object of player card
 * options. setLayoutType fills every field from one of two presets, CLASSIC or FUTURA, by running
 * a workflow preset and then a card preset; the no-argument constructor applies FUTURA. Single
 * setters can then override individual fields, but a later setLayoutType call overwrites all of
 * those overrides. getPlayerCardConfiguration reads the JSON object, picking a live, vod or
 * default entry for the named card.
 */
package tv.belsario.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Logger;

public class LayoutsConfig {

    private final static String LOG_TAG = "LayoutsConfig";

    /**
     * LayoutType only selects a preset and is not stored; WorkflowType and CardType are stored
     * values written by a preset or set directly.
     */
    public enum LayoutType {CLASSIC, FUTURA}

    public enum WorkflowType {CLASSIC, CHROMECAST}

    public enum CardType {CLASSIC, STYLEABLE, OVERLAY}

    /**
     * CardLayout is parsed from text by ofType and is not held by this class.
     */
    public enum CardLayout {
        INTERSTITIAL,
        OVERLAY;

        @NonNull
        public static CardLayout ofType(@Nullable String cardLayoutStr) throws IllegalArgumentException {
            // Matching ignores case, so "Overlay" and "OVERLAY" both give OVERLAY; null or any
            // other text throws IllegalArgumentException instead of returning a default.
            if ("interstitial".equalsIgnoreCase(cardLayoutStr)) {
                return INTERSTITIAL;
            } else if ("overlay".equalsIgnoreCase(cardLayoutStr)) {
                return OVERLAY;
            } else {
                throw new IllegalArgumentException("Unknown type: " + cardLayoutStr);
            }
        }
    }

    @Deprecated
    public enum ChromecastSyncType {
        DEFAULT,
        GOOGLECAST,
        HYBRID,
        GOOGLECAST_CUSTOM_CHANNEL;

        @NonNull
        public static ChromecastSyncType ofType(@Nullable String chromecastSyncTypeStr) throws IllegalArgumentException {
            // Case-insensitive mapping: "pubnub" to DEFAULT, "googleDefault" to GOOGLECAST,
            // "googleCustom" to GOOGLECAST_CUSTOM_CHANNEL, "googleHybrid" to HYBRID; null or
            // anything else throws IllegalArgumentException.
            if ("pubnub".equalsIgnoreCase(chromecastSyncTypeStr)) {
                return DEFAULT;
            } else if ("googleDefault".equalsIgnoreCase(chromecastSyncTypeStr)) {
                return GOOGLECAST;
            } else if ("googleCustom".equalsIgnoreCase(chromecastSyncTypeStr)) {
                return GOOGLECAST_CUSTOM_CHANNEL;
            } else if ("googleHybrid".equalsIgnoreCase(chromecastSyncTypeStr)) {
                return HYBRID;
            } else {
                throw new IllegalArgumentException("Unknown type: " + chromecastSyncTypeStr);
            }
        }
    }

    @Deprecated
    public enum FireTVChannelType {
        DEVICE_IP,
        DEVICE_ID
    }

    ////////////////////////////////////////////////////////////
    // Member Variables

    // Layouts config specific variables

    // Workflow variables
    private WorkflowType mWorkflowType;
    private boolean mShouldShowFirstTimeUserHelpCard;
    private boolean mShouldShowTroubleshootingCards;
    private boolean mShouldShowDeviceSelectionCardOnDeepLink;
    private boolean mShouldShowDeviceSelectionCardOnSmartNotification;
    private boolean mShouldShowSwitchVideoCard;
    private boolean mShouldPlayOnPhoneOnDisconnect;
    private int mSmartPlayCardFrequency;
    private boolean mShouldPersistSmartPlayAcrossSessions;
    private boolean mShouldRepeatSmartPlayUntilUserSelectsDevice;
    private boolean mShouldSmartPlayInvokePlayOnLocalDevice;
    private boolean mShouldSmartPlayPhoneOptionDisplayModelInfo;
    private boolean mForceTabletLandscapeOrientation;
    private boolean mShouldSyncReconnect;

    // Sync settings
    private ChromecastSyncType mChromecastSyncType;
    /**
     * Both presets set these two sync fields to the same values, HYBRID and DEVICE_IP, so they
     * only differ when set directly.
     */
    private FireTVChannelType mFireTVChannelType;

    // JsonObject containing player card settings
    private JSONObject mPlayerCardConfiguration;

    // Card type variables
    private CardType mFirstTimeHelpCardType;
    private CardType mAppInstallCardType;
    private CardType mManualAppInstallCardType;
    private CardType mPairingCardType;
    private CardType mSwitchVideoCardType;
    private CardType mDeviceSelectionCardType;
    /**
     * All seven card types are written together by one of the two card presets.
     */
    private CardType mPlayerCardType;

    ////////////////////////////////////////////////////////////
    // Constructors

    public LayoutsConfig() {

        // Use the default layout type
        setDefaultLayoutType();
    }


    ////////////////////////////////////////////////////////////
    // Static Methods

    public static LayoutsConfig getDefaultLayoutForBelsarioClassic() {
        // Each call builds a new instance, so changing one returned config does not affect later
        // calls.
        return new LayoutsConfig(LayoutType.CLASSIC);
    }

    public static LayoutsConfig getDefaultLayoutForBelsarioFutura() {
        return new LayoutsConfig(LayoutType.FUTURA);
    }

    ////////////////////////////////////////////////////////////
    // Public Methods - Convenience methods for setting layout config for different cases

    public LayoutsConfig(LayoutType layoutType) {
        // A null layoutType matches neither branch in setLayoutType and leaves every field at its
        // Java default: null objects, false flags and a frequency of 0.
        setLayoutType(layoutType);
    }

    public void setDefaultLayoutType() {
        // Example: new LayoutsConfig() comes through here and ends with WorkflowType.CHROMECAST,
        // smart play frequency 0, STYLEABLE cards and an OVERLAY device selection card.
        setLayoutType(LayoutType.FUTURA);
    }

    public void setLayoutType(LayoutType layoutType) {
        // The workflow preset and the card preset write disjoint fields, so their order within
        // each branch does not change the result.
        if (LayoutType.CLASSIC == layoutType) {
            setWorkflowConfigForClassicLayout();
            setCardsConfigForClassicLayout();
        }
        if (LayoutType.FUTURA == layoutType) {
            setWorkflowConfigForFuturaLayout();
            setCardsConfigForFuturaLayout();
        }
    }

    /**
     * CLASSIC turns on the first-time help, troubleshooting and switch-video cards, and repeats
     * smart play until a device is chosen, without persisting it across sessions.
     */
    private void setWorkflowConfigForClassicLayout() {
        // Setting Classic version's flow specific stuff
        mWorkflowType = WorkflowType.CLASSIC;
        mShouldShowFirstTimeUserHelpCard = true;
        mShouldShowTroubleshootingCards = true;
        mShouldShowDeviceSelectionCardOnDeepLink = true;
        mShouldShowDeviceSelectionCardOnSmartNotification = true;
        mShouldShowSwitchVideoCard = true;
        mShouldPlayOnPhoneOnDisconnect = true;
        // Smart play card frequency is 3 in Classic, but 0 in Futura
        mSmartPlayCardFrequency = 3;
        mShouldPersistSmartPlayAcrossSessions = false;
        mShouldRepeatSmartPlayUntilUserSelectsDevice = true;
        mShouldSmartPlayInvokePlayOnLocalDevice = false;
        mShouldSyncReconnect = true;
        mShouldSmartPlayPhoneOptionDisplayModelInfo = false;
        mForceTabletLandscapeOrientation = false;

        mChromecastSyncType = ChromecastSyncType.HYBRID;
        mFireTVChannelType = FireTVChannelType.DEVICE_IP;

        // Built from anonymous JSONObject subclasses whose initializers call put; a JSONException
        // from any put, nested ones included, reaches this single catch and is only logged,
        // keeping the keys added before it.
        mPlayerCardConfiguration = new JSONObject() {
            {
                try {
                    put("firstPlayerCard", new JSONObject() {
                        {
                            put("default", "extended");
                        }
                    });

                    // With org.json, putting a null value removes the key instead of storing null,
                    // so the CLASSIC object has no "secondPlayerCard" entry and
                    // getPlayerCardConfiguration returns null for it.
                    put("secondPlayerCard", null);

                    put("shouldShowPlayerCardForNewVideo", new JSONObject() {
                        {
                            put("default", "yes");
                        }
                    });
                } catch (JSONException e) {
                    // Won't happen since we output known values to create JSON object
                    Logger.w(LOG_TAG, e.getLocalizedMessage());
                }
            }
        };
    }

    /**
     * FUTURA differs from CLASSIC in the workflow type, turns off the first-time help,
     * troubleshooting and switch-video cards, persists smart play across sessions and does not
     * repeat it; device selection on deep link and smart notification, play on phone on disconnect
     * and sync reconnect stay on in both.
     */
    private void setWorkflowConfigForFuturaLayout() {
        // Setting Futura version's flow specific stuff
        mWorkflowType = WorkflowType.CHROMECAST;
        mShouldShowFirstTimeUserHelpCard = false;
        mShouldShowTroubleshootingCards = false;
        mShouldShowDeviceSelectionCardOnDeepLink = true;
        mShouldShowDeviceSelectionCardOnSmartNotification = true;
        mShouldShowSwitchVideoCard = false;
        mShouldPlayOnPhoneOnDisconnect = true;
        // Smart play card frequency is 0 in Futura, but 3 in Classic
        mSmartPlayCardFrequency = 0;
        mShouldPersistSmartPlayAcrossSessions = true;
        mShouldRepeatSmartPlayUntilUserSelectsDevice = false;
        mShouldSmartPlayInvokePlayOnLocalDevice = false;
        mShouldSyncReconnect = true;
        mShouldSmartPlayPhoneOptionDisplayModelInfo = false;
        mForceTabletLandscapeOrientation = false;

        mChromecastSyncType = ChromecastSyncType.HYBRID;
        mFireTVChannelType = FireTVChannelType.DEVICE_IP;

        mPlayerCardConfiguration = new JSONObject() {
            {
                try {
                    put("firstPlayerCard", new JSONObject() {
                        {
                            put("default", "extended");
                        }
                    });

                    // Only FUTURA defines a second player card and a "shouldSuppressPlayerCard"
                    // entry; each has just a "default" value, so live and vod lookups both fall
                    // back to it.
                    put("secondPlayerCard", new JSONObject() {
                        {
                            put("default", "unextended");
                        }
                    });

                    put("shouldShowPlayerCardForNewVideo", new JSONObject() {
                        {
                            put("default", "yes");
                        }
                    });

                    put("shouldSuppressPlayerCard", new JSONObject() {
                        {
                            put("default", "no");
                        }
                    });
                } catch (JSONException e) {
                    // Won't happen since we output known values to create JSON object
                    Logger.w(LOG_TAG, e.getLocalizedMessage());
                }
            }
        };
    }

    // Setter and getters

    public WorkflowType getWorkflowType() {
        return mWorkflowType;
    }

    public void setWorkflowType(WorkflowType mWorkflowType) {
        this.mWorkflowType = mWorkflowType;
    }

    public boolean shouldShowFirstTimeUserHelpCard() {
        return mShouldShowFirstTimeUserHelpCard;
    }

    public void setShouldShowFirstTimeUserHelpCard(boolean shouldShowFirstTimeUserHelpCard) {
        this.mShouldShowFirstTimeUserHelpCard = shouldShowFirstTimeUserHelpCard;
    }

    public boolean shouldShowTroubleshootingCards() {
        return mShouldShowTroubleshootingCards;
    }

    public void setShouldShowTroubleshootingCards(boolean shouldShowTroubleshootingCards) {
        this.mShouldShowTroubleshootingCards = shouldShowTroubleshootingCards;
    }

    public boolean shouldShowDeviceSelectionCardOnDeepLink() {
        return mShouldShowDeviceSelectionCardOnDeepLink;
    }

    public void setShouldShowDeviceSelectionCardOnDeepLink(boolean shouldShowDeviceSelectionCardOnDeepLink) {
        this.mShouldShowDeviceSelectionCardOnDeepLink = shouldShowDeviceSelectionCardOnDeepLink;
    }

    public boolean shouldShowDeviceSelectionCardOnSmartNotification() {
        return mShouldShowDeviceSelectionCardOnSmartNotification;
    }

    public void setShouldShowDeviceSelectionCardOnSmartNotification(boolean shouldShowDeviceSelectionCardOnSmartNotification) {
        this.mShouldShowDeviceSelectionCardOnSmartNotification = shouldShowDeviceSelectionCardOnSmartNotification;
    }

    public boolean shouldShowSwitchVideoCard() {
        return mShouldShowSwitchVideoCard;
    }

    public void setShouldShowSwitchVideoCard(boolean shouldShowSwitchVideoCard) {
        this.mShouldShowSwitchVideoCard = shouldShowSwitchVideoCard;
    }

    public boolean shouldPlayOnPhoneOnDisconnect() {
        return mShouldPlayOnPhoneOnDisconnect;
    }

    public void setShouldPlayOnPhoneOnDisconnect(boolean shouldPlayOnPhoneOnDisconnect) {
        this.mShouldPlayOnPhoneOnDisconnect = shouldPlayOnPhoneOnDisconnect;
    }

    public int getSmartPlayCardFrequency() {
        return mSmartPlayCardFrequency;
    }

    /**
     * Stored as given with no range check, so a negative value reaches callers unchanged.
     */
    public void setSmartPlayCardFrequency(int mSmartPlayCardFrequency) {
        this.mSmartPlayCardFrequency = mSmartPlayCardFrequency;
    }

    public boolean shouldPersistSmartPlayAcrossSessions() {
        return mShouldPersistSmartPlayAcrossSessions;
    }

    public void setShouldPersistSmartPlayAcrossSessions(boolean shouldPersistSmartPlayAcrossSessions) {
        this.mShouldPersistSmartPlayAcrossSessions = shouldPersistSmartPlayAcrossSessions;
    }

    public boolean shouldRepeatSmartPlayUntilUserSelectsDevice() {
        return mShouldRepeatSmartPlayUntilUserSelectsDevice;
    }

    public void setShouldRepeatSmartPlayUntilUserSelectsDevice(boolean shouldRepeatSmartPlayUntilUserSelectsDevice) {
        this.mShouldRepeatSmartPlayUntilUserSelectsDevice = shouldRepeatSmartPlayUntilUserSelectsDevice;
    }

    public boolean shouldSmartPlayInvokePlayOnLocalDevice() {
        return mShouldSmartPlayInvokePlayOnLocalDevice;
    }

    /**
     * Both presets leave this false, so only this setter turns it on.
     */
    public void setShouldSmartPlayInvokePlayOnLocalDevice(boolean shouldSmartPlayInvokePlayOnLocalDevice) {
        this.mShouldSmartPlayInvokePlayOnLocalDevice = shouldSmartPlayInvokePlayOnLocalDevice;
    }

    /**
     * Both presets set this to false, so tablet landscape is only forced through this setter.
     */
    public void setForceTabletLandscapeOrientation(boolean forceLandscape) {
        this.mForceTabletLandscapeOrientation = forceLandscape;
    }

    public boolean shouldForceTabletLandscapeOrientation() {
        return this.mForceTabletLandscapeOrientation;
    }

    public boolean shouldSmartPlayPhoneOptionDisplayModelInfo() {
        return mShouldSmartPlayPhoneOptionDisplayModelInfo;
    }

    /**
     * False in both presets; only this setter changes it.
     */
    public void setShouldSmartPlayPhoneOptionDisplayModelInfo(boolean shouldSmartPlayPhoneOptionDisplayModelInfo) {
        this.mShouldSmartPlayPhoneOptionDisplayModelInfo = shouldSmartPlayPhoneOptionDisplayModelInfo;
    }

    public void setShouldSyncReconnect(boolean shouldSyncReconnect) {
        this.mShouldSyncReconnect = shouldSyncReconnect;
    }

    public boolean shouldSyncReconnect() {
        return this.mShouldSyncReconnect;
    }

    /**
     * The deprecated accessors still read and write the values both presets assign.
     */
    @Deprecated
    public ChromecastSyncType getChromecastSyncType() {
        return mChromecastSyncType;
    }

    @Deprecated
    public void setChromecastSyncType(ChromecastSyncType chromecastSyncType) {
        this.mChromecastSyncType = chromecastSyncType;
    }

    @Deprecated
    public FireTVChannelType getFireTVChannelType() {
        return mFireTVChannelType;
    }

    @Deprecated
    public void setFireTVChannelType(FireTVChannelType mFireTVChannelType) {
        this.mFireTVChannelType = mFireTVChannelType;
    }

    /**
     * Returns null when the named key is absent or not a JSON object, otherwise prefers a "live"
     * or "vod" entry by isCurrentVideoLive and falls back to "default". Example with FUTURA:
     * ("secondPlayerCard", true) finds no "live" key and returns "unextended"; "thirdPlayerCard"
     * returns null.
     */
    public String getPlayerCardConfiguration(String config, boolean isCurrentVideoLive) {
        JSONObject cardConfiguration = mPlayerCardConfiguration.optJSONObject(config);
        if (null == cardConfiguration) {
            return null;
        } else {
            String key = "vod";
            if (isCurrentVideoLive) {
                key = "live";
            }

            // has only checks presence, and optString returns a non-string value in its string
            // form.
            if (cardConfiguration.has(key)) {
                return cardConfiguration.optString(key);
            } else {
                // optString gives an empty string, not null, when "default" is also missing, so a
                // card object with neither key yields "".
                return cardConfiguration.optString("default");
            }
        }
    }

    /**
     * Replaces the whole object, preset entries included, with no merging; a later setLayoutType
     * call replaces it again.
     */
    public void setPlayerCardConfiguration(JSONObject playerCardConfiguration) {
        this.mPlayerCardConfiguration = playerCardConfiguration;
    }

    private void setCardsConfigForClassicLayout() {
        mFirstTimeHelpCardType = CardType.CLASSIC;
        mAppInstallCardType = CardType.CLASSIC;
        mManualAppInstallCardType = CardType.CLASSIC;
        mPairingCardType = CardType.CLASSIC;
        mSwitchVideoCardType = CardType.CLASSIC;
        mDeviceSelectionCardType = CardType.CLASSIC;
        mPlayerCardType = CardType.CLASSIC;
    }

    /**
     * FUTURA uses STYLEABLE for every card except device selection, which is OVERLAY.
     */
    private void setCardsConfigForFuturaLayout() {
        mFirstTimeHelpCardType = CardType.STYLEABLE;
        mAppInstallCardType = CardType.STYLEABLE;
        mManualAppInstallCardType = CardType.STYLEABLE;
        mPairingCardType = CardType.STYLEABLE;
        mSwitchVideoCardType = CardType.STYLEABLE;
        mDeviceSelectionCardType = CardType.OVERLAY;
        mPlayerCardType = CardType.STYLEABLE;
    }

    // Setters and getters
    public CardType getFirstTimeHelpCardType() {
        return mFirstTimeHelpCardType;
    }

    public void setFirstTimeHelpCardType(CardType firstTimeHelpCardType) {
        this.mFirstTimeHelpCardType = firstTimeHelpCardType;
    }

    public CardType getAppInstallCardType() {
        return mAppInstallCardType;
    }

    public void setAppInstallCardType(CardType appInstallCardType) {
        this.mAppInstallCardType = appInstallCardType;
    }

    public CardType getManualAppInstallCardType() {
        return mManualAppInstallCardType;
    }

    public void setManualAppInstallCardType(CardType manualAppInstallCardType) {
        this.mManualAppInstallCardType = manualAppInstallCardType;
    }

    public CardType getPairingCardType() {
        return mPairingCardType;
    }

    public void setPairingCardType(CardType pairingCardType) {
        this.mPairingCardType = pairingCardType;
    }

    public CardType getSwitchVideoCardType() {
        return mSwitchVideoCardType;
    }

    public void setSwitchVideoCardType(CardType switchVideoCardType) {
        this.mSwitchVideoCardType = switchVideoCardType;
    }

    public CardType getDeviceSelectionCardType() {
        return mDeviceSelectionCardType;
    }

    public void setDeviceSelectionCardType(CardType deviceSelectionCardType) {
        this.mDeviceSelectionCardType = deviceSelectionCardType;
    }

    public CardType getPlayerCardType() {
        return mPlayerCardType;
    }

    /**
     * Set separately from the JSON player card options; changing one does not touch the other.
     */
    public void setPlayerCardType(CardType playerCardType) {
        this.mPlayerCardType = playerCardType;
    }
}
