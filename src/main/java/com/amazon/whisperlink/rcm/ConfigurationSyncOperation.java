/*
 * Runs remote configuration syncs through the manager and decides when the next one happens. The
 * constructor reads the interval bounds from the stored configuration. In periodic mode it then
 * either syncs at once or waits until the next-sync time saved in the default SharedPreferences.
 * startSync refuses to overlap syncs. Every manager callback ends in registerLastSyncTime, which
 * marks the sync finished, saves the next time, may arm a one-shot Timer task and notifies the
 * listener set by sync(). Before any sync has succeeded, onNetworkEvent forces a sync when a
 * connection appears.
 */
package com.amazon.whisperlink.rcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazonaws.mobileconnectors.remoteconfiguration.Configuration;
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ConfigurationSyncOperation {
    public static final long DEFAULT_SYNC_MAX_INTERVAL_MILLIS = TimeUnit.MILLISECONDS.convert(36, TimeUnit.HOURS);
    public static final long DEFAULT_SYNC_MIN_INTERVAL_MILLIS = TimeUnit.MILLISECONDS.convert(12, TimeUnit.HOURS);
    /**
     * After a failure the random interval is divided by this, so the default 12–36 h window
     * becomes 4–12 h.
     */
    public static final int DEFAULT_SYNC_FAILED_INTERVAL_DIVISOR = 3;
    private static final String TAG = ConfigurationSyncOperation.class.getSimpleName();
    public static final String KEY_NEXT_EXPECTED_SYNC_MILLIS = "nextExpectedSyncMillis";
    public static final String KEY_SYNC_MIN_INTERVAL_MILLIS = "configSyncMinIntervalMillis";
    public static final String KEY_SYNC_MAX_INTERVAL_MILLIS = "configSyncMaxIntervalMillis";
    public static final String KEY_SYNC_FAILED_INTERVAL_DIVISOR = "configSyncFailedIntervalDivisor";
    /**
     * Latched: once true it stays true, so the stored configuration is no longer opened to check.
     */
    private boolean anySyncSucceeded;
    private Context mContext;
    private RemoteConfigurationManager mManager;
    private Timer mTimer;
    private long minSyncInterval;
    private long maxSyncInterval;
    private int syncIntervalDivisor;
    /**
     * True while no sync is in flight; it starts true so the first startSync can proceed.
     */
    private boolean isSyncFinished;
    private boolean mPeriodicSync;
    /**
     * Holds only the latest pending task; each schedule replaces it.
     */
    private TimerTask mScheduledSyncTask;
    /**
     * A single listener, overwritten by each sync() call and notified after every finished sync,
     * success or failure.
     */
    private RemoteConfiguration.Listener listener;

    public ConfigurationSyncOperation(RemoteConfigurationManager manager, Context context, boolean periodicSync) {
        mManager = manager;
        mContext = context;
        mPeriodicSync = periodicSync;
        isSyncFinished = true;
        anySyncSucceeded = false;
        // The configuration can set its own sync cadence; missing keys fall back to the defaults
        // above.
        JSONObject configurationJson = mManager.openConfiguration().getAsJsonObject();
        minSyncInterval = configurationJson.optLong(KEY_SYNC_MIN_INTERVAL_MILLIS,
                DEFAULT_SYNC_MIN_INTERVAL_MILLIS);
        maxSyncInterval = configurationJson.optLong(KEY_SYNC_MAX_INTERVAL_MILLIS,
                DEFAULT_SYNC_MAX_INTERVAL_MILLIS);
        syncIntervalDivisor = configurationJson.optInt(KEY_SYNC_FAILED_INTERVAL_DIVISOR,
                DEFAULT_SYNC_FAILED_INTERVAL_DIVISOR);

        if (mPeriodicSync) {
            // With no stored configuration yet, sync immediately and ignore any saved time.
            if (!hasAnySyncSucceeded()) {
                startSync();
            } else {
                long nextExpectedSyncMillis = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext())
                    .getLong(KEY_NEXT_EXPECTED_SYNC_MILLIS, 0L);
                if (nextExpectedSyncMillis > System.currentTimeMillis()) {
                    // For example, a saved time 2 h ahead schedules the sync to run in 2 h.
                    scheduleNextSync(nextExpectedSyncMillis - System.currentTimeMillis());
                } else {
                    startSync();
                }
            }
        }
    }

        public synchronized void onNetworkEvent(final NetworkStateSnapshot networkStateSnapshot) {
            // Acts only before the first success; the pending timer task is cancelled so the sync
            // runs now instead of later.
            if (!hasAnySyncSucceeded() && networkStateSnapshot.isWifiOrEthernetOrMobileConnected()) {
                if (mScheduledSyncTask != null) {
                    mScheduledSyncTask.cancel();
                }
                startSync();
            }
        }

    public synchronized void sync(RemoteConfiguration.Listener callback) {
        listener = callback;
        startSync();
    }

        /**
         * Success is inferred from the stored configuration being non-null and non-empty.
         */
        private boolean hasAnySyncSucceeded() {
            if (!anySyncSucceeded) {
                JSONObject configurationJson = mManager.openConfiguration().getAsJsonObject();
                if (configurationJson != null &&
                        configurationJson.length() > 0) {
                    anySyncSucceeded = true;
                }
            }
            return anySyncSucceeded;
         }

    private synchronized void startSync() {
        // A request made while a sync is in flight is dropped, not queued; the finishing callback
        // reschedules.
        if (!isSyncFinished) {
            Log.info(TAG, "Last sync operation is not finished yet.");
            return;
        }
        // Cancels the pending timer task so it cannot fire a second sync on top of this one.
        unScheduleNextSync();
        isSyncFinished = false;
        Log.info(TAG, "Start sync");
            // Each of the four callbacks calls registerLastSyncTime; without it isSyncFinished
            // would stay false and block every later sync.
            mManager.sync(new ConfigurationSyncCallback() {
              @Override
              public void onConfigurationModified(Configuration syncedConfiguration) {
                  Log.info(TAG, "Sync successful. Received a modified configuration");
                  Log.debug(TAG, "New configuration:\n" + syncedConfiguration.getAsJsonString());
                  registerLastSyncTime(true);
                 // Only a modified configuration is broadcast to the singleton's registered
                 // listeners.
                 RemoteConfiguration.getInstance().configurationUpdated(syncedConfiguration.getAsJsonString());
              }

              @Override
              public void onConfigurationUnmodified(Configuration syncedConfiguration) {
                  Log.info(TAG, "Sync successful. Received an unmodified configuration");
                  registerLastSyncTime(true);
              }

              @Override
              public void onThrottle(long waitPeriodMillis) {
                  Log.warning(TAG, "Sync was throttled. Request ignored after exceeding frequency limit");
                  // A throttled request counts as a failure, so the next attempt uses the
                  // shortened interval.
                  registerLastSyncTime(false);
              }

              @Override
              public void onFailure(Exception e) {
                  Log.warning(TAG, "Synchronization failed", e);
                  registerLastSyncTime(false);
              }
          });
    }

    private void scheduleNextSync(long nextSyncTimeInterval) {
        Log.debug(TAG, "scheduleNextSync() time interval: " + nextSyncTimeInterval);
        // The Timer is created lazily on the first schedule and then reused.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        unScheduleNextSync();
        mScheduledSyncTask = new TimerTask() {
            @Override
            public void run() {
                startSync();
            }
        };
       // A one-shot delay: each run leads to a fresh schedule from registerLastSyncTime rather
       // than a fixed rate.
       mTimer.schedule(mScheduledSyncTask, nextSyncTimeInterval);
    }

    private void unScheduleNextSync() {
        if (mScheduledSyncTask != null) {
            mScheduledSyncTask.cancel();
        }
    }

    /**
     * Synchronized with startSync, so the finished flag and the rescheduling change together
     * relative to new sync requests.
     */
    private synchronized void registerLastSyncTime(boolean success) {
        isSyncFinished = true;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext()).edit();
        long now = System.currentTimeMillis();
        // Uniform in [min, max); with the defaults, a draw of 0.5 gives 12 h + 24 h × 0.5 = 24 h.
        long nextExpectedSyncTime = minSyncInterval + (long) ((maxSyncInterval - minSyncInterval) * (new Random()).nextDouble());
        if (!success) {
            // For example, 24 h / 3 = 8 h after a failure.
            nextExpectedSyncTime /= syncIntervalDivisor;
        }
        // Saved as an absolute time so a new instance can resume the schedule in its constructor.
        editor.putLong(KEY_NEXT_EXPECTED_SYNC_MILLIS, now + nextExpectedSyncTime);
        editor.commit();

        // In non-periodic mode only failures are retried; a success ends the schedule.
        if (mPeriodicSync || !success) {
            scheduleNextSync(nextExpectedSyncTime);
        }

        if (listener != null) {
           // The listener gets the currently stored configuration, even after a failed sync.
           listener.onConfigurationUpdated(mManager.openConfiguration().getAsJsonString());
        }
    }
}
