package tv.belsario.ui.workflows.common.entryPoint.configWaiter;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Races a timeout against the config-fetch callback. Whichever fires first stops the other, then
 * notifies the listener.
 */
public class ConfigFetchWaiter {

    private static final String LOG_TAG = ConfigFetchWaiter.class.getSimpleName();

    private Future<?> configFetchWaitTimer;
    private final IConfigFetchWaitListener configFetchWaitListener;

    public ConfigFetchWaiter(IConfigFetchWaitListener listener) {
        configFetchWaitListener = listener;
    }

    public void startWaitingWithTimeInSeconds(Long configFetchTimeoutInSeconds) {
        startTimer(configFetchTimeoutInSeconds);
        addConfigFetchCallback();
    }

    private void startTimer(Long maxWaitTimeInSeconds) {
        configFetchWaitTimer = AsyncManager.scheduleTask(new Runnable() {
            @Override
            public void run() {
                finishWaiting(false);
            }
        }, maxWaitTimeInSeconds, TimeUnit.SECONDS);
    }

    private void addConfigFetchCallback() {
        ConfigManager.getInstance().addConfigFetchCallback(configFetchCallback);
    }

    /**
     * Kept in a field so that removeConfigFetchCallback can unregister this exact instance.
     */
    ICommandCallback<SDKMode> configFetchCallback = new ICommandCallback<SDKMode>() {
        @Override
        public void onSuccess(SDKMode info) {
            Logger.d(LOG_TAG, "Config fetch success callback");
            finishWaiting(true);
        }

        @Override
        public void onFailure(BelsarioError error) {
            Logger.d(LOG_TAG, "Config fetch failure callback " + error.getMessage());
            finishWaiting(false);
        }
    };

    private void finishWaiting(boolean configCheckSuccess) {
        // Cleanup runs before the listener is told, so the other path cannot report a second
        // result.
        stopWaiting();

        if (null != configFetchWaitListener) {
            configFetchWaitListener.didFinish(configCheckSuccess);
        }
    }

    // Stop and Cleanup
    public void stopWaiting() {
        stopTimer();
        removeConfigFetchCallback();
    }

    private void stopTimer() {
        if (null != configFetchWaitTimer) {
            // true lets a timer task that is already running be interrupted. Cancelling a finished
            // task has no effect.
            configFetchWaitTimer.cancel(true);
        }
    }

    private void removeConfigFetchCallback() {
        ConfigManager.getInstance().removeConfigFetchCallback(configFetchCallback);
    }

}
