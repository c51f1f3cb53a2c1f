package tv.belsario.ui.workflows.states.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.lang.reflect.InvocationTargetException;

import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.workflows.states.instances.StopStateManager;
import tv.belsario.utils.Logger;

/***
 * Parent state manager -- contains and manages a state manager
 */
public class ParentStateManager extends ThreadSafeStateManager {

    public ParentStateManager(TreeStateManager parentStateManager) {
        super(parentStateManager);
    }

    /**
     * Resumes this state and acts on the current state of the child
     *
     * @param nextState Next state to call
     */
    @Override
    public boolean resume(TreeStateManager nextState) {

        // Off the main thread the base posts this call and returns false, so the child is handled
        // when the posted resume runs on the UI thread.
        if (!super.resume(nextState)) {
            return false;
        }

        // This state is already RESUMED here even though false is returned.
        if (null == childStateManager) {
            Logger.d(LOG_TAG, "Resume called when child is nil!");
            return false;
        }

        // IDLE starts the child, FINISHED and FAILED go to their handlers, and the other child
        // states change nothing.
        switch (childStateManager.subState) {
            case IDLE:
                childStateManager.start();
                break;
            case STARTED:
                break;
            case RESUMED:
                Logger.d(LOG_TAG, "Resume called when child is resumed!");
                break;
            case PAUSED:
                break;
            case STOPPED:
                Logger.d(LOG_TAG, "Resume called when child is stopped!");
                break;
            case FINISHED:
                onChildFinished(nextState);
                break;
            case FAILED:
                onChildFailed();
                break;
        }
        // True even when the child state was only logged.
        return true;
    }

    /**
     * Starts a child state
     *
     * @param stateClass Class of the state
     */
    protected void startChild(Class stateClass) {

        // Pause oneself while the child runs
        pause();

        // This state is paused before the child exists, so it stays paused if creation fails.
        TreeStateManager nextState = createChildForClass(stateClass);

        // On failure the previous childStateManager is kept and this state is failed instead.
        if (null != nextState) {
            childStateManager = nextState;
            childStateManager.start();
        } else {
            Logger.e(LOG_TAG, "Error starting child");
            // Mark that this state is done
            onFailure();
        }
    }

    /**
     * Creates a state for a particular class
     *
     * @param stateClass Class of the state
     * @return The state that's been created
     */
    @Nullable
    @VisibleForTesting
    public TreeStateManager createChildForClass(@NonNull Class stateClass) {
        TreeStateManager nextState = null;
        try {
            // The class returned by the workflow manager must declare a constructor taking exactly
            // one TreeStateManager; this state becomes the child's parent.
            nextState =
                    (TreeStateManager)
                            BelsarioUi.getWorkflowManager()
                                    .getStateForClass(stateClass)
                                    .getDeclaredConstructor(TreeStateManager.class)
                                    .newInstance(this);
        } catch (NoSuchMethodException e) {
            // Each reflection error is printed and null is returned, so callers must handle null.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return nextState;
    }

    /**
     * Handles the event that the child has finished.
     *
     * @param nextState Next state to start. If it is a StopStateManager, the parent will finish.
     */
    protected boolean onChildFinished(TreeStateManager nextState) {
        // Only a StopStateManager ends this state; any other next state returns true so subclasses
        // can go on.
        if ( nextState instanceof StopStateManager) {
            // We've finished the whole sequence
            onFinish(nextState);
            return false;
        }
        return true;
    }

    /**
     * Handles the event that the child has failed.
     */
    protected void onChildFailed() {
        // The child failed, so this state fails too
        childStateManager = null;
        // The child is dropped first so a later resume does not run the failed child again.
        onFailure();
    }
}
