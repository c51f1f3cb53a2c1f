/*
 * Checks whether the app is installed on the selected device and, when it is not, sends the user
 * down an install path. start asks the selected device's controller about the install status. A
 * yes finishes the state, and a no goes to step2_installApp. That step either shows the install
 * card or starts a guided or manual install child. The card reports back through
 * installationDidComplete, installationDidFailWithError and dismissal, and a broadcast receiver
 * fails the state when the selected device becomes disconnected.
 */
package tv.belsario.ui.workflows.common.deviceSelection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import tv.belsario.config.controller.JSONReadHelper;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.presentations.cards.implementations.appInstall.AppInstallCardContract;
import tv.belsario.ui.stack.Card;
import tv.belsario.ui.workflows.common.entryPoint.EntryPointManager;
import tv.belsario.ui.workflows.states.UIWorkflowState;
import tv.belsario.ui.workflows.states.types.ParentStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * <P>
 *     Workflow to handle App Install
 * </P>
 */
public class AppInstallCardManager extends ParentStateManager
        implements AppInstallCardContract.Controller {

    public AppInstallCardManager(TreeStateManager parent) {
        super(parent);
    }

    @Override
    protected boolean show() {

        if (!super.show()) {
            return false;
        }

        // The card the stack manager returns is kept in the inherited view field, which later
        // callbacks use to reach the shown card.
        view = BelsarioUi.getStackManager().showAppInstallCard(this);
        return true;
    }

    @Override
    protected void addModelListeners() {

        // The receiver ignores the intent's contents and re-reads the model. onDeviceStateChanged
        // reacts only to DISCONNECTED, so every other state change leaves this state running.
        registerBroadcastReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onDeviceStateChanged();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));

    }

    private void onDeviceStateChanged() {
        CurrentDeviceModel.DeviceState state = CurrentDeviceModelFactory.getInstance().getSelectedDeviceState();
        if (state.equals(CurrentDeviceModel.DeviceState.DISCONNECTED)) {
            // Connection to device failed
            onFailure();
            return;
        }
    }

    // ------------------------------------
    // Start workflow
    // ------------------------------------

    @Override
    public boolean start(TreeStateManager next) {

        // When the base class declines to start, no install check is sent and false tells the
        // caller this state did not begin.
        if (!super.start(next)) {
            return false;
        }

        // The selected device may be null here; step1 turns that into a failure rather than
        // dereferencing it.
        step1_getAppStatus(CurrentDeviceModelFactory.getInstance().getSelectedDevice());
        return true;
    }

    // ------------------------------------
    // Core workflow logic
    // ------------------------------------

    private void step1_getAppStatus(DeviceInstance device) {

        Logger.d(LOG_TAG, "STEP 1: GetAppStatus device=" + device);
        // A missing device and a device without a controller both end in the else branch below,
        // since there is nothing to ask about the install status.
        DeviceController deviceController = null;
        if (null != device) {
            deviceController = device.mDeviceController;
        }
        if (deviceController != null) {
            // The answer comes through the callback, possibly after start has already returned
            // true.
            deviceController.isAppInstalled(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean isAppInstalled) {
                    // An installed app means there is nothing to do, so the state finishes without
                    // the card ever being shown.
                    if (isAppInstalled) {
                        Logger.d(LOG_TAG, "App is already installed");
                        onFinish();
                    } else {
                        Logger.d(LOG_TAG, "App is not installed, proceeding with install");
                        step2_installApp(device);
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.d(LOG_TAG, "App Install check failed: " + error.getMessage());
                    // The qualified call reaches the manager's onFailure, because inside this
                    // callback the bare name would resolve to the callback's own onFailure method.
                    AppInstallCardManager.this.onFailure();
                }
            });
        } else {
            AppInstallCardManager.this.onFailure();
        }
    }

    /**
     * Chooses one of three install paths. When the controller can launch an app store, this
     * manager shows its own card. Otherwise it starts a child state, guided or manual, and that
     * child takes over. A device without a controller fails instead.
     */
    private void step2_installApp(final DeviceInstance deviceInstance) {

        Logger.d(LOG_TAG, "Launching app install card " + deviceInstance);
        DeviceController deviceController = deviceInstance.mDeviceController;
        if (null != deviceController) {

            // The guided-or-manual choice reads the enable key from the guided install config of
            // this device type's config name. getValueOrDefault(false) sends an absent or
            // unreadable flag to the manual path.
            if (deviceController.canLaunchAppStore()) {
                show();
            } else {

                // Check if guided app install is enabled
                if (JSONReadHelper.readBoolean(UiConfigManager.getInstance()
                        .getFlowGuidedAppInstall(deviceInstance.mBelsarioDeviceType.mConfigName), "enable")
                        .getValueOrDefault(false)) {
                    startChild(GuidedAppInstallCardManager.class);
                }
                else {
                    startChild(ManualAppInstallCardManager.class);
                }
            }
        } else {
            onFailure();
        }

    }

    @Override
    public void installationDidComplete(boolean success, DeviceInstance device) {
        // device must not be null here, since its name is read before any other check.
        Logger.d(LOG_TAG, String.format("App install completed on %s, success = %s", device.mFriendlyName, success));

        if (success) {
            // Check if we should ignore outdated success callbacks
            if (!device.equals(CurrentDeviceModelFactory.getInstance().getSelectedDevice())) {
                Logger.d(LOG_TAG, "Ignoring callback from outdated selection " + device);
                return;
            }

            // Move on to the next state, card doesn't need to be popped
            shouldPopCardOnHide = false;
            onFinish();
        } else {
            // An unsuccessful install fails the state but, unlike installationDidFailWithError,
            // keeps the current selection.
            onFailure();
        }
    }

    @Override
    public void installationDidFailWithError(String error) {
        Logger.d(LOG_TAG, "App install failed with error: " + error);

        // Deselecting first means the model no longer holds this device by the time onFailure
        // runs.
        CurrentDeviceModelFactory.getInstance().deselect();
        onFailure();
    }

    @Override
    protected void onDismissed() {
        Logger.d(LOG_TAG, "App install card was dismissed");

        // Dismissing the card is handled like an install error: the selection is dropped and the
        // state fails.
        CurrentDeviceModelFactory.getInstance().deselect();
        onFailure();
    }

    @Override
    public int getInitialInstallStage() {
        // Returns 1 when the workflow came from Smart Help or has already shown the smart install,
        // cast introduction or pairing card, and 0 otherwise. For example, a workflow that already
        // paired the device gets 1.
        UIWorkflowState state = BelsarioUi.getWorkflowManager().getWorkflowState(this);
        if (state.getEntryPoint() == EntryPointManager.EntryPoint.SMART_HELP) {
            // Skip ahead when reached from Smart Help
            return 1;
        } else if (state.wasCardShown(Card.SMART_INSTALL) ||
                state.wasCardShown(Card.CAST_INTRODUCTION) ||
                state.wasCardShown(Card.PAIRING)) {
            // Skip ahead if one of these cards was already shown
            return 1;
        } else {
            return 0;
        }
    }

}
