/*
 * Video position control: a seek bar with a time label that follows the thumb and sits above the
 * bar. updateStatus pushes playback status from status messages into the bar, unless the user is
 * dragging it. A finished drag is reported through OnVideoPositionChangeListener. The seek bar
 * callback works out the label's x coordinate and saves it in a field. onLayout then uses that
 * field to place the label by hand, which overrides where the ConstraintLayout put it. onMeasure
 * sets the bar to the full padded width and sizes the view from the label and bar heights.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import tv.belsario.R;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;
import tv.belsario.utils.StringUtils;

public class VideoControlSeekBarV3 extends ConstraintLayout implements VideoControlWidget {

    // ----------------------------------------------------------------------
    // ----- Interfaces
    // ----------------------------------------------------------------------

    /**
     * Interface for callback to be invoked when position is changed.
     */
    public interface OnVideoPositionChangeListener {

        /**
         * Receives the seek bar's progress when the user lets go of the thumb, in the same units
         * that updateStatus used for max and progress.
         */
        void onPositionChanged(long position);
    }

    // ----------------------------------------------------------------------
    // ----- Constants
    // ----------------------------------------------------------------------

    private static final String LOG_TAG = "VideoControlSeekBarV3";

    // ----------------------------------------------------------------------
    // ----- Private data members
    // ----------------------------------------------------------------------

    private BelsarioSeekBar mSeekBar;
    private BelsarioTextView mPositionLabel;

    /**
     * True while the user is dragging. While it is set, updateStatus leaves the bar and label
     * alone so the drag is not overwritten. An ad pause or a live stream clears it.
     */
    private boolean mIsTracking;

    private OnVideoPositionChangeListener mOnVideoPositionChangeListener;

    /**
     * Written by onProgressChanged in this view's coordinate space, taken from the seek bar's
     * getX, and read by onLayout. A new value only takes effect on the next layout pass.
     */
    private float positionLabelX; // used to position the time label above the SeekBar

    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener =
            new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Replaces a max of 0 with 1, so the ratio below never divides by zero.
                    int seekbarMax = seekBar.getMax() > 0? seekBar.getMax() : 1;
                    float progressRatio = (seekBar.getProgress() * 1.0f)/seekbarMax;
                    float thumbOffset = seekBar.getThumbOffset();

                    // The thumb's centre moves along the bar width minus one thumb offset at each
                    // end. Example: width 500 and offset 20 give a track of 460.
                    int seekbarLineWidth = seekBar.getMeasuredWidth() - (int)(2 * thumbOffset);
                    int thumbPositionRelativeToLine = (int)(seekbarLineWidth * progressRatio);
                    int positionLabelWidth = mPositionLabel.getMeasuredWidth();
                    float positionLabelHalfWidth = ((positionLabelWidth * 1.f)/2);
                    // The x value is worked out with seekBar.getX(), so the result is in the
                    // parent's coordinates, the same ones onLayout uses.
                    float seekBarLeftX = seekBar.getX();

                    // place position label in the correct position
                    positionLabelX = seekBarLeftX + thumbOffset +
                            thumbPositionRelativeToLine - positionLabelHalfWidth;

                    // check borders
                    positionLabelX = Math.max(positionLabelX, seekBarLeftX);
                    // Clamp example: bar at x 16, width 500, label width 60. At progress 0 the raw
                    // x is 16+20+0-30=6, raised to 16. At full progress it is 16+20+460-30=466,
                    // and 466+60=526 is over 516, so it becomes 456.
                    float seekBarRightX = seekBarLeftX + seekBar.getMeasuredWidth();
                    if (positionLabelX + positionLabelWidth > seekBarRightX) {
                        positionLabelX = seekBarRightX - positionLabelWidth;
                    }

                    Logger.d(LOG_TAG, "onProgressChanged position = " + progress + "\n" +
                            "seekbarMax = " + seekbarMax + "\n" +
                            "progressRatio = " + progressRatio + "\n" +
                            "seekbarLineWidth = " + seekbarLineWidth + "\n" +
                            "thumbPositionRelativeToLine = " + thumbPositionRelativeToLine + "\n" +
                            "thumbOffset = " + thumbOffset + "\n" +
                            "positionLabelHalfWidth = " + positionLabelHalfWidth + "\n" +
                            "positionLabelX = " + positionLabelX);

                    // The label text changes here only while the user drags; programmatic progress
                    // gets its text from updateStatus.
                    if (fromUser) {
                        mPositionLabel.setText((StringUtils.getDisplayTimeText(progress)));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                    mIsTracking = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    mIsTracking = false;

                    // Notify listener of position change
                    if (null != mOnVideoPositionChangeListener) {
                        // The listener is called only when a drag ends, not during it, so only the
                        // final position is reported.
                        mOnVideoPositionChangeListener.onPositionChanged(seekBar.getProgress());
                    }
                }
            };


    // ----------------------------------------------------------------------
    // ----- Constructors
    // ----------------------------------------------------------------------

    public VideoControlSeekBarV3(Context context) {
        this(context, null);
    }
    public VideoControlSeekBarV3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public VideoControlSeekBarV3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoControlSeekBarV3(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    // ----------------------------------------------------------------------
    // ----- Initializers
    // ----------------------------------------------------------------------

    public void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        LayoutInflater.from(context)
                .inflate(R.layout.vzb_view_video_seekbar_v3, this);

        mPositionLabel = findViewById(R.id.videoSeekBar_positionLabel_v3);
        mSeekBar = findViewById(R.id.videoSeekBar_seekBar_v3);
        mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        // The label starts at "00:00" until the first status message or drag changes it.
        mPositionLabel.setText("00:00");
    }

    // ----------------------------------------------------------------------
    // ----- Public methods
    // ----------------------------------------------------------------------

    public void setOnVideoPositionChangeListener(OnVideoPositionChangeListener listener) {

        mOnVideoPositionChangeListener = listener;
    }

    // ----------------------------------------------------------------------
    // ----- Implement VideoControlWidget interface
    // ----------------------------------------------------------------------

    @Override
    public void updateStatus(VideoStatusMessage videoStatusMessage) {
        if (videoStatusMessage == null) {
            return;
        }

        // An ad pause turns off seeking and tracking but leaves the last progress and label in
        // place.
        if ("PAUSED_BY_AD".equals(videoStatusMessage.getVideoStatus())) {
            mIsTracking = false;
            mSeekBar.setEnabled(false);
        } else {
            // The stream is treated as live if either the current video model or the message says
            // so. A max and progress of 1 fill the bar completely, and turning it off blocks
            // seeking.
            if ((null != CurrentVideoModel.getInstance().getCurrentVideo() &&
                    CurrentVideoModel.getInstance().getCurrentVideo().isLive()) || videoStatusMessage.isLive()) {
                mPositionLabel.setText("LIVE");
                mSeekBar.setMax(1);
                mSeekBar.setProgress(1);
                mIsTracking = false;
                mSeekBar.setEnabled(false);
            } else {
                // Only move the seek bar if we are not tracking
                if (!mIsTracking) {
                    mPositionLabel.setText(StringUtils.getDisplayTimeText((int) videoStatusMessage.getVideoPosition()));
                    mPositionLabel.setVisibility(View.VISIBLE);

                    // The long duration and position are cast to int, and max is set before
                    // progress, so the new position is not clamped by the old max.
                    mSeekBar.setMax((int) videoStatusMessage.getVideoDuration());
                    mSeekBar.setProgress((int) videoStatusMessage.getVideoPosition());
                }
                // Seeking is turned on again for any message that is not an ad pause and not live,
                // even while a drag is going on.
                mSeekBar.setEnabled(true);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's pass measures the children first. The code below measures them again and
        // then replaces the measured size of the whole view.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthGivenByParent = MeasureSpec.getSize(widthMeasureSpec);
        // The width is the size the parent gives, whatever the measure mode, so wrap_content also
        // fills all the space the parent offers.
        int ourAutoWidth = widthGivenByParent;
        int originalWidth = getMeasuredWidth();
        int originalHeight = getMeasuredHeight();

        // NOTE: usable width/height does not include margins
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        Logger.v(LOG_TAG, "onMeasure() measuredWidth = " + originalWidth + "\n" +
                "measuredHeight = " + originalHeight + "\n" +
                "paddingLeft = " + (paddingLeft) + "\n" +
                "paddingTop = " + (paddingTop) + "\n" +
                "paddingRight = " + (paddingRight) + "\n" +
                "paddingBottom = " + (paddingBottom) + "\n" +
                "usableWidth = " + (originalWidth - paddingLeft - paddingRight) + "\n" +
                "usableHeight = " + (originalHeight - paddingTop - paddingBottom) + "\n" +
                "widthGivenByParent = " + widthGivenByParent);

        // remeasure seekbar
        // NOTE: usable width/height does not include margins
        int usableWidth = widthGivenByParent - paddingLeft - paddingRight;
        // The seek bar is set to exactly the width between the horizontal paddings, which onLayout
        // relies on when it places the bar at paddingLeft.
        int seekbarWidthFixed = MeasureSpec.makeMeasureSpec(usableWidth, MeasureSpec.EXACTLY);

        // Reuses the height the seek bar got from super.onMeasure, fixed as EXACTLY.
        int seekbarHeight = mSeekBar.getMeasuredHeight();
        int seekbarHeightFixed = MeasureSpec.makeMeasureSpec(seekbarHeight, MeasureSpec.EXACTLY);

        mSeekBar.measure(seekbarWidthFixed, seekbarHeightFixed); // remeasure the seekbar
        Logger.v(LOG_TAG, "onMeasure() seekbarWidth = " + usableWidth + "\n" +
                "seekbarHeight = " + seekbarHeight);

        // remeasure timelabel
        int positionLabelWidth = mPositionLabel.getMeasuredWidth();
        int positionLabelWidthFixed = MeasureSpec.makeMeasureSpec(positionLabelWidth, MeasureSpec.EXACTLY);
        int positionLabelHeight = mPositionLabel.getMeasuredHeight();
        int positionLabelHeightFixed = MeasureSpec.makeMeasureSpec(positionLabelHeight, MeasureSpec.EXACTLY);

        mPositionLabel.measure(positionLabelWidthFixed, positionLabelHeightFixed); // remeasure the positionLabel
        Logger.v(LOG_TAG, "onMeasure() positionLabelWidth = " + positionLabelWidth + "\n" +
                "positionLabelHeight = " + positionLabelHeight);

        int calculatedWidth = ourAutoWidth;
        // The label height is counted twice. Example: label 20, bar 40, padding 8 and 8 give
        // 20*2+40+16=96. onLayout uses one label height above the bar, which leaves one label
        // height free below it.
        int calculatedHeight = positionLabelHeight * 2 + seekbarHeight + paddingTop + paddingBottom;

        setMeasuredDimension(calculatedWidth, calculatedHeight);
        Logger.v(LOG_TAG, "onMeasure() totalWidth = " + calculatedWidth + "\n" +
                "totalHeight = " + calculatedHeight);
    }

    // position label must fit in above widget
    // seekbar
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The ConstraintLayout positions are replaced by the manual layout calls that follow.
        super.onLayout(changed, left, top, right, bottom);

        int originalWidth = getMeasuredWidth();
        int originalHeight = getMeasuredHeight();

        // NOTE: usable width/height does not include margins
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        Logger.v(LOG_TAG, "onLayout() measuredWidth = " + originalWidth + "\n" +
                "measuredHeight = " + originalHeight + "\n" +
                "paddingLeft = " + (paddingLeft) + "\n" +
                "paddingTop = " + (paddingTop) + "\n" +
                "paddingRight = " + (paddingRight) + "\n" +
                "paddingBottom = " + (paddingBottom) + "\n" +
                "usableWidth = " + (originalWidth - paddingLeft - paddingRight) + "\n" +
                "usableHeight = " + (originalHeight - paddingTop - paddingBottom));

        // layout the position label view above the seekbar
        int positionLabelLeft = (int)positionLabelX;
        int positionLabelTop = paddingTop;
        int positionLabelWidth = mPositionLabel.getMeasuredWidth();
        int positionLabelRight = positionLabelLeft + positionLabelWidth;
        int positionLabelHeight = mPositionLabel.getMeasuredHeight();
        int positionLabelBottom = positionLabelTop + positionLabelHeight;

        // must position the label above the lineWidth
        mPositionLabel.layout(positionLabelLeft,
                positionLabelTop,
                positionLabelRight,
                positionLabelBottom);
        Logger.v(LOG_TAG, "onLayout() positionLabelWidth = " + positionLabelWidth + "\n" +
                "positionLabelHeight = " + positionLabelHeight + "\n" +
                "positionLabelLeft = " + positionLabelLeft + "\n" +
                "positionLabelTop = " + positionLabelTop + "\n" +
                "positionLabelRight = " + positionLabelRight + "\n" +
                "positionLabelBottom = " + positionLabelBottom
        );

        // layout the seekbar view
        // use the remaining space below
        int seekBarLeft = paddingLeft;
        int seekBarTop = positionLabelHeight + paddingTop;
        int seekBarWidth = mSeekBar.getMeasuredWidth();
        int seekBarRight = seekBarLeft + seekBarWidth;
        int seekBarHeight = mSeekBar.getMeasuredHeight();
        int seekBarBottom = seekBarTop + seekBarHeight;
        mSeekBar.layout(seekBarLeft,
                seekBarTop,
                seekBarRight,
                seekBarBottom);

        Logger.v(LOG_TAG, "onLayout() seekbarWidth = " + seekBarWidth + "\n" +
                "seekbarHeight = " + seekBarHeight + "\n" +
                "seekbarLeft = " + seekBarLeft + "\n" +
                "seekbarTop = " + seekBarTop + "\n" +
                "seekbarRight = " + seekBarRight + "\n" +
                "seekbarBottom = " + seekBarBottom);
    }
}
