/*
 * Header of a player screen, built entirely in code: a close button pinned to the right and, to
 * its left, a clickable device info view styled from a theme attribute. The close button is
 * created first because the device info view's LEFT_OF rule needs its id. The button is added as a
 * child only when the theme attribute vzb_actionBarShowDismissXButton is true. Callers attach
 * click listeners and a device through the setters, each of which forwards to its child view.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import tv.belsario.R;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.sdkutils.UiUtils;
import tv.belsario.ui.helpers.StyleResHelper;
import tv.belsario.utils.Logger;

public class HeaderPlayerLayout extends RelativeLayout {
    private static final String LOG_TAG = "HeaderPlayerLayout";

    /**
     * Created during construction; setDevice and setOnDeviceInfoClickListener forward to it.
     */
    public DeviceInfoView deviceInfoView;
    private BelsarioImageView mCloseButton;

    public HeaderPlayerLayout(Context context) {
        this(context, null);
    }

    public HeaderPlayerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_headerPlayerLayoutStyle);
    }

    public HeaderPlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    private void init(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        applyAttributeSet(context, attrs, defStyleAttr, defStyleRes);
    }

    private void applyAttributeSet(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        Logger.d(LOG_TAG, "applyAttributeSet");

        TypedArray attributes =
                context.getTheme().obtainStyledAttributes(
                        attrs,
                        R.styleable.VZBHeaderPlayerLayout,
                        defStyleAttr,
                        defStyleRes);

        // Order matters here: addDeviceInfoView reads mCloseButton's id for its LEFT_OF rule, so
        // the close button must exist first.
        addCloseButton(R.id.vzb_header_close_button);
        addDeviceInfoView(R.id.vzb_header_player_layout_device_details, attrs, defStyleAttr);
        attributes.recycle();
    }

    private void addDeviceInfoView(@IdRes int deviceInfoId, AttributeSet attrs, int defStyleAttr) {
        Logger.d(LOG_TAG, "addDeviceInfoView");
        // The style resource comes from the vzb_deviceInfoViewStyle attribute and is applied
        // through a ContextThemeWrapper, because the view is built with no AttributeSet.
        int deviceInfoViewStyleRes = StyleResHelper.getStyleResource(R.styleable.VZBHeaderPlayerLayout_vzb_deviceInfoViewStyle, getContext(), attrs, R.styleable.VZBHeaderPlayerLayout, defStyleAttr);

        deviceInfoView = new DeviceInfoView(new ContextThemeWrapper(getContext(), deviceInfoViewStyleRes), null, 0);
        deviceInfoView.setId(deviceInfoId);
        deviceInfoView.setClickable(true);
        RelativeLayout.LayoutParams deviceInfoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        deviceInfoParams.addRule(RelativeLayout.CENTER_VERTICAL);
        deviceInfoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Together with ALIGN_PARENT_LEFT, this bounds the device info to the space between the
        // left edge and the close button when that button is laid out.
        deviceInfoParams.addRule(RelativeLayout.LEFT_OF, mCloseButton.getId());

        addView(deviceInfoView, deviceInfoParams);
    }

    private void addCloseButton(@IdRes int closeButtonId) {
        Logger.d(LOG_TAG, "addDeviceInfoView");
        // The button object and its id exist even if the theme lookup below fails or the button is
        // never added, so setOnCloseButtonClickListener and the LEFT_OF rule still have something
        // to refer to.
        mCloseButton = new BelsarioImageView(getContext());
        mCloseButton.setId(closeButtonId);
        mCloseButton.setClickable(true);
        try {
            int actionBarMenuItemColor = UiUtils.resolveColorFromAttr(getContext(), R.attr.vzb_actionBarMenuItemColor);
            int secondaryColor = UiUtils.resolveColorFromAttr(getContext(), R.attr.vzb_secondaryColor);
            boolean actionBarShowDismissXButton = UiUtils.resolveBooleanFromAttr(getContext(), R.attr.vzb_actionBarShowDismissXButton);

            StateListDrawable res = new StateListDrawable();
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_action_dismiss);
            // mutate() gives this drawable its own state, so the color filter does not tint other
            // drawables loaded from the same resource.
            drawable.mutate().setColorFilter(secondaryColor, PorterDuff.Mode.SRC_ATOP);
            // The pressed state is added first because a StateListDrawable uses the first matching
            // entry, and the empty state set added next matches every state.
            res.addState(new int[]{android.R.attr.state_pressed}, drawable);
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_action_dismiss);
            drawable.mutate().setColorFilter(actionBarMenuItemColor, PorterDuff.Mode.SRC_ATOP);
            res.addState(new int[]{}, drawable);

            mCloseButton.setImageDrawable(res);

            LayoutParams closeParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            // only add the close button when the theme enables it
            if (actionBarShowDismissXButton) {
                addView(mCloseButton, closeParams);
            }

        } catch (Exception e) {
            // Any failure while resolving the theme colors, the flag or the drawable lands here,
            // leaving the button without an image and out of the layout.
            Logger.w(LOG_TAG, "ActionBar menu resource id not found");
        }
    }

    public void setOnDeviceInfoClickListener(OnClickListener onClickListener) {
        Logger.d(LOG_TAG, "setOnDeviceInfoClickListener listener = " + onClickListener + " deviceInfoView = " + deviceInfoView);
        if (null != deviceInfoView) {
            deviceInfoView.setOnClickListener(onClickListener);
        }
    }

    public void setOnCloseButtonClickListener(OnClickListener closeOnClickListener) {
        Logger.d(LOG_TAG, "setOnCloseButtonClickListener listener = " + closeOnClickListener + " closeButton = " + mCloseButton);
        if (null != mCloseButton) {
            mCloseButton.setOnClickListener(closeOnClickListener);
        }
    }

    public void setDevice(DeviceInstance device) {
        if (null != device && null != deviceInfoView) {
            deviceInfoView.setDevice(device);
        }
    }

}
