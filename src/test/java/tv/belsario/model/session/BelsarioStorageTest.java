/*
 * Checks that values written through BelsarioStorage are read back after its cached
 * SharedPreferences and editor, and Android's own preferences cache, are cleared. Also checks that
 * GuidImageUrlCache replaces entries for the same key and drops stored entries older than two
 * days.
 */
package tv.belsario.model.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import example.ExampleApplication;
import tv.belsario.api.BelsarioContext;
import tv.belsario.sdkutils.cache.GuidImageUrlCache;
import tv.belsario.sdkutils.cache.GuidUrlModel;

/** What the SDK keeps survives a restart; cached image URLs expire after two days. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class BelsarioStorageTest {

    @Test
    public void storedValuesSurviveANewStorageInstance() throws Exception {
        BelsarioContext.getInstance().disableFirstTimeHelpCard();
        BelsarioStorage.setWebOSPinKey("tv-1", "client-key");
        BelsarioStorage.setSmartPlayCount(2);

        // as in a new process: the preferences file is read again
        ReflectionHelpers.setStaticField(BelsarioStorage.class, "mSharedPref", null);
        ReflectionHelpers.setStaticField(BelsarioStorage.class, "mEditor", null);
        // Android's ContextImpl keeps its own static preferences cache; without clearing it, the
        // same in-memory object would come back and the file would not be read again.
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);

        assertFalse(BelsarioStorage.shouldShowWalkThrough());
        assertEquals("client-key", BelsarioStorage.getWebOSPinKey("tv-1"));
        // A TV id with no stored key gives the string "NONE", not null.
        assertEquals("NONE", BelsarioStorage.getWebOSPinKey("tv-2"));
        assertEquals(2, BelsarioStorage.getSmartPlayCount());
    }

    @Test
    public void imageUrlsAreReplacedAndExpireAfterTwoDays() {
        GuidImageUrlCache cache = GuidImageUrlCache.getInstance();
        cache.put("v1", "https://img.example/1a");
        // A second put for the same key replaces the first URL.
        cache.put("v1", "https://img.example/1b");
        assertEquals("https://img.example/1b", cache.get("v1"));

        // Two days plus one minute back, so the entries are just past the expiry limit.
        long twoDaysAndAMinuteAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2) - 60000;
        HashMap<String, GuidUrlModel> stored = BelsarioStorage.getGuidUrlMap(GuidImageUrlCache.GUID_IMAGE_URL_CACHE);
        stored.put("v2", new GuidUrlModel("https://img.example/2", twoDaysAndAMinuteAgo));
        stored.put("v3", new GuidUrlModel("https://img.example/3", twoDaysAndAMinuteAgo));
        BelsarioStorage.putGuidUrlMap(GuidImageUrlCache.GUID_IMAGE_URL_CACHE, stored);

        assertNull(cache.get("v2"));
        cache.put("v4", "https://img.example/4");
        // Both expired entries are gone from storage, including v3, which was never read; only v1
        // and v4 remain. The TreeSet makes the key order stable.
        assertEquals("[v1, v4]", new java.util.TreeSet<>(
                BelsarioStorage.getGuidUrlMap(GuidImageUrlCache.GUID_IMAGE_URL_CACHE).keySet()).toString());
    }
}
