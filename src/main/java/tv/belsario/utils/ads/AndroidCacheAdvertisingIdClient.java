package tv.belsario.utils.ads;

/**
 * Stand-in: the platform advertising id service is an ad service this SDK cannot use, and nothing
 * in the SDK reads an advertising id, so this client fetches, keeps and listens for nothing.
 */
public class AndroidCacheAdvertisingIdClient {

    private static final AndroidCacheAdvertisingIdClient sInstance = new AndroidCacheAdvertisingIdClient();

    public static AndroidCacheAdvertisingIdClient getInstance() {
        return sInstance;
    }

    public void fetchAndCacheAdId() {
    }

    public void listenForAppStateChanges() {
    }
}
