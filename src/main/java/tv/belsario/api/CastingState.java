package tv.belsario.api;

/**
 * State shown by a cast icon.
 */
public enum CastingState {
    DEACTIVATED,
    UNAVAILABLE,
    DISCONNECTED,
    CONNECTING,
    CONNECTED
}
