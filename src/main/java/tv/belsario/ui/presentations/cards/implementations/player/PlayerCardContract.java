/*
 * Declares the player cards' view and controller. Playback buttons, caption toggles, seeks and
 * device changes go to the controller, while status messages, loading and paused states, and
 * playing or ad progress come back to the view.
 */
package tv.belsario.ui.presentations.cards.implementations.player;

import tv.belsario.core.VideoInfo;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.cards.base.BaseCardView;
import tv.belsario.ui.presentations.cards.base.BaseCardViewController;

/**
 * Contract between the player cards and their controller.
 */
public interface PlayerCardContract {

    interface Controller extends BaseCardViewController {
        /**
         * Sends the current video and position along with the request to change device.
         */
        void onChangedDeviceClick(VideoInfo currentVideo, long currentPosition);

        void onPlayButtonClick();

        void onPauseButtonClick();

        void onStopButtonClick();

        /**
         * The flag carries the requested caption state, not a toggle.
         */
        void onClosedCaptionsButtonClick(boolean enableCaptions);

        void onSeekVideoPosition(long position);
    }

    interface View extends BaseCardView<Controller> {
        void updateUIForVideo();

        void updateStatus(VideoStatusMessage status);

        void showLoadingStatus();

        void showPausedStatus();

        /**
         * Playing progress and ad progress take the same position and total duration pair, kept as
         * separate calls so the view can show them differently.
         */
        void updatePlayingStatus(long currentPlayPosition, long totalPlayDuration);

        void updateAdStatus(long currentPlayPosition, long totalPlayDuration);
    }
}
