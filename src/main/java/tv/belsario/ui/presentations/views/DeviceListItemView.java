/*
 * A device list row that inflates a layout, then builds a DeviceInfoView themed from a style
 * attribute and puts it first in the root LinearLayout, ahead of the accessory area. setDevice
 * passes the device to the info view and picks the accessory icon and visible progress bar from
 * the connected and selected device in CurrentDeviceModelFactory, the allowed list in DeviceCache,
 * and PowerController. Each state helper sets the icon and both indicators together, so nothing
 * from an earlier state stays showing. XML attributes decide whether the accessory shows and
 * whether the first allowed device gets a checkmark.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;

import java.util.List;

import tv.belsario.R;
import tv.belsario.model.controllers.services.power.PowerController;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.helpers.BackgroundStyleHelper;
import tv.belsario.ui.helpers.StyleResHelper;

public class DeviceListItemView extends FrameLayout {

    // Views
    private final LinearLayout mLayoutRootView;
    private DeviceInfoView mDeviceInfoView;

    private ViewGroup mAccessory;

    private  ImageView mAccessoryIcon;

    private ProgressBar mAccessoryConnectingIndicator;

    private ProgressBar mAccessoryPowerIndicator;

    // State
    private boolean mShowAccessory;
    private boolean mShowFirstInListAccessory;

    public DeviceListItemView(Context context) {
        this(context, null);
    }

    public DeviceListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.vzb_view_device_list_item, this);

        mLayoutRootView = findViewById(R.id.deviceListItem_rootView);
        mAccessory = findViewById(R.id.deviceListItem_accessory);
        mAccessoryIcon = findViewById(R.id.deviceListItem_accessory_icon);
        mAccessoryConnectingIndicator = findViewById(R.id.deviceListItem_loadingBar);
        mAccessoryPowerIndicator = findViewById(R.id.deviceListItem_turningOn);

        applyAttributeSet(context, attrs, defStyleAttr, 0);
        
    }

    private void applyAttributeSet(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.VZBDeviceListItemView, defStyleAttr, defStyleRes);

        // Only the attributes actually set in XML or the style are visited, so any attribute left
        // out leaves its field unchanged.
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            if (R.styleable.VZBDeviceListItemView_vzb_showAccessory == attr) {
                mShowAccessory = a.getBoolean(attr, true);
            } else if (R.styleable.VZBDeviceListItemView_vzb_showFirstInListAccessory == attr) {
                mShowFirstInListAccessory= a.getBoolean(attr, false);
            } else if (R.styleable.VZBDeviceListItemView_vzb_listItemStyle == attr) {
            }

            // The info view takes its style from this attribute when it is present.
            if (R.styleable.VZBDeviceListItemView_vzb_deviceInfoViewStyle == attr) {
                addDeviceInfoView(attr, attrs, defStyleAttr);
            }
        }
        
        // The TypedArray is released before the fallback, and the fallback does not read it.
        a.recycle();

        // Without the attribute the info view is built with no style of its own; setDevice needs it.
        if (null == mDeviceInfoView) {
            addDeviceInfoView(R.styleable.VZBDeviceListItemView_vzb_deviceInfoViewStyle, attrs, defStyleAttr);
        }

        BackgroundStyleHelper.applyBackgroundDrawableStateList(this,
                attrs, defStyleAttr, defStyleRes);
    }

    private void addDeviceInfoView(final int attr, final AttributeSet attrs,
                                                 final int defStyleAttr) {
        int res = StyleResHelper.getStyleResource(attr, getContext(), attrs,
                R.styleable.VZBDeviceListItemView, defStyleAttr);
        // Use contextview so that styles would take effect
        Context contextView = new ContextThemeWrapper(getContext(), res);
        mDeviceInfoView = new DeviceInfoView(contextView);

        LinearLayout.LayoutParams lpTextView
                = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // With a weight of 1 the info view takes the leftover space along the root layout's axis,
        // and the accessory keeps its own size.
        lpTextView.weight = 1;

        // Index 0 places the info view before the children inflated from the layout.
        mLayoutRootView.addView(mDeviceInfoView, 0, lpTextView);
    }

    /**
     * A null device is ignored and the row keeps whatever it last showed. Otherwise the
     * first-in-list checkmark wins when enabled. If not, connected is checked first, then a
     * selected device powering on, then one otherwise selected, and power state comes last.
     */
    public void setDevice(final DeviceInstance deviceInstance) {
        if (null == deviceInstance) {
            return;
        }

        mDeviceInfoView.setDevice(deviceInstance);

        // This sets the base visibility from the attribute. The first-in-list branch can still
        // force the accessory visible when mShowAccessory is false.
        mAccessory.setVisibility(mShowAccessory ? VISIBLE: GONE);

        if (mShowFirstInListAccessory && isFirstDevice(deviceInstance)) {
            mAccessory.setVisibility(VISIBLE);
            setChecked();
        } else {
            // If not first in list, set the icon based on connection state
            if (CurrentDeviceModelFactory.getInstance().getConnectedDevice() == deviceInstance) {
                // Devices are compared by reference here, so an equal but separate DeviceInstance
                // does not count as connected or selected.
                setConnected();
            } else if (CurrentDeviceModelFactory.getInstance().getSelectedDeviceState()
                    == CurrentDeviceModel.DeviceState.SCREEN_POWER_ON_STARTED
                    && CurrentDeviceModelFactory.getInstance().getSelectedDevice() == deviceInstance) {
                setPoweringOn();
            } else if (CurrentDeviceModelFactory.getInstance().getSelectedDevice() == deviceInstance) {
                setConnecting();
            } else if (deviceInstance.isOff()) {
                // A new PowerController is created on each call for an off device.
                PowerController powerController = new PowerController(getContext());
                if (powerController.canPowerOn(deviceInstance)) {
                    setOff(true /* can power on */);
                } else {
                    setOff(false /* cant power on */);
                }
            } else {
                setOn();
            }
        }

    }

    /**
     * Unlike the reference checks in setDevice, this test uses equals. With an empty allowed list
     * the comparison is against null, which the Object.equals contract makes false.
     */
    private boolean isFirstDevice(@NonNull final DeviceInstance deviceInstance) {
        final List<DeviceInstance> allowedList =
                DeviceCache.getInstance().getAllowedDeviceList();

        final DeviceInstance deviceInstanceAtIndex0
                = allowedList.isEmpty() ? null : allowedList.get(0);

        return deviceInstance.equals(deviceInstanceAtIndex0);
    }

    /**
     * The power indicator is made INVISIBLE, so it keeps its space, while the connecting indicator
     * is GONE.
     */
    private void setChecked() {
        mAccessoryIcon.setImageResource(R.drawable.vzb_ic_checkmark);
        mAccessoryConnectingIndicator.setVisibility(GONE);
        mAccessoryPowerIndicator.setVisibility(INVISIBLE);
    }

    private void setConnected() {
        mAccessoryIcon.setImageResource(R.drawable.vzb_ic_checkbox);
        mAccessoryConnectingIndicator.setVisibility(GONE);
        mAccessoryPowerIndicator.setVisibility(INVISIBLE);
    }

    private void setConnecting() {
        mAccessoryIcon.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
        mAccessoryConnectingIndicator.setVisibility(VISIBLE);
        mAccessoryPowerIndicator.setVisibility(INVISIBLE);
    }

    private void setPoweringOn() {
        mAccessoryIcon.setImageResource(R.drawable.vzb_ic_tv_power_on);
        mAccessoryConnectingIndicator.setVisibility(GONE);
        mAccessoryPowerIndicator.setVisibility(VISIBLE);
    }

    /**
     * A device that can power on shows the same icon as setPoweringOn but without the power
     * progress bar. A device that cannot power on looks the same as setOn.
     */
    private void setOff(boolean canPowerOn) {
        if (canPowerOn) {
            mAccessoryIcon.setImageResource(R.drawable.vzb_ic_tv_power_on);
        } else {
            mAccessoryIcon.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
        }
        mAccessoryConnectingIndicator.setVisibility(GONE);
        mAccessoryPowerIndicator.setVisibility(INVISIBLE);
    }

    private void setOn() {
        mAccessoryIcon.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
        mAccessoryConnectingIndicator.setVisibility(GONE);
        mAccessoryPowerIndicator.setVisibility(INVISIBLE);
    }

}
