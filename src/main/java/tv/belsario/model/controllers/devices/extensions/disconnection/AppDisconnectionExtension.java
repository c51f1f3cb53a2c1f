/*
 * Wraps the sync connection so that, once the channel is up, a DisconnectionMonitor watches the
 * channel and the app. An unresponsive channel or app becomes an onDisconnection on the caller's
 * status callback, with a GENERIC_ERROR carrying the reason. Monitoring starts on sync success and
 * stops on a reported disconnection or an explicit disconnectFromSync. A failed connect never
 * starts it.
 */
package tv.belsario.model.controllers.devices.extensions.disconnection;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.extensions.DeviceClientExtension;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.Logger;

/**
 * Watches the device once its sync channel is connected: when the DisconnectionMonitor finds the
 * channel or the app unresponsive, the connection is reported as lost through the sync status
 * callback. Disconnecting from sync stops the monitor.
 */
public class AppDisconnectionExtension extends DeviceClientExtension {

    private static final String LOG_TAG = "AppDisconnectionExtension";

    /**
     * One monitor per extension, reused by every connect; it is given this extension when built.
     */
    private final DisconnectionMonitor mDisconnectionMonitor;

    public AppDisconnectionExtension(DeviceController deviceClient) {
        super(deviceClient);
        mDisconnectionMonitor = new DisconnectionMonitor(this);
    }

    @Override
    public void connectToSync(SyncChannelConfig channel, boolean isReconnect,
                              final IChannelProvider.IChannelStatusCallback statusCallback) {
        super.connectToSync(channel, isReconnect, new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionSuccess() {
                // Monitoring starts before the caller hears of the success, so it is already
                // running when the caller acts on it.
                mDisconnectionMonitor.startMonitoring(new DisconnectionMonitor.DisconnectionListener() {
                    @Override
                    public void onSyncDisconnected() {
                        onLost("Sync channel stopped responding");
                    }

                    @Override
                    public void onAppDisconnected() {
                        onLost("Screen app stopped responding");
                    }

                    // Both kinds of loss log a warning and reach the caller the same way,
                    // differing only in the message text.
                    private void onLost(String message) {
                        Logger.w(LOG_TAG, message);
                        statusCallback.onDisconnection(BelsarioError.newError("GENERIC_ERROR", message));
                    }
                });
                statusCallback.onConnectionSuccess();
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                statusCallback.onConnectionFailure(error);
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                // Stopped before the caller is told, so the monitor no longer watches a channel
                // already reported gone.
                mDisconnectionMonitor.stopMonitoring();
                statusCallback.onDisconnection(error);
            }
        });
    }

    @Override
    public void disconnectFromSync() {
        // Stopped before the parent tears the channel down; together with onDisconnection above,
        // both ways out of a connection end monitoring.
        mDisconnectionMonitor.stopMonitoring();
        super.disconnectFromSync();
    }
}
