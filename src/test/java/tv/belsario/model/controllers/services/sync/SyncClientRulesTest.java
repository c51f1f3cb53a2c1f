/*
 * Checks sync client rules over a PubNub channel served by a local relay that the test can also
 * publish to as "tv". One test stacks a stateful extension on a filter on the default client, then
 * feeds TV status messages to see which ones reach the receiver and what state is kept. The other
 * test drives the hello handshake, counting the hello requests and responses the SDK published on
 * the relay.
 */
package tv.belsario.model.controllers.services.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import example.Example;
import stubs.PubNubRelay;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.model.controllers.services.sync.extensions.connection.ConnectionWithHelloExtension;
import tv.belsario.model.controllers.services.sync.extensions.connection.SyncCheckHelloCommand;
import tv.belsario.model.controllers.services.sync.extensions.filter.SyncFilterExtension;
import tv.belsario.model.controllers.services.sync.extensions.stateful.SyncMessageState;
import tv.belsario.model.controllers.services.sync.extensions.stateful.SyncStatefulExtension;
import tv.belsario.model.controllers.services.sync.implementations.DefaultSyncClient;
import tv.belsario.sync.channel.SyncChannelTest;
import tv.belsario.sync.channel.implementations.pubnub.PubNubChannel;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;

/**
 * The rules the sync clients rest on, over the PubNub channel of a relay.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncClientRulesTest {

    /**
     * "rules" is the channel name that tvSays and sdkSent also use.
     */
    private static final SyncChannelConfig CHANNEL = new SyncChannelConfig("pubnub", "rules");

    private PubNubRelay mRelay;

    @Before
    public void relay() throws Exception {
        // The relay starts on a free port, and the origin property sends PubNubChannel to it.
        mRelay = new PubNubRelay(0).start();
        System.setProperty(PubNubChannel.ORIGIN_PROPERTY, mRelay.getOrigin());
    }

    @After
    public void stop() {
        mRelay.stop();
    }

    /**
     * Publishes a status with duration 600000, volume 130 and one Spanish track with id 2.
     * currentTrack is raw JSON, so passing "null" reports no current track.
     */
    private void tvSays(String status, long position, String currentTrack) {
        mRelay.publish("rules", "tv", JsonParser.parseString("{\"name\":\"vstatus\",\"vinfo\":{\"id\":\"v1\"},"
                + "\"vstatus\":{\"st\":\"" + status + "\",\"du\":600000,\"po\":" + position + ",\"vol\":130,\"caps\":31,"
                + "\"cc\":{\"cur\":" + currentTrack + ",\"tracks\":[{\"id\":2,\"lang\":\"es\"}]}}}"));
    }

    /**
     * Waits for at least count messages, then requires exactly count, so a stale status that got
     * past the filter shows up as an extra message.
     */
    private static VideoStatusMessage last(List<SyncMessage> received, int count) throws InterruptedException {
        assertTrue(Example.idleUntil(() -> received.size() >= count, 10000));
        assertEquals(count, received.size());
        return (VideoStatusMessage) received.get(count - 1);
    }

    @Test
    public void staleStatusIsFilteredAndTheStateKeepsTheLatestStatusInBounds() throws Exception {
        SyncStatefulExtension client = new SyncStatefulExtension(new SyncFilterExtension(new DefaultSyncClient()));
        List<SyncMessage> received = new CopyOnWriteArrayList<>();
        client.addReceiver(received::add);
        SyncChannelTest.Events events = new SyncChannelTest.Events();
        client.connect(CHANNEL, "rules", false, events);
        events.expect("success");
        VideoInfo video = new VideoInfo("v1", "Big Buck Bunny", null, false);
        String spanish = "{\"id\":2,\"lang\":\"es\"}";

        // A position of 700000 is past the 600000 duration and must be stored as 600000, and
        // volume 130 must be stored as 100.
        tvSays("PLAYING", 700000, spanish);
        last(received, 1);
        SyncMessageState state = client.getState();
        assertTrue(client.isVideoPlaying());
        assertEquals(600000, state.mVideoPosition);
        assertEquals(100, state.mVolume);
        assertEquals(2, client.getTrackStatus().getCurrentTrack().getId());

        // After a local pause, the TV's PLAYING status is dropped as stale, so the second message
        // delivered is PAUSED_BY_USER.
        client.pause(video);
        tvSays("PLAYING", 1000, spanish);
        tvSays("PAUSED_BY_USER", 1000, spanish);
        assertEquals("PAUSED_BY_USER", last(received, 2).getVideoStatus());

        // After a seek to 300000, the status still at 1000 is dropped and the one at 300500 is
        // delivered.
        client.seek(video, 300000);
        tvSays("PLAYING", 1000, spanish);
        tvSays("PLAYING", 300500, spanish);
        assertEquals(300500, last(received, 3).getVideoPosition());

        // With no active tracks chosen, the delivered status must have no current text track, even
        // though the TV still reports track 2.
        client.setActiveTracks(video, Collections.emptyList());
        tvSays("PLAYING", 301000, spanish);
        assertNull(last(received, 4).getClosedCaptions().getCurrentTextTrack());

        tvSays("FINISHED", 600000, "null");
        last(received, 5);
        assertFalse(client.isVideoPlaying());
        client.disconnect();
        // Disconnecting resets the stored position to -1.
        assertEquals(-1, state.mVideoPosition);
    }

    @Test
    public void helloHandshakeConnectsOnlyWhenTheReceiverAnswersInTime() throws Exception {
        // The receiver has 3000 ms to answer the hello before the connection fails.
        BaseSyncClient client = new ConnectionWithHelloExtension(new DefaultSyncClient(), 3000);
        SyncChannelTest.Events events = new SyncChannelTest.Events();
        client.connect(CHANNEL, "rules", false, events);
        assertEquals(BaseSyncClient.SyncConnectionStatus.CONNECTING, client.getConnectionStatus());
        // With no answer from the TV, the connect ends in failure and the status goes back to
        // NOT_CONNECTED.
        events.expect("failure");
        assertEquals(BaseSyncClient.SyncConnectionStatus.NOT_CONNECTED, client.getConnectionStatus());

        // Taking the count first lets the wait below detect the new request from this connect.
        long requests = sdkSent("\"type\":\"req\"");
        client.connect(CHANNEL, "rules", false, events);
        assertTrue(Example.idleUntil(() -> sdkSent("\"type\":\"req\"") > requests, 10000));
        // The TV's own hello request must finish the connect and draw exactly one response from
        // the SDK.
        mRelay.publish("rules", "tv", JsonParser.parseString("{\"name\":\"hello\",\"type\":\"req\"}"));
        events.expect("success");
        assertEquals(BaseSyncClient.SyncConnectionStatus.CONNECTED, client.getConnectionStatus());
        assertTrue(Example.idleUntil(() -> sdkSent("\"type\":\"rsp\"") == 1, 10000));

        // A cancelled check sends no second hello.
        long asked = sdkSent("\"type\":\"req\"");
        // Executing the check sends one hello request; cancelling it must stop any repeat, so the
        // count reaches asked + 1 and stays there for 3 s.
        SyncCheckHelloCommand check = new SyncCheckHelloCommand(client);
        check.execute(null);
        check.cancel();
        assertTrue(Example.idleUntil(() -> sdkSent("\"type\":\"req\"") == asked + 1, 10000));
        assertFalse(Example.idleUntil(() -> sdkSent("\"type\":\"req\"") > asked + 1, 3000));
        client.disconnect();
    }

    /** @return how many hello messages with the text the SDK sent on the channel */
    private long sdkSent(String text) {
        // Messages published as "tv" are skipped. The match depends on the payload text beginning
        // with the name key and then the given type key.
        return mRelay.messages("rules").stream().filter(m -> !"tv".equals(m.publisher)
                && m.payload.toString().startsWith("{\"name\":\"hello\"," + text)).count();
    }
}
