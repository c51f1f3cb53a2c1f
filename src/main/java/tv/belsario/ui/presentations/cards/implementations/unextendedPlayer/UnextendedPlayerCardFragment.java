/*
 * Shows the compact player card for the selected device. It holds a titled poster of the current
 * video with an extend button stacked on its corner, and a device status view with audio controls
 * and a disconnect button. Content comes from the CurrentDeviceModelFactory and CurrentVideoModel
 * singletons on every resume, and again whenever the contract reports a device or video change.
 * Button presses go to the card controller; if no controller is attached, they do nothing.
 */
package tv.belsario.ui.presentations.cards.implementations.unextendedPlayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import tv.belsario.R;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.presentations.cards.base.BaseFragment;
import tv.belsario.ui.presentations.views.DeviceStatusView;
import tv.belsario.ui.presentations.views.TitledImageView;
import tv.belsario.ui.presentations.views.BelsarioImageButton;

public class UnextendedPlayerCardFragment extends BaseFragment<UnextendedPlayerCardContract.Controller>
        implements UnextendedPlayerCardContract.View {

    private TitledImageView mTitledImageView;

    private BelsarioImageButton mExtendButton;

    private DeviceStatusView mDeviceStatusView;

    /**
     * Remembers a hide request made before the button exists, so onViewCreated can apply it when
     * the button is built.
     */
    private boolean mShowExtendButton = true;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_unextended_player_card, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The extend button is created in code with its own style attribute rather than inflated,
        // then placed over the poster's bottom-right corner below.
        mExtendButton = new BelsarioImageButton(getActivity(), null, R.attr.vzb_playerExtendButtonStyle);
        mExtendButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.vzb_ic_extend));
        mExtendButton.setOnClickListener(mOnExtendButtonClicked);
        mExtendButton.setContentDescription(getResources().getString(R.string.vzb_accessibility_player_controls_button));
        // Reading the flag here means a hideExtendButton call made before the view was built still
        // takes effect.
        mExtendButton.setVisibility(mShowExtendButton ? View.VISIBLE : View.GONE);

        mTitledImageView = (TitledImageView) view.findViewById(R.id.unextendedPlayer_titledImage);
        mTitledImageView.stackViewOnImageBottomRight(mExtendButton);

        mDeviceStatusView = (DeviceStatusView) view.findViewById(R.id.unextendedPlayer_device_status);
        mDeviceStatusView.setOnDisconnectionButtonClickListener(mOnDisconnectButtonClicked);
        mDeviceStatusView.showAudioController(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Everything is refreshed here because the device or the video may have changed while the
        // card was paused.
        setCurrentDevice();
        setCurrentDeviceState();
        setCurrentVideo();
    }

    // ---------------------------------------------------------------------------
    // UnextendedPlayerCardContract.View implementation
    // ---------------------------------------------------------------------------

    @Override
    public void onSelectedDeviceStateChanged() {
        // Device and state are refreshed together because the status view shows both; the video
        // part is left alone.
        setCurrentDevice();
        setCurrentDeviceState();
    }

    @Override
    public void onVideoInfoUpdated() {
        setCurrentVideo();
    }

    /**
     * May be called before or after onViewCreated: the flag covers the earlier case and the null
     * check the later one.
     */
    public void hideExtendButton() {
        mShowExtendButton = false;
        if (null != mExtendButton) {
            mExtendButton.setVisibility(View.GONE);
        }
    }

    /**
     * setDevice receives whatever the model returns, including null.
     */
    private void setCurrentDevice() {
        DeviceInstance currentDevice = CurrentDeviceModelFactory.getInstance().getSelectedDevice();
        // The view is null until onViewCreated runs, so a change reported before then is skipped
        // and picked up again in onResume.
        if (null != mDeviceStatusView) {
            mDeviceStatusView.setDevice(currentDevice);
        }
    }

    private void setCurrentDeviceState() {
        CurrentDeviceModel.DeviceState deviceState = CurrentDeviceModelFactory.getInstance().getSelectedDeviceState();
        if (null != mDeviceStatusView) {
            mDeviceStatusView.setState(deviceState);
        }
    }

    private void setCurrentVideo() {
        VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();
        // With no current video, the poster keeps its last title, subtitle and image; only the
        // status view is told that nothing is playing.
        if (null != currentVideo && null != mTitledImageView) {
            mTitledImageView.setTitle(currentVideo.getTitle());
            mTitledImageView.setSubTitle(currentVideo.getSubTitle());
            mTitledImageView.loadImageURL(currentVideo.getImageURL());
        }

        if (null != mDeviceStatusView) {
            // The playing state depends only on whether a current video exists.
            mDeviceStatusView.setIsPlayingVideo(null != currentVideo);
        }
    }

    // ---------------------------------------------------------------------------
    // Button Click Listeners
    // ---------------------------------------------------------------------------

    private View.OnClickListener mOnExtendButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The controller is looked up at click time, so a controller attached after the view
            // was built is still reached.
            UnextendedPlayerCardContract.Controller cardController = getCardController();
            if (null != cardController) {
                cardController.userDidPressExtendPlayer();
            }
        }
    };

    private View.OnClickListener mOnDisconnectButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            UnextendedPlayerCardContract.Controller cardController = getCardController();
            if (null != cardController) {
                cardController.userDidPressDisconnect();
            }
        }
    };

}
