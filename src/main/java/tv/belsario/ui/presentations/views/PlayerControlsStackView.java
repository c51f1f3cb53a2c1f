/*
 * Stacks three full-width children, created once in the constructor: device info, seek bar and
 * playback buttons. The listener setters only forward to the child that owns the event, so callers
 * wire taps, buttons and position changes without reaching the children. As a VideoControlWidget
 * it passes each status to the seek bar and the buttons. The device info changes only through
 * setDevice.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.sync.message.VideoStatusMessage;

/**
 * Vertical player controls: the connected device (tappable), the position bar and the playback
 * buttons. Statuses go to the bar and the buttons.
 */
public class PlayerControlsStackView extends SpacedLinearLayout implements VideoControlWidget {

    private final DeviceInfoView mDeviceInfoView;
    private final VideoControlSeekBar mVideoControlSeekBar;
    private final PlaybackControlsView mPlaybackControlsView;

    public PlayerControlsStackView(Context context, @Nullable AttributeSet attrs) {
        // Default style attribute 0 means only the XML attributes and the theme feed
        // SpacedLinearLayout's child spacing.
        super(context, attrs, 0);
        setOrientation(VERTICAL);

        mDeviceInfoView = new DeviceInfoView(context);
        mVideoControlSeekBar = new VideoControlSeekBar(context);
        mPlaybackControlsView = new PlaybackControlsView(context);

        // The order of the addView calls is the on-screen order from top to bottom, so reordering
        // them moves the controls.
        addView(mDeviceInfoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mVideoControlSeekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mPlaybackControlsView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setDevice(DeviceInstance device) {
        // DeviceInfoView needs a device; with none the last one stays shown.
        if (null != device) {
            mDeviceInfoView.setDevice(device);
        }
    }

    public void setOnDeviceInfoClickListener(OnClickListener listener) {
        // A null listener replaces the previous one, so taps no longer reach it.
        mDeviceInfoView.setOnClickListener(listener);
    }

    public void setOnVideoControlButtonClickListener(PlaybackControlsView.OnVideoControlButtonClickListener listener) {
        mPlaybackControlsView.setOnVideoControlButtonClickListener(listener);
    }

    public void setOnVideoPositionChangeListener(VideoControlSeekBar.OnVideoPositionChangeListener listener) {
        mVideoControlSeekBar.setOnVideoPositionChangeListener(listener);
    }

    @Override
    public void updateStatus(VideoStatusMessage status) {
        // The bar is updated before the buttons, and both receive the same message object.
        mVideoControlSeekBar.updateStatus(status);
        mPlaybackControlsView.updateStatus(status);
    }
}
