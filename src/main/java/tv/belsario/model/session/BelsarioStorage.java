/*
 * Stores settings, pairing keys and a per-network cache of discovered services in one private
 * SharedPreferences file, through static get and put helpers. Public methods call instantiate
 * first, which opens the file from the application context once and keeps a single preferences
 * object and a single editor for all later calls. Writes use commit, so each one finishes before
 * its method returns. The service cache for a network is a count key plus numbered detail and type
 * keys built from the BSSID: putServiceTypeAndDetails writes them, getServiceDetails and
 * getServiceTypes read them back by index, and clearDevicesAndServices removes them by prefix.
 */
package tv.belsario.model.session;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.api.BelsarioContext;
import tv.belsario.model.types.services.ServiceInstance;
import tv.belsario.model.types.services.ServiceType;
import tv.belsario.sdkutils.cache.GuidUrlModel;
import tv.belsario.utils.Logger;

public class BelsarioStorage {

    private static final String LOG_TAG = BelsarioStorage.class.getSimpleName();

    private static final String KEY_SHOW_WALK_THROUGH = "key_show_walk_through";
    private static final String KEY_PREV_CONFIG_STATUS = "key_prev_config_status";
    private static final String KEY_DEVICE_SELECTION_TIME = "key_device_selection_time";
    private static final String KEY_SMART_PLAY_COUNT = "key_smart_play_count";
    private static final String KEY_BSSID_SAVED_SERVICE_DETAILS_PREFIX = "v1_key_bssid_saved_service_details_prefix_";
    private static final String KEY_BSSID_SAVED_SERVICE_TYPES_PREFIX = "v1_key_bssid_saved_service_types_prefix_";
    private static final String KEY_BSSID_SAVED_SERVICE_COUNT_PREFIX = "v1_key_bssid_saved_service_count_prefix_";

    private static final String KEY_UPDATE_CHECK_PERFORMED = "key_belsario_update_check_performed_";

    /**
     * Set once by instantiate and then reused; stays null while the application context is
     * unavailable, so later calls retry opening the file.
     */
    private static SharedPreferences mSharedPref = null;
    /**
     * One editor is shared by every method, so edits staged by one call but not yet committed are
     * written by the next commit from any method.
     */
    private static SharedPreferences.Editor mEditor = null;

    /**
     * Locks on the class so concurrent first calls open the preferences only once; either field
     * being null triggers a fresh open, which replaces both together.
     */
    private static void instantiate(){
        synchronized (BelsarioStorage.class){
            if(mSharedPref == null || mEditor == null) {
                Context applicationContext = BelsarioContext.getInstance().getApplicationContext();
                if (null != applicationContext) {
                    mSharedPref = applicationContext.getSharedPreferences("clasp_local_preferences", Context.MODE_PRIVATE);
                    mEditor = mSharedPref.edit();
                }
            }
        }
    }

    public static boolean contains(String key) {
        instantiate();
        return mSharedPref.contains(key);
    }

    public static void putString(String key, String val) {
        instantiate();
        mEditor.putString(key, val).commit();
    }

    public static String getString(String key) {
        instantiate();
        return mSharedPref.getString(key, "");
    }

    public static void putInt(String key, int val) {
        instantiate();
        mEditor.putInt(key, val).commit();
    }

    public static int getInt(String key) {
        instantiate();
        return mSharedPref.getInt(key, 0);
    }

    public static void putLong(String key, long val) {
        instantiate();
        mEditor.putLong(key, val).commit();
    }

    public static long getLong(String key) {
        instantiate();
        return mSharedPref.getLong(key, 0);
    }

    public static void putFloat(String key, float val) {
        instantiate();
        mEditor.putFloat(key, val).commit();
    }

    public static float getFloat(String key) {
        instantiate();
        return mSharedPref.getFloat(key, 0);
    }

    public static void putBoolean(String key, boolean val) {
        instantiate();
        mEditor.putBoolean(key, val).commit();
    }

    public static boolean getBoolean(String key) {
        instantiate();
        return mSharedPref.getBoolean(key, false);
    }

    /**
     * Stored as plain JSON text under the key, so getString on the same key returns the serialized
     * object.
     */
    public static void putJSONObject(String key, JSONObject val) {
        instantiate();
        mEditor.putString(key, val.toString()).commit();
    }

    /**
     * A missing key yields the default "", which JSONObject cannot parse; that case and any
     * malformed text are logged and turned into an empty object.
     */
    public static JSONObject getJSONObject(String key) {
        instantiate();
        String json = mSharedPref.getString(key, "");
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            Logger.w(LOG_TAG, e.getLocalizedMessage());
            return new JSONObject();
        }
    }

    /**
     * The whole map is serialized with Gson into one string value, replacing any earlier map under
     * the same key.
     */
    public static void putGuidUrlMap(@NonNull String key, @NonNull HashMap<String, GuidUrlModel> guidUrlMap) {
        instantiate();
        String json = new Gson().toJson(guidUrlMap);
        Logger.d(LOG_TAG, "putGuidUrlMap = " + json);
        mEditor.putString(key, json).commit();
    }

    @NonNull
    public static HashMap<String, GuidUrlModel> getGuidUrlMap(@NonNull String key) {
        instantiate();
        String json = mSharedPref.getString(key, "");
        Logger.d(LOG_TAG, "getGuidUrlMap = " + json);
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, GuidUrlModel>>() {
        }.getType();
        HashMap<String, GuidUrlModel> lstGuidUrlMap = new HashMap<>();
        // The stored default is "", never null, so this branch always runs; Gson returns null for
        // empty text, which the fallback below turns into an empty map.
        if (json != null) {
            lstGuidUrlMap = gson.fromJson(json, type);
            if (lstGuidUrlMap == null) {
                lstGuidUrlMap = new HashMap<>();
            }
        }
        return lstGuidUrlMap;
    }

    /**
     * Removal is staged on the shared editor and then written by a separate commit call.
     */
    public static void removeKey(String key) {
        instantiate();
        mEditor.remove(key);
        mEditor.commit();
    }

    /**
     * Wipes every key in the file, including walkthrough, pairing and cache entries.
     */
    @VisibleForTesting
    public static void clearAll() {
        instantiate();
        mEditor.clear().commit();
    }

    //////////////////////////////////
    // Keyed Specific Functions
    //////////////////////////////////

    /** Smartcast Auth Code **/
    private static final String KEY_SMARTCAST_AUTH_PREFIX = "key_smartcast_auth_prefix_";

    /**
     * Keys are per service, e.g. serviceID "tv1" is stored under "key_smartcast_auth_prefix_tv1".
     */
    public static void setSmartcastAuthCode(String serviceID, String key) {
        instantiate();
        mEditor.putString(KEY_SMARTCAST_AUTH_PREFIX + serviceID, key).commit();
    }

    /**
     * Unlike the other getters, this returns null for a null ID, for a file that could not be
     * opened, and for a missing code.
     */
    public static String getSmartcastAuthCode(String serviceID) {
        if (null == serviceID) { // if serviceID null, just return null
            return null;
        }
        instantiate();
        if (null == mSharedPref) { // if mSharedPref null, just return null
            return null;
        }
        return mSharedPref.getString(KEY_SMARTCAST_AUTH_PREFIX + serviceID, null);
    }

    /** webOS PIN Key **/
    private static final String KEY_WEBOS_PIN_PREFIX = "key_webos_pin_prefix_";

    public static void setWebOSPinKey(String serviceID, String key) {
        instantiate();
        mEditor.putString(KEY_WEBOS_PIN_PREFIX + serviceID, key).commit();
    }

    /**
     * Returns the text "NONE" rather than null or "" when no key is saved for this service.
     */
    public static String getWebOSPinKey(String serviceID) {
        instantiate();
        return mSharedPref.getString(KEY_WEBOS_PIN_PREFIX + serviceID, "NONE");
    }

    /** Netcast PIN Key **/
    private static final String KEY_NETCAST_PIN_PREFIX = "key_netcast_pin_prefix_";

    public static void setNetCastPinKey(String serviceID, String key) {
        instantiate();
        mEditor.putString(KEY_NETCAST_PIN_PREFIX + serviceID, key).commit();
    }

    public static String getNetCastPinKey(String serviceID) {
        instantiate();
        return mSharedPref.getString(KEY_NETCAST_PIN_PREFIX + serviceID, "NONE");
    }


    /**
     * Convenience Methods
     */

    // WalkThrough
    public static void setShowWalkThrough(boolean showWalkThrough) {
        instantiate();
        mEditor.putBoolean(KEY_SHOW_WALK_THROUGH, showWalkThrough).commit();
    }

    /**
     * Defaults to true, so the walkthrough shows until setShowWalkThrough(false) is stored.
     */
    public static boolean shouldShowWalkThrough() {
        instantiate();
        return mSharedPref.getBoolean(KEY_SHOW_WALK_THROUGH, true);
    }

    // Config Status
    public static void setPrevConfigStatus(boolean status) {
        instantiate();
        mEditor.putBoolean(KEY_PREV_CONFIG_STATUS, status).commit();
    }

    /**
     * Defaults to true when nothing has been stored yet.
     */
    public static boolean getPrevConfigStatus() {
        instantiate();
        return mSharedPref.getBoolean(KEY_PREV_CONFIG_STATUS, true);
    }

    // Device Selection Time
    public static void setDeviceSelectionTime(Long time) {
        instantiate();
        mEditor.putLong(KEY_DEVICE_SELECTION_TIME, time).commit();
    }

    public static Long getDeviceSelectionTime() {
        instantiate();
        return mSharedPref.getLong(KEY_DEVICE_SELECTION_TIME, 0L);
    }

    // Smart Play Count
    public static void setSmartPlayCount(int count) {
        instantiate();
        mEditor.putInt(KEY_SMART_PLAY_COUNT, count).commit();
    }

    public static int getSmartPlayCount() {
        instantiate();
        return mSharedPref.getInt(KEY_SMART_PLAY_COUNT, 0);
    }

    /**
     * Writes 0 explicitly; reading a missing key returns the same 0.
     */
    public static void resetSmartPlayCount() {
        instantiate();
        mEditor.putInt(KEY_SMART_PLAY_COUNT, 0).commit();
    }

    // Local Cache of Devices & Services
    public static ArrayList<ServiceType> getServiceTypes(String bssid) {
        instantiate();

        // For bssid "aa" the count key is "v1_key_bssid_saved_service_count_prefix_aa", and the
        // type at index 2 is "v1_key_bssid_saved_service_types_prefix_aa_2".
        String KEY_SAVED_SERVICE_COUNT = BelsarioStorage.KEY_BSSID_SAVED_SERVICE_COUNT_PREFIX + bssid;
        String KEY_SAVED_SERVICE_TYPES = BelsarioStorage.KEY_BSSID_SAVED_SERVICE_TYPES_PREFIX + bssid + "_";

        ArrayList<ServiceType> serviceTypes = new ArrayList<>();
        int count = mSharedPref.getInt(KEY_SAVED_SERVICE_COUNT, 0);
        if (count > 0) logServiceTypesHeader("Getting Service Types");
        for (int i = 0; i < count; i++) {
            String keyServiceType = KEY_SAVED_SERVICE_TYPES + i;
            String serviceType = mSharedPref.getString(keyServiceType, "");
            try {
                serviceTypes.add(i, ServiceType.valueOf(serviceType));
                Logger.d(LOG_TAG, "(" + i + "): " + serviceType);
            } catch (IllegalArgumentException e) {
                Logger.e(LOG_TAG, String.format(Locale.US, "(%d): error: %s", i, e.getLocalizedMessage()));
            }
        }
        return serviceTypes;
    }

    /**
     * Returns one JSON string per index from 0 to count minus 1; a missing detail key comes back
     * as "", and each entry is parsed only to log it.
     */
    public static ArrayList<String> getServiceDetails(String bssid) {
        instantiate();

        String KEY_SAVED_SERVICE_COUNT = BelsarioStorage.KEY_BSSID_SAVED_SERVICE_COUNT_PREFIX + bssid;
        String KEY_SAVED_SERVICE_DETAILS = BelsarioStorage.KEY_BSSID_SAVED_SERVICE_DETAILS_PREFIX + bssid + "_";

        ArrayList<String> serviceDetails = new ArrayList<>();
        int count = mSharedPref.getInt(KEY_SAVED_SERVICE_COUNT, 0);
        if (count > 0) logServiceDetailsHeader("Getting Service Details");
        for (int i = 0; i < count; i++) {
            String keyServiceDetails = KEY_SAVED_SERVICE_DETAILS + i;
            String serviceDetail = mSharedPref.getString(keyServiceDetails, "");
            serviceDetails.add(i, serviceDetail);
            logServiceReadWrite(serviceDetail, String.valueOf(i));
        }
        return serviceDetails;
    }

    /**
     * Both maps are matched by key, so the detail and type stored at the same index describe the
     * same service; the count comes from serviceDetails alone.
     */
    public static void putServiceTypeAndDetails(String bssid, HashMap<String, String> serviceDetails, HashMap<String, String> serviceTypes) {
        instantiate();

        String KEY_SAVED_SERVICE_COUNT = BelsarioStorage.KEY_BSSID_SAVED_SERVICE_COUNT_PREFIX + bssid;
        String KEY_SAVED_SERVICE_DETAILS = BelsarioStorage.KEY_BSSID_SAVED_SERVICE_DETAILS_PREFIX + bssid + "_";
        String KEY_SAVED_SERVICE_TYPES = BelsarioStorage.KEY_BSSID_SAVED_SERVICE_TYPES_PREFIX + bssid + "_";

        // Numbered keys at or beyond the new count from an earlier, larger save are not removed
        // here, but the readers stop at this count and never reach them.
        int count = serviceDetails.size();
        int index = 0;
        mEditor.putInt(KEY_SAVED_SERVICE_COUNT, count);

        if (serviceDetails.keySet().size() > 0) logServiceDetailsHeader("Putting Service Type and Details");
        // Indexes follow the HashMap's iteration order, so the order of saved services is not
        // stable across saves; e.g. three entries become indexes 0, 1 and 2.
        for (String key : serviceDetails.keySet()) {
            String detail = serviceDetails.get(key), type = serviceTypes.get(key);
            String detailKey = KEY_SAVED_SERVICE_DETAILS + index, typeKey = KEY_SAVED_SERVICE_TYPES + index;

            mEditor.putString(detailKey, detail);
            mEditor.putString(typeKey, type);

            logServiceReadWrite(detail, String.valueOf(index));
            index++;
        }

        // The count and every numbered key are written together by this single commit.
        mEditor.commit();
    }

    /**
     * Only the presence of the version-specific key matters, not its value; e.g. version "2.1"
     * checks "key_belsario_update_check_performed_2.1".
     */
    public static boolean alreadyPerformedUpdateCheck(String currentVersion) {
        instantiate();
        String updateKey = KEY_UPDATE_CHECK_PERFORMED + currentVersion;
        return mSharedPref.contains(updateKey);
    }

    /**
     * Marks the check as done for this version only, so a different version string starts
     * unmarked.
     */
    public static void performUpdate(String currentVersion) {
        instantiate();
        String updateKey = KEY_UPDATE_CHECK_PERFORMED + currentVersion;
        mEditor.putBoolean(updateKey, true).commit();
    }

    public static void clearDevicesAndServices() {
        instantiate();
        // Keys are collected first and removals are staged on the editor, so the set being
        // iterated is not modified during the loop.
        Set<String> keys = mSharedPref.getAll().keySet();
        for (String key : keys) {
            if (key.startsWith(KEY_BSSID_SAVED_SERVICE_DETAILS_PREFIX) || key.startsWith(KEY_BSSID_SAVED_SERVICE_TYPES_PREFIX) ||
                    key.startsWith(KEY_BSSID_SAVED_SERVICE_COUNT_PREFIX)) {
                mEditor.remove(key);
            }
        }
        mEditor.commit();

        // Runs after the commit above and reuses the preferences opened by instantiate, since the
        // helper does not open them itself.
        clearDeprecatedDevicesAndServices();
    }

    private static void clearDeprecatedDevicesAndServices() {
        // These locals hide the class constants of the same names, so the checks below match the
        // older "ssid" prefixes rather than the current "bssid" ones.
        String KEY_BSSID_SAVED_SERVICE_DETAILS_PREFIX = "v1_key_ssid_saved_service_details_prefix_";
        String KEY_BSSID_SAVED_SERVICE_TYPES_PREFIX = "v1_key_ssid_saved_service_types_prefix_";
        String KEY_BSSID_SAVED_SERVICE_COUNT_PREFIX = "v1_key_ssid_saved_service_count_prefix_";

        Set<String> keys = mSharedPref.getAll().keySet();
        for (String key : keys) {
            if (key.startsWith(KEY_BSSID_SAVED_SERVICE_DETAILS_PREFIX) || key.startsWith(KEY_BSSID_SAVED_SERVICE_TYPES_PREFIX) ||
                    key.startsWith(KEY_BSSID_SAVED_SERVICE_COUNT_PREFIX)) {
                mEditor.remove(key);
            }
        }
        mEditor.commit();
    }

    /**
     * Logs
     */
    private static void logServiceTypesHeader(String additional) {
        Logger.v(LOG_TAG, "======================================");
        Logger.v(LOG_TAG, additional);
        Logger.v(LOG_TAG, "======================================");
    }

    /**
     * Prints a fixed-width column header matching the rows written by logServiceReadWrite; the
     * template has eleven padded columns, one per label.
     */
    private static void logServiceDetailsHeader(String additional) {
        String template = "%-5s %-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %-20s\n";
        String logMessage = String.format(template, "INDEX", "STA", "FRIENDLY NAME", "TYPE", "MANUFACTURER",
                "MODEL NAME", "MODEL NUMBER", "IP ADDRESS", "STG ID", "MAP ID", "SERVICE UUID");
        String dividers = String.format(template, "=====", "===", "=============", "====", "============",
                "==========", "============", "==========", "======", "======", "============");

        Logger.v(LOG_TAG, "======================================");
        Logger.v(LOG_TAG, additional);
        Logger.v(LOG_TAG, "======================================");
        Logger.v(LOG_TAG, logMessage);
        Logger.v(LOG_TAG, dividers);
    }

    /**
     * Parses the stored JSON only for logging; single-digit indexes are zero-padded, e.g. "3"
     * becomes "03" while "12" stays as it is.
     */
    private static void logServiceReadWrite(String serviceAsJSONString, String index) {
        ServiceInstance service = new ServiceInstance();
        service.fromJSON(serviceAsJSONString);
        Logger.v(LOG_TAG, service.toShortString(index.length() == 1 ? "0" + index : index));
    }
}
