/*
 * Watches a device's sync-video connection and tells a DisconnectionListener when it is lost.
 * startMonitoring resets the state, registers receivers that resume or pause on app foreground and
 * background broadcasts, and schedules onInactivityCheck every 2 seconds. When the time since the
 * last sync message passes the mode's inactivity timeout, a sync hello check and an app check
 * start together. Each is wrapped in a MetaCommand with 50 retries and an overall timeout. A sync
 * success cancels both checks and ends the round; a failure of either check cancels both, calls
 * onSyncDisconnected once, and stops monitoring.
 */
package tv.belsario.model.controllers.devices.extensions.disconnection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import tv.belsario.api.BelsarioContext;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.services.sync.extensions.connection.SyncCheckHelloCommand;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.MetaCommand;
import tv.belsario.utils.BelsarioError;

/**
 * Handles checking the connection status of a device.
 * Will notify when the sync connection to the device is lost.
 */
public class DisconnectionMonitor {

    public static final String LOG_TAG = "DisconnectionMonitor";

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CHECKING,
            CHECK_SUCCESS,
            CHECK_FAILURE,
            NOT_CHECKING})
    public @interface ConnectionCheckStatus { }
    /**
     * These codes are stored in mSyncCheckStatus and mAppCheckStatus, which are read only by
     * toString through getStatusString for logging.
     */
    public static final int CHECKING = 1;
    public static final int CHECK_SUCCESS = 2;
    public static final int CHECK_FAILURE = 3;
    public static final int NOT_CHECKING = 4;

    /**
     * This class calls only onSyncDisconnected, from onFailure, whichever of the two checks fails.
     */
    public interface DisconnectionListener {
        void onSyncDisconnected();
        void onAppDisconnected();
    }

    /**
     * Period of the fixed-rate timer in resumeMonitoring; the first tick runs with no delay.
     */
    private static final int INACTIVITY_CHECK_INTERVAL = 2000; // 2 seconds

    public DeviceController mMonitoredDeviceClient;

    // schedules the periodic inactivity check
    private Future mInactivityCheckTimerTask;

    /**
     * Recomputed on every tick as ACTIVE or PASSIVE; it starts as PASSIVE and is never set to
     * FIRST_TIME.
     */
    private ConnectionCheckMode mMode;
    // time since the last message received from the sync-video service
    private long mGap;

    /**
     * Guard that keeps later ticks from starting a second round while one is running; cleared by a
     * sync success and by pauseMonitoring.
     */
    private boolean mIsDoingResponsivenessChecks;

    private BroadcastReceiver mApplicationForegroundReceiver;
    private BroadcastReceiver mApplicationBackgroundReceiver;

    private Command mSyncCheckCommand;
    private Command mAppCheckCommand;

    /**
     * Until a check of each kind has succeeded, its overall timeout comes from FIRST_TIME;
     * startMonitoring resets both flags to false.
     */
    private boolean mSyncCheckSucceededOnce;
    private boolean mAppCheckSucceededOnce;

    private int mSyncCheckStatus;
    private int mAppCheckStatus;

    private DisconnectionListener mDisconnectionListener;

    /**
     * Stores the current mode the connection monitor is in. Different modes will have different
     * timeout values.
     *
     * All values are in milliseconds.
     */
    private enum ConnectionCheckMode {
        //mInactiveTimeout, mDeviceResponseTimeout, mSyncResponseTimeout
        ACTIVE(5000, 10000, 30000), // video is playing
        PASSIVE(5000, 10000, 30000), // video is not playing
        /**
         * Only this constant's device and sync timeouts are read, by getDeviceTimeout and
         * getSyncTimeout.
         */
        FIRST_TIME(5000, 60000, 60000); // no check has succeeded yet

        long inactiveTimeout;
        long deviceTimeout;
        long syncTimeout;

        ConnectionCheckMode(long tInactiveTimeout, long tDeviceResponseTimeout, long tSyncResponseTimeout) {
            inactiveTimeout = tInactiveTimeout;
            deviceTimeout = tDeviceResponseTimeout;
            syncTimeout = tSyncResponseTimeout;
        }
    }

    /**
     * Monitoring does not start here; startMonitoring must be called.
     */
    public DisconnectionMonitor(DeviceController monitoredDeviceClient) {
        this.mMonitoredDeviceClient = monitoredDeviceClient;
        this.mMode = ConnectionCheckMode.PASSIVE;
    }

    /**
     * Begins monitoring the device for inactivity, and sets the listener for disconnections.
     */
    public void startMonitoring(DisconnectionListener listener) {

        Logger.i(LOG_TAG, "Start Monitoring " + mMonitoredDeviceClient);

        // Stopping first cancels any earlier timer and checks and unregisters the old receivers,
        // so a repeated start does not leave duplicates running.
        stopMonitoring();

        mSyncCheckStatus = NOT_CHECKING;
        mAppCheckStatus = NOT_CHECKING;

        mSyncCheckSucceededOnce = false;
        mAppCheckSucceededOnce = false;

        // Must come after stopMonitoring, because stopMonitoring clears the listener.
        mDisconnectionListener = listener;

        // register for the application states to handle app going in and out of the background
        registerApplicationStateReceivers();

        resumeMonitoring();
    }

    /**
     * Stops the inactivity check and responsiveness checks
     */
    public void stopMonitoring() {

        Logger.i(LOG_TAG, "Stop Monitoring " + mMonitoredDeviceClient);

        pauseMonitoring();

        mDisconnectionListener = null;

        unregisterApplicationStateReceivers();
    }

    private void resumeMonitoring() {

        Logger.i(LOG_TAG, "Resume Monitoring " + mMonitoredDeviceClient);

        // The null check keeps a foreground broadcast that arrives while the timer runs from
        // scheduling a second timer.
        if (null == mInactivityCheckTimerTask) {
            mInactivityCheckTimerTask = AsyncManager.scheduleTaskAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    onInactivityCheck();
                }
            }, 0, INACTIVITY_CHECK_INTERVAL, TimeUnit.MILLISECONDS);
        }
    }

    private void pauseMonitoring() {

        Logger.i(LOG_TAG, "Pause Monitoring " + mMonitoredDeviceClient);

        // Cancels in-flight checks and clears the round flag so the next resume can start a fresh
        // round; the listener and the receivers stay in place.
        if (null != mAppCheckCommand) {
            mAppCheckCommand.cancel();
        }

        if (null != mSyncCheckCommand) {
            mSyncCheckCommand.cancel();
        }

        mIsDoingResponsivenessChecks = false;

        if (null != mInactivityCheckTimerTask) {
            // Passing true allows a tick that is already running to be interrupted.
            mInactivityCheckTimerTask.cancel(true);
            mInactivityCheckTimerTask = null;
        }
    }

    /**
     * Checks to see if connection to the device is still active, and starts network
     * responsiveness checks if needed
     */
    private void onInactivityCheck() {
        Logger.d(LOG_TAG, "onInactivityCheck() " + toString());

        // Use the active mode while video is playing
        mMode = mMonitoredDeviceClient.isVideoPlaying() ? ConnectionCheckMode.ACTIVE : ConnectionCheckMode.PASSIVE;
        mGap = mMonitoredDeviceClient.getSyncVideoClient().getTimeSinceLastMessage();

        // Start checking to see if the device and sync services are responsive
        if (mGap > getInactivityTimeout()) {
            doResponsivenessChecks();
        }

        Logger.v(LOG_TAG, toString());
    }

    /**
     * Checks to see if the device is responsive
     */
    private void doResponsivenessChecks() {
        // Reached on every tick while a round is running, because the gap keeps growing until a
        // sync success or a failure ends the round.
        if (mIsDoingResponsivenessChecks){
            return;
        }
        mIsDoingResponsivenessChecks = true;
        mAppCheckStatus = CHECKING;
        mSyncCheckStatus = CHECKING;

        // Both checks start together; neither waits for the other.
        checkSync();
        checkApp();
    }

    /**
     * Checks to see if the sync service is responsive
     */
    private void checkSync() {
        Logger.d(LOG_TAG, "Checking sync status");
        mSyncCheckStatus = CHECKING;

        SyncCheckHelloCommand command = new SyncCheckHelloCommand(mMonitoredDeviceClient.getSyncVideoClient());
        // Each hello attempt has 4 s. The wrapper's overall limit is 60000 ms until a sync check
        // has succeeded and 30000 ms after that (see getSyncTimeout).
        command.setTimeout(4000L);

        mSyncCheckCommand =
                new MetaCommand<Boolean>(command)
                .setTimeout(getSyncTimeout())
                .setRetries(50);

        mSyncCheckCommand.execute(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                onSyncSuccess();
            }

            @Override
            public void onFailure(BelsarioError error) {
                onSyncCheckFailure();
            }
        });
    }

    /**
     * Checks to see if the receiving app is responsive
     */
    private void checkApp() {
        Logger.d(LOG_TAG, "Checking app status");
        Command command;

        // Levels 1 and 3 use AppStatusCheckCommand, level 2 uses IsAnyAppRunningCheckCommand, and
        // any other level has no app check.
        switch (mMonitoredDeviceClient.getResponsivenessCheckLevel()) {
            case 1:
            case 3:
                command = new AppStatusCheckCommand(mMonitoredDeviceClient);
                break;

            case 2:
                command = new IsAnyAppRunningCheckCommand(mMonitoredDeviceClient);
                break;

            default:
                command = null;
        }

        // With no app check, the field is cleared so that onSyncSuccess and onFailure do not
        // cancel a stale command, and the app side counts as passed.
        if (null == command) {
            mAppCheckCommand = null;
            onAppCheckSuccess();
            return;
        }

        command.setTimeout(4000L);

        mAppCheckCommand =
                new MetaCommand<Boolean>(command)
                .setTimeout(getDeviceTimeout())
                .setRetries(50);

        // The callback is raw because command is a raw Command.
        mAppCheckCommand.execute(new ICommandCallback() {
            @Override
            public void onSuccess(Object o) {
                onAppCheckSuccess();
            }

            @Override
            public void onFailure(BelsarioError error) {
                onAppCheckFailure();
            }
        });
    }

    /**
     * A sync success alone ends the round: the app check is cancelled without waiting for it, so
     * the app status can still show CHECKING in the log.
     */
    private void onSyncSuccess() {
        Logger.d(LOG_TAG, "Sync check successful!");
        mSyncCheckStatus = CHECK_SUCCESS;
        mSyncCheckSucceededOnce = true;

        if (null != mSyncCheckCommand) {
            mSyncCheckCommand.cancel();
            mSyncCheckCommand = null;
        }

        if (null != mAppCheckCommand) {
            mAppCheckCommand.cancel();
            mAppCheckCommand = null;
        }

        mIsDoingResponsivenessChecks = false;
    }

    private void onSyncCheckFailure() {
        Logger.d(LOG_TAG, "Sync check failed!");
        mSyncCheckStatus = CHECK_FAILURE;

        onFailure();
    }

    /**
     * Only records the result; the round stays open until the sync check resolves, and this
     * success affects only the next device timeout.
     */
    private void onAppCheckSuccess() {
        Logger.d(LOG_TAG, "App check successful!");
        mAppCheckStatus = CHECK_SUCCESS;
        mAppCheckSucceededOnce = true;
    }

    private void onAppCheckFailure() {
        Logger.d(LOG_TAG, "App check failed!");
        mAppCheckStatus = CHECK_FAILURE;

        onFailure();
    }

    /**
     * Shared failure path: the listener is nulled after one call so it fires at most once.
     * stopMonitoring also stops the timer and unregisters the receivers, so only a new
     * startMonitoring restarts checks.
     */
    private void onFailure() {
        if (null != mSyncCheckCommand) {
            mSyncCheckCommand.cancel();
            mSyncCheckCommand = null;
        }

        if (null != mAppCheckCommand) {
            mAppCheckCommand.cancel();
            mAppCheckCommand = null;
        }

        if (null != mDisconnectionListener) {
            mDisconnectionListener.onSyncDisconnected();
            mDisconnectionListener = null;
        }

        stopMonitoring();
    }

    /**
     * Handles when the app enters the foreground or background
     */
    private void registerApplicationStateReceivers() {
        // The receivers sit on LocalBroadcastManager with the application context; background
        // pauses the timer and checks, foreground resumes the timer.
        mApplicationForegroundReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                resumeMonitoring();
            }
        };

        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getApplicationContext()).
                registerReceiver(mApplicationForegroundReceiver, new IntentFilter("tv.belsario.action.APPLICATION_ENTERED_FOREGROUND"));

        mApplicationBackgroundReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pauseMonitoring();
            }
        };

        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getApplicationContext()).
                registerReceiver(mApplicationBackgroundReceiver, new IntentFilter("tv.belsario.action.APPLICATION_ENTERED_BACKGROUND"));
    }


    private void unregisterApplicationStateReceivers() {
        if (mApplicationForegroundReceiver != null) {
            LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getApplicationContext()).
                    unregisterReceiver(mApplicationForegroundReceiver);
        }

        if (mApplicationBackgroundReceiver != null) {
            LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getApplicationContext()).
                    unregisterReceiver(mApplicationBackgroundReceiver);
        }
    }

    private long getInactivityTimeout() {
        return mMode.inactiveTimeout;
    }

    /**
     * Example: before any app check has succeeded this is 60000; after one has, it is the mode's
     * 10000.
     */
    private long getDeviceTimeout() {
        return mAppCheckSucceededOnce ? mMode.deviceTimeout : ConnectionCheckMode.FIRST_TIME.deviceTimeout;
    }

    private long getSyncTimeout() {
        return mSyncCheckSucceededOnce ? mMode.syncTimeout : ConnectionCheckMode.FIRST_TIME.syncTimeout;
    }

    /**
     * Converts the different connection check int codes to easy to read Strings
     */
    private String getStatusString(@ConnectionCheckStatus int status) {
        // Reduces each status code to one letter for the compact toString line; unknown codes show
        // as "-".
        String convert = "-";

        switch (status) {
            case CHECKING:
                convert = "C";

                break;

            case CHECK_SUCCESS:
                convert = "S";

                break;

            case CHECK_FAILURE:
                convert = "F";

                break;

            case NOT_CHECKING:
            default:
                convert = "-";
        }

        return convert;
    }

    @NonNull
    @Override
    public String toString() {
        // Example output: "PASSIVE | 6000 | CHECKING | app=C | sync=C".
        return String.format(Locale.US, "%s | %d | %s | app=%s | sync=%s", mMode, mGap, mIsDoingResponsivenessChecks ? "CHECKING" : "NOT CHECKING",
                getStatusString(mAppCheckStatus), getStatusString(mSyncCheckStatus));
    }
}
