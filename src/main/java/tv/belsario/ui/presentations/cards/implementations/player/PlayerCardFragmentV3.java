/*
 * Shows a player card for the current video on the connected device and passes the user's playback
 * actions to the card's controller. onViewCreated finds the header, body and footer layouts and
 * attaches the click and seek listeners. onResume hides the action bar, fills in the artwork and
 * titles from CurrentVideoModel, and gives the connected device from CurrentDeviceModelFactory to
 * all three layouts. Status messages reach only the body layout, through updateStatus; the other
 * status callbacks do nothing here. Each listener looks up the controller when it fires and drops
 * the event if none is attached.
 */
package tv.belsario.ui.presentations.cards.implementations.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import tv.belsario.R;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.cards.base.BaseFragment;
import tv.belsario.ui.presentations.views.BodyPlayerLayout;
import tv.belsario.ui.presentations.views.FooterPlayerLayout;
import tv.belsario.ui.presentations.views.HeaderPlayerLayout;
import tv.belsario.ui.presentations.views.PlaybackControlsView;
import tv.belsario.ui.presentations.views.VideoControlSeekBar;
import tv.belsario.utils.Logger;

/**
 * Shows control components like play, back, etc.. as well as device info, and video information
 */
public class PlayerCardFragmentV3 extends BaseFragment<PlayerCardContract.Controller>
        implements PlayerCardContract.View {

    // ************************************************************
    // Constants
    // ************************************************************

    private static final String LOG_TAG = "PlayerCardFragmentV3";

    // ************************************************************
    // Member variables
    // ************************************************************

    // Layout holders
    private BodyPlayerLayout bodyPlayerLayout;
    public HeaderPlayerLayout headerPlayerLayout;
    private FooterPlayerLayout footerPlayerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // ************************************************************
    // Lifecycle methods
    // ************************************************************

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; passing the container still lets the root's layout params be resolved.
        return inflater.inflate(R.layout.vzb_fragment_player_card_v3,
                container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup view for logo, Header (close, device info etc..)
        headerPlayerLayout = view.findViewById(R.id.header_player_layout);
        // The listener fields are set by instance initializers when the fragment is constructed,
        // so they are already non-null here even though they are declared further down.
        headerPlayerLayout.setOnCloseButtonClickListener(closeButtonClickListener);
        headerPlayerLayout.setOnDeviceInfoClickListener(deviceInfoClickListener);

        // Body - Stop, play, +10 etc..
        bodyPlayerLayout = view.findViewById(R.id.body_player_layout);
        bodyPlayerLayout.setOnVideoControlButtonClickListener(mOnVideoControlButtonClickListener);
        bodyPlayerLayout.setOnVideoPositionChangeListener(mOnVideoPositionChangeListener);

        // Footer - Video info, nothing for now
        footerPlayerLayout = view.findViewById(R.id.footer_player_layout);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        // Runs before the device is bound; if there is no current video this dismisses the card,
        // but the method still carries on and sets the device on the layouts below.
        updateUIForVideo();

        // Device model
        DeviceInstance device =
                CurrentDeviceModelFactory.getInstance().getConnectedDevice();
        // findViewById returns null when the id is missing from the inflated layout, so each
        // layout is checked before the device is passed to it.
        if (null != headerPlayerLayout){
            headerPlayerLayout.setDevice(device);
        }
        if (null != bodyPlayerLayout){
            bodyPlayerLayout.setDevice(device);
        }
        if (null != footerPlayerLayout){
            footerPlayerLayout.setDevice(device);
        }
    }

    // ************************************************************
    // View Interface
    // ************************************************************

    @Override
    public void updateUIForVideo() {
        VideoInfo video = CurrentVideoModel.getInstance().getCurrentVideo();
        // Logging the body layout as well shows whether the views had been found when this update
        // arrived.
        Logger.d(LOG_TAG, "updateUIForVideo current video = " + video + " body player layout = " + bodyPlayerLayout);
        if (null != video) {
            // The layouts stay null until onViewCreated assigns them, so an update that arrives
            // before then skips them instead of failing.
            if (null != bodyPlayerLayout){
                bodyPlayerLayout.loadImageURL(video.getImageURL());
            }
            if (null != footerPlayerLayout){
                footerPlayerLayout.setTitle(video.getTitle());
                footerPlayerLayout.setSubTitle(video.getSubTitle());
            }
        } else {
            // With no current video there is nothing to show, so the card closes itself; onResume
            // reaches this path too.
            dismiss();
        }

    }

    @Override
    public void updatePlayingStatus(long position, long duration) {
        // Handled in update status
    }

    /**
     * Ad progress is ignored by this card.
     */
    @Override
    public void updateAdStatus(long position, long duration) {
    }

    @Override
    public void showPausedStatus() {
        // Handled in update status
    }

    @Override
    public void showLoadingStatus() {
        // Handled in update status
    }

    @Override
    public void updateStatus(VideoStatusMessage status) {
        // A null status is dropped; only the body layout reacts to status, so the header and
        // footer keep what onResume set.
        if (null != status) {
            Logger.d(LOG_TAG, "updateStatus - imageURL " + status.getImageURL());
            if (null != bodyPlayerLayout) {
                bodyPlayerLayout.updateStatus(status);
            }
        }
    }

    // Keeps the action bar hidden while this card is shown
    @Override
    public void showActionBar() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    // ************************************************************
    // Inner Classes
    // ************************************************************

    private final View.OnClickListener deviceInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PlayerCardContract.Controller controller = getCardController();
            Logger.d(LOG_TAG, "Device info clicked - controller = " + controller);
            if (null != controller) {
                // Passes both the video and its current position from CurrentVideoModel, so the
                // controller knows what was playing and where playback had reached.
                controller.onChangedDeviceClick(CurrentVideoModel.getInstance().getCurrentVideo(),
                        CurrentVideoModel.getInstance().getCurrentVideoPosition());
            }
        }
    };

    private final View.OnClickListener closeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.d(LOG_TAG, "Close Button clicked");
            // Dismisses without calling the controller, so closing the card sends no playback
            // command.
            dismiss();
        }
    };


    /**
     * Every callback fetches the controller at the moment of the click rather than caching it, so
     * a controller attached or removed later is picked up.
     */
    private PlaybackControlsView.OnVideoControlButtonClickListener
            mOnVideoControlButtonClickListener
            = new PlaybackControlsView.OnVideoControlButtonClickListener() {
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
        public void onSeek(long position) {
            PlayerCardContract.Controller controller = getCardController();
            if (null != controller) {
                // The playback controls' seek and the seek bar's position change, handled below,
                // both end in the same controller call.
                controller.onSeekVideoPosition(position);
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
        public void onClosedCaptionsButtonClick(boolean enableCaptions) {
            PlayerCardContract.Controller controller = getCardController();
            if (null != controller) {
                // The caption state chosen in the controls view is passed through unchanged.
                controller.onClosedCaptionsButtonClick(enableCaptions);
            }
        }
    };

    private VideoControlSeekBar.OnVideoPositionChangeListener mOnVideoPositionChangeListener
            = new VideoControlSeekBar.OnVideoPositionChangeListener() {
        @Override
        public void onPositionChanged(long position) {
            PlayerCardContract.Controller controller = getCardController();
            if (null != controller) {
                // Called with the position picked on the seek bar and forwarded as-is; no clamping
                // to the video's duration is done here.
                controller.onSeekVideoPosition(position);
            }
        }
    };
}
