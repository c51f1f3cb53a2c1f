package tv.belsario.sync.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import example.Example;
import stubs.PubNubRelay;
import stubs.ReceiverApp;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.factory.SyncChannelFactory;
import tv.belsario.sync.channel.implementations.pubnub.PubNubChannel;
import tv.belsario.sync.channel.implementations.websocket.WebSocketChannel;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.BelsarioError;

@RunWith(RobolectricTestRunner.class)
public class SyncChannelTest {

    public static final File RECEIVER = new File("stubs/receiver/receiver.json");

    /** Records what a channel reports, as "success", "failure ERROR" or "disconnection". */
    public static class Events extends CopyOnWriteArrayList<String> implements IChannelProvider.IChannelStatusCallback {
        /**
         * The list is copy-on-write, so callbacks can add while the test thread iterates it in
         * expect().
         */
        @Override
        public void onConnectionSuccess() {
            add("success");
        }

        @Override
        public void onConnectionFailure(BelsarioError error) {
            add("failure " + error.getError());
        }

        @Override
        public void onDisconnection(BelsarioError error) {
            add("disconnection");
        }

        /** Waits for an event starting with the text. */
        public void expect(String event) throws InterruptedException {
            // Matches by prefix against every event recorded so far, so an expect for something
            // already seen returns at once.
            assertTrue(toString(), Example.idleUntil(() -> stream().anyMatch(e -> e.startsWith(event)), 10000));
        }
    }

    static HelloMessage helloRequest() {
        // The receiver answers a "req" hello with a "rsp".
        HelloMessage hello = new HelloMessage();
        hello.setType("req");
        return hello;
    }

    @Test
    public void pubNubChannelCarriesMessagesBothWaysDroppingMalformedOnesAndItsOwn() throws Exception {
        PubNubRelay relay = new PubNubRelay(0).start();
        // Points PubNubChannel at the relay, which was started on an ephemeral port.
        System.setProperty(PubNubChannel.ORIGIN_PROPERTY, relay.getOrigin());
        ReceiverApp tv = ReceiverApp.onPubNub(relay, "living-room", RECEIVER);
        BaseChannel channel = SyncChannelFactory.create(new SyncChannelConfig("pubnub", "living-room"));
        List<SyncMessage> received = new CopyOnWriteArrayList<>();
        channel.addReceiver(received::add);
        Events events = new Events();
        channel.connect(events);
        events.expect("success");

        channel.send(helloRequest(), null);
        assertTrue(Example.idleUntil(() -> !received.isEmpty(), 10000));
        // The first message received is the receiver's "rsp", not the channel's own "req".
        assertEquals("rsp", received.get(0).getType());
        // A string payload and an array payload published as "tv" are not sync messages and must
        // be dropped.
        relay.publish("living-room", "tv", JsonParser.parseString("\"garbage\""));
        relay.publish("living-room", "tv", JsonParser.parseString("[1,2]"));
        tv.stop();
        assertTrue(Example.idleUntil(() -> received.size() > 1, 10000));
        assertEquals("olleh", received.get(1).getName());
        // Only the "rsp" and the "olleh" sent as the receiver stops arrive, so both malformed
        // payloads were dropped.
        assertEquals(2, received.size());

        // What is sent before a channel is closed still reaches the other side, even as a new client's first message.
        List<String> heard = new CopyOnWriteArrayList<>();
        // The relay listener sees every payload published to the channel id, independent of any
        // SyncChannel.
        relay.listen("living-room", message -> heard.add(message.payload.toString()));
        List<BaseChannel> senders = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            senders.add(SyncChannelFactory.create(new SyncChannelConfig("pubnub", "living-room")));
            senders.get(i).connect(events);
        }
        // Eleven successes: one from the first channel and one from each of the ten senders, all
        // sharing the same Events.
        assertTrue(Example.idleUntil(() -> 11 == events.stream().filter("success"::equals).count(), 10000));
        channel.disconnect();
        for (BaseChannel sender : senders) {
            // Each sender disconnects right after sending, yet the relay must hear all 10 hellos.
            sender.send(helloRequest(), null);
            sender.disconnect();
        }
        assertTrue(Example.idleUntil(() -> 10 == heard.size(), 10000));
        relay.stop();
        // With the relay stopped, reconnecting the closed channel reports GENERIC_ERROR.
        channel.connect(events);
        events.expect("failure GENERIC_ERROR");
    }

    @Test
    public void webSocketChannelReportsTheReceiverLeavingAndOtherTypesHaveNoTransport() throws Exception {
        ReceiverApp tv = ReceiverApp.onWebSocket(0, RECEIVER);
        BaseChannel channel = SyncChannelFactory.create(new SyncChannelConfig("websocket", tv.getUrl()));
        // The "websocket" type yields a WebSocketChannel connected to the receiver's URL.
        assertSame(WebSocketChannel.class, channel.getClass());
        List<SyncMessage> received = new CopyOnWriteArrayList<>();
        channel.addReceiver(received::add);
        Events events = new Events();
        channel.connect(events);
        events.expect("success");
        channel.send(helloRequest(), null);
        assertTrue(Example.idleUntil(() -> !received.isEmpty(), 10000));
        assertEquals("rsp", received.get(0).getType());
        tv.stop();
        events.expect("disconnection");
        // The receiver's "olleh" arrives before the disconnection is reported.
        assertEquals("olleh", received.get(1).getName());

        // Reconnecting once the receiver is gone fails with GENERIC_ERROR.
        channel.connect(events);
        events.expect("failure GENERIC_ERROR");
        // An unknown channel type is still created; the CHANNEL_NOT_SUPPORTED failure comes only
        // on connect.
        SyncChannelFactory.create(new SyncChannelConfig("carrier-pigeon", "loft")).connect(events);
        events.expect("failure CHANNEL_NOT_SUPPORTED");
    }
}
