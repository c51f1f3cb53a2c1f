/*
 * Decides whether the smart install subflow may run and, if so, which device to offer. It applies
 * the same early gates as the cast introduction check, but uses bit value 8 and the day gap since
 * the SMART_INSTALL card itself was shown. It then walks the allowed device list one device at a
 * time, asynchronously, looking for a device that needs the app and does not have it. The first
 * match is returned wrapped in SuccessBlock(true, device). The walk keeps its progress in two
 * instance fields that are reset at its start, so two overlapping calls on one instance would
 * share and disturb the same index.
 */
package tv.belsario.ui.workflows.common.entryPoint.smartHelp.checkers;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;

import tv.belsario.api.SmartHelpOptions;
import tv.belsario.config.controller.JSONReadHelper;
import tv.belsario.environment.Environment;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.stack.Card;
import tv.belsario.ui.workflows.common.entryPoint.EntryPointManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.SuccessBlock;
import tv.belsario.utils.BelsarioError;

public class SmartInstallChecker extends FlowCheckerCommand<SuccessBlock>{

    /**
     * Snapshot of the allowed device list taken when the walk starts. allowedDeviceIndex is the
     * position of the next device to examine.
     */
    @VisibleForTesting
    ArrayList<DeviceInstance> allowedDevices;
    @VisibleForTesting
    int allowedDeviceIndex;

    @Override
    public void shouldProceedWithFlow(@NonNull final ICommandCallback<SuccessBlock> callback) {
        // Determine if the entry point manager has allowed us to proceed with this subflow
        boolean subflowEnabled = false;
        EntryPointManager entryPointManager = BelsarioUi.getWorkflowManager().getLastCreatedEntryPointManager();
        if (null != entryPointManager) {
            SmartHelpOptions smartHelpOptions = entryPointManager.getWorkflowState().getSmartHelpOptions();
            // Example: enabledSubflows 12 (binary 1100) passes, while 4 (binary 0100) fails.
            subflowEnabled = (null != smartHelpOptions) && ((smartHelpOptions.enabledSubflows & 8) != 0);
        }
        if (!subflowEnabled) {
            Logger.v(LOG_TAG, "Subflow enable rule failed");
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Subflow enable rule failed"));
            return;
        }

        // Has there been enough minimum gap since the smart install card was last shown?
        long daysSinceCardShown = BelsarioUi.getStackManager().getCardStatManager().daysSinceCardShown(Card.SMART_INSTALL);
        int minimumGapInDays = UiConfigManager.getInstance().getFlowSmartInstallMinimumGapInDays();
        // The gap counts days since the SMART_INSTALL card specifically, not since any card; a
        // disabled config fails regardless.
        if (!(UiConfigManager.getInstance().getFlowSmartInstallEnable())
                || (daysSinceCardShown < minimumGapInDays)) {
            Logger.v(LOG_TAG, "Minimum gap rule failed. Gap=" + minimumGapInDays + "daysSinceCardShown=" + daysSinceCardShown);
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Config check failed for showing smart install"));
            return;
        }

        // Do we have devices?
        boolean wifiRuleResult = (Environment.getNetworkInfo().isConnectedToLocalNetwork() &&
                DeviceCache.getInstance().getAllowedDeviceCount() != 0);
        if (!wifiRuleResult) {
            Logger.v(LOG_TAG, "Smart Install wifi and device check rule failed");
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "No devices available"));
            return;
        }

        if (CurrentDeviceModelFactory.getInstance().isSelectedDeviceConnectingOrConnected()) {
            Logger.v(LOG_TAG, "Smart Install no selected device check rule failed");
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Some device seems to have been selected"));
            return;
        }

        // The list and index must be reset before each walk, or a walk would resume where a
        // previous call stopped.
        allowedDevices = DeviceCache.getInstance().getAllowedDeviceList();
        allowedDeviceIndex = 0;
        // The chosen device is wrapped as SuccessBlock(true, device); errors from the walk are
        // passed through unchanged.
        checkInstallStatusOfAllowedDevices(new ICommandCallback<DeviceInstance>() {

            @Override
            public void onSuccess(DeviceInstance device) {
                callback.onSuccess(new SuccessBlock(true, device));
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });
    }

    @VisibleForTesting
    void checkInstallStatusOfAllowedDevices(ICommandCallback<DeviceInstance> callback) {
        final int MAX_ALLOWED_DEVICES = 6;
        // The walk ends at the end of the list or after six devices have been examined. For
        // example, with 10 unsuitable devices it fails after the sixth, and an empty list fails at
        // once. The cap also bounds recursion depth when callbacks run synchronously.
        if (allowedDeviceIndex >= allowedDevices.size() || allowedDeviceIndex >= MAX_ALLOWED_DEVICES) {
            Logger.v(LOG_TAG, "Smart Install no allowed device without installed app check failed");
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "No allowed device without installed app"));
            return;
        }

        final DeviceInstance device = allowedDevices.get(allowedDeviceIndex);
        // The index advances before the asynchronous query, so each recursive call resumes with
        // the following device.
        allowedDeviceIndex++;

        String configKeyForDevice = device.mBelsarioDeviceType.mConfigName;
        // Reads the "enable" value from this device type's guided install config, keyed by its
        // mConfigName, falling back to false when the value is not available.
        boolean isGuidedInstallEnabled = JSONReadHelper.readBoolean(UiConfigManager.getInstance().getFlowSmartInstallGuided(configKeyForDevice), "enable").getValueOrDefault(false);
        // Only devices that require an app install and can either open an app store or use guided
        // install are queried; all others are skipped.
        if (device.mDeviceController.requiresAppInstall() && (device.mDeviceController.canLaunchAppStore() || isGuidedInstallEnabled)) {
            device.mDeviceController.isAppInstalled(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean isAppInstalled) {
                    // An uninstalled app makes this device the answer; an installed one moves the
                    // walk to the next device.
                    if (!isAppInstalled) {
                        // Report that we have a suitable device
                        callback.onSuccess(device);
                    } else {
                        checkInstallStatusOfAllowedDevices(callback);
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    // When the install status cannot be read, the device still qualifies if
                    // unpaired devices are included by config and this device requires pairing.
                    if (UiConfigManager.getInstance().getFlowSmartInstallIncludeUnpairedDevices() && device.mDeviceController.requiresPairing()) {
                        Logger.d(LOG_TAG, "UNPAIRED DEVICE FOUND " + device.getDeviceType() + " Show SmartInstallCard");
                        callback.onSuccess(device);
                    } else {
                        // Recursively check for other devices
                        checkInstallStatusOfAllowedDevices(callback);
                    }
                }
            });
        } else {
            // Device not eligible for install, so move to the next one.
            checkInstallStatusOfAllowedDevices(callback);
        }
    }
}
