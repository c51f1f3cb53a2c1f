package tv.belsario.auth;

import tv.belsario.api.IAuthorizationAdapter;

/**
 * The authorization used when the app gives none: no video is authorized up front, so a video
 * that needs authentication always goes through the app's authentication adapter.
 */
public class DefaultAuthzAdapter implements IAuthorizationAdapter {

    @Override
    public boolean isUserAuthorizedToPlay(Object appVideo) {
        return false;
    }
}
