package tv.belsario.model.controllers.services.sync.extensions.filter;

import androidx.annotation.Nullable;

import java.util.List;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.model.controllers.services.sync.extensions.BaseSyncClientExtension;
import tv.belsario.sync.message.SyncMessage;

/**
 * Arms a SyncFilter for each playback command sent, so stale status messages that still show the
 * state from before the command are dropped (or, for captions, corrected) for a short time.
 */
public class SyncFilterExtension extends BaseSyncClientExtension {

    private final SyncFilter mSyncFilter = new SyncFilter();

    public SyncFilterExtension(BaseSyncClient client) {
        super(client);
    }

    @Override
    public void start(VideoInfo vInfo, long startPos) {
        mSyncFilter.disableFilters(vInfo);
        super.start(vInfo, startPos);
    }

    @Override
    public void stop(VideoInfo vInfo, String reason) {
        mSyncFilter.enableFilter(SyncFilter.SyncFilterType.STOP_FILTER, vInfo);
        super.stop(vInfo, reason);
    }

    @Override
    public void play(VideoInfo vInfo) {
        mSyncFilter.enableFilter(SyncFilter.SyncFilterType.PLAY_FILTER, vInfo);
        super.play(vInfo);
    }

    @Override
    public void pause(VideoInfo vInfo) {
        mSyncFilter.enableFilter(SyncFilter.SyncFilterType.PAUSE_FILTER, vInfo);
        super.pause(vInfo);
    }

    @Override
    public void seek(VideoInfo vInfo, long seekPos) {
        mSyncFilter.enableFilter(SyncFilter.SyncFilterType.SEEK_FILTER, vInfo, seekPos);
        super.seek(vInfo, seekPos);
    }

    /**
     * An empty or null track list turns captions off, any other list turns them on.
     */
    @Override
    public void setActiveTracks(@Nullable VideoInfo runningVideoInfo, @Nullable List<VideoTrackInfo> selectedTracks) {
        boolean captionsOn = null != selectedTracks && !selectedTracks.isEmpty();
        mSyncFilter.enableFilter(captionsOn ? SyncFilter.SyncFilterType.CC_ON_FILTER : SyncFilter.SyncFilterType.CC_OFF_FILTER, runningVideoInfo);
        super.setActiveTracks(runningVideoInfo, selectedTracks);
    }

    @Override
    public void disconnect() {
        mSyncFilter.disableFilters();
        super.disconnect();
    }

    @Override
    public void onReceive(SyncMessage message) {
        if (mSyncFilter.shouldFilter(message)) {
            return;
        }
        super.onReceive(message);
    }
}
