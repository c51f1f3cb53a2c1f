/*
 * Launches the app on the selected device and connects to it, then waits for the outcome. start
 * hands the selected device to the model's launchAndConnect. The receiver added in
 * addModelListeners then re-reads the selected device state on each state-change broadcast.
 * SCREEN_CONNECTED finishes the state, DISCONNECTED fails it, and any other state leaves it
 * waiting for the next broadcast.
 */
package tv.belsario.ui.workflows.common.deviceSelection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.workflows.states.types.ThreadSafeStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;
import tv.belsario.utils.Logger;

/**
 * <P>
 *     Workflow to handle App Launch and Connect
 * </P>
 */
public class AppLaunchAndConnectManager extends ThreadSafeStateManager {

    public AppLaunchAndConnectManager(TreeStateManager parent) {
        super(parent);
    }

    @Override
    public boolean start(TreeStateManager next) {

        if(!super.start(next)){
            return false;
        }

        Logger.d(LOG_TAG, "Calling Launch and connect");
        DeviceInstance selectedDevice = CurrentDeviceModelFactory.getInstance().getSelectedDevice();

        // The call only starts the operation. Its outcome arrives later as a
        // SELECTED_DEVICE_STATE_CHANGED broadcast, not as a return value.
        CurrentDeviceModelFactory.getInstance().launchAndConnect(selectedDevice);
        return true;
    }

    private void onSelectedDeviceStateChanged() {

        CurrentDeviceModel currentDeviceModel = CurrentDeviceModelFactory.getInstance();
        if (currentDeviceModel.getSelectedDeviceState() == CurrentDeviceModel.DeviceState.SCREEN_CONNECTED) {
            Logger.d(LOG_TAG, "App launch success");
            onFinish();
        } else if (currentDeviceModel.getSelectedDeviceState() == CurrentDeviceModel.DeviceState.DISCONNECTED) {
            Logger.d(LOG_TAG, "App connection failed or disconnected");
            onFailure();
        }
    }

    @Override
    protected void addModelListeners() {
        registerBroadcastReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onSelectedDeviceStateChanged();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));

    }

}
