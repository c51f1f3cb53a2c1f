/*
 * Queries a DIAL server for one app's state and drives that app. GetAppStatus fetches the state
 * and parses it with DIALGetResponseParser. It stores the result in mAppState, mDIALInstallURL and
 * mAppStateUpdateTimeMS. The public commands read those fields through the *FromCache methods.
 * Each public command refreshes the state over the network first when the stored state is more
 * than two seconds old, and only then reads the cached fields. Launching goes through
 * DialLaunchAppCommand, closing sends an HTTP DELETE, and cmdPollAppInstalled repeats uncached
 * status checks on a Timer until the app is available or the tries run out.
 */
package tv.belsario.model.controllers.services.dial;

import androidx.annotation.VisibleForTesting;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.belsario.model.controllers.services.common.AppState;
import tv.belsario.model.types.services.SSDPServiceInstance;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DIALController {

    public static final String LOG_TAG = DIALController.class.getSimpleName();

    /**
     * The cache lifetime is 2 * 1000 = 2000 ms, counted from the last time GetAppStatus stored a
     * state.
     */
    private final long APP_STATE_CACHE_TIMEOUT = 2 * 1000; // valid for 2 seconds
    /**
     * This value is passed to setRetries for the status and app-store commands.
     */
    private final int COMMAND_RETRIES = 3;

    // ------------------------------
    // Fields

    private SSDPServiceInstance mDIALServiceInstance;
    /**
     * The app name is appended to the control URL to build the status, run and launch URLs. It is
     * also the name the parser must find in the response.
     */
    private String mDIALAppName;

    /**
     * Holds the last state stored by GetAppStatus. INVALID covers both an app that is not
     * installed (404) and a response that could not be used.
     */
    private AppState mAppState;
    /**
     * This is non-null only after a status response whose state was INSTALLABLE and carried an
     * "=URL" part.
     */
    private String mDIALInstallURL;

    // non-default initialization
    private long mAppStateUpdateTimeMS = -1;

    // ----------------------------------------------------------------
    // Public methods

    public DIALController(String appName, SSDPServiceInstance dial) {
        mDIALAppName = appName;
        mDIALServiceInstance = dial;
        // Cache app state
        mAppState = AppState.INVALID;
        mDIALInstallURL = null;
    }

    // ----------------------------------------------------------------
    // Public commands

    private boolean shouldRespondFromCache() {
        // The update time starts at -1, so the first call always sees a huge gap and goes to the
        // network. For example, with a state stored at 10000 ms, a call at 12000 gives 2000 <=
        // 2000 and uses the cache, while a call at 12001 refreshes.
        if (System.currentTimeMillis() - mAppStateUpdateTimeMS <= APP_STATE_CACHE_TIMEOUT) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This runs only when GetAppStatus has stored a usable answer or a 404. Other network errors
     * leave the old time in place, so an expired cache stays expired and the next call tries the
     * network again.
     */
    private void setAppStateUpdateTime() {
        Logger.v(LOG_TAG, "AppState updated");
        mAppStateUpdateTimeMS = System.currentTimeMillis();
    }

    public void cmdIsAppAvailable(final ICommandCallback<Boolean> commandCallback) {

        Logger.v(LOG_TAG, "cmdIsAppAvailable invoked");

        // This overload keeps the cache, so repeated calls within two seconds cost no request.
        cmdIsAppAvailable(false, commandCallback);
    }

    /**
     * When byPassCache is true, a request is forced even if the cache is fresh. The network result
     * is only a signal that the cache was refreshed; the answer itself is always read from
     * mAppState.
     */
    public void cmdIsAppAvailable(boolean byPassCache, final ICommandCallback<Boolean> commandCallback) {

        if (!byPassCache && shouldRespondFromCache()) {
            // just retrieve from cache
            cmdIsAppAvailableFromCache(commandCallback);
        } else {
            // update cache by hitting the network
            new GetAppStatus()
                    .setRetries(COMMAND_RETRIES)
                    .execute(new ICommandCallback<Boolean>() {

                        // The Boolean from GetAppStatus means only "state stored", not "app
                        // available", so it is ignored here.
                        @Override
                        public void onSuccess(Boolean isRunning) {
                            // Cache is updated. Now retrieve answer from cache
                            cmdIsAppAvailableFromCache(commandCallback);
                        }

                        @Override
                        public void onFailure(BelsarioError error) {
                            commandCallback.onFailure(error);
                        }
                    });
        }
    }

    @VisibleForTesting
    void cmdIsAppAvailableFromCache(ICommandCallback<Boolean> callback) {
        Logger.v(LOG_TAG, "cmdIsAppAvailable FROM CACHE invoked");

        // Available means installed: RUNNING or STOPPED. INSTALLABLE and INVALID both answer
        // false, and this method never reports a failure.
        if ((mAppState == AppState.RUNNING) || (mAppState == AppState.STOPPED)) {
            callback.onSuccess(true);
        } else {
            callback.onSuccess(false);
        }
    }

    public void cmdLaunchAppStore(final ICommandCallback<Boolean> commandCallback) {

        // A stale cache is refreshed first so that the INSTALLABLE check and the install URL come
        // from a current response.
        if (!shouldRespondFromCache()) {
            // update cache by hitting the network
            new GetAppStatus()
                    .setRetries(COMMAND_RETRIES)
                    .execute(new ICommandCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean isAvailable) {
                            // Cache is updated. Answer the question now
                            cmdLaunchAppStoreFromCache(commandCallback);
                        }

                        @Override
                        public void onFailure(BelsarioError error) {
                            commandCallback.onFailure(error);
                        }
                    });
        } else {
            // respond from cache
            Logger.v(LOG_TAG, "cmdLaunchAppStore - responding from cache");
            cmdLaunchAppStoreFromCache(commandCallback);
        }
    }

    @VisibleForTesting
    void cmdLaunchAppStoreFromCache(ICommandCallback<Boolean> commandCallback) {

        // Both conditions must hold. A state of "installable" with no "=URL" part leaves the URL
        // null, so the call fails even though the app is installable.
        if (mAppState == AppState.INSTALLABLE && mDIALInstallURL != null) {

            new LaunchAppStoreCommand()
                    .setRetries(COMMAND_RETRIES)
                    .execute(commandCallback);

        } else {
            Logger.v(LOG_TAG, "Launch app store called when app is in invalid state = "
                    + mAppState.toString());
            commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Invalid DIAL state"));
        }
    }

    /**
     * The result arrives through commandCallback only once the app becomes available or the poll
     * limit is exceeded.
     */
    public void cmdPollAppInstalled(final ICommandCallback<Boolean> commandCallback) {

        Logger.v(LOG_TAG, "cmdPollAppInstalled invoked");

        // Spin off a thread which periodically polls the app
        // Each time, a network call is made to see if the app is available
        // If yes, the thread is halted and result is returned to commandCallback
        // If no, the thread waits for the polling interval and checks again
        long pollIntervalMS = 1000;

        // Each call creates its own Timer and passes it to the task, so the task can cancel its
        // own schedule when it finishes.
        Timer t = new Timer();
        // A delay of 0 makes the first check run at once, and later checks run every 1000 ms. Each
        // run only starts an asynchronous request, so several requests may be outstanding at the
        // same time.
        t.scheduleAtFixedRate(new PollAppInstallTask(t, commandCallback), 0, pollIntervalMS);
    }

    /**
     * Check if app is currently running
     *
     * @param commandCallback
     */
    public void cmdIsAppRunning(final ICommandCallback<Boolean> commandCallback) {

        // This follows the same refresh-then-read-cache pattern as cmdLaunchAppStore, but the
        // answer comes from cmdIsAppRunningFromCache.
        if (!shouldRespondFromCache()) {
            // do a network call
            new GetAppStatus()
                    .setRetries(COMMAND_RETRIES)
                    .execute(new ICommandCallback<Boolean>() {

                        @Override
                        public void onSuccess(Boolean isRunning) {
                            cmdIsAppRunningFromCache(commandCallback);
                        }

                        @Override
                        public void onFailure(BelsarioError error) {
                            commandCallback.onFailure(error);
                        }
                    });

        } else {
            cmdIsAppRunningFromCache(commandCallback);
        }
    }

    @VisibleForTesting
    void cmdIsAppRunningFromCache(ICommandCallback<Boolean> callback) {
        // serve from cache
        if (mAppState == AppState.RUNNING) {
            // Only RUNNING counts as running. STOPPED, INSTALLABLE and INVALID all answer false.
            callback.onSuccess(true);
        } else {
            callback.onSuccess(false);
        }
    }

    /**
     * Launch app
     *
     * @param launchParams
     * @param commandCallback
     */
    public void cmdLaunchApp(Map<String, String> launchParams, final ICommandCallback<Boolean> commandCallback) {

        Logger.v(LOG_TAG, "cmdLaunchApp invoked");

        // The control URL is read at call time from the service instance, and the cache is neither
        // consulted nor updated.
        DialLaunchAppCommand command =
                new DialLaunchAppCommand(mDIALAppName, mDIALServiceInstance.mControlURL, launchParams);
        // The command is given a 60000 ms timeout and 5 * 4 = 20 retries, far more than the status
        // commands' 3.
        command.setTimeout(60000L)
                .setRetries(5 * 4);
        command.execute(commandCallback);
    }

    /**
     * Close app
     *
     * @param commandCallback
     */
    public void cmdCloseApp(final ICommandCallback<Boolean> commandCallback) {
        // send command
        String launchURL = getControlURLWithSlashAtEnd() + mDIALAppName + "/run";
        AsyncHttp.getInstance().delete(launchURL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // A non-200 reply in the success path is reported as onSuccess(false), not as a
                // failure.
                if (statusCode == 200) {
                    Logger.d(LOG_TAG, "DIAL launch succeeded");
                    commandCallback.onSuccess(true);
                } else {
                    commandCallback.onSuccess(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                  Throwable e) {
                Logger.d(LOG_TAG, "DIAL launch failed");
                // The throwable may be null, in which case the error text ends in "unknown".
                String errorMessage = e != null ? e.getLocalizedMessage() : "unknown";
                commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Dial command close app error: " + errorMessage));
            }
        });
    }

    // ----------------------------------------------------------------
    // Private commands

    private class GetAppStatus extends Command<Boolean> {

        /**
         * The callback's success means a state was stored in the controller's fields, whatever
         * that state is. Failure means the fields were left INVALID.
         */
        @Override
        protected void action(final ICommandCallback<Boolean> commandCallback) {

            // A fresh parser is created for each request, so mFound and the parsed state never
            // carry over from an earlier response.
            final DIALGetResponseParser dialGetResponseParser = new DIALGetResponseParser(mDIALAppName);

            String appStatusURL = getControlURLWithSlashAtEnd() + mDIALAppName;

            // Reset state on each call
            mAppState = AppState.INVALID;
            // The state and install URL are cleared before the request. Any outcome that stores
            // nothing therefore leaves them INVALID and null, while the update time is not
            // touched.
            mDIALInstallURL = null;

            Logger.v(LOG_TAG, "Checking for availability of app with name " + mDIALAppName);
            Logger.v(LOG_TAG, "DIAL URL = " + appStatusURL);

            AsyncHttp.getInstance().get(appStatusURL, new AsyncXMLHttpResponseHandler<DIALGetResponseParser>(dialGetResponseParser) {
                @Override
                public void onSuccess(int statusCode, Header[] headers) {

                    // Both conditions are needed: a 200 reply whose XML does not contain the
                    // configured name falls to the failure branch, even though the HTTP call
                    // succeeded.
                    if ((200 == statusCode) && dialGetResponseParser.mFound) {     // app has been found

                        Logger.v(LOG_TAG, "App with DIAL name " + mDIALAppName + " found in state " +
                                dialGetResponseParser.mDialAppState.toString());

                        // The name matched but no usable state was parsed. The INVALID state is
                        // still cached with a fresh time, so for two seconds callers reading the
                        // cache get false without a new request.
                        if (dialGetResponseParser.mDialAppState == AppState.INVALID) {
                            mAppState = AppState.INVALID;
                            setAppStateUpdateTime();
                            commandCallback.onFailure(
                                    BelsarioError.newError("GENERIC_ERROR", "Invalid state"));
                        } else if ((dialGetResponseParser.mDialAppState == AppState.RUNNING) ||
                                (dialGetResponseParser.mDialAppState == AppState.STOPPED)) {
                            mAppState = dialGetResponseParser.mDialAppState;
                            setAppStateUpdateTime();
                            commandCallback.onSuccess(true);
                        } else if (dialGetResponseParser.mDialAppState == AppState.INSTALLABLE) {
                            mAppState = dialGetResponseParser.mDialAppState;
                            // The install URL is copied only in the INSTALLABLE branch, so RUNNING
                            // or STOPPED responses keep it null.
                            mDIALInstallURL = dialGetResponseParser.mDialInstallURI;
                            setAppStateUpdateTime();
                            commandCallback.onSuccess(true);
                        }
                    } else {
                        commandCallback.onFailure(
                                BelsarioError.newError("GENERIC_ERROR", "Unknown HTTP success code: " + statusCode));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable ex) {

                    // A 404 means the server does not know the app, so it is recorded as INVALID
                    // and reported as a success. Callers then read "not available" from the cache
                    // instead of getting an error.
                    if (404 == statusCode) { // app is not installed
                        Logger.v(LOG_TAG, "cmdIsAppRunning returned 404 app not installed");
                        mAppState = AppState.INVALID;
                        setAppStateUpdateTime();
                        commandCallback.onSuccess(true);
                    } else {
                        // For example, status 500 with no throwable gives the detail "500 enull".
                        String errorDetail = statusCode + " e" + (ex == null ? "null" : ex.toString());
                        Logger.v(LOG_TAG, "cmdIsAppAvailable failed with statuscode=" + errorDetail);
                        commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", errorDetail));
                    }
                }
            });
        }
    }

    /**
     * Requests the install URL with GET. A 200 reply gives onSuccess(true), any other success code
     * gives onSuccess(false), and transport errors give a failure.
     */
    private class LaunchAppStoreCommand extends Command<Boolean> {

        @Override
        protected void action(final ICommandCallback<Boolean> commandCallback) {

            Logger.v(LOG_TAG, "Launch app store page for app " + mDIALAppName);
            Logger.v(LOG_TAG, "App store URL = " + mDIALInstallURL);

            // The URL is read from the controller field when the action runs, not when the command
            // was created.
            AsyncHttp.getInstance().get(mDIALInstallURL, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    if (statusCode == 200) { // 200 indicates success

                        // command sent successfully
                        commandCallback.onSuccess(true);

                    } else {

                        commandCallback.onSuccess(false);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                      Throwable e) {

                    String errorMessage = null != e ? e.getLocalizedMessage() : "Unknown DIAL Launch app error";
                    commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", errorMessage));
                }

            });
        }
    }

    /**
     * Counts only unsuccessful polls. With the 1000 ms interval, MAX_TRIES of 180 allows roughly
     * three minutes before giving up.
     */
    private final class PollAppInstallTask extends TimerTask {

        private int MAX_TRIES = 180;
        private int mTries = 0;

        ICommandCallback<Boolean> mCallback;
        Timer mTimer;
        /**
         * The first positive answer switches this flag. Any later positive answers from
         * overlapping requests then return without cancelling the timer again or calling back a
         * second time.
         */
        private final AtomicBoolean mFinished = new AtomicBoolean(false);

        public PollAppInstallTask(Timer t, ICommandCallback<Boolean> callback) {
            mTries = 0;
            mCallback = callback;
            mTimer = t;
        }

        @Override
        public void run() {
            // Passing true bypasses the cache so that each tick asks the server again, and every
            // response also refreshes the controller's cached fields.
            cmdIsAppAvailable(true, new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean isInstalled) {
                    if (isInstalled) {
                        if (!mFinished.compareAndSet(false, true)) {
                            return;
                        }
                        // stop the timer
                        mTimer.cancel();
                        // The caller's callback is posted through AsyncManager.runOnUI rather than
                        // called on the HTTP callback's thread.
                        AsyncManager.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                mCallback.onSuccess(true);
                            }
                        });
                    } else {
                        // Not-yet-available and request errors are counted the same way.
                        onIsAppAvailableFailure();
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    onIsAppAvailableFailure();
                }
            });
        }

        private void onIsAppAvailableFailure() {
            mTries++;

            // The limit is exceeded on the 181st unsuccessful poll, since the check is strictly
            // greater than 180.
            if (mTries > MAX_TRIES) {
                // stop the timer
                mTimer.cancel();
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onFailure(
                                BelsarioError.newError("EXCEEDED_TIMEOUT", "Timed out polling for DIAL installed app availability"));
                    }
                });
            } else {
                Logger.d(LOG_TAG, "Polling for app with id = "
                        + mDIALAppName + "; retry = " + mTries + " prev call failed");
            }
        }
    }

    // ----------------------------------------------------------------
    // Private methods

    private String getControlURLWithSlashAtEnd() {
        String mControlURL = mDIALServiceInstance.mControlURL;
        if (mControlURL.endsWith("/")) {
            return mControlURL;
        } else {
            return mControlURL + "/";
        }
    }
}
