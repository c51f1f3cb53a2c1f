/*
 * Runs the device selection card's workflow. It tells the discovery manager when the selection UI
 * is shown and hidden, and forwards device-list and connectivity broadcasts to the card. It
 * finishes once the selected device starts an app launch or connection, or is connected. start
 * reports the UI shown, while onFinish(child) and onFailure report it hidden, each before
 * delegating to the base class. The protected isDeviceAlreadySelectedOrInvalid decides whether a
 * chosen device should be ignored, and it shows an error for an off device that cannot be powered
 * on.
 */
package tv.belsario.ui.workflows.common.deviceSelection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioContext;
import tv.belsario.model.controllers.services.power.PowerController;
import tv.belsario.model.discovery.manager.DiscoveryManager;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.presentations.cards.implementations.deviceSelection.DeviceSelectionCardContract;
import tv.belsario.ui.workflows.states.types.ParentStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;
import tv.belsario.utils.Logger;

/**
 * <P>
 *     Workflow to handle Device Selection
 * </P>
 */
public class DeviceSelectionCardManager extends ParentStateManager
        implements DeviceSelectionCardContract.Controller {

    public DeviceSelectionCardManager(TreeStateManager parent) {
        super(parent);
    }

    @Override
    public boolean start(TreeStateManager next) {

        // Inform model that UI is being shown
        DiscoveryManager.getInstance().onBelsarioUIShown();

        return super.start(next);
    }

    @Override
    public boolean onFinish(TreeStateManager child) {

        // Inform model that UI is being hidden
        DiscoveryManager.getInstance().onBelsarioUIHidden();

        return super.onFinish(child);
    }

    @Override
    public boolean onFailure() {

        // Inform model that UI is being hidden
        DiscoveryManager.getInstance().onBelsarioUIHidden();

        return super.onFailure();
    }

    @Override
    protected void addModelListeners() {

        // Keeps the listeners the parent class registers, then adds three of its own.
        super.addModelListeners();

        // Listen to cache device list change
        registerBroadcastReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(LOG_TAG, "DEVICE_CACHE_ALLOWED_DEVICES_CHANGED_EVENT received");
                // Device list changes are only forwarded; the card handles the update itself.
                onAllowedDeviceListChanged();
            }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));

        // Listen to selected device state change
        registerBroadcastReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(LOG_TAG, "SELECTED_DEVICE_STATE_CHANGED_EVENT received");
                onSelectedDeviceStateChanged();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));

        // Listen to connectivity change
        registerBroadcastReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(LOG_TAG, "CONNECTIVITY_ACTION received");
                onWifiStatusChanged();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));


    }

    /**
     * Both forwarders do nothing while view is null, so broadcasts that arrive before the card
     * exists are dropped rather than queued.
     */
    private void onWifiStatusChanged() {
        if (null != view) {
            ((DeviceSelectionCardContract.View) view).onWifiStatusChanged();
        }
    }

    private void onAllowedDeviceListChanged() {
        if (null != view) {
            ((DeviceSelectionCardContract.View) view).onAllowedDeviceListChanged();
        }
    }

    @Override
    public SmartPlayOptions getSmartPlayOptions() {
        // Read from the shared workflow state for this manager on each call, not cached in a
        // field.
        return BelsarioUi.getWorkflowManager().getWorkflowState(this).getSmartPlayOptions();
    }

    @Override
    public void userAcknowledgedTroubleShootingView() {

    }

    @Override
    public void userDidSelectDevice(DeviceInstance deviceInstance) {

    }

    protected void onSelectedDeviceStateChanged() {
        CurrentDeviceModel.DeviceState state = CurrentDeviceModelFactory.getInstance().getSelectedDeviceState();
        // Only these three states finish the card. DISCONNECTED and every other state fall through
        // the switch with no effect, leaving the state running.
        switch (state) {
            case SCREEN_APP_LAUNCH_STARTED:
            case SCREEN_CONNECTION_STARTED:
            case SCREEN_CONNECTED:
                Logger.d(LOG_TAG, "onFinish() - Device state changed to: " + state);
                // Dismiss self after device has been selected
                shouldPopCardOnHide = false;
                onFinish();
                break;
        }
    }

    protected boolean isDeviceAlreadySelectedOrInvalid(DeviceInstance device) {
        // A new PowerController per call, used only for the canPowerOn check below.
        PowerController powerController = new PowerController(BelsarioContext.getInstance().getApplicationContext());

        DeviceInstance preselectedDevice = CurrentDeviceModelFactory.getInstance().getPreSelectedDevice();
        DeviceInstance selectedDevice = CurrentDeviceModelFactory.getInstance().getSelectedDevice();

        // Checks run in order and the first match wins: pre-selected, then selected, then off and
        // not powerable. For example, an off device that is also pre-selected is ignored without
        // any error. device must not be null, since equals is called on it.
        if (preselectedDevice != null && device.equals(preselectedDevice)) {
            Logger.d(LOG_TAG, "Ignoring newly selected device - already pre-selected");
            return true;
        } else if (selectedDevice != null && device.equals(selectedDevice)) {
            Logger.d(LOG_TAG, "Ignoring newly selected device - already selected");
            return true;
        } else if (device.isOff() && !powerController.canPowerOn(device)) {
            Logger.d(LOG_TAG, "Ignoring newly selected device - cannot be powered on");
            if (null != view) {
                // The device type's name fills %1$s. For example, a type named TV gives "Power on
                // your TV to play videos". true is returned even when no view exists to show the
                // error.
                String errorMessage = String.format("Power on your %1$s to play videos",
                        device.getDeviceType().getDeviceName());
                view.showError(errorMessage);
            }
            return true;
        }
        return false;
    }

}
