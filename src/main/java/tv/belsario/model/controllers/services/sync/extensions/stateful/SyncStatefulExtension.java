package tv.belsario.model.controllers.services.sync.extensions.stateful;

import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.model.controllers.services.sync.extensions.BaseSyncClientExtension;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.message.SyncMessage;

/**
 * Keeps a SyncMessageState of the latest hello and video status received, and answers
 * isVideoPlaying and getTrackStatus from it. The state is updated before the message is passed on,
 * so receivers of this client already see it.
 */
public class SyncStatefulExtension extends BaseSyncClientExtension {

    private final SyncMessageState mState = new SyncMessageState();

    public SyncStatefulExtension(BaseSyncClient client) {
        super(client);
    }

    public SyncMessageState getState() {
        return mState;
    }

    @Override
    public void connect(SyncChannelConfig channelConfig, String alias, boolean enablePing, IChannelProvider.IChannelStatusCallback channelStatusCallback) {
        mState.reset();
        super.connect(channelConfig, alias, enablePing, channelStatusCallback);
    }

    @Override
    public void disconnect() {
        mState.reset();
        super.disconnect();
    }

    /**
     * Also true when the wrapped client knows of playback itself (the Cast client asks Cast).
     */
    @Override
    public boolean isVideoPlaying() {
        return mState.mVideoInProgress || super.isVideoPlaying();
    }

    @Override
    public VideoTrackStatus getTrackStatus() {
        return mState.mClosedCaptions;
    }

    @Override
    public void onReceive(SyncMessage message) {
        mState.onReceive(message);
        super.onReceive(message);
    }
}
