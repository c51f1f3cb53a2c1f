/*
 * Builds, in its constructor, two full-width children: the device info stack above the action
 * controls. Each is exposed through a getter so a card can fill in the device, the header texts
 * and the button handlers. Both fields are final and created once, so the getters never return
 * null.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Smart install card content: the device and its header above the confirm button.
 */
public class SmartInstallView extends SpacedLinearLayout {

    private final DeviceInfoStackView mDeviceInfoStackView;
    private final ActionControlsView mActionControlsView;

    public SmartInstallView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        setOrientation(VERTICAL);

        // Its header is already centered by DeviceInfoStackView, so no layout option is set here.
        mDeviceInfoStackView = new DeviceInfoStackView(context);
        addView(mDeviceInfoStackView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mActionControlsView = new ActionControlsView(context);
        addView(mActionControlsView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @NonNull
    public DeviceInfoStackView getDeviceInfoStackView() {
        return mDeviceInfoStackView;
    }

    @NonNull
    public ActionControlsView getActionControlsView() {
        return mActionControlsView;
    }
}
