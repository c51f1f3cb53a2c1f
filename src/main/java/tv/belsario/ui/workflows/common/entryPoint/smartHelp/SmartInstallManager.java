/*
 * Asks SmartHelpChecker, with a SmartInstallChecker, whether to offer installing the app on a
 * device, and shows the smart install card if so. A successful check delivers a SuccessBlock whose
 * info is the target DeviceInstance. On the UI thread that device is stored in appInstallDevice
 * and set as a SpecificDeviceInstance policy on the workflow's automatic device selection state,
 * and then the card is shown. Answering yes finishes with a new AutomaticDeviceSelectionManager,
 * which reads that policy from the shared state. Answering no, a failed check or a missing host
 * activity each finish with no next state.
 */
package tv.belsario.ui.workflows.common.entryPoint.smartHelp;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.presentations.cards.implementations.smartinstall.SmartInstallCardContract;
import tv.belsario.ui.stack.Card;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelectionManager;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelectionState;
import tv.belsario.ui.workflows.common.entryPoint.smartHelp.checkers.SmartHelpChecker;
import tv.belsario.ui.workflows.common.entryPoint.smartHelp.checkers.SmartInstallChecker;
import tv.belsario.ui.workflows.states.types.ThreadSafeStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.SuccessBlock;
import tv.belsario.utils.BelsarioError;

/**
 * This state manager checks whether smart install should be offered and, if so,
 * shows the smart install card for the device the app can be installed on.
 */
public class SmartInstallManager extends ThreadSafeStateManager implements SmartInstallCardContract.Controller {

    /**
     * Set only after a successful check and read by the card through getAppInstallDevice; it is
     * null until then.
     */
    @VisibleForTesting
    public DeviceInstance appInstallDevice;
    /**
     * Holds this manager so that code inside the anonymous Runnable, where this means the
     * Runnable, can look up the workflow state.
     */
    private ThreadSafeStateManager self;
    /////////////////////////////
    // Constructor region
    /////////////////////////////

    public SmartInstallManager(TreeStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    public boolean start(TreeStateManager sourceStateManager) {
        boolean success = super.start(sourceStateManager);
        if (!success) {
            return false;
        }
        self = this;
        //
        // Should we show smart install?
        //
        SmartHelpChecker smartHelpChecker = new SmartHelpChecker();
        SmartInstallChecker smartInstallChecker = new SmartInstallChecker();
        // The check runs asynchronously, so start returns true at once and the result is handled
        // later on the UI thread.
        smartHelpChecker.shouldProceedWithFlow(smartInstallChecker, new ICommandCallback<Object>() {
            @Override
            public void onSuccess(@NonNull final Object infoOrSuccessBlock) {
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        // The result is acted on only when it is a SuccessBlock whose status is
                        // success.
                        if (infoOrSuccessBlock instanceof SuccessBlock) {
                            SuccessBlock successBlock = (SuccessBlock) infoOrSuccessBlock;
                            if (successBlock.isSuccessStatus()) {
                                // The block's info is taken to be the DeviceInstance the app can
                                // be installed on.
                                appInstallDevice = (DeviceInstance) successBlock.getInfo();
                                // Without a host activity no card can be shown, so the manager
                                // finishes instead, though appInstallDevice keeps the device.
                                if (null != BelsarioUi.getStackManager().getHostActivity()) {
                                    //
                                    // Since we have an app install device, set policy for
                                    // Auto Device Selection based on this
                                    //
                                    AutomaticDeviceSelectionState autoSelectState = BelsarioUi.getWorkflowManager()
                                            .getWorkflowState(self).getAutomaticDeviceSelectionState();
                                    // The policy is set before show so that a yes answer, which
                                    // hands over a fresh AutomaticDeviceSelectionManager, finds
                                    // the target device already on the shared state.
                                    autoSelectState.setPolicy(AutomaticDeviceSelectionState.AutomaticDeviceSelectionPolicy.SpecificDeviceInstance, false);
                                    autoSelectState.setPolicyDeviceInstance(appInstallDevice);
                                    //
                                    // and show current view.
                                    //
                                    show();
                                } else {
                                    onFinish();
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                onFinish();
            }
        });
        return true;
    }

    /////////////////////////////
    // Show Region
    ////////////////////////////

    @Override
    protected boolean show() {
        boolean success = super.show();
        if (!success) {
            return false;
        }

        // A null view means the card could not be created, so onFailure is called and show reports
        // false.
        this.view = BelsarioUi.getStackManager().showSmartInstallCard(this);
        if (null == this.view) {
            onFailure();
            return false;
        }

        //
        // On the state associated with this workflow, mark the fact that the smart install card has been shown
        //
        BelsarioUi.getWorkflowManager().getWorkflowState(this).addCard(Card.SMART_INSTALL);

        return true;
    }

    ///////////////////////////////
    // View Controller
    ///////////////////////////////
    @Override
    public void getAppInstallableDevices(SmartInstallCardContract.Callback callback) {
    }

    @Override
    public void userDidSelectDevice(DeviceInstance deviceInstance) {
    }

    @Override
    public DeviceInstance getAppInstallDevice() {
        return appInstallDevice;
    }

    @Override
    public void userDidYes() {
        // The card is marked for dismissal instead of being popped on hide, and automatic device
        // selection then takes over with the policy set in start.
        this.shouldPopCardOnHide = false;
        if (null != this.view) {
            BelsarioUi.getStackManager().markCardForDismissal(this.view);
        }
        this.onFinish(new AutomaticDeviceSelectionManager(this));
    }

    @Override
    public void userDidNo() {
        // Declining ends this step with no next state, so what follows is left to the parent.
        onFinish();
    }
}
