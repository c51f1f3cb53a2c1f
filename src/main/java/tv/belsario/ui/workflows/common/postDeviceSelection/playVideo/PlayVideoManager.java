/*
 * Sends playback to the phone or the TV based on the selected device state. PHONE_CONNECTED starts
 * PlayOnPhoneManager, SCREEN_CONNECTED starts PlayOnTVManager, and any other state starts no
 * child. When a child finishes and names PlayOnPhoneManager as the next state, playback is
 * restarted on the phone. Otherwise this state finishes.
 */
package tv.belsario.ui.workflows.common.postDeviceSelection.playVideo;

import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.ui.workflows.common.postDeviceSelection.playVideoOnTV.PlayOnTVManager;
import tv.belsario.ui.workflows.states.types.ParentStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;

public class PlayVideoManager extends ParentStateManager {

	public PlayVideoManager(TreeStateManager parentStateManager) {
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
		
		CurrentDeviceModelFactory modelFactory = CurrentDeviceModelFactory.getInstance();

		CurrentDeviceModel.DeviceState currentDeviceState = modelFactory.getSelectedDeviceState();
		
		switch (currentDeviceState) {
		
			case PHONE_CONNECTED:
				
				startChild(PlayOnPhoneManager.class);
				
				break;
			case SCREEN_CONNECTED:
				
				startChild(PlayOnTVManager.class);
				
				break;
			// For any other state, start still returns true with no child started, and this method
			// does not call onFinish.
			default:
				
				break;		
		}
		
		return true;
		
	}

	/**
	 * =============================================<<<
	 * Setup End
	 * =============================================<<<
	 */

	/**
	 * =============================================>>>
	 * Child Finished
	 * =============================================>>>
	 */
	@Override
	protected boolean onChildFinished(TreeStateManager nextState) {
				
		// Only the type of the next state is checked; startChild creates a fresh
		// PlayOnPhoneManager rather than reusing the passed instance. Any other result, including
		// null, finishes this state with no next state.
		if ( (null != nextState) && (nextState instanceof PlayOnPhoneManager)) {

			// Play on phone instead
			startChild(PlayOnPhoneManager.class);
			
			return true;			
		}
		
		// Otherwise we are done

		onFinish();
		
		return true;
	}	
	
	/**
	 * =============================================<<<
	 * Child Finished End
	 * =============================================<<<
	 */

}
