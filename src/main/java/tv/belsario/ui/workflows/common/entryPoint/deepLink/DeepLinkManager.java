package tv.belsario.ui.workflows.common.entryPoint.deepLink;

import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelectionManager;
import tv.belsario.ui.workflows.common.entryPoint.noWifiDevicesCheck.DeepLinkNoWifiDevicesManager;
import tv.belsario.ui.workflows.common.entryPoint.noWifiDevicesCheck.NoWifiDevicesManager;
import tv.belsario.ui.workflows.common.postDeviceSelection.PostDeviceSelectionManager;
import tv.belsario.ui.workflows.states.instances.StopStateManager;
import tv.belsario.ui.workflows.states.types.ParentStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;

/**
 * This Manager represents the complete deep-link flow.
 *
 * It first runs the "no-wifi-or-devices" check flow. When that completes, it checks the current
 * device and either goes to the post device selection manager or to automatic device selection.
 */
public class DeepLinkManager extends ParentStateManager {

    /////////////////////////////
    // Constructor region
    /////////////////////////////

    public DeepLinkManager(TreeStateManager parentStateManager) {
        super(parentStateManager);
    }

    /////////////////////////////
    // Lifecycle region
    /////////////////////////////

    @Override
    public boolean start(TreeStateManager sourceStateManager) {
        // If the base start is refused, the check flow is never started and the caller sees false.
        boolean success = super.start(sourceStateManager);
        if (!success) {
            return false;
        }
        // The check flow runs first; its result comes back through onChildFinished.
        startChild(DeepLinkNoWifiDevicesManager.class);
        return true;
    }

    /////////////////////////////
    // Finish Region
    /////////////////////////////

    @Override
    protected boolean onChildFinished(TreeStateManager sourceStateManager) {

        // A stop child ends this flow at once; the child reference is cleared before finishing
        // with whatever source was handed over.
        if (childStateManager instanceof StopStateManager) {
            childStateManager = null;
            this.onFinish(sourceStateManager);
            return true;
        }

        // A null source means the check flow finished without naming a next state, so the current
        // device decides where to go.
        if (childStateManager instanceof NoWifiDevicesManager) {
            //
            // If source is null, this means the no-wi-fi-devices flow finished and has
            // a resolution. Just check the current device.
            //
            if (null == sourceStateManager) {
                checkCurrentDevice();
                return true;
            }
            //
            // If the source is the post device selection manager, then we're done.
            //
            if (sourceStateManager instanceof PostDeviceSelectionManager) {
                this.onFinish(sourceStateManager);
                return true;
            }
        }

        // Any other child or source is absorbed here: true is returned and this manager keeps
        // running.
        return true;
    }

    /**
     * When the no-wi-fi check flow completes, check the current device.
     *
     * a. If already connected, go to post device selection
     * b. If not connected and device selection should be shown, go to automatic device selection
     * c. Otherwise, select the phone and go to post device selection
     */
    private void checkCurrentDevice() {
        //
        // If the device is already connected, oblige.
        //
        if (null != CurrentDeviceModelFactory.getInstance().getConnectedScreenDevice()) {
            // An already connected screen device takes priority over the config flag, so no
            // selection is shown.
            this.onFinish(new PostDeviceSelectionManager(this));
            return;
        }
        //
        // Device is not connected
        // Should we show device selection?
        //
        if (UiConfigManager.getInstance().getFlowDeepLinkShowDeviceSelection()) {
            //
            // If the current local is phone for some reason, deselect so we get a real device
            // card shown.
            //
            if (CurrentDeviceModelFactory.getInstance().getSelectedDeviceState() == CurrentDeviceModel.DeviceState.PHONE_CONNECTED) {
                // With the phone selected, automatic selection would show the phone, so it is
                // deselected first.
                CurrentDeviceModelFactory.getInstance().deselect();
            }
            this.onFinish(new AutomaticDeviceSelectionManager(this));
            return;
        }
        //
        // Else,
        // just select phone and invoke post device selection so that phone UI gets opened.
        //
        DeviceInstance localDevice = DeviceInstance.getLocalDevice();
        CurrentDeviceModelFactory.getInstance().select(localDevice);
        this.onFinish(new PostDeviceSelectionManager(this));
    }

}
