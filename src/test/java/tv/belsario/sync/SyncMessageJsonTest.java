/*
 * Checks that sync messages survive JSON. SyncMessage.fromJSON picks a subclass by the "name"
 * field, falls back to the base SyncMessage for unknown names, and returns null for text that is
 * not JSON. Also checks that SyncChannelConfigFactory enriches a channel id without changing its
 * template.
 */
package tv.belsario.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.SyncTextTrack;
import tv.belsario.sync.message.VideoStatusMessage;

@RunWith(RobolectricTestRunner.class)
public class SyncMessageJsonTest {

    @Test
    public void statusSurvivesTheWire() {
        VideoStatusMessage sent = new VideoStatusMessage();
        sent.setGUID("g1");
        sent.setIsLive(true);
        sent.setVideoStatus("PLAYING");
        sent.setVideoPosition(42000);
        sent.getClosedCaptions().getAvailableTracks().add(new SyncTextTrack(3, "en"));
        sent.getClosedCaptions().setCurrentTextTrack(new SyncTextTrack(3, "en"));

        // toString writes the JSON that fromJSON reads, so this is a full round trip.
        SyncMessage got = SyncMessage.fromJSON(sent.toString());

        assertSame(VideoStatusMessage.class, got.getClass());
        VideoStatusMessage status = (VideoStatusMessage) got;
        assertEquals("g1", status.getGUID());
        assertTrue(status.isLive());
        assertEquals("PLAYING", status.getVideoStatus());
        assertEquals(42000, status.getVideoPosition());
        assertEquals(3, status.getClosedCaptions().getCurrentTextTrack().getTrackId());
        assertEquals("en", status.getClosedCaptions().getAvailableTracks().get(0).getLanguageCode());
        assertFalse(status.hasAd());
        // Writing the parsed message again gives the same string, so no field is lost or
        // reordered.
        assertEquals(sent.toString(), got.toString());
    }

    @Test
    public void nameChoosesTheClass() {
        // Short wire keys map to getters: "ss" to sender type, "vip" to video in progress,
        // "adstatus.qu" to ad quartile. A "caps" value of 5 must allow play/pause and seek
        // backward but not seek forward.
        SyncMessage hello = SyncMessage.fromJSON(
                "{\"name\":\"hello\",\"type\":\"rsp\",\"senderID\":\"tv1\",\"ss\":\"roku\",\"vip\":true,"
                        + "\"vstatus\":{\"st\":\"PAUSED_BY_AD\",\"caps\":5},\"adstatus\":{\"id\":\"a\",\"st\":\"PLAYING\",\"qu\":2}}");
        assertSame(HelloMessage.class, hello.getClass());
        HelloMessage h = (HelloMessage) hello;
        assertEquals("rsp", h.getType());
        assertEquals("tv1", h.getSenderID());
        assertEquals("roku", h.getSenderType());
        assertTrue(h.isVideoInProgress());
        assertTrue(h.mayPlayPause() && h.maySeekBackward() && !h.maySeekForward());
        assertTrue(h.hasAd());
        assertEquals(2, h.getAdQuartile());

        // An unknown name still parses, as a plain SyncMessage.
        assertSame(SyncMessage.class, SyncMessage.fromJSON("{\"name\":\"later\"}").getClass());
        assertNull(SyncMessage.fromJSON("not json"));
    }

    @Test
    public void enrichmentReplacesKeysOnceAndKeepsTheTemplate() {
        SyncChannelConfig template = SyncChannelConfigFactory.createPubnubChannelConfig("ext_ip:int_ip");
        final HashMap<String, String> data = new HashMap<>();
        data.put("ext_ip", "int_ip");
        // The data swaps the two keys. Replacing them one after the other would turn
        // "ext_ip:int_ip" into "int_ip:int_ip" and then "ext_ip:ext_ip". The expected
        // "int_ip:ext_ip" shows each key is replaced only once, in the original text.
        data.put("int_ip", "ext_ip");

        SyncChannelConfig enriched = new SyncChannelConfigFactory().getEnrichedSyncChannelConfig(template, () -> data);

        assertEquals("int_ip:ext_ip", enriched.getChannelId());
        assertEquals("pubnub", enriched.getType());
        // The template keeps its id, so enrichment returns a new config.
        assertEquals("ext_ip:int_ip", template.getChannelId());
    }
}
