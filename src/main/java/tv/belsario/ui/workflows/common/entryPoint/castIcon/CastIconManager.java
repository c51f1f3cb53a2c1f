/*
 * Drives the cast-icon entry like the cast-bar flow: the first-time flow runs as a child, then
 * control goes to post-device selection if a device is connected with a video, and to automatic
 * device selection otherwise. Unlike the cast-bar flow, the single-device shortcut needs several
 * conditions. The recorded entry point must be CAST_ICON, the UI config's fast-cast flag must be
 * on, and the one allowed device must have a controller that is not a Google Cast controller. The
 * shortcut then sets a single-device policy without naming a device.
 */
package tv.belsario.ui.workflows.common.entryPoint.castIcon;

import java.util.ArrayList;

import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelectionManager;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelectionState;
import tv.belsario.ui.workflows.common.entryPoint.EntryPointManager;
import tv.belsario.ui.workflows.common.postDeviceSelection.PostDeviceSelectionManager;
import tv.belsario.ui.workflows.states.UIWorkflowState;
import tv.belsario.ui.workflows.states.types.ParentStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;

public class CastIconManager extends ParentStateManager {

    public CastIconManager(TreeStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    public boolean start(TreeStateManager previousStateManager) {
        // A refused base start returns false before the child is launched.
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
        // A device alone is not enough; a current video must also be loaded to skip device
        // selection.
        if(null != currentDevice && null != CurrentVideoModel.getInstance().getCurrentVideo()) {
            // Already connected to a device
            onFinish(new PostDeviceSelectionManager(this));
            return;
        }

        UIWorkflowState workflowState = BelsarioUi.getWorkflowManager().getWorkflowState(this);
        // Entry points other than CAST_ICON skip the shortcut and go straight to automatic
        // selection with the policy untouched.
        if (workflowState.getEntryPoint() == EntryPointManager.EntryPoint.CAST_ICON) {
            ArrayList<DeviceInstance> allowedDevices = DeviceCache.getInstance().getAllowedDeviceList();

            if (allowedDevices.size() == 1) {
                // Only one allowed device (any trust level).  Auto connect, if enabled in the UI config
                DeviceInstance deviceInstance = allowedDevices.get(0);
                // The null check comes first so the Google Cast check never dereferences a missing
                // controller. For example, fast-cast being off, a null controller or a Google Cast
                // controller each leave the policy unchanged; all three checks must pass.
                if (UiConfigManager.getInstance().getFlowCastIconFastCast() && null != deviceInstance.mDeviceController && !deviceInstance.mDeviceController.isGoogleCastController()) {

                    workflowState.getAutomaticDeviceSelectionState().setPolicy(AutomaticDeviceSelectionState.AutomaticDeviceSelectionPolicy.SingleDeviceInstance, /* requireDeviceConfirmation */ false);

                }
            }
        }

        // Reached by every path that is not already connected with a video, whether or not the
        // shortcut policy was set.
        onFinish(new AutomaticDeviceSelectionManager(this));

    }

}
