package tv.belsario.sync.channel.implementations.googlecast;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;

import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * A sync channel on the Cast session's custom message namespace (the channel id): sync messages go
 * both ways as their JSON text through GoogleCastFacade. It connects only while the facade holds a
 * Cast connection.
 */
public class GoogleCastChannel extends BaseChannel implements Cast.MessageReceivedCallback {

    public GoogleCastChannel(String namespace) {
        super(namespace);
    }

    @Override
    public void connect(IChannelProvider.IChannelStatusCallback callback) {
        if (GoogleCastFacade.getInstance().setMessageReceivedCallback(getChannelID(), this)) {
            callback.onConnectionSuccess();
        } else {
            callback.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR",
                    "No Cast connection for channel " + getChannelID()));
        }
    }

    @Override
    public void disconnect() {
        GoogleCastFacade.getInstance().setMessageReceivedCallback(getChannelID(), null);
    }

    @Override
    public void send(SyncMessage message, ICommandCallback<Boolean> callback) {
        GoogleCastFacade.getInstance().sendMessage(getChannelID(), message.toString(), callback);
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
        SyncMessage syncMessage = SyncMessage.fromJSON(message);
        if (null != syncMessage) {
            emit(syncMessage);
        }
    }
}
