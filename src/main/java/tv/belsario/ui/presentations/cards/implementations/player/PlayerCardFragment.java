/*
 * Shows a remote playback device's state on one card: poster, title, ad progress, a seek bar and
 * play, pause, stop and rewind buttons. The controller drives it through showLoadingStatus,
 * updateAdStatus, updatePlayingStatus and showPausedStatus, and each of these records the current
 * state in mPlaybackStatus. That field gates the transitions, so the full layout setup for a state
 * runs when the state changes rather than on every progress update. User actions from the buttons,
 * seek-bar release and device-name taps are forwarded to the card controller whenever
 * getCardController returns one. onResume resets the state to UNKNOWN and reloads the video, and
 * the card dismisses itself when no device or video is available.
 */
package tv.belsario.ui.presentations.cards.implementations.player;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import tv.belsario.R;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.services.sync.messages.PlaybackStatus;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.sdkutils.UiUtils;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.cards.base.BaseFragment;
import tv.belsario.ui.presentations.views.BelsarioCompanionCardView;
import tv.belsario.ui.presentations.views.BelsarioImageView;
import tv.belsario.ui.presentations.views.BelsarioProgressSpinner;
import tv.belsario.ui.presentations.views.BelsarioVideoSeekBar;
import tv.belsario.utils.Logger;
import tv.belsario.utils.StringUtils;

/**
 * The CardFragment for the Remote Play Device player.
 */
public class PlayerCardFragment extends BaseFragment<PlayerCardContract.Controller> implements PlayerCardContract.View, BelsarioVideoSeekBar.SeekBarTouchListener {

    /**
     * The debugging LOG_TAG.
     */
    private static final String LOG_TAG = PlayerCardFragment.class.getSimpleName();

    /**
     * Alpha of the tint view over the poster in the initial, loading and ad states; the playing
     * and paused states set it to 0.
     */
    private final float POSTER_OVERLAY_TINT = 0.45f;
    private final float ENABLED_VIEW_ALPHA = 1f;
    /**
     * Alpha that toggleControls gives to disabled controls, so they look dimmed rather than
     * hidden.
     */
    private final float DISABLED_VIEW_ALPHA = 0.6f;

    private TextView mVideoTitle;
    private ImageView mVideoImage;
    private View mBackgroundTintView;
    private ImageView mBelsarioWaterMark;


    private RelativeLayout mLoadingLayout;
    private ViewGroup mAdLayout;
    private TextView mAdTime;
    private BelsarioProgressSpinner mAdProgress;

    private BelsarioCompanionCardView mCompanionAdBanner;

    private BelsarioVideoSeekBar mVideoProgressBar;
    private LinearLayout mVideoControlsLayout;

    private BelsarioImageView mRewind;
    private BelsarioImageView mPlay;
    private BelsarioImageView mPause;
    private BelsarioImageView mStop;

    /**
     * Written by the state methods on each update and read by the poster click listener and by the
     * update methods to detect a state change.
     */
    private volatile PlaybackStatus mPlaybackStatus;

    private DeviceInstance mDeviceInstance;
    /**
     * Kept so the live check and the device-change click still have video data if
     * CurrentVideoModel later returns null; it starts as an empty VideoInfo so isLive() can always
     * be called.
     */
    private VideoInfo mCopyOfCurrentVideoInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once here and used only for the friendly-name label in onCreateView;
        // updateUIForDevice queries the selected device again on every resume.
        mDeviceInstance = CurrentDeviceModelFactory.getInstance().getSelectedDevice();
        mCopyOfCurrentVideoInfo = new VideoInfo(); // initializing with an empty value, just in case
        // Keeps this fragment's fields across configuration changes, while the views are rebuilt
        // in onCreateView.
        setRetainInstance(true);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.vzb_fragment_player, container,false);

        mVideoImage = (ImageView) view.findViewById(R.id.vzb_player_posterView);
        mVideoTitle = (TextView) view.findViewById(R.id.vzb_player_titleTextView);
        mBackgroundTintView = view.findViewById(R.id.vzb_player_backgroundTintView);
        // Tapping the poster toggles the seek bar between its touched and idle states, but only
        // for non-live video in the PLAYING state.
        mBackgroundTintView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mode 1 is the live mode
                if (mVideoProgressBar.getMode() == 1) {
                    return;
                }
                if (mPlaybackStatus == PlaybackStatus.PLAYING) {
                    if (!mVideoProgressBar.isShowing()) {
                        mVideoProgressBar.showTouchedState();
                    } else {
                        mVideoProgressBar.showIdleState(true);
                    }
                }
            }
        });

        mBelsarioWaterMark = (ImageView) view.findViewById(R.id.vzb_player_belsarioIconView);

        //Ad layout items
        mAdLayout = (ViewGroup) view.findViewById(R.id.vzb_player_adsContainer);
        mAdTime = (TextView) view.findViewById(R.id.vzb_player_adProgressTextView);
        mAdProgress = (BelsarioProgressSpinner) view.findViewById(R.id.vzb_player_adProgressbar);
        mCompanionAdBanner = (BelsarioCompanionCardView) view.findViewById(R.id.playerCard_companionBanner);

        //Loading Layout
        mLoadingLayout = (RelativeLayout) view.findViewById(R.id.vzb_player_loadingContainer);

        mVideoProgressBar = (BelsarioVideoSeekBar) view.findViewById(R.id.vzb_player_seekBar);
        mVideoProgressBar.setCallback(this);

        mVideoControlsLayout = (LinearLayout) view.findViewById(R.id.vzb_player_controllerGroup);

        //Control buttons
        mPlay = (BelsarioImageView) view.findViewById(R.id.vzb_player_playButton);
        mPause = (BelsarioImageView) view.findViewById(R.id.vzb_player_pauseButton);
        mRewind = (BelsarioImageView) view.findViewById(R.id.vzb_player_rewindButton);
        mStop = (BelsarioImageView) view.findViewById(R.id.vzb_player_stopButton);

        // All four buttons share one listener, which tells them apart by view id.
        for(BelsarioImageView controlButton: new BelsarioImageView[]{mPlay, mPause, mStop, mRewind}) {
            controlButton.setHapticFeedbackEnabled(true);
            controlButton.setOnClickListener(mOnRemoteControlButtonClicked);
        }

        // The device label is filled only if a device was known when the fragment was created.
        if(mDeviceInstance != null){
            TextView deviceFriendlyNameTextView = (TextView) view.findViewById(R.id.vzb_player_deviceFriendlyNameTextView);
            deviceFriendlyNameTextView.setText(String.format(getString(R.string.vzb_player_device_details), mDeviceInstance.mFriendlyName));
            deviceFriendlyNameTextView.setOnClickListener(mDeviceChangeClickListener);
        }

        TextView hintTextView = (TextView) view.findViewById(R.id.vzb_player_tapToChangeTextView);
        hintTextView.setOnClickListener(mDeviceChangeClickListener);

        ImageView deviceChangerIcon = (ImageView) view.findViewById(R.id.vzb_player_castIconView);
        deviceChangerIcon.setOnClickListener(mDeviceChangeClickListener);

        //setting the Cast Icon Image
        if (UiUtils.isTablet(getActivity()) && UiUtils.isLandscape(getActivity())) {
            deviceChangerIcon.setImageResource(UiUtils.getDeviceInstanceThumbnailResource(getSelectedDevice()));
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The card starts with the loading layout shown and the controls disabled until the
        // controller reports a status.
        showInitialState();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // UNKNOWN matches no reported state, so the next updateAdStatus or updatePlayingStatus
        // performs its full layout setup.
        mPlaybackStatus = PlaybackStatus.UNKNOWN;
        updateUIForDevice();
        updateUIForVideo();
    }

    /**
     * Dismisses the card when no device is selected; nothing else about the device is refreshed
     * here.
     */
    private void updateUIForDevice() {
        if (getSelectedDevice() == null) {
            Logger.w(LOG_TAG, "Selected device is null, finishing...");
            dismiss();
            return;
        }
    }

    @Override
    public void updateUIForVideo() {
        VideoInfo videoInfo = CurrentVideoModel.getInstance().getCurrentVideo();
        if (null != videoInfo){
            Logger.d(LOG_TAG, "In SetPosterAndTitle - videoInfo = " + videoInfo.toString());

            String thumbnailURL =  videoInfo.getImageURL();
            UiUtils.getImageAsync(mVideoImage, thumbnailURL);
            // A false value of the theme attribute makes the poster grayscale by dropping its
            // saturation to 0.
            boolean shouldColorSetting = UiUtils.resolveBooleanFromAttr(getActivity(),R.attr.vzb_isPlayerCardImageColored);
            if(!shouldColorSetting){
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);

                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                mVideoImage.setColorFilter(filter);
            }
            Logger.d(LOG_TAG, "Title = " +  videoInfo.getTitle());
            mVideoTitle.setText(videoInfo.getTitle());
            // mode 1 is live, mode 0 is VOD
            mVideoProgressBar.setMode(videoInfo.isLive() ? 1 : 0);
            // The copy is stored so later live checks and device changes do not depend on the
            // shared model.
            mCopyOfCurrentVideoInfo = videoInfo.copy();
        } else {
            Logger.w(LOG_TAG, "In SetPosterAndTitle - videoInfo is null, finishing...");
            dismiss();
        }
    }

    /**
     * Walks the view tree recursively and changes only leaf views. The stop button is skipped, so
     * it keeps its enabled state and alpha while the other controls are disabled in the initial,
     * loading and ad states.
     */
    private void toggleControls(View view, boolean isToEnable) {
        if(view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for(int i = 0; i < viewGroup.getChildCount(); i++) {
                toggleControls(viewGroup.getChildAt(i), isToEnable);
            }
        } else {
            if(view.getId() != R.id.vzb_player_stopButton) {
                view.setEnabled(isToEnable);
                view.setAlpha(isToEnable ? ENABLED_VIEW_ALPHA : DISABLED_VIEW_ALPHA);
            }
        }
    }

    /**
     * Shows the initial state.
     */
    private void showInitialState() {
        // Unlike showLoadingStatus, this puts the seek bar in its idle state at a faint alpha of
        // 0.1 and leaves mPlaybackStatus unchanged.
        mBackgroundTintView.setAlpha(POSTER_OVERLAY_TINT);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mAdLayout.setVisibility(View.GONE);
        mBelsarioWaterMark.setVisibility(View.GONE);

        mVideoProgressBar.showIdleState(false);
        mVideoProgressBar.setAlpha(0.1f);

        mPause.setVisibility(View.VISIBLE);
        mPlay.setVisibility(View.GONE);
        toggleControls(mVideoControlsLayout, false);
    }

    /**
     * Shows the loading status.
     */
    @Override
    public void showLoadingStatus() {
        mBackgroundTintView.setAlpha(POSTER_OVERLAY_TINT);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mAdLayout.setVisibility(View.GONE);
        mBelsarioWaterMark.setVisibility(View.GONE);

        // The seek bar alpha is not changed here, so it keeps whatever the previous state set.
        mVideoProgressBar.showAdState();

        mPause.setVisibility(View.VISIBLE);
        mPlay.setVisibility(View.GONE);
        toggleControls(mVideoControlsLayout, false);

        mPlaybackStatus = PlaybackStatus.LOADING;
    }

    /**
     * Intentionally a no-op in this card, which is driven by the per-state callbacks instead.
     */
    @Override
    public void updateStatus(VideoStatusMessage status) {

    }

    /**
     * Shows the ad state.
     */
    private void showAdState() {
        mBackgroundTintView.setAlpha(POSTER_OVERLAY_TINT);
        mLoadingLayout.setVisibility(View.GONE);
        mAdLayout.setVisibility(View.VISIBLE);
        mBelsarioWaterMark.setVisibility(View.GONE);

        mPause.setVisibility(View.VISIBLE);
        mPlay.setVisibility(View.GONE);

        mVideoProgressBar.showAdState();
        mVideoProgressBar.setAlpha(0.6f);
        mVideoProgressBar.setClickable(false);
        toggleControls(mVideoControlsLayout, false);

        // Setting PAUSED_BY_AD lets updateAdStatus skip this setup on later ad progress ticks.
        mPlaybackStatus = PlaybackStatus.PAUSED_BY_AD;
    }

    /**
     * Shows the normal playing state.
     */
    private void showPlayingState() {
        // Clears the tint and the companion banner and re-enables the controls. It does not set
        // mPlaybackStatus; the caller does that, or it stays unchanged after a play-button click.
        mBackgroundTintView.setAlpha(0f);
        mLoadingLayout.setVisibility(View.GONE);
        mAdLayout.setVisibility(View.GONE);
        mBelsarioWaterMark.setVisibility(View.GONE);
        mCompanionAdBanner.clear();

        mVideoProgressBar.setAlpha(1f);

        mPause.setVisibility(View.VISIBLE);
        mPlay.setVisibility(View.GONE);

        toggleControls(mVideoControlsLayout, true);
    }

    private void showPlayingVODState(long currentPosition, long totalDuration) {
        // In updatePlayingStatus this check still sees the previous status, so the idle seek bar
        // is shown only on entry into playback.
        if(mPlaybackStatus != PlaybackStatus.PLAYING) {
            mVideoProgressBar.showIdleState(true);
        }
        mVideoProgressBar.setMode(0);
        // Both values are cast to int before they reach the seek bar.
        mVideoProgressBar.updateTime((int) currentPosition, (int) totalDuration);
    }

    private void showPlayingLiveStreamState() {
        mVideoProgressBar.setMode(1);
        mVideoProgressBar.showIdleState(false);
        // Rewind is disabled for live streams because the seek bar is in live mode.
        toggleControls(mRewind, false);
    }

    /**
     * Shows the paused status.
     */
    @Override
    public void showPausedStatus() {
        mBackgroundTintView.setAlpha(0f);
        mLoadingLayout.setVisibility(View.GONE);
        mAdLayout.setVisibility(View.GONE);
        // The watermark is shown only in this paused state. The controls keep their current
        // enabled state.
        mBelsarioWaterMark.setVisibility(View.VISIBLE);

        mPlay.setVisibility(View.VISIBLE);
        mPause.setVisibility(View.GONE);

        mPlaybackStatus = PlaybackStatus.PAUSED_BY_USER;
    }

    @Override
    public void updateAdStatus(long currentPlayPosition, long totalPlayDuration) {
        if(mPlaybackStatus != PlaybackStatus.PAUSED_BY_AD) {
            showAdState();
        }

        // Progress is shown as indeterminate when the duration is not positive, the position is
        // not positive, or the position is past the end. For example, a position of 5000 of 20000
        // gives determinate progress and the text "Ad" followed by the display time of the
        // remaining 15000.
        if (totalPlayDuration <= 0 || currentPlayPosition <= 0 || currentPlayPosition > totalPlayDuration) {
            // If player reports duration of 0, its an ambiguous state where the play duration is not
            // known yet, so just show an indefinite progress
            mAdProgress.setIndeterminate(true);
            mAdTime.setText("Ad");
        } else {
            mAdProgress.setIndeterminate(false);

            mAdProgress.updateProgress(((int) currentPlayPosition), ((int) totalPlayDuration));
            mAdTime.setText("Ad\n" + StringUtils.getDisplayTimeText((int) (totalPlayDuration - currentPlayPosition)));
        }
    }

    @Override
    public void updatePlayingStatus(long currentPlayPosition, long totalPlayDuration) {
        Logger.d(LOG_TAG, "updatePlaybackStatus(): " + mPlaybackStatus);
        if(mPlaybackStatus != PlaybackStatus.PLAYING) {
            showPlayingState();
        }

        // This evaluates as (model video exists and is live) or (stored copy is live), so the
        // stored copy decides when the model returns null.
        if((CurrentVideoModel.getInstance().getCurrentVideo() != null && (CurrentVideoModel.getInstance().getCurrentVideo().isLive()) || mCopyOfCurrentVideoInfo.isLive())) {
            showPlayingLiveStreamState();
        } else {
            showPlayingVODState(currentPlayPosition, totalPlayDuration);
        }
        mPlaybackStatus = PlaybackStatus.PLAYING;
    }

    private void rewind() {
        if (null != mVideoProgressBar) {
            final long BACKWARD_SEEK_INTERVAL_IN_MS = 30 * 1000;
            // Steps back 30000 from the current seek-bar progress, clamped at 0. For example,
            // 45000 becomes 15000, and 10000 becomes 0.
            long seekProgress = Math.max(mVideoProgressBar.mSeekBar.getProgress() - BACKWARD_SEEK_INTERVAL_IN_MS, 0);
            seek(seekProgress);
            // The seek bar is shown in its touched state so the user sees the new position.
            mVideoProgressBar.showTouchedState();
        }
    }

    private void seek(long seekProgress) {
        PlayerCardContract.Controller controller = getCardController();
        if (null != controller) {
            // Does nothing when no controller is attached.
            controller.onSeekVideoPosition(seekProgress);;
        }
    }

    @Override
    public void onSeekBarTouchUpEvent(int position) {
        seek(position);
    }

    /**
     * Sends the stored video copy and the current seek-bar progress to the controller, or progress
     * 0 if the bar is missing.
     */
    private View.OnClickListener mDeviceChangeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.d(LOG_TAG, "Showing device list");
            long seekProgress = 0;
            if(null != mVideoProgressBar) {
                seekProgress = mVideoProgressBar.mSeekBar.getProgress();;
            }

            PlayerCardContract.Controller controller = getCardController();
            if (null != controller) {
                controller.onChangedDeviceClick(mCopyOfCurrentVideoInfo, seekProgress);;
            }
        }
    };

    /**
     * Handle clicks on the remote control buttons
     */
    private View.OnClickListener mOnRemoteControlButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            PlayerCardContract.Controller controller = getCardController();
            int vId = v.getId();

            if (vId == R.id.vzb_player_playButton) {

                // The UI switches before the controller is told. mPlaybackStatus is left as it
                // was, so the next updatePlayingStatus still runs its full setup.
                showPlayingState();
                if(null != controller) {
                    controller.onPlayButtonClick();;
                }
            } else if (vId == R.id.vzb_player_pauseButton) {

                // showPausedStatus also records PAUSED_BY_USER, so a later updatePlayingStatus
                // restores the playing layout.
                showPausedStatus();
                if(null != controller) {
                    controller.onPauseButtonClick();;
                }
            } else if (vId == R.id.vzb_player_stopButton) {

                if(null != controller) {
                    controller.onStopButtonClick();;
                }
            } else if (vId == R.id.vzb_player_rewindButton) {

                rewind();
            }

            // Haptic feedback runs after dispatch for every button, whether or not a controller
            // was attached.
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    };

}
