/*
 * A volume slider with min and max buttons that both shows and sets a DeviceController's volume,
 * which the controller holds as a float from 0 to 1 and the seek bar shows as 0–100. The min and
 * max buttons, seek bar drags and hardware volume keys all go through updateProgress, which moves
 * the seek bar and then sends level/100 to the controller. Controller callbacks through
 * onVolumeChanged move only the seek bar. The view stays GONE unless a controller that supports
 * volume control is set and VISIBLE was requested, which is why setDeviceController applies the
 * last requested visibility again.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import androidx.core.graphics.drawable.DrawableCompat;

import tv.belsario.R;
import tv.belsario.api.RemoteActivity;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.IVolumeStatusListener;

public class AudioControlSeekBar extends FrameLayout implements IVolumeStatusListener {

    /**
     * Step in percent for the volume keys and the max button; for example 97 + 5 is clamped to
     * 100.
     */
    public final static int VOLUME_INTERVAL = 5;
    /**
     * Last visibility requested by callers, which can differ from the visibility the view actually
     * has; setDeviceController applies it again once the controller changes.
     */
    private int mVisibility = View.GONE;
    private BelsarioSeekBar mSeekBar;
    private BelsarioImageView mMinButton;
    private BelsarioImageView mMaxButton;
    /**
     * Percent level remembered when the min button mutes, and restored by the max button while
     * muted.
     */
    private int mSavedVolumeLevel;
    /**
     * True once the seek bar or the last level sent to the controller is 0; decides whether the
     * max button restores the saved level or steps up.
     */
    private boolean mIsMuted;

    private DeviceController mDeviceController;

    private View.OnClickListener mOnMinButtonClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Saving only when not muted keeps a second tap on min from overwriting the saved
            // level with 0.
            if (!mIsMuted) {
                mSavedVolumeLevel = getDeviceControllerVolume();
                updateProgress(0);
            }
        }
    };

    private View.OnClickListener mOnMaxButtonClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // While muted, max restores the level saved by the min button instead of stepping up
            // from 0.
            if (mIsMuted) {
                updateProgress(mSavedVolumeLevel);
            } else {
                updateProgress(incrementVolume(getDeviceControllerVolume()));
            }
        }
    };

    private OnSeekBarChangeListener mOnSeekBarChangedListener = new OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Mute state follows every progress change, including ones set in code. Only user
            // drags are sent on to the controller, so setProgress calls from onVolumeChanged and
            // setDeviceController are not sent back to it.
            mIsMuted = progress == 0;
            if (fromUser) {
                updateProgress(progress);
            }
        }
    };

    public AudioControlSeekBar(Context context) {
        this(context, null);
    }

    public AudioControlSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_audioControlSeekBarStyle);
    }

    public AudioControlSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.vzb_view_audio_controller_slider, this);

        mMinButton = (BelsarioImageView) findViewById(R.id.audioControlSlider_min_button);
        mMinButton.setOnClickListener(mOnMinButtonClickListener);
        mSeekBar = (BelsarioSeekBar) findViewById(R.id.audioControlSlider_seekbar);
        mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangedListener);
        // Fixes the range at 0–100 to match the percent conversion in getDeviceControllerVolume
        // and updateVolumeLevel.
        mSeekBar.setMax(100);
        mMaxButton = (BelsarioImageView) findViewById(R.id.audiocontrolslider_max_button);
        mMaxButton.setOnClickListener(mOnMaxButtonClickListener);
        // Update the visibility state to 'GONE'
        setVisibility(View.GONE);
        // Runs after inflation because tinting needs the button drawables to exist.
        applyAttributeSet(context, attrs, defStyle, defStyleRes);
    }

    private void applyAttributeSet(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.VZBAudioControlSeekBar, defStyle, defStyleRes);
        int count = a.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = a.getIndex(i);
            if (R.styleable.VZBAudioControlSeekBar_vzb_minButtonColor == attr) {
                // Tints only buttons that have a drawable; if the attribute has no color, white is
                // used.
                if (null != this.mMinButton.getDrawable()) {
                    int color = a.getColor(R.styleable.VZBAudioControlSeekBar_vzb_minButtonColor, Color.WHITE);
                    DrawableCompat.setTint(DrawableCompat.wrap(this.mMinButton.getDrawable()), color);
                }
            } else if (R.styleable.VZBAudioControlSeekBar_vzb_maxButtonColor == attr) {
                if (null != this.mMaxButton.getDrawable()) {
                    int color = a.getColor(R.styleable.VZBAudioControlSeekBar_vzb_maxButtonColor, Color.WHITE);
                    DrawableCompat.setTint(DrawableCompat.wrap(this.mMaxButton.getDrawable()), color);
                }
            }
        }
        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getContext() instanceof RemoteActivity) {
            ((RemoteActivity) getContext()).registerKeyEventListener(this);
        }

        // The listener is added only when the controller supports volume control, but
        // onDetachedFromWindow removes it in every case.
        if (null != mDeviceController && mDeviceController.supportsVolumeControl()) {
            mDeviceController.addVolumeStatusListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getContext() instanceof RemoteActivity) {
            ((RemoteActivity) getContext()).unregisterKeyEventLister(this);
        }

        if (null != mDeviceController) {
            mDeviceController.removeVolumeStatusListener(this);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Without a controller that supports volume control, returns false without calling super,
        // so no key event is handled.
        if (null == mDeviceController || !mDeviceController.supportsVolumeControl()) {
            return false;
        }

        // Only ACTION_DOWN of volume up or down is consumed; other actions and keys go to super.
        switch (keyEvent.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (keyEvent.getKeyCode()) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        updateProgress(incrementVolume(getDeviceControllerVolume()));
                        return true;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        updateProgress(decrementVolume(getDeviceControllerVolume()));
                        return true;
                }
        }

        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * Removes this listener from the previous controller before switching. The new controller's
     * current volume is shown on the seek bar. Passing null, or a controller without volume
     * support, hides the view.
     */
    public void setDeviceController(DeviceController deviceController) {
        if (null != mDeviceController) {
            mDeviceController.removeVolumeStatusListener(this);
        }
        mDeviceController = deviceController;
        if (null != mDeviceController && mDeviceController.supportsVolumeControl()) {
            mDeviceController.addVolumeStatusListener(this);
            int level = getDeviceControllerVolume();
            // This setProgress call reaches onProgressChanged with fromUser false, so it updates
            // mIsMuted without sending the volume back.
            mSeekBar.setProgress(level);
        }
        setVisibility(mVisibility);
    }

    @Override
    public void setVisibility(int visibility) {
        // VISIBLE is granted only with a volume-capable controller; every other request becomes
        // GONE, but the requested value is still stored.
        if (View.VISIBLE == visibility && null != mDeviceController && mDeviceController.supportsVolumeControl()) {
            super.setVisibility(View.VISIBLE);
        } else {
            super.setVisibility(View.GONE);
        }
        mVisibility = visibility;
    }

    private int getDeviceControllerVolume() {
        // Converts the controller's float to percent and rounds up, e.g. 0.423 → 42.3 → 43;
        // returns 0 with no controller.
        return null != mDeviceController ? (int) Math.ceil(mDeviceController.getVolume() * 100) : 0;
    }

    private int incrementVolume(int level) {
        int retValue = level + VOLUME_INTERVAL;
        return Math.min(retValue, 100);
    }

    private int decrementVolume(int level) {
        int retValue = level - VOLUME_INTERVAL;
        return Math.max(retValue, 0);
    }

    private void updateProgress(int level) {
        mSeekBar.setProgress(level);
        updateVolumeLevel(level);
    }

    private void updateVolumeLevel(int level) {
        if (null != mDeviceController) {
            mIsMuted = level == 0;
            if (null != mDeviceController) {
                // For example, level 43 becomes 0.43.
                float volumeLevel = mIsMuted ? 0 : Float.valueOf(level) / 100;
                mDeviceController.setVolume(volumeLevel);
            }
        }
    }

    // IVolumeStatusListener implementation
    @Override
    public void onVolumeChanged(float level, boolean isMuted) {
        // The level argument is not used; when not muted, the controller's volume is read again
        // through getDeviceControllerVolume.
        if (isMuted) {
            mSeekBar.setProgress(0);
        } else {
            mSeekBar.setProgress(getDeviceControllerVolume());
        }
    }
}
