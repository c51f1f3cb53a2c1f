package tv.belsario.model.controllers.services.sync.messages;

/**
 * Video status from the receiver (sync "vstatus"); position and duration in ms.
 */
public class VideoStatus {

    public String mGUID = "UNKNOWN";
    public PlaybackStatus mPlaybackStatus = PlaybackStatus.UNKNOWN;
    public int mDuration;
    public int mPosition;
    public float mVolumeLevel;
    public int mCaps;
}
