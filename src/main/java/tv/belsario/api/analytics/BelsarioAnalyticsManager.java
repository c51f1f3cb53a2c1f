/*
 * Filters the metrics broadcasts sent in-process under the action
 * "tv.belsario.METRICS_EVENT_NOTIFICATION" down to a small set of analytics events for outside
 * listeners. The constructor builds two allow-lists, one of event names and one of attribute keys,
 * and then registers a receiver with LocalBroadcastManager. Each broadcast goes through
 * onMetricsEvent, which parses the JSON in the extra "tv.belsario.EXTRA.METRICS_EVENT", maps an
 * allowed MetricsEvent to a VZBAnalyticsEventType, removes every attribute whose key is not
 * allowed, and hands the result to each registered listener. enable and disable only flip a static
 * flag on MetricsDisableWorker, which the filtering here never reads.
 */
package tv.belsario.api.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.VisibleForTesting;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.metrics.workers.disable.MetricsDisableWorker;
import tv.belsario.ui.workflows.common.entryPoint.EntryPointManager;
import tv.belsario.utils.Logger;

/**
 * Receives local "tv.belsario.METRICS_EVENT_NOTIFICATION" broadcasts and keeps only allowed event
 * types. Each is turned into a VZBAnalyticsEventType, its attributes are cut down to the allowed
 * keys, and it is passed to every registered listener.
 */
public class BelsarioAnalyticsManager {

    // List of supported analytics event types by third-party analytics system
    public enum VZBAnalyticsEventType {
        /**
         * getAllowedAnalyticsEventType maps each allowed MetricsEvent to one of these types; both
         * smart-install card events collapse into SmartInstallCardShown, and
         * DEVICE_SELECTION_CARD_SHOWN splits three ways by entry point.
         */
        VZBAnalyticsEventTypeCastIntroductionCardShown,
        VZBAnalyticsEventTypeSmartInstallCardShown,
        VZBAnalyticsEventTypeCastIconDeviceSelectionCardShown,
        VZBAnalyticsEventTypeSmartPlayDeviceSelectionCardShown,
        VZBAnalyticsEventTypeSmartNotificationDeviceSelectionCardShown,
        VZBAnalyticsEventTypeScreenDeviceSelected,
        VZBAnalyticsEventTypePlayOnPhoneSelected,
        VZBAnalyticsEventTypePlayOnTVSelected,
        VZBAnalyticsEventTypeCardDismissed,
        /**
         * Sentinel for a MetricsEvent with no mapping; onMetricsEvent returns without notifying
         * anyone when it gets this value.
         */
        VZBAnalyticsEventTypeUnsupported
    }

    private static final String LOG_TAG = BelsarioAnalyticsManager.class.getSimpleName();

    private Context mContext;
    /**
     * Checked in onMetricsEvent by comparing each enum name() with the JSON "EVENT" string; filled
     * once in the constructor and not reassigned afterwards.
     */
    private List<MetricsEvent> allowedMetricsEventTypes;
    /**
     * Keys kept by getAllowedAnalyticsAttributes; any other key, including "EVENT" and
     * SDK_ENTRY_POINT, is removed before listeners see the attributes.
     */
    private List<MetricsProperties.Key> allowedMetricsAttributes;
    /**
     * Copy-on-write set: adding the same listener twice keeps one entry, and notifyAnalyticsEvent
     * iterates a snapshot, so a listener may add or remove listeners from inside its callback
     * without a ConcurrentModificationException.
     */
    @VisibleForTesting
    public CopyOnWriteArraySet<BelsarioAnalyticsListener> mAnalyticsEventListeners;

    /**
     * The allow-lists are built before the receiver is registered, so onMetricsEvent never reads
     * them while they are still null.
     */
    public BelsarioAnalyticsManager(Context context) {
        mAnalyticsEventListeners = new CopyOnWriteArraySet<BelsarioAnalyticsListener>();
        addAllowedMetricsEventTypes();
        addAllowedMetricsAttributes();
        registerBroadcastReceiver(context);
    }

    private void addAllowedMetricsEventTypes(){
        allowedMetricsEventTypes = new ArrayList<>();
        allowedMetricsEventTypes.add(MetricsEvent.CAST_INTRODUCTION_CARD_SHOWN);
        allowedMetricsEventTypes.add(MetricsEvent.SMART_INSTALL_CARD_SHOWN);
        allowedMetricsEventTypes.add(MetricsEvent.MULTI_DEVICE_SMART_INSTALL_CARD_SHOWN);
        allowedMetricsEventTypes.add(MetricsEvent.DEVICE_SELECTION_CARD_SHOWN);
        allowedMetricsEventTypes.add(MetricsEvent.DEVICE_SELECTED);
        allowedMetricsEventTypes.add(MetricsEvent.NEW_MOBILE_VIEW);
        allowedMetricsEventTypes.add(MetricsEvent.NEW_TV_VIEW);
        allowedMetricsEventTypes.add(MetricsEvent.CARD_DISMISSED);
    }

    private void addAllowedMetricsAttributes(){
        allowedMetricsAttributes = new ArrayList<>();
        allowedMetricsAttributes.add(MetricsProperties.Key.IS_FROM_SMARTNOTIFICATION);
        allowedMetricsAttributes.add(MetricsProperties.Key.SCREEN_DEVICE_TYPE);
        allowedMetricsAttributes.add(MetricsProperties.Key.SCREEN_DEVICE_ID);
        allowedMetricsAttributes.add(MetricsProperties.Key.SCREEN_FRIENDLY_NAME);
        allowedMetricsAttributes.add(MetricsProperties.Key.SCREEN_MODEL_NAME);
        allowedMetricsAttributes.add(MetricsProperties.Key.SCREEN_MODEL_NUMBER);
        allowedMetricsAttributes.add(MetricsProperties.Key.SCREEN_MANUFACTURER);
        allowedMetricsAttributes.add(MetricsProperties.Key.INSTALLABLE_SCREEN_DEVICES_LIST);
        allowedMetricsAttributes.add(MetricsProperties.Key.VIDEO_ID);
        allowedMetricsAttributes.add(MetricsProperties.Key.VIDEO_TITLE);
        allowedMetricsAttributes.add(MetricsProperties.Key.VIDEO_IS_LIVE);
        allowedMetricsAttributes.add(MetricsProperties.Key.CARD_NAME);
        allowedMetricsAttributes.add(MetricsProperties.Key.USER_ACTION);
    }

    /* ***************************************************
       START : Functions used to enable/disable analytics
       *************************************************** **/
    /**
     * Disable all the analytics events.
     */
    public void disable() {
        Logger.i(LOG_TAG, "Disable all events");
        // The flag is static, so this switches it for every reader of MetricsDisableWorker, not
        // just this manager.
        MetricsDisableWorker.disableAllEvents = true;
    }

    /**
     * Enable all the analytics events.
     */
    public void enable() {
        Logger.i(LOG_TAG, "Enable all events");
        MetricsDisableWorker.disableAllEvents = false;
    }
    /* *****************************************************
       END : Functions used to enable/disable analytics
       ***************************************************** */

    /* ***************************************************
       START : Functions used to listen to analytics events
       **************************************************** */

    public void addAnalyticsListener(BelsarioAnalyticsListener listener) {
        // The set accepts a null element, so a null listener can be stored; notifyAnalyticsEvent
        // skips it.
        mAnalyticsEventListeners.add(listener);
    }

    public void removeAnalyticsListener(BelsarioAnalyticsListener listener) {
        mAnalyticsEventListeners.remove(listener);
    }

    private void notifyAnalyticsEvent(VZBAnalyticsEventType eventType, JSONObject eventAttributes) {
        for(BelsarioAnalyticsListener listener : mAnalyticsEventListeners) {
            if (null != listener) {
                Logger.i(LOG_TAG, "Notifying listener = "+listener
                        +" with eventType = "+eventType+"\n"
                        +" Attrributes = "+(null == eventAttributes ? "" : eventAttributes.toString()));
                // Listeners run one after another on the calling thread; an exception thrown by
                // one propagates out and the remaining listeners are not called.
                listener.onAnalyticsEvent(eventType, eventAttributes);
            }
        }
    }

    private void registerBroadcastReceiver(Context context){
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(mEventReceiver, new IntentFilter("tv.belsario.METRICS_EVENT_NOTIFICATION"));
    }

    /**
     * Java runs field initializers before the constructor body, so this receiver already exists
     * when registerBroadcastReceiver uses it.
     */
    private BroadcastReceiver mEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onMetricsEvent(intent);
        }
    };

    @VisibleForTesting
    public void onMetricsEvent(Intent intent) {
        // Intents that have no extras, or lack the metrics extra, are dropped without any logging.
        if(null != intent && null != intent.getExtras() && intent.getExtras().containsKey("tv.belsario.EXTRA.METRICS_EVENT")) {
            try {
                String metricsEventString = intent.getExtras().getString("tv.belsario.EXTRA.METRICS_EVENT");
                if(null != metricsEventString) {
                    JSONObject metricsEventJSON = new JSONObject(metricsEventString);
                    // optString yields "" when "EVENT" is missing; that matches no allowed name,
                    // so the event is only logged as ignored.
                    String eventName = metricsEventJSON.optString("EVENT");

                    Logger.i(LOG_TAG, "Received event = " + eventName);
                    boolean canNotifyEvent = false;
                    // Linear search: the loop breaks as soon as a name matches, after notifying.
                    for (MetricsEvent allowedEvent : allowedMetricsEventTypes) {
                        if (allowedEvent.name().equals(eventName)) {
                            canNotifyEvent = true;
                            MetricsEvent metricsEvent = allowedEvent;
                            VZBAnalyticsEventType analyticsEventType = getAllowedAnalyticsEventType(metricsEvent, metricsEventJSON);
                            if(analyticsEventType == VZBAnalyticsEventType.VZBAnalyticsEventTypeUnsupported) return;

                            // The whole event JSON goes through the filter. For example,
                            // {"EVENT":"DEVICE_SELECTION_CARD_SHOWN","SDK_ENTRY_POINT":"SMART_PLAY","IS_FROM_SMARTNOTIFICATION":true,"VIDEO_ID":"v1"}
                            // is sent as SmartNotificationDeviceSelectionCardShown with the
                            // attributes {"IS_FROM_SMARTNOTIFICATION":true,"VIDEO_ID":"v1"}.
                            notifyAnalyticsEvent(analyticsEventType, getAllowedAnalyticsAttributes(metricsEventJSON));
                            break;
                        }
                    }
                    if (!canNotifyEvent) {
                        Logger.v(LOG_TAG, "Ignore notifying event="+eventName);
                    }
                }
            }catch(JSONException e){
                // Reached when the extra is not valid JSON or the re-parse in
                // getAllowedAnalyticsAttributes fails; the event is then dropped without notifying
                // anyone.
                Logger.e(LOG_TAG, "ERROR when notifying metrics event : ", e);
            }
        }
    }

    private VZBAnalyticsEventType getAllowedAnalyticsEventType(MetricsEvent metricsEvent, JSONObject eventAttributesJSON){
        VZBAnalyticsEventType allowedAnalyticsEventType = VZBAnalyticsEventType.VZBAnalyticsEventTypeUnsupported;
        // Any event not named in the switch keeps the Unsupported default.
        switch (metricsEvent){
            case CAST_INTRODUCTION_CARD_SHOWN:
                allowedAnalyticsEventType = VZBAnalyticsEventType.VZBAnalyticsEventTypeCastIntroductionCardShown;
                break;
            case SMART_INSTALL_CARD_SHOWN:
            case MULTI_DEVICE_SMART_INSTALL_CARD_SHOWN:
                allowedAnalyticsEventType = VZBAnalyticsEventType.VZBAnalyticsEventTypeSmartInstallCardShown;
                break;
            case DEVICE_SELECTION_CARD_SHOWN:
                allowedAnalyticsEventType = getAnalyticsEventTypeForDeviceSelection(eventAttributesJSON);
                break;
            case DEVICE_SELECTED:
                allowedAnalyticsEventType = VZBAnalyticsEventType.VZBAnalyticsEventTypeScreenDeviceSelected;
                break;
            case NEW_MOBILE_VIEW:
                allowedAnalyticsEventType = VZBAnalyticsEventType.VZBAnalyticsEventTypePlayOnPhoneSelected;
                break;
            case NEW_TV_VIEW:
                allowedAnalyticsEventType = VZBAnalyticsEventType.VZBAnalyticsEventTypePlayOnTVSelected;
                break;
            case CARD_DISMISSED:
                allowedAnalyticsEventType = VZBAnalyticsEventType.VZBAnalyticsEventTypeCardDismissed;
                break;
        }
        return allowedAnalyticsEventType;
    }

    /**
     * SDK_ENTRY_POINT decides the result. CAST_ICON gives the cast-icon type. SMART_PLAY gives the
     * smart-notification type when IS_FROM_SMARTNOTIFICATION is true, and the smart-play type
     * otherwise. A missing or unrecognised entry point falls back to the cast-icon type.
     */
    private VZBAnalyticsEventType getAnalyticsEventTypeForDeviceSelection(JSONObject eventJSON){
        String entryPoint = eventJSON.optString(MetricsProperties.Key.SDK_ENTRY_POINT.name());
        if(null != entryPoint){
            if(entryPoint.equals(EntryPointManager.EntryPoint.CAST_ICON.name())){
                return VZBAnalyticsEventType.VZBAnalyticsEventTypeCastIconDeviceSelectionCardShown;
            }else if(entryPoint.equals(EntryPointManager.EntryPoint.SMART_PLAY.name())){
                // optBoolean returns false when the key is missing, so the plain smart-play type
                // is chosen.
                if(eventJSON.optBoolean(MetricsProperties.Key.IS_FROM_SMARTNOTIFICATION.name())){
                    return VZBAnalyticsEventType.VZBAnalyticsEventTypeSmartNotificationDeviceSelectionCardShown;
                }else{
                    return VZBAnalyticsEventType.VZBAnalyticsEventTypeSmartPlayDeviceSelectionCardShown;
                }

            }
        }else{
            return VZBAnalyticsEventType.VZBAnalyticsEventTypeCastIconDeviceSelectionCardShown; // default value
        }
        return VZBAnalyticsEventType.VZBAnalyticsEventTypeCastIconDeviceSelectionCardShown; // default value
    }

    /**
     * Keys are removed from a re-parsed copy while iterating the original's keys, so the object
     * being iterated never changes.
     */
    private JSONObject getAllowedAnalyticsAttributes(JSONObject eventAttributesJSON) throws JSONException {
        String eventJSONString = eventAttributesJSON.toString();
        JSONObject allowedAttributesJSON = new JSONObject(eventJSONString);
        Iterator<?> keys = eventAttributesJSON.keys();
        while (keys.hasNext()){
            String key = (String) keys.next();
            boolean allowedAttributeNameMatched = false;
            // Exact, case-sensitive match against the enum names; each key is checked against up
            // to 13 allowed attributes.
            for(MetricsProperties.Key allowedAttribute : allowedMetricsAttributes){
                if(allowedAttribute.name().equals(key)){
                    allowedAttributeNameMatched = true;
                    break;
                }
            }
            if(!allowedAttributeNameMatched){
                allowedAttributesJSON.remove(key);
            }
        }
        return allowedAttributesJSON;
    }
}
