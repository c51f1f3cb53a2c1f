/*
 * Turns a metrics event and its properties into one JSON text on the caller's thread, then sends
 * that text two ways: a local broadcast sent at once, and a POST queued on one background thread
 * shared by every instance. log reads the disable switch, the app id from ConfigManager and the
 * session's custom attributes on each call. post uses no instance state, so a queued send does not
 * depend on the object that queued it.
 */
package tv.belsario.metrics;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.workers.disable.MetricsDisableWorker;
import tv.belsario.utils.Logger;
import tv.belsario.utils.model.session.app.AppSessionModel;

/**
 * Sends each event as one flat JSON object {"EVENT": name, "APP_ID": app id, the app's custom
 * attributes (AppSessionModel), property: value...}:
 * POSTed to the metrics service in the background, and broadcast locally as the action
 * tv.belsario.METRICS_EVENT_NOTIFICATION with the JSON text in the extra
 * tv.belsario.EXTRA.METRICS_EVENT. The service's URL is the system property belsario.metrics.url
 * when set (e.g. a local stand-in). Nothing goes out while MetricsDisableWorker.disableAllEvents
 * is set. A failed POST is logged and dropped.
 */
public class BelsarioMetrics implements IMetrics {

    private static final String LOG_TAG = BelsarioMetrics.class.getSimpleName();
    private static final String DEFAULT_URL = "https://metrics.belsario.tv/v1/events";
    private static final String URL_PROPERTY = "belsario.metrics.url";
    private static final String ACTION_METRICS_EVENT = "tv.belsario.METRICS_EVENT_NOTIFICATION";
    private static final String EXTRA_METRICS_EVENT = "tv.belsario.EXTRA.METRICS_EVENT";
    private static final int TIMEOUT_MS = 10000;

    /**
     * Static and single-threaded: POSTs from all instances go out one at a time, in the order log
     * queued them, so a slow service delays the later ones instead of running them in parallel.
     */
    private static final ExecutorService sSender = Executors.newSingleThreadExecutor();

    private final Context mContext;
    private final ConfigManager mConfigManager;

    public BelsarioMetrics(Context context, ConfigManager configManager) {
        // Keeps the application context, so an Activity passed in is not held for the lifetime of
        // this object.
        mContext = context.getApplicationContext();
        mConfigManager = configManager;
    }

    @Override
    public void log(MetricsEvent event, MetricsProperties properties) {
        if (MetricsDisableWorker.disableAllEvents) {
            Logger.d(LOG_TAG, "Metrics disabled, dropping " + event.name());
            return;
        }
        // Later puts replace earlier ones with the same key: a property named like a custom
        // attribute wins over it, and either can replace EVENT or APP_ID. The text is fixed here,
        // so changes to properties after log returns are not sent.
        final String json;
        try {
            JSONObject object = new JSONObject();
            object.put("EVENT", event.name());
            object.put("APP_ID", mConfigManager.getAppID());
            JSONObject custom = AppSessionModel.getInstance().getCustomAttributes();
            for (Iterator<String> keys = custom.keys(); keys.hasNext(); ) {
                String key = keys.next();
                object.put(key, custom.get(key));
            }
            JSONObject values = properties.getProperties();
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                object.put(key, values.get(key));
            }
            json = object.toString();
        } catch (JSONException e) {
            Logger.e(LOG_TAG, "Cannot write " + event.name(), e);
            return;
        }
        LocalBroadcastManager.getInstance(mContext)
                .sendBroadcast(new Intent(ACTION_METRICS_EVENT).putExtra(EXTRA_METRICS_EVENT, json));
        sSender.execute(new Runnable() {
            @Override
            public void run() {
                post(json);
            }
        });
    }

    private static void post(String json) {
        // Read on every send, so setting the property takes effect from the next queued event.
        String url = System.getProperty(URL_PROPERTY, DEFAULT_URL);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Integer division keeps the hundreds digit: 204 gives 2 and passes, while 301 gives 3
            // and is logged. The response body is not read in either case.
            if (status / 100 != 2) {
                Logger.w(LOG_TAG, "Metrics service answered " + status);
            }
        } catch (IOException e) {
            // Connection, write and timeout errors end up here; the event is not retried.
            Logger.w(LOG_TAG, "Cannot send to " + url + ": " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
