package tv.belsario.ui.workflows.common.entryPoint.noWifiDevicesCheck;

import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelectionState;
import tv.belsario.ui.workflows.states.types.TreeStateManager;

/**
 * No-WiFi/no-devices check of the deep link flow. A deep link usually starts the app, so discovery
 * has only just begun: with no devices yet, device selection waits for discovery instead of
 * falling back to the phone. No WiFi still selects the phone.
 */
public class DeepLinkNoWifiDevicesManager extends NoWifiDevicesManager {

    public DeepLinkNoWifiDevicesManager(TreeStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    protected void onNoDevices() {
        BelsarioUi.getWorkflowManager().getWorkflowState(this).getAutomaticDeviceSelectionState()
                .setPolicy(AutomaticDeviceSelectionState.AutomaticDeviceSelectionPolicy.None, true);
        // No next state: the deep link manager goes on to device selection
        onFinish();
    }
}
