/*
 * Builds, in the constructor, a vertical stack of two children: a wrap-sized device info view
 * centered horizontally, then a full-width header. Callers fill both through the getters, which
 * never return null because both fields are final and set once.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * Vertical stack of a device's info (icon and name) above a centered header.
 */
public class DeviceInfoStackView extends SpacedLinearLayout {

    private final DeviceInfoView mDeviceInfoView;
    private final HeaderStackView mHeaderStackView;

    public DeviceInfoStackView(Context context) {
        // Built in code only, so SpacedLinearLayout gets no attribute set and default style
        // attribute 0.
        super(context, null, 0);
        setOrientation(VERTICAL);

        mDeviceInfoView = new DeviceInfoView(context);
        LayoutParams deviceInfoLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deviceInfoLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(mDeviceInfoView, deviceInfoLayoutParams);

        mHeaderStackView = new HeaderStackView(context, null);
        // Option 0 keeps the header texts centered under the centered device info.
        mHeaderStackView.setLayoutOption(0);
        addView(mHeaderStackView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @NonNull
    public DeviceInfoView getDeviceInfoView() {
        return mDeviceInfoView;
    }

    @NonNull
    public HeaderStackView getHeaderStackView() {
        return mHeaderStackView;
    }
}
