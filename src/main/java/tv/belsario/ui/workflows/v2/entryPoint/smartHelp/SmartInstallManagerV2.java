/*
 * Builds the list of devices that can offer the app install on the smart install card, and pushes
 * that list to the card's callback whenever it changes. The card registers its callback through
 * getAppInstallableDevices. That call seeds the list with the parent's install device, reports it,
 * then refreshes, and every device-cache broadcast refreshes again. A refresh drops devices that
 * are no longer allowed. It then asks each newly allowed, eligible device for its app status
 * asynchronously, and adds devices whose app is missing, or unpaired ones when configured, on the
 * UI thread. Selecting a device pins automatic device selection to it and finishes into
 * AutomaticDeviceSelectionManager.
 */
package tv.belsario.ui.workflows.v2.entryPoint.smartHelp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.config.controller.JSONReadHelper;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.presentations.cards.implementations.smartinstall.SmartInstallCardContract;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelectionManager;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelectionState;
import tv.belsario.ui.workflows.common.entryPoint.smartHelp.SmartInstallManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SmartInstallManagerV2 extends SmartInstallManager {

    /**
     * Added to on the UI thread and trimmed in refreshDeviceOptions. The same list instance, not a
     * copy, is handed to the callback each time.
     */
    private final List<DeviceInstance> appInstallableDevices = new ArrayList<>();

    @VisibleForTesting
    public SmartInstallCardContract.Callback appInstallableDevicesCallback;

    public SmartInstallManagerV2(TreeStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    protected void addModelListeners() {
        super.addModelListeners();

        registerBroadcastReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(LOG_TAG, "DEVICE_CACHE_ALLOWED_DEVICES_CHANGED_EVENT received");
                refreshDeviceOptions();
            }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
    }

    @VisibleForTesting
    public void testAddModelListeners() {
        addModelListeners();
    }

    @VisibleForTesting
    public void refreshDeviceOptions() {
        // Without a callback a refresh does nothing, so cache broadcasts that arrive before the
        // card registers are ignored.
        if (null == appInstallableDevicesCallback) {
            Logger.w(LOG_TAG, "AppInstallableDevicesCallback must not be null");
            return;
        }
        // Copied through the ArrayList constructor, so the removeAll below changes only this local
        // list.
        ArrayList<DeviceInstance> allowedDevices = new ArrayList<>(DeviceCache.getInstance().getAllowedDeviceList());
        Logger.v(LOG_TAG, "allowedDevices after the device list is changed");
        for (DeviceInstance device : allowedDevices)
            Logger.v(LOG_TAG, device.mFriendlyName);

        // retainAll returns true only if something was removed, and only then is the card told.
        // For example, with list {A,B} and allowed {B,C}, A is dropped and the card receives {B}.
        if (appInstallableDevices.retainAll(allowedDevices)) {
            if (null != appInstallableDevicesCallback)
                appInstallableDevicesCallback.onDeviceListUpdated(appInstallableDevices);
        }

        // What remains are allowed devices not yet listed, {C} in the example. Listed devices are
        // not queried again, but devices found to have the app installed are never listed, so they
        // are queried on every refresh.
        allowedDevices.removeAll(appInstallableDevices);
        Logger.v(LOG_TAG, "allowedDevices after removing the existing app installable devices");
        for (DeviceInstance device : allowedDevices)
            Logger.v(LOG_TAG, device.mFriendlyName);

        if (!allowedDevices.isEmpty()) {
            fetchAppInstallationStatusAndInvokeUICallback(allowedDevices);
        }
    }

    @VisibleForTesting
    public void fetchAppInstallationStatusAndInvokeUICallback(ArrayList<DeviceInstance> allowedDevices) {
        // Each answer arrives through its own callback, so additions can land in any order after
        // the refresh has returned.
        for (DeviceInstance device : allowedDevices) {
            // Only devices that need an app install and can open an app store or use guided install are checked

            boolean isRequiresAppInstall = device.mDeviceController.requiresAppInstall();
            // Read from the guided-install config for this device type's config name, using its
            // "enable" field, which defaults to false.
            final boolean isGuidedEnabled = JSONReadHelper.readBoolean(UiConfigManager.getInstance()
                    .getFlowSmartInstallGuided(device.getDeviceType().mConfigName), "enable").getValueOrDefault(false);

            // Only known device types that need an app install are checked, and only if they can
            // either open an app store or use guided install.
            if (device.getDeviceType() != DeviceType.UNKNOWN &&
                    isRequiresAppInstall &&
                    null != device.mDeviceController &&
                    (device.mDeviceController.canLaunchAppStore() || isGuidedEnabled)) {

                device.mDeviceController.isAppInstalled(new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(final Boolean isAppInstalled) {
                        Logger.v(LOG_TAG, "App status is fetched successfully for device = " + device.mFriendlyName + ", isAppInstalled = " + isAppInstalled);

                        // Only a device that reports the app as missing is added. A device that
                        // already has the app is left out.
                        if (!isAppInstalled)
                            addDeviceAndInvokeUICallback(device);
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        // If unpaired devices are included by config and this device needs
                        // pairing, it is added even though its status is unknown. Any other
                        // failure is only logged, so the device stays out and is queried again on
                        // the next refresh.
                        if (UiConfigManager.getInstance().getFlowSmartInstallIncludeUnpairedDevices() && device.mDeviceController.requiresPairing()) {
                            Logger.d(LOG_TAG, "UNPAIRED DEVICE FOUND " + device.getDeviceType() + " Adding to the SmartInstallCard Device = " + device.mFriendlyName);
                            addDeviceAndInvokeUICallback(device);
                            return;
                        }
                        final String strErr = null != error ? error.getLocalizedMessage() : "Unknown error";
                        Logger.e(LOG_TAG, "Failure obtaining app install status from device = " + device.getDeviceType() +
                                ", name = " + device.mFriendlyName + ", error = " + strErr + ")");
                    }
                });
            }
        }
    }

    private void addDeviceAndInvokeUICallback(DeviceInstance device) {
        // Posting to the UI thread makes every addition and callback from the async answers run on
        // that thread.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                // Add device if not already in app installable devices
                if (!appInstallableDevices.contains(device)) {
                    appInstallableDevices.add(device);
                    // Call the callback method with the updated devices
                    if (null != appInstallableDevicesCallback) {
                        appInstallableDevicesCallback.onDeviceListUpdated(appInstallableDevices);
                    }
                }
            }
        });
    }

    @Override
    public void userDidSelectDevice(DeviceInstance device) {
        super.userDidSelectDevice(device);
        // Cleared so this card is not popped on hide. It is marked for dismissal by the stack
        // manager instead.
        shouldPopCardOnHide = false;
        if (view != null) {
            BelsarioUi.getStackManager().markCardForDismissal(view);
        }
        // The policy and the chosen device are stored in the workflow state before onFinish, so
        // the state already names the chosen device when the hand-off runs.
        BelsarioUi.getWorkflowManager().getWorkflowState(this).getAutomaticDeviceSelectionState().setPolicy(AutomaticDeviceSelectionState.AutomaticDeviceSelectionPolicy.SpecificDeviceInstance, false);
        BelsarioUi.getWorkflowManager().getWorkflowState(this).getAutomaticDeviceSelectionState().setPolicyDeviceInstance(device);
        onFinish(new AutomaticDeviceSelectionManager(this));
    }

    @Override
    public void getAppInstallableDevices(SmartInstallCardContract.Callback callback) {
        // With a null callback only the parent runs, and nothing is stored or reported.
        super.getAppInstallableDevices(callback);
        if (null != callback) {
            appInstallableDevicesCallback = callback;
            if (getAppInstallDevice() != null)
                appInstallableDevices.add(getAppInstallDevice());
            // The card gets the seeded list at once, before the refresh starts any status queries.
            appInstallableDevicesCallback.onDeviceListUpdated(appInstallableDevices);
            refreshDeviceOptions();
        }
    }

    @VisibleForTesting
    public List<DeviceInstance> getAppInstallableDevices() {
        // Returns the live list, so callers see later changes to it.
        return appInstallableDevices;
    }

}
