/*
 * Runs a sync channel over one WebSocket, whose URL is the channel id. connect() first tears down
 * any earlier socket, then builds a new one and makes it current in mSocket. The socket's listener
 * turns text frames into SyncMessages and passes them to emit(), and reports open, close and error
 * through the caller's status callback. Every listener event checks that its socket is still
 * mSocket, so events from a replaced or closed socket are dropped. send() writes a message only
 * once mConnected is set.
 */
package tv.belsario.sync.channel.implementations.websocket;

import java.net.URI;

import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncWebSocket;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * A sync channel on a WebSocket: the channel id is the ws:// or wss:// URL, each text frame one
 * message. Callbacks and received messages are delivered on the UI thread.
 */
public class WebSocketChannel extends BaseChannel {

    private static final String LOG_TAG = "WebSocketChannel";

    /**
     * The current socket, or null. Listeners compare their own socket against it to tell whether
     * they are still live.
     */
    private volatile AsyncWebSocket mSocket;

    public WebSocketChannel(String channelID) {
        super(channelID);
    }

    /**
     * Success once the socket is open; failure if it does not open, disconnection if it closes
     * afterwards.
     */
    @Override
    public void connect(final IChannelProvider.IChannelStatusCallback callback) {
        // Closing and clearing any previous socket first means its late events fail the socket[0]
        // == mSocket check and reach neither the old nor the new callback.
        disconnect();
        // A one-element array, because the anonymous listener must refer to the socket that is
        // still being built, and a plain local assigned afterwards would not be effectively final.
        final AsyncWebSocket[] socket = new AsyncWebSocket[1];
        try {
            socket[0] = new AsyncWebSocket(URI.create(getChannelID()), new AsyncWebSocket.Listener() {
                @Override
                public void onConnect() {
                    if (socket[0] == mSocket) {
                        mConnected = true;
                        callback.onConnectionSuccess();
                    }
                }

                @Override
                public void onMessage(String text) {
                    // Parsing happens before the identity check. Text that is not a JSON object
                    // yields null and is dropped.
                    SyncMessage message = SyncMessage.fromJSON(text);
                    if (socket[0] == mSocket && null != message) {
                        emit(message);
                    }
                }

                @Override
                public void onMessage(byte[] data) {
                    Logger.w(LOG_TAG, "Ignored binary frame on " + getChannelID());
                }

                @Override
                public void onDisconnect(int code, String reason) {
                    // The close code and reason go into a GENERIC_ERROR, for example "WebSocket
                    // closed: 1000 bye".
                    onEnd(BelsarioError.newError("GENERIC_ERROR", "WebSocket closed: " + code + " " + reason));
                }

                @Override
                public void onError(BelsarioError error) {
                    onEnd(error);
                }

                private void onEnd(BelsarioError error) {
                    if (socket[0] != mSocket) {
                        return;
                    }
                    // Close and error both pass through onEnd, so a socket that is no longer
                    // current reports neither.
                    onConnectionEnded(error, callback);
                }
            }, null);
        } catch (IllegalArgumentException e) {
            // This is reached when URI.create rejects the channel id. mSocket stays null because
            // disconnect() cleared it, and no connection is attempted.
            callback.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "Bad WebSocket URL " + getChannelID()));
            return;
        }
        // Set before connect() so that this socket's own onConnect passes the identity check.
        mSocket = socket[0];
        mSocket.connect();
    }

    @Override
    public void disconnect() {
        super.disconnect();
        if (null != mSocket) {
            AsyncWebSocket socket = mSocket;
            // Cleared before close(), so events raised by that close see a different mSocket and
            // do not report a disconnection.
            mSocket = null;
            socket.close();
        }
    }

    /**
     * The callback, if any, gets true once the message is handed to the open socket.
     */
    @Override
    public void send(SyncMessage message, ICommandCallback<Boolean> callback) {
        if (!mConnected) {
            dropNotConnected(LOG_TAG, message, callback);
            return;
        }
        // The frame text is the message's JSON from toString().
        mSocket.send(message.toString());
        if (null != callback) {
            // Success means the text was handed to the socket, not that the peer received it.
            callback.onSuccess(true);
        }
    }
}
