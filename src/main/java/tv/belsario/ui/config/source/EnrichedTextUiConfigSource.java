/*
 * Overrides the text getters of AbstractUiConfigSource so that each value is first passed through
 * a UiConfigTextEnricher created from the Context supplied at construction. Every override follows
 * the same path: it takes super's value, calls enrichText, and returns the result unchanged for
 * CharSequence getters or its toString() for String getters. Any getter not overridden here,
 * including the flow flags and layouts, comes directly from the superclass. Two confirm-action
 * labels are overridden but return super's text without enrichment. The guided-install
 * instructions are enriched entry by entry inside the JSONObject that super returns.
 */
package tv.belsario.ui.config.source;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Logger;

/**
 * UiConfigSource replacing values for all UI elements
 */
final public class EnrichedTextUiConfigSource extends AbstractUiConfigSource {

    private final String LOG_TAG = "EnrichedTextUiConfigSource";

    /**
     * Created once in the constructor and reused by every getter call on this source.
     */
    @NonNull private final UiConfigTextEnricher configTextEnricher;

    public EnrichedTextUiConfigSource(@Nullable UiConfigSource fallbackConfigSource,
                                      @NonNull Context context) {
        super(fallbackConfigSource);
        configTextEnricher = new UiConfigTextEnricher(context);
    }

    //******** Layouts Config ********//
    //******** Cast Intro Card Config ********//
    @NonNull
    @Override
    public String getCardCastIntroductionTitle() {
        // toString() converts enrichText's CharSequence to satisfy the String return type,
        // dropping any styling spans the result may carry.
        return configTextEnricher.enrichText(super.getCardCastIntroductionTitle()).toString();
    }

    @NonNull
    @Override
    public CharSequence getCardCastIntroductionSubtitle() {
        // Returned as is, so any styled CharSequence from enrichText reaches the caller intact.
        return configTextEnricher.enrichText(super.getCardCastIntroductionSubtitle());
    }

    @NonNull
    @Override
    public String getCardCastIntroductionConfirmActionLabel() {
        return configTextEnricher.enrichText(super.getCardCastIntroductionConfirmActionLabel()).toString();
    }

    //******** Smart Install Card Config ********//
    @NonNull
    @Override
    public String getCardSmartInstallTitle() {
        return configTextEnricher.enrichText(super.getCardSmartInstallTitle()).toString();
    }

    @NonNull
    @Override
    public CharSequence getCardSmartInstallSubtitle() {
        // Declared as CharSequence and returned without toString(), like the other CharSequence getters.
        return configTextEnricher.enrichText(super.getCardSmartInstallSubtitle());
    }

    @NonNull
    @Override
    public String getCardSmartInstallConfirmActionLabel() {
        // Returns super's text without calling enrichText, so any tokens in this label reach the
        // caller unchanged.
        return super.getCardSmartInstallConfirmActionLabel();
    }

    @NonNull
    @Override
    public String getCardSmartInstallGuidedTitle() {
        return configTextEnricher.enrichText(super.getCardSmartInstallGuidedTitle()).toString();
    }

    @NonNull
    @Override
    public String getCardSmartInstallGuidedSubtitle() {
        return configTextEnricher.enrichText(super.getCardSmartInstallGuidedSubtitle()).toString();
    }

    @NonNull
    @Override
    public String getCardSmartInstallGuidedConfirmActionLabel() {
        // Also passed through without enrichment, like getCardSmartInstallConfirmActionLabel.
        return super.getCardSmartInstallGuidedConfirmActionLabel();
    }

    @NonNull
    @Override
    public CharSequence getCardSmartInstallMultiDeviceTitle() {
        return configTextEnricher.enrichText(super.getCardSmartInstallMultiDeviceTitle());
    }

    @NonNull
    @Override
    public CharSequence getCardSmartInstallMultiDeviceSubtitle() {
        return configTextEnricher.enrichText(super.getCardSmartInstallMultiDeviceSubtitle());
    }

    //******** Cast Icon Card Config ********//
    @NonNull
    @Override
    public String getCardCastIconTextLine() {
        return configTextEnricher.enrichText(super.getCardCastIconTextLine()).toString();
    }

    @NonNull
    @Override
    public String getCardCastIconTitle() {
        return configTextEnricher.enrichText(super.getCardCastIconTitle()).toString();
    }

    //******** Smart Play Card Config ********//
    @NonNull
    @Override
    public String getCardSmartPlayTitle() {
        return configTextEnricher.enrichText(super.getCardSmartPlayTitle()).toString();
    }

    @NonNull
    @Override
    public String getCardSmartPlaySubTitle() {
        return configTextEnricher.enrichText(super.getCardSmartPlaySubTitle()).toString();
    }

    @NonNull
    @Override
    public String getCardSmartPlayNotificationTitle() {
        // Notification texts are enriched on their own path, separately from the card texts above,
        // even when their defaults are the same.
        return configTextEnricher.enrichText(super.getCardSmartPlayNotificationTitle()).toString();
    }

    @NonNull
    @Override
    public String getCardSmartPlayNotificationSubtitle() {
        return configTextEnricher.enrichText(super.getCardSmartPlayNotificationSubtitle()).toString();
    }

    //******** App install card Config ********//
    @NonNull
    @Override
    public String getCardAppInstallPromptTitle() {
        return configTextEnricher.enrichText(super.getCardAppInstallPromptTitle()).toString();
    }

    @NonNull
    @Override
    public String getCardAppInstallPromptSubTitle() {
        return configTextEnricher.enrichText(super.getCardAppInstallPromptSubTitle()).toString();
    }

    @NonNull
    @Override
    public String getCardAppInstallLaunchAppStoreTitle() {
        return configTextEnricher.enrichText(super.getCardAppInstallLaunchAppStoreTitle()).toString();
    }

    @NonNull
    @Override
    public String getCardAppInstallConfirmationTitle() {
        return configTextEnricher.enrichText(super.getCardAppInstallConfirmationTitle()).toString();
    }

    @NonNull
    @Override
    public String getCardAppInstallConfirmationKeypadTitle() {
        return configTextEnricher.enrichText(super.getCardAppInstallConfirmationKeypadTitle()).toString();
    }

    @Override
    public String getCardAppInstallWaitingTitle() {
        return configTextEnricher.enrichText(super.getCardAppInstallWaitingTitle()).toString();
    }

    @Override
    public String getCardAppInstallSuccessTitle() {
        return configTextEnricher.enrichText(super.getCardAppInstallSuccessTitle()).toString();
    }

    @NonNull
    @Override
    public String getCardAppInstallFailureSubTitle() {
        return configTextEnricher.enrichText(super.getCardAppInstallFailureSubTitle()).toString();
    }

    //******** Manual App install card Config  ********//
    @NonNull
    @Override
    public String getCardManualAppInstallTitle() {
        return configTextEnricher.enrichText(super.getCardManualAppInstallTitle()).toString();
    }

    @NonNull
    @Override
    public String getCardManualAppInstallConfirmActionLabel() {
        return configTextEnricher.enrichText(super.getCardManualAppInstallConfirmActionLabel()).toString();
    }

    //******** Guided App install card Config  ********//
    @Override
    public String getCardGuidedAppInstallTitle() {
        return configTextEnricher.enrichText(super.getCardGuidedAppInstallTitle()).toString();
    }

    @NonNull
    @Override
    public String getCardGuidedAppInstallConfirmActionLabel() {
        return configTextEnricher.enrichText(super.getCardGuidedAppInstallConfirmActionLabel()).toString();
    }

    @NonNull
    @Override
    public JSONObject getCardGuidedAppInstallInstructions(String currentLoadedApp) {
        // Works on the object super returns and rewrites its values in place; no copy is made.
        JSONObject jsonObject = super.getCardGuidedAppInstallInstructions(currentLoadedApp);
        // Each put replaces the value of a key that already exists and adds no new key, so the
        // loop visits each original key once.
        Iterator<String> keys = jsonObject.keys();

        while(keys.hasNext()) {
            String key = keys.next();
            try {
                // Each value must be a String: the cast throws ClassCastException for any other
                // type, and the JSONException handler does not catch that. For an entry "2" mapped
                // to "Search for the <app_name> app", the new value is enrichText of that text,
                // turned into a String.
                jsonObject.put(key,configTextEnricher.enrichText((String) jsonObject.get(key)).toString());
            } catch (JSONException e) {
                // A key that fails is logged and keeps its old value, and the loop goes on with
                // the remaining keys.
                Logger.e(LOG_TAG,"Error occurred while parsing the json",e);
            }
        }
        return jsonObject;
    }


    //******** Cast bar Config ********//
    @NonNull
    @Override
    public String getCardCastBarNoDevicesAvailableTitle() {
        // Empty cast-bar texts still go through enrichText, and the result is returned even if it
        // stays empty.
        return configTextEnricher.enrichText(super.getCardCastBarNoDevicesAvailableTitle()).toString();
    }

    @NonNull
    @Override
    public String getCardCastBarNoDevicesAvailableSubTitle() {
        return configTextEnricher.enrichText(super.getCardCastBarNoDevicesAvailableSubTitle()).toString();
    }

    @NonNull
    @Override
    public String getCardCastBarNotConnectedSingleDeviceTitle() {
        return configTextEnricher.enrichText(super.getCardCastBarNotConnectedSingleDeviceTitle()).toString();
    }

    @NonNull
    @Override
    public String getCardCastBarNotConnectedSingleDeviceSubTitle() {
        return configTextEnricher.enrichText(super.getCardCastBarNotConnectedSingleDeviceSubTitle()).toString();
    }

    @NonNull
    @Override
    public String getCardCastBarNotConnectedMultipleDeviceTitle() {
        return configTextEnricher.enrichText(super.getCardCastBarNotConnectedMultipleDeviceTitle()).toString();
    }

    @NonNull
    @Override
    public String getCardCastBarNotConnectedMultipleDeviceSubTitle() {
        return configTextEnricher.enrichText(super.getCardCastBarNotConnectedMultipleDeviceSubTitle()).toString();
    }

    @NonNull
    @Override
    public String getCardCastBarConnectedTitle() {
        return configTextEnricher.enrichText(super.getCardCastBarConnectedTitle()).toString();
    }

    @NonNull
    @Override
    public String getCardCastBarConnectedSubTitle() {
        return configTextEnricher.enrichText(super.getCardCastBarConnectedSubTitle()).toString();
    }

    @NonNull
    @Override
    public String getCardCastBarConnectingTitle() {
        return configTextEnricher.enrichText(super.getCardCastBarConnectingTitle()).toString();
    }

    @NonNull
    @Override
    public String getCardCastBarConnectingSubTitle() {
        return configTextEnricher.enrichText(super.getCardCastBarConnectingSubTitle()).toString();
    }

    @NonNull
    @Override
    public String getCardCastBarPlayingTitle() {
        return configTextEnricher.enrichText(super.getCardCastBarPlayingTitle()).toString();
    }

    @NonNull
    @Override
    public String getCardCastBarPlayingSubTitle() { return configTextEnricher.enrichText(super.getCardCastBarPlayingSubTitle()).toString(); }
}
