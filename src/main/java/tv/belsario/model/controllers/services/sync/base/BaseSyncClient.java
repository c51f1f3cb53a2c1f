/*
 * Base for sync clients that drive remote playback over a channel. It also relays every received
 * SyncMessage to the emitter's listeners, logging it first. connect only records the channel alias
 * and config and reports failure for a null config. Every playback, track and event command here
 * just logs, so concrete clients must override them to talk to a device. Connection status starts
 * as NOT_CONNECTED and is never changed in this class; subclasses update the protected field. A
 * separate timestamp records when the last message arrived, and callers set it explicitly.
 */
package tv.belsario.model.controllers.services.sync.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.core.VideoInfo;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.StringUtils;
import tv.belsario.utils.BelsarioError;

public abstract class BaseSyncClient extends SyncMessageEmitter implements SyncMessageEmitter.SyncMessageReceiver {

	protected final String LOG_TAG = "BaseSyncClient";
    
    /**
     * Values accepted by stop(), checked through the StopVideoReason annotation below.
     */
    public static final String STOP_VIDEO_REASON_BY_USER = "stop_by_user";
    public static final String STOP_VIDEO_REASON_IMPLICIT = "stop_implicit";

    // Device Disconnection reasons
    public static final String SCREEN_APP_CONNECTION_FAILURE = "SCREEN_APP_CONNECTION_FAILURE";
    public static final String SCREEN_APP_UNLAUNCHED = "SCREEN_APP_UNLAUNCHED";
    public static final String SCREEN_APP_DISCONNECTED = "SCREEN_APP_DISCONNECTED";
    public static final String USER_INVOKED_DISCONNECT = "USER_INVOKED_DISCONNECT";
    public static final String WIFI_CHANGED = "WIFI_CHANGED";
    public static final String UNKNOWN_REASON = "UNKNOWN_REASON";

    /**
     * Returned by getConnectionStatus() and shown in the log() row.
     */
    public enum SyncConnectionStatus {
        CONNECTING,
        CONNECTED,
        NOT_CONNECTED
    }

    /**
     * Alias and config are both set in connect() and read by the getters and log().
     */
    protected String mSyncChannelAlias = "";
    private SyncChannelConfig mSyncChannelConfig = null;

    /**
     * Subclasses own the transitions of this field and the callback; this class only exposes them.
     */
    protected SyncConnectionStatus mConnectionStatus = SyncConnectionStatus.NOT_CONNECTED;
    protected IChannelProvider.IChannelStatusCallback mConnectionCallback = null;

    /**
     * Stays null until setTimeSinceLastMessage is called; getTimeSinceLastMessage reports -1 in
     * that state.
     */
    private Date mLastMessageReceiveTime = null;

    /**
     * A null config triggers onConnectionFailure, when a callback is given, and returns early,
     * keeping any earlier alias and config. Otherwise both are stored and nothing is opened here.
     */
    public void connect(SyncChannelConfig channelConfig, String alias, boolean enablePing, IChannelProvider.IChannelStatusCallback channelStatusCallback) {
        Logger.d(LOG_TAG, String.format("Connect to channel = %s alias = %s", channelConfig, alias));
        if (channelConfig == null) {
            if (null != channelStatusCallback) {
                channelStatusCallback.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "Got null channel"));
            }
            return;
        }
        mSyncChannelAlias = alias;
        mSyncChannelConfig = channelConfig;

    }

    public void disconnect() {
        Logger.d(LOG_TAG, "DISCONNECT called");
    }

    public SyncConnectionStatus getConnectionStatus() {
        return mConnectionStatus;
    }

    /**
     * Like the command methods below, this only logs. The callback is never invoked here, so an
     * overriding subclass must complete it.
     */
    public void send(SyncMessage message, ICommandCallback cb) {
        Logger.d(LOG_TAG, String.format("SEND called %s", message));
    }

    public void launchApplet(String appURL) {
        Logger.d(LOG_TAG, String.format("LAUNCH_APPLET called %s", appURL));
    }


    public void start(VideoInfo vInfo, long startPos) {
        Logger.d(LOG_TAG, String.format("START called %s at position %d", vInfo, startPos));
    }

    public void stop(VideoInfo vInfo, @StopVideoReason String reason) {
        Logger.d(LOG_TAG, String.format("STOP called %s with reason %s", vInfo, reason));

    }

    public void play(VideoInfo vInfo) {
        Logger.d(LOG_TAG, String.format("START called %s", vInfo));

    }

    public void pause(VideoInfo vInfo) {
        Logger.d(LOG_TAG, String.format("PAUSE called %s", vInfo));
    }

    public void seek(VideoInfo vInfo, long seekPos) {
        Logger.d(LOG_TAG, String.format("SEEK called %s to position %d", vInfo, seekPos));
    }

    /**
     * The base class reports not playing until a subclass overrides this.
     */
    public boolean isVideoPlaying() { return false;}

    public void setActiveTracks(@Nullable VideoInfo runningVideoInfo, @Nullable List<VideoTrackInfo> selectedTracks) {
        Logger.d(LOG_TAG, "SET ACTIVE TRACKS called");
    }

    /**
     * Each call returns a new default VideoTrackStatus, not shared state.
     */
    public VideoTrackStatus getTrackStatus() {
        Logger.v(LOG_TAG, "GET TRACK STATUS called");
        return new VideoTrackStatus();
    }

    public void exit(@DeviceDisconnectionReason String discReason) {
        Logger.d(LOG_TAG, "EXIT called - reason: " + discReason);
    }

    public void hello(String appid) {
        Logger.d(LOG_TAG, "HELLO called");
    }

    public void sendEventWithName(@NonNull String eventName, @NonNull JSONObject details) {
        Logger.d(LOG_TAG, "SEND EVENT called with name=" + eventName + " and data=" + details);
    }

    /**
     * Despite the name, this stores the given receive time; the elapsed value is computed on read.
     */
    public void setTimeSinceLastMessage(Date now) {
        mLastMessageReceiveTime = now;
    }

    /**
     * Milliseconds from the stored time to now. For example, a time stored 1500 ms ago gives 1500,
     * and never having stored one gives -1.
     */
    public long getTimeSinceLastMessage() {
        if (null != mLastMessageReceiveTime) {
            return (new Date()).getTime() - mLastMessageReceiveTime.getTime();
        }
        return -1;
    }

    /**
     * Logs before emitting, so the log line precedes any listener's handling of the message.
     */
    @Override
    public void onReceive(SyncMessage message) {
        logOnReceive(message);
        emit(message);
    }

    private void logOnReceive(SyncMessage message) {
        String eventName = message.toString();
        // The class name is cut with StringUtils.subString and left-justified to a 32-character
        // column, so messages from different clients line up.
        eventName = String.format("%-32s", StringUtils.subString(this.getClass().getSimpleName(), 32)) + " " + eventName;
        Logger.v(LOG_TAG, String.format("[EMIT] %s", eventName));
    }

    public IChannelProvider.IChannelStatusCallback getConnectionCallback() {
        return mConnectionCallback;
    }

    public SyncChannelConfig getSyncChannelConfig() {
        return mSyncChannelConfig;
    }

    public String getSyncChannelAlias() {
        return mSyncChannelAlias;
    }

    @Nullable
    public abstract BaseChannel getSyncChannel();

    /**
     * Delegates to the subclass's channel and falls back to an empty string when getSyncChannel()
     * returns null.
     */
    public String getSyncChannelId() {
        final BaseChannel syncChannel = getSyncChannel();
        if (syncChannel != null) {
            return syncChannel.getChannelID();
        } else {
            return "";
        }
    }

    /**
     * Prints one fixed-width row (32, 20, 32 and 16 columns): class name, alias, the config's
     * channel id or empty if no config, and status.
     */
    protected void log() {
        Logger.d(LOG_TAG,
                String.format("%-32s %-20s %-32s %-16s",
                        StringUtils.subString(this.getClass().getSimpleName(), 32),
                        StringUtils.subString(mSyncChannelAlias, 20),
                        StringUtils.subString(mSyncChannelConfig != null? mSyncChannelConfig.getChannelId() : "", 32),
                        StringUtils.subString(getConnectionStatus().toString(), 16)
                ));
    }

    /**
     * Source-retention StringDef: lint restricts stop reasons to the two constants, but nothing is
     * enforced at runtime.
     */
    @StringDef({STOP_VIDEO_REASON_BY_USER, STOP_VIDEO_REASON_IMPLICIT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface StopVideoReason {
    }

    /**
     * Same lint-only check for the disconnection reasons passed to exit().
     */
    @StringDef({SCREEN_APP_CONNECTION_FAILURE, SCREEN_APP_UNLAUNCHED, SCREEN_APP_DISCONNECTED,
            USER_INVOKED_DISCONNECT, WIFI_CHANGED, UNKNOWN_REASON})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceDisconnectionReason {
    }
}
