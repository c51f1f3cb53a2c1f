package tv.belsario.sync.message;

/**
 * Playback status carried by a sync message. Times are in milliseconds.
 */
public interface ISyncVideoStatus {
    String getGUID();

    String getVideoStatus();

    long getVideoDuration();

    long getVideoPosition();

    long getVolumeLevel();

    SyncTextTrackStatus getClosedCaptions();

    boolean mayPlayPause();

    boolean maySeekForward();

    boolean maySeekBackward();

    boolean mayShowCaptions();

    boolean mayAdjustVolume();
}
