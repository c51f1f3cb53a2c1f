/*
 * Drives the cast-bar entry by running the first-time flow as a child and then choosing the next
 * manager from the current session. A connected screen device with a loaded video passes control
 * to post-device selection. Otherwise control passes to automatic device selection, after a
 * specific-device policy is set when exactly one allowed device exists. The order matters: the
 * device check runs only after the FirstTimeManager child reports back.
 */
package tv.belsario.ui.workflows.common.entryPoint.castBar;

import java.util.ArrayList;

import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelectionManager;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelectionState;
import tv.belsario.ui.workflows.common.entryPoint.castIcon.FirstTimeManager;
import tv.belsario.ui.workflows.common.postDeviceSelection.PostDeviceSelectionManager;
import tv.belsario.ui.workflows.states.UIWorkflowState;
import tv.belsario.ui.workflows.states.types.ParentStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;

public class CastBarManager extends ParentStateManager {

    public CastBarManager(TreeStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    public boolean start(TreeStateManager previousStateManager) {
        // If the base start refuses, no child is started and false goes back to the caller.
        if(!super.start(previousStateManager)) {
            return false;
        }

        // We want to know if this is the first time this machine is used,
        // So we start the first time state manager
        startChild(FirstTimeManager.class);
        return true;
    }

    @Override
    protected boolean onChildFinished(TreeStateManager previousStateManager) {
        // A child other than FirstTimeManager ends this manager with no successor.
        if(!super.onChildFinished(previousStateManager)) {
            return false;
        }
        // onChildFinished will be invoked when FTUE finishes
        if(childStateManager instanceof FirstTimeManager) {
            checkCurrentDevice();
        } else {
            onFinish();
        }
        return true;
    }

    private void checkCurrentDevice() {

        DeviceInstance currentDevice = CurrentDeviceModelFactory.getInstance().getConnectedScreenDevice();
        // Both a connected device and a current video are needed. A device on its own still goes
        // on to automatic selection.
        if(null != currentDevice && null != CurrentVideoModel.getInstance().getCurrentVideo()) {
            // Already connected to a device
            onFinish(new PostDeviceSelectionManager(this));
            return;
        }

        ArrayList<DeviceInstance> allowedDevices = DeviceCache.getInstance().getAllowedDeviceList();
        // With zero or several allowed devices no policy is set here, and automatic selection runs
        // with whatever the state already holds.
        if(allowedDevices.size() == 1) {
            // Only one allowed device (any trust level).  Auto connect.
            UIWorkflowState workflowState = BelsarioUi.getWorkflowManager().getWorkflowState(this);
            workflowState.getAutomaticDeviceSelectionState().setPolicy(AutomaticDeviceSelectionState.AutomaticDeviceSelectionPolicy.SpecificDeviceInstance, false);

            // The single allowed device becomes the target only when none is connected. If a
            // device is connected but no video is loaded, the policy is set but the stored policy
            // device is left as it was.
            if(currentDevice == null) {
                workflowState.getAutomaticDeviceSelectionState().setPolicyDeviceInstance(allowedDevices.get(0));
            }
        }
        // Every path that is not already connected with a video ends here, whether or not a policy
        // was set.
        onFinish(new AutomaticDeviceSelectionManager(this));
    }

}
