package tv.belsario.model.controllers.services.sync.messages;

/**
 * Playback state of a video or an ad on the receiver, as sent in the sync "st" field.
 */
public enum PlaybackStatus {
    LOADING, PAUSED_BY_AD, PAUSED_BY_USER, PLAYING, UNKNOWN
}
