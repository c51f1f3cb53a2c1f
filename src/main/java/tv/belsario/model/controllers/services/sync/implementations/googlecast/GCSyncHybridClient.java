/*
 * Keeps DefaultSyncClient's connection handling but sends playback commands straight to a Google
 * Cast receiver through the GoogleCastFacade singleton. connect and disconnect wrap the superclass
 * calls with registering and unregistering this object as the facade's status listener. Unlike
 * GCDefaultClient, none of the command overrides call their superclass version, exit only logs,
 * and status callbacks are only logged, never converted or passed to a receive path.
 */
package tv.belsario.model.controllers.services.sync.implementations.googlecast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.RemoteMediaPlayer;

import java.util.Arrays;
import java.util.List;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.services.sync.implementations.DefaultSyncClient;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.utils.Logger;

public class GCSyncHybridClient extends DefaultSyncClient implements RemoteMediaPlayer.OnStatusUpdatedListener {

    private static final String LOG_TAG = "GCSyncHybridClient";

    @Override
    public void connect(SyncChannelConfig channelConfig, String senderDeviceID,  boolean launchApp, IChannelProvider.IChannelStatusCallback callback) {

        Logger.v(LOG_TAG, "In connect for GCSyncClient");

        // The superclass connects first, and only then is the cast status listener added.
        super.connect(channelConfig, senderDeviceID, launchApp, callback);
        // register for updates
        GoogleCastFacade.getInstance().registerRemoteMediaPlayerStatusListener(this);

    }


    @Override
    public void disconnect() {
        // The listener is removed after the superclass disconnect, so no status callbacks arrive
        // once disconnected.
        super.disconnect();

        // unregister
        GoogleCastFacade.getInstance().unRegisterRemoteMediaPlayerStatusListener(this);

        log();
    }

    // ----------------
    // Sending of messages

    @Override
    public void start(VideoInfo videoInfo, long playOffset) {
        // The DefaultSyncClient version is not called; the video is converted to a cast MediaInfo
        // and loaded at playOffset.
        Logger.v(LOG_TAG, String.format("Sent START_VIDEO message"));

        MediaInfo mediaInfo = GCConverter.videoInfoToMediaInfo(videoInfo);

        GoogleCastFacade.getInstance().load(mediaInfo, playOffset);
    }

    @Override
    public void stop(VideoInfo videoInfo, String reason) {
        Logger.v(LOG_TAG, String.format("Sent stop message"));
        GoogleCastFacade.getInstance().stop();
    }

    @Override
    public void play(VideoInfo videoInfo) {
        Logger.v(LOG_TAG, String.format("Sent play message"));
        GoogleCastFacade.getInstance().play();
    }


    @Override
    public void pause(VideoInfo videoInfo) {
        Logger.v(LOG_TAG, String.format("Sent pause message"));
        GoogleCastFacade.getInstance().pause();
    }

    @Override
    public void seek(VideoInfo videoInfo, long position) {
        Logger.v(LOG_TAG, String.format("Sent seek message: position = " + position));
        GoogleCastFacade.getInstance().seek(position);
    }

    @Override
    public void exit(String reason) {
        // The exit request is logged and otherwise dropped; no message goes out.
        Logger.d(LOG_TAG, "EXIT called with reason ignored, reason:" + reason);
    }

    @Override
    public void setActiveTracks(VideoInfo videoInfo, List<VideoTrackInfo> activeTracks) {
        // A null list logs a warning and returns; an empty list still sends an empty ID array.
        if (null == activeTracks) {
            Logger.w(LOG_TAG, "Warning: Trying to set active tracks with null list!");
            return;
        }

        // Only the IDs are sent, in list order; for example, tracks 1 and 3 give [1, 3].
        long[] trackIDs = new long[activeTracks.size()];
        for (int i = 0; i < activeTracks.size(); i++) {
            trackIDs[i] = activeTracks.get(i).getId();
        }

        Logger.v(LOG_TAG, String.format("Send active tracks: %s", Arrays.toString(trackIDs)));

        GoogleCastFacade.getInstance().setActiveTracks(trackIDs);
    }


    // ----------------
    // GC Media Player specific message handlers

    @Override
    public void onStatusUpdated() {
        // The status is fetched twice, once for the null check and once to print it; a null status
        // is logged as "null".
        Logger.v(LOG_TAG, "onStatusUpdated = " + (null != GoogleCastFacade.getInstance().getMediaStatus() ? GoogleCastFacade.getInstance().getMediaStatus().toString(): "null"));
    }



}
