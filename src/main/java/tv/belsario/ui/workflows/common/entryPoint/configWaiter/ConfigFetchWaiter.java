/*
 * Waits for whichever comes first, a config-fetch result or a timeout, and reports it once to a
 * listener. startWaitingWithTimeInSeconds resets the finished flag and schedules a timer that
 * reports failure. It also registers a callback with ConfigManager that reports success or
 * failure. finishWaiting lets only the first of these through, cancels the timer and unregisters
 * the callback, and then tells the listener.
 */
package tv.belsario.ui.workflows.common.entryPoint.configWaiter;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ConfigFetchWaiter {

    private static final String LOG_TAG = ConfigFetchWaiter.class.getSimpleName();

    private Future<?> configFetchWaitTimer;
    private final IConfigFetchWaitListener configFetchWaitListener;
    /**
     * Stops the timer and the fetch callback from both reporting. It is reset on each start, so
     * one waiter can be used again.
     */
    private final AtomicBoolean finished = new AtomicBoolean(false);

    public ConfigFetchWaiter(IConfigFetchWaitListener listener) {
        configFetchWaitListener = listener;
    }

    public void startWaitingWithTimeInSeconds(Long configFetchTimeoutInSeconds) {
        // The flag is cleared before the timer and callback exist, so a result from either is not
        // dropped because of the previous wait.
        finished.set(false);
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
     * Held as a single field instance so that the object registered with ConfigManager is the same
     * one removed on stop.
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
        // Only the first path to get here reports a result; cleanup runs before the listener is told.
        if (!finished.compareAndSet(false, true)) {
            return;
        }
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
            // cancel(true) may interrupt the timer task if it is running; on a timer that has
            // already fired it has no effect.
            configFetchWaitTimer.cancel(true);
        }
    }

    private void removeConfigFetchCallback() {
        ConfigManager.getInstance().removeConfigFetchCallback(configFetchCallback);
    }

}
