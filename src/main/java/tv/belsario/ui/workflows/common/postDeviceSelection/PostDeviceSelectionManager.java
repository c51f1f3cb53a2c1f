package tv.belsario.ui.workflows.common.postDeviceSelection;

import tv.belsario.ui.workflows.common.postDeviceSelection.playVideo.PlayVideoManager;
import tv.belsario.ui.workflows.common.userAuth.UserAuthStateManager;
import tv.belsario.ui.workflows.states.types.ParentStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;

/**
 * Workflow after a device has been selected: checks the user authentication for the requested
 * video, then plays the video on the selected device (phone or TV), then finishes.
 */
public class PostDeviceSelectionManager extends ParentStateManager {

    public PostDeviceSelectionManager(TreeStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    public boolean start(TreeStateManager previousState) {
        if (!super.start(previousState)) {
            return false;
        }
        startChild(UserAuthStateManager.class);
        return true;
    }

    @Override
    protected boolean onChildFinished(TreeStateManager nextState) {
        if (!super.onChildFinished(nextState)) {
            return false;
        }
        // Authentication is done (or not needed), so play the video
        if (childStateManager instanceof UserAuthStateManager) {
            startChild(PlayVideoManager.class);
            return true;
        }
        onFinish(nextState);
        return true;
    }
}
