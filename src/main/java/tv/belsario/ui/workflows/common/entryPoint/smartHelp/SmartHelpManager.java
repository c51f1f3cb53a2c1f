/*
 * Runs the smart help steps in order, CastIntroductionManager first and then
 * SmartInstallManagerV2, and ends with whatever next state a step hands back.
 */
package tv.belsario.ui.workflows.common.entryPoint.smartHelp;

import tv.belsario.ui.workflows.states.types.ParentStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;
import tv.belsario.ui.workflows.v2.entryPoint.smartHelp.SmartInstallManagerV2;

public class SmartHelpManager extends ParentStateManager {

    public SmartHelpManager(TreeStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    public boolean start(TreeStateManager sourceStateManager) {
        boolean success = super.start(sourceStateManager);
        if (!success) {
            return false;
        }
        //
        // Start with checking if Cast intro should be shown
        //
        startChild(CastIntroductionManager.class);

        return true;
    }

    @Override
    protected boolean onChildFinished(TreeStateManager sourceStateManager) {
        if (!super.onChildFinished(sourceStateManager)) {
            return false;
        }

        // A non-null source is a next state returned by a child, such as the
        // AutomaticDeviceSelectionManager from a cast introduction choice, and it ends smart help
        // at once.
        if (null != sourceStateManager) {
            //
            // A child has handed over a next state, so no more smart help:
            // finish with that state.
            //
            this.onFinish(sourceStateManager);
            return true;
        }

        // With no next state, the cast introduction step leads on to SmartInstallManagerV2. Any
        // other child that finishes empty ends smart help with no next state.
        if (childStateManager instanceof CastIntroductionManager) {
            startChild(SmartInstallManagerV2.class);
        } else {
            onFinish();
        }

        return true;
    }
}
