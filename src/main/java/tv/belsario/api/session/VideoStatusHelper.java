/*
 * Turns sync-channel messages into VideoStatus values for the video client. toVideoStatus accepts
 * only VideoStatusMessage, maps its status text to an integer player status through
 * toPlayerStatus, and fills the result only with fields that apply to that status. During an ad
 * pause, a missing stream position or duration is taken from the previous status, which the caller
 * passes in as lastVideoStatus.
 */
package tv.belsario.api.session;

import tv.belsario.model.controllers.services.sync.extensions.stateful.SyncTextTrackStatusHelper;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;

class VideoStatusHelper {

    static VideoStatus toVideoStatus(SyncMessage syncMessage, VideoStatus lastVideoStatus) {
        // Any other message type yields null, which the caller treats as no status update.
        if (!(syncMessage instanceof VideoStatusMessage)) {
            return null;
        }
        VideoStatusMessage videoStatusMessage = (VideoStatusMessage) syncMessage;

        int playerStatus = toPlayerStatus(((VideoStatusMessage) syncMessage).getVideoStatus());
        // Player status 0 means an unrecognised status, so every descriptive field is blanked; for
        // example, unknown status text gives an empty id and title, no live or ad flag, and zero
        // positions.
        String videoId = 0 != playerStatus ? videoStatusMessage.getGUID() : "";
        String videoTitle = 0 != playerStatus ? videoStatusMessage.getTitle() : "";
        String videoSubTitle = 0 != playerStatus ? videoStatusMessage.getSubTitle() : "";
        String videoImageURL = 0 != playerStatus ? videoStatusMessage.getImageURL() : "";
        boolean isLive = 0 != playerStatus && videoStatusMessage.isLive();
        boolean isAd = 0 != playerStatus && "PAUSED_BY_AD".equalsIgnoreCase(((VideoStatusMessage) syncMessage).getVideoStatus());
        // Ad progress is read only while the video is paused by an ad; otherwise both values stay
        // 0.
        long adPosition = isAd ? videoStatusMessage.getAdPosition() : 0;
        long adDuration = isAd ? videoStatusMessage.getAdDuration() : 0;
        // Live streams carry no position or duration, so both stay 0 for them.
        long streamPosition = 0 != playerStatus && !isLive ? videoStatusMessage.getVideoPosition() : 0;
        long streamDuration = 0 != playerStatus && !isLive ? videoStatusMessage.getVideoDuration() : 0;

        // While the video is PAUSED_BY_AD, a message without a valid position or duration
        // (<= 0) falls back to the last known position or duration of the video
        if (isAd && streamPosition <= 0) {
            streamPosition = lastVideoStatus.getStreamPosition();
        }
        if (isAd && streamDuration <= 0) {
            streamDuration = lastVideoStatus.getStreamDuration();
        }

        // Clamps negative values from either the message or the last status, so the result never
        // holds a position or duration below 0.
        if (streamPosition < 0) streamPosition = 0;
        if (streamDuration < 0) streamDuration = 0;
        VideoTrackStatus videoTrackStatus =
                SyncTextTrackStatusHelper.toVideoTrackStatus(videoStatusMessage.getClosedCaptions());
        return new VideoStatus(
                videoId, videoTitle, videoSubTitle, videoImageURL,
                streamPosition, streamDuration,
                adPosition, adDuration,
                isLive, playerStatus,
                isAd, videoTrackStatus);
    }

    private static int toPlayerStatus(String messageVideoStatus) {
        int messageVideoStatusResult;
        // The match is exact and case-sensitive, so any other spelling falls through to the
        // default.
        switch (messageVideoStatus) {
            case "STARTED": {
                messageVideoStatusResult = 1;
                break;
            }
            case "FINISHED": {
                messageVideoStatusResult = 8;
                break;
            }
            case "PLAYING": {
                messageVideoStatusResult = 2;
                break;
            }
            // Both pause kinds map to 3; an ad pause is told apart only by the separate isAd flag.
            case "PAUSED_BY_AD":
            case "PAUSED_BY_USER": {
                messageVideoStatusResult = 3;
                break;
            }
            case "BUFFERING": {
                messageVideoStatusResult = 4;
                break;
            }
            case "INTERRUPTED": {
                messageVideoStatusResult = 7;
                break;
            }
            case "ERROR": {
                messageVideoStatusResult = 6;
                break;
            }
            case "LOADING": {
                messageVideoStatusResult = 5;
                break;
            }
            case "STOPPED_ON_DISCONNECT": {
                messageVideoStatusResult = 9;
                break;
            }
            default: {
                // 0 marks an unrecognised status and makes toVideoStatus blank the descriptive
                // fields.
                messageVideoStatusResult = 0;
            }
        }
        return messageVideoStatusResult;
    }

}
