package com.amazonaws.mobileconnectors.remoteconfiguration;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in of the AWS Mobile SDK's remote configuration manager (not on Maven Central). sync()
 * fetches, on a thread of its own, GET {belsario.remoteconfig.url}/{url-encoded app config id}
 * (stubs/src/stubs/RemoteConfigServer.java serves it) and keeps the JSON object it returns.
 */
public class RemoteConfigurationManager {
    public static final String URL_PROPERTY = "belsario.remoteconfig.url";

    private final String mAppConfigId;
    private final Attributes mAttributes = new Attributes();
    private volatile Configuration mConfiguration;

    private RemoteConfigurationManager(String appConfigId, JSONObject defaultConfiguration) {
        mAppConfigId = appConfigId;
        mConfiguration = new Configuration(defaultConfiguration);
    }

    public static Builder forAppId(Context context, String appConfigId) {
        return new Builder(appConfigId);
    }

    public Attributes openAttributes() {
        return mAttributes;
    }

    public Configuration openConfiguration() {
        return mConfiguration;
    }

    /** Modified means that the fetched JSON differs from the configuration held. */
    public void sync(final ConfigurationSyncCallback callback) {
        new Thread(() -> {
            Configuration fetched;
            try {
                URL url = new URL(System.getProperty(URL_PROPERTY) + "/"
                        + URLEncoder.encode(mAppConfigId, "UTF-8"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
                }
                try (InputStream in = connection.getInputStream()) {
                    fetched = new Configuration(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                }
            } catch (Exception e) {
                callback.onFailure(e);
                return;
            }
            boolean modified = !fetched.getAsJsonString().equals(mConfiguration.getAsJsonString());
            mConfiguration = fetched;
            if (modified) {
                callback.onConfigurationModified(fetched);
            } else {
                callback.onConfigurationUnmodified(fetched);
            }
        }).start();
    }

    public static class Builder {
        private final String mAppConfigId;
        private JSONObject mDefaultConfiguration = new JSONObject();

        Builder(String appConfigId) {
            mAppConfigId = appConfigId;
        }

        public Builder withDefaultConfiguration(JSONObject configuration) {
            mDefaultConfiguration = configuration;
            return this;
        }

        /**
         * Builds a new manager on each call in this stub, unlike the AWS SDK, which returns the
         * manager already made for that app config id.
         */
        public RemoteConfigurationManager createOrGet() {
            return new RemoteConfigurationManager(mAppConfigId, mDefaultConfiguration);
        }
    }

    /** Named values about this app, kept by the manager. */
    public static class Attributes {
        private final Map<String, String> mAttributes = new LinkedHashMap<>();

        public void addAttribute(String name, String value) {
            mAttributes.put(name, value);
        }

        public Map<String, String> getAllAttributes() {
            return mAttributes;
        }
    }
}
