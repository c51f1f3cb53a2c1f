/*
 * Fetches how an app video streams on a given screen type by passing the video object, screen type
 * and callback to the adapter's getStreamingInfoFromVideo, which completes the callback. The
 * adapter is read from BelsarioContext each time action runs, not at construction, so one set
 * after the command was built is still used; with none, the callback fails with GENERIC_ERROR.
 */
package tv.belsario.core;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.ISmartPlayAdapter;
import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

/**
 * Asks the app's ISmartPlayAdapter for the stream info of an app video object on a screen type.
 */
public class FetchStreamingInfoCommand extends Command<VideoStreamInfo> {

    private final Object mAppVideo;
    private final ScreenType mScreenType;

    public FetchStreamingInfoCommand(Object appVideo, ScreenType screenType) {
        mAppVideo = appVideo;
        mScreenType = screenType;
    }

    @Override
    protected void action(ICommandCallback<VideoStreamInfo> callback) {
        ISmartPlayAdapter adapter = BelsarioContext.getInstance().getSmartPlayAdapter();
        if (null == adapter) {
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "No ISmartPlayAdapter set"));
            return;
        }
        adapter.getStreamingInfoFromVideo(mAppVideo, mScreenType, callback);
    }
}
