/*
 * Shows video progress as a SeekBar with a remaining-time label and a "lollipop" thumb label that
 * slides along with the progress. The bar switches between a slim idle look and an enlarged
 * touched look; each touch restarts a Handler timer that returns it to idle after 5000 ms.
 * Playback positions arrive through updateTime(time, duration), but while the user drags
 * (mIsTracking) the SeekBar drives progress instead, and on release the chosen time goes to
 * SeekBarTouchListener. After a seek, playback times that have not yet reached the target are
 * ignored so the bar does not jump back. finishTracking must be called after a drag so that
 * external updates move the bar again.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tv.belsario.R;
import tv.belsario.sdkutils.UiUtils;
import tv.belsario.utils.StringUtils;

/**
 * Seek bar view showing the video progress and the remaining time.
 */
public class BelsarioVideoSeekBar extends RelativeLayout implements View.OnTouchListener {
    private static final String LOG_TAG = BelsarioVideoSeekBar.class.getSimpleName();

    public static final int VIDEO_ON_DEMAND = 0;
    public static final int LIVE_STREAM = 1;
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({VIDEO_ON_DEMAND, LIVE_STREAM})
    public @interface Mode{}

    /**
     * Handler message codes: SHOW schedules DISMISS 5000 ms later, and DISMISS animates back to
     * idle.
     */
    private final int SHOW = 1;
    private final int DISMISS = 2;

    /**
     * Passed only to resize, where any value other than TOUCHED gives the idle height.
     */
    private int IDLE = 1;
    private int TOUCHED = 2;

    /**
     * mIsShowing is true while the touched layout is applied and makes each transition's resize
     * and thumb swap run once. mIsTracking is set when a drag starts and cleared only by
     * finishTracking. mIsClickable is stored by the overridden setClickable and read by
     * onInterceptTouchEvent.
     */
    private boolean mIsShowing;
    private boolean mIsTracking;
    private boolean mIsClickable;

    private View mSeekBarBackground;
    private View mProgressLeaderView;

    public SeekBar mSeekBar;
    private TextView mRemainingTime;

    private RelativeLayout mSeekBarContainer;

    private RelativeLayout mLollipopThumb;
    private TextView mLollipopThumbLabel;
    private View mLollipopThumbStem;

    /**
     * Round thumb shown in the idle state; the touched state swaps it for a transparent drawable.
     */
    private LayerDrawable mRoundThumb;

    private SeekBarTouchListener mCallback;

    private int mCurrentVideoTime;
    /**
     * Both are -1 when no seek is pending; on release they hold the target and the playback time
     * at release.
     */
    private int mSeekToTime = -1;
    private int mSeekFromTime = -1;
    private int mMode = VIDEO_ON_DEMAND;

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Width of this whole layout, not only of the SeekBar.
            final float seekBarWidth = getWidth();
            final ViewGroup.LayoutParams thumbLayoutParams = mLollipopThumb.getLayoutParams();

            // A user drag that begins while idle expands the bar first.
            if (fromUser && !mIsShowing) {
                showTouchedState();
            }

            // Only during a drag does the thumb label follow the drag position; otherwise
            // updateTime(int, int) sets it.
            if (mIsTracking) {
                updateTime(progress);
            }

            if (seekBarWidth > 0) {
                final float offsetWidth;

                // With max 0 this is 0f / 0, which is NaN, and the (int) cast below turns the
                // offset into 0.
                final float progressPercentageFloat = (float) progress / seekBar.getMax();

                // Falls back to 55 dp when the layout params give no positive width, such as
                // MATCH_PARENT or WRAP_CONTENT.
                final float thumbWidth = thumbLayoutParams.width > 0 ? thumbLayoutParams.width : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());

                // Subtracting the thumb width keeps the thumb inside the view. Example: width 1000
                // px, thumb 165 px, progress 300 of 600 gives 835 * 0.5 = 417.5, cast to 417.
                offsetWidth = ((seekBarWidth - thumbWidth) * progressPercentageFloat);

                mLollipopThumb.setTranslationX((int) offsetWidth);
                mLollipopThumb.requestLayout();
            }

            // A full bar gets the elapsed color. The progress != 0 check excludes the empty bar
            // whose max is still 0.
            if (progress == seekBar.getMax() && progress != 0) {
                fillBackground();
            } else {
                mSeekBarBackground.setBackgroundColor(UiUtils.resolveColorFromAttr(getContext(), R.attr.vzb_player_seekBarRemainingColor));
                mSeekBarBackground.requestLayout();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mIsTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The last time passed to updateTime becomes the seek origin, later used to tell when
            // playback has caught up.
            mSeekFromTime = mCurrentVideoTime;
            mSeekToTime = seekBar.getProgress();
            // A drop at the very end is pulled back by 5000 progress units, but not below 0. For
            // example, with max 600000 the seek goes to 595000.
            if (mSeekToTime == seekBar.getMax()) {
                mSeekToTime = Math.max(0, mSeekToTime - 5000);
            }
            // With duration 0, getRemainingTime returns the plain time at release, not a negative
            // remaining time.
            mRemainingTime.setText(getRemainingTime(mSeekFromTime, 0));
            mSeekBar.setProgress(mSeekToTime);
            // setCallback must have been called before the first drag ends.
            mCallback.onSeekBarTouchUpEvent(mSeekToTime);
        }
    };

    /**
     * Built without a Looper argument, so messages run on the thread that constructs the view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW:
                    // showTouchedState removes any pending DISMISS before sending SHOW, so every
                    // touch restarts the 5 s countdown.
                    mHandler.sendEmptyMessageDelayed(DISMISS, 5000);
                    break;

                case DISMISS:
                    showIdleState(true);
                    break;

                default:
                    break;
            }
        }
    };

    public BelsarioVideoSeekBar(Context context) {
        super(context);
        init();
    }

    public BelsarioVideoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BelsarioVideoSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * --------------------------------------------------------------------------------------------
     * Constructors and init
     * --------------------------------------------------------------------------------------------
     */

    /**
     * Initializes the view associated with this seekbar and
     * connects the listeners to subsequent views associated
     * with this seekbar.
     */
    private void init() {

        View rootView = inflate(getContext(), R.layout.vzb_view_video_seekbar_classic, this);

        mRemainingTime = (TextView) rootView.findViewById(R.id.end_time);
        mSeekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
        mSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        mSeekBarBackground = rootView.findViewById(R.id.seekBar_background);
        mSeekBarBackground.setBackgroundColor(UiUtils.resolveColorFromAttr(getContext(), R.attr.vzb_player_seekBarRemainingColor));
        mProgressLeaderView = rootView.findViewById(R.id.progressLeader);
        mSeekBarContainer = (RelativeLayout) rootView.findViewById(R.id.seekBar_container);
        mLollipopThumb = (RelativeLayout) rootView.findViewById(R.id.lollipop_thumb_root);
        mLollipopThumbLabel = (TextView) rootView.findViewById(R.id.lollipop_thumb_timer);
        mLollipopThumbLabel.setVisibility(GONE);
        mLollipopThumbStem = rootView.findViewById(R.id.lollipop_thumb_stem);
        mLollipopThumbStem.setVisibility(GONE);

        // Kept in a field so showIdleState can put it back after the touched state.
        mRoundThumb = (LayerDrawable) getResources().getDrawable(R.drawable.vzb_player_seekbar_thumb_round);
        setTint();
        mSeekBar.setThumb(mRoundThumb);

        // Empty until updateTime supplies a duration; the layout editor gets a half-filled sample
        // instead.
        mSeekBar.setMax(0);
        mSeekBar.setProgress(0);
        mSeekBar.setSecondaryProgress(0);

        if (isInEditMode()) {
            mSeekBar.setMax(10);
            mSeekBar.setProgress(5);
        } else {
            // mIsShowing is still false here, so this only resets the alpha values.
            showIdleState(false);
        }

    }

    /**
     * --------------------------------------------------------------------------------------------
     * Public Interface
     * --------------------------------------------------------------------------------------------
     */

    public void setCallback(SeekBarTouchListener callback) {
        mCallback = callback;
    }

    // TODO: need to think about how we set this. essentially we need a "video time" class which
    // has a couple of overloads.
    public void setMode(@Mode int mode) {
        mMode = mode;
        switch (mode) {
            case VIDEO_ON_DEMAND:
                // On-demand mode resets the label and allows touches again.
                mRemainingTime.setText("00:00");
                setClickable(true);
                break;
            case LIVE_STREAM:
                mRemainingTime.setText("LIVE STREAM");
                // Max 1 with progress 1 makes the bar look full. setClickable(false) makes
                // onInterceptTouchEvent take all touches.
                mSeekBar.setMax(1);
                mSeekBar.setProgress(1);
                fillBackground();
                setClickable(false);
                break;
        }
    }

    @Mode
    public int getMode() {
        return mMode;
    }

    private void setTint() {
        int tintColor = UiUtils.resolveColorFromAttr(getContext(), R.attr.vzb_player_seekBarElapsedColor);

        // The elapsed color is applied to the progress drawable, the round thumb's layer and the
        // leader view. The cast relies on the layout's progress drawable being a LayerDrawable.
        Drawable backgroundDrawable = mSeekBar.getProgressDrawable();
        ((LayerDrawable) backgroundDrawable).setColorFilter(tintColor,
                PorterDuff.Mode.SRC_ATOP);

        mRoundThumb.findDrawableByLayerId(R.id.seekbar_thumb).
                setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);

        mProgressLeaderView.setBackgroundColor(tintColor);
    }

    /**
     * Shows the idle state with low opacity for cases that the ad
     * player needs to show the progress.
     */
    public void showAdState() {
        showIdleState(true);
        // This second alpha target on the same animator takes over from the 1f set by
        // animateToIdle, so the bar fades to 0.1.
        animate().alpha(0.1f);
    }

    /**
     * Shows the touched state for the seekbar which will animate the alpha
     * of the seekbar to full opacity. After 5 seconds, the seekbar will be
     * reverted to its idle state. Please ensure that #finishTracking is called
     * after moving on from this state.
     */
    public void showTouchedState() {

        mRemainingTime.setVisibility(View.VISIBLE);

        if (!mIsShowing) {
            resize(TOUCHED);

            // The thumb is hidden while touched because the lollipop thumb marks the position
            // instead.
            mSeekBar.setThumb(getResources().getDrawable(android.R.color.transparent));
            mSeekBar.requestLayout();

            mIsShowing = true;

            setFocusableInTouchMode(true);
            setClickable(true);

            mRemainingTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Dark text when touched; showIdleState sets light text.
            mRemainingTime.setTextColor(Color.parseColor("#BB000000"));

        }

        animateToTouched();

        mHandler.removeMessages(DISMISS);
        mHandler.sendEmptyMessage(SHOW);

    }

    /**
     * Returns the view to the slim idle state, optionally animated.
     * showTouchedState() can be called to reveal the view to the user.
     */
    public void showIdleState(boolean animate) {


        if (animate) {
            animateToIdle();
        } else {
            setAlpha(1f);
            mSeekBar.setAlpha(1f);
            // The background is dimmed unless the bar is full; the progress == 0 check covers the
            // initial max 0 bar.
            if (mSeekBar.getProgress() < mSeekBar.getMax() || mSeekBar.getProgress() == 0) {
                mSeekBarBackground.setAlpha(.45f);
            }
        }

        if (mIsShowing) {

            resize(IDLE);

            mSeekBar.setThumb(mRoundThumb);
            mSeekBar.requestLayout();

            mIsShowing = false;

            setFocusableInTouchMode(false);
            setClickable(false);

            mRemainingTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            mRemainingTime.setTextColor(Color.parseColor("#BBFFFFFF"));

        }
    }

    public void finishTracking() {
        mIsTracking = false;
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * PRIVATE METHODS
     */

    /**
     * Resizes the views from touch state to the idle state
     *
     * @param state
     */
    private void resize(int state) {

        final int resizeDpValue;
        // The value is converted with COMPLEX_UNIT_SP, so the height follows the user's text
        // scale.
        if (state == TOUCHED) {
            resizeDpValue = 20;
        } else {
            resizeDpValue = 12;
        }

        mSeekBarContainer.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, resizeDpValue, getResources().getDisplayMetrics());
        mSeekBarContainer.requestLayout();
    }

    /**
     * Fills the background seekbar to the primary color
     */
    private void fillBackground() {
        mSeekBarBackground.setBackgroundColor(UiUtils.resolveColorFromAttr(getContext(), R.attr.vzb_player_seekBarElapsedColor));
        mSeekBarBackground.setAlpha(1f);
        mSeekBarBackground.requestLayout();
    }

    /**
     * An animation for transitioning to the touched state. See #showTouchedState for more information.
     */
    private void animateToTouched() {

        animate().alpha(1f);
        mSeekBar.animate().alpha(1f);
        mSeekBarBackground.animate().alpha(1f);
        mLollipopThumbLabel.setVisibility(VISIBLE);
        mLollipopThumbLabel.animate().alpha(1f).scaleY(1).scaleX(1);
        mLollipopThumbStem.setVisibility(VISIBLE);
        // The stem grows 400 ms after the label starts appearing.
        mLollipopThumbStem.animate().alpha(1f).scaleY(1).setStartDelay(400).setInterpolator(new DecelerateInterpolator());

    }

    /**
     * An animation for transitioning to the idle state. See #showIdleState for more info.
     */
    private void animateToIdle() {

        animate().alpha(1f);
        mSeekBar.animate().alpha(1f);
        if (mSeekBar.getProgress() < mSeekBar.getMax() || mSeekBar.getProgress() == 0) {
            mSeekBarBackground.animate().alpha(.45f);
        }
        // The stem collapses over 300 ms, and the label starts shrinking after that delay, so the
        // two hide in sequence.
        mLollipopThumbStem.animate().alpha(0f).scaleY(0).setStartDelay(0).setDuration(300);
        mLollipopThumbLabel.animate().alpha(0f).scaleY(0).scaleX(0).setStartDelay(300);

    }

    /**
     * This only records the flag and does not call super, so View's own clickable property is
     * unchanged.
     */
    @Override
    public void setClickable(boolean clickable) {
        mIsClickable = clickable;
    }

    public void updateTime(int time, int duration) {

        // Stored even when not positive, so a later release still has a seek origin.
        mCurrentVideoTime = time;
        if (time <= 0) {
            return;
        }
        if (!mIsTracking) {
            // While a seek is pending, the label shows the target, and playback times on the wrong
            // side are dropped. Example: seek from 100000 to 300000 drops time 120000, and time
            // 300500 clears the pending seek. Seek from 300000 to 100000 drops 310000, and 101000
            // clears it.
            if (mSeekToTime > -1) {
                mRemainingTime.setText(getRemainingTime(mSeekToTime, duration));
                if (mSeekToTime > mSeekFromTime && time < mSeekToTime) {
                    return;
                } else if (mSeekFromTime > mSeekToTime && time >= mSeekFromTime) {
                    return;
                } else {
                    mSeekToTime = -1;
                    mSeekFromTime = -1;
                }
            }

            mSeekBar.setMax(duration);
            mSeekBar.setProgress(time);
            mLollipopThumbLabel.setText(StringUtils.getDisplayTimeText(time));
        }

        // This runs even during a drag, so the label follows playback while the thumb follows the
        // finger.
        mRemainingTime.setText(getRemainingTime(time, duration));
    }

    /**
     * Called only from onProgressChanged during a drag, with the SeekBar's progress value.
     */
    private void updateTime(int timeRemaining) {
        mSeekBar.setProgress(timeRemaining);
        mLollipopThumbLabel.setText(StringUtils.getDisplayTimeText(timeRemaining));
    }

    /**
     * A positive duration gives a negative remaining time: duration 600000 and time 450000 give
     * "-" plus the text for 150000. Otherwise the elapsed time is shown.
     */
    private String getRemainingTime(int time, int duration) {
        if (duration > 0) {
            return "-" + StringUtils.getDisplayTimeText(duration - time);
        } else {
            return StringUtils.getDisplayTimeText(time);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true keeps child views, including the SeekBar, from receiving touches while
        // not clickable.
        return !mIsClickable;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes the event only in live stream mode.
        return mMode == LIVE_STREAM;
    }

    /**
     * Callback interface to handle interactions
     * with the timer itself.
     */
    public interface SeekBarTouchListener {
        /**
         * Receives the seek target in SeekBar progress units, the same units as the times passed
         * to updateTime.
         */
        void onSeekBarTouchUpEvent(int time);
    }
}
