package tv.belsario.ui.workflows.states.types;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;

import tv.belsario.ui.workflows.states.instances.StopStateManager;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * Thread safe state manager -- methods are run on the UI thread.
 */
public class ThreadSafeStateManager extends TreeStateManager {

    /**
     * Posted calls hold this manager weakly and the next state strongly until the call runs; if
     * the manager is collected first, the call is dropped.
     */
    private static class RunOnUIThreadRunnable implements Runnable {

        final WeakReference<ThreadSafeStateManager> threadSafeStateManagerWeakReference;
        final TreeStateManager nextState;

        RunOnUIThreadRunnable(ThreadSafeStateManager threadSafeStateManager, TreeStateManager nextState) {
            threadSafeStateManagerWeakReference = new WeakReference<>(threadSafeStateManager);
            this.nextState = nextState;
        }

        @Override
        public void run() {
        }
    }

    private static class StartOnUIRunnable extends RunOnUIThreadRunnable {
        StartOnUIRunnable(ThreadSafeStateManager threadSafeStateManager, TreeStateManager nextState) {
            super(threadSafeStateManager, nextState);
        }

        @Override
        public void run() {

            ThreadSafeStateManager threadSafeStateManager = threadSafeStateManagerWeakReference.get();
            if (null != threadSafeStateManager) {
                // A null next state falls back to the no-argument start().
                if (null != nextState) {
                    threadSafeStateManager.start(nextState);
                }
                else {
                    threadSafeStateManager.start();
                }
            }
        }
    }

    private static class ResumeOnUIRunnable extends RunOnUIThreadRunnable {
        ResumeOnUIRunnable(ThreadSafeStateManager threadSafeStateManager, TreeStateManager nextState) {
            super(threadSafeStateManager, nextState);
        }

        @Override
        public void run() {

            ThreadSafeStateManager threadSafeStateManager = threadSafeStateManagerWeakReference.get();
            if (null != threadSafeStateManager) {
                // The next state is passed even when it is null.
                threadSafeStateManager.resume(nextState);
            }
        }
    }

    private static class FinishOnUIRunnable extends RunOnUIThreadRunnable {
        FinishOnUIRunnable(ThreadSafeStateManager threadSafeStateManager, TreeStateManager nextState) {
            super(threadSafeStateManager, nextState);
        }

        @Override
        public void run() {

            ThreadSafeStateManager threadSafeStateManager = threadSafeStateManagerWeakReference.get();
            if (null != threadSafeStateManager) {
                // This always calls the one-argument onFinish, so a posted no-argument finish
                // arrives as onFinish(null).
                threadSafeStateManager.onFinish(nextState);
            }
        }
    }

    public ThreadSafeStateManager(TreeStateManager parentStateManager) {
        super(parentStateManager);
    }

    /***
     * Start on the UI thread -- if running on another thread, post this method call and return false.
     */
    @Override
    public boolean start(TreeStateManager nextState) {
        // True means the call ran now, not that the transition succeeded; the result of super is
        // ignored.
        if (AsyncManager.isMain()) {
            super.start(nextState);
            return true;
        } else {
            // The posted runnable calls the overriding method again on the UI thread, so subclass
            // logic runs there too.
            AsyncManager.runOnUI(new StartOnUIRunnable(this,nextState));
            return false;
        }
    }

    /***
     * Resume on the UI thread -- if running on another thread, post this method call and return false.
     */
    @Override
    public boolean resume(TreeStateManager nextState) {
        if (AsyncManager.isMain()) {
            super.resume(nextState);
            return true;
        } else {
            AsyncManager.runOnUI(new ResumeOnUIRunnable(this,nextState));
            return false;
        }
    }

    /***
     * Finish on the UI thread -- if running on another thread, post this method call and return false.
     */
    @Override
    public boolean onFinish() {
        if (AsyncManager.isMain()) {
            super.onFinish();
            return true;
        } else {
            AsyncManager.runOnUI(new FinishOnUIRunnable(this,null));
            return false;
        }
    }

    /***
     * Finish on the UI thread -- if running on another thread, post this method call and return false.
     */
    @Override
    public boolean onFinish(TreeStateManager nextState) {
        if (AsyncManager.isMain()) {
            super.onFinish(nextState);
            return true;
        } else {
            AsyncManager.runOnUI(new FinishOnUIRunnable(this,nextState));
            return false;
        }
    }

    /**
     * Holds the manager weakly so a registered receiver does not keep it alive.
     */
    private static class CardControllerWillDisappearBroadCastReceiver extends BroadcastReceiver {
        private final WeakReference<ThreadSafeStateManager> threadSafeStateManagerWeakReference;

        private CardControllerWillDisappearBroadCastReceiver(ThreadSafeStateManager threadSafeStateManager) {
            threadSafeStateManagerWeakReference = new WeakReference<>(threadSafeStateManager);
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            ThreadSafeStateManager threadSafeStateManager = threadSafeStateManagerWeakReference.get();
            if (null != threadSafeStateManager) {
                threadSafeStateManager.cardControllerWillDisappear();
            }
        }
    };

    @Override
    protected void addModelListeners() {
        super.addModelListeners();
        // Base listeners are added first, then this one for the card-dismissed broadcast.
        registerBroadcastReceiver(new CardControllerWillDisappearBroadCastReceiver(this), new IntentFilter("tv.belsario.action.CARD_DISMISSED"));
    }

    private void cardControllerWillDisappear() {
        // Acts only while this state's card is showing; broadcasts after a hide or dismissal are
        // ignored.
        if ((null != view) && cardSubState == CardState.SHOWING) {
            Logger.d(LOG_TAG, "Stopping because card controller was dismissed");
            // A StopStateManager next state is what ParentStateManager treats as the end of the
            // whole sequence.
            onFinish(new StopStateManager(this));
        }
    }
}
