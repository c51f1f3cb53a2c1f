package tv.belsario.api;

import android.content.Context;

import tv.belsario.utils.ICommandCallback;

/**
 * Implemented by the host app: gives the SDK its videos, their metadata and stream info, and plays
 * a video on the phone. The app video object is opaque to the SDK. Callbacks may be called from
 * any thread; a null result counts as a failure where the SDK checks it.
 */
public interface ISmartPlayAdapter {

    /**
     * Finds the app video object for a guid (e.g. from a deep link).
     */
    void getVideoInfoByGUID(String guid, ICommandCallback<Object> callback);

    void getMetadataFromVideo(Object appVideo, ICommandCallback<VideoMetadata> callback);

    /**
     * Stream info for the video as the target screen type should play it.
     */
    void getStreamingInfoFromVideo(Object appVideo, ScreenType screenType, ICommandCallback<VideoStreamInfo> callback);

    /**
     * Plays the video on the phone, from startPosition.
     */
    void playOnLocalDevice(Context context, Object appVideo, long startPosition, boolean shouldAutoPlay);
}
