/*
 * Holds a flat, public snapshot of the remote player's state, built from incoming sync messages.
 * onReceive clears the message-derived fields on each HelloMessage or VideoStatusMessage and
 * refills them through the private update helpers, so the fields reflect only the latest such
 * message, not a merge of several. reset also clears the flag that records whether any message has
 * arrived, and the constructor calls it so a new instance starts from the defaults. Callers read
 * the fields directly.
 */
package tv.belsario.model.controllers.services.sync.extensions.stateful;

import java.util.Arrays;
import java.util.List;

import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.ISyncAdStatus;
import tv.belsario.sync.message.ISyncVideoHello;
import tv.belsario.sync.message.ISyncVideoInfo;
import tv.belsario.sync.message.ISyncVideoStatus;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

public class SyncMessageState implements SyncMessageEmitter.SyncMessageReceiver {

    /**
     * ===========================================================================
     * Constants
     * ===========================================================================
     */
    private static final String LOG_TAG = "SyncMessageState";

    /**
     * ===========================================================================
     * Public Interface
     * ===========================================================================
     */
    // StateMessage State
    public String mSenderType;
    public String mSenderID;
    /**
     * Set from a hello, then overwritten by the video status whenever a status is applied.
     */
    public boolean mVideoInProgress;
    public boolean mIsLive;

    // Video Info
    public String mGUID;
    public String mImageURL;
    public String mTitle;
    public String mVideoURL;
    public String mDescription;

    // Video Status
    public String mVideoStatus;
    /**
     * -1 means no video status has been applied since the last reset; once a status is applied it
     * is never negative.
     */
    public long mVideoDuration;
    public long mVideoPosition;
    /**
     * Kept within 0..100 when set from a status message.
     */
    public long mVolume;
    public VideoTrackStatus mClosedCaptions;

    // Video Status Flags
    public boolean mMayPlayPause;
    public boolean mMaySeekForward;
    public boolean mMaySeekBackward;
    public boolean mMayShowCaptions;
    public boolean mMayAdjustVolume;

    // Ad Status
    public boolean mHasAd;
    public String mAdID;
    public String mAdStatus;
    public long mAdDuration;
    public long mAdPosition;
    public long mAdQuartile;

    // Other State
    public boolean mReceivedFirstUpdate;

    /**
     * ===========================================================================
     * Constructors
     * ===========================================================================
     */
    public SyncMessageState() {
        reset();
    }

    /**
     * ===========================================================================
     * Sync Message Receiver
     * ===========================================================================
     */
    @Override
    public void onReceive(SyncMessage message) {
        // Set before the type check, so even an unhandled message counts as the first update.
        mReceivedFirstUpdate = true;

        if (message instanceof HelloMessage) {
            resetMessageState();
            HelloMessage m = (HelloMessage)message;
            updateWithSyncVideoHello(m);
            // A hello for an idle sender leaves the video fields at their defaults; for an active
            // one, the status step may still turn mVideoInProgress back to false if the status is
            // idle.
            if (mVideoInProgress) {
                updateWithSyncVideoInfo(m);
                updateWithSyncVideoExtendedInfo(m);
                updateWithSyncVideoStatus(m);
            }

        } else if (message instanceof VideoStatusMessage) {
            // Unlike a hello, a status message also carries ad state, while sender type and ID
            // stay null because no hello data is applied.
            resetMessageState();
            VideoStatusMessage m = (VideoStatusMessage)message;
            updateWithSyncVideoInfo(m);
            updateWithSyncVideoExtendedInfo(m);
            updateWithSyncVideoStatus(m);
            updateWithSyncAdStatus(m);
        } else {
            Logger.w(LOG_TAG, "Unhandled sync message: " + message.toString());
        }

        Logger.v(LOG_TAG, this.toString());
    }

    /**
     * ===========================================================================
     * Sync Updates
     * ===========================================================================
     */
    public void reset() {
        mReceivedFirstUpdate = false;
        resetMessageState();
    }

    /**
     * Clears everything derived from messages but keeps mReceivedFirstUpdate; the ad defaults here
     * match the no-ad branch of updateWithSyncAdStatus.
     */
    public void resetMessageState() {
        mSenderType = null;
        mSenderID = null;
        mVideoInProgress = false;
        mIsLive = false;

        mGUID = null;
        mImageURL = null;
        mTitle = null;
        mDescription = null;
        mVideoURL = null;

        mVideoStatus = "UNKNOWN";
        mVideoDuration = -1;
        mVideoPosition = -1;
        mVolume = 0;
        // Captions are never null: a fresh empty status here, and toVideoTrackStatus returns a new
        // object even for null input.
        mClosedCaptions = new VideoTrackStatus();

        mMayPlayPause = false;
        mMaySeekForward = false;
        mMaySeekBackward = false;
        mMayShowCaptions = false;
        mMayAdjustVolume = false;

        mHasAd = false;
        mAdID = "?";
        mAdStatus = "UNKNOWN";
        mAdDuration = -1;
        mAdPosition = -1;
        mAdQuartile = -1;
    }

    /**
     * ===========================================================================
     * Sync message updates
     * ===========================================================================
     */
    private void updateWithSyncVideoHello(ISyncVideoHello s) {
        mSenderType = s.getSenderType();
        mSenderID = s.getSenderID();
        mVideoInProgress = s.isVideoInProgress();
    }

    private void updateWithSyncVideoInfo(ISyncVideoInfo s) {
        mIsLive = s.isLive();
    }

    private void updateWithSyncVideoExtendedInfo(ISyncVideoInfo s) {
        mTitle = s.getTitle();
        mImageURL = s.getImageURL();
        mDescription = s.getVideoDescription();
    }

    private void updateWithSyncVideoStatus(ISyncVideoStatus s) {
        // Any status outside these four, including an unknown or null one, counts as in progress.
        List<String> videoIdleStates = Arrays.asList("FAILED",
                "INTERRUPTED", "STOPPED_ON_DISCONNECT",
                "FINISHED");
        mVideoInProgress = !videoIdleStates.contains(s.getVideoStatus());

        mGUID = s.getGUID();
        mVideoStatus = s.getVideoStatus();
        // normalize the duration and position to prevent odd values from being used.
        mVideoDuration = (s.getVideoDuration() < 0) ? 0 : s.getVideoDuration();
        if (s.getVideoPosition() < 0) {
            mVideoPosition = 0;
        }
        else if (s.getVideoPosition() > mVideoDuration) {
            mVideoPosition = mVideoDuration;
        }
        else {
            mVideoPosition = s.getVideoPosition();
        }

        // Example: a volume of 150 is stored as 100, and -3 as 0.
        if (s.getVolumeLevel() < 0) {
            mVolume = 0;
        }
        else if (s.getVolumeLevel() > 100) {
            mVolume = 100;
        }
        else {
            mVolume = s.getVolumeLevel();
        }
        mClosedCaptions = SyncTextTrackStatusHelper.toVideoTrackStatus(s.getClosedCaptions());

        mMayPlayPause = s.mayPlayPause();
        mMaySeekForward = s.maySeekForward();
        mMaySeekBackward = s.maySeekBackward();
        mMayShowCaptions = s.mayShowCaptions();
        mMayAdjustVolume = s.mayAdjustVolume();
    }

    private void updateWithSyncAdStatus(ISyncAdStatus s) {
        mHasAd = s.hasAd();
        // Ad fields are copied only when the message reports an ad; otherwise they return to the
        // reset defaults, so ad values from an earlier message do not linger.
        if (mHasAd) {
            mAdID = s.getAdID();
            mAdStatus = s.getAdStatus();
            mAdDuration = s.getAdDuration();
            mAdPosition = s.getAdPosition();
            mAdQuartile = s.getAdQuartile();
        } else {
            mAdID = "?";
            mAdStatus = "UNKNOWN";
            mAdDuration = -1;
            mAdPosition = -1;
            mAdQuartile = -1;
        }
    }

    private void setVideoStatus(String s) {
        if (mVideoStatus == s
                || s.toString().equals(mVideoStatus.toString()))
            return;

        mVideoStatus = s;
    }

    /**
     * ===========================================================================
     * String Representations
     * ===========================================================================
     */
    @Override
    public String toString() {
        // Only the video-in-progress flag is printed; onReceive logs this after every message.
        StringBuilder sb = new StringBuilder();
        sb.append("\n===========================\n");
        sb.append("Sync Player State\n");
        sb.append("----------------------------\n");
        sb.append(String.format("VIP : %s\n", mVideoInProgress));
        sb.append("\n===========================\n");
        return sb.toString();
    }
}
