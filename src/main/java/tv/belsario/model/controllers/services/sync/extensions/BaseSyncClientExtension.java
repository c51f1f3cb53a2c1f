/*
 * Decorator over a BaseSyncClient, built as a chain of links through mExtendedClient. The
 * constructor wires each new layer in as a receiver of the layer below. Every BaseSyncClient call
 * overridden here is forwarded unchanged to the wrapped client. A subclass therefore overrides
 * only the calls it changes and calls super to continue down the chain. getBaseClient and
 * logExtensionsStack both walk the same mExtendedClient links.
 */
package tv.belsario.model.controllers.services.sync.extensions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * A sync client that wraps another one (mExtendedClient). Every call is passed to the wrapped
 * client unless a subclass overrides it. The extension receives the wrapped client's messages and
 * re-emits them to its own receivers, so extensions stack from the base client outwards.
 */
public abstract class BaseSyncClientExtension extends BaseSyncClient {

    private static final String EXT_LOG_TAG = "BaseSyncClientExtension";

    /**
     * The next client down the chain; it is final and set once in the constructor, so a layer's
     * position in the chain never changes after construction.
     */
    protected final BaseSyncClient mExtendedClient;

    /**
     * Subscribes to the wrapped client, then calls extend(). extend() runs before the subclass
     * constructor body and field initializers.
     */
    public BaseSyncClientExtension(BaseSyncClient extendedClient) {
        mExtendedClient = extendedClient;
        // Hands this object to the wrapped client while it is still being constructed, before
        // extend() and before any subclass field is set.
        mExtendedClient.addReceiver(this);
        extend();
    }

    /**
     * Hook for subclasses to set their initial state. Does nothing by default.
     */
    protected void extend() {
    }

    /**
     * The innermost client, below every extension.
     */
    public BaseSyncClient getBaseClient() {
        // Starts one link below this object, so the result is never this extension itself.
        BaseSyncClient client = mExtendedClient;
        // Follows links until it reaches a client that is not an extension. With Filter over
        // Stateful over Base, calling this on Filter steps past Stateful and returns Base. A null
        // link ends the loop and returns null, because instanceof is false for null.
        while (client instanceof BaseSyncClientExtension) {
            client = ((BaseSyncClientExtension) client).mExtendedClient;
        }
        return client;
    }

    /**
     * Logs the chain from this extension down to the base client, one class per line.
     */
    public void logExtensionsStack() {
        // Starts at this object, so level 0 is this extension and the last level is the base
        // client. Two extensions over a base client log levels 0, 1 and 2.
        BaseSyncClient client = this;
        int level = 0;
        while (null != client) {
            Logger.d(EXT_LOG_TAG, String.format("[%d] %s", level++, client.getClass().getSimpleName()));
            // A client that is not an extension is logged first and then ends the walk by setting
            // client to null.
            client = (client instanceof BaseSyncClientExtension) ? ((BaseSyncClientExtension) client).mExtendedClient : null;
        }
    }

    /**
     * This and each override below pass their arguments through untouched and return the wrapped
     * client's result. Unless a subclass overrides a getter, its answer comes from the layer
     * below.
     */
    @Override
    public void connect(SyncChannelConfig channelConfig, String alias, boolean enablePing, IChannelProvider.IChannelStatusCallback channelStatusCallback) {
        mExtendedClient.connect(channelConfig, alias, enablePing, channelStatusCallback);
    }

    @Override
    public void disconnect() {
        mExtendedClient.disconnect();
    }

    @Override
    public SyncConnectionStatus getConnectionStatus() {
        return mExtendedClient.getConnectionStatus();
    }

    @Override
    public void send(SyncMessage message, ICommandCallback cb) {
        mExtendedClient.send(message, cb);
    }

    @Override
    public void launchApplet(String appURL) {
        mExtendedClient.launchApplet(appURL);
    }

    @Override
    public void start(VideoInfo vInfo, long startPos) {
        mExtendedClient.start(vInfo, startPos);
    }

    @Override
    public void stop(VideoInfo vInfo, String reason) {
        mExtendedClient.stop(vInfo, reason);
    }

    @Override
    public void play(VideoInfo vInfo) {
        mExtendedClient.play(vInfo);
    }

    @Override
    public void pause(VideoInfo vInfo) {
        mExtendedClient.pause(vInfo);
    }

    @Override
    public void seek(VideoInfo vInfo, long seekPos) {
        mExtendedClient.seek(vInfo, seekPos);
    }

    @Override
    public boolean isVideoPlaying() {
        return mExtendedClient.isVideoPlaying();
    }

    @Override
    public void setActiveTracks(@Nullable VideoInfo runningVideoInfo, @Nullable List<VideoTrackInfo> selectedTracks) {
        mExtendedClient.setActiveTracks(runningVideoInfo, selectedTracks);
    }

    @Override
    public VideoTrackStatus getTrackStatus() {
        return mExtendedClient.getTrackStatus();
    }

    @Override
    public void exit(String discReason) {
        mExtendedClient.exit(discReason);
    }

    @Override
    public void hello(String appid) {
        mExtendedClient.hello(appid);
    }

    @Override
    public void sendEventWithName(@NonNull String eventName, @NonNull JSONObject details) {
        mExtendedClient.sendEventWithName(eventName, details);
    }

    @Override
    public void setTimeSinceLastMessage(Date now) {
        // The timestamp is stored by the wrapped client, so getTimeSinceLastMessage reads it back
        // from the same place unless a subclass overrides only one of the pair.
        mExtendedClient.setTimeSinceLastMessage(now);
    }

    @Override
    public long getTimeSinceLastMessage() {
        return mExtendedClient.getTimeSinceLastMessage();
    }

    @Override
    public IChannelProvider.IChannelStatusCallback getConnectionCallback() {
        return mExtendedClient.getConnectionCallback();
    }

    @Override
    public SyncChannelConfig getSyncChannelConfig() {
        return mExtendedClient.getSyncChannelConfig();
    }

    @Override
    public String getSyncChannelAlias() {
        return mExtendedClient.getSyncChannelAlias();
    }

    @Nullable
    @Override
    public BaseChannel getSyncChannel() {
        return mExtendedClient.getSyncChannel();
    }

    @Override
    public String getSyncChannelId() {
        return mExtendedClient.getSyncChannelId();
    }
}
