/*
 * Tracks whether the host app is in the foreground by counting started activities, once init has
 * registered the monitor for the Application's activity lifecycle callbacks. The first start and
 * the last stop each call every listener and then send a local broadcast, unless the stop came
 * from a configuration change. The flag set on that stop suppresses the foreground notice on the
 * next start, which then clears it. The last resumed activity is held weakly for
 * getVisibleActivity.
 */
package tv.belsario.utils.appstatemonitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.utils.Logger;

/**
 * Follows the host app's activities. The app is in the foreground while at least one activity is
 * started; a rotation (stop and start for a configuration change) is no state change. On each
 * change the listeners are called and the local broadcast APPLICATION_ENTERED_FOREGROUND or
 * APPLICATION_ENTERED_BACKGROUND is sent.
 */
public class AppStateMonitor implements Application.ActivityLifecycleCallbacks {

    private static final String LOG_TAG = AppStateMonitor.class.getSimpleName();
    private static final String ACTION_FOREGROUND = "tv.belsario.action.APPLICATION_ENTERED_FOREGROUND";
    private static final String ACTION_BACKGROUND = "tv.belsario.action.APPLICATION_ENTERED_BACKGROUND";

    private static final AppStateMonitor sInstance = new AppStateMonitor();

    /**
     * A copy-on-write set keeps a listener added twice only once, and the loops below iterate a
     * snapshot, so a listener may add others while it is being called.
     */
    private final Set<AppStateListener> mListeners = new CopyOnWriteArraySet<>();
    private Context mContext;
    /**
     * Volatile so that isAppInForeground, from any thread, reads the latest count.
     */
    private volatile int mStartedActivities;
    /**
     * Each stop sets this to whether that activity is being recreated. In a rotation, the stop
     * with the flag true takes the count from 1 to 0 and sends nothing. The recreated activity's
     * start takes it from 0 to 1, sees the flag, sends nothing and clears the flag.
     */
    private boolean mChangingConfiguration;
    /**
     * Weak, so holding the activity here does not keep it from being garbage-collected.
     */
    private WeakReference<Activity> mVisibleActivity = new WeakReference<>(null);

    public static AppStateMonitor getInstance() {
        return sInstance;
    }

    public synchronized void init(Application application) {
        // Only the first call registers, so callbacks are never registered twice and later calls
        // are ignored; the broadcasts use the application context stored here.
        if (null == mContext) {
            mContext = application.getApplicationContext();
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public void addListener(AppStateListener listener) {
        mListeners.add(listener);
    }

    public boolean isAppInForeground() {
        return mStartedActivities > 0;
    }

    /**
     * The activity resumed last, or null when it has paused since.
     */
    public Activity getVisibleActivity() {
        return mVisibleActivity.get();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedActivities++;
        if (1 == mStartedActivities && !mChangingConfiguration) {
            Logger.i(LOG_TAG, "Application entered foreground");
            for (AppStateListener listener : mListeners) {
                listener.onForeground();
            }
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(ACTION_FOREGROUND));
        }
        mChangingConfiguration = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStartedActivities--;
        mChangingConfiguration = activity.isChangingConfigurations();
        if (0 == mStartedActivities && !mChangingConfiguration) {
            Logger.i(LOG_TAG, "Application entered background");
            for (AppStateListener listener : mListeners) {
                listener.onBackground();
            }
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(ACTION_BACKGROUND));
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mVisibleActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Compared by identity, so the pause of an activity other than the stored one leaves the
        // stored one in place.
        if (activity == mVisibleActivity.get()) {
            mVisibleActivity = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
