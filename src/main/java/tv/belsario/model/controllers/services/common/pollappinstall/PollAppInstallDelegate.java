/*
 * Polls once a second, starting at once, whether the delegator reports the app as available, and
 * reports a single outcome to the caller's callback through AsyncManager.runOnUI.
 * cmdPollAppInstalled creates a new Timer for each call and hands it to a PollAppInstallTask,
 * which cancels that same timer when polling ends. Each tick calls
 * IPollAppInstallDelegator.cmdIsAppAvailable. A true answer ends with success, while false answers
 * and failures both count toward a limit of 180 retries, after which the callback gets a failure.
 */
package tv.belsario.model.controllers.services.common.pollappinstall;

import java.util.Timer;
import java.util.TimerTask;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class PollAppInstallDelegate {
    private static final String LOG_TAG = PollAppInstallDelegate.class.getSimpleName();

    IPollAppInstallDelegator mDelegator;

    public PollAppInstallDelegate(IPollAppInstallDelegator delegator) {
        mDelegator = delegator;
    }

    /**
     * Each call starts its own timer and task, so two calls poll independently and each callback
     * gets its own answer.
     */
    public void cmdPollAppInstalled(final ICommandCallback<Boolean> cb) {
        Timer timer = new Timer();
        // A delay of 0 runs the first check at once, and a period of 1000 ms gives one check per
        // second, so the retry limit allows roughly three minutes of polling.
        timer.scheduleAtFixedRate(new PollAppInstallTask(timer, cb), 0, 1000);
    }


    private final class PollAppInstallTask extends TimerTask {

        ICommandCallback<Boolean> mCallback;
        Timer mTimer;
        private final int MAX_TRIES = 180;
        private int mTries = 0;
        /**
         * Guards the callback so it runs at most once, even if answers from checks already in
         * flight arrive after the timer is cancelled.
         */
        boolean mCallbackCalled = false;

        public PollAppInstallTask(Timer timer, ICommandCallback<Boolean> callback) {
            mTries = 0;
            mCallback = callback;
            mTimer = timer;
            mCallbackCalled = false;
        }

        @Override
        public void run() {
            mDelegator.cmdIsAppAvailable(new ICommandCallback<Boolean>() {
                public void onSuccess(Boolean result) {
                    if (result) {
                        // Cancelling stops further ticks but not a check that is already running,
                        // which is why the flag is checked inside the UI runnable.
                        mTimer.cancel();
                        AsyncManager.runOnUI(new Runnable() {
                            public void run() {
                                if (!mCallbackCalled) {
                                    mCallbackCalled = true;
                                    mCallback.onSuccess(true);
                                }
                            }
                        });
                    } else {
                        mTries++;
                        // The count must exceed MAX_TRIES, so with 180 the 181st negative answer
                        // ends polling.
                        if (mTries > MAX_TRIES) {
                            mTimer.cancel();
                            AsyncManager.runOnUI(new Runnable() {
                                public void run() {
                                    if (!mCallbackCalled) {
                                        mCallbackCalled = true;
                                        mCallback.onFailure(BelsarioError.newError("EXCEEDED_TIMEOUT", "Timed out polling for app install"));
                                    }
                                }
                            });
                        } else {
                            Logger.d(LOG_TAG, "Polling for app with id = " + mDelegator.getAppID() + "; retry = " + mTries + " prev call falsed");
                        }
                    }
                }

                public void onFailure(final BelsarioError error) {
                    mTries++;
                    // Failures count the same as false answers, but on timeout the last error from
                    // the delegator is passed on instead of EXCEEDED_TIMEOUT.
                    if (mTries > MAX_TRIES) {
                        mTimer.cancel();
                        AsyncManager.runOnUI(new Runnable() {
                            public void run() {
                                if (!mCallbackCalled) {
                                    mCallbackCalled = true;
                                    mCallback.onFailure(error);
                                }
                            }
                        });
                    } else {
                        Logger.d(LOG_TAG, "Polling for app with id = " + mDelegator.getAppID() + "; retry = " + mTries + " prev call failed");
                    }
                }
            });
        }
    }

}
