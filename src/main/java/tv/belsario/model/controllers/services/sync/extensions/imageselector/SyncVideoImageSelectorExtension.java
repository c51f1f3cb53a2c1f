/*
 * Keeps the image URL a sender started a video with and puts it back onto later status messages
 * for that video. start stores the GUID-to-image-URL pair from the VideoInfo in the cache;
 * onReceive looks up each VideoStatusMessage's GUID there and, on a hit, overwrites the message's
 * image URL before handing the message to the base extension. start must therefore have run for a
 * GUID before any of its status messages can be rewritten.
 */
package tv.belsario.model.controllers.services.sync.extensions.imageselector;

import androidx.annotation.NonNull;

import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.model.controllers.services.sync.extensions.BaseSyncClientExtension;
import tv.belsario.sdkutils.cache.IGuidImageUrlCache;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

public class SyncVideoImageSelectorExtension extends BaseSyncClientExtension {

    /**
     * ===========================================================================
     * Variables
     * ===========================================================================
     */
    protected final String LOG_TAG = "SyncVideoImageSelectorExtension";
    /**
     * Cache passed in at construction; the factory supplies GuidImageUrlCache.getInstance() here,
     * so every extension it builds shares one cache object.
     */
    private IGuidImageUrlCache guidImageUrlCache;

    /**
     * ===========================================================================
     * Constructor
     * ===========================================================================
     */
    public SyncVideoImageSelectorExtension(@NonNull BaseSyncClient client, @NonNull IGuidImageUrlCache guidCache) {
        super(client);
        guidImageUrlCache = guidCache;
    }

    /**
     * ===========================================================================
     * SyncClientExtension interface
     * ===========================================================================
     */
    @Override
    public void start(VideoInfo videoInfo, long startPosition) {
        // The base start runs first, even for a null videoInfo, so only the caching step is
        // skipped in that case.
        super.start(videoInfo, startPosition);
        if (null == videoInfo) {
            Logger.w(LOG_TAG, "Video info is null at start");
            return;
        }

        Logger.d(LOG_TAG, "Sender onStart Image Url = "+videoInfo.getImageURL()+" Guid = "+videoInfo.getGUID());
        guidImageUrlCache.put(videoInfo.getGUID(), videoInfo.getImageURL());
    }


    /**
     * ===========================================================================
     * SyncClientReceiver interface
     * ===========================================================================
     */
    @Override
    public void onReceive(SyncMessage message) {
        // Every other message type reaches the base extension unchanged.
        if (message instanceof VideoStatusMessage) {
            VideoStatusMessage videoStatusMessage = (VideoStatusMessage) message;
            // A miss returns null and leaves the message's own image URL in place. For example, if
            // a video was started with URL A, later status messages for that GUID carry A whatever
            // URL they arrived with.
            String imageForImageUrlCache = guidImageUrlCache.get(videoStatusMessage.getGUID());
            Logger.d(LOG_TAG, "onReceive Image Url "+videoStatusMessage.getImageURL()+" for Guid = "+videoStatusMessage.getGUID());
            if(null != imageForImageUrlCache){
                Logger.d(LOG_TAG, "Image Url available in cache "+imageForImageUrlCache+" for Guid = "+videoStatusMessage.getGUID());
                videoStatusMessage.setImageURL(imageForImageUrlCache);
                message = videoStatusMessage;
            }else{
                Logger.d(LOG_TAG, "onReceive Image Url not available in cache");
            }

            Logger.d(LOG_TAG, "Image Url used in Player card V3 = "+videoStatusMessage.getImageURL());
        }

        // pass on message
        super.onReceive(message);
    }
}
