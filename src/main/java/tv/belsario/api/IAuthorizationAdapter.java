package tv.belsario.api;

/**
 * Decides whether the user may play an app video without signing in first.
 */
public interface IAuthorizationAdapter {

    boolean isUserAuthorizedToPlay(Object appVideo);
}
