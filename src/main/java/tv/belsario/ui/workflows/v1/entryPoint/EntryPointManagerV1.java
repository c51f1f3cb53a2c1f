package tv.belsario.ui.workflows.v1.entryPoint;

import android.app.Activity;

import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ConfigMode;
import tv.belsario.core.VideoInfo;
import tv.belsario.metrics.MetricsAdapter;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelectionManager;
import tv.belsario.ui.workflows.common.deviceSelection.DeviceSelectionCardManager;
import tv.belsario.ui.workflows.common.entryPoint.EntryPointManager;
import tv.belsario.ui.workflows.common.entryPoint.castBar.CastBarManager;
import tv.belsario.ui.workflows.common.entryPoint.castIcon.CastIconManager;
import tv.belsario.ui.workflows.common.entryPoint.deepLink.DeepLinkManager;
import tv.belsario.ui.workflows.common.entryPoint.smartPlay.SmartPlayManager;
import tv.belsario.ui.workflows.common.postDeviceSelection.PostDeviceSelectionManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;
import tv.belsario.ui.workflows.v2.DeviceCardManager;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Root workflow manager. Each entry point sets the activity, clears any preselection, starts
 * itself and starts one child. onChildFinished then chains entry point, device selection, post
 * device selection, and finally finishes.
 */
public class EntryPointManagerV1 extends EntryPointManager {

    public EntryPointManagerV1() {
        // There is no parent because this is the root of the state tree.
        super(null);
    }

    // ************************************************************************
    // EntryPointManager methods

    @Override
    public void castIcon(Activity activity) {
        super.castIcon(activity);

        // Metrics
        MetricsAdapter.sdkEntry(null, EntryPointManager.EntryPoint.CAST_ICON);

        // Create a new stack
        BelsarioUi.getStackManager().setActivity(activity);

        // Since this is called from the cast menu, we may need to override a previously set up video
        CurrentVideoModel.getInstance().setRequestedVideo(null, 0);
        // User explicitly requests to see available devices a second time, lose the pre-selected device information and let the current device selection/switching happen
        CurrentDeviceModelFactory.getInstance().clearPreSelect();

        start();
        startChild(CastIconManager.class);
    }

    @Override
    public void castBar(Activity activity) {
        super.castIcon(activity);

        // Metrics
        MetricsAdapter.sdkEntry(null, EntryPointManager.EntryPoint.CAST_BAR);

        // Create a new stack
        BelsarioUi.getStackManager().setActivity(activity);

        // Since this is called from the cast menu, we may need to override a previously set up video
        CurrentVideoModel.getInstance().setRequestedVideo(null, 0);
        // User explicitly requests to see available devices a second time, lose the pre-selected device information and let the current device selection/switching happen
        CurrentDeviceModelFactory.getInstance().clearPreSelect();

        start();
        startChild(CastBarManager.class);
    }

    @Override
    public void smartPlay(Activity activity, BelsarioRequest belsarioRequest, SmartPlayOptions smartPlayOptions) {
        super.smartPlay(activity, belsarioRequest, smartPlayOptions);

        // Metrics
        MetricsAdapter.sdkEntry(CurrentVideoModel.getInstance().getRequestedVideo(), EntryPointManager.EntryPoint.SMART_PLAY);

        // New stack as we are coming from Developer
        BelsarioUi.getStackManager().setActivity(activity);

        // User explicitly requests smart play again, lose any pre-selected device information and let the current device selection/switching happen
        CurrentDeviceModelFactory.getInstance().clearPreSelect();

        start();

        // Start SmartPlay workflow
        startChild(SmartPlayManager.class);
    }

    /**
     * A deep link needs both the video info and the config. Whichever async result arrives second
     * starts the flow.
     */
    private VideoInfo deepLinkedVideo;
    private boolean didConfirmConfig;
    /**
     * Set once a config listener is registered and never reset here, so later deep links in
     * no-config mode add no second listener.
     */
    private boolean didSetConfigFetchListener;

    @Override
    public void deeplink(String deeplinkVideoId, Activity activity) {
        super.deeplink(deeplinkVideoId, activity);

        // New stack, we are started from the external application via deep linking
        BelsarioUi.getStackManager().setActivity(activity);

        // new Belsario deeplinked video arrived, lose any pre-selected device information and let the current device selection/switching happen
        CurrentDeviceModelFactory.getInstance().clearPreSelect();

        // Reset so a new deep link does not reuse the previous video or config state. The null
        // video also makes getVideoInfo fetch again.
        didConfirmConfig = false;
        deepLinkedVideo = null;

        getVideoInfo(deeplinkVideoId);
    }

    @Override
    public void switchDevice(DeviceInstance newDevice) {
        super.switchDevice(newDevice);

        // Move our current video into our requested video so that the device session manager will play on the new device
        CurrentVideoModel.getInstance().saveCurrentToRequestedVideo();
        // new device selection/switching request, lose any pre-selected device information and let the current device selection/switching happen
        CurrentDeviceModelFactory.getInstance().clearPreSelect();

        // A null device means the user must choose. Otherwise the session switches straight to the
        // given device.
        if (null == newDevice) {
            // Go to the device selection
            Logger.v(LOG_TAG, "\n");
            start();
            startChild(DeviceSelectionCardManager.class);
        } else {
            CurrentVideoModel.getInstance().setRequestedVideoShouldNotAutoPlay(true);
            // The old device is deselected before the new one is selected.
            CurrentDeviceModelFactory.getInstance().deselect(false);
            CurrentDeviceModelFactory.getInstance().select(newDevice);
            Logger.v(LOG_TAG, "\n");
            start();
            startChild(PostDeviceSelectionManager.class);
        }
    }


    @Override
    public void postAuth(Activity activity) {
        super.postAuth(activity);

        // New stack, incase the trigger is coming from Developer (the main status page that runs Belsario)
        // It does not matter if it's new or existing stack if the trigger is inside Belsario (DeviceSelection etc)
        BelsarioUi.getStackManager().setActivity(activity);

        // Authentication is a process that is independent of the cast process. We keep the requested video as is so that
        // we can kickoff play on the selected device after authentication is complete.
        if (null != BelsarioContext.getInstance().getAuthenticationAdapter().getUserAuthenticationStatus()) {
            // We don't do a full start which could have prompted for device selection based on current state being EMPTY
            // Instead we trigger off into appropriate workflow
            if (null != CurrentDeviceModelFactory.getInstance().getPreSelectedDevice()) {
                // With a preselected device, device selection resumes from it without asking the
                // user to choose again.
                start();
                startChild(DeviceSelectionCardManager.class);
            } else {
                // With no preselected device, post device selection runs on the current device.
                start();
                startChild(PostDeviceSelectionManager.class);
            }
        } else {
            Logger.d(LOG_TAG, "Not starting post auth workflow because user is not logged in");
        }
    }

    @Override
    public boolean onFinish(TreeStateManager finishingStateManager) {
        boolean didChain = super.onFinish(finishingStateManager);

        Logger.d(BASE_LOG_TAG, "\n");
        return didChain;
    }

    @Override
    public boolean onFailure() {
        boolean didChain = super.onFailure();

        Logger.d(BASE_LOG_TAG, "\n");
        return didChain;
    }

    @Override
    protected boolean onChildFinished(TreeStateManager finishingStateManager) {
        if (!super.onChildFinished(finishingStateManager)) {
            return false;
        }

        // Entry Point Managers
        if (childStateManager instanceof CastIconManager ||
                childStateManager instanceof CastBarManager ||
                childStateManager instanceof SmartPlayManager ||
                childStateManager instanceof DeepLinkManager) {

            // Next stop device selection
            if (null == finishingStateManager || finishingStateManager instanceof DeviceSelectionCardManager
                    || finishingStateManager instanceof AutomaticDeviceSelectionManager) {
                // A null finishing manager, or a device selection or automatic selection one, leads to
                // device selection next.
                startChild(DeviceSelectionCardManager.class);
                return true;
            }

            // Switching across cast sessions
            if (finishingStateManager instanceof PostDeviceSelectionManager
                    || finishingStateManager instanceof DeviceCardManager) {
                // A post device selection or device card manager as finisher means the session is
                // switched directly.
                startChild(PostDeviceSelectionManager.class);
                return true;
            }
        }

        // Device Selection
        if (childStateManager instanceof DeviceSelectionCardManager) {

            // No video to play - finish
            if (null == CurrentVideoModel.getInstance().getRequestedVideo() &&
                    null == CurrentVideoModel.getInstance().getCurrentVideo()) {
                // With no requested or current video, the flow ends after device selection.
                onFinish();
                return true;
            }

            // If a already playing local video start playing it on the casting device
            if (null != CurrentVideoModel.getInstance().getCurrentVideo())
                CurrentVideoModel.getInstance().switchCastIconVideoToRequestedVideo();

            // Continue with the post device selection workflow
            startChild(PostDeviceSelectionManager.class);
            return true;
        }

        if (childStateManager instanceof PostDeviceSelectionManager) {

            // Post device selection is the last step, so the whole workflow finishes.
            onFinish();
            return true;
        }

        return true;
    }

    // ------------------------------------------------------------------------
    // Deep link workflow

    private void getVideoInfo(String deepLinkedGuid) {

        // Without config, the deep link waits for a config fetch before it can start.
        if (ConfigManager.getInstance().getConfigMode() == ConfigMode.NO_CONFIG_MODE &&
                !didSetConfigFetchListener) {
            Logger.d(LOG_TAG, "Config not available, adding config fetch listener");
            ICommandCallback<Boolean> configFetchCallback = new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean bConfigName) {
                    // A false result is treated like a failed fetch.
                    if (bConfigName) {
                        Logger.d(LOG_TAG, "On fetch config");
                        didConfirmConfig = true;
                        if (null != deepLinkedVideo) {
                            startDeepLink();
                        }
                    } else {
                        // Casting will fail as it didn't get config from server
                        Logger.d(LOG_TAG, "Failed to get config on Deeplink");
                        EntryPointManagerV1.this.onFailure();
                    }
                    // The listener is removed after its first result so it fires only once.
                    BelsarioContext.getInstance().removeConfigFetchLister(this);
                }

                @Override
                public void onFailure(BelsarioError error) {
                    // Casting will fail as it didn't get config from server
                    Logger.d(LOG_TAG, "Failed to get config on Deeplink: " + error.getMessage());
                    EntryPointManagerV1.this.onFailure();
                    BelsarioContext.getInstance().removeConfigFetchLister(this);
                    // On config failure the user is sent to the launcher activity.
                    goToLauncherActivity();
                }
            };
            BelsarioContext.getInstance().addConfigFetchListener(configFetchCallback);
            didSetConfigFetchListener = true;
        } else {
            Logger.d(LOG_TAG, "Config is available");
            didConfirmConfig = true;
        }

        // This is always true right after deeplink(), since that method clears the field.
        if (null == deepLinkedVideo) {
            Logger.d(LOG_TAG, String.format("[%s] 1. get VideoInfo", deepLinkedGuid));
            final String guid = deepLinkedGuid;
            new VideoInfo().fetchVideoInfoForGUID(guid, new ICommandCallback<VideoInfo>() {
                @Override
                public void onSuccess(VideoInfo info) {
                    Logger.d(LOG_TAG, String.format("%s 1. got info for %s", guid, info.getTitle()));
                    deepLinkedVideo = info;

                    // The flow starts here only if config is already confirmed. Otherwise the
                    // config callback starts it.
                    if (didConfirmConfig) {
                        startDeepLink();
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.d(LOG_TAG, String.format("[%s] 1. failed to fetch videoInfo: %s", guid, error.getMessage()));
                    EntryPointManagerV1.this.onFailure();
                    goToLauncherActivity();
                }
            });
        }
    }

    private void startDeepLink() {

        // The flow is posted to the UI thread because it can be reached from either async
        // callback.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                Logger.d(LOG_TAG, "Starting deeplink");

                // Metrics
                MetricsAdapter.sdkEntry(deepLinkedVideo, EntryPointManager.EntryPoint.DEEP_LINK);

                // Push new request
                CurrentVideoModel.getInstance().setRequestedVideo(deepLinkedVideo, 0);

                start();
                startChild(DeepLinkManager.class);
            }
        });
    }
}
