/*
 * Routes each SDK entry point (smart help, cast icon, cast bar, smart play, deep link, device
 * switch, post-auth) into a tree of child workflow managers. Each entry method first registers the
 * calling activity with the stack manager and resets shared device and video model state as
 * needed. It then calls start() followed by startChild with the first child class. onChildFinished
 * chains the next child from the child that just finished and the next state it proposed, and
 * calls onFinish when no further step applies. A deep link starts only once both its video-info
 * fetch and a config check have completed, in whichever order they finish.
 */
package tv.belsario.ui.workflows.v2;

import android.app.Activity;

import androidx.annotation.NonNull;

import tv.belsario.api.SmartHelpOptions;
import tv.belsario.api.SmartPlayCardVisibility;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ConfigMode;
import tv.belsario.core.VideoInfo;
import tv.belsario.metrics.MetricsAdapter;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelectionManager;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelectionState;
import tv.belsario.ui.workflows.common.deviceSelection.DeviceSelectionCardManager;
import tv.belsario.ui.workflows.common.entryPoint.EntryPointManager;
import tv.belsario.ui.workflows.common.entryPoint.castBar.CastBarManager;
import tv.belsario.ui.workflows.common.entryPoint.castIcon.CastIconManager;
import tv.belsario.ui.workflows.common.entryPoint.deepLink.DeepLinkManager;
import tv.belsario.ui.workflows.common.entryPoint.smartHelp.SmartHelpManager;
import tv.belsario.ui.workflows.common.entryPoint.smartPlay.SmartPlayManager;
import tv.belsario.ui.workflows.common.postDeviceSelection.PostDeviceSelectionManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class EntryPointManagerV2 extends EntryPointManager {

	/**
	 * Set once config is known to be available, either immediately in getVideoInfo or by the
	 * config fetch listener; the video-info callback only starts the deep link when this is true.
	 */
	private boolean didConfirmConfig;
	/**
	 * Video fetched for the current deep link GUID; the config listener reads it to decide whether
	 * it can start the deep link itself.
	 */
	private VideoInfo deepLinkedVideo;
	/**
	 * Ensures only one config fetch listener is added by this manager; nothing in this class
	 * resets it.
	 */
	private boolean didSetConfigFetchListener;

	public EntryPointManagerV2() {
		super(null);
	}

	@Override
	public void smartHelp(@NonNull SmartHelpOptions smartHelpOptions, Activity activity) {
		super.smartHelp(smartHelpOptions, activity);

		// Set before start() so the workflow runs against the activity that invoked this entry
		// point.
		BelsarioUi.getStackManager().setActivity(activity);

		start();
		startChild(SmartHelpManager.class);

	}

	@Override
	public void castIcon(Activity activity) {
		super.castIcon(activity);

		MetricsAdapter.sdkEntry(null, EntryPoint.CAST_ICON);

		BelsarioUi.getStackManager().setActivity(activity);

		//reset the requested video
		CurrentVideoModel.getInstance().setRequestedVideo(null, 0);
		// Clears any pre-selected device so this flow starts without one; postAuth reads the same
		// pre-selection to pick its first child.
		CurrentDeviceModelFactory.getInstance().clearPreSelect();
		start();
		startChild(CastIconManager.class);
	}

	@Override
	public void castBar(Activity activity) {
		super.castIcon(activity);

		// Logged with no video because this entry point clears the requested video right after.
		MetricsAdapter.sdkEntry(null, EntryPoint.CAST_BAR);

		BelsarioUi.getStackManager().setActivity(activity);

		//reset the requested video
		CurrentVideoModel.getInstance().setRequestedVideo(null, 0);
		CurrentDeviceModelFactory.getInstance().clearPreSelect();

		start();
		startChild(CastBarManager.class);
	}

	@Override
	public void smartPlay(Activity activity, BelsarioRequest belsarioRequest, SmartPlayOptions smartPlayOptions) {
		super.smartPlay(activity, belsarioRequest, smartPlayOptions);

		// Logged after super.smartPlay returns, using whatever requested video the model holds at
		// that point.
		MetricsAdapter.sdkEntry(CurrentVideoModel.getInstance().getRequestedVideo(), EntryPoint.SMART_PLAY);

		BelsarioUi.getStackManager().setActivity(activity);

		CurrentDeviceModelFactory.getInstance().clearPreSelect();

		// With ForceShow, the automatic device selection policy on this workflow's state is set to
		// None before start(), ahead of the automatic selection step that onChildFinished runs
		// after SmartPlayManager.
		if (smartPlayOptions.smartPlayCardVisibility == SmartPlayCardVisibility.SmartPlayCardVisibilityForceShow) {
			BelsarioUi.getWorkflowManager().getWorkflowState(this).getAutomaticDeviceSelectionState()
					.setPolicy(AutomaticDeviceSelectionState.AutomaticDeviceSelectionPolicy.None, true);
		}

		start();

		startChild(SmartPlayManager.class);

	}

	@Override
	public void deeplink(String guid, Activity activity) {
		super.deeplink(guid, activity);

		BelsarioUi.getStackManager().setActivity(activity);

		CurrentDeviceModelFactory.getInstance().clearPreSelect();

		// Both cleared so state from an earlier deep link cannot trigger startDeepLink for this
		// GUID before its own video has been fetched.
		didConfirmConfig = false;
		deepLinkedVideo = null;

		getVideoInfo(guid);

	}

	@Override
	public void switchDevice(DeviceInstance deviceInstance) {
		super.switchDevice(deviceInstance);

		// Keeps the current video as the requested video so the workflow started below still has
		// it after the device changes.
		CurrentVideoModel.getInstance().saveCurrentToRequestedVideo();
		CurrentDeviceModelFactory.getInstance().clearPreSelect();

		// A null device sends the user through the device selection card; a given device is
		// selected directly and the flow skips to post-device selection.
		if (null == deviceInstance) {
			Logger.v(LOG_TAG, "\n");
			start();
			startChild(DeviceSelectionCardManager.class);
		} else {
			// The requested video should not auto-play on the switched device
			CurrentVideoModel.getInstance().setRequestedVideoShouldNotAutoPlay(true);
			// The old device is deselected before the new one is selected.
			CurrentDeviceModelFactory.getInstance().deselect(false);
			CurrentDeviceModelFactory.getInstance().select(deviceInstance);
			Logger.v(LOG_TAG, "\n");
			start();
			startChild(PostDeviceSelectionManager.class);
		}

	}

	@Override
	public void postAuth(Activity activity) {
		super.postAuth(activity);

		BelsarioUi.getStackManager().setActivity(activity);

		// A null authentication status is treated as not logged in. With a pre-selected device the
		// flow goes back to the device selection card, otherwise straight to post-device
		// selection.
		if (null != BelsarioContext.getInstance().getAuthenticationAdapter().getUserAuthenticationStatus()) {
			if (null != CurrentDeviceModelFactory.getInstance().getPreSelectedDevice()) {
				start();
				startChild(DeviceSelectionCardManager.class);
			} else {
				start();
				startChild(PostDeviceSelectionManager.class);
			}
		} else {
			Logger.d(LOG_TAG, "Not starting post auth workflow because user is not logged in");
		}
	}


	@Override
	public boolean onFinish(TreeStateManager nextState) {
		boolean result = super.onFinish(nextState);
		Logger.d(BASE_LOG_TAG, "\n");
		return result;
	}

	@Override
	public boolean onFailure() {
		boolean result = super.onFailure();
		Logger.d(BASE_LOG_TAG, "\n");
		return result;
	}

	@Override
	protected boolean onChildFinished(TreeStateManager nextState) {
		// Only a rejection by the superclass returns false; every path below returns true, whether
		// it starts a child or finishes.
		if (!super.onChildFinished(nextState)) {
			return false;
		}

		// After smart help, only automatic device selection continues the flow; any other next
		// state ends the workflow.
		if (childStateManager instanceof SmartHelpManager) {
			if (nextState instanceof AutomaticDeviceSelectionManager) {
				startChild(AutomaticDeviceSelectionManager.class);
				return true;
			} else {
				onFinish();
				return true;
			}
		}

		if (childStateManager instanceof CastIconManager ||
		        childStateManager instanceof CastBarManager ||
			childStateManager instanceof SmartPlayManager ||
			childStateManager instanceof DeepLinkManager) {

			// A null nextState is treated like AutomaticDeviceSelectionManager, so an entry child
			// that proposes nothing still goes on to automatic device selection.
			if (null == nextState || nextState instanceof AutomaticDeviceSelectionManager) {
				startChild(AutomaticDeviceSelectionManager.class);
				return true;
			}

			else if (nextState instanceof DeviceCardManager) {
				startChild(DeviceCardManager.class);
				return true;
			} else if (nextState instanceof PostDeviceSelectionManager) {
				startChild(PostDeviceSelectionManager.class);
				return true;
			}
		}

		if (childStateManager instanceof AutomaticDeviceSelectionManager) {
			// A null nextState defaults to the device selection card.
			if (null == nextState || nextState instanceof DeviceSelectionCardManager) {
				startChild(DeviceSelectionCardManager.class);
				return true;
			} else if (nextState instanceof PostDeviceSelectionManager) {
				startChild(PostDeviceSelectionManager.class);
				return true;
			}
		}

		if (childStateManager instanceof DeviceSelectionCardManager) {
			// A phone-connected state is checked first and goes to post-device selection. When a
			// device is selected instead, any cast-icon video is moved into the requested video
			// before the device card starts.
			if (CurrentDeviceModelFactory.getInstance().getSelectedDeviceState() == CurrentDeviceModel.DeviceState.PHONE_CONNECTED) {
				startChild(PostDeviceSelectionManager.class);
				return true;
			} else if (null != CurrentDeviceModelFactory.getInstance().getSelectedDevice()) {
                if (null != CurrentVideoModel.getInstance().getRequestedCastIconVideo()) {
                    CurrentVideoModel.getInstance().switchCastIconVideoToRequestedVideo();
                }
				startChild(DeviceCardManager.class);
				return true;
			} else {
				//no device was selected
				onFinish();
				return true;
			}
		}

		if (childStateManager instanceof DeviceCardManager) {
			// The device card leads to post-device selection only if some video is requested or
			// current; otherwise nothing is left to play and the workflow ends.
			if (null != CurrentVideoModel.getInstance().getRequestedVideo() || (null != CurrentVideoModel.getInstance().getCurrentVideo())){
				startChild(PostDeviceSelectionManager.class);
				return true;
			}
			onFinish();
			return true;
		}

		if (childStateManager instanceof PostDeviceSelectionManager) {
			onFinish();
			return true;
		}

		// A child type not matched above returns true without starting a child or finishing.
		return true;
	}

	//region - Query Video Info

	private void getVideoInfo(final String guid) {

        // In NO_CONFIG_MODE the deep link waits on a config fetch listener; otherwise config
        // counts as confirmed at once. Example: config missing and the video arrives first, so the
        // video callback stores deepLinkedVideo but skips the start; the listener's later success
        // sees the stored video and calls startDeepLink. If config arrives first, the listener
        // sets didConfirmConfig and the video callback starts the deep link.
        if (ConfigManager.getInstance().getConfigMode() == ConfigMode.NO_CONFIG_MODE && !didSetConfigFetchListener) {
            Logger.d(LOG_TAG, "Config not available, adding config fetch listener");
            ICommandCallback<Boolean> configFetchCallback = new ICommandCallback<Boolean>() {

                @Override
                public void onSuccess(Boolean result) {

                    // A false result is handled as a failure of the deep link.
                    if (result) {
                        Logger.d(LOG_TAG, "On fetch config");
                        didConfirmConfig = true;

                        if (null != deepLinkedVideo) {
                            startDeepLink();
                        }

                    } else {
                        Logger.d(LOG_TAG, "Failed to get config on Deeplink");
                        EntryPointManagerV2.this.onFailure();
                    }

                    // The listener removes itself after either outcome, so it reacts to one fetch
                    // result only.
                    BelsarioContext.getInstance().removeConfigFetchLister(this);

                }

                @Override
                public void onFailure(BelsarioError error) {

                    Logger.d(LOG_TAG, "Failed to get config on Deeplink: " + error.getMessage());
                    EntryPointManagerV2.this.onFailure();

                    BelsarioContext.getInstance().removeConfigFetchLister(this);

					// A config fetch error also sends the user to the launcher activity.
					goToLauncherActivity();
                }
            };

            BelsarioContext.getInstance().addConfigFetchListener(configFetchCallback);
			didSetConfigFetchListener = true;
        } else {
            Logger.d(LOG_TAG, "Config is available");
            didConfirmConfig = true;
        }

		// deeplink() clears this field just before calling here, so each deep link fetches its
		// GUID.
		if (null == deepLinkedVideo) {
			Logger.d(LOG_TAG, String.format("[%s] 1. get VideoInfo", guid));

			new VideoInfo().fetchVideoInfoForGUID(guid, new ICommandCallback<VideoInfo>() {
				@Override
				public void onSuccess(VideoInfo videoInfo) {
					Logger.d(LOG_TAG, String.format("%s 1. got info for %s", guid, videoInfo.getTitle()));

					// Stored even if config is not yet confirmed, so the config listener can start
					// the deep link later.
					deepLinkedVideo = videoInfo;

					if (didConfirmConfig) {
						startDeepLink();
					}

				}

				@Override
				public void onFailure(BelsarioError error) {
					Logger.d(LOG_TAG, String.format("[%s] 1. failed to fetch videoInfo: %s", guid, error.getMessage()));
					EntryPointManagerV2.this.onFailure();
					goToLauncherActivity();
				}
			});
		}
	}

	private void startDeepLink() {
		// Both fetch callbacks call this, and the workflow start is posted to the UI thread. The
		// requested video is set at position 0 before start() so DeepLinkManager runs with the
		// fetched video.
		AsyncManager.runOnUI(new Runnable() {
			@Override
			public void run() {
				Logger.d(LOG_TAG, "Starting deeplink");
				MetricsAdapter.sdkEntry(deepLinkedVideo, EntryPoint.DEEP_LINK);
				CurrentVideoModel.getInstance().setRequestedVideo(deepLinkedVideo, 0);
				start();
				startChild(DeepLinkManager.class);
			}
		});
	}

	//endregion
}
