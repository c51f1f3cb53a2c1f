/*
 * A FrameLayout that inflates a fixed layout holding four slot buttons and one play/pause button.
 * It fills the slots from an integer array resource, picking one of two arrays depending on
 * whether the connected device supports closed captions. Clicks are forwarded to an
 * OnVideoControlButtonClickListener. Each updateStatus call rebuilds the slots if the chosen array
 * changed, enables or disables buttons according to the status string, resyncs the closed-caption
 * toggle and applies live restrictions. Seek targets are computed from the most recent status. The
 * map of buttons must exist before init runs, because attribute parsing already builds the slots.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

/**
 * A FrameLayout to encapsulate "common" video player controls such as play/pause, rewind,
 * fast-forward and closed captions. The buttons to show is inflated from an array resource.
 */
public class PlaybackControlsView extends FrameLayout implements VideoControlWidget {

    // ----------------------------------
    // Constants
    // ----------------------------------

    private static final String LOG_TAG = "PlayerControlsView";

    /**
     * Subtracted from the last reported position when rewinding; the button names and
     * accessibility strings treat 30 * 1000 as thirty seconds.
     */
    private static final long REWIND = 30 * 1000;
    /**
     * Added to the last reported position when fast-forwarding, with the result capped at the
     * reported duration.
     */
    private static final long FFWD = 30 * 1000;


    // ----------------------------------
    // Members
    // ----------------------------------

    private int mButtonArrayDefaultResId;
    /**
     * Holds -1 when the style does not set this attribute; getButtonArrayResourceId then
     * substitutes the SDK default array.
     */
    private int mButtonArrayCCSupportedResId;
    /**
     * The array last applied to the slots, initially 0. updateButtonLayout compares against it so
     * that the slots are rebuilt only when the selected array changes.
     */
    private int mCurrentButtonArrayResId;

    /**
     * Map button id to their appropriate View reference.
     *
     * mButtonMap.get(R.id.vzb_player_control_button_rewind_30_seconds); returns a
     * reference to the rewind (-30 seconds) button ImageButton View.
     */
    private HashMap<Integer, BelsarioImageButton> mButtonMap;

    /**
     * The four configurable slots, filled in order from entries 0 to 3 of the button array; the
     * play/pause button is separate and is never reassigned.
     */
    private BelsarioImageButton mButton1;
    private BelsarioImageButton mButton2;
    private BelsarioImageButton mPlayPauseButton;
    private BelsarioImageButton mButton3;
    private BelsarioImageButton mButton4;

    /**
     * Drawables from the style attributes; each one stays null when not set, and the matching SDK
     * drawable is used in its place.
     */
    private Drawable mPlayButtonDrawable;
    private Drawable mPauseButtonDrawable;
    private Drawable mStopButtonDrawable;
    private Drawable mRewindButtonDrawable;
    private Drawable mFastForwardButtonDrawable;
    private Drawable mClosedCaptionsButtonDrawable;
    /**
     * When true, live content leaves the play/pause button disabled; when false, live content
     * disables only the seek buttons.
     */
    private boolean mShouldDisablePlayPauseButtonForLive;

    /**
     * The local closed-caption state. It is kept so it can be toggled on click and reapplied to a
     * newly built caption button after the layout changes.
     */
    private boolean mIsCCActive;

    /**
     * Starts as an empty message so that seek clicks before the first status update read a real
     * object and never null; volatile because updateStatus replaces it while click listeners read
     * it.
     */
    private volatile VideoStatusMessage mVideoStatus = new VideoStatusMessage();
    private OnVideoControlButtonClickListener mOnVideoControlButtonClickListener;


    // ----------------------------------
    // Constructor
    // ----------------------------------

    public PlaybackControlsView(Context context) {
        // Chains with no attributes, so only the default style attribute supplies values.
        this(context, null);
    }

    public PlaybackControlsView(Context context, AttributeSet attrs) {
        // Uses vzb_playerControlsViewStyle as the default style attribute, so a theme can style
        // every instance of this view.
        this(context, attrs, R.attr.vzb_playerControlsViewStyle);
    }

    public PlaybackControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Must be created before init, because applyAttributeSet calls updateButtonLayout, which
        // fills this map.
        mButtonMap = new HashMap<>();
        init(context, attrs, defStyleAttr, 0);
    }


    /**
     * Order matters: the layout must be inflated and the slot views found before attributes are
     * applied, since that step writes drawables and listeners into them. setPlaying(true) then
     * gives play/pause an initial pause icon.
     */
    private void init(Context ctx, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        LayoutInflater inflater = LayoutInflater.from(ctx);
        inflater.inflate(R.layout.vzb_view_player_controls, this);

        mButton1 = (BelsarioImageButton) findViewById(R.id.playerControls_button1);
        mButton2 = (BelsarioImageButton) findViewById(R.id.playerControls_button2);
        mPlayPauseButton = (BelsarioImageButton) findViewById(R.id.vzb_player_control_button_play_pause);
        mButton3 = (BelsarioImageButton) findViewById(R.id.playerControls_button3);
        mButton4 = (BelsarioImageButton) findViewById(R.id.playerControls_button4);

        applyAttributeSet(ctx, attrs, defStyleAttr, defStyleRes);

        setPlaying(true);
    }

    private void applyAttributeSet(Context ctx, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Resources.Theme theme = ctx.getTheme();
        // Resolves attributes from the XML, then the default style attribute, then defStyleRes;
        // this class always passes 0 for defStyleRes.
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.VZBPlayerControlsView, defStyleAttr, defStyleRes);

        // -1 marks that an array was not specified, so fallback to the default array can be
        // detected later.
        mButtonArrayDefaultResId = mButtonArrayCCSupportedResId = -1;
        int indexCount = typedArray.getIndexCount();
        // Walks only the attributes actually present in the TypedArray, so fields for absent
        // attributes keep their initial values.
        for (int idx = 0; idx < indexCount; idx++) {
            int attr = typedArray.getIndex(idx);
            if (R.styleable.VZBPlayerControlsView_vzb_playerControlButtons == attr) {
                mButtonArrayDefaultResId = typedArray.getResourceId(attr, -1);
            } else if (R.styleable.VZBPlayerControlsView_vzb_playerControlButtonsCCSupported == attr) {
                mButtonArrayCCSupportedResId = typedArray.getResourceId(attr, -1);
            } else if (R.styleable.VZBPlayerControlsView_vzb_playButtonDrawable == attr) {
                mPlayButtonDrawable = typedArray.getDrawable(attr);
            } else if (R.styleable.VZBPlayerControlsView_vzb_pauseButtonDrawable == attr) {
                mPauseButtonDrawable = typedArray.getDrawable(attr);
            } else if (R.styleable.VZBPlayerControlsView_vzb_stopButtonDrawable == attr) {
                mStopButtonDrawable = typedArray.getDrawable(attr);
            } else if (R.styleable.VZBPlayerControlsView_vzb_rewindButtonDrawable == attr) {
                mRewindButtonDrawable = typedArray.getDrawable(attr);
            } else if (R.styleable.VZBPlayerControlsView_vzb_fastForwardButtonDrawable == attr) {
                mFastForwardButtonDrawable = typedArray.getDrawable(attr);
            } else if (R.styleable.VZBPlayerControlsView_vzb_closedCaptionsButtonDrawable == attr) {
                mClosedCaptionsButtonDrawable = typedArray.getDrawable(attr);
            } else if (R.styleable.VZBPlayerControlsView_vzb_disablePlayPauseButtonForLive == attr) {
                mShouldDisablePlayPauseButtonForLive = typedArray.getBoolean(attr, false);
            }
        }

        // Recycled before building the buttons; the drawables have already been read out.
        typedArray.recycle();

        // Builds the slots with the drawables just read, then disables captions and seek/play
        // buttons until a status update enables them.
        updateButtonLayout();
        enableClosedCaptions(false);
        enableButtons(false);

        setAccessibilityValues();
    }

    /**
     * Called at construction and on every status update. The connected device can change at any
     * time, which changes whether the CC-supported array applies.
     */
    private void updateButtonLayout() {
        int buttonArrayResId = getButtonArrayResourceId(null);
        // Set up buttons only if specified array id changed
        if (buttonArrayResId != mCurrentButtonArrayResId) {
            mCurrentButtonArrayResId = buttonArrayResId;
            setupButtonsFromResourceArray(mCurrentButtonArrayResId);
            setAccessibilityValues();
            // Reapplies the remembered caption state to the caption button in the new layout,
            // since that button may sit in a different slot or be newly created.
            setClosedCaptions(mIsCCActive);
        }
    }

    /**
     * Entry i of the array configures slot i. For example, the edit-mode array [empty, rewind,
     * stop, empty] hides slots 1 and 4 and makes slot 2 rewind and slot 3 stop. Slots beyond the
     * array length, and entries matching no known id, keep whatever they showed before.
     */
    private void setupButtonsFromResourceArray(int buttonArrayResId) {
        if (-1 == buttonArrayResId) {
            buttonArrayResId = R.array.belsario_player_control_buttons_default;
        }

        int[] idArray = getButtonResourceArray(buttonArrayResId);
        BelsarioImageButton[] slots = new BelsarioImageButton[]{
                mButton1, mButton2, mButton3, mButton4
        };

        // Cleared so that enableButtons and enableClosedCaptions touch only buttons present in the
        // current array. If an id appears twice, the later slot replaces the earlier one in the
        // map.
        mButtonMap.clear();

        for (int i=0; i<slots.length; i++) {
            // check validity of index
            if (i >= idArray.length) {
                continue;
            }

            int buttonResId = idArray[i];
            BelsarioImageButton targetView = slots[i];

            if (R.id.vzb_player_control_button_empty == buttonResId) {
                // GONE removes the slot from layout, and the cleared listener ensures a hidden
                // slot from an earlier layout cannot still fire its old action.
                targetView.setVisibility(View.GONE);
                targetView.setImageDrawable(null);
                targetView.setOnClickListener(null);
            } else if (R.id.vzb_player_control_button_forward_30_seconds == buttonResId) {
                mButtonMap.put(R.id.vzb_player_control_button_forward_30_seconds, targetView);
                targetView.setImageDrawable((null != mFastForwardButtonDrawable) ? mFastForwardButtonDrawable :
                        ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_ffwd));
                targetView.setOnClickListener(mFastForwardButtonClickListener);
                targetView.setVisibility(View.VISIBLE);
            } else if (R.id.vzb_player_control_button_rewind_30_seconds == buttonResId) {
                mButtonMap.put(R.id.vzb_player_control_button_rewind_30_seconds, targetView);
                targetView.setId(R.id.vzb_player_control_button_rewind_30_seconds);
                targetView.setImageDrawable((null != mRewindButtonDrawable) ? mRewindButtonDrawable :
                        ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_rewind));
                targetView.setOnClickListener(mRewindButtonClickListener);
                targetView.setVisibility(View.VISIBLE);
            } else if (R.id.vzb_player_control_button_stop == buttonResId) {
                mButtonMap.put(R.id.vzb_player_control_button_stop, targetView);
                targetView.setId(R.id.vzb_player_control_button_stop);
                targetView.setImageDrawable((null != mStopButtonDrawable) ? mStopButtonDrawable :
                        ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_stop));
                targetView.setOnClickListener(mStopButtonClickListener);
                targetView.setVisibility(View.VISIBLE);
            } else if (R.id.vzb_player_control_button_closed_captions == buttonResId) {
                mButtonMap.put(R.id.vzb_player_control_button_closed_captions, targetView);
                targetView.setId(R.id.vzb_player_control_button_closed_captions);
                targetView.setImageDrawable((null != mClosedCaptionsButtonDrawable) ? mClosedCaptionsButtonDrawable :
                        ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_closed_captions));
                targetView.setOnClickListener(mClosedCaptionsButtonClickListener);
                targetView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets descriptions only for forward, rewind and stop. The caption button's description
     * depends on its state and is set in setClosedCaptions, and play/pause is handled in
     * setPlaying.
     */
    private void setAccessibilityValues() {
        for (Integer key : mButtonMap.keySet()) {
            View v = mButtonMap.get(key);

            if (R.id.vzb_player_control_button_forward_30_seconds == key) {
                v.setContentDescription(getResources().getString(R.string.vzb_accessibility_forward_30_seconds));
            } else if (R.id.vzb_player_control_button_rewind_30_seconds == key) {
                v.setContentDescription(getResources().getString(R.string.vzb_accessibility_rewind_30_seconds));
            } else if (R.id.vzb_player_control_button_stop == key) {
                v.setContentDescription(getResources().getString(R.string.vzb_accessibility_stop));
            }
        }
    }

    /**
     * Captions count as supported only when a device is connected, its controller supports
     * captions and its device config enables them; otherwise the default array is used. If the
     * chosen array was never specified, the SDK default array is returned, so the result is never
     * -1.
     */
    private int getButtonArrayResourceId(VideoStatusMessage videoStatus) {
        final DeviceInstance connectedDevice = CurrentDeviceModelFactory.getInstance().getConnectedDevice();
        final DeviceType deviceType = (null != connectedDevice) ?
                connectedDevice.getDeviceType() : null;
        final DeviceController deviceController = (null != connectedDevice) ?
                connectedDevice.mDeviceController : null;

        boolean isCCEnabled = null != deviceType &&
                null != deviceController &&
                deviceController.supportsClosedCaptions() &&
                deviceType.getDeviceConfig().isCCEnabled();

        // Select buttonArrayId based on whether cc is enabled or not
        int buttonArrayResId = isCCEnabled ? mButtonArrayCCSupportedResId : mButtonArrayDefaultResId;
        if (-1 == buttonArrayResId) {
            buttonArrayResId = R.array.belsario_player_control_buttons_default;
        }

        return buttonArrayResId;
    }

    /**
     * Reads the array as resource ids; any entry that is not a resource reference becomes the
     * empty-button id, which hides that slot.
     */
    private int[] getButtonResourceArray(int buttonArrayResId) {
        int[] array = null;

        // The layout designer has no Belsario context, so a fixed sample array is shown instead.
        if (this.isInEditMode()) {
            // To show up in the designer for layout
            array = new int[] {
                    R.id.vzb_player_control_button_empty,
                    R.id.vzb_player_control_button_rewind_30_seconds,
                    R.id.vzb_player_control_button_stop,
                    R.id.vzb_player_control_button_empty
            };
        } else {
            TypedArray ta;
            try {
                // Looks up the array in the host application's resources first, so an app can
                // supply its own button arrays.
                Context appContext = BelsarioContext.getInstance().getApplicationContext();
                ta = appContext.getResources().obtainTypedArray(buttonArrayResId);
            } catch(Exception ex) {
                // fallback to Belsario SDK resources to default layouts
                Logger.w(LOG_TAG, "Button array not specified in application's resources, defaulting to Belsario SDK's resources");
                // Falls back to this view's own context resources when the application lookup
                // throws.
                ta = getContext().getResources().obtainTypedArray(buttonArrayResId);
            }

            array = new int[ta.length()];
            for (int i = 0; i < ta.length(); i++) {
                array[i] = ta.getResourceId(i, R.id.vzb_player_control_button_empty);
            }

            ta.recycle();
        }

        return array;
    }


    public void setOnVideoControlButtonClickListener(OnVideoControlButtonClickListener listener) {
        mOnVideoControlButtonClickListener = listener;
    }

    /**
     * The button shows the action it would perform: while playing it shows pause and wires the
     * pause listener, and while paused it shows play.
     */
    public void setPlaying(boolean isPlaying) {
        if (isPlaying) {
            mPlayPauseButton.setImageDrawable((null != mPauseButtonDrawable) ? mPauseButtonDrawable :
                    ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_pause));
            mPlayPauseButton.setOnClickListener(mPauseButtonClickListener);
            mPlayPauseButton.setContentDescription(getResources().getString(R.string.vzb_accessibility_pause));
        } else {
            mPlayPauseButton.setImageDrawable((null != mPlayButtonDrawable) ? mPlayButtonDrawable :
                    ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_play));
            mPlayPauseButton.setOnClickListener(mPlayButtonClickListener);
            mPlayPauseButton.setContentDescription(getResources().getString(R.string.vzb_accessibility_play));
        }
    }

    /**
     * Does nothing when the current array has no caption button. The second argument is passed
     * through to BelsarioImageButton unchanged.
     */
    public void enableClosedCaptions(boolean available) {
        BelsarioImageButton cc = mButtonMap.get(R.id.vzb_player_control_button_closed_captions);
        if (null != cc) {
            cc.setEnabled(available, 0);
        }
    }

    /**
     * The state is stored even when no caption button exists, so a later layout that adds one
     * picks it up through updateButtonLayout.
     */
    public void setClosedCaptions(boolean on) {
        mIsCCActive = on;

        BelsarioImageButton cc = mButtonMap.get(R.id.vzb_player_control_button_closed_captions);
        if (null != cc) {
            cc.setChecked(mIsCCActive);

            if (mIsCCActive) {
                cc.setContentDescription(getResources().getString(R.string.vzb_accessibility_disable_closed_captions));
            } else {
                cc.setContentDescription(getResources().getString(R.string.vzb_accessibility_enable_closed_captions));
            }
        }
    }

    @Override
    public void updateStatus(VideoStatusMessage status) {
        // A null status is ignored and leaves the previous status, layout and button states as
        // they were.
        if (null == status) {
            return;
        }

        mVideoStatus = status;

        // Just to be sure
        updateButtonLayout();

        // User or unknown pauses enable the controls and switch the button to play. Ad pauses and
        // loading disable everything and return early, skipping the caption sync and live check.
        // Any other status is treated as playing.
        if ("PAUSED_BY_USER".equals(status.getVideoStatus()) ||
                "PAUSED_BY_UNKNOWN".equals(status.getVideoStatus())) {
            enableButtons(true);
            setPlaying(false);
        } else if ("PAUSED_BY_AD".equals(status.getVideoStatus()) ||
                "LOADING".equals(status.getVideoStatus())) {
                enableButtons(false);
                enableClosedCaptions(false);
                return;
        } else {
            enableButtons(true);
            setPlaying(true);
        }

        // The caption button is enabled only if the status reports available tracks, and it shows
        // as on whenever a current text track exists.
        enableClosedCaptions(status.getClosedCaptions().areTracksAvailable());
        setClosedCaptions(null != status.getClosedCaptions().getCurrentTextTrack());

        // Live is detected either from the current video model or from the status itself; either
        // one applies the live restrictions after the normal enabling above.
        if ((null != CurrentVideoModel.getInstance().getCurrentVideo() && CurrentVideoModel.getInstance().getCurrentVideo().isLive()) || mVideoStatus.isLive()) {
            disableButtonsForLive();
        }
    }

    /**
     * Affects rewind, fast-forward and play/pause only; stop and caption buttons keep their
     * enabled state.
     */
    private void enableButtons(boolean enabled) {
        if (mButtonMap.containsKey(R.id.vzb_player_control_button_rewind_30_seconds)) {
            mButtonMap.get(R.id.vzb_player_control_button_rewind_30_seconds).setEnabled(enabled, 0);
        }

        if (mButtonMap.containsKey(R.id.vzb_player_control_button_forward_30_seconds)) {
            mButtonMap.get(R.id.vzb_player_control_button_forward_30_seconds).setEnabled(enabled, 0);
        }

        mPlayPauseButton.setEnabled(enabled, 0);
    }

    /**
     * Disables seeking, then enables play/pause again unless the style asked for it to be disabled
     * on live content.
     */
    private void disableButtonsForLive() {
        enableButtons(false);
        mPlayPauseButton.setEnabled(!mShouldDisablePlayPauseButtonForLive, 0);
    }

    private View.OnClickListener mRewindButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Seeks back from the last reported position, clamped at 0. For example, position
            // 45000 seeks to 15000, while 12000 seeks to 0 instead of -18000.
            if (null != mOnVideoControlButtonClickListener) {
                mOnVideoControlButtonClickListener.onSeek(
                        Math.max(0, mVideoStatus.getVideoPosition() - REWIND));
            }
        }
    };

    private View.OnClickListener mFastForwardButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (null != mOnVideoControlButtonClickListener) {
                // Seeks forward, capped at the reported duration. For example, position 100000
                // with duration 120000 seeks to 120000, not 130000.
                mOnVideoControlButtonClickListener.onSeek(
                        Math.min(mVideoStatus.getVideoPosition() + FFWD, mVideoStatus.getVideoDuration()));
            }
        }
    };

    private View.OnClickListener mPauseButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (null != mOnVideoControlButtonClickListener) {
                mOnVideoControlButtonClickListener.onPauseButtonClick();
            }
            // Flips the icon right away without waiting for a status update; the next updateStatus
            // sets it again from the actual player state.
            setPlaying(false);
        }
    };

    private View.OnClickListener mPlayButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (null != mOnVideoControlButtonClickListener) {
                mOnVideoControlButtonClickListener.onPlayButtonClick();
            }
            setPlaying(true);
        }
    };

    private View.OnClickListener mStopButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (null != mOnVideoControlButtonClickListener) {
                mOnVideoControlButtonClickListener.onStopButtonClick();
            }
        }
    };

    private View.OnClickListener mClosedCaptionsButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The state is toggled before the listener is notified, so the callback receives the
            // new value: pressing while off reports true.
            setClosedCaptions(!mIsCCActive);

            if (null != mOnVideoControlButtonClickListener) {
                mOnVideoControlButtonClickListener.onClosedCaptionsButtonClick(mIsCCActive);
            }
        }
    };


    /**
     * Callbacks for button presses. onSeek receives an absolute target position in the same unit
     * as the status message's position and duration, never a relative offset.
     */
    public interface OnVideoControlButtonClickListener {
        public void onPauseButtonClick();

        public void onPlayButtonClick();

        public void onStopButtonClick();

        public void onSeek(long position);

        public void onClosedCaptionsButtonClick(boolean isCCActive);

    }
}
