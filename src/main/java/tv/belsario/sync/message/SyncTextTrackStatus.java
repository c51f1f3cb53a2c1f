package tv.belsario.sync.message;

import java.util.ArrayList;
import java.util.List;

/**
 * The caption tracks the receiver offers and the one it shows (null when captions are off).
 */
public class SyncTextTrackStatus {

    private final List<SyncTextTrack> mAvailableTracks = new ArrayList<>();
    private SyncTextTrack mCurrentTextTrack;

    public SyncTextTrack getCurrentTextTrack() {
        return mCurrentTextTrack;
    }

    public void setCurrentTextTrack(SyncTextTrack track) {
        mCurrentTextTrack = track;
    }

    public List<SyncTextTrack> getAvailableTracks() {
        return mAvailableTracks;
    }

    public boolean areTracksAvailable() {
        return !mAvailableTracks.isEmpty();
    }
}
