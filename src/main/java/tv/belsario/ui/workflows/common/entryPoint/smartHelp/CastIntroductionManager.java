/*
 * Shows the cast introduction card when the smart help check lets the flow go on, and turns the
 * user's device choice into automatic device selection. start runs SmartHelpChecker with a
 * CastIntroductionChecker. A success posts show to the UI thread, and a failure finishes with no
 * next state. While the card is up, a broadcast receiver pushes the allowed device list from
 * DeviceCache into the view on each device cache change. Picking a device stores a
 * SpecificDeviceInstance policy with that device on the workflow's automatic device selection
 * state, then finishes by handing over a new AutomaticDeviceSelectionManager.
 */
package tv.belsario.ui.workflows.common.entryPoint.smartHelp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import tv.belsario.metrics.MetricsAdapter;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.presentations.cards.implementations.castIntroduction.CastIntroductionCardContract;
import tv.belsario.ui.stack.Card;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelectionManager;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelectionState;
import tv.belsario.ui.workflows.common.entryPoint.smartHelp.checkers.CastIntroductionChecker;
import tv.belsario.ui.workflows.common.entryPoint.smartHelp.checkers.SmartHelpChecker;
import tv.belsario.ui.workflows.states.types.ThreadSafeStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class CastIntroductionManager extends ThreadSafeStateManager implements CastIntroductionCardContract.Controller {

    //////////////////////////////////
    // CONSTRUCTORS
    //////////////////////////////////
    public CastIntroductionManager(TreeStateManager parentStateManager) {
        super(parentStateManager);
    }

    //////////////////////////////////
    // LIFECYCLE
    //////////////////////////////////
    @Override
    public boolean start(TreeStateManager sourceStateManager) {
        // The parent start must succeed first; on false the flow is not begun and no check runs.
        boolean success = super.start(sourceStateManager);
        if (!success) {
            return false;
        }
        SmartHelpChecker checker = new SmartHelpChecker();
        CastIntroductionChecker castIntroductionChecker = new CastIntroductionChecker();
        // The check is asynchronous, so start returns true right away and the outcome arrives
        // later through this callback.
        checker.shouldProceedWithFlow(castIntroductionChecker, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // The callback may arrive off the UI thread, while showing a card works on the
                // view stack, so show is posted to the UI thread.
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        show();
                    }
                });
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                // Finishing with no next state leaves the choice of what follows to the parent;
                // SmartHelpManager then moves on to its smart install step.
                onFinish();
            }
        });
        return true;
    }

    ////////////////////////////////////
    // SHOW/HIDE region
    ///////////////////////////////////
    @Override
    protected boolean show() {
        boolean success = super.show();
        if (!success) {
            return false;
        }

        // view stays null when the stack manager could not create the card, which is why the later
        // handlers test view before using it.
        this.view = BelsarioUi.getStackManager().showCastIntroductionCard(this);
        if (null == this.view) {
            //
            // Error in showing the view. Bail.
            //
            onFailure();
            return false;
        }

        //
        // On the state associated with this workflow, mark the fact that the cast introduction card has been shown
        //
        BelsarioUi.getWorkflowManager().getWorkflowState(this).addCard(Card.CAST_INTRODUCTION);
        MetricsAdapter.castIntroductionCardShown();

        return true;
    }

    @Override
    protected void addModelListeners() {
        super.addModelListeners();
        // Every tv.belsario.action.DEVICE_CACHE_CHANGED broadcast refreshes the card's device
        // list. The receiver is registered alongside the base class model listeners.
        this.registerBroadcastReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(LOG_TAG, "DEVICE_CACHE_ALLOWED_DEVICES_CHANGED_EVENT received");
                onAllowedDeviceListChanged();
            }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
    }

    /**
     * Re-reads the whole allowed device list instead of applying a change. Before the card exists
     * it does nothing, so a broadcast that comes early is dropped.
     */
    private void onAllowedDeviceListChanged() {
        if (null != this.view) {
            CastIntroductionCardContract.View castIntroView = (CastIntroductionCardContract.View) this.view;
            castIntroView.onDeviceListUpdated(DeviceCache.getInstance().getAllowedDeviceList());
        }
    }

    ////////////////////////////////////
    // CastIntroductionCardContract.Controller interface
    ///////////////////////////////////
    @Override
    public void onDeviceSelected(DeviceInstance deviceInstance) {
        // shouldPopCardOnHide is cleared and the card is marked for dismissal, so removing the
        // card goes through the stack manager rather than the hide path.
        this.shouldPopCardOnHide = false;
        if (null != this.view) {
            BelsarioUi.getStackManager().markCardForDismissal(this.view);
        }
        //
        // Transition to automatic device selection, this time with a policy to target a specific device
        //
        BelsarioUi.getWorkflowManager().getWorkflowState(this).getAutomaticDeviceSelectionState().setPolicy(
                AutomaticDeviceSelectionState.AutomaticDeviceSelectionPolicy.SpecificDeviceInstance, false);
        // The device must be on the shared workflow state before finishing, because the
        // AutomaticDeviceSelectionManager handed over below is built with no device argument.
        BelsarioUi.getWorkflowManager().getWorkflowState(this).getAutomaticDeviceSelectionState().setPolicyDeviceInstance(deviceInstance);
        //
        // On finish, AutomaticDeviceSelectionManager will be the next state
        //
        onFinish(new AutomaticDeviceSelectionManager(this));
    }
}
