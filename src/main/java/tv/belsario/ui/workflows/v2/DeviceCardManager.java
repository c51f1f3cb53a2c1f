/*
 * Shows a device card while the selected device is launched and connected, and ends once the
 * screen connects or the connection drops. start() shows the card and starts launchAndConnect for
 * a device that is not yet screen-connected, shows it for a connected device with no video, and
 * otherwise finishes at once. Each selected-device state broadcast refreshes the card, then
 * finishes on SCREEN_CONNECTED or fails on DISCONNECTED. With no video pending, finishing waits
 * for a 2-second countdown run by a FinalizeSelectionTask on the UI thread; dismissing the card or
 * restarting the countdown cancels a pending one.
 */
package tv.belsario.ui.workflows.v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import tv.belsario.metrics.MetricsAdapter;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.presentations.cards.implementations.deviceCard.DeviceCardContract;
import tv.belsario.ui.workflows.states.types.ThreadSafeStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

public class DeviceCardManager extends ThreadSafeStateManager implements DeviceCardContract.Controller  {

    /**
     * Pending countdown runnable, kept so it can be cancelled; null when none is scheduled.
     */
    private Runnable mSelectionTimerTask;

    public DeviceCardManager(TreeStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    protected boolean show() {
        if (!super.show()) {
            return false;
        }
        // The view is stored in the inherited view field, which stays null until show() runs.
        view = BelsarioUi.getStackManager().showDeviceCard(this);
        return true;
    }

    @Override
    public boolean start(TreeStateManager previousStateManager) {
        if (!super.start(previousStateManager)) {
            return false;
        }

        DeviceInstance selectedDevice = CurrentDeviceModelFactory.getInstance().getSelectedDevice();
        CurrentDeviceModel.DeviceState deviceState = CurrentDeviceModelFactory.getInstance().getSelectedDeviceState();

        // A device not yet screen-connected gets the card plus a launch; the outcome arrives later
        // through the state-change broadcast.
        if (CurrentDeviceModel.DeviceState.SCREEN_CONNECTED != deviceState) {
            Logger.v(LOG_TAG, "Launching DeviceCard (Starting LaunchAndConnect...) ");
            show();
            CurrentDeviceModelFactory.getInstance().launchAndConnect(selectedDevice);
        } else {
            // Connected with neither a requested nor a current video, the card is shown; otherwise
            // there is nothing to wait for and the state finishes without showing it.
            if (null == CurrentVideoModel.getInstance().getRequestedVideo() && null == CurrentVideoModel.getInstance().getCurrentVideo()) {
                Logger.v(LOG_TAG, "Launching DeviceCard (Connected but no video)");
                show();
            } else {
                onFinish();
            }
        }

        return true;
    }

    @Override
    protected void onDismissed() {
        // No need to disconnect or deselect
        abortSelectionCountdown();
        onFailure();
    }

    @Override
    protected void addModelListeners() {
        super.addModelListeners();

        registerBroadcastReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onSelectedDeviceStateChanged();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
    }

    private void onSelectedDeviceStateChanged() {

        CurrentDeviceModel deviceModel = CurrentDeviceModelFactory.getInstance();

        // Guarded because view is null until show() has run.
        if (null != view) {
            ((DeviceCardContract.View)view).onDeviceStateChanged();
        }

        // States other than SCREEN_CONNECTED and DISCONNECTED only refresh the view.
        if (CurrentDeviceModel.DeviceState.SCREEN_CONNECTED == deviceModel.getSelectedDeviceState()) {
            Logger.v(LOG_TAG, "App launch success on " + deviceModel.getSelectedDevice().mFriendlyName);
            onFinishWithDelay();
        } else if (CurrentDeviceModel.DeviceState.DISCONNECTED == deviceModel.getSelectedDeviceState()) {
            Logger.v(LOG_TAG, "App connection disconnected");
            onFailure();
        }

    }

    private void onFinishWithDelay() {
        // With no video pending, the card stays up for the countdown; with a video pending,
        // shouldPopCardOnHide is set to false and the state finishes at once.
        if (null == CurrentVideoModel.getInstance().getRequestedVideo() && null == CurrentVideoModel.getInstance().getCurrentVideo()) {
            startSelectionCountdown();
        } else {
            shouldPopCardOnHide = false;
            onFinish();
        }
    }

    private void startSelectionCountdown() {

        Logger.v(LOG_TAG, "Starting selection count down timer");
        // Cancels any earlier countdown so only one is pending; a second SCREEN_CONNECTED
        // broadcast restarts the 2000 ms wait instead of scheduling two finishes.
        abortSelectionCountdown();

        mSelectionTimerTask = new FinalizeSelectionTask(this);
        AsyncManager.runOnUIDelayed(mSelectionTimerTask, 2000);
    }

    private void abortSelectionCountdown() {
        Logger.v(LOG_TAG, "Aborting selection count down timer");
        if (null != mSelectionTimerTask) {
            AsyncManager.cancelUIRunnable(mSelectionTimerTask);
            mSelectionTimerTask = null;
        }
    }

    /**
     * Reached only through FinalizeSelectionTask once the delay elapses.
     */
    private void onTimerFinalizedSelection() {
        Logger.v(LOG_TAG, "Finished selection count down timer");
        onFinish();
    }

    @Override
    public void userDidPressDisconnect() {

        CurrentDeviceModel deviceModel = CurrentDeviceModelFactory.getInstance();

        DeviceInstance device = deviceModel.getSelectedDevice();
        CurrentDeviceModel.DeviceState deviceState = deviceModel.getSelectedDeviceState();

        // The cancel metric is logged only for an existing device whose connection had not
        // completed; disconnecting an already connected screen logs nothing here.
        if (null != device && deviceState != CurrentDeviceModel.DeviceState.SCREEN_CONNECTED) {
            MetricsAdapter.logStageCancelled(MetricsEvent.APP_LAUNCH_CONNECT_CANCELLED,
                    MetricsEvent.APP_LAUNCH_CONNECT_STARTED, 0, 0,
                    "USER_INVOKED_CANCEL", device, null);
        }

        // The device is deselected in every case, whether or not the metric was logged.
        deviceModel.deselect();

        // Close the card
        onFinish();
    }

    /**
     * Holds the manager weakly, so a pending delayed runnable does not keep a dead manager alive;
     * if it was collected, run() does nothing.
     */
    private static class FinalizeSelectionTask implements Runnable {

        private final WeakReference<DeviceCardManager> deviceCardManagerWeakReference;

        private FinalizeSelectionTask(@NonNull DeviceCardManager deviceCardManager) {
            this.deviceCardManagerWeakReference = new WeakReference<DeviceCardManager>(deviceCardManager);
        }

        @Override
        public void run() {
            DeviceCardManager deviceCardManager = deviceCardManagerWeakReference.get();
            if(null != deviceCardManager) {
                deviceCardManager.onTimerFinalizedSelection();
            }
            // Cleared after running, so the task is single-use.
            deviceCardManagerWeakReference.clear();
        }
    }
}
