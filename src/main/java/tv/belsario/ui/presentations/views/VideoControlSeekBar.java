/*
 * A seek bar between a position label and a duration label that shows playback status and reports
 * user seeks. updateStatus fills the labels and bar from each VideoStatusMessage, shows a disabled
 * full bar for live video, and disables the bar during ad pauses. While the user drags,
 * mIsTracking stops status updates from moving the thumb or position label, and the listener is
 * told the new position only when the drag ends. How the labels sit around the bar comes from the
 * vzb_textAlignment attribute, applied once at construction.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.RequiresApi;

import tv.belsario.R;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.StringUtils;

public class VideoControlSeekBar extends RelativeLayout
        implements VideoControlWidget {

    public interface OnVideoPositionChangeListener {
        /**
         * Receives the seek bar's progress, which is in the same units as the status position and
         * duration that set it.
         */
        void onPositionChanged(long positionInSeconds);
    }

    private static final String LOG_TAG = "VideoControlSeekBar";

    /**
     * Values of the vzb_textAlignment attribute; any other value matches no case in setAlignment.
     */
    private static final int LABELS_CENTERED_VERTICALLY = 0;
    private static final int LABELS_ABOVE_SEEK_BAR = 1;
    private static final int LABELS_BELOW_SEEK_BAR = 2;

    private BelsarioTextView mPositionLabel;
    private BelsarioTextView mDurationLabel;
    private BelsarioSeekBar mSeekBar;

    /**
     * True between touch start and stop; while set, updateStatus leaves the position label and
     * progress alone.
     */
    private boolean mIsTracking;
    private OnVideoPositionChangeListener mOnVideoPositionChangeListener;

    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags update the label here; updateStatus sets it itself when it changes
            // progress in code.
            if (fromUser) {
                mPositionLabel.setText(StringUtils.getDisplayTimeText(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mIsTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mIsTracking = false;
            if (null != mOnVideoPositionChangeListener) {
                // The seek is reported once, on release, not at every step of the drag.
                mOnVideoPositionChangeListener.onPositionChanged(seekBar.getProgress());
            }
        }
    };

    public VideoControlSeekBar(Context context) {
        this(context, null);
    }

    public VideoControlSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_videoControlSeekBarStyle);
    }

    public VideoControlSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    /**
     * This four-argument constructor requires API 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoControlSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    public void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.vzb_view_video_seekbar, this);

        mPositionLabel = (BelsarioTextView)findViewById(R.id.videoSeekBar_positionLabel);
        mDurationLabel = (BelsarioTextView)findViewById(R.id.videoSeekBar_durationLabel);
        mSeekBar = (BelsarioSeekBar)findViewById(R.id.videoSeekBar_seekBar);
        // The listener is attached before any progress is set, so it sees every later change.
        mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        // Initialize the values
        mPositionLabel.setText("00:00");
        mDurationLabel.setText("00:00");

        if (isInEditMode()) {
            // Layout editor previews get a visible track and progress color.
            mSeekBar.setSeekBarDrawable(20, Color.parseColor("#0C000000"), 20, Color.parseColor("#C048C6"));
        }

        // Runs after the views are found, since setAlignment replaces their layout params.
        applyAttributeSet(context, attrs, defStyleAttr, defStyleRes);
    }

    private void applyAttributeSet(Context context, AttributeSet attrs,
                                   int defStyleAttr, int defStyleRes) {
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.VZBVideoControlSeekBar, defStyleAttr, defStyleRes);

        int textAlignStyle = LABELS_CENTERED_VERTICALLY;
        // Only attributes actually present are visited, so the centered layout stays the default
        // when the alignment is absent.
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++)
        {
            int attr = a.getIndex(i);

            if (R.styleable.VZBVideoControlSeekBar_vzb_textAlignment == attr) {
                textAlignStyle = a.getInt(attr, LABELS_CENTERED_VERTICALLY);
            }
        }
        setAlignment(textAlignStyle);

        a.recycle();
    }

    private void setAlignment(int alignStyle) {
        int positionLabelId = mPositionLabel.getId();
        // Fresh params replace the inflated ones completely, so only the rules added below apply.
        LayoutParams positionLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        int seekBarId = mSeekBar.getId();
        LayoutParams seekBarLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        int durationLabelId = mDurationLabel.getId();
        LayoutParams durationLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // Centered puts all three on one row; above puts the labels on top with the bar below;
        // below puts the bar on top with the labels under it. The duration label is
        // baseline-aligned with the position label in both stacked cases, and an unknown value
        // adds no rules at all.
        switch (alignStyle) {
            case LABELS_CENTERED_VERTICALLY:
                positionLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                positionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                seekBarLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                seekBarLayoutParams.addRule(RelativeLayout.RIGHT_OF, positionLabelId);
                seekBarLayoutParams.addRule(RelativeLayout.LEFT_OF, durationLabelId);

                durationLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                durationLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case LABELS_ABOVE_SEEK_BAR:
                positionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                positionLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, seekBarId);

                seekBarLayoutParams.addRule(RelativeLayout.BELOW, positionLabelId);
                seekBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                seekBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                durationLayoutParams.addRule(RelativeLayout.ALIGN_BASELINE, positionLabelId);
                durationLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, seekBarId);
                break;
            case LABELS_BELOW_SEEK_BAR:
                positionLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, seekBarId);
                positionLayoutParams.addRule(RelativeLayout.BELOW, seekBarId);

                seekBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                seekBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                seekBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                durationLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, seekBarId);
                durationLayoutParams.addRule(RelativeLayout.ALIGN_BASELINE, positionLabelId);
                break;
        }

        mPositionLabel.setLayoutParams(positionLayoutParams);
        mSeekBar.setLayoutParams(seekBarLayoutParams);
        mDurationLabel.setLayoutParams(durationLayoutParams);
    }

    public void setOnVideoPositionChangeListener(OnVideoPositionChangeListener onVideoPositionChangeListener) {
        this.mOnVideoPositionChangeListener = onVideoPositionChangeListener;
    }


    @Override
    public void updateStatus(VideoStatusMessage status) {
        // Bail if we don't have a status
        if (null == status) return;

        // An ad pause disables the bar and ends any drag, but labels and progress keep their last
        // values.
        if("PAUSED_BY_AD".equals(status.getVideoStatus())) {
            mIsTracking = false;
            mSeekBar.setEnabled(false);
            return;
        }

        // Live is true if either the current video model or the message says so.
        if ((null != CurrentVideoModel.getInstance().getCurrentVideo()
                && CurrentVideoModel.getInstance().getCurrentVideo().isLive())
                || status.isLive()) {
            mPositionLabel.setText("LIVE");
            mDurationLabel.setText("");
            // Max and progress both set to 1 fill the bar entirely for live content.
            mSeekBar.setMax(1);
            mSeekBar.setProgress(1);
            mIsTracking = false;
            mSeekBar.setEnabled(false);
        } else {
            // Show the duration
            mDurationLabel.setText(StringUtils.getDisplayTimeText((int)status.getVideoDuration()));
            mDurationLabel.setVisibility(View.VISIBLE);

            // Skipped during a drag so incoming status does not move the thumb out from under the
            // user's finger.
            if (!mIsTracking) {
                mPositionLabel.setText(StringUtils.getDisplayTimeText((int)status.getVideoPosition()));
                mPositionLabel.setVisibility(View.VISIBLE);
                mSeekBar.setMax((int)status.getVideoDuration());
                mSeekBar.setProgress((int)status.getVideoPosition());
            }
            // Re-enables the bar after an earlier ad pause or live status.
            mSeekBar.setEnabled(true);
        }
    }
}
