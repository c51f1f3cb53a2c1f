package tv.belsario.ui.workflows.common.entryPoint.smartPlay;

import java.util.Locale;

import tv.belsario.api.SmartPlayCardVisibility;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.environment.Environment;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.BelsarioStorage;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.utils.Logger;

/**
 * Decides where Smart Play should send playback: the local device (play on phone), an already
 * connected TV, or null, which means Smart Play should be offered rather than playing on the
 * phone.
 */
public class SmartPlayChecker {

	// -------------------------------------------------------------
	// Constants
	// -------------------------------------------------------------

	private static final String LOG_TAG = "SmartPlayChecker";

	// -------------------------------------------------------------
	// Members
	// -------------------------------------------------------------

	private SmartPlayOptions smartPlayOptions;
	/**
	 * Static so the count survives across instances; SmartPlayManager creates a new checker on
	 * every check, and an instance field would restart at zero each time.
	 */
	private static int smartPlayCount = 0;

	// -------------------------------------------------------------
	// Workflow
	// -------------------------------------------------------------

	public DeviceInstance precheckTargetDevice() {

		Logger.i(LOG_TAG, "Smart Play preCheckTargetDevice is called");

		// Runs the full check without advancing the count, so that the count is advanced once,
		// below, and only when the phone is the target.
		DeviceInstance targetDevice = checkTargetDevice(false);

		if (targetDevice == DeviceInstance.getLocalDevice()) {

			// Bump up the count only if there are allowed devices
			if (DeviceCache.getInstance().getAllowedDeviceCount() > 0) {
				// Bump up the count, but don't change the decision
				checkIfSmartPlayFrequencyForcesPlayOnPhone(true);
			}

			return DeviceInstance.getLocalDevice();
		}
		else {
			return targetDevice;
		}

	}

	public DeviceInstance checkTargetDevice() {

		return checkTargetDevice(true);

	}

	/**
	 * incrementPlayCount only affects the frequency step; every earlier exit returns before the
	 * count is touched.
	 */
	private DeviceInstance checkTargetDevice(boolean incrementPlayCount) {

		Logger.i(LOG_TAG, "Smart Play CheckTargetDevice Started, shouldIncrementPlayCount = " + incrementPlayCount);

		// If not connected to local network, play on the phone
		if (!Environment.isConnectedToLocalNetwork()) {
			Logger.i(LOG_TAG, "Check -> Not Connected to the local network");
			return DeviceInstance.getLocalDevice();
		}

		Logger.i(LOG_TAG, "Check -> Connected to the local network");

		// If already connected to a TV, use it
		DeviceInstance connectedTV = CurrentDeviceModelFactory.getInstance().getConnectedScreenDevice();
		if ( null != connectedTV) {
			return connectedTV;
		}

		Logger.i(LOG_TAG, "Check -> Device state is not SCREEN_CONNECTED");

		// If we are forced to hide Smart Play, play on phone
		if ( null != smartPlayOptions && smartPlayOptions.smartPlayCardVisibility == SmartPlayCardVisibility.SmartPlayCardVisibilityForceHide) {
			Logger.i(LOG_TAG, "Check -> SmartPlayVisibility is Force Hide");
			return DeviceInstance.getLocalDevice();
		}

		// If we are forced to show Smart Play, don't play on phone
		if ( null != smartPlayOptions && smartPlayOptions.smartPlayCardVisibility == SmartPlayCardVisibility.SmartPlayCardVisibilityForceShow) {
			Logger.i(LOG_TAG, "Check -> SmartPlayVisibility is Force Show, isFromSmartNotificaiton = " + smartPlayOptions.isFromSmartNotification);
			// Showing Smart Play here restarts the frequency cycle, as if the user had just been
			// offered it.
			resetSmartPlayCount();
			return null;
		}

		// If no devices are allowed, play on phone
		if (DeviceCache.getInstance().getAllowedDeviceCount() == 0) {
			Logger.i(LOG_TAG, "Check -> Allowed device count is zero");
			return DeviceInstance.getLocalDevice();
		}

		// If Smart Play frequency is set to 0 i.e. disabled, play on phone
		if (UiConfigManager.getInstance().getFlowSmartPlayFrequency() <= 0) {
			Logger.i(LOG_TAG, "Check -> Smart Play Frequency is set to zero");
			return DeviceInstance.getLocalDevice();
		}

		//If configured to keep showing Smart Play until a device is selected
		if (UiConfigManager.getInstance().getFlowSmartPlayRepeatUntilUserSelectsDevice()) {

			Logger.i(LOG_TAG, "Check -> Smart Play Repeat until user selected is set");
			// If on the phone box, check if Smart Play should be played
			// Otherwise, do nothing
			CurrentDeviceModel.DeviceState currentDeviceState = CurrentDeviceModelFactory.getInstance().getSelectedDeviceState();
			// In repeat-until mode the frequency only applies while the phone is the selected
			// device; any other state always offers Smart Play.
			if (currentDeviceState == CurrentDeviceModel.DeviceState.PHONE_CONNECTED &&
					checkIfSmartPlayFrequencyForcesPlayOnPhone(incrementPlayCount)) {
				return DeviceInstance.getLocalDevice();
			}
			else {
				return null;
			}

		}

		Logger.i(LOG_TAG, "Check -> Smart Play Repeat until user selected is not set");
		// If Smart Play should be played on the phone
		if (checkIfSmartPlayFrequencyForcesPlayOnPhone(incrementPlayCount)) {
			return DeviceInstance.getLocalDevice();
		} else
		{
			return null;
		}
	}

	// -------------------------------------------------------------
	// Utility
	// -------------------------------------------------------------


	public boolean checkIfSmartPlayFrequencyForcesPlayOnPhone(boolean incrementPlayCount) {
		int smartPlayFrequency = UiConfigManager.getInstance().getFlowSmartPlayFrequency();

		//If frequency is set to 0, Smart Play should never be played
		if (smartPlayFrequency <= 0) {
			Logger.i(LOG_TAG, "Smart Play Frequency is less or equal to zero");
			return true;
		}

		int countValueForDecision;
		if (UiConfigManager.getInstance().getFlowSmartPlayPersistAcrossSessions()) {
			Logger.i(LOG_TAG, "Persistence across sessions is set");
			int existingPlayCount = BelsarioStorage.getSmartPlayCount();
			// Stored count stays in [0, frequency). With frequency 3 and a stored 2, the next
			// count is 0, so a repeat-until decision (which uses the next count) offers Smart Play
			// now.
			int nextPlayCount = (existingPlayCount + 1) % smartPlayFrequency;
			if (UiConfigManager.getInstance().getFlowSmartPlayRepeatUntilUserSelectsDevice()) {
				countValueForDecision = nextPlayCount;
			} else {
				// In this case, countValueForDecision will be existingPlayCount
				countValueForDecision = existingPlayCount;
			}

			//Update the next play count (we need to do this irrespective of setting)
			if (incrementPlayCount) {
				// Stored only when incrementing; a dry run leaves persisted state unchanged.
				BelsarioStorage.setSmartPlayCount(nextPlayCount);
			}
		}
		else {
			Logger.i(LOG_TAG, "Persistence across sessions is not set");

			//Straight increment and mod
			Logger.i(LOG_TAG, "SmartPlay Count before " + smartPlayCount);
			if (UiConfigManager.getInstance().getFlowSmartPlayRepeatUntilUserSelectsDevice()) {
				countValueForDecision = (smartPlayCount + 1) % smartPlayFrequency;
			}
			else {
				// The in-memory count is never wrapped; the modulo is applied only when deciding.
				// With frequency 3 the counts 1, 2, 3 give 1, 2, 0.
				countValueForDecision = smartPlayCount % smartPlayFrequency;
			}

			//Update the next smart play count
			if (incrementPlayCount) {
				smartPlayCount++;
			}

			Logger.i(LOG_TAG, "SmartPlay Count after " + smartPlayCount);

		}

		Logger.v(LOG_TAG, String.format(Locale.US, "nPlays = %d | smartPlayFrequency = %d",countValueForDecision,smartPlayFrequency));

		// True means play on phone; Smart Play is offered only when the count lands on 0.
		return countValueForDecision != 0;
	}

	public void resetSmartPlayCount() {

		// Both start values offer Smart Play on the third check after a reset when the frequency
		// is 3. Starting at 1 without repeat gives 1, 2, 0. Starting at 0 with repeat gives
		// (0+1)%3, (1+1)%3, (2+1)%3, which is 1, 2, 0.
		int smartPlayCountStart = 1;

		//Start from zero if we are repeating until user selects a device
		if (UiConfigManager.getInstance().getFlowSmartPlayRepeatUntilUserSelectsDevice()) {
			smartPlayCountStart = 0;
		}

		if (!UiConfigManager.getInstance().getFlowSmartPlayPersistAcrossSessions()) {
			smartPlayCount = smartPlayCountStart;
		} else {
			BelsarioStorage.setSmartPlayCount(smartPlayCountStart);
		}

	}

	public SmartPlayOptions getSmartPlayOptions() {
		return smartPlayOptions;
	}

	public void setSmartPlayOptions(SmartPlayOptions options) {
		smartPlayOptions = options;
	}
}
