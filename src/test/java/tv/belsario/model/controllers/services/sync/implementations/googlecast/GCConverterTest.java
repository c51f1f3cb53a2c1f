/*
 * Checks how Cast media statuses become video status messages: player states and idle reasons map
 * to status names, seconds become milliseconds, the custom guid and stream type are read, and a
 * status with no media, or no status at all, gives null. The status helper builds a MediaStatus
 * from JSON as the Cast SDK parses it.
 */
package tv.belsario.model.controllers.services.sync.implementations.googlecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.cast.MediaStatus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.belsario.sync.message.VideoStatusMessage;

@RunWith(RobolectricTestRunner.class)
public class GCConverterTest {

    /** A receiver's media status message as the Cast SDK parses it (times in seconds). */
    private static MediaStatus status(String playerState, String idleReason, String media) throws Exception {
        // currentTime is 12.5 seconds, which the conversion must report as 12500 ms.
        JSONObject json = new JSONObject("{\"mediaSessionId\": 1, \"playbackRate\": 1, \"currentTime\": 12.5,"
                + " \"supportedMediaCommands\": 15, \"volume\": {\"level\": 1, \"muted\": false}}");
        json.put("playerState", playerState);
        if (null != idleReason) {
            json.put("idleReason", idleReason);
        }
        if (null != media) {
            json.put("media", new JSONObject(media));
        }
        return new MediaStatus(json);
    }

    /**
     * Media is always supplied here, so the result is non-null and only its status name is
     * checked.
     */
    private static String videoStatus(String playerState, String idleReason) throws Exception {
        return GCConverter.mediaStatusToVideoStatus(
                status(playerState, idleReason, "{\"contentId\": \"https://media.example.org/bbb.m3u8\"}")).getVideoStatus();
    }

    @Test
    public void playerStatesMapToVideoStatuses() throws Exception {
        assertEquals("PLAYING", videoStatus("PLAYING", null));
        assertEquals("PAUSED_BY_USER", videoStatus("PAUSED", null));
        assertEquals("BUFFERING", videoStatus("BUFFERING", null));
        // A loading player has no matching status and maps to UNKNOWN.
        assertEquals("UNKNOWN", videoStatus("LOADING", null));
        // An idle player tells why it stopped: the end of the video, or anything else cut it short.
        assertEquals("FINISHED", videoStatus("IDLE", "FINISHED"));
        assertEquals("INTERRUPTED", videoStatus("IDLE", "ERROR"));
        assertEquals("INTERRUPTED", videoStatus("IDLE", "CANCELLED"));
        // An idle player with no reason also maps to UNKNOWN.
        assertEquals("UNKNOWN", videoStatus("IDLE", null));
    }

    @Test
    public void mediaFieldsAndMissingMedia() throws Exception {
        VideoStatusMessage live = GCConverter.mediaStatusToVideoStatus(status("PLAYING", null,
                "{\"contentId\": \"https://media.example.org/bbb.m3u8\", \"streamType\": \"LIVE\", \"duration\": 60,"
                        + " \"customData\": {\"guid\": \"v1\"}}"));
        assertEquals("v1", live.getGUID());
        assertEquals("https://media.example.org/bbb.m3u8", live.toJSON().getJSONObject("vinfo").getString("url"));
        assertTrue(live.isLive());
        // 12.5 s becomes 12500 ms and a duration of 60 s becomes 60000 ms.
        assertEquals(12500, live.getVideoPosition());
        assertEquals(60000, live.getVideoDuration());

        // Custom data without a guid leaves it empty; a buffered stream is not live.
        VideoStatusMessage vod = GCConverter.mediaStatusToVideoStatus(status("PLAYING", null,
                "{\"contentId\": \"u\", \"streamType\": \"BUFFERED\", \"customData\": {}}"));
        // The guid falls back to an empty string, not null.
        assertEquals("", vod.getGUID());
        assertFalse(vod.isLive());

        // Both a null status and a status without media must give null, not a message with empty
        // fields.
        assertNull(GCConverter.mediaStatusToVideoStatus(null));
        assertNull(GCConverter.mediaStatusToVideoStatus(status("IDLE", null, null)));
    }
}
