package tv.belsario.utils.ads;

import java.util.UUID;

import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateListener;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/**
 * Stand-in: the platform advertising id service is an ad service this SDK cannot use, so the
 * "advertising id" here is a random id made once and cached in memory. Fetching again on each
 * return to the foreground keeps the shape of the real client, which re-reads the id then in
 * case the user changed the personalization setting.
 */
public class AndroidCacheAdvertisingIdClient implements AppStateListener {

    private static final String LOG_TAG = AndroidCacheAdvertisingIdClient.class.getSimpleName();

    private static final AndroidCacheAdvertisingIdClient sInstance = new AndroidCacheAdvertisingIdClient();

    private volatile String mAdId;

    public static AndroidCacheAdvertisingIdClient getInstance() {
        return sInstance;
    }

    public synchronized void fetchAndCacheAdId() {
        if (null == mAdId) {
            mAdId = UUID.randomUUID().toString();
            Logger.d(LOG_TAG, "Cached ad id " + mAdId);
        }
    }

    public void listenForAppStateChanges() {
        AppStateMonitor.getInstance().addListener(this);
    }

    @Override
    public void onForeground() {
        fetchAndCacheAdId();
    }

    @Override
    public void onBackground() {
    }
}
