package tv.belsario.config.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One screen device type's entry in the app configuration ("screenDevices.<config name>"): the app
 * to launch on it, how to check and wake that app, the filters a discovered device must match and
 * its sync channel. mJson is the whole entry, for the keys read elsewhere (controllerInfo.*). A
 * default instance stands for a missing entry and holds empty values.
 */
public class ScreenDeviceConfig {

    public String mAppName = "";
    public String mAppStoreId = "";
    public String mDialName = "";
    public String mPackageName = "";
    public String mTargetAppId = "";
    public TargetAppType mTargetAppType = TargetAppType.APP;
    public String mAppStatusMethod = "";
    public String mAppWakeupMethod = "";
    public String mAppType = "";
    public String mLaunchDisabledErrorMessage = "";
    /** All of them must match: property name to regex */
    public ConcurrentHashMap<String, String> mFilters = new ConcurrentHashMap<>();
    /** A device matches when it matches every filter of any one group */
    public ArrayList<ArrayList<ConcurrentHashMap<String, String>>> mMutuallyExclusiveFilters = new ArrayList<>();
    public HashMap<String, String> mStreamInfo = new HashMap<>();
    public JSONObject mJson = new JSONObject();

    public ScreenDeviceConfig() {
    }

    ScreenDeviceConfig(JSONObject json) {
        mJson = json;
        mAppName = json.optString("appName");
        mAppStoreId = json.optString("appStoreId");
        mDialName = json.optString("dialName");
        mPackageName = json.optString("packageName");
        mTargetAppId = json.optString("targetAppId");
        mAppStatusMethod = json.optString("appStatusMethod");
        mAppWakeupMethod = json.optString("appWakeupMethod");
        mAppType = json.optString("appType");
        mLaunchDisabledErrorMessage = json.optString("launchDisabledErrorMessage");
        for (TargetAppType type : TargetAppType.values()) {
            if (type.name().equalsIgnoreCase(json.optString("targetAppType"))) {
                mTargetAppType = type;
            }
        }
        mFilters = deserializeFilters(json.optJSONArray("filters"));
        JSONArray groups = json.optJSONArray("mutuallyExclusiveFilters");
        for (int i = 0; null != groups && i < groups.length(); i++) {
            ArrayList<ConcurrentHashMap<String, String>> group = new ArrayList<>();
            JSONArray filters = groups.optJSONArray(i);
            for (int j = 0; null != filters && j < filters.length(); j++) {
                group.add(deserializeFilters(new JSONArray().put(filters.optJSONObject(j))));
            }
            mMutuallyExclusiveFilters.add(group);
        }
        JSONObject streamInfo = json.optJSONObject("streamInfo");
        if (null != streamInfo) {
            for (Iterator<String> keys = streamInfo.keys(); keys.hasNext(); ) {
                String key = keys.next();
                mStreamInfo.put(key, streamInfo.optString(key));
            }
        }
    }

    /**
     * @param filters [{"property": "modelName", "matcher": "regex"}, ...], may be null
     * @return property name to regex
     */
    public static ConcurrentHashMap<String, String> deserializeFilters(JSONArray filters) {
        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
        for (int i = 0; null != filters && i < filters.length(); i++) {
            JSONObject filter = filters.optJSONObject(i);
            if (null != filter) {
                map.put(filter.optString("property"), filter.optString("matcher"));
            }
        }
        return map;
    }

    public boolean isCCEnabled() {
        return mJson.optBoolean("ccEnabled");
    }

    /**
     * @return the rank of this device type when one is picked for the user; lower comes first
     */
    public int getPriority() {
        return mJson.optInt("priority");
    }

    public boolean hasSyncMethod() {
        return mJson.has("syncMethod");
    }

    public String getSyncMethod() {
        return mJson.optString("syncMethod");
    }

    /**
     * @return the entry's "syncChannel" ({"type", "channelId"}), or null when it has none
     */
    public SyncChannelConfig getSyncChannelConfig() {
        JSONObject channel = mJson.optJSONObject("syncChannel");
        return null == channel ? null : new SyncChannelConfig(channel.optString("type"), channel.optString("channelId"));
    }
}
