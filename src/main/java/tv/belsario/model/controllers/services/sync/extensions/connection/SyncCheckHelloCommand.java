package tv.belsario.model.controllers.services.sync.extensions.connection;

import java.lang.ref.WeakReference;

import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Completes with true on the first sync message of any kind received while active. It sends one
 * hello request immediately and a second one 2 s later.
 */
public class SyncCheckHelloCommand extends Command<Boolean> implements SyncMessageEmitter.SyncMessageReceiver {

    private BaseSyncClient mSyncClient;
    private ICommandCallback<Boolean> mCallback;
    private boolean mIsActive;
    private Runnable mDelayedHelloTask;

    public SyncCheckHelloCommand(BaseSyncClient syncClient) {
        this.mSyncClient = syncClient;
    }

    protected void action(final ICommandCallback<Boolean> callback) {
        Logger.d(LOG_TAG, "Running check hello command on channel " + mSyncClient.getSyncChannelId());
        this.mCallback = callback;
        // The command registers as a receiver before sending, so a reply that arrives quickly is
        // not missed.
        this.start();
        mSyncClient.hello("req");

        // A second hello request follows the first one after a 2s delay, so the check
        // succeeds on whichever hello gets a response first. Any message received while
        // active completes the check.
        synchronized (this) {
            mDelayedHelloTask = new SendHelloTimerTask(mSyncClient);
            AsyncManager.runOnUIDelayed(mDelayedHelloTask, 2 * 1000);
        }

    }

    private void start() {
        mIsActive = true;
        this.mSyncClient.addReceiver(this);
    }

    /**
     * A cancelled or timed-out check stops listening and sends no delayed hello. It locks with
     * onReceive, which a channel may call on its own thread.
     */
    @Override
    protected synchronized void onStop() {
        stop();
    }

    private void stop() {
        mIsActive = false;
        this.mSyncClient.removeReceiver(this);
        mCallback = null;
        resetDelayedHelloTask();

    }

    private synchronized void resetDelayedHelloTask() {
        if (null != mDelayedHelloTask) {
            AsyncManager.cancelUIRunnable(mDelayedHelloTask);
            mDelayedHelloTask = null;
        }
    }

    @Override
    public synchronized void onReceive(SyncMessage message) {
        Logger.d(LOG_TAG, String.format("Got message on channel = %s while waiting for hello response %s", mSyncClient.getSyncChannelId(), message.toString()));
        // The mIsActive guard keeps the callback to a single call; stop() clears the flag.
        if (mIsActive) {
            // The callback runs before stop(), because stop() nulls mCallback.
            mCallback.onSuccess(true);
            stop();
        }
    }

    private static class SendHelloTimerTask implements Runnable {

        /**
         * A weak reference lets a pending delayed hello avoid keeping the client alive; if the
         * client is gone, nothing is sent.
         */
        private final WeakReference<BaseSyncClient> syncClientWeakReference;

        SendHelloTimerTask(final BaseSyncClient syncClient) {
            syncClientWeakReference = new WeakReference<>(syncClient);
        }

        @Override
        public void run() {
            final BaseSyncClient syncClient = syncClientWeakReference.get();
            if (null != syncClient) {
                syncClient.hello("req");
            }
        }
    }
}
