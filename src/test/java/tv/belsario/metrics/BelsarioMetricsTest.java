/*
 * Sends metrics events through a new BelsarioMetrics to a local metrics server, which the SDK
 * finds through the belsario.metrics.url property, and watches the local broadcast sent for each
 * event. log builds properties with a video id and a two-item list, logs the event and idles the
 * main looper so the broadcast is delivered before the assertions. The tests check that an event
 * reaches both the server and the broadcast with identical JSON, and that the static
 * MetricsDisableWorker.disableAllEvents flag stops both.
 */
package tv.belsario.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.MetricsServer;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.workers.disable.MetricsDisableWorker;

@RunWith(RobolectricTestRunner.class)
public class BelsarioMetricsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final List<String> mBroadcasts = new ArrayList<>();
    private MetricsServer mServer;
    private BelsarioMetrics mMetrics;

    @Before
    public void setUp() throws Exception {
        mServer = new MetricsServer(0).start();
        System.setProperty("belsario.metrics.url", mServer.getUrl());
        // The receiver is registered before BelsarioMetrics is built; each delivered event's JSON
        // is read from the intent's extra.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mBroadcasts.add(intent.getStringExtra("tv.belsario.EXTRA.METRICS_EVENT"));
            }
        }, new IntentFilter("tv.belsario.METRICS_EVENT_NOTIFICATION"));
        mMetrics = new BelsarioMetrics(mContext, ConfigManager.getInstance());
    }

    @After
    public void tearDown() {
        // The flag is static and so outlives the test instance; resetting it here keeps a failed
        // test from disabling events in later ones.
        MetricsDisableWorker.disableAllEvents = false;
        System.clearProperty("belsario.metrics.url");
        mServer.stop();
    }

    private void log(MetricsEvent event) {
        MetricsProperties properties = new MetricsProperties();
        properties.put(MetricsProperties.Key.VIDEO_ID, "v1");
        properties.put(MetricsProperties.Key.WIFIS, Arrays.asList("a", "b"));
        mMetrics.log(event, properties);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eventReachesServiceAndLocalBroadcast() throws Exception {
        log(MetricsEvent.DEVICE_SELECTED);

        String sent = mServer.takeEvent(5000);
        assertNotNull("the metrics service got no event", sent);
        JSONObject json = new JSONObject(sent);
        assertEquals("DEVICE_SELECTED", json.getString("EVENT"));
        assertEquals("v1", json.getString("VIDEO_ID"));
        // List properties arrive as JSON arrays that keep their order; index 1 is the second item,
        // "b".
        assertEquals("b", json.getJSONArray("WIFIS").getString(1));
        assertEquals(1, mBroadcasts.size());
        // The broadcast carries exactly the same string that was sent to the server.
        assertEquals(sent, mBroadcasts.get(0));
    }

    @Test
    public void disabledEventsGoNowhere() throws Exception {
        // Only NEW_TV_VIEW is logged while the flag is on. Turning the flag off before
        // CARD_DISMISSED shows that the flag is checked for each event.
        MetricsDisableWorker.disableAllEvents = true;
        log(MetricsEvent.NEW_TV_VIEW);
        MetricsDisableWorker.disableAllEvents = false;
        log(MetricsEvent.CARD_DISMISSED);

        assertEquals("CARD_DISMISSED", new JSONObject(mServer.takeEvent(5000)).getString("EVENT"));
        // A second, short wait confirms that no other event, in particular NEW_TV_VIEW, arrives
        // later.
        assertNull(mServer.takeEvent(200));
        // The broadcast list also holds only the one enabled event.
        assertEquals(1, mBroadcasts.size());
    }
}
