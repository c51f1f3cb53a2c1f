/*
 * Plays the requested video on the phone and then ends the state. start reads the requested video,
 * resume position and autoplay flag from CurrentVideoModel. It plays only when there is an app
 * video object, and in every case it clears the UI stack and finishes. playVideoOnPhone records a
 * mobile view and builds a status from the selected device state. It passes everything to
 * BelsarioContext, closes a RemoteActivity presenter and clears the requested and current video.
 */
package tv.belsario.ui.workflows.common.postDeviceSelection.playVideo;

import android.app.Activity;

import androidx.annotation.VisibleForTesting;

import tv.belsario.api.RemoteActivity;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioStatus;
import tv.belsario.core.VideoInfo;
import tv.belsario.metrics.MetricsAdapter;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.workflows.states.types.ThreadSafeStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;
import tv.belsario.utils.Logger;

public class PlayOnPhoneManager extends ThreadSafeStateManager {

	public PlayOnPhoneManager(TreeStateManager parentStateManager) {
		super(parentStateManager);
	}
	
	/**
	 * =============================================>>>
	 * Setup
	 * =============================================>>>
	 */
	@Override
	public boolean start() {
		
		if (!super.start())
			return false;
		
		VideoInfo videoInfo = CurrentVideoModel.getInstance().getRequestedVideo();
		long resumePosition = CurrentVideoModel.getInstance().getRequestedVideoPosition();
		// The model stores the opposite flag, so it is negated here. Autoplay is on unless the
		// request asked for it to be off.
		boolean autoPlay = !CurrentVideoModel.getInstance().shouldRequestedVideoNotAutoPlay();
		
		// Nothing to play
		if ( (null == videoInfo) || (null == videoInfo.getAppVideoObject())) {
			Logger.d(LOG_TAG, "Nothing to play on phone (done).");
		}
		else {
			
			// Play on phone
			Logger.d(LOG_TAG, "Playing on phone (done).");
			playVideoOnPhone(videoInfo, resumePosition, autoPlay);
		}

		// Reset ui
		BelsarioUi.getStackManager().clear();

		// onFinish is called with no next state on both paths, so the parent's null-next-state
		// handling decides what happens next.
		onFinish();
		
		return true;
    }
	
	
	/**
	 * =============================================<<<
	 * Setup End
	 * =============================================<<<
	 */
	
	/**
	 * =============================================>>>
	 * Utility
	 * =============================================>>>
	 */
	@VisibleForTesting
	void playVideoOnPhone(VideoInfo videoInfo, long resumePosition, boolean autoPlay) {
		
		// This runs before start clears the stack manager.
		Activity presentingActivity = BelsarioUi.getStackManager().getPresentingActivity();

		// With no presenting activity, nothing is played, no metrics are sent and the requested
		// video is left in the model.
		if (null == presentingActivity) {
			Logger.e(LOG_TAG, "Couldn't get the presenting activity to play video on phone");
			return;
		}

		Logger.d(LOG_TAG, "Playing video on phone");


		// Update metrics about playing on the phone
		MetricsAdapter.newMobileView(videoInfo);

		//Notify player about the phone callback
		CurrentDeviceModelFactory modelFactory = CurrentDeviceModelFactory.getInstance();
		CurrentDeviceModel.DeviceState currentDeviceState = modelFactory.getSelectedDeviceState();

		// Device states other than the two below keep the default-constructed status.
		BelsarioStatus status = new BelsarioStatus();

		// Status code depends on the selected device state
		if (currentDeviceState == CurrentDeviceModel.DeviceState.PHONE_CONNECTED) {

			status = new BelsarioStatus(4);

		} else if (currentDeviceState == CurrentDeviceModel.DeviceState.SCREEN_CONNECTED) {

			status = new BelsarioStatus(5);

		}

		// Play
		BelsarioContext.getInstance().playVideoOnPhone(presentingActivity, videoInfo.getAppVideoObject(), resumePosition, autoPlay, status);
		
		// Close presenting activity
		if (presentingActivity instanceof RemoteActivity) {
			// Only a RemoteActivity presenter is finished; any other presenting activity stays
			// open after playback is handed over.
			presentingActivity.finish();
		}
		
		// Reset the requested video, if there is one
		CurrentVideoModel.getInstance().clearRequestedAndCurrentVideo();

	}
	
	/**
	 * =============================================<<<
	 * Utility End
	 * =============================================<<<
	 */

}
