/*
 * Tracks one launch-and-connect attempt as two halves, the app launch and the sync connection, and
 * reports the outcome to the caller's callback. launchAndConnect starts nothing itself; it clears
 * the per-attempt flags and stores the callback. The on* handlers are then invoked as each half
 * succeeds, fails or drops. Two guards limit the caller to one success-or-failure report and one
 * disconnection report per attempt. Losing either half also tears down the other
 * (disconnectFromSync or unLaunchApp).
 */
package tv.belsario.model.controllers.devices.extensions.connection;

import java.util.HashMap;

import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.IAppConnectionController;
import tv.belsario.model.controllers.devices.extensions.DeviceClientExtension;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/*
 * The {@code AppConnectionExtension} class exposes methods to maintain or inspect
 * the launch/connection callback
 */
public class AppConnectionExtension extends DeviceClientExtension {
    private static final String LOG_TAG = "AppConnectionExtension";

    /**
     * Progress flags for the two halves. launchAndConnect clears them and the matching success
     * handler sets them; failure and disconnection leave them unchanged.
     */
    protected boolean mIsAppLaunched;
    protected boolean mIsSyncConnected;
    /**
     * Only stored here; the metrics subclass reads it to tag its stages with the reconnection
     * attribute.
     */
    protected boolean mIsReconnect;
    /**
     * Not reset by launchAndConnect, so it carries over between attempts until setIsVTVExtension
     * changes it.
     */
    protected boolean mIsVTVExtension;
    /**
     * Success and failure share this guard, so whichever arrives first wins: after
     * onConnectionSuccess, a later failure only logs a duplicate warning, and the reverse.
     * Disconnection has its own guard, so it can still be reported after either.
     */
    protected boolean mSuccessOrFailureCallbackCalled;
    protected boolean mDisconnectCallbackCalled;
    /**
     * While this is null, the success, failure and disconnection handlers only log a warning.
     */
    protected IAppConnectionController.IAppConnectionCallback mConnectionCallback;

    public AppConnectionExtension(DeviceController deviceClient) {
        super(deviceClient);
    }

    public void setIsVTVExtension(boolean isVTVExtension) {
        this.mIsVTVExtension = isVTVExtension;
    }
    // ------------------------------------------------------------------------
    // Device Controller Interface
    // ------------------------------------------------------------------------
    @Override
    public void launchAndConnect(HashMap<String, String> launchData, boolean reconnect,
                                 IAppConnectionController.IAppConnectionCallback connectionCallback) {
        // Clearing both guards here is what lets a new attempt report again after the previous one
        // has finished.
        this.mIsAppLaunched = false;
        this.mIsSyncConnected = false;
        this.mIsReconnect = reconnect;
        this.mSuccessOrFailureCallbackCalled = false;
        this.mDisconnectCallbackCalled = false;
        this.mConnectionCallback = connectionCallback;
    }

    @Override
    public void disconnect(boolean shouldStopVideo, String disconnectReason) {
        // Teardown runs in a fixed order: the base disconnect, then the sync link, then the app,
        // which is unlaunched with the caller's reason.
        Logger.d(LOG_TAG, "Before stop video");
        super.disconnect(shouldStopVideo, disconnectReason);
        Logger.d(LOG_TAG, "After stop video");
        disconnectFromSync();
        unLaunchApp(disconnectReason);
    }

    // ------------------------------------------------------------------------
    // Callback Methods
    // ------------------------------------------------------------------------
    public void onAppLaunchSuccess() {
        this.mIsAppLaunched = true;
    }

    public void onSyncConnectionSuccess() {
        this.mIsSyncConnected = true;
    }

    /**
     * Reports success only if no success or failure was reported earlier in this attempt. The
     * channel id is fetched only for the log lines and is an empty string when there is no sync
     * client. The warning branch is also taken when no callback is set.
     */
    public void onAppAndSyncConnectionSuccess() {
        String channelID;
        BaseSyncClient syncVideoClient = getSyncVideoClient();
        if (null != syncVideoClient) {
            channelID = syncVideoClient.getSyncChannelId();
        } else {
            channelID = "";
        }
        Logger.d(LOG_TAG, "*** ON SUCCESS callback " + channelID);
        if (null != this.mConnectionCallback && !this.mSuccessOrFailureCallbackCalled) {
            Logger.d(LOG_TAG, "*** EXECUTING SUCCESS callback " + channelID);
            this.mSuccessOrFailureCallbackCalled = true;
            this.mConnectionCallback.onConnectionSuccess();
        } else {
            Logger.w(LOG_TAG, "DUPLICATE SUCCESS callback ignored! " + channelID);
        }
    }

    public void onAppLaunchDisconnection(BelsarioError error) {
        if (null != this.mConnectionCallback && !this.mDisconnectCallbackCalled) {
            // The guard is set before anything else. A later onSyncDisconnection for the same
            // attempt is therefore ignored, and the caller gets a single onDisconnection even
            // though both halves go down.
            this.mDisconnectCallbackCalled = true;
            // disconnect from sync as well
            disconnectFromSync();
            this.mConnectionCallback.onDisconnection(error);
        } else {
            Logger.w(LOG_TAG, "DUPLICATE DISCONNECTION callback ignored!");
        }
    }

    public void onSyncDisconnection(BelsarioError error) {
        // Mirror of onAppLaunchDisconnection: losing sync unlaunches the app, and the shared guard
        // keeps the pair to one onDisconnection.
        if (null != this.mConnectionCallback && !this.mDisconnectCallbackCalled) {
            this.mDisconnectCallbackCalled = true;
            // unlaunch app as well
            unLaunchApp("SCREEN_APP_DISCONNECTED");
            this.mConnectionCallback.onDisconnection(error);
        } else {
            Logger.w(LOG_TAG, "DUPLICATE DISCONNECTION callback ignored!");
        }
    }

    public void onAppLaunchFailure(BelsarioError error) {
        // Either half failing ends the whole attempt the same way.
        onAppOrSyncConnectionFailure();
    }

    public void onSyncConnectionFailure(BelsarioError error) {
        onAppOrSyncConnectionFailure();
    }

    /**
     * The failure is reported before the app is unlaunched. Example: the launch fails and then
     * sync fails. The first call reports and unlaunches; the second finds the guard set and only
     * warns.
     */
    public void onAppOrSyncConnectionFailure() {
        if (null != this.mConnectionCallback && !this.mSuccessOrFailureCallbackCalled) {
            this.mSuccessOrFailureCallbackCalled = true;
            this.mConnectionCallback.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "LaunchAndConnect connection failure!"));
            // When either app launch or sync connection failure occurs,
            // we will unlaunch the app
            unLaunchApp("SCREEN_APP_CONNECTION_FAILURE");
        } else {
            Logger.w(LOG_TAG, "DUPLICATE FAILURE callback ignored!");
        }
    }

}
