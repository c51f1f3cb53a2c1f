package com.amazon.whisperlink.rcm;

import android.content.Context;

import com.amazon.whisperlink.platform.RemoteSettingsMonitor;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazon.whisperlink.util.StringUtil;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton that owns the remote configuration manager, its sync operation and the change
 * listeners.
 */
public class RemoteConfiguration {
    private static final String APP_CONFIG_ID = "arn:aws:remote-config:us-west-2:000000000000:appConfig:YOUR_APP_CONFIG_ID";
    private static final String NULL_CONFIGURATION = "NULL";

    /**
     * Names of the configuration attributes.
     */
    public static final String ATTRIBUTE_SSO_TYPE = "sso_type";
    public static final String ATTRIBUTE_DEVICE_ID = "device_id";
    public static final String ATTRIBUTE_ANDROID_VERSION = "android_version";
    public static final String ATTRIBUTE_WP_VERSION = "wp_version";

    private static final String TAG = RemoteConfiguration.class.getSimpleName();

    private RemoteConfigurationManager mManager = null;

    private ConfigurationSyncOperation mSyncOperation;

    // There may be several listeners, so they are kept in a list
    private final List<Listener> listeners = new LinkedList<>();

    private RemoteConfiguration() {}

    public static RemoteConfiguration getInstance() {
        return RemoteConfigurationHolder.INSTANCE;
    }
    /**
     * Initialization on demand holder idiom: thread-safe singleton initialization
     */
    private static class RemoteConfigurationHolder {
        private static final RemoteConfiguration INSTANCE = new RemoteConfiguration();
    }

    public void startSync(Listener listener) {
        // mSyncOperation is null until initializeConfiguration succeeds. Calling this earlier
        // throws NullPointerException.
        mSyncOperation.sync(listener);
    }

    public synchronized void onNetworkEvent(final NetworkStateSnapshot networkStateSnapshot) {
        if (mSyncOperation != null) {
          mSyncOperation.onNetworkEvent(networkStateSnapshot);
        }
    }

    /**
     * Initializes the Remote Configuration library. Once the manager has been created,
     * further calls have no effect.
     *
     * @param context the application context (mandatory)
     * @param attributes attributes to attach to the library
     * @param periodicSync true if remote configuration value shall be regularly updated.
     */
    public synchronized void initializeConfiguration(Context context, Map<String, String> attributes, boolean periodicSync) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        // Later calls keep the first manager and ignore their attributes and periodicSync.
        if (null != mManager) {
            Log.info(TAG, "RemoteConfigurationManager available");
        } else {
            Log.info(TAG, "RemoteConfigurationManager unavailable. Requesting createOrGet()");
            try {
                // Starts as an empty object. The sync operation treats an empty configuration as
                // "never synced".
                JSONObject defaultConfiguration = new JSONObject();
                mManager = RemoteConfigurationManager.forAppId(context, APP_CONFIG_ID)
                        .withDefaultConfiguration(defaultConfiguration).createOrGet();
                // Connects configuration to attributes.
                for (String key : attributes.keySet()) {
                    mManager.openAttributes().addAttribute(key, attributes.get(key));
                }
                Log.debug(TAG, "configuration attributes: " + mManager.openAttributes().getAllAttributes().toString());
                // Create a sync operation and store it into this object
                mSyncOperation = new ConfigurationSyncOperation(mManager, context, periodicSync);
            } catch (Exception e) {
                Log.error(TAG, "Unable to initialize configuration manager: ", e);
                mManager = null;
            }
        }
    }

    public interface Listener {
        /**
         * Notifies the listener that the remote configuration has been updated
         *
         * @param jsoConfig the updated remote configurations in string format
         */
        public void onConfigurationUpdated(String jsoConfig);
    }

    /**
     * Registers the listener for configuration changes and returns the current configuration.
     *
     * @param listener the {@link Listener}. If the object passed is null
     *            then no listener is registered.
     * @return the configuration in string format, or "{}" if it cannot be obtained
     */
    public String getConfiguration(Listener listener) {
        if (listener != null) {
            synchronized (listeners) {
                // The same listener is registered at most once.
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
        try {
          // Before initialization mManager is null. The exception is caught and "{}" is returned.
          String jsonConfig = mManager.openConfiguration().getAsJsonString();
          Log.debug(TAG, " getConfiguration(): " + jsonConfig);
          return jsonConfig;
        }  catch (Exception e) {
             Log.error(TAG, "Exception obtaining value from remote settings: " + e);
           }
        return "{}";
    }

    /**
     * Removes the listener from the callback list
     *
     * @param cb the callback registered
     */
    public void deregisterListener(Listener cb) {
        synchronized (listeners) {
            listeners.remove(cb);
        }
    }

    public void configurationUpdated(String jsonConfig) {
        // Callbacks run over a copy of the list taken under this lock, so a listener may add or
        // remove listeners inside its callback.
        List<Listener> snapshot;
        synchronized (listeners) {
            snapshot = new LinkedList<>(listeners);
        }
        for (Listener listener : snapshot) {
            listener.onConfigurationUpdated(jsonConfig);
        }
    }

    /**
     * Retrieve a value from the remote configuration store for a given key
     *  @param config  the configuration retrieved
     * @param ns the namespace in which to look
     * @param key the key in the namespace
     * @param defNsVal default value, also returned if there was any exception
     * @return the value, the default value, or null if the stored value is "NULL"
     */
    public static String getValue(String config, RemoteSettingsMonitor.Namespace ns, String key, String defNsVal) {
        // This runs outside the try, so a null ns throws instead of returning the default.
        String configLog = "getValue(): ns=" + ns.name() + " key=" + key + " def=" + defNsVal + " val=";
        try {
            if (config == null) {
                Log.debug(TAG, configLog + "<null config>");
                return defNsVal;
            }
            JSONObject configJson = new JSONObject(config);
            // True when the namespace is missing or explicitly JSON null. Both give the default.
            if (configJson.isNull(ns.name())) {
                Log.debug(TAG, configLog + "<cannot find>");
                return defNsVal;
            }
            JSONObject nameSpaceJson = configJson.getJSONObject(ns.name());
            // A missing key, or a namespace that is not an object, throws and falls through to the
            // default.
            String value = nameSpaceJson.getString(key);
            Log.debug(TAG, configLog + value);
            // The literal "NULL" yields null, not the default. So {"ns":{"k":"NULL"}} returns
            // null, while a missing "k" returns defNsVal.
            if (!StringUtil.sameString(value, NULL_CONFIGURATION))
                return value;
            else
                return null;
        } catch (Exception e) {
                Log.error(TAG, configLog + "<exception> " + e.getMessage());
                return defNsVal;
            }
    }
}
