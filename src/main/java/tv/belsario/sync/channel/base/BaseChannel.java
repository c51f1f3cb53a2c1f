package tv.belsario.sync.channel.base;

import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * A sync channel with one id. Received messages go to the receivers (emit). This base has no
 * transport: connect and send fail with CHANNEL_NOT_SUPPORTED; transports override them.
 */
public class BaseChannel extends SyncMessageEmitter {

    private static final String LOG_TAG = "BaseChannel";

    private final String mChannelID;

    public BaseChannel(String channelID) {
        mChannelID = channelID;
    }

    public String getChannelID() {
        return mChannelID;
    }

    public void connect(IChannelProvider.IChannelStatusCallback callback) {
        Logger.w(LOG_TAG, "No transport for channel " + mChannelID);
        callback.onConnectionFailure(BelsarioError.newError("CHANNEL_NOT_SUPPORTED", "No transport for channel " + mChannelID));
    }

    public void disconnect() {
        Logger.d(LOG_TAG, "Disconnect channel " + mChannelID);
    }

    public void send(SyncMessage message, ICommandCallback<Boolean> callback) {
        Logger.w(LOG_TAG, "Dropped " + message);
        if (null != callback) {
            callback.onFailure(BelsarioError.newError("CHANNEL_NOT_SUPPORTED", "No transport for channel " + mChannelID));
        }
    }
}
