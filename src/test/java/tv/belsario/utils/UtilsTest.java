/*
 * Fixes the output of small helpers: time text, JSON flattening and path reading, and the
 * app-state monitor's foreground and background broadcasts.
 */
package tv.belsario.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.utils.appstatemonitor.AppStateMonitor;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void displayTimeIsMinutesSecondsThenHours() {
        // Milliseconds are truncated to whole seconds, so 999 shows 0:00. Seconds are padded to
        // two digits and minutes are not.
        assertEquals("0:00", StringUtils.getDisplayTimeText(999));
        assertEquals("3:00", StringUtils.getDisplayTimeText(180000));
        assertEquals("59:59", StringUtils.getDisplayTimeText(3599000));
        // 3723000 ms is 1 h 2 min 3 s. From one hour up the hour leads and the minutes get two
        // digits.
        assertEquals("1:02:03", StringUtils.getDisplayTimeText(3723000));
        assertEquals("Ab", StringUtils.subString("Abc", 2));
    }

    @Test
    public void flattenJoinsNestedKeysAndPrefixes() throws Exception {
        JSONObject flat = new JSONObject();
        JSONUtils.flatten(null, new JSONObject("{\"a\":{\"b\":1,\"c\":{\"d\":\"x\"}},\"e\":true}"), flat);
        JSONObject prefixed = JSONUtils.prefixAttributeKeysWith("CUSTOM_METADATA", "_", flat);
        // Only the three leaves remain. The nested objects a and a.c do not appear as keys of
        // their own, and leaf values keep their types.
        assertEquals(3, prefixed.length());
        // Nested names end up joined by underscores after the prefix, so a.b becomes
        // CUSTOM_METADATA_a_b.
        assertEquals(1, prefixed.get("CUSTOM_METADATA_a_b"));
        assertEquals("x", prefixed.get("CUSTOM_METADATA_a_c_d"));
        assertEquals(true, prefixed.get("CUSTOM_METADATA_e"));
    }

    @Test
    public void readerFollowsPathIntoFirstArrayItemElseDefault() throws Exception {
        JSONObject config = new JSONObject("{\"data\":{\"items\":[{\"m\":{\"v\":30,\"on\":false,\"f\":[1]}}]}}");
        // The path names items without an index, and reading continues into the array's element,
        // here its only one.
        assertEquals(30, JSONReader.getInteger(config, "data.items.m.v", 21));
        assertFalse(JSONReader.getBoolean(config, "data.items.m.on", true));
        assertEquals(1, JSONReader.getJSONArray(config, "data.items.m.f", null).length());
        assertEquals(21, JSONReader.getInteger(config, "data.items.m.missing", 21));
        // A null object yields the default.
        assertTrue(JSONReader.getBoolean(null, "controllerInfo.canLaunchAppStore", true));
        JSONArray fallback = new JSONArray();
        // A value of another type, here the number v read as an array, yields the given default
        // too.
        assertEquals(fallback, JSONReader.getJSONArray(config, "data.items.m.v", fallback));
    }

    @Test
    public void appStateMonitorBroadcastsForegroundAndBackground() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> actions = new ArrayList<>();
        IntentFilter filter = new IntentFilter("tv.belsario.action.APPLICATION_ENTERED_FOREGROUND");
        filter.addAction("tv.belsario.action.APPLICATION_ENTERED_BACKGROUND");
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Strips the shared prefix so events read FOREGROUND or BACKGROUND.
                actions.add(intent.getAction().replace("tv.belsario.action.APPLICATION_ENTERED_", ""));
            }
        }, filter);
        AppStateMonitor monitor = AppStateMonitor.getInstance();
        // Called before any activity is built. The assertions rely on the monitor seeing those
        // activities' lifecycles.
        monitor.init(RuntimeEnvironment.getApplication());

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(monitor.isAppInForeground());
        assertEquals(first.get(), monitor.getVisibleActivity());
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // The first activity stops while the second is still resumed, so the app must count as
        // foreground until the second stops too.
        first.pause().stop();
        second.pause().stop();
        // LocalBroadcastManager delivers through the main Looper, so pending broadcasts reach the
        // receiver only after this.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(monitor.isAppInForeground());
        assertEquals(null, monitor.getVisibleActivity());
        // Exactly one of each, although two activities started and stopped.
        assertEquals(List.of("FOREGROUND", "BACKGROUND"), actions);
    }
}
