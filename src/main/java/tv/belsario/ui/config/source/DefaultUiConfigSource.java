/*
 * Supplies fixed built-in values for the UI settings it overrides: flow switches and gap counts,
 * card layouts, card texts and a few cast-bar and sync options. Each getter returns a constant or
 * a newly built JSONObject, so the class keeps no state beyond its log tag and the fallback passed
 * to the superclass, which the public constructor sets to null. Texts keep angle-bracket tokens
 * such as <app_name>, <screen_device_type> and <screen_friendly_name> literally; nothing here
 * substitutes them. The getters that take currentLoadedApp never read it, so every app gets the
 * same value.
 */
package tv.belsario.ui.config.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.LayoutsConfig.CardLayout;
import tv.belsario.utils.Logger;

/**
 * UiConfigSource providing default values for all UI elements
 */
final public class DefaultUiConfigSource extends AbstractUiConfigSource {

    private final String LOG_TAG = "DefaultUiConfigSource";

    /**
     * The only constructor reachable from outside; it passes null, so instances created elsewhere
     * have no fallback source set in the superclass.
     */
    public DefaultUiConfigSource() {
        this(null);
    }

    /**
     * Private, so the no-argument constructor is its only shown caller; the argument is handed to
     * AbstractUiConfigSource unchanged.
     */
    private DefaultUiConfigSource(@Nullable UiConfigSource fallbackConfigSource) {
        super(fallbackConfigSource);
    }

    //------- Flow Config -------//
    //------- Cast Icon Flow Config -------//
    @Override
    public boolean getFlowCastIconEnable() { return true; }

    @Override
    public boolean getFlowCastIconFastCast() { return true; }

    @Override
    public boolean getFlowCastIconShouldShowOnNoAvailableDevices() { return true; }

    /**
     * Help is on by default, while the variant for when devices are available (next getter) is
     * off.
     */
    @Override
    public boolean getFlowCastIconShouldShowHelp() {
        return true;
    }

    @Override
    public boolean getFlowCastIconShouldShowHelpOnAvailableDevices() {
        return false;
    }

    /**
     * Returns the plain int 2; the unit comes only from the method name, and nothing here converts
     * it.
     */
    @Override
    public int getFlowSmartHelpMinimumGapInHours() { return 2; }

    @Override
    public boolean getFlowSmartHelpResetSmartPlay() {
        return true;
    }

    //------- Cast Intro Flow Config -------//
    @Override
    public boolean getFlowCastIntroductionEnable() { return true; }

    /**
     * 60 here and 30 for smart install are plain ints; turning them into time spans is left to the
     * caller.
     */
    @Override
    public int getFlowCastIntroductionMinimumGapInDays() { return 60; }

    //------- Smart Install Flow Config -------//
    @Override
    public boolean getFlowSmartInstallEnable() { return true; }

    @Override
    public int getFlowSmartInstallMinimumGapInDays() { return 30; }

    @Override
    public boolean getFlowSmartInstallIncludeUnpairedDevices() { return true; }

    /**
     * Builds a new object on each call, one device-family key mapped to {"enable": true}, so a
     * caller that changes it does not affect later calls. If put throws, the exception is logged
     * at verbose level and the object is returned as built so far.
     */
    @Override
    public JSONObject getFlowSmartInstallGuided(String currentLoadedApp) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("roku", new JSONObject().put("enable", true));
            return jsonObject;
        } catch (JSONException e) {
            Logger.v(LOG_TAG,"Exception updating the jsonObject, "+e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Same structure and failure handling as getFlowSmartInstallGuided; the two return equal but
     * separate objects.
     */
    @Override
    public JSONObject getFlowGuidedAppInstall(String currentLoadedApp) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("roku", new JSONObject().put("enable", true));
            return jsonObject;
        } catch (JSONException e) {
            Logger.v(LOG_TAG,"Exception updating the jsonObject, "+e.getMessage());
        }
        return jsonObject;
    }

    @Override
    public boolean getFlowSmartInstallShowAllUninstalled() { return true; }

    //------- SmartPlay Flow Config -------//
    @Override
    public boolean getFlowSmartPlayEnable() { return false; }

    /**
     * Returns 0 while getFlowSmartPlayEnable above returns false; how 0 is read is up to the
     * caller.
     */
    @Override
    public int getFlowSmartPlayFrequency() { return 0; }

    @Override
    public boolean getFlowSmartPlayPersistAcrossSessions() { return true; }

    @Override
    public boolean getFlowSmartPlayRepeatUntilUserSelectsDevice() {
        return false;
    }

    @Override
    public boolean getFlowSmartPlayInvokePlayOnLocalDevice() {
        return false;
    }

    //------- Deep Link Flow -------//
    @Override
    public boolean getFlowDeepLinkShowDeviceSelection() {
        return true;
    }

    //------- Disconnect Flow -------//
    @Override
    public boolean getFlowDisconnectPlayOnPhone() {
        return true;
    }

    //------- MiniCastController Flow -------//
    @Override
    public boolean getFlowMiniCastControllerEnableMiniPlayer() { return true; }

    @Override
    public boolean getFlowMiniCastControllerEnableMiniDeviceSelection() { return true; }

    //------- Switch Video -------//
    @Override
    public boolean getFlowSwitchVideoShowOnSmartPlay() {
        return false;
    }

    //------- Smart Notification Flow -------//
    @Override
    public boolean getFlowSmartNotificationShowDeviceSelection() {
        return false;
    }

    //------- Help Flow -------//
    @Override
    public boolean getFlowHelpShowFirstTimeOnCastIcon() {
        return false;
    }

    // ------- Cast bar flow config ------//
    @Override
    public boolean getFlowCastBarShowOnlyNonChromeCastDevices() {
        return false;
    }

    /**
     * Of the five cast-bar state visibilities (no devices, not connected, connected, connecting,
     * playing), only playing defaults to true.
     */
    @Override
    public boolean getFlowCastBarNoDeviceAvailableVisibility() { return false; }

    @Override
    public boolean getFlowCastBarNotConnectedVisibility() { return false; }

    @Override
    public boolean getFlowCastBarConnectedVisibility() { return false; }

    @Override
    public boolean getFlowCastBarConnectingVisibility() { return false; }

    @Override
    public boolean getFlowCastBarPlayingVisibility() { return true; }

    //------- Layouts Config -------//
    //------- Cast Intro Card UI config-------//
    @NonNull
    @Override
    public CardLayout getCardCastIntroductionLayout() { return CardLayout.OVERLAY;}

    @NonNull
    @Override
    public String getCardCastIntroductionTitle() { return "Cast To TV";}

    @NonNull
    @Override
    public String getCardCastIntroductionSubtitle() {
        // Tokens such as <icon_cast> and <app_name> are returned as written, inside the
        // surrounding sentence.
        return "Use <icon_cast> icon to cast videos from <app_name> app to nearby streaming devices and smart TVs.";
    }

    @NonNull
    @Override
    public String getCardCastIntroductionConfirmActionLabel() { return "Cast Now";}

    // ------ Smart Install Card Config --------//
    @NonNull
    @Override
    public CardLayout getCardSmartInstallLayout() { return CardLayout.OVERLAY;}

    @NonNull
    @Override
    public String getCardSmartInstallTitle() {return "<screen_device_type> Detected";}

    @NonNull
    @Override
    public String getCardSmartInstallSubtitle() {
        return "Do you want to automatically install the <app_name> app on '<screen_friendly_name>'?";
    }

    @NonNull
    @Override
    public String getCardSmartInstallConfirmActionLabel() {return "Install App";}

    // ------ Smart Install Guided Card Config --------//
    @NonNull
    @Override
    public String getCardSmartInstallGuidedTitle() {return "<screen_device_type> Detected";}

    @NonNull
    @Override
    public String getCardSmartInstallGuidedSubtitle() {
        return "Follow the steps to install the <app_name> app on your <screen_device_type>";
    }

    @NonNull
    @Override
    public String getCardSmartInstallGuidedConfirmActionLabel() {return "Continue";}

    /**
     * Declared as CharSequence rather than String, unlike most card texts here; a String literal
     * satisfies it.
     */
    @Override
    public @NonNull CharSequence getCardSmartInstallMultiDeviceTitle() {
        return "Streaming Devices Detected";
    }

    @Override
    public @NonNull CharSequence getCardSmartInstallMultiDeviceSubtitle() {
        return "Do you want to install the <app_name> app on a streaming device near you?";
    }

    // ------ Cast Icon Card Config --------//
    @NonNull
    @Override
    public CardLayout getCardCastIconLayout() { return CardLayout.INTERSTITIAL;}

    @NonNull
    @Override
    public String getCardCastIconTextLine() {
        return "Connect To";
    }

    @NonNull
    @Override
    public String getCardCastIconTitle() {
        // Same text as getCardCastIconTextLine; they are separate settings and can be changed
        // independently.
        return "Connect To";
    }

    @NonNull
    @Override
    public String getCardCastIconNoDevicesTitle() { return "No Devices Found"; }

    @NonNull
    @Override
    public String getCardCastIconNoDevicesSubTitle() { return "";  }

    @NonNull
    @Override
    public String getCardCastIconHelpTitle() { return "Need Help?"; }

    @NonNull
    @Override
    public String getCardCastIconHelpURL() {
        // Returns a fixed image address as a string; no loading happens in this getter.
        return "https://static.vendor.example/remote/cards/cast-icon-card/casting_help.png";
    }

    // ------ Loading Card Config --------//
    @NonNull
    @Override
    public CardLayout getFindingDeviceLayout() { return CardLayout.OVERLAY;}

    // ------ Smart Play Card Config --------//
    @NonNull
    @Override
    public CardLayout getCardSmartPlayLayout() { return CardLayout.OVERLAY;}

    @NonNull
    @Override
    public String getCardSmartPlayTitle() { return "Select a Device";}

    @NonNull
    @Override
    public String getCardSmartPlaySubTitle() {
        // Identical to getCardSmartPlayNotificationSubtitle; edit both to keep card and
        // notification text alike.
        return "Cast to TV or play on <remote_device_screen_type>";
    }

    @NonNull
    @Override
    public String getCardSmartPlayNotificationTitle() { return "Select a Device";}

    @NonNull
    @Override
    public String getCardSmartPlayNotificationSubtitle() {return "Cast to TV or play on <remote_device_screen_type>";}

    // ------ Device Status Card Config --------//
    @NonNull
    @Override
    public String getCardDeviceStatusSelectedText() { return "Selected";}

    @NonNull
    @Override
    public String getCardDeviceStatusPoweringOnText() { return "Powering On";}
    
    @NonNull
    @Override
    public String getCardDeviceStatusPairingText() { return "Pairing With";}
    
    @NonNull
    @Override
    public String getCardDeviceStatusInstallingText() {
        return "Installing App On";
    }

    @NonNull
    @Override
    public String getCardLDeviceStatusLaunchingText() {
        return "Launching App On";
    }

    @NonNull
    @Override
    public String getCardDeviceStatusConnectingText() {
        return "Connecting To";
    }

    @NonNull
    @Override
    public String getCardDeviceStatusConnectedText() {
        return "Connected To";
    }

    @NonNull
    @Override
    public String getCardDeviceStatusNotConnectedText() {
        return "Not Connected";
    }

    @NonNull
    @Override
    public String getCardDeviceStatusCancelButtonText() { return "Cancel"; }

    @NonNull
    @Override
    public String getCardDeviceStatusDisconnectButtonText() { return "Disconnect"; }

    //******** Pairing card Config ********//

    @NonNull
    @Override
    public String getPairingCardLayout() { return "fixed"; }

    //******** App install card Config ********//
    @NonNull
    @Override
    public String getCardAppInstallLayout() {
        // Unlike the CardLayout getters above, the pairing, app-install and player layouts are
        // plain strings, so a misspelt value is not caught at compile time.
        return "interstitial_v1";
    }

    @NonNull
    @Override
    public String getCardAppInstallPromptTitle() {
        return "You can cast videos from this mobile app directly to your <screen_device_type>";
    }

    @NonNull
    @Override
    public String getCardAppInstallPromptSubTitle() {
        return "Tap below to automatically install the <app_name> app on your <screen_device_type> to start casting";
    }

    @NonNull
    @Override
    public String getCardAppInstallPromptConfirmActionLabel() {
        return "Yes, Install App";
    }

    @NonNull
    @Override
    public String getCardAppInstallLaunchAppStoreTitle() {
        return "Launching the app install screen on your <screen_device_type>";
    }

    @NonNull
    @Override
    public String getCardAppInstallConfirmationTitle() {
        return "For your security, press 'Select' on your <screen_device_type> remote to confirm <app_name> app install";
    }

    @NonNull
    @Override
    public String getCardAppInstallConfirmationKeypadTitle() {
        return "Use the keypad below to confirm <app_name> app install on your <screen_device_type>";
    }

    @Override
    public String getCardAppInstallWaitingTitle() {
        return "Waiting for app install to complete on your <screen_device_type>";
    }

    @Override
    public String getCardAppInstallWaitingInstallNotStartedText() {
        return "App install not started on <screen_device_type>?";
    }

    @Override
    public String getCardAppInstallWaitingRetryActionLabel() {
        return "Retry";
    }

    @Override
    public String getCardAppInstallSuccessTitle() {
        return "<app_name> app successfully installed on your <screen_device_type>";
    }

    @NonNull
    @Override
    public String getCardAppInstallFailureTitle() {
        return "Could not complete automatic app install.";
    }

    @NonNull
    @Override
    public String getCardAppInstallFailureSubTitle() {
        return "Please try again or install <app_name> manually with the <screen_device_type> remote.";
    }

    @NonNull
    @Override
    public String getCardAppInstallFailureConfirmationActionLabel() {
        return "OK";
    }

    // ------ Manual App install card Config --------//
    @NonNull
    @Override
    public String getCardManualAppInstallTitle() {
        return "Install the <app_name> app from the app store on your <screen_device_type> to start casting.";
    }

    @NonNull
    @Override
    public String getCardManualAppInstallConfirmActionLabel() {
        return "Ok, Got It!";
    }
    
    // ------ Guided App installation card Config --------//
    @Override
    public String getCardGuidedAppInstallTitle() {
        return "Follow the steps to install the <app_name> on your <screen_device_type>";
    }

    @NonNull
    @Override
    public String getCardGuidedAppInstallConfirmActionLabel() {
        return "Got it";
    }

    @NonNull
    @Override
    public String getCardGuidedAppInstallRemoteConfigUrl(String currentLoadedApp) {
       // Ignores currentLoadedApp and returns one fixed image address for every app.
       return "https://origin.vendor.example/remote/cards/guided-install-card/roku-remote.png";
    }

    @NonNull
    @Override
    public JSONObject getCardGuidedAppInstallInstructions(String currentLoadedApp) {
        // Keys are step numbers as strings, "1" to "3", and values are display texts that may
        // contain tokens.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("1", "Open the streaming store on your <screen_device_type>");
            jsonObject.put("2", "Search for the <app_name> app");
            jsonObject.put("3", "Select “add app” to download the channel");
        } catch (JSONException e) {
            // On failure the trace is printed and the object is returned holding only the steps
            // added before the exception.
            e.printStackTrace();
        }
        return jsonObject;
    }

    //******** Player Card Config ********//
    @NonNull
    @Override
    public String getCardPlayerLayout() { return "default_interstitial";}

    //******** MiniPlayer Card Config ********//
    @Override
    public boolean getCardMiniPlayerShowProgressBarAtTop() { return true; }

    //******** Cast bar Config ********//
    @NonNull
    @Override
    public String getCardCastBarNoDevicesAvailableTitle() {
        // Title and subtitle for the no-devices state are both empty, alongside
        // getFlowCastBarNoDeviceAvailableVisibility returning false.
        return "";
    }

    @NonNull
    @Override
    public String getCardCastBarNoDevicesAvailableSubTitle() {
         return "";
    }

    @NonNull
    @Override
    public String getCardCastBarNotConnectedSingleDeviceTitle() {
        // In the not-connected, connected and connecting states the title is only the device-name
        // token, and the subtitle carries the state text.
        return "<screen_friendly_name>";
    }

    @NonNull
    @Override
    public String getCardCastBarNotConnectedSingleDeviceSubTitle() {
        return "Start casting now";
    }

    @NonNull
    @Override
    public String getCardCastBarNotConnectedMultipleDeviceTitle() { return "<screen_friendly_name>"; }

    @NonNull
    @Override
    public String getCardCastBarNotConnectedMultipleDeviceSubTitle() { return "Tap to select device"; }

    @NonNull
    @Override
    public String getCardCastBarConnectedTitle() {
        return "<screen_friendly_name>";
    }

    @NonNull
    @Override
    public String getCardCastBarConnectedSubTitle() {
        return "You're Connected";
    }

    @NonNull
    @Override
    public String getCardCastBarConnectingTitle() { return "<screen_friendly_name>"; }

    @NonNull
    @Override
    public String getCardCastBarConnectingSubTitle() { return "Casting..."; }

    @NonNull
    @Override
    public String getCardCastBarPlayingTitle() {
        // In the playing state this is reversed: the title is empty and the device-name token sits
        // in the subtitle.
        return "";
    }

    @NonNull
    @Override
    public String getCardCastBarPlayingSubTitle() {
        return "Casting to <screen_friendly_name>";
    }



    //******** Misc Config ********//
    @Override
    public boolean disablePlayPauseButtonForLiveContentCastBar() { return true; }

    @Override
    public boolean showProgressBarAtTopCastBar() { return true; }

    /**
     * Returns "stop" as a string while disablePlayPauseButtonForLiveContentCastBar returns true.
     */
    @NonNull
    @Override
    public String getPlayActionButtonTypeForLiveContent() { return "stop"; }

    @Override
    public boolean shouldSyncReconnect() { return true; }

    @NonNull
    @Override
    public LayoutsConfig.ChromecastSyncType getChromecastSyncType() {
        // Default sync mode, paired with shouldSyncReconnect returning true.
        return LayoutsConfig.ChromecastSyncType.HYBRID;
    }
}
