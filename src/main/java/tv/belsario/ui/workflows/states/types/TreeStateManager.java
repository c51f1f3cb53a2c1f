package tv.belsario.ui.workflows.states.types;

/**
 * Tree state manager -- inherits from ViewStateManager. A state in a tree of states: it knows its
 * parent and its running child. When it finishes or fails, the parent is resumed, and the parent
 * reads the child's state to go on.
 */
public abstract class TreeStateManager extends ViewStateManager {

    /**
     * Null for the root of the tree.
     */
    protected final TreeStateManager parentStateManager;

    protected TreeStateManager childStateManager;

    public TreeStateManager(TreeStateManager parentStateManager) {
        this.parentStateManager = parentStateManager;
    }

    /**
     * Returns the root of the tree (the entry point manager of the workflow).
     */
    public TreeStateManager getRoot() {
        TreeStateManager root = this;
        while (null != root.parentStateManager) {
            root = root.parentStateManager;
        }
        return root;
    }

    /**
     * Same as start(null), so overrides of either form run.
     */
    @Override
    public boolean start() {
        return start(null);
    }

    /**
     * Starts the state.
     *
     * @param nextState The state that handed over to this one, if any
     */
    public boolean start(TreeStateManager nextState) {
        return beforeStart();
    }

    /**
     * Resumes the state, called by a child that has finished or failed.
     *
     * @param nextState Next state named by the child, or null
     */
    public boolean resume(TreeStateManager nextState) {
        return beforeResume();
    }

    /**
     * Same as onFinish(null): finishes without naming a next state.
     */
    @Override
    public boolean onFinish() {
        return onFinish(null);
    }

    /**
     * Finishes the state and resumes the parent with the next state.
     *
     * @param nextState Next state for the parent to go to, or null
     */
    public boolean onFinish(TreeStateManager nextState) {
        if (!beforeOnFinish()) {
            return false;
        }
        if (null != parentStateManager) {
            parentStateManager.resume(nextState);
        }
        return true;
    }

    /**
     * Fails the state and resumes the parent, which sees the failed child.
     */
    @Override
    public boolean onFailure() {
        if (!beforeOnFailure()) {
            return false;
        }
        if (null != parentStateManager) {
            parentStateManager.resume(null);
        }
        return true;
    }
}
