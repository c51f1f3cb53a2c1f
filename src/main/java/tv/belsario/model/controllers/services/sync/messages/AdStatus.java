package tv.belsario.model.controllers.services.sync.messages;

/**
 * Ad status from the receiver (sync "adstatus", times in ms), with the optional companion banner.
 */
public class AdStatus {

    public String mGUID = "UNKNOWN";
    public PlaybackStatus mPlaybackStatus = PlaybackStatus.UNKNOWN;
    public int mDuration;
    public int mPosition;
    public int mQuartile;
    public String mCompanionImageURL = "UNKNOWN";
    public String mCompanionClickURL = "UNKNOWN";

    @Override
    public String toString() {
        return "[AdStatus Id = " + mGUID + " St = " + mPlaybackStatus + " Po = " + mPosition + "/" + mDuration
                + " Qu = " + mQuartile + " Img = " + mCompanionImageURL + "]";
    }
}
