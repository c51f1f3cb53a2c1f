/*
 * Builds and sends one "rsp" reply to a sender-test request for video information. If an error is
 * given, the reply holds only that error and the requester's GUID. Otherwise the fields are copied
 * from the VideoInfo and from its metadata and stream info where those are present. With both
 * arguments null, the reply carries only its type. The reply goes out through the inherited send.
 */
package tv.belsario.model.controllers.services.sync.implementations.sendertester;

import java.util.ArrayList;

import tv.belsario.api.VideoMetadata;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.services.sync.implementations.DefaultSyncClient;
import tv.belsario.sync.message.SenderTestGetVideoInfoMessage;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SenderTestSyncClient extends DefaultSyncClient {

    // ----------------
    // Private data members
    private static final String LOG_TAG = "SenderTestSyncClient";

    public void sendGetVideoInfo(String requestorGuid, VideoInfo videoInfo, BelsarioError error) {

        SenderTestGetVideoInfoMessage respMessage = new SenderTestGetVideoInfoMessage();

        // Marks the message as a response, not a request.
        respMessage.setType("rsp");

        // An error takes precedence over videoInfo, so no video fields are filled in when both are
        // given.
        if (null != error) {
            respMessage.error = error;
            // The GUID is only set here, in the error case, so the requester can match the error
            // to its request.
            respMessage.setGUID(requestorGuid);
        } else if (null != videoInfo) {

            respMessage.setTitle(videoInfo.getTitle());
            // On success the GUID comes from the video itself, and requestorGuid is not used.
            respMessage.setGUID(videoInfo.getGUID());
            respMessage.setIsLive(videoInfo.isLive());
            respMessage.setImageURL(videoInfo.getImageURL());

            VideoMetadata videoMetadata = videoInfo.getMetadata();
            if (null != videoMetadata) {
                respMessage.setVideoDescription(videoMetadata.getDescription());
                // The cue points are placed in a new ArrayList rather than passing the metadata's
                // list object itself.
                respMessage.setCuepoints(new ArrayList<>(videoMetadata.getCuePoints()));
                respMessage.setCustomMetadata(videoMetadata.getCustomMetadata());
            }

            VideoStreamInfo videoStreamInfo = videoInfo.getStreamInfo();
            if (null != videoStreamInfo) {
                respMessage.setVideoURL(videoStreamInfo.getVideoURL());
                // Protocol and DRM type are sent as the values returned by getValue, not as the
                // objects themselves.
                respMessage.setProtocolType(videoStreamInfo.getScreenProtocol().getValue());
                respMessage.setDrmType(videoStreamInfo.getDRM().getValue());
                respMessage.setDrmLicenseURL(videoStreamInfo.getDrmLicenseURL());
                respMessage.setDrmCustomData(videoStreamInfo.getDrmCustomData());
                respMessage.setCustomStreamInfo(videoStreamInfo.getCustomStreamInfo());
            }
        }

        // The null second argument is passed on to send, the same as in every call of this method.
        send(respMessage, null);
        Logger.d(LOG_TAG, String.format("[%s] Sent GetVideoInfo message %s", this.getClass().getSimpleName(), respMessage));
    }
}
