package tv.belsario.ui.workflows.states.types;

import androidx.annotation.VisibleForTesting;

import tv.belsario.utils.Logger;

/**
 * Base state manager -- handles state management boilerplate
 *
 */
public abstract class BaseStateManager {
    public static final String BASE_LOG_TAG = BaseStateManager.class.getSimpleName();
    protected final String LOG_TAG = getClass().getSimpleName();

    @VisibleForTesting
    public enum State {
        IDLE,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        FINISHED,
        FAILED;

        @Override
        public String toString() {
            // Right-aligns and cuts the name to exactly 16 characters so log columns line up, e.g.
            // IDLE becomes 12 spaces then "IDLE".
            return String.format("%16s", name().substring(0,Math.min(name().length(), 16)));
        }
    }

    ;

    // Name of the state. Useful for debugging purposes
    public String stateName = getClass().getSimpleName();
    public State subState = State.IDLE;

    public void setSubState(State newState) {
        subState = newState;
        // Every transition is logged under the shared base tag, whatever the subclass.
        Logger.d(BASE_LOG_TAG, String.format("%s %s", subState.toString(), getStateNameString()));
    }

    public String getStateNameString() {
        // Left-aligns and cuts to exactly 30 characters, the name column that follows the
        // 16-character state in each log line.
        return String.format("%-30s", stateName.substring(0,Math.min(stateName.length(), 30)));
    }

    /**
     * These utility functions help with clean state management
     */

    public boolean isStateStartedOrResumed() {
        return ((subState == State.STARTED) || (subState == State.RESUMED));
    }

    public boolean isStateStartedOrResumedOrStopped() {
        return (isStateStartedOrResumed() || subState == State.STOPPED);
    }

    public boolean isStateStartedOrPausedOrStopped() {
        return ((subState == State.STARTED) || (subState == State.PAUSED) || (subState == State.STOPPED));
    }

    /**
     * Starts the state.
     *
     * @return True if the state can start; false otherwise
     */
    protected boolean beforeStart() {
        // Starting has no precondition, so it succeeds from any state, including FINISHED or
        // FAILED.
        setSubState(State.STARTED);
        return true;
    }

    /**
     * The public entry points only call the before* hooks, so subclasses override a hook and call
     * super to extend a transition.
     */
    public boolean start() {
        return beforeStart();
    }

    /**
     * Resumes the state.
     *
     * @return True if the state can resume; false otherwise
     */
    protected boolean beforeResume() {
        setSubState(State.RESUMED);
        return true;
    }

    public boolean resume() {
        return beforeResume();
    }

    /**
     * Pauses the state.
     *
     * @return True if the state can pause; false otherwise.
     */
    protected boolean beforePause() {
        setSubState(State.PAUSED);
        return true;
    }

    public boolean pause() {
        return beforePause();
    }

    /**
     * Stops the state. Only a started or resumed state can stop.
     *
     * @return True if the state can stop; false otherwise.
     */
    protected boolean beforeStop() {
        // A PAUSED, IDLE or already ended state returns false and keeps its current state.
        if (isStateStartedOrResumed()) {
            setSubState(State.STOPPED);
            return true;
        } else {
            return false;
        }
    }

    public boolean stop() {
        return beforeStop();
    }

    /**
     * Finishes the state. Only a started, resumed or stopped state can finish.
     *
     * @return True if the state can finish; false otherwise.
     */
    protected boolean beforeOnFinish() {

        // Unlike stop and failure, a STOPPED state may still finish; PAUSED and IDLE may not.
        if (isStateStartedOrResumedOrStopped()) {
            setSubState(State.FINISHED);
            return true;
        } else {
            return false;
        }
    }

    public boolean onFinish() {
        return beforeOnFinish();
    }

    /**
     * Fails the state. Only a started or resumed state can fail.
     *
     * @return True if the state can fail; otherwise false.
     */
    protected boolean beforeOnFailure() {
        // Only STARTED or RESUMED may fail; a PAUSED state returns false and stays paused.
        if (isStateStartedOrResumed()) {
            setSubState(State.FAILED);
            return true;
        } else {
            return false;
        }
    }

    public boolean onFailure() {
        return beforeOnFailure();
    }
}
