package tv.belsario.api.session;

/**
 * Told when the session state changes. States: 1 no device available, 2 not connected,
 * 3 connecting, 4 connected.
 */
public interface SessionStateListener {

    void onSessionStateChanged(int newState);
}
