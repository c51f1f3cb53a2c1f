/*
 * Wraps a sync client so that a connection counts as established only after the other end answers
 * a hello check. connect() passes the caller's request to the wrapped client, then runs a
 * SyncCheckHelloCommand inside a retrying MetaCommand. Only when that command succeeds is the
 * status set to CONNECTED and the caller told. Incoming hello requests are answered here, and an
 * olleh received while connected tears the connection down. mHelloCmd holds the one pending check;
 * connect() and disconnect() cancel it before going on.
 */
package tv.belsario.model.controllers.services.sync.extensions.connection;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.model.controllers.services.sync.extensions.BaseSyncClientExtension;
import tv.belsario.model.controllers.services.sync.factory.SyncClientFactory;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.OllehMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.MetaCommand;
import tv.belsario.utils.BelsarioError;

/**
 * Belsario - Video Sync Infrastructure
 * <p>
 * A light-weight extension of a sync client that enforces a handshake (Hello)
 * after connecting as a means to cross-verify if the other end is available or not.
 * <p>
 * In addition, this extension also honors the 'olleh' message received from
 * the other end as a signal to disconnect and changes the underlying connection
 * status.
 */
public class ConnectionWithHelloExtension extends BaseSyncClientExtension {

    /**
     * Total time allowed for the hello check on a first connect. Reconnects use
     * SyncClientFactory.RECONNECTION_TIMEOUT instead.
     */
    private long mConnectionHelloTimeout;

    private MetaCommand mHelloCmd;

    public ConnectionWithHelloExtension(BaseSyncClient syncClient, long connectHelloTimeout) {
        this(syncClient);
        // Assigned after delegating, so this value replaces the CONNECT_DEFAULT_TIMEOUT that
        // extend() writes.
        mConnectionHelloTimeout = connectHelloTimeout;
    }

    public ConnectionWithHelloExtension(BaseSyncClient syncClient) {
        super(syncClient);
    }

    @Override
    protected void extend() {
        // Set default to a high number
        mConnectionHelloTimeout = SyncClientFactory.CONNECT_DEFAULT_TIMEOUT;
        mConnectionStatus = BaseSyncClient.SyncConnectionStatus.NOT_CONNECTED;
    }

    @Override
    public void connect(final SyncChannelConfig channelConfig, String namespace, final boolean reconnect, final IChannelProvider.IChannelStatusCallback callback) {

        // A check left over from an earlier connect is cancelled so that its callback cannot fire
        // later and overwrite the status of this attempt.
        if (null != mHelloCmd) {
            mHelloCmd.cancel();
            mHelloCmd = null;
        }

        mConnectionCallback = callback;
        mConnectionStatus = BaseSyncClient.SyncConnectionStatus.CONNECTING;
        mExtendedClient.connect(channelConfig, namespace, reconnect, new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionSuccess() {
                SyncCheckHelloCommand syncHelloCommand = new SyncCheckHelloCommand(ConnectionWithHelloExtension.this);
                // The 5000 ms limit applies to the hello check itself. The MetaCommand wrapper
                // below gets its own timeout and a retry count of 100.
                syncHelloCommand.setTimeout(5000);

                mHelloCmd = new MetaCommand(syncHelloCommand);
                // Example: with reconnect false and the two-argument constructor used, the
                // wrapper's limit is the connectHelloTimeout passed in.
                if (reconnect) {
                    mHelloCmd.setTimeout(SyncClientFactory.RECONNECTION_TIMEOUT).setRetries(100);
                } else {
                    mHelloCmd.setTimeout(mConnectionHelloTimeout).setRetries(100);
                }

                mHelloCmd.execute(new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        mConnectionStatus = BaseSyncClient.SyncConnectionStatus.CONNECTED;
                        log();
                        mHelloCmd = null;
                        // The caller learns of success only here, once the hello was answered, and
                        // not when the wrapped client connected.
                        callback.onConnectionSuccess();
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        // A hello check that runs out of time or retries is reported as a
                        // connection failure, although the underlying channel connected.
                        mConnectionStatus = BaseSyncClient.SyncConnectionStatus.NOT_CONNECTED;
                        log();
                        mHelloCmd = null;
                        callback.onConnectionFailure(error);
                    }
                });
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                mConnectionStatus = BaseSyncClient.SyncConnectionStatus.NOT_CONNECTED;
                log();
                mConnectionCallback.onConnectionFailure(error);
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                // A drop from the underlying channel is passed on as onConnectionFailure, not
                // onDisconnection.
                mConnectionStatus = BaseSyncClient.SyncConnectionStatus.NOT_CONNECTED;
                log();
                mConnectionCallback.onConnectionFailure(error);
            }
        });

    }

    @Override
    public BaseSyncClient.SyncConnectionStatus getConnectionStatus() {
        return mConnectionStatus;
    }

    @Override
    public void disconnect() {
        mConnectionStatus = BaseSyncClient.SyncConnectionStatus.NOT_CONNECTED;
        log();
        // Cancelling the pending check keeps it from setting CONNECTED after the caller asked to
        // disconnect.
        if (null != mHelloCmd) {
            mHelloCmd.cancel();
            mHelloCmd = null;
        }
        super.disconnect();
    }

    @Override
    public void onReceive(SyncMessage message) {

        super.onReceive(message);

        // This is an exact class match, so subclasses of HelloMessage are not answered.
        if (message.getClass().equals(HelloMessage.class)) {
            // Replying "rsp" gives the other side's hello check a message to receive, and that
            // completes its check.
            if (message.getType().equalsIgnoreCase("req")) {
                hello("rsp");
            }
        }

        // An olleh received while CONNECTING or NOT_CONNECTED is ignored, so it cannot abort a
        // handshake in progress.
        if ((message.getClass().equals(OllehMessage.class)) &&
            (mConnectionStatus == BaseSyncClient.SyncConnectionStatus.CONNECTED)) {
            // disconnect() runs first, so the status is already NOT_CONNECTED when the callback
            // hears of the disconnection.
            disconnect();
            mConnectionCallback.onDisconnection(BelsarioError.newError("SCREEN_EXIT_WITH_OLLEH", "Device sent olleh"));
        }
    }
}
