/*
 * Drives the device-selection card: it shows the card, takes the user's device pick, and runs
 * child state managers one after another before it finishes. The order is power on, then user
 * auth, then, for a device other than the local one, pairing, app install and app launch/connect.
 * With a pre-selected device the user's pick is skipped, and the card is shown only if that device
 * is not the local one. At the end, if a video is requested or already playing, it finishes at
 * once; otherwise it finishes after a 2000 ms UI-thread countdown. That countdown is held in
 * selectionTimerTask so a new pick, dismissal or disconnection can cancel it.
 */
package tv.belsario.ui.workflows.v1.deviceSelection;

import tv.belsario.metrics.MetricsAdapter;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.presentations.cards.implementations.deviceSelection.DeviceSelectionCardContract;
import tv.belsario.ui.workflows.common.deviceSelection.AppInstallCardManager;
import tv.belsario.ui.workflows.common.deviceSelection.AppLaunchAndConnectManager;
import tv.belsario.ui.workflows.common.deviceSelection.DevicePowerOnManager;
import tv.belsario.ui.workflows.common.deviceSelection.DeviceSelectionCardManager;
import tv.belsario.ui.workflows.common.deviceSelection.PairingCardManager;
import tv.belsario.ui.workflows.common.userAuth.UserAuthStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

public class DeviceSelectionCardManagerV1 extends DeviceSelectionCardManager {

    public DeviceSelectionCardManagerV1(TreeStateManager parentStateManager) {
        super(parentStateManager);
    }

    // ************************************************************************
    // WorkflowStateManager methods

    @Override
    protected boolean show() {
        if (!super.show())
            return false;

        // The view is assigned here, so when the card is never shown (a pre-selected local
        // device), view stays unset and the null checks below skip the view calls.
        view = BelsarioUi.getStackManager().showDeviceSelectionCard(this);

        return true;
    }

    @Override
    public boolean start(TreeStateManager nextState) {
        if (!super.start(nextState)) {
            return false;
        }

        // With a pre-selected device, the steps below start straight away at
        // handlePreSelectedDevice instead of waiting for userDidSelectDevice.
        DeviceInstance preSelectedDevice = CurrentDeviceModelFactory.getInstance().getPreSelectedDevice();
        if (null != preSelectedDevice) {

            if (!preSelectedDevice.equals(DeviceInstance.getLocalDevice())) {
                show();
            }

            handlePreSelectedDevice();
            return true;
        }

        Logger.d(LOG_TAG, "Showing DeviceSelection card");
        show();
        return true;
    }

    @Override
    protected boolean onChildFinished(TreeStateManager nextState) {
        if (!super.onChildFinished(nextState)) {
            return false;
        }

        // Dispatches on the child that just finished to start the next step: power on, then user
        // auth, then handlePreSelectedDevice, then pairing, app install, launch/connect, and
        // finally onFinishWithDelay.
        if (childStateManager instanceof DevicePowerOnManager) {
            // Notify view
            if (null != view)
                ((DeviceSelectionCardContract.View)view).onDeviceConnectionStatusChanged();

            startChild(UserAuthStateManager.class);
            return true;
        }

        if (childStateManager instanceof UserAuthStateManager) {

            handlePreSelectedDevice();
            return true;
        }

        if (childStateManager instanceof PairingCardManager) {

            startChild(AppInstallCardManager.class);
            return true;
        }

        if (childStateManager instanceof AppInstallCardManager) {

            startChild(AppLaunchAndConnectManager.class);
            return true;
        }

        if (childStateManager instanceof AppLaunchAndConnectManager) {

            onFinishWithDelay();
            return true;
        }

        // Any other child finishing is accepted without starting a further step.
        return true;
    }

    @Override
    protected void onChildFailed() {
        // A failing child drops the device selection instead of leaving a half-finished choice in
        // the model.
        CurrentDeviceModelFactory.getInstance().deselect();
    }

    @Override
    protected void onDismissed() {
        abortSelectionCountdown();

        // Make sure any sub-state manager is stopped
        if (null != childStateManager) {
            // If dismissal interrupts power on, the model is reset to DISCONNECTED with no device,
            // so a device still powering up is not left as current.
            if (childStateManager instanceof DevicePowerOnManager) {
                CurrentDeviceModelFactory.getInstance().setStateAndDevice(CurrentDeviceModel.DeviceState.DISCONNECTED, null);
            }

            // The child is stopped and cleared before super.onDismissed runs.
            childStateManager.stop();
            childStateManager = null;
        }

        super.onDismissed();
    }

    private void onFinishWithDelay() {
        // Start a timer and finish ourselves only if callee hasn't selected any video
        if (null == CurrentVideoModel.getInstance().getRequestedVideo() &&
                null == CurrentVideoModel.getInstance().getCurrentVideo()) {
            startSelectionCountdown();
        } else {
            // When a video is waiting there is no countdown; shouldPopCardOnHide is cleared before
            // onFinish runs.
            shouldPopCardOnHide = false;
            onFinish();
        }
    }

    // ************************************************************************
    // Selection timer related

    private Runnable selectionTimerTask;

    private void startSelectionCountdown() {
        Logger.d(LOG_TAG, "Starting selection count down timer");
        // Cancelling first keeps at most one task pending, so a second call restarts the full 2000
        // ms wait.
        abortSelectionCountdown();
        selectionTimerTask = new Runnable() {
            @Override
            public void run() {
                DeviceSelectionCardManagerV1.this.onTimerFinalizedSelection();
            }
        };
        // Example: the local device is selected with no video queued, so onFinish runs 2000 ms
        // later unless a new pick, dismissal or disconnection aborts it.
        AsyncManager.runOnUIDelayed(selectionTimerTask, 2000L);
    }

    private void abortSelectionCountdown() {
        Logger.d(LOG_TAG, "Aborting selection count down timer");
        if (null != selectionTimerTask) {
            AsyncManager.cancelUIRunnable(selectionTimerTask);
            selectionTimerTask = null;
        }
    }

    private void onTimerFinalizedSelection() {
        Logger.d(LOG_TAG, "Finished selection count down timer");
        onFinish();
    }

    // ************************************************************************
    // DeviceSelectionCardContract.Presenter methods

    @Override
    public void userDidSelectDevice(DeviceInstance device) {
        // Repeated or invalid picks return here before any timer or model state changes.
        if (isDeviceAlreadySelectedOrInvalid(device))
            return;

        Logger.d(LOG_TAG, "User selected a device: " + device.mFriendlyName);

        // A new pick cancels a countdown that an earlier selection started.
        abortSelectionCountdown();

        CurrentDeviceModelFactory.getInstance().preSelect(device);

        // Always go through the power on manager after a device was selected
        startChild(DevicePowerOnManager.class);
    }

    @Override
    public void userAcknowledgedTroubleShootingView() {
        onFinish();
    }

    // ************************************************************************
    // Helper methods

    private void handlePreSelectedDevice() {
        DeviceInstance preSelectedDevice = CurrentDeviceModelFactory.getInstance().getPreSelectedDevice();

        Logger.d(LOG_TAG, "handlePreSelectedDevice: " + (null!=preSelectedDevice?preSelectedDevice.mFriendlyName:"NULL"));

        // The device to select was pre-selected earlier, either in the model before start or in
        // userDidSelectDevice before power on.
        CurrentDeviceModelFactory.getInstance().select(preSelectedDevice);

        // Notify metrics that a device was selected
        MetricsAdapter.deviceSelected();

        // Scroll to top of the list so that device in a connected state but lower in the list is shown
        if (null != view)
            ((DeviceSelectionCardContract.View)view).smoothScrollToListPosition(0);

        // The local device needs no pairing, install or launch steps, so it goes straight to the
        // finish logic.
        if (preSelectedDevice.equals(DeviceInstance.getLocalDevice())) {

            onFinishWithDelay();

        } else {

            startChild(PairingCardManager.class);
        }
    }

    // ************************************************************************
    // Abstract methods

    @Override
    protected void onSelectedDeviceStateChanged() {

        // Abort the selection timer when the selected device got disconnected
        if (CurrentDeviceModelFactory.getInstance().getSelectedDeviceState() == CurrentDeviceModel.DeviceState.DISCONNECTED) {
            abortSelectionCountdown();
        }

        // The view is refreshed on every state change, whether or not the timer was aborted.
        if (null != view)
            ((DeviceSelectionCardContract.View)view).onDeviceConnectionStatusChanged();
    }

}
