package tv.belsario.ui.workflows.common.entryPoint.noWifiDevicesCheck;

import tv.belsario.environment.Environment;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.workflows.common.postDeviceSelection.PostDeviceSelectionManager;
import tv.belsario.ui.workflows.states.types.ThreadSafeStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;

/**
 * This state manager implements the two different "No WiFi OR No Devices" checks.
 * Subclasses may override the handlers to change how each result is handled;
 * by default the phone is selected.
 *
 */
public class NoWifiDevicesManager extends ThreadSafeStateManager {

    /////////////////////////////
    // Constructor region
    /////////////////////////////

    public NoWifiDevicesManager(TreeStateManager parentStateManager) {
        super(parentStateManager);
    }

    /////////////////////////////
    // Lifecycle Region
    /////////////////////////////
    @Override
    public boolean start() {
        boolean success = super.start();
        if (!success) {
            return false;
        }
        // Network is checked before anything else, so without it the phone is chosen and the
        // device cache is never read.
        if (!Environment.isConnectedToLocalNetwork()) {
            onNoWifi();
            return true;
        }
        // This runs before the device count check, so while discovery is still within its minimum
        // wait, an empty cache does not force the phone.
        if (BelsarioUi.getWorkflowManager().getWorkflowState(this).getAutomaticDeviceSelectionState()
                .shouldWaitMinDiscoveryTimeForPolicy()) {
            // Finish and let device selection continue
            this.onFinish();
            return true;
        }
        // Only allowed devices count; a cache holding only disallowed devices is treated as no
        // devices.
        if (DeviceCache.getInstance().getAllowedDeviceCount() == 0) {
            onNoDevices();
            return true;
        }

        onWifiAndDevices();
        return true;
    }

    /////////////////////////////
    // Override to allow specific behavior
    /////////////////////////////

    protected void onNoDevices() {
        // By default no devices and no WiFi both end in phone selection; subclasses override
        // either one to diverge.
        onNoWifiOrDevices();
    }

    protected void onNoWifi() {
        onNoWifiOrDevices();
    }

    private void onNoWifiOrDevices() {
        //
        // Currently have the same behavior for no WiFi or No devices:
        // continue by selecting the phone.
        //
        DeviceInstance dev = DeviceInstance.getLocalDevice();
        CurrentDeviceModelFactory.getInstance().select(dev);
        // Finishing with a next state gives the parent a non-null source, unlike the plain finish
        // of the other paths.
        onFinish(new PostDeviceSelectionManager(this));
    }

    protected void onWifiAndDevices() {
        // Finishes with no next state; a parent such as DeepLinkManager reads the null source as
        // "check passed".
        this.onFinish();
    }

}
