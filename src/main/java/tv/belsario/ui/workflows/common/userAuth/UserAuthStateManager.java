package tv.belsario.ui.workflows.common.userAuth;

import android.app.Activity;

import tv.belsario.api.BelsarioContext;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.workflows.states.instances.StopStateManager;
import tv.belsario.ui.workflows.states.types.ThreadSafeStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;
import tv.belsario.utils.Logger;

/**
 * Decides whether the requested video needs user authentication before it plays, and starts it
 * through the app's authentication adapter when needed.
 */
public class UserAuthStateManager extends ThreadSafeStateManager {

    public UserAuthStateManager(TreeStateManager parentStateManager) {
        super(parentStateManager);
    }

    /**
     * The checks run in order and the first one that passes finishes the state. Authentication
     * starts only when none of them pass.
     */
    @Override
    public boolean start() {
        if (!super.start())
            return false;

        // Check if the application has implemented the adapter
        if (BelsarioContext.getInstance().getAuthenticationAdapter() == null) {
            Logger.d(LOG_TAG, "NO AUTH: adapter not set");
            onFinish();
            return true;
        }

        // Check if there is a requested video and if its auth is required
        VideoInfo requestVideoInfo = CurrentVideoModel.getInstance().getRequestedVideo();
        if (null == requestVideoInfo || !requestVideoInfo.getMetadata().isAuthenticationRequired()) {
            Logger.d(LOG_TAG, "NO AUTH: no requested video or auth not required");
            onFinish();
            return true;
        }

        // At this point we know (1) the adapter is implemented and
        // (2) there is a requested video and (3) auth is required

        // Check if the user authentication status is already set
        if (null != BelsarioContext.getInstance().getAuthenticationAdapter().getUserAuthenticationStatus()) {
            // Any non-null status counts, whatever its value.
            Logger.d(LOG_TAG, "YES AUTH: User already authorized");
            onFinish();
            return true;
        }

        // Check if the app has provided auth info or not
        if (BelsarioContext.getInstance().getAuthorizationAdapter().isUserAuthorizedToPlay(requestVideoInfo.getAppVideoObject())) {
            Logger.d(LOG_TAG, "YES AUTH: User already authorized");
            onFinish();
            return true;
        }

        // -------------------------------------------------------------
        // Authorize user
        // -------------------------------------------------------------

        Logger.d(LOG_TAG, "START AUTH: Starting authorization");
        Activity activity = BelsarioUi.getStackManager().getPresentingActivity();
        BelsarioContext.getInstance().getAuthenticationAdapter().startUserAuthentication(activity);

        // Finish into a stop state while the app authenticates the user
        onFinish(new StopStateManager(this));
        return true;
    }
}
