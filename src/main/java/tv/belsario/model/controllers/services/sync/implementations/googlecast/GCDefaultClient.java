/*
 * Acts as a sync client that drives a Google Cast receiver through the GoogleCastFacade singleton.
 * Playback commands first run the superclass handling, then forward the same action to the facade.
 * Media-player status callbacks are converted by GCConverter into VideoStatusMessage objects and
 * fed into onReceive, which also stamps the time of the last message. connect calls super.connect,
 * then preConnect (keep the callback, register as status listener, clear the timestamp), then
 * postConnect (mark connected, report success, inject a local hello, ask for the first status).
 * disconnect unregisters the listener.
 */
package tv.belsario.model.controllers.services.sync.implementations.googlecast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

/**
 * Acts as the facade's RemoteMediaPlayer status listener from connect until disconnect, so
 * onStatusUpdated is only called in that window.
 */
public class GCDefaultClient extends BaseSyncClient implements RemoteMediaPlayer.OnStatusUpdatedListener {

    // ----------------
    // Private data members
    private static final String LOG_TAG = "GCDefaultClient";

    @Override
    public void connect(SyncChannelConfig channelConfig, String senderDeviceID,  boolean launchApp, IChannelProvider.IChannelStatusCallback callback) {

        Logger.v(LOG_TAG, "In connectToChannel for GCSyncClient");

        // The superclass runs first, before this class sets its own status, callback and listener.
        super.connect(channelConfig, senderDeviceID, launchApp, callback);

        // The order matters: the listener is registered in preConnect before postConnect calls
        // requestStatus, so the reply to that first request reaches onStatusUpdated.
        preConnect(channelConfig, senderDeviceID, launchApp, callback);
        postConnect(channelConfig, senderDeviceID, launchApp, callback);

    }

    protected void preConnect(SyncChannelConfig channelConfig, String senderDeviceID,  boolean launchApp, IChannelProvider.IChannelStatusCallback callback) {
        // Kept in the inherited field so postConnect can report success through it.
        mConnectionCallback = callback;

        // register for updates
        GoogleCastFacade.getInstance().registerRemoteMediaPlayerStatusListener(this);

        // A null timestamp means no message has been seen yet; the injected hello in postConnect
        // sets it again straight away.
        setTimeSinceLastMessage(null);
    }

    protected void postConnect(SyncChannelConfig channelConfig, String senderDeviceID,  boolean launchApp, IChannelProvider.IChannelStatusCallback callback) {
        // The connection counts as established at once; no reply from the receiver is awaited.
        mConnectionStatus = SyncConnectionStatus.CONNECTED;

        if (null != mConnectionCallback) {
            mConnectionCallback.onConnectionSuccess();
        }

        // NOTE: Feed a fake HELLO from self into the receive path
        HelloMessage helloMessage = new HelloMessage();
        // The header marks the hello as locally made, with sender "SELF", so it can be told apart
        // from a message a peer sent.
        helloMessage.getHeader().ss = "FAKE";
        helloMessage.getHeader().senderID = "SELF";
        // Going through onReceive runs the normal receive handling for a hello and sets the time
        // of the last message, since the device sends none itself.
        onReceive(helloMessage);

        // Get initial information
        GoogleCastFacade.getInstance().requestStatus();
    }

    @Override
    public void disconnect() {
        // After the superclass disconnect, unregistering stops any further status callbacks from
        // reaching this client.
        super.disconnect();
        // unregister
        GoogleCastFacade.getInstance().unRegisterRemoteMediaPlayerStatusListener(this);

        log();
    }

    @Override
    public boolean isVideoPlaying() {
        // Answered by the facade's own playback state, not by anything tracked in this class.
        return GoogleCastFacade.getInstance().isVideoPlaying();
    }

    @Override
    public void launchApplet(String appletURL) {
        super.launchApplet(appletURL);
        // Only the base handling runs; nothing is sent to the cast device.
        Logger.w(LOG_TAG, "Launch Applet NOT implemented!");
    }

    /**
     * Sends nothing; the hello this client needs is made up locally in postConnect instead.
     */
    @Override
    public void hello(String connectionID) {
        // NO-OP
        Logger.w(LOG_TAG, "Hello NOT implemented!");
    }

    // ----------------
    // Sending of messages
    @Override
    public void exit(String connectionID) {
        super.exit(connectionID);
    }

    @Override
    public void start(VideoInfo videoInfo, long playOffset) {
        super.start(videoInfo, playOffset);
        Logger.v(LOG_TAG, String.format("Sent START_VIDEO message"));

        // The video is converted to a cast MediaInfo and loaded to start playing at playOffset.
        MediaInfo mediaInfo = GCConverter.videoInfoToMediaInfo(videoInfo);

        GoogleCastFacade.getInstance().load(mediaInfo, playOffset);
    }

    @Override
    public void stop(VideoInfo videoInfo, String reason) {
        super.stop(videoInfo, reason);
        Logger.v(LOG_TAG, String.format("Sent stop message"));
        GoogleCastFacade.getInstance().stop();
    }

    @Override
    public void play(VideoInfo videoInfo) {
        super.play(videoInfo);
        Logger.v(LOG_TAG, String.format("Sent play message"));
        GoogleCastFacade.getInstance().play();
    }

    @Override
    public void pause(VideoInfo videoInfo) {
        super.pause(videoInfo);
        Logger.v(LOG_TAG, String.format("Sent pause message"));
        GoogleCastFacade.getInstance().pause();
    }

    @Override
    public void seek(VideoInfo videoInfo, long position) {
        super.seek(videoInfo, position);
        Logger.v(LOG_TAG, String.format("Sent seek message: position = " + position));
        GoogleCastFacade.getInstance().seek(position);
    }

    @Override
    public void setActiveTracks(VideoInfo videoInfo, List<VideoTrackInfo> activeTracks) {
        // A null list logs a warning and sends nothing; an empty list still goes through and sends
        // an empty ID array.
        if (null == activeTracks) {
            Logger.w(LOG_TAG, "Warning: Trying to set active tracks with null list!");
            return;
        }

        // Only the track IDs are sent, in list order; for example, tracks with IDs 2 and 5 give
        // [2, 5].
        long[] trackIDs = new long[activeTracks.size()];
        for (int i = 0; i < activeTracks.size(); i++) {
            trackIDs[i] = activeTracks.get(i).getId();
        }

        Logger.v(LOG_TAG, String.format("Send active tracks: %s", Arrays.toString(trackIDs)));

        GoogleCastFacade.getInstance().setActiveTracks(trackIDs);
    }

    @Override
    public void onReceive(SyncMessage message) {
        super.onReceive(message);

        // Every message that passes here is timestamped, including the injected hello and
        // converted status updates.
        setTimeSinceLastMessage(new Date());
    }

    // ----------------
    // GC Media Player specific message handlers

    @Override
    public void onStatusUpdated() {
        // The callback has no arguments, so the current status is read back from the facade.
        MediaStatus mediaStatus = GoogleCastFacade.getInstance().getMediaStatus();
        Logger.v(LOG_TAG, String.format(Locale.US, "Got media status = %s", mediaStatus));
        VideoStatusMessage videoStatusMessage = GCConverter.mediaStatusToVideoStatus(mediaStatus);
        // When the converter gives null, nothing is passed on to the receive path.
        if (null != videoStatusMessage) {
            onReceive(videoStatusMessage);
        }
    }

    @Override
    public BaseChannel getSyncChannel() {
        // This client has no channel object of its own.
        return null;
    }

}
