/*
 * Holds one immutable snapshot of what the screen reports about its current video: the full
 * constructor fills every field once, and the getters only read them back. The no-argument
 * constructor gives a placeholder with empty strings, zero times and ad times, player state 0 and
 * an empty track status.
 */
package tv.belsario.api.session;

/**
 * Status of the video on the screen. Position and duration
 * are 0 for live streams. Player states: 0 unknown, 1 started, 2 playing, 3 paused, 4 buffering,
 * 5 loading, 6 error, 7 interrupted, 8 finished, 9 stopped on disconnect.
 */
public class VideoStatus {

    private final String mVideoId;
    private final String mTitle;
    private final String mSubTitle;
    private final String mImageUrl;
    private final long mStreamPosition;
    private final long mStreamDuration;
    /**
     * Ad timing is held beside the stream timing rather than folded into it; mIsAdPlaying tells
     * which of the two pairs describes what is on screen now.
     */
    private final long mAdPosition;
    private final long mAdDuration;
    private final boolean mIsStreamLive;
    private final int mPlayerState;
    private final boolean mIsAdPlaying;
    private final VideoTrackStatus mTrackStatus;

    /**
     * An empty status: no video, state 0.
     */
    public VideoStatus() {
        // Goes through the full constructor, so the placeholder gets the same image-URL handling.
        // Its track status is a fresh one, with an empty available-track list and a null current
        // track.
        this("", "", "", "", 0, 0, 0, 0, false, 0, false, new VideoTrackStatus());
    }

    /**
     * Only imageUrl is null-checked here. A null id, title or subtitle is stored and later
     * returned as null. The track status is kept as given and stays mutable through its setters,
     * so later changes to it show through getTrackStatus.
     */
    public VideoStatus(String videoId, String title, String subTitle, String imageUrl,
                       long streamPosition, long streamDuration, long adPosition, long adDuration,
                       boolean isStreamLive, int playerState, boolean isAdPlaying, VideoTrackStatus trackStatus) {
        mVideoId = videoId;
        mTitle = title;
        mSubTitle = subTitle;
        // Kotlin readers take it as a non-null String.
        mImageUrl = null != imageUrl ? imageUrl : "";
        mStreamPosition = streamPosition;
        mStreamDuration = streamDuration;
        mAdPosition = adPosition;
        mAdDuration = adDuration;
        mIsStreamLive = isStreamLive;
        mPlayerState = playerState;
        mIsAdPlaying = isAdPlaying;
        mTrackStatus = trackStatus;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public long getStreamPosition() {
        return mStreamPosition;
    }

    public long getStreamDuration() {
        return mStreamDuration;
    }

    public long getAdPosition() {
        return mAdPosition;
    }

    public long getAdDuration() {
        return mAdDuration;
    }

    public boolean isStreamLive() {
        return mIsStreamLive;
    }

    public int getPlayerState() {
        return mPlayerState;
    }

    public boolean isAdPlaying() {
        return mIsAdPlaying;
    }

    public VideoTrackStatus getTrackStatus() {
        return mTrackStatus;
    }
}
