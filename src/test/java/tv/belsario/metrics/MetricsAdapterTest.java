/*
 * Checks that the SDK's own metrics reach the metrics service only while the SDK is active.
 * events() drains the server until it stays quiet, keying events by name, so each call also throws
 * away whatever earlier steps produced. A device-selection-shown event is tracked three times:
 * before Wi-Fi, after activation and after Wi-Fi drops. Only the middle one is expected to arrive.
 */
package tv.belsario.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import example.Example;
import example.ExampleApplication;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.session.BelsarioSessionManager;

/** The SDK's own metrics reach the metrics service, and only while the SDK is active. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class MetricsAdapterTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Example.startStandIns();
    }

    /** The events the service gets until it gets none for a while, by name. */
    private static Map<String, JSONObject> events() throws Exception {
        Map<String, JSONObject> events = new HashMap<>();
        // Waits three seconds for the first event and one second for each one after it; a null
        // ends the loop. A later event with the same name replaces the earlier entry.
        for (String event = Example.sMetrics.takeEvent(3000); null != event; event = Example.sMetrics.takeEvent(1000)) {
            events.put(new JSONObject(event).getString("EVENT"), new JSONObject(event));
        }
        return events;
    }

    @Test
    public void eventsReachTheServiceOnlyWhileActive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BelsarioContext sdk = BelsarioContext.getInstance();
        BelsarioSessionManager sessions = sdk.getSessionManager();
        sessions.trackDeviceSelectionShownEvent();

        Example.connectWifi(app);
        assertTrue(Example.idleUntil(sdk::isSDKActive, 10000));
        Map<String, JSONObject> events = events();
        // The event tracked before activation was dropped rather than queued and sent later.
        assertFalse(events.containsKey("DEVICE_SELECTION_CARD_SHOWN"));
        JSONObject started = events.get("DEVICE_DISCOVERY_STARTED");
        assertEquals("demo", started.getString("APP_ID"));
        assertEquals("aa:bb:cc:dd:ee:ff", started.getString("distinct_id"));
        assertEquals("mobile", started.getString("REMOTE_DEVICE_SCREEN_TYPE"));

        sessions.trackDeviceSelectionShownEvent();
        assertTrue(events().containsKey("DEVICE_SELECTION_CARD_SHOWN"));

        Example.disconnectWifi(app);
        // Drains whatever the disconnect produced, so the next call sees only what is tracked
        // after it.
        events();
        sessions.trackDeviceSelectionShownEvent();
        // After Wi-Fi drops, tracking the event sends nothing.
        assertFalse(events().containsKey("DEVICE_SELECTION_CARD_SHOWN"));
    }
}
