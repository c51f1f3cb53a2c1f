package tv.belsario.ui.workflows.common.automaticDeviceSelection;

import tv.belsario.model.types.devices.DeviceInstance;

/**
 * Owner of an AutomaticDeviceSelectionWaiter: supplies the selection policy and is told, on the UI
 * thread, when the wait ends.
 */
public interface IAutomaticDeviceSelectionWaiter {

    AutomaticDeviceSelectionState getAutomaticDeviceSelectionState();

    /**
     * @param automaticallySelectedDevice Device matching the policy, or null on timeout
     */
    void didFinishWithDevice(DeviceInstance automaticallySelectedDevice);
}
