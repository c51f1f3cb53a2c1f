/*
 * Shows the same player card by delegating to composite views: a TitledImageView for title,
 * subtitle and image, with a VideoStatusView stacked on the image, and a PlayerControlsStackView
 * for the device info, control buttons and seeking. Status comes only through updateStatus, which
 * passes each message to both views; the per-state callbacks are empty. Clicks and position
 * changes from the controls are forwarded to the card controller when getCardController returns
 * one.
 */
package tv.belsario.ui.presentations.cards.implementations.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.cards.base.BaseFragment;
import tv.belsario.ui.presentations.views.PlaybackControlsView;
import tv.belsario.ui.presentations.views.PlayerControlsStackView;
import tv.belsario.ui.presentations.views.TitledImageView;
import tv.belsario.ui.presentations.views.VideoControlSeekBar;
import tv.belsario.ui.presentations.views.VideoStatusView;

/**
 * The CardFragment for the Remote Play Device player.
 */
public class PlayerCardFragmentV2 extends BaseFragment<PlayerCardContract.Controller>
        implements PlayerCardContract.View {

    // ------------------------------
    // Instance Variables
    // ------------------------------

    private TitledImageView mTitledImageView;
    private PlayerControlsStackView mPlayerControlsStackView;
    private VideoStatusView mVideoStatusView;

    // ------------------------------
    // Initialization
    // ------------------------------

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Only inflates the layout; the views are looked up and wired in onViewCreated.
        return inflater.inflate(R.layout.vzb_fragment_player_card_v2, container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The status view is created in code rather than from the layout and is then placed over
        // the image.
        mVideoStatusView = new VideoStatusView(getActivity());

        mTitledImageView = (TitledImageView) view.findViewById(R.id.playerCard_titledImageView);
        mTitledImageView.stackViewOnImage(mVideoStatusView);

        mPlayerControlsStackView = (PlayerControlsStackView) view.findViewById(R.id.playerCard_playerControlsStackView);
        mPlayerControlsStackView.setOnDeviceInfoClickListener(mOnDeviceInfoClickListener);
        mPlayerControlsStackView.setOnVideoControlButtonClickListener(mOnVideoControlButtonClickListener);
        mPlayerControlsStackView.setOnVideoPositionChangeListener(mOnVideoPositionChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on the views set up in onViewCreated. If no current video exists, the card is
        // dismissed.
        updateUIForVideo();
        // Uses the connected device, whereas the first version of the card uses the selected
        // device.
        mPlayerControlsStackView.setDevice(CurrentDeviceModelFactory.getInstance().getConnectedDevice());
    }

    @Override
    public void updateUIForVideo() {
        VideoInfo videoInfo = CurrentVideoModel.getInstance().getCurrentVideo();
        // The card is also dismissed when the titled image view has not been set up yet.
        if (null != videoInfo && null != mTitledImageView) {
            mTitledImageView.setTitle(videoInfo.getTitle());
            mTitledImageView.setSubTitle(videoInfo.getSubTitle());
            mTitledImageView.loadImageURL(videoInfo.getImageURL());
        } else {
            dismiss();
        }
    }

    /**
     * Intentionally empty: this card takes playback state only from updateStatus.
     */
    @Override
    public void updatePlayingStatus(long currentPlayPosition, long totalPlayDuration) {
    }

    @Override
    public void updateAdStatus(long currentPlayPosition, long totalPlayDuration) {
    }

    @Override
    public void showPausedStatus() {
    }

    @Override
    public void showLoadingStatus() {
    }

    @Override
    public void updateStatus(VideoStatusMessage status) {
        // A null message is ignored. Each view is updated only if it exists, so a call before
        // onViewCreated does nothing.
        if (null != status) {
            if (null != mPlayerControlsStackView) {
                mPlayerControlsStackView.updateStatus(status);
            }
            if (null != mVideoStatusView) {
                mVideoStatusView.updateStatus(status);
            }
        }
    }

    // ------------------------------
    // Listeners
    // ------------------------------

    private View.OnClickListener mOnDeviceInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerCardContract.Controller controller = getCardController();
            if (controller != null) {
                // Sends the shared model's current video and position directly, rather than a
                // stored copy or a seek-bar value.
                controller.onChangedDeviceClick(CurrentVideoModel.getInstance().getCurrentVideo(), CurrentVideoModel.getInstance().getCurrentVideoPosition());
            }
        }
    };

    /**
     * Seek-bar position changes and the control buttons' onSeek both go to the same controller
     * call.
     */
    private VideoControlSeekBar.OnVideoPositionChangeListener mOnVideoPositionChangeListener = new VideoControlSeekBar.OnVideoPositionChangeListener() {
        @Override
        public void onPositionChanged(long position) {
            PlayerCardContract.Controller controller = getCardController();
            if (null != controller) {
                controller.onSeekVideoPosition(position);;
            }
        }
    };

    /**
     * Each button callback forwards directly to the controller method with the same name, and does
     * nothing when no controller is attached.
     */
    private PlaybackControlsView.OnVideoControlButtonClickListener mOnVideoControlButtonClickListener = new PlaybackControlsView.OnVideoControlButtonClickListener() {
        @Override
        public void onPauseButtonClick() {
            PlayerCardContract.Controller controller = getCardController();
            if (null != controller) {
                controller.onPauseButtonClick();
            }
        }

        @Override
        public void onPlayButtonClick() {
            PlayerCardContract.Controller controller = getCardController();
            if (null != controller) {
                controller.onPlayButtonClick();
            }
        }

        @Override
        public void onSeek(long seekTimeInMilliSeconds) {
            PlayerCardContract.Controller controller = getCardController();
            if (null != controller) {
                controller.onSeekVideoPosition(seekTimeInMilliSeconds);
            }
        }

        @Override
        public void onStopButtonClick() {
            PlayerCardContract.Controller controller = getCardController();
            if (null != controller) {
                controller.onStopButtonClick();
            }
        }

        @Override
        public void onClosedCaptionsButtonClick(boolean gettingEnabled) {
            // The new captions state chosen by the user is passed through unchanged.
            PlayerCardContract.Controller controller = getCardController();
            if (null != controller) {
                controller.onClosedCaptionsButtonClick(gettingEnabled);
            }
        }
    };


}
