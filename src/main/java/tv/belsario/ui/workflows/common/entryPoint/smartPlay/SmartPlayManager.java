/*
 * Runs the Smart Play entry steps as a chain of child states and decides which state follows them.
 * On start, a launch from a smart notification runs ConfigFetchManager first and then
 * NoWifiDevicesManager; any other launch goes straight to NoWifiDevicesManager. A child that
 * finishes with no next state moves the chain on. A child that hands over a
 * PostDeviceSelectionManager ends this state with it. Once NoWifiDevicesManager finishes with no
 * next state, checkCurrentDevice asks SmartPlayChecker for a target device. It then finishes with
 * DeviceCardManager, AutomaticDeviceSelectionManager or PostDeviceSelectionManager.
 */
package tv.belsario.ui.workflows.common.entryPoint.smartPlay;

import tv.belsario.api.SmartPlayOptions;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelectionManager;
import tv.belsario.ui.workflows.common.entryPoint.configWaiter.ConfigFetchManager;
import tv.belsario.ui.workflows.common.entryPoint.noWifiDevicesCheck.NoWifiDevicesManager;
import tv.belsario.ui.workflows.common.postDeviceSelection.PostDeviceSelectionManager;
import tv.belsario.ui.workflows.states.types.ParentStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;
import tv.belsario.ui.workflows.v2.DeviceCardManager;
import tv.belsario.utils.Logger;

public class SmartPlayManager extends ParentStateManager {

	private static int playOnDeviceCount = 0;

	public SmartPlayManager(TreeStateManager parentStateManager) {
		super(parentStateManager);
	}

	/**
	 * =============================================>>>
	 * Setup
	 * =============================================>>>
	 */

	@Override
	public boolean start(TreeStateManager previousState) {

		if (!super.start(previousState))
			return false;

		// The workflow state's Smart Play options are read on every start, and this flag alone
		// picks the first child.
		boolean isFromSmartNotification = BelsarioUi.getWorkflowManager().getWorkflowState(this).getSmartPlayOptions().isFromSmartNotification;

		if (isFromSmartNotification) {
			startChild(ConfigFetchManager.class);
		}
		else {
			startChild(NoWifiDevicesManager.class);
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

		if (!super.onChildFinished(nextState))
			return false;

		Logger.d(LOG_TAG, "onChildFinished nextState = " + nextState);


		// The branches below depend on the type of the child that is running. A null next state
		// means the child finished without choosing where to go.
		if (childStateManager instanceof ConfigFetchManager) {

			if (null == nextState) {

				startChild(NoWifiDevicesManager.class);

				return true;
			}
			else if (nextState instanceof PostDeviceSelectionManager) {

				onFinish(nextState);

				return true;

			}

		}

		if (childStateManager instanceof NoWifiDevicesManager) {


			if (null == nextState) {

				checkCurrentDevice();

				return true;
			}
			else if (nextState instanceof PostDeviceSelectionManager) {

				onFinish(nextState);

				return true;

			}

		}

		// Any other case, such as a next state of a different type, returns handled without
		// starting a child or finishing.
		return true;

	}


	/**
	 * =============================================<<<
	 * Child Finished End
	 * =============================================<<<
	 */

	/**
	 * =============================================>>>
	 * Utilities
	 * =============================================>>>
	 */
	private void checkCurrentDevice() {
		// A new checker is made on each call, but its play count is static, so the count is shared
		// across checkers unless persistence moves it to storage.
		SmartPlayChecker smartPlayChecker = new SmartPlayChecker();

		SmartPlayOptions smartPlayOptions = BelsarioUi.getWorkflowManager().getWorkflowState(this).getSmartPlayOptions();
		smartPlayChecker.setSmartPlayOptions(smartPlayOptions);

		// This call increments the Smart Play count. It runs before the selected-device check
		// below, so the count advances even when that check ends the state.
		DeviceInstance target = smartPlayChecker.checkTargetDevice();

		//Check current selected device and see if we should continue to play
		DeviceInstance currentDevice = CurrentDeviceModelFactory.getInstance().getSelectedDevice();
		// An already selected device that is not the phone wins over the checker's answer, and the
		// flow goes straight to the device card.
		if (null != currentDevice && currentDevice != DeviceInstance.getLocalDevice()) {
			Logger.v(LOG_TAG, "Device already selected, finishing state");
			onFinish(new DeviceCardManager(this));
			return;
		}

		// The checker returns null when Smart Play should be shown, either because it is forced or
		// because the frequency count did not force phone playback. Any selection is cleared
		// before automatic selection runs.
		if (null == target) {

			CurrentDeviceModelFactory.getInstance().deselect();
			onFinish(new AutomaticDeviceSelectionManager(this));
			return;
		}

		// Smart play on phone
		if (target == DeviceInstance.getLocalDevice()) {
			// A config mismatch only logs a warning; playback on the phone still proceeds.
			if (!UiConfigManager.getInstance().getFlowSmartPlayInvokePlayOnLocalDevice()) {
				Logger.w(LOG_TAG, "SmartPlayManager shouldn't be playing on phone when smart play short-cut is enabled!");
			}

			CurrentDeviceModelFactory.getInstance().select(DeviceInstance.getLocalDevice());

			onFinish(new PostDeviceSelectionManager(this));
		}
		else {
			// Apart from the phone and null, the checker only returns the already connected screen
			// device, so nothing has to be selected here.
			onFinish(new PostDeviceSelectionManager(this));
		}

	}

	/**
	 * =============================================<<<
	 * Utilities End
	 * =============================================<<<
	 */

}
