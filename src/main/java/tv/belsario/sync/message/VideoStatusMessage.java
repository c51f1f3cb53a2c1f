/*
 * Carries the receiver's playback state on top of the video sections. It is used as "vstatus" and,
 * through a subclass, as "hello". write() adds "subtitle" to "vinfoext" and writes "vstatus", plus
 * "adstatus" only when an ad is present. read() reverses this, with missing numbers reading as 0.
 * Capability queries test single bits of the caps value, and ad presence depends only on whether
 * an ad status string is set.
 */
package tv.belsario.sync.message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The receiver's playback status: the video sections plus "vstatus" {st, du, po, vol, caps, cc}
 * and, while an ad plays, "adstatus" {id, st, du, po, qu}. caps is a bit set of what the user
 * may do: 1 play/pause, 2 seek forward, 4 seek backward, 8 captions, 16 volume.
 */
public class VideoStatusMessage extends VideoInfoMessage implements ISyncVideoStatus, ISyncAdStatus {

    private String mSubTitle;
    /**
     * "UNKNOWN" is also what read() keeps when "st" is missing.
     */
    private String mVideoStatus = "UNKNOWN";
    private long mVideoDuration;
    private long mVideoPosition;
    private long mVolumeLevel;
    /**
     * For example, caps 11 (1+2+8) allows play/pause, seek forward and captions, but not seek
     * backward or volume.
     */
    private int mCaps;
    /**
     * Created for each instance. read() appends the parsed tracks to its list.
     */
    private SyncTextTrackStatus mClosedCaptions = new SyncTextTrackStatus();

    private String mAdID;
    private String mAdStatus;
    private long mAdDuration;
    private long mAdPosition;
    private long mAdQuartile;

    public VideoStatusMessage() {
        this("vstatus");
    }

    VideoStatusMessage(String name) {
        super(name);
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    @Override
    public String getStatus() {
        return mVideoStatus;
    }

    @Override
    public String getVideoStatus() {
        return mVideoStatus;
    }

    public void setVideoStatus(String videoStatus) {
        mVideoStatus = videoStatus;
    }

    @Override
    public long getVideoDuration() {
        return mVideoDuration;
    }

    public void setVideoDuration(long duration) {
        mVideoDuration = duration;
    }

    @Override
    public long getVideoPosition() {
        return mVideoPosition;
    }

    public void setVideoPosition(long position) {
        mVideoPosition = position;
    }

    @Override
    public long getVolumeLevel() {
        return mVolumeLevel;
    }

    @Override
    public SyncTextTrackStatus getClosedCaptions() {
        return mClosedCaptions;
    }

    @Override
    public boolean mayPlayPause() {
        return (mCaps & 1) != 0;
    }

    @Override
    public boolean maySeekForward() {
        return (mCaps & 2) != 0;
    }

    @Override
    public boolean maySeekBackward() {
        return (mCaps & 4) != 0;
    }

    @Override
    public boolean mayShowCaptions() {
        return (mCaps & 8) != 0;
    }

    @Override
    public boolean mayAdjustVolume() {
        return (mCaps & 16) != 0;
    }

    @Override
    public boolean hasAd() {
        // After parsing, any "adstatus" section makes this true, because read() falls back to
        // "UNKNOWN" when "st" is absent.
        return null != mAdStatus;
    }

    @Override
    public String getAdID() {
        return mAdID;
    }

    @Override
    public String getAdStatus() {
        return mAdStatus;
    }

    @Override
    public long getAdDuration() {
        return mAdDuration;
    }

    @Override
    public long getAdPosition() {
        return mAdPosition;
    }

    @Override
    public long getAdQuartile() {
        return mAdQuartile;
    }

    @Override
    protected void write(JSONObject json) throws JSONException {
        super.write(json);
        // Works only because super.write has already put "vinfoext".
        json.getJSONObject("vinfoext").put("subtitle", mSubTitle);
        JSONArray tracks = new JSONArray();
        for (SyncTextTrack track : mClosedCaptions.getAvailableTracks()) {
            tracks.put(trackToJSON(track));
        }
        SyncTextTrack current = mClosedCaptions.getCurrentTextTrack();
        // With no current track, "cur" is dropped (org.json removes null puts), and read() then
        // restores null, meaning captions are off.
        JSONObject cc = new JSONObject().put("cur", null != current ? trackToJSON(current) : null).put("tracks", tracks);
        json.put("vstatus", new JSONObject().put("st", mVideoStatus).put("du", mVideoDuration)
                .put("po", mVideoPosition).put("vol", mVolumeLevel).put("caps", mCaps).put("cc", cc));
        // The ad section is written only when an ad status is set, which keeps hasAd() the same
        // after a round trip.
        if (hasAd()) {
            json.put("adstatus", new JSONObject().put("id", mAdID).put("st", mAdStatus)
                    .put("du", mAdDuration).put("po", mAdPosition).put("qu", mAdQuartile));
        }
    }

    @Override
    protected void read(JSONObject json) {
        super.read(json);
        mSubTitle = section(json, "vinfoext").optString("subtitle", null);
        JSONObject vstatus = section(json, "vstatus");
        mVideoStatus = vstatus.optString("st", mVideoStatus);
        // Missing duration, position and volume read as 0.
        mVideoDuration = vstatus.optLong("du");
        mVideoPosition = vstatus.optLong("po");
        mVolumeLevel = vstatus.optLong("vol");
        // A missing caps value reads as 0, so every may* query returns false.
        mCaps = vstatus.optInt("caps");
        JSONObject cc = section(vstatus, "cc");
        JSONArray tracks = cc.optJSONArray("tracks");
        for (int i = 0; null != tracks && i < tracks.length(); i++) {
            mClosedCaptions.getAvailableTracks().add(trackFromJSON(tracks.optJSONObject(i)));
        }
        JSONObject current = cc.optJSONObject("cur");
        // A missing or non-object "cur" gives no current track.
        mClosedCaptions.setCurrentTextTrack(null != current ? trackFromJSON(current) : null);
        JSONObject ad = json.optJSONObject("adstatus");
        // Without an "adstatus" section, the ad fields keep their defaults, leaving mAdStatus null
        // and hasAd() false.
        if (null != ad) {
            mAdID = ad.optString("id", null);
            // The "UNKNOWN" fallback is what marks an ad as present when the sender omits "st".
            mAdStatus = ad.optString("st", "UNKNOWN");
            mAdDuration = ad.optLong("du");
            mAdPosition = ad.optLong("po");
            mAdQuartile = ad.optLong("qu");
        }
    }

    /**
     * The id is written as a number and lang as a string. A null language code leaves "lang" out.
     */
    private static JSONObject trackToJSON(SyncTextTrack track) throws JSONException {
        return new JSONObject().put("id", track.getTrackId()).put("lang", track.getLanguageCode());
    }

    private static SyncTextTrack trackFromJSON(JSONObject json) {
        // A missing id reads as 0, and a missing lang as null.
        return new SyncTextTrack(json.optLong("id"), json.optString("lang", null));
    }
}
