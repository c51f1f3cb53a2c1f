package tv.belsario.sdkutils.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import tv.belsario.model.session.BelsarioStorage;
import tv.belsario.utils.Logger;

/**
 * <code>GuidImageUrlCache</code> implements the functionality of a cache for caching a GUID and an
 * image URL.
 */
public class GuidImageUrlCache implements IGuidImageUrlCache {

    protected final String LOG_TAG = "GuidImageUrlCache";

    /**
     * volatile is needed for the double-checked locking in getInstance, so a thread that skips the
     * lock never sees a partly built instance.
     */
    private volatile static GuidImageUrlCache sInstance;
    public static final String GUID_IMAGE_URL_CACHE = "guidImageUrlCache";

    /**
     * Entries older than two days (172,800,000 ms) count as expired.
     */
    private static final long DEFAULT_EXPIRATION_TIME = TimeUnit.DAYS.toMillis(2);

    /**
     * Creates and retrieves the singleton instance.
     *
     * @return The singleton instance
     */
    public static GuidImageUrlCache getInstance() {
        if (null == sInstance) {
            synchronized(GuidImageUrlCache.class) {
                if (null == sInstance) {
                    sInstance = new GuidImageUrlCache();
                }
            }
        }
        return sInstance;
    }

    /**
     * Puts the element passed to it in the cache
     * @param guid the guid value
     * @param url the image URL
     */
    @Override
    public void put(@NonNull final String guid, @NonNull final String url) {
        // The annotations are not enforced at run time; null input is dropped silently instead of
        // being stored.
        if(null == guid || null == url) {
            return;
        }

        HashMap<String, GuidUrlModel> guidImageUrlMap = (HashMap<String, GuidUrlModel>) BelsarioStorage.getGuidUrlMap(GUID_IMAGE_URL_CACHE);
        // Expired entries are pruned only on writes, so stored data does not keep growing with
        // stale GUIDs.
        guidImageUrlMap = iterateCacheToRemoveExpired(guidImageUrlMap);

        // Putting an existing GUID replaces its entry and restarts its two-day lifetime.
        guidImageUrlMap.put(guid, new GuidUrlModel(url, System.currentTimeMillis()));

        BelsarioStorage.putGuidUrlMap(GUID_IMAGE_URL_CACHE, guidImageUrlMap);
    }

    /**
     * This gets the image URL for the guid passed to it
     * @param guid the guid value
     * @return image url stored in the cache corresponding to the key
     */
    @Override
    @Nullable
    public String get(@NonNull final String guid) {
        if(null == guid) {
            return null;
        }

        HashMap<String, GuidUrlModel> guidImageUrlMap = (HashMap<String, GuidUrlModel>) BelsarioStorage.getGuidUrlMap(GUID_IMAGE_URL_CACHE);
        GuidUrlModel guidUrlModel = guidImageUrlMap.get(guid);

        if(null == guidUrlModel) {
            return null;
        }

        // An entry exactly two days old is still returned; an older one is removed and the
        // shortened map is saved back.
        if((System.currentTimeMillis() - guidUrlModel.getTimeStamp()) > DEFAULT_EXPIRATION_TIME) {
            guidImageUrlMap.remove(guid);
            BelsarioStorage.putGuidUrlMap(GUID_IMAGE_URL_CACHE, guidImageUrlMap);
            return null;
        }

        return guidUrlModel.getUrl();
    }

    /**
     * This function iterates through the cache and removes the expired guidurl element
     * @param guidImageUrlMap HashMap which contains the cache
     * @return Valid not expired HashMap
     */
    public HashMap<String, GuidUrlModel> iterateCacheToRemoveExpired(HashMap<String, GuidUrlModel> guidImageUrlMap) {

        Iterator it = guidImageUrlMap.entrySet().iterator();

        while(it.hasNext()) {
            Map.Entry pair = (Map.Entry<String, GuidUrlModel>) it.next();
            GuidUrlModel guidUrlModel = (GuidUrlModel) pair.getValue();
            if((System.currentTimeMillis() - guidUrlModel.getTimeStamp()) > DEFAULT_EXPIRATION_TIME) {
                Logger.d(LOG_TAG, "Guid Image Url Expired, removed from the list");
                // Removing through the iterator avoids ConcurrentModificationException; the map
                // passed in is changed in place and returned.
                it.remove();
            }
        }
        return guidImageUrlMap;
    }
}
