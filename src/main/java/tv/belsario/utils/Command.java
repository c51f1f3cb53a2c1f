package tv.belsario.utils;

/**
 * An asynchronous action run by execute(). A failure is retried up to the retries count, and the
 * timeout (ms, 0 = none) bounds the whole run, retries included, failing it with EXCEEDED_TIMEOUT.
 * The callback gets exactly one outcome, none after cancel(); late results of the action are
 * dropped. Timeouts and delayed retries run on the main looper.
 */
public abstract class Command<T> {

    protected final String LOG_TAG = getClass().getSimpleName();

    private long mTimeout;
    private int mRetries;
    private int mAttempt;
    /** Id of the current attempt; results of any other attempt are dropped. */
    private int mToken;
    private ICommandCallback<T> mCallback;
    private Runnable mTimeoutTask;

    protected abstract void action(ICommandCallback<T> callback);

    public Command<T> setTimeout(long timeoutMs) {
        mTimeout = timeoutMs;
        return this;
    }

    public Command<T> setRetries(int retries) {
        mRetries = retries;
        return this;
    }

    public void execute(ICommandCallback<T> callback) {
        final int token;
        synchronized (this) {
            finishLocked();
            token = mToken;
            mCallback = callback;
            mAttempt = 0;
            if (mTimeout > 0) {
                mTimeoutTask = new Runnable() {
                    @Override
                    public void run() {
                        onTimeout(this);
                    }
                };
                Async.AsyncManager.runOnUIDelayed(mTimeoutTask, mTimeout);
            }
        }
        attempt(token);
    }

    public void cancel() {
        synchronized (this) {
            finishLocked();
        }
        onStop();
    }

    /** Delay before the given retry (1 = first); 0 retries at once. */
    long getRetryDelay(int retry) {
        return 0;
    }

    /** Called when a run is cancelled or timed out. */
    protected void onStop() {
    }

    private void attempt(final int token) {
        synchronized (this) {
            if (token != mToken) {
                return;
            }
        }
        action(new ICommandCallback<T>() {
            @Override
            public void onSuccess(T result) {
                ICommandCallback<T> callback;
                synchronized (Command.this) {
                    if (token != mToken) {
                        return;
                    }
                    callback = finishLocked();
                }
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                onAttemptFailure(token, error);
            }
        });
    }

    private void onAttemptFailure(int token, BelsarioError error) {
        ICommandCallback<T> callback = null;
        final int next;
        long delay = 0;
        synchronized (this) {
            if (token != mToken) {
                return;
            }
            if (mAttempt < mRetries) {
                delay = getRetryDelay(++mAttempt);
                next = ++mToken;
            } else {
                callback = finishLocked();
                next = -1;
            }
        }
        if (next == -1) {
            if (null != callback) {
                callback.onFailure(error);
            }
        } else {
            Logger.d(LOG_TAG, "Retrying in " + delay + " ms after " + error);
            if (delay > 0) {
                Async.AsyncManager.runOnUIDelayed(() -> attempt(next), delay);
            } else {
                attempt(next);
            }
        }
    }

    private void onTimeout(Runnable task) {
        ICommandCallback<T> callback;
        synchronized (this) {
            if (task != mTimeoutTask) {
                return;
            }
            callback = finishLocked();
        }
        Logger.d(LOG_TAG, "Timed out after " + mTimeout + " ms");
        onStop();
        if (null != callback) {
            callback.onFailure(BelsarioError.newError("EXCEEDED_TIMEOUT", LOG_TAG + " timed out"));
        }
    }

    /** Ends the current run, if any, and returns its callback. */
    private ICommandCallback<T> finishLocked() {
        ICommandCallback<T> callback = mCallback;
        mCallback = null;
        mToken++;
        if (null != mTimeoutTask) {
            Async.AsyncManager.cancelUIRunnable(mTimeoutTask);
            mTimeoutTask = null;
        }
        return callback;
    }
}
