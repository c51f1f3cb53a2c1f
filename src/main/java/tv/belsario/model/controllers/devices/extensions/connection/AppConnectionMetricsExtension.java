/*
 * Wraps each connection step of the parent with metrics stage logging, choosing the VTV_ or APP_
 * event family from mIsVTVExtension. Every override calls its super method last, so the parent's
 * flags and callbacks change only after the stage is logged. Each override therefore reads the
 * flags the parent is about to act on and logs only when the parent will act. A single Profiler
 * times the stages. Each logged stage passes its two profiler timings and then marks the profiler.
 * setIsVTVExtension must be called before launchAndConnect for the start stage to use the right
 * family.
 */
package tv.belsario.model.controllers.devices.extensions.connection;

import java.util.HashMap;

import tv.belsario.metrics.MetricsAdapter;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.IAppConnectionController;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.sdkutils.Profiler;
import tv.belsario.utils.BelsarioError;

/*
 * The {@code AppConnectionMetricsExtension} class logs metrics for the app connection of the controller.
 */
public class AppConnectionMetricsExtension extends AppConnectionExtension {

    /**
     * One profiler per extension, reused across attempts. launchAndConnect resets it, and most
     * logged stages mark it so the next stage is timed from there.
     */
    private Profiler mProfiler = new Profiler();

    public AppConnectionMetricsExtension(DeviceController deviceClient) {
        super(deviceClient);
    }

    // ------------------------------------------------------------------------
    // Device Controller Interface
    // ------------------------------------------------------------------------
    @Override
    public void launchAndConnect(HashMap<String, String> launchData, boolean reconnect,
                                 IAppConnectionController.IAppConnectionCallback connectionCallback) {
        // The start stage logs zero for both timings because reset has just run. The mark comes
        // after logging, so the first later stage is timed from here.
        mProfiler.reset();
        MetricsProperties attributesToLogWithStage = new MetricsProperties();
        // Uses the reconnect argument rather than mIsReconnect. The field is only updated by
        // super.launchAndConnect below and still holds the previous attempt's value at this point.
        attributesToLogWithStage.put(MetricsProperties.Key.RECONNECTION, reconnect);
        if (mIsVTVExtension) {
            MetricsAdapter.logStage(MetricsEvent.VTV_LAUNCH_CONNECT_STARTED, 0L, 0L, attributesToLogWithStage);
        } else {
            MetricsAdapter.logStage(MetricsEvent.APP_LAUNCH_CONNECT_STARTED, 0L, 0L, attributesToLogWithStage);
        }
        mProfiler.mark();

        super.launchAndConnect(launchData, reconnect, connectionCallback);
    }

    @Override
    public void disconnect(boolean shouldStopVideo, String disconnectReason) {
        // Logs on every call, without any guard. If both halves had succeeded, the session ended
        // and is logged as DISCONNECTED against LAUNCH_CONNECT_SUCCESS. Otherwise the attempt was
        // cut short and is logged as CANCELLED against STARTED. Example: the app launched but sync
        // never connected, giving LAUNCH_CONNECT_CANCELLED.
        if (mIsVTVExtension) {
            if (mIsAppLaunched && mIsSyncConnected) {
                MetricsAdapter.logStageCancelled(MetricsEvent.VTV_DISCONNECTED, MetricsEvent.VTV_LAUNCH_CONNECT_SUCCESS,
                        mProfiler.getTimeSinceMark(), mProfiler.getTimeSinceStart(),
                        disconnectReason, getDeviceInstance(),
                        getCommonAttributesToLogWithAllStages());
            } else {
                MetricsAdapter.logStageCancelled(MetricsEvent.VTV_LAUNCH_CONNECT_CANCELLED, MetricsEvent.VTV_LAUNCH_CONNECT_STARTED,
                        mProfiler.getTimeSinceMark(), mProfiler.getTimeSinceStart(),
                        disconnectReason, getDeviceInstance(),
                        getCommonAttributesToLogWithAllStages());

            }
        } else {
            if (mIsAppLaunched && mIsSyncConnected) {
                MetricsAdapter.logStageCancelled(MetricsEvent.APP_DISCONNECTED, MetricsEvent.APP_LAUNCH_CONNECT_SUCCESS,
                        mProfiler.getTimeSinceMark(), mProfiler.getTimeSinceStart(),
                        disconnectReason, getDeviceInstance(),
                        getCommonAttributesToLogWithAllStages());
            } else {
                MetricsAdapter.logStageCancelled(MetricsEvent.APP_LAUNCH_CONNECT_CANCELLED, MetricsEvent.APP_LAUNCH_CONNECT_STARTED,
                        mProfiler.getTimeSinceMark(), mProfiler.getTimeSinceStart(),
                        disconnectReason, getDeviceInstance(),
                        getCommonAttributesToLogWithAllStages());
            }
        }
        // The parent teardown of video, sync and app runs only after the stage is recorded.
        super.disconnect(shouldStopVideo, disconnectReason);
    }

    // ------------------------------------------------------------------------
    // Callback Methods
    // ------------------------------------------------------------------------

    @Override
    public void onAppLaunchSuccess() {
        // Checked before super sets the flag, so a repeated launch success within one attempt is
        // logged only once.
        if (!this.mIsAppLaunched) {
            if (mIsVTVExtension) {
                MetricsAdapter.logStage(MetricsEvent.VTV_LAUNCH_SUCCESS, mProfiler.getTimeSinceMark(),
                        mProfiler.getTimeSinceStart(), getCommonAttributesToLogWithAllStages());
            } else {
                MetricsAdapter.logStage(MetricsEvent.APP_LAUNCH_SUCCESS, mProfiler.getTimeSinceMark(),
                        mProfiler.getTimeSinceStart(), getCommonAttributesToLogWithAllStages());
            }
            mProfiler.mark();
        }
        super.onAppLaunchSuccess();
    }

    @Override
    public void onSyncConnectionSuccess() {
        // Same once-per-attempt check for the sync half. The channel id attribute is an empty
        // string when there is no sync client.
        if (!this.mIsSyncConnected) {
            MetricsEvent connectionSuccessEvent = MetricsEvent.APP_CONNECTION_SUCCESS;
            if (mIsVTVExtension) {
                connectionSuccessEvent = MetricsEvent.VTV_CONNECTION_SUCCESS;
            }
            BaseSyncClient syncVideoClient = mExtendedDeviceClient.getSyncVideoClient();
            MetricsProperties connectionSuccessAttrs = new MetricsProperties();
            connectionSuccessAttrs.put(MetricsProperties.Key.SYNC_CHANNEL_ID, (null != syncVideoClient ? syncVideoClient.getSyncChannelId() : ""));
            connectionSuccessAttrs.put(MetricsProperties.Key.RECONNECTION, mIsReconnect);

            MetricsAdapter.logStage(connectionSuccessEvent, mProfiler.getTimeSinceMark(), mProfiler.getTimeSinceStart(),
                    connectionSuccessAttrs);
            mProfiler.mark();
        }
        super.onSyncConnectionSuccess();
    }

    @Override
    public void onAppAndSyncConnectionSuccess() {
        // This is the same condition the parent uses to fire onConnectionSuccess, tested before
        // super sets the guard. The combined success stage is therefore logged only when the
        // callback will run.
        if (null != this.mConnectionCallback && !this.mSuccessOrFailureCallbackCalled) {
            if (mIsVTVExtension) {
                MetricsAdapter.logStage(MetricsEvent.VTV_LAUNCH_CONNECT_SUCCESS, mProfiler.getTimeSinceMark(),
                        mProfiler.getTimeSinceStart(), getCommonAttributesToLogWithAllStages());
            } else {
                MetricsAdapter.logStage(MetricsEvent.APP_LAUNCH_CONNECT_SUCCESS, mProfiler.getTimeSinceMark(),
                        mProfiler.getTimeSinceStart(), getCommonAttributesToLogWithAllStages());
            }
            mProfiler.mark();
        }

        super.onAppAndSyncConnectionSuccess();
    }

    @Override
    public void onAppLaunchFailure(BelsarioError error) {
        // Logged against the STARTED stage, and only for the failure the parent will report. The
        // parent's failure handler then sets the shared guard, so if sync also fails afterwards,
        // only this launch failure is recorded.
        if (null != this.mConnectionCallback && !this.mSuccessOrFailureCallbackCalled) {
            if (mIsVTVExtension) {
                MetricsAdapter.logStageFailure(MetricsEvent.VTV_LAUNCH_FAILURE,  MetricsEvent.VTV_LAUNCH_CONNECT_STARTED,
                        mProfiler.getTimeSinceMark(), mProfiler.getTimeSinceStart(),
                        error,
                        getDeviceInstance(),
                        getCommonAttributesToLogWithAllStages());
            } else {
                MetricsAdapter.logStageFailure(MetricsEvent.APP_LAUNCH_FAILURE,  MetricsEvent.APP_LAUNCH_CONNECT_STARTED,
                        mProfiler.getTimeSinceMark(), mProfiler.getTimeSinceStart(),
                        error,
                        getDeviceInstance(),
                        getCommonAttributesToLogWithAllStages());
            }
            mProfiler.mark();
        }
        super.onAppLaunchFailure(error);
    }

    @Override
    public void onSyncConnectionFailure(BelsarioError error) {
        // Counterpart for the sync half. A launch failure arriving after this one is not logged.
        if (null != this.mConnectionCallback && !this.mSuccessOrFailureCallbackCalled) {
            if (mIsVTVExtension) {
                MetricsAdapter.logStageFailure(MetricsEvent.VTV_CONNECTION_FAILURE,  MetricsEvent.VTV_LAUNCH_CONNECT_STARTED,
                        mProfiler.getTimeSinceMark(), mProfiler.getTimeSinceStart(),
                        error, getDeviceInstance(),
                        getCommonAttributesToLogWithAllStages());
            } else {
                MetricsAdapter.logStageFailure(MetricsEvent.APP_CONNECTION_FAILURE,  MetricsEvent.APP_LAUNCH_CONNECT_STARTED,
                        mProfiler.getTimeSinceMark(), mProfiler.getTimeSinceStart(),
                        error, getDeviceInstance(),
                        getCommonAttributesToLogWithAllStages());
            }
            mProfiler.mark();
        }
        super.onSyncConnectionFailure(error);
    }

    @Override
    public void onAppLaunchDisconnection(BelsarioError error) {
        // Disconnections are logged against LAUNCH_CONNECT_SUCCESS whatever stage was reached,
        // with a fixed reason, and the profiler is not marked afterwards. The guard matches the
        // parent's, so a sync disconnection that follows is not logged again.
        if (null != this.mConnectionCallback && !this.mDisconnectCallbackCalled) {
            if (mIsVTVExtension) {
                MetricsAdapter.logStageCancelledOrFailure(MetricsEvent.VTV_DISCONNECTED, MetricsEvent.VTV_LAUNCH_CONNECT_SUCCESS, mProfiler.getTimeSinceMark(), mProfiler.getTimeSinceStart(), "SCREEN_APP_UNLAUNCHED", error, getDeviceInstance(), getCommonAttributesToLogWithAllStages());
            } else {
                MetricsAdapter.logStageCancelledOrFailure(MetricsEvent.APP_DISCONNECTED, MetricsEvent.APP_LAUNCH_CONNECT_SUCCESS, mProfiler.getTimeSinceMark(), mProfiler.getTimeSinceStart(), "SCREEN_APP_UNLAUNCHED", error, getDeviceInstance(), getCommonAttributesToLogWithAllStages());
            }
        }
        super.onAppLaunchDisconnection(error);
    }

    @Override
    public void onSyncDisconnection(BelsarioError error) {
        // The reason string is the same one the parent passes to unLaunchApp in this case.
        if (null != this.mConnectionCallback && !this.mDisconnectCallbackCalled) {
            if (mIsVTVExtension) {
                MetricsAdapter.logStageCancelledOrFailure(MetricsEvent.VTV_DISCONNECTED, MetricsEvent.VTV_LAUNCH_CONNECT_SUCCESS, mProfiler.getTimeSinceMark(), mProfiler.getTimeSinceStart(), "SCREEN_APP_DISCONNECTED", error, getDeviceInstance(), getCommonAttributesToLogWithAllStages());
            } else {
                MetricsAdapter.logStageCancelledOrFailure(MetricsEvent.APP_DISCONNECTED, MetricsEvent.APP_LAUNCH_CONNECT_SUCCESS, mProfiler.getTimeSinceMark(), mProfiler.getTimeSinceStart(), "SCREEN_APP_DISCONNECTED", error, getDeviceInstance(), getCommonAttributesToLogWithAllStages());
            }
        }
        super.onSyncDisconnection(error);
    }

    /**
     * Builds a new properties object on each call, so no two stages share one instance.
     * mIsReconnect reflects the most recent launchAndConnect.
     */
    public MetricsProperties getCommonAttributesToLogWithAllStages() {
        MetricsProperties commonAttributes = new MetricsProperties();
        commonAttributes.put(MetricsProperties.Key.RECONNECTION, mIsReconnect);
        return commonAttributes;
    }

}
