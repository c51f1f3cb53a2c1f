/*
 * Converts a sync text-track status into the player-side VideoTrackStatus, passing the current
 * track and each available track through the same per-track conversion. It keeps no state.
 */
package tv.belsario.model.controllers.services.sync.extensions.stateful;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.sync.message.SyncTextTrack;
import tv.belsario.sync.message.SyncTextTrackStatus;
import tv.belsario.utils.Logger;

public class SyncTextTrackStatusHelper {

    /**
     * ===========================================================================
     * Constants
     * ===========================================================================
     */
    private static final String LOG_TAG = "SyncTextTrackStatusHelper";

    /**
     * ===========================================================================
     * Stateless Utilities
     * ===========================================================================
     */
    public static VideoTrackStatus toVideoTrackStatus(SyncTextTrackStatus syncTextTrackStatus) {
        VideoTrackStatus result = new VideoTrackStatus();

        // A null input yields a new default VideoTrackStatus rather than null, so callers always
        // get an object.
        if (null == syncTextTrackStatus) {
            Logger.w(LOG_TAG, "Warning: Trying to create VideoTrackStatus with a null SyncTextTrackStatus!");
            return result;
        }

        // Without a current track, the result's current track stays at whatever a new
        // VideoTrackStatus holds.
        if (null != syncTextTrackStatus.getCurrentTextTrack()) {
            result.setCurrentTrack(syncTextTrackToVideoTrackInfo(syncTextTrackStatus.getCurrentTextTrack()));
        }

        // The available tracks keep their input order.
        List<VideoTrackInfo> availableTracks = new ArrayList<>();
        for (SyncTextTrack syncTextTrack:syncTextTrackStatus.getAvailableTracks()) {
            availableTracks.add(syncTextTrackToVideoTrackInfo(syncTextTrack));
        }
        result.setAvailableTracks(availableTracks);
        return result;
    }

    private static VideoTrackInfo syncTextTrackToVideoTrackInfo(SyncTextTrack syncTextTrack) {
        // Only the track ID and language code carry over; the second builder argument is always 0.
        return new VideoTrackInfo.Builder(syncTextTrack.getTrackId(), 0)
                .setLanguage(syncTextTrack.getLanguageCode())
                .build();
    }
}
