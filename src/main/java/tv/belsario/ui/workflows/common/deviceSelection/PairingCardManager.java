/*
 * Makes sure the selected device is paired before the workflow continues, asking the user for a
 * PIN when needed. checkPairing asks the controller for the pairing status and shows the card only
 * when the device is not yet paired. PINs from the card go to confirmPairing. An accepted PIN
 * finishes the state, and a rejected one schedules a recheck through retryTask, which dismissal
 * cancels. Most callback results are posted to the UI thread through AsyncManager before touching
 * the view, and a disconnect broadcast fails the state at any time.
 */
package tv.belsario.ui.workflows.common.deviceSelection;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.presentations.cards.implementations.pairing.PairingCardContract;
import tv.belsario.ui.stack.Card;
import tv.belsario.ui.workflows.states.types.ThreadSafeStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * <P>
 *     Workflow to handle Pairing
 * </P>
 */
public class PairingCardManager extends ThreadSafeStateManager
        implements PairingCardContract.Controller {

    /**
     * The pending delayed recheck, kept so onDismissed can cancel it; null when none is scheduled.
     */
    private Runnable retryTask;

    public PairingCardManager(TreeStateManager parent) {
        super(parent);
    }

    @Override
    protected boolean show() {
        if (!super.show()) {
            return false;
        }

        // Recording Card.PAIRING lets later steps of the same workflow see that pairing was shown;
        // AppInstallCardManager.getInitialInstallStage checks for it.
        view = BelsarioUi.getStackManager().showPairingCard(this);

        // Notify workflow that card was shown
        BelsarioUi.getWorkflowManager().getWorkflowState(this).addCard(Card.PAIRING);
        return true;
    }

    @Override
    public boolean start(TreeStateManager next) {

        if(!super.start(next)){
            return false;
        }

        DeviceInstance deviceInstance = CurrentDeviceModelFactory.getInstance().getSelectedDevice();

        // The workflow fails when the device or its controller is missing. Pairing is checked when
        // the controller reports it needs pairing. Otherwise the state moves to
        // SCREEN_PAIRING_STARTED and the workflow finishes without a card.
        if (deviceInstance == null
                || deviceInstance.mDeviceController == null) {
            onFailure();
        } else if (deviceInstance.mDeviceController.requiresPairing()) {
            // false because no card is showing yet, so an unpaired device gets the card shown
            // rather than updated.
            checkPairing(false);
        } else {
            // Move model state to pairing started
            CurrentDeviceModelFactory.getInstance()
                    .setSelectedDeviceState(CurrentDeviceModel.DeviceState.SCREEN_PAIRING_STARTED);
            onFinish();
        }

        return true;
    }

    @Override
    protected void onDismissed() {
        // Cancels a scheduled recheck so that checkPairing(true) does not run after the card is
        // gone. The base dismissal runs only afterwards.
        if (retryTask != null) {
            AsyncManager.cancelUIRunnable(retryTask);
            retryTask = null;
        }
        super.onDismissed();
    }

    @Override
    protected void addModelListeners() {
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
        }
    }

    /**
     * Checks if the pairing is required on the device.
     * If so, shows the pairing card fragment if not already shown to get the PIN
     * Otherwise, finishes the workflow with success
     */
    private void checkPairing(final boolean isFragmentShowing) {

        // The device is re-read rather than passed in, so a recheck uses whatever is selected at
        // that moment. With no device or controller, the method returns and no callback follows.
        DeviceInstance device = CurrentDeviceModelFactory.getInstance().getSelectedDevice();

        if (null != device && null != device.mDeviceController) {
            // isFragmentShowing is false only when called from start. The PIN refresh and the
            // delayed recheck pass true because the card is already up.
            device.mDeviceController.checkPairing(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean isPaired) {
                    if (isPaired) {
                        // Paired with the card up: on the UI thread the card shows the PIN as
                        // accepted, then the state finishes. Paired without a card: the state
                        // finishes directly, with nothing shown.
                        if (isFragmentShowing) {
                            AsyncManager.runOnUI(new Runnable() {
                                @Override
                                public void run() {

                                    if (null != view) {
                                        ((PairingCardContract.View) view).confirmPINAccepted();
                                    }

                                    PairingCardManager.this.onFinish();
                                }
                            });
                        } else {
                            // Device already paired, finishing workflow
                            Logger.d(LOG_TAG, "Device is already paired");
                            PairingCardManager.this.onFinish();
                        }
                    } else {
                        // Not paired and no card yet: the card is shown on the UI thread to
                        // collect a PIN. Not paired with the card up, as after a wrong PIN: the
                        // PIN field is reset with a re-enter message.
                        if (!isFragmentShowing) {
                            Logger.d(LOG_TAG, "Device requires pairing: starting new Pairing Fragment");
                            AsyncManager.runOnUI(new Runnable() {
                                public void run() {
                                    PairingCardManager.this.show();
                                }
                            });

                        } else {
                            Logger.d(LOG_TAG, "Device requires pairing: updating existing Pairing Fragment");
                            AsyncManager.runOnUI(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != view) {
                                        ((PairingCardContract.View) view).resetPINWithReenterMessage();
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    // A pairing-already-in-progress error adds a short toast when a presenting
                    // activity exists. The failure handling below runs for this error too.
                    if (error != null && "COMMAND_FAILED_PAIRING_IN_PROGRESS".equals(error.getError())) {
                        Logger.w(LOG_TAG, "Start pairing failed because pairing is already in progress");

                        final Activity pairingActivity = BelsarioUi.getStackManager().getPresentingActivity();

                        if (null != pairingActivity) {
                            final String alreadyInProgressMessage = "Pairing is already in progress. Try again later.";
                            AsyncManager.runOnUI(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.v(LOG_TAG, "Showing pairing already in progress toast");
                                    Toast.makeText(pairingActivity, alreadyInProgressMessage, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    // Without a card the failure is reported on the current thread; with a card it
                    // is posted to the UI thread.
                    if (!isFragmentShowing) {
                        Logger.d(LOG_TAG, "Cannot check pairing. No ClassicPairingCardFragment created. Error=" + error.getMessage());
                        PairingCardManager.this.onFailure();
                    } else {
                        Logger.d(LOG_TAG, "Cannot check pairing. Closing ClassicPairingCardFragment. Error=" + error.getMessage());
                        AsyncManager.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                PairingCardManager.this.onFailure();
                            }
                        });
                    }

                }
            } // end of new callback
            );
        }
    }

    /**
     * Checks pairing again after a short delay
     *
     * @param shortDelay delay before the recheck
     */
    private void recheckPairingAfterShortTimeGap(long shortDelay) {
        // Each call replaces the stored Runnable, so onDismissed can cancel only the most recently
        // scheduled recheck.
        retryTask = new Runnable() {
            @Override
            public void run() {
                checkPairing(true);
            }
        };
        AsyncManager.runOnUIDelayed(this.retryTask, shortDelay);
    }

    @Override
    public void userEnteredPIN(final String enteredPIN) {

        DeviceInstance confirmPairingDevice = CurrentDeviceModelFactory.getInstance().getSelectedDevice();

        // With no selected device or controller, the entered PIN is ignored and the card's message
        // is left unchanged.
        if (null != confirmPairingDevice && null != confirmPairingDevice.mDeviceController) {

            if (null != view) {
                ((PairingCardContract.View) view).setMessage("Checking...");
            }

            // true means the PIN was accepted; false schedules a recheck after a delay of 500 so
            // the card can be reset for a new entry.
            confirmPairingDevice.mDeviceController.confirmPairing(enteredPIN, new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean isPINOk) {
                    if (isPINOk) {
                        AsyncManager.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                // Pairing success
                                Logger.d(LOG_TAG, "Finished (success) - pin was accepted.");

                                // Card doesn't need to be popped on hide
                                shouldPopCardOnHide = false;

                                // Mark card for dismissal, and show success response
                                if (null != view) {
                                    // Marking for dismissal, confirming the PIN and onFinish all
                                    // run in one UI-thread runnable, so they always happen in this
                                    // order.
                                    Logger.v(LOG_TAG, "Mark card for dismissal");
                                    BelsarioUi.getStackManager().markCardForDismissal(view);
                                }

                                // Show that the PIN was accepted
                                if (null != view) {
                                    ((PairingCardContract.View) view).confirmPINAccepted();
                                }

                                onFinish();
                            }
                        });
                    } else {
                        // PIN was not accepted
                        Logger.d(LOG_TAG, "Entered incorrect PIN, try again");
                        // A wrong PIN is not a failure. After the delay, checkPairing(true) resets
                        // the PIN field if the device is still unpaired, or finishes if pairing
                        // went through meanwhile.
                        recheckPairingAfterShortTimeGap(500);
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {

                    Logger.d(LOG_TAG, "Confirm pairing failed with error=" + error.getMessage());

                    AsyncManager.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            // A confirm error, unlike a wrong PIN, fails the state and closes the
                            // flow.
                            PairingCardManager.this.onFailure();
                        }
                    });
                } // end of onFailure()
            });
        }
    }

    /**
     * When user asks to refresh the PIN
     */
    @Override
    public void userRequestedRefresh() {
        // Refreshing re-runs the pairing check with the card up. It finishes if the device has
        // since paired, resets the PIN prompt if not, and fails on an error.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                checkPairing(true);
            }
        });
    }
}
