/*
 * Declares a controller's playback interface: most commands take the VideoInfo they act on and
 * return nothing, while isVideoPlaying, supportsClosedCaptions and getTrackStatus return state
 * directly.
 */
package tv.belsario.model.controllers.devices.base;

import java.util.List;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.core.VideoInfo;

/**
 * Playback commands sent to the receiver app.
 */
public interface IVideoController {

    void start(VideoInfo video);

    void start(VideoInfo video, long startPositionMillis);

    void stop(VideoInfo video, String reason);

    void play(VideoInfo video);

    void pause(VideoInfo video);

    void seek(VideoInfo video, long seekPositionMillis);

    boolean isVideoPlaying();

    boolean supportsClosedCaptions();

    void setActiveTracks(VideoInfo videoInfo, List<VideoTrackInfo> selectedTracks);

    VideoTrackStatus getTrackStatus();
}
