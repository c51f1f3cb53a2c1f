package tv.belsario.config.api;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.config.api.ui.UIConfig;
import tv.belsario.utils.Async;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Fetches the app's configuration for its app id from the cloud config service and answers
 * questions about it. GET base/v1/apps/appId answers {"data": {"items": [configuration],
 * "clientIP": caller's address}}; GET base/v1/ip answers {"data": {"clientIP": ...}}. The base is
 * the URLMode's, or the system property belsario.config.url when set (e.g. a local stand-in).
 * Fetch results reach the callbacks on the main thread. The configuration's keys: screenDevices
 * (config name to ScreenDeviceConfig entry; these are the allowed devices), ui, system, testMode
 * and the feature keys (e.g. discoveryModule.*, metricsParams.*).
 */
public class ConfigManager {

    private static final String LOG_TAG = "ConfigManager";
    private static final String URL_PROPERTY = "belsario.config.url";

    private static ConfigManager sInstance;

    private final List<ICommandCallback<SDKMode>> mFetchCallbacks = new CopyOnWriteArrayList<>();
    private Context mContext;
    private String mAppId = "";
    private boolean mIsInTestMode;
    private URLMode mUrlMode = URLMode.PRODUCTION;
    private volatile ConfigMode mConfigMode = ConfigMode.CONFIG_FETCH_NOT_STARTED_MODE;
    private volatile long mFetchStartTime;
    private volatile JSONObject mJson = new JSONObject();
    /** The configuration, null while there is none */
    private volatile JSONObject mItem;
    private volatile Map<String, ScreenDeviceConfig> mScreenDevices = Collections.emptyMap();
    private volatile UIConfig mUIConfig;
    private volatile SystemConfig mSystemConfig;
    private volatile String mIPv6Address;

    public static synchronized ConfigManager getInstance() {
        if (null == sInstance) {
            sInstance = new ConfigManager();
        }
        return sInstance;
    }

    /**
     * Keeps the app's settings. Nothing is fetched until fetchConfigInfo.
     *
     * @param isVerbose true turns the SDK's log to VERBOSE
     */
    public void initWithoutFetch(Context context, String appId, boolean isInTestMode, boolean isVerbose, URLMode urlMode) {
        mContext = context;
        mAppId = appId;
        mIsInTestMode = isInTestMode;
        mUrlMode = urlMode;
        if (isVerbose) {
            Logger.setLogLevel(Logger.TYPE.VERBOSE);
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Fetches the configuration in the background. On success it replaces the one held and the
     * callback and the added fetch callbacks get SDKMode.ACTIVE; on failure none is held any more.
     */
    public void fetchConfigInfo(final ICommandCallback<SDKMode> callback) {
        mConfigMode = ConfigMode.CONFIG_FETCH_IN_PROGRESS_MODE;
        mFetchStartTime = System.currentTimeMillis();
        String url = getBaseUrl(false) + "/v1/apps/" + Uri.encode(mAppId);
        Logger.i(LOG_TAG, "Fetching config from " + url);
        Async.AsyncHttp.getInstance().get(url, new Async.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Async.Header[] headers, byte[] body) {
                try {
                    setConfig(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                } catch (JSONException e) {
                    onFailure(statusCode, headers, body, e);
                    return;
                }
                Logger.i(LOG_TAG, "Config fetched, devices " + mScreenDevices.keySet());
                callback.onSuccess(SDKMode.ACTIVE);
                for (ICommandCallback<SDKMode> fetchCallback : mFetchCallbacks) {
                    fetchCallback.onSuccess(SDKMode.ACTIVE);
                }
            }

            @Override
            public void onFailure(int statusCode, Async.Header[] headers, byte[] body, Throwable error) {
                mItem = null;
                mJson = new JSONObject();
                mScreenDevices = Collections.emptyMap();
                mConfigMode = ConfigMode.NO_CONFIG_MODE;
                BelsarioError belsarioError = BelsarioError.newError("CONFIG_FETCH_FAILED", String.valueOf(error));
                Logger.w(LOG_TAG, "Config fetch failed: " + error);
                callback.onFailure(belsarioError);
                for (ICommandCallback<SDKMode> fetchCallback : mFetchCallbacks) {
                    fetchCallback.onFailure(belsarioError);
                }
            }
        });
    }

    /**
     * Asks the IPv6-only host for the phone's IPv6 address, in the background.
     */
    public void fetchIPv6Address() {
        Async.AsyncHttp.getInstance().get(getBaseUrl(true) + "/v1/ip", new Async.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Async.Header[] headers, byte[] body) {
                try {
                    mIPv6Address = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONObject("data").getString("clientIP");
                } catch (JSONException e) {
                    onFailure(statusCode, headers, body, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Async.Header[] headers, byte[] body, Throwable error) {
                Logger.w(LOG_TAG, "No IPv6 address: " + error);
            }
        });
    }

    public void addConfigFetchCallback(ICommandCallback<SDKMode> callback) {
        mFetchCallbacks.add(callback);
    }

    public void removeConfigFetchCallback(ICommandCallback<SDKMode> callback) {
        mFetchCallbacks.remove(callback);
    }

    public ConfigMode getConfigMode() {
        return mConfigMode;
    }

    public SDKMode getSdkMode() {
        return ConfigMode.CONFIG_SERVICE_MODE == mConfigMode ? SDKMode.ACTIVE : SDKMode.INACTIVE;
    }

    public long timeSinceConfigFetchStartedInSeconds() {
        return (System.currentTimeMillis() - mFetchStartTime) / 1000;
    }

    /**
     * @return true if init asked for test mode or the configuration sets "testMode"
     */
    public boolean isInTestMode() {
        JSONObject item = mItem;
        return mIsInTestMode || (null != item && item.optBoolean("testMode"));
    }

    public String getAppID() {
        return mAppId;
    }

    /**
     * @return the service's whole answer (keys data.items...), empty while no configuration is held
     */
    public JSONObject getJson() {
        return mJson;
    }

    /**
     * @param keyPath dotted path in the configuration, e.g. "discoveryModule.scanners.shouldSearchForWAN"
     * @return its value, false when it is absent or not a boolean
     */
    public boolean getFeatureBooleanConfig(String keyPath) {
        Object value = getFeature(keyPath);
        return value instanceof Boolean && (Boolean) value;
    }

    public int getFeatureIntegerConfig(String keyPath, int defaultValue) {
        Object value = getFeature(keyPath);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    /**
     * @return the device type's entry, or null when the device type is not allowed
     */
    public ScreenDeviceConfig getScreenDeviceConfig(String configName) throws ConfigDBException {
        requireConfig();
        return mScreenDevices.get(configName);
    }

    /**
     * @return the config names of the allowed device types
     */
    public Set<String> getAllowedDeviceSet() throws ConfigDBException {
        requireConfig();
        return Collections.unmodifiableSet(mScreenDevices.keySet());
    }

    public UIConfig getUIConfig() throws ConfigDBException {
        requireConfig();
        return mUIConfig;
    }

    public SystemConfig getSystemConfig() throws ConfigDBException {
        requireConfig();
        return mSystemConfig;
    }

    /**
     * @return the phone's address as the config service saw it
     */
    public String getExternalIPV4Address() throws ConfigDBException {
        requireConfig();
        return mJson.optJSONObject("data").optString("clientIP");
    }

    public String getIPv6Address() throws ConfigDBException {
        String address = mIPv6Address;
        if (null == address) {
            throw new ConfigDBException("IPv6 address not fetched");
        }
        return address;
    }

    private void setConfig(JSONObject json) throws JSONException {
        JSONObject item = json.getJSONObject("data").getJSONArray("items").getJSONObject(0);
        Map<String, ScreenDeviceConfig> screenDevices = new HashMap<>();
        JSONObject devices = item.optJSONObject("screenDevices");
        if (null != devices) {
            for (Iterator<String> names = devices.keys(); names.hasNext(); ) {
                String name = names.next();
                screenDevices.put(name, new ScreenDeviceConfig(devices.getJSONObject(name)));
            }
        }
        JSONObject system = item.optJSONObject("system");
        mUIConfig = new UIConfig(item.optJSONObject("ui"));
        mSystemConfig = new SystemConfig(null != system ? system : new JSONObject());
        mScreenDevices = screenDevices;
        mJson = json;
        mItem = item;
        mConfigMode = ConfigMode.CONFIG_SERVICE_MODE;
    }

    private void requireConfig() throws ConfigDBException {
        if (null == mItem) {
            throw new ConfigDBException("Config not fetched (" + mConfigMode + ")");
        }
    }

    private Object getFeature(String keyPath) {
        JSONObject node = mItem;
        String[] keys = keyPath.split("\\.");
        for (int i = 0; null != node && i < keys.length - 1; i++) {
            node = node.optJSONObject(keys[i]);
        }
        return null == node ? null : node.opt(keys[keys.length - 1]);
    }

    private String getBaseUrl(boolean ipv6) {
        String url = System.getProperty(URL_PROPERTY);
        if (null != url && !url.isEmpty()) {
            return url;
        }
        return ipv6 ? mUrlMode.mIPv6BaseUrl : mUrlMode.mBaseUrl;
    }
}
