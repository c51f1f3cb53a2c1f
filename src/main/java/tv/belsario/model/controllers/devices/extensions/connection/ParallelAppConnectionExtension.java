/*
 * Starts a connection attempt by handing it to the parent extension, then opens the sync channel
 * and asks for the app launch without waiting for either. Each callback is wrapped so it acts only
 * while this attempt's callback is still mConnectionCallback. Each success runs its own handler
 * and then onEitherConnected, which reports the combined success when mIsAppLaunched and
 * mIsSyncConnected are both true, so whichever side succeeds second triggers it. Failures and
 * disconnections go to the matching parent handler. A launch that cannot even start counts as a
 * launch failure.
 */
package tv.belsario.model.controllers.devices.extensions.connection;

import java.util.HashMap;

import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.IAppConnectionController;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.utils.BelsarioError;

/**
 * Runs a launchAndConnect: joins the sync channel and launches the app at the same time, feeding
 * each outcome to the AppConnectionExtension callbacks; success once both are up. The launch is
 * reported as progress step 1 of 2 while the attempt is open. Results of an earlier attempt are
 * dropped.
 */
public class ParallelAppConnectionExtension extends AppConnectionMetricsExtension {

    public ParallelAppConnectionExtension(DeviceController deviceClient) {
        super(deviceClient);
    }

    @Override
    public void launchAndConnect(HashMap<String, String> launchData, boolean reconnect,
                                 final IAppConnectionController.IAppConnectionCallback connectionCallback) {
        // Runs before either connection starts, so isCurrent compares against whatever
        // mConnectionCallback the parent leaves for this attempt.
        super.launchAndConnect(launchData, reconnect, connectionCallback);

        connectToSync(getSyncChannelConfig(), reconnect, new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionSuccess() {
                if (isCurrent(connectionCallback)) {
                    onSyncConnectionSuccess();
                    onEitherConnected();
                }
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                if (isCurrent(connectionCallback)) {
                    onSyncConnectionFailure(error);
                }
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                if (isCurrent(connectionCallback)) {
                    onSyncDisconnection(error);
                }
            }
        });

        boolean started = launchApp(launchData, reconnect, new IAppConnectionController.IAppConnectionCallback() {
            @Override
            public void onConnectionSuccess() {
                if (isCurrent(connectionCallback)) {
                    onAppLaunchSuccess();
                    // Skipped once the attempt has already reported success or failure, so a late
                    // launch sends no progress after the attempt has ended.
                    if (!mSuccessOrFailureCallbackCalled) {
                        connectionCallback.onProgressUpdate(1, "launched", 2);
                    }
                    onEitherConnected();
                }
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                if (isCurrent(connectionCallback)) {
                    onAppLaunchFailure(error);
                }
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                if (isCurrent(connectionCallback)) {
                    onAppLaunchDisconnection(error);
                }
            }

            // Progress from the launch itself is passed through with its own step numbers and
            // total, not the 1 of 2 used above.
            @Override
            public void onProgressUpdate(int step, String message, int total) {
                if (isCurrent(connectionCallback)) {
                    connectionCallback.onProgressUpdate(step, message, total);
                }
            }
        });
        // launchApp returned false, so the failure is raised here. It is checked with isCurrent
        // like the callbacks, so a replaced attempt stays silent.
        if (!started && isCurrent(connectionCallback)) {
            onAppLaunchFailure(BelsarioError.newError("COMMAND_FAILED", "App launch not supported"));
        }
    }

    /**
     * Compares by reference, so only the very callback object of the current attempt passes.
     */
    private boolean isCurrent(IAppConnectionController.IAppConnectionCallback callback) {
        return callback == mConnectionCallback;
    }

    /**
     * Example: sync succeeds first while the app is not yet launched, so nothing happens. When the
     * launch then succeeds, both flags are true and the combined success fires from that second
     * call.
     */
    private void onEitherConnected() {
        if (mIsAppLaunched && mIsSyncConnected) {
            onAppAndSyncConnectionSuccess();
        }
    }
}
