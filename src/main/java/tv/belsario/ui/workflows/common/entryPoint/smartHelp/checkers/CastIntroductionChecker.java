/*
 * Decides whether the cast introduction subflow may run by applying a fixed sequence of checks,
 * each of which stops at its first failure by calling callback.onFailure with a GENERIC_ERROR. The
 * checks are, in order: the entry point's subflow flag, the config enable flag with the minimum
 * day gap since any card was shown, local network plus allowed devices, and no device being
 * selected. Only when every check passes is onSuccess(true) reported.
 */
package tv.belsario.ui.workflows.common.entryPoint.smartHelp.checkers;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;

import tv.belsario.api.SmartHelpOptions;
import tv.belsario.environment.Environment;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.stack.Card;
import tv.belsario.ui.workflows.common.entryPoint.EntryPointManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class CastIntroductionChecker extends FlowCheckerCommand<Boolean> {

    @Override
    public void shouldProceedWithFlow(@NonNull final ICommandCallback<Boolean> callback) {

        // A null callback returns without reporting anything, because no result can be delivered;
        // the annotation alone does not stop null from arriving.
        if (null == callback) {
            return;
        }

        // Determine if the entry point manager has allowed us to proceed with this subflow
        boolean subflowEnabled = false;
        EntryPointManager entryPointManager = BelsarioUi.getWorkflowManager().getLastCreatedEntryPointManager();
        if (null != entryPointManager) {
            SmartHelpOptions smartHelpOptions = entryPointManager.getWorkflowState().getSmartHelpOptions();
            // Passes only when options exist and bit value 4 is set in enabledSubflows; for
            // example 12 (binary 1100) passes while 8 (binary 1000) fails.
            subflowEnabled = (null != smartHelpOptions) && ((smartHelpOptions.enabledSubflows & 4) != 0);
        }
        if (!subflowEnabled) {
            Logger.v(LOG_TAG, "Subflow enable rule failed");
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Subflow enable rule failed"));
            return;
        }

        // Has there been enough minimum gap between two showing of any card?
        long daysSinceCardShown = BelsarioUi.getStackManager().getCardStatManager().daysSinceCardShown(Card.ANY);
        int minimumGapInDays = UiConfigManager.getInstance().getFlowCastIntroductionMinimumGapInDays();
        // A disabled config fails regardless of the gap; otherwise, with a gap of 7, 3 days fails
        // and 7 days passes.
        if (!(UiConfigManager.getInstance().getFlowCastIntroductionEnable())
                || (daysSinceCardShown < minimumGapInDays)) {
            Logger.v(LOG_TAG,
                    "Minimum gap rule failed. Gap=" + minimumGapInDays + "daysSinceCardShown=" + daysSinceCardShown);
            callback.onFailure(
                    BelsarioError.newError("GENERIC_ERROR", "Config check failed for showing cast introduction"));
            return;
        }

        // Do we have devices?
        boolean wifiRuleResult = (Environment.getNetworkInfo().isConnectedToLocalNetwork() &&
                DeviceCache.getInstance().getAllowedDeviceCount() != 0);
        // Needs both a local network connection and at least one allowed device in the cache.
        if (!wifiRuleResult) {
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "No devices available"));
            return;
        }

        // A device already connecting or connected means the introduction is not needed, so the
        // flow is refused.
        if (CurrentDeviceModelFactory.getInstance().isSelectedDeviceConnectingOrConnected()) {
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Some device seems to have been selected"));
            return;
        }

        callback.onSuccess(true);
    }

    @VisibleForTesting
    public boolean checkNonChromecastDeviceAvailable() {
        ArrayList<DeviceInstance> deviceInstances = DeviceCache.getInstance().getAllowedDeviceList();
        // Returns true at the first allowed device whose type is not CHROMECAST; an empty list or
        // an all-CHROMECAST list yields false.
        for (DeviceInstance deviceInstance : deviceInstances)
            if (deviceInstance.mBelsarioDeviceType != DeviceType.CHROMECAST) return true;
        return false;
    }
}
