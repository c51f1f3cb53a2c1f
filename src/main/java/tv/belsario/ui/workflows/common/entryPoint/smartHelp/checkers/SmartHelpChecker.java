/*
 * Gates a smart help subflow in two stages. A synchronous hour-gap check runs first, then the
 * given FlowCheckerCommand runs in the background with a timeout. Its success is re-validated
 * against host visibility and the current entry point, because either can change while the command
 * runs. Only then is the smart play count optionally reset and the command's result forwarded;
 * every failure path reports exactly one onFailure to the caller.
 */
package tv.belsario.ui.workflows.common.entryPoint.smartHelp.checkers;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.stack.Card;
import tv.belsario.ui.workflows.common.entryPoint.EntryPointManager;
import tv.belsario.ui.workflows.common.entryPoint.smartPlay.SmartPlayChecker;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/**
 * Checks the following rules:
 * 1. Can proceed with the flow based on control configuration params
 * 2. If the host activity is active
 * 3. If SmartPlayCount needs to be reset
 */
public class SmartHelpChecker {

    private static final String LOG_TAG = "SmartHelpChecker";
    /**
     * Applied to every flow checker command through setTimeout just before it is executed.
     */
    private static final long CHECKER_COMMAND_TIMEOUT = 2000;

    public void shouldProceedWithFlow(@NonNull FlowCheckerCommand flowCheckerCommand, @NonNull final ICommandCallback callback) {
        // Did we show some card recently?
        long hoursSinceUsedForAnotherFeature = BelsarioUi.getStackManager().getCardStatManager().hoursSinceCardShown(Card.ANY);
        long minimumGapInHours = UiConfigManager.getInstance().getFlowSmartHelpMinimumGapInHours();
        // With a gap of 24, a card shown 5 hours ago fails here, and the flow checker command is
        // never executed.
        if (hoursSinceUsedForAnotherFeature < minimumGapInHours) {
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR",
                    "Not enough time since cards shown previously"));
            return;
        }

        flowCheckerCommand.setTimeout(CHECKER_COMMAND_TIMEOUT);
        flowCheckerCommand.execute(new ICommandCallback() {

            @Override
            public void onSuccess(Object result) {

                // By the time the bg checkers are complete, our host activity might be no longer visible
                if (!isHostAppViewVisible()) {
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR",
                            "Host app presenting activity no longer visible"));
                    return;
                }

                // Ensure EntryPointManager has permitted us to proceed further
                EntryPointManager entryPointManager = BelsarioUi.getWorkflowManager().getLastCreatedEntryPointManager();
                // A null manager also fails. The check reads the most recently created manager, so
                // a newer entry point other than SMART_HELP cancels this late result.
                if ((null == entryPointManager) ||
                        !(entryPointManager.getWorkflowState().getEntryPoint().equals(EntryPointManager.EntryPoint.SMART_HELP))) {
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR",
                            "New SDK entry point triggered while we were processing this in bg"));
                    return;
                }
                // Runs only after both re-checks pass, and before success is reported to the
                // caller.
                resetSmartPlayFrequency();
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(BelsarioError error) {
                // A null error is replaced with a generic one, so the caller always receives a
                // non-null error.
                if (null != error) {
                    callback.onFailure(error);
                } else {
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR",
                            "Child flow returned failure"));
                }
            }
        });
    }

    @VisibleForTesting
    public boolean isHostAppViewVisible() {
        Activity hostPresentationActivity = BelsarioUi.getStackManager().getHostActivity();
        Activity currentVisibleActivity = AppStateMonitor.getInstance().getVisibleActivity();

        Logger.v(LOG_TAG, "Host activity = " + hostPresentationActivity + " Visible activity = " + currentVisibleActivity);

        // True only when a host activity exists and equals the visible one; a null visible
        // activity therefore gives false.
        return ((null != hostPresentationActivity) && hostPresentationActivity.equals(currentVisibleActivity));
    }

    private void resetSmartPlayFrequency() {
        // The reset is gated by a config flag. When enabled, a new SmartPlayChecker performs it
        // each time.
        if (!(UiConfigManager.getInstance().getFlowSmartHelpResetSmartPlay()))
            return;

        SmartPlayChecker smartPlayChecker = new SmartPlayChecker();
        smartPlayChecker.resetSmartPlayCount();
    }
}
