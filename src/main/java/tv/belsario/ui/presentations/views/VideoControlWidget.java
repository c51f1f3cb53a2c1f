package tv.belsario.ui.presentations.views;

import tv.belsario.sync.message.VideoStatusMessage;

/**
 * A player widget that follows the receiver's video status.
 */
public interface VideoControlWidget {

    void updateStatus(VideoStatusMessage status);
}
