/*
 * Builds the fixed list row that stands for the device running the app, reusing the device list
 * item layout. init fills it once: gray background, a title of my phone or my tablet chosen by
 * UiUtils.isPhone, the upper-cased build model as subtitle, a padded phone icon and no divider.
 * setChecked then switches the check mark image and the color shared by check mark and title
 * between the selected and unselected looks.
 */
package tv.belsario.ui.presentations.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import tv.belsario.R;
import tv.belsario.sdkutils.UiUtils;

public class BelsarioDeviceSelectionPhoneView extends FrameLayout {
    private ImageView mPhoneCheckMark;
    private TextView mMyDevice;
    private TextView mMyDeviceModel;

    public BelsarioDeviceSelectionPhoneView(Context context) {
        super(context);
        init(context);
    }

    public BelsarioDeviceSelectionPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BelsarioDeviceSelectionPhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BelsarioDeviceSelectionPhoneView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        View rootView = inflate(context, R.layout.vzb_layout_device_list_item, this);
        // Resolved once and applied only to the model subtitle; the title color is set later by
        // setChecked.
        int subtextCol = getResources().getColor(R.color.vzb_subtext_default);

        // Initialize background
        this.setBackgroundColor(getResources().getColor(R.color.vzb_device_gray));

        mMyDevice = rootView.findViewById(R.id.vzb_deviceListItem_friendlyNameTextView);
        mMyDevice.setText(UiUtils.isPhone(context) ? context.getString(R.string.vzb_my_phone) : context.getString(R.string.vzb_my_tablet));

        mMyDeviceModel = rootView.findViewById(R.id.vzb_deviceListItem_deviceTypeTextView);
        // Upper-cased with the default locale, so the shown model may differ in case from the raw
        // build value.
        mMyDeviceModel.setText(Build.MODEL.toUpperCase());
        mMyDeviceModel.setTextColor(subtextCol);

        // Setup check mark
        mPhoneCheckMark = rootView.findViewById(R.id.radio_select);

        // Setup phone icon and scale
        ImageView deviceIcon = rootView.findViewById(R.id.vzb_deviceListItem_iconView);
        // The cast applies to the product, so fractional densities are kept when multiplying.
        // A density of 2.75 gives 2.75 * 8 = 22 px.
        int padding_8 = (int)(this.getResources().getDisplayMetrics().density * 8);
        deviceIcon.setPadding(padding_8, padding_8, padding_8, padding_8);
        deviceIcon.setImageResource(R.drawable.vzb_ic_phone);

        // Don't show divider line
        View divider = rootView.findViewById(R.id.divider);
        divider.setVisibility(View.INVISIBLE);
    }

    /**
     * init sets no check state, so the check mark and title color stay as the layout defines them
     * until this is first called.
     */
    public void setChecked(boolean checked) {
        if (checked) {
            setCheckedState();
        } else {
            setUncheckedState();
        }
    }

    private void setUncheckedState() {
        // Setup check mark and title color
        mPhoneCheckMark.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
        // A fully transparent color under the default source-atop mode leaves the inactive image
        // as drawn, undoing the tint the checked state applied.
        mPhoneCheckMark.setColorFilter(getResources().getColor(android.R.color.transparent));
        mMyDevice.setTextColor(getResources().getColor(R.color.vzb_device_default_active_selector));
    }

    private void setCheckedState() {
        // Setup check mark and title color
        mPhoneCheckMark.setImageResource(R.drawable.vzb_ic_checkbox);
        // Check mark and title take the same color here, while the unchecked state gives the title
        // a color of its own.
        mPhoneCheckMark.setColorFilter(getResources().getColor(R.color.vzb_device_phone_selector));
        mMyDevice.setTextColor(getResources().getColor(R.color.vzb_device_phone_selector));
    }
}
