/*
 * Collects the properties of one event in a single JSONObject, filled by Key through put or by raw
 * string key through combine. getProperties hands out that same object, so a reader also sees
 * later puts.
 */
package tv.belsario.metrics;

import java.util.Collection;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Logger;

/**
 * The properties of one metrics event, as a JSON object keyed by Key names. Collections are kept
 * as JSON arrays; a null value removes the key.
 */
public class MetricsProperties {

    private static final String LOG_TAG = MetricsProperties.class.getSimpleName();

    /**
     * Property names; UNKNOWN, mobile and tablet are also screen-type values.
     */
    public enum Key {
        ALLOWED_SCREEN_DEVICES_LIST, ALL_SCREEN_DEVICES_LIST, AUTO_SELECTED, CANCELLATION_VALUE, CARD_NAME,
        CURRENT_STAGE, CURRENT_STAGE_TIME, EXTERNAL_IP_ADDRESS, FAILURE_REASON, FAILURE_VALUE, GEO_LAT,
        GEO_LONG, INSTALLABLE_SCREEN_DEVICES_LIST, IPV6_ADDRESS, IS_ALLOWED_SCREEN_DEVICE_AVAILABLE,
        IS_ANY_SCREEN_DEVICE_AVAILABLE, IS_FROM_SMARTNOTIFICATION, IS_SCREEN_DEVICE_SELECTED, NONE,
        PREVIOUS_STAGE_TIME, RECONNECTION, REMOTE_APP_IN_BACKGROUND, REMOTE_DEVICE_CURRENT_CARRIERS,
        REMOTE_DEVICE_REGISTERED_CARRIERS, REMOTE_DEVICE_SCREEN_TYPE, REMOTE_FRIENDLY_NAME,
        REMOTE_NETWORK_SESSION_ID, REMOTE_OS_VERSION, REMOTE_REFERRER, REMOTE_SDK_VERSION, REMOTE_SESSION_ID,
        SCREEN_ALLOWED_STATUS, SCREEN_APP_INSTALLED, SCREEN_DEVICE_FILTERED, SCREEN_DEVICE_ID,
        SCREEN_DEVICE_TYPE, SCREEN_DEVICE_VERSION, SCREEN_ETH_MAC_ADDRESS, SCREEN_FRIENDLY_NAME, SCREEN_IDFA,
        SCREEN_INTERNAL_IP, SCREEN_MAC_ADDRESS, SCREEN_MANUFACTURER, SCREEN_MODEL_NAME, SCREEN_MODEL_NUMBER,
        SCREEN_REQUIRES_APP_INSTALL, SCREEN_SERIAL_NUMBER, SCREEN_WIFI_BSSID, SCREEN_WIFI_MAC_ADDRESS,
        SCREEN_WIFI_SSID, SDK_ENTRY_POINT, SMART_PLAY_CARD_VISIBILITY, SOURCE_APPLICATION, SYNC_CHANNEL_ID,
        TIMEZONE, TOTAL_STAGE_TIME, UNKNOWN, USER_ACTION, VIA_SMART_PLAY, VIDEO_ID, VIDEO_IS_LIVE,
        VIDEO_TITLE, VZB_SCREEN_APP_ID, WANS, WIFIS, WIFI_BSSID, WIFI_CONNECTED, WIFI_ON_COUNT, WIFI_SSID,
        distinct_id, mobile, tablet
    }

    private final JSONObject mProperties = new JSONObject();

    public void put(Key key, Object value) {
        try {
            // The key is the constant's exact spelling from name(), e.g. GEO_LAT becomes "GEO_LAT"
            // and distinct_id stays lowercase. Any Collection, such as a List of ids, becomes a
            // JSONArray of its elements; other values go to JSONObject.put as given.
            mProperties.put(key.name(), (value instanceof Collection) ? new JSONArray((Collection<?>) value) : value);
        } catch (JSONException e) {
            Logger.w(LOG_TAG, "Not putting " + key + ": " + e.getMessage());
        }
    }

    /**
     * Copies every entry of the given object, whatever its key, over the ones held.
     */
    public void combine(JSONObject properties) {
        // Entries are copied one by one, so a failing key is logged and the rest still go in; a
        // key already held is overwritten by the incoming value.
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                mProperties.put(key, properties.get(key));
            } catch (JSONException e) {
                Logger.w(LOG_TAG, "Not combining " + key + ": " + e.getMessage());
            }
        }
    }

    public JSONObject getProperties() {
        // Returns the held object, not a copy: changes made through it change these properties.
        return mProperties;
    }
}
