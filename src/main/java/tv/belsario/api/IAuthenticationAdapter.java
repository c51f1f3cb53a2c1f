package tv.belsario.api;

import android.app.Activity;

/**
 * Implemented by the host app when videos may need a signed-in user.
 */
public interface IAuthenticationAdapter {

    /**
     * Null while the app does not know the user's state yet. Any non-null value counts as
     * authenticated, so the SDK goes on with the pending workflow.
     */
    Boolean getUserAuthenticationStatus();

    /**
     * Starts the app's sign-in. The app then calls BelsarioContext.onUserAuthCompleted.
     */
    void startUserAuthentication(Activity activity);
}
