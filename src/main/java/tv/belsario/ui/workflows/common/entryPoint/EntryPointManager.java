/*
 * Records how a workflow was entered: each entry method writes an EntryPoint value, plus any
 * options or request that entry carries, into one UIWorkflowState that this manager creates and
 * keeps. The entry methods only write state and start nothing. Each call overwrites the entry
 * point, so a later reader of getWorkflowState sees whichever entry method ran last.
 * goToLauncherActivity is a helper that relaunches the host app from its launcher activity.
 */
package tv.belsario.ui.workflows.common.entryPoint;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import tv.belsario.api.SmartHelpOptions;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.workflows.states.UIWorkflowState;
import tv.belsario.ui.workflows.states.types.ParentStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;

public class EntryPointManager extends ParentStateManager {

    /**
     * New constants belong above UNKNOWN so that it stays the last value, as the note below
     * requires.
     */
    public enum EntryPoint {
        SMART_HELP,
        SELECT_DEVICE,
        CAST_ICON,
        CAST_BAR,
        SMART_PLAY,
        DEEP_LINK,
        POST_AUTH,
        // Always at the end of the list
        UNKNOWN;
    }

    private final UIWorkflowState workflowState;

    public EntryPointManager(TreeStateManager parentStateManager) {
        super(parentStateManager);

        // Created once and held in a final field, so every caller of getWorkflowState gets this
        // same instance.
        workflowState = new UIWorkflowState();
    }

    public void smartHelp(@NonNull SmartHelpOptions options, Activity activity) {
        // Only the entry point and the help options are overwritten; any SmartPlay options or
        // request set by an earlier call stay in the state.
        workflowState.setEntryPoint(EntryPoint.SMART_HELP);
        workflowState.setSmartHelpOptions(options);
    }

    public void castIcon(Activity activity) {
        workflowState.setEntryPoint(EntryPoint.CAST_ICON);
    }

    public void castBar(Activity activity) {
        workflowState.setEntryPoint(EntryPoint.CAST_BAR);
    }

    public void smartPlay(Activity activity, final BelsarioRequest belsarioRequest, SmartPlayOptions options) {
        workflowState.setEntryPoint(EntryPoint.SMART_PLAY);
        workflowState.setSmartPlayOptions(options);
        workflowState.setSmartPlayRequest(belsarioRequest);
    }

    public void deeplink(String caseId, Activity activity) {
        // caseId is not stored anywhere; only the entry point changes.
        workflowState.setEntryPoint(EntryPoint.DEEP_LINK);
    }

    public void switchDevice(DeviceInstance deviceInstance) {
        // No-op
    }

    public void postAuth(Activity activity) {
        // No-op
    }

    // Helpers
    protected void goToLauncherActivity() {

        // Relaunch the host app's launcher activity in a fresh task
        Activity activityToUse = BelsarioUi.getStackManager().getPresentingActivity();
        // With no presenting activity nothing is launched. The host package's launch intent gets
        // CLEAR_TASK so the existing task is cleared when the launcher activity starts.
        if (null != activityToUse) {
            activityToUse.startActivity(BelsarioContext.getInstance().getApplicationContext().getPackageManager().getLaunchIntentForPackage(BelsarioContext.getInstance().getApplicationContext().getPackageName()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }

    }

    // Setters and Getters

    @NonNull
    public UIWorkflowState getWorkflowState() {
        return workflowState;
    }
}
