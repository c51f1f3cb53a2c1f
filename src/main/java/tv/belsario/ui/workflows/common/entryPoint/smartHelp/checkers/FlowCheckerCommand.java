package tv.belsario.ui.workflows.common.entryPoint.smartHelp.checkers;

import androidx.annotation.NonNull;

import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

/**
 * Command that checks whether a smart help subflow may proceed. Executing it runs
 * shouldProceedWithFlow, so the Command timeout bounds the check.
 */
public abstract class FlowCheckerCommand<T> extends Command<T> {

    /**
     * Reports success with the subflow's result, or failure when a rule fails.
     */
    public abstract void shouldProceedWithFlow(@NonNull ICommandCallback<T> callback);

    @Override
    protected void action(ICommandCallback<T> callback) {
        shouldProceedWithFlow(callback);
    }
}
