package tv.belsario.ui.workflows.states.instances;

import tv.belsario.ui.workflows.states.types.TreeStateManager;

/**
 * Stop state -- a next state that ends the whole sequence: each parent handed it finishes with it
 * in turn, up to the root.
 */
public class StopStateManager extends TreeStateManager {

    public StopStateManager(TreeStateManager parentStateManager) {
        super(parentStateManager);
    }

    /**
     * Started as a child, it finishes at once and hands itself over as the next state.
     */
    @Override
    public boolean start(TreeStateManager nextState) {
        if (!super.start(nextState)) {
            return false;
        }
        onFinish(this);
        return true;
    }
}
