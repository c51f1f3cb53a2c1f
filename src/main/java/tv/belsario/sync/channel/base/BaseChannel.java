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
    /** Set by transports once up; cleared by disconnect(). */
    protected volatile boolean mConnected;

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
        mConnected = false;
    }

    public void send(SyncMessage message, ICommandCallback<Boolean> callback) {
        Logger.w(LOG_TAG, "Dropped " + message);
        if (null != callback) {
            callback.onFailure(BelsarioError.newError("CHANNEL_NOT_SUPPORTED", "No transport for channel " + mChannelID));
        }
    }

    /**
     * For transports: drops a message sent while not connected, failing the callback, if any.
     */
    protected void dropNotConnected(String logTag, SyncMessage message, ICommandCallback<Boolean> callback) {
        Logger.w(logTag, "Not connected, dropped " + message);
        if (null != callback) {
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Channel " + mChannelID + " not connected"));
        }
    }

    /**
     * For transports: the connection ended with the error. Disconnects, then tells the callback of
     * a disconnection if it was connected, else of a connection failure.
     */
    protected void onConnectionEnded(BelsarioError error, IChannelProvider.IChannelStatusCallback callback) {
        boolean wasConnected = mConnected;
        disconnect();
        if (wasConnected) {
            callback.onDisconnection(error);
        } else {
            callback.onConnectionFailure(error);
        }
    }
}
