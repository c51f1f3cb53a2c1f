/*
 * Holds at most one filter entry for each video GUID, recording its type, start time and seek
 * target. The entry decides how incoming video status messages for that video are treated.
 * enableFilter() first prunes expired entries, then stores or replaces the entry for the video.
 * shouldFilter() looks up the entry by the message's GUID and returns one of three outcomes. It
 * can drop the message, pass it, or rewrite its closed-caption track in place and pass it. Expiry
 * is checked lazily on lookup and when filters are added. The ConcurrentHashMap lets
 * cleanFilters() and toString() iterate while other threads add or remove entries.
 */
package tv.belsario.model.controllers.services.sync.extensions.filter;

import android.text.TextUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.core.VideoInfo;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.SyncTextTrack;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

/**
 * SyncFilter blocks sync messages if certain conditions are met.
 * For example, status updates during a seek can be blocked while the application processes this
 * command and starts buffering/loading, so they are not passed on to the user.
 */
public class SyncFilter {


    private static final String LOG_TAG = "SyncFilter";

    /**
     * NO_FILTER entries are stored like the others, but shouldFilter() passes every message for
     * them and isExpired() never returns true for them.
     */
    public enum SyncFilterType {
        CC_OFF_FILTER,
        CC_ON_FILTER,
        NO_FILTER,
        SEEK_FILTER,
        STOP_FILTER,
        PAUSE_FILTER,
        PLAY_FILTER
    }

    /**
     * A stop filter stays active for 4 s. This is twice the 2 s allowed to the seek, play, pause
     * and closed-caption filters.
     */
    private static final long SYNC_STOP_FILTER_TIME = 4000;

    private static final long SYNC_DEFAULT_FILTER_TIME_MS = 2000;
    /**
     * A status counts as near the seek target when its position lies within 30 s on either side of
     * the target.
     */
    private static final int SEEK_TOLERANCE_MS = 30000;

    /**
     * Entries are keyed by video GUID. Enabling a second filter for the same video replaces the
     * first.
     */
    private Map<String, SyncFilterEntry> mFilters = new ConcurrentHashMap<String, SyncFilterEntry>();

    public SyncFilter() {
        // The map is already empty at this point, so this call only logs the empty state.
        disableFilters();
    }

    /**
     * Return whether or not the message should be filtered.
     * Here are the current rules:
     * - Only video status messages with an active filter for their video are filtered.
     * - Seek updates are only filtered while the position is far from the seek target.
     * - Closed caption filters modify the message instead of filtering it.
     * - Filters only apply for a limited period of time.
     *
     * @param message the received sync message
     * @return true if the message should be filtered out
     */
    public boolean shouldFilter(SyncMessage message) {

        if (!(message instanceof VideoStatusMessage)) {
            // Only VideoStatusMessage is ever filtered or modified. Every other message passes
            // unchanged.
            return false;
        }

        VideoStatusMessage vidStatus = (VideoStatusMessage) message;
        String videoGUID = vidStatus.getGUID();

        // A message with an empty or null GUID cannot match any key, because enableFilter() never
        // stores under an empty key.
        SyncFilterEntry filterEntry = TextUtils.isEmpty(videoGUID) ? null : mFilters.get(videoGUID);
        if (null == filterEntry) {
            // No filter entries, no need to filter message
            return false;
        }

        // A NO_FILTER entry skips all rules and reaches the final false without being removed.
        if (filterEntry.mFilterType != SyncFilterType.NO_FILTER) {

            // Clean up by disabling filters that are expired
            if (filterEntry.isExpired()) {
                // The expired entry is removed and is not applied to this message.
                mFilters.remove(videoGUID);
                // Expired entries are removed here, on the first message that finds them.
                return false;
            }

            if (filterEntry.mFilterType == SyncFilterType.STOP_FILTER) {
                // For stop we will filter all status updates
                Logger.w(LOG_TAG, "FILTERING for STOP!");
                Logger.w(LOG_TAG, String.format("Message = %s", message.toString()));
                Logger.w(LOG_TAG, toString());
                // During a stop filter every status update for the video is dropped, whatever its
                // status or position.
                return true;
            } else if (filterEntry.mFilterType == SyncFilterType.PAUSE_FILTER &&
                    ("PLAYING".equals(vidStatus.getVideoStatus()))) {

                // A pause filter drops only PLAYING reports. Any other status passes.
                Logger.w(LOG_TAG, "FILTERING for PAUSE!");
                Logger.w(LOG_TAG, String.format("Message = %s", message.toString()));
                Logger.w(LOG_TAG, toString());
                return true;
            } else if (filterEntry.mFilterType == SyncFilterType.PLAY_FILTER &&
                    ("PAUSED_BY_USER".equals(vidStatus.getVideoStatus()))) {

                // A play filter drops only PAUSED_BY_USER reports. Any other status passes.
                Logger.w(LOG_TAG, "FILTERING for PLAY!");
                Logger.w(LOG_TAG, String.format("Message = %s", message.toString()));
                Logger.w(LOG_TAG, toString());
                return true;
            } else if (
                    (filterEntry.mFilterType == SyncFilterType.SEEK_FILTER) &&
                            ("PLAYING".equals(vidStatus.getVideoStatus()) ||
                                    "BUFFERING".equals(vidStatus.getVideoStatus()) ||
                                    "LOADING".equals(vidStatus.getVideoStatus()) ||
                                    ("PAUSED_BY_USER".equals(vidStatus.getVideoStatus())))
                    ) {

                // Example: with a target of 120000, positions from 90000 to 150000 pass and 200000
                // is dropped. A target of 0 never drops anything, and any status outside these
                // four always passes.
                if (0 != filterEntry.mTargetPosition &&
                        (filterEntry.mTargetPosition + SEEK_TOLERANCE_MS < vidStatus.getVideoPosition()
                                || filterEntry.mTargetPosition - SEEK_TOLERANCE_MS > vidStatus.getVideoPosition())) { // Millis; position is still far from the seek target

                    Logger.w(LOG_TAG, "FILTERING for SEEK!");
                    Logger.w(LOG_TAG, "Message = " + message.toString());
                    Logger.w(LOG_TAG, toString());
                    return true;
                }
            } else if (filterEntry.mFilterType == SyncFilterType.CC_OFF_FILTER && vidStatus.getClosedCaptions() != null && vidStatus.getClosedCaptions().getCurrentTextTrack() != null) {
                // The closed captions are switched off in the message itself, and the message is
                // still delivered.
                vidStatus.getClosedCaptions().setCurrentTextTrack(null);
                Logger.w(LOG_TAG, "MODIFYING for CC OFF!");
                Logger.w(LOG_TAG, "Message = " + vidStatus);
                return false;
            } else if (filterEntry.mFilterType == SyncFilterType.CC_ON_FILTER &&
                    vidStatus.getClosedCaptions() != null &&
                    vidStatus.getClosedCaptions().getCurrentTextTrack() == null) {

                // When no track is current, a placeholder track is inserted so the delivered
                // message reports a current text track.
                SyncTextTrack txtTrk = new SyncTextTrack(1L, "fake");
                vidStatus.getClosedCaptions().setCurrentTextTrack(txtTrk);
                Logger.w(LOG_TAG, "MODIFYING for CC ON!");
                Logger.w(LOG_TAG, "Message = " + message);
                return false;
            }
        }

        return false;
    }

    public void enableFilter(SyncFilterType filterType, VideoInfo filteredVideoInfo) {
        // Passing 0 as the seek position turns off the position check in shouldFilter().
        this.enableFilter(filterType, filteredVideoInfo, 0);
    }

    public void enableFilter(SyncFilterType filterType, VideoInfo videoInfo, long seekPosition) {

        // Drop expired filters first
        cleanFilters();

        SyncFilterEntry filter = new SyncFilterEntry();
        filter.mFilteredVideoInfo = videoInfo;
        filter.mFilterType = filterType;
        // Each enable restarts the expiry clock, even when the entry replaces one of the same
        // type.
        filter.mFilterStartTime = new Date();
        filter.mTargetPosition = seekPosition;

        String videoGUID = getFilterKey(videoInfo);
        // A null VideoInfo or an empty GUID stores nothing, yet the method still logs "Enable
        // filter".
        if (!TextUtils.isEmpty(videoGUID)) {
            mFilters.put(videoGUID, filter);
        }
        Logger.v(LOG_TAG, "Enable filter");
        Logger.v(LOG_TAG, toString());
    }

    public void disableFilters(VideoInfo filteredVideoInfo) {
        // getFilterKey() returns "" rather than null, so the emptiness check below covers a null
        // VideoInfo as well.
        String videoGUID = getFilterKey(filteredVideoInfo);
        if (!TextUtils.isEmpty(videoGUID)) {
            mFilters.remove(videoGUID);
            Logger.v(LOG_TAG, String.format("Disable filters for %s", filteredVideoInfo));
        } else {
            Logger.w(LOG_TAG, String.format("Trying to disable filters for a null video"));
        }
        Logger.v(LOG_TAG, toString());
    }

    public void disableFilters() {
        // Clears the filters for every video, including NO_FILTER entries, which expiry never
        // removes.
        mFilters.clear();
        Logger.v(LOG_TAG, "Disable filters");
        Logger.v(LOG_TAG, toString());
    }

    private void cleanFilters() {
        // The iterator of a ConcurrentHashMap entry set supports remove(), which deletes the entry
        // from the map itself.
        Iterator<Map.Entry<String, SyncFilterEntry>> iter = mFilters.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, SyncFilterEntry> entry = iter.next();
            if (entry.getValue().isExpired()) {
                iter.remove();
            }
        }

        Logger.v(LOG_TAG, "Clean filters");
        Logger.v(LOG_TAG, toString());
    }

    private String getFilterKey(VideoInfo videoInfo) {
        if (null != videoInfo && !TextUtils.isEmpty(videoInfo.getGUID())) {
            return videoInfo.getGUID();
        }

        return "";
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("------------------------------------\n");
        builder.append("Sync HB Filter\n");
        builder.append("------------------------------------\n");
        for (Map.Entry<String, SyncFilterEntry> entry : mFilters.entrySet()) {
            builder.append(String.format("FilteredVideoInfo       = %s\n", entry.getValue().mFilteredVideoInfo));
            builder.append(String.format("FilterType              = %s\n", entry.getValue().mFilterType));
            // The value printed is getElapsedMillis(), the time since the filter started.
            builder.append(String.format("FilterTimeLeft          = %d\n", entry.getValue().getElapsedMillis()));
            builder.append(String.format("TargetPosition          = %d\n", entry.getValue().mTargetPosition));
            builder.append("------------------------------------\n");
        }

        return builder.toString();
    }

    /**
     * Per-video state. The fields are set directly by the enclosing SyncFilter, and expiry depends
     * only on the type and the start time.
     */
    static class SyncFilterEntry {

        private VideoInfo mFilteredVideoInfo;
        private SyncFilterType mFilterType;
        /**
         * This value is overwritten by enableFilter() with the moment the filter is enabled.
         */
        private Date mFilterStartTime = new Date();
        private long mTargetPosition;

        public SyncFilterEntry() {
        }

        /**
         * The milliseconds elapsed since the filter started.
         */
        public long getElapsedMillis() {

            // This is wall-clock time, so changing the device clock changes the elapsed value.
            return new Date().getTime() - mFilterStartTime.getTime();
        }

        /**
         * Example: a STOP_FILTER started 4001 ms ago is expired, while one started 3000 ms ago is
         * not. A SEEK_FILTER expires after 2000 ms. NO_FILTER and a null type never expire.
         */
        public boolean isExpired() {

            if (getElapsedMillis() > SYNC_STOP_FILTER_TIME && (mFilterType == SyncFilterType.STOP_FILTER)) {
                return true;
            }

            if (getElapsedMillis() > SYNC_DEFAULT_FILTER_TIME_MS && (mFilterType == SyncFilterType.SEEK_FILTER)) {
                return true;
            }

            if (getElapsedMillis() > SYNC_DEFAULT_FILTER_TIME_MS && (mFilterType == SyncFilterType.CC_ON_FILTER || mFilterType == SyncFilterType.CC_OFF_FILTER)) {
                return true;
            }

            if (getElapsedMillis() > SYNC_DEFAULT_FILTER_TIME_MS && (mFilterType == SyncFilterType.PLAY_FILTER || mFilterType == SyncFilterType.PAUSE_FILTER)) {
                return true;
            }

            return false;
        }
    }

}
