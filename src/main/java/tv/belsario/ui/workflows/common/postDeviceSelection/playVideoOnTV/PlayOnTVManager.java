package tv.belsario.ui.workflows.common.postDeviceSelection.playVideoOnTV;

import tv.belsario.ui.workflows.states.types.ParentStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;

/**
 * Plays the video on the connected TV: first settles which video to play (switch video card),
 * then starts it and shows the player (PlayVideoOnTVManager of the workflow version).
 */
public class PlayOnTVManager extends ParentStateManager {

    public PlayOnTVManager(TreeStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    public boolean start(TreeStateManager previousState) {
        if (!super.start(previousState)) {
            return false;
        }
        startChild(FinalizeVideoForTVManager.class);
        return true;
    }

    @Override
    protected boolean onChildFinished(TreeStateManager nextState) {
        if (!super.onChildFinished(nextState)) {
            return false;
        }
        if (childStateManager instanceof FinalizeVideoForTVManager) {
            startChild(PlayVideoOnTVManager.class);
            return true;
        }
        // Passes on a next state such as PlayOnPhoneManager
        onFinish(nextState);
        return true;
    }
}
