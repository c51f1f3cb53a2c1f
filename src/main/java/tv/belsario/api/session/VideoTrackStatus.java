package tv.belsario.api.session;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.api.VideoTrackInfo;

/**
 * The tracks a screen offers for the current video and the one in use (null if none).
 */
public class VideoTrackStatus {

    private List<VideoTrackInfo> mAvailableTracks = new ArrayList<>();
    private VideoTrackInfo mCurrentTrack;

    public List<VideoTrackInfo> getAvailableTracks() {
        return mAvailableTracks;
    }

    public void setAvailableTracks(List<VideoTrackInfo> availableTracks) {
        mAvailableTracks = availableTracks;
    }

    public VideoTrackInfo getCurrentTrack() {
        return mCurrentTrack;
    }

    public void setCurrentTrack(VideoTrackInfo currentTrack) {
        mCurrentTrack = currentTrack;
    }
}
