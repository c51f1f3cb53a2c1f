/*
 * Fetches an app video's metadata by handing the video object and the callback straight to the
 * ISmartPlayAdapter held by BelsarioContext, so the adapter reports the outcome; with no adapter
 * set, the callback fails at once.
 */
package tv.belsario.core;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.ISmartPlayAdapter;
import tv.belsario.api.VideoMetadata;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

/**
 * Asks the app's ISmartPlayAdapter for the metadata of an app video object.
 */
public class FetchAppMetadataCommand extends Command<VideoMetadata> {

    private final Object mAppVideo;

    public FetchAppMetadataCommand(Object appVideo) {
        mAppVideo = appVideo;
    }

    @Override
    protected void action(ICommandCallback<VideoMetadata> callback) {
        ISmartPlayAdapter adapter = BelsarioContext.getInstance().getSmartPlayAdapter();
        // Returning here keeps the callback to a single outcome.
        if (null == adapter) {
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "No ISmartPlayAdapter set"));
            return;
        }
        adapter.getMetadataFromVideo(mAppVideo, callback);
    }
}
