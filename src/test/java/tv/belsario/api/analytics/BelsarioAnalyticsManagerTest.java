/*
 * Checks what the host's analytics listener receives when a smart play cannot go to the TV. The
 * listener collects each event type and its attributes. The test waits for the SDK to be active,
 * then asks to play "v1" with the smart play card forced hidden. The request ends in the
 * play-on-phone callback, and the listener receives exactly one event, PlayOnPhoneSelected. That
 * event carries the video title but not the app id or the SDK version.
 */
package tv.belsario.api.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import example.Example;
import example.ExampleActivity;
import example.ExampleApplication;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.api.BelsarioStatus;
import tv.belsario.api.SmartPlayCardVisibility;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.session.BelsarioScreen;

/**
 * The host's analytics listener gets the allowed events of a running SDK, with only the
 * allowed attributes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class BelsarioAnalyticsManagerTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Example.startStandIns();
    }

    @Test
    public void listenerGetsThePlayOnPhoneEventOfASmartPlay() throws Exception {
        BelsarioContext sdk = BelsarioContext.getInstance();
        List<BelsarioAnalyticsManager.VZBAnalyticsEventType> events = new CopyOnWriteArrayList<>();
        List<JSONObject> attributes = new CopyOnWriteArrayList<>();
        // The listener records each event's type and attributes in two parallel lists, so that
        // index 0 of each belongs to the same event.
        sdk.getAnalyticsManager().addAnalyticsListener((type, eventAttributes) -> {
            events.add(type);
            attributes.add(eventAttributes);
        });
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        Example.connectWifi(activity.getApplication());
        assertTrue(Example.idleUntil(sdk::isSDKActive, 10000));

        List<Integer> statuses = new CopyOnWriteArrayList<>();
        SmartPlayOptions options = new SmartPlayOptions();
        // With the card forced hidden, the request ends in the play-on-phone callback below.
        options.smartPlayCardVisibility = SmartPlayCardVisibility.SmartPlayCardVisibilityForceHide;
        // Asks for video "v1" at position 0. Only the play-on-phone path records anything.
        sdk.smartPlay(activity, new BelsarioRequest("v1", 0, new BelsarioRequest.Callback() {
            @Override
            public void doPlayOnPhone(BelsarioStatus status) {
                statuses.add(status.getStatusCode());
            }

            @Override
            public void didPlayOnTV(BelsarioScreen screen) {
            }
        }), options);

        assertTrue(Example.idleUntil(() -> !events.isEmpty(), 5000));
        // Exactly one play-on-phone callback arrives, with status code 1.
        assertEquals(List.of(1), statuses);
        // DEVICE_DISCOVERY_STARTED and the other internal events are not passed on
        assertEquals(List.of(BelsarioAnalyticsManager.VZBAnalyticsEventType.VZBAnalyticsEventTypePlayOnPhoneSelected), events);
        // The attribute gives the video's title, "Big Buck Bunny", while the request itself only
        // named "v1".
        assertEquals("Big Buck Bunny", attributes.get(0).getString("VIDEO_TITLE"));
        assertFalse(attributes.get(0).has("APP_ID"));
        assertFalse(attributes.get(0).has("REMOTE_SDK_VERSION"));
    }
}
