/*
 * Backs a ListView of screen devices, drawing each row so its icon, text colors, selector icon and
 * progress bars show whether the device is connected, connecting, powering on, off or available.
 * The list is sorted when the adapter is built and on each updateDeviceList, with the selected
 * device moved to the top. Each bind reads the connected, selected and pre-selected devices and
 * the selected-device state from the CurrentDeviceModelFactory singleton, so a state change only
 * shows after a rebind. notifyDataSetChanged first measures a sample row and sizes or pads the
 * ListView for device type and orientation, then notifies the base adapter.
 */
package tv.belsario.ui.presentations.cards.implementations.deviceSelection.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.model.controllers.services.power.PowerController;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.sdkutils.UiUtils;
import tv.belsario.utils.Logger;

public class DeviceListAdapterV1 extends AbstractScreenDeviceListAdapter {

    /**
     * Consulted only for rows of devices that are off, to choose between a row with a power-on
     * icon and a plain inactive row.
     */
    private PowerController mPowerController;
    /**
     * Held weakly; the sizing helpers fall back to phone and portrait defaults when the reference
     * has been cleared.
     */
    private WeakReference<Context> mContext;
    private WeakReference<ListView> mListView;
    /**
     * Rows in display order; replaced as a whole by updateDeviceList and not edited after
     * assignment.
     */
    private ArrayList<DeviceInstance> mDeviceList;
    
    /**
     * Row-count multipliers for a clipped list height, so 4.5 shows four full rows and half of a
     * fifth.
     */
    private final float MAX_TABLET_DEVICES = (float) 4.5;
    private final float MAX_PHONE_DEVICES = (float) 2.5;
    
    /**
     * sortDeviceList sorts the list it is given, so the caller's deviceList is reordered in place
     * here.
     */
    public DeviceListAdapterV1(Context context, ListView listView, ArrayList<DeviceInstance> deviceList, @StyleRes int styleAttrs) {
        super(context, listView, deviceList, styleAttrs);
        mContext = new WeakReference<>(context);
        mListView = new WeakReference<>(listView);
        mDeviceList = sortDeviceList(deviceList);
        mPowerController = new PowerController(context);
    }

    public void updateDeviceList(List<DeviceInstance> deviceList) {
        // Copies the incoming list first, so unlike the constructor the caller's list keeps its
        // order; notifyDataSetChanged then resizes the ListView and rebinds rows.
        mDeviceList = sortDeviceList(new ArrayList<>(deviceList));
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        final DeviceInstance deviceInstance = mDeviceList.get(position);
        // Read on every bind rather than cached, so rows always follow the current session model.
        DeviceInstance preSelectedDeviceInstance = CurrentDeviceModelFactory.getInstance().getPreSelectedDevice();
        DeviceInstance connectedDeviceInstance = CurrentDeviceModelFactory.getInstance().getConnectedScreenDevice();
        DeviceInstance selectedDeviceInstance = CurrentDeviceModelFactory.getInstance().getSelectedDevice();
        CurrentDeviceModel.DeviceState currentDeviceState = CurrentDeviceModelFactory.getInstance().getSelectedDeviceState();
        
        // Setup views/viewholders
        ViewHolder holder;
        // Inflates and caches child views only for a new row; recycled rows reuse the ViewHolder
        // stored in the tag.
        if (convertView == null) {
            // Create view from scratch if it doesn't exist and set up references
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vzb_layout_device_list_item, parent, false);

            holder = new ViewHolder();
            holder.deviceIconThumbnail = convertView.findViewById(R.id.vzb_deviceListItem_iconView);
            holder.deviceNameTextView = convertView.findViewById(R.id.vzb_deviceListItem_friendlyNameTextView);
            holder.deviceTypeTextView = convertView.findViewById(R.id.vzb_deviceListItem_deviceTypeTextView);

            holder.deviceSelectorIcon = convertView.findViewById(R.id.radio_select);
            holder.connectingProgressBar = convertView.findViewById(R.id.device_loadingBar);
            holder.poweringOnProgressBar = convertView.findViewById(R.id.device_turningOn);
            holder.divider = convertView.findViewById(R.id.divider);

            convertView.setTag(holder);
                    
        } else {
            // Reuse existing view
            holder = (ViewHolder) convertView.getTag();
        }

        // Re-enables the name on every bind because a recycled row may still carry the disabled
        // flag set for an off device below.
        if (BelsarioContext.getInstance().isInTestMode()){
            holder.deviceNameTextView.setEnabled(true);
        }

        // Update device icons/text
        holder.deviceNameTextView.setText(deviceInstance.mFriendlyName);
        holder.deviceTypeTextView.setText(deviceInstance.getDeviceType().getDeviceName().toUpperCase());

        // Connected and selected devices are matched by reference, and the branch order sets
        // precedence, so a device that is both connected and selected is drawn as connected.
        if (deviceInstance == connectedDeviceInstance) {
            holder.setConnected(deviceInstance);

        } else if (deviceInstance == selectedDeviceInstance) {
            holder.setConnecting(deviceInstance);

        } else if (currentDeviceState == CurrentDeviceModel.DeviceState.SCREEN_POWER_ON_STARTED && deviceInstance.equals(preSelectedDeviceInstance)) {
            holder.setPoweringOn(deviceInstance);

        } else if (deviceInstance.isOff()) {
            // Check if canPowerOn()
            if (mPowerController.canPowerOn(deviceInstance)) {
                holder.setInactiveWithPowerOn(deviceInstance);
            } else {
                holder.setInactive(deviceInstance);
            }
            
            if (BelsarioContext.getInstance().isInTestMode()){
                holder.deviceNameTextView.setEnabled(false);
            }

        } else {
            holder.setActive(deviceInstance);
        }

        // Hide the last divider
        holder.divider.setVisibility(position + 1 == mDeviceList.size() ? View.INVISIBLE : View.VISIBLE);

        return convertView;
    }

    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    @Override
    public DeviceInstance getItem(int position) {
        return mDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {

        if (BelsarioContext.getInstance().isInTestMode()){
            super.notifyDataSetChanged();
            return;
        }

        // Returns before measuring, because the sample row below needs an item at position 0.
        if (mDeviceList.isEmpty()) {
            super.notifyDataSetChanged();
            return;
        }

        // Builds a throwaway row for the first item, passing no convertView so no visible row is
        // reused, and measures it unconstrained since a measure spec of 0 is UNSPECIFIED.
        View deviceItem = getView(0, null, mListView.get());
        deviceItem.measure(0, 0);
        int deviceItemHeight = deviceItem.getMeasuredHeight();
        // Assumes the ListView sits in a RelativeLayout; this cast fails otherwise.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mListView.get().getLayoutParams();

        // Clipping, on portrait phones above 2 devices or portrait tablets above 4, caps the
        // height; an 80px row on a phone gives 80 * 2.5 = 200px.
        if (requiresDeviceListClipping()) {
            lp.height = (int)(deviceItemHeight * getListHeightMultiplier());
            mListView.get().setPadding(0, 0, 0, 0);
        } else if (requiresDeviceListPadding()) {
            // Tablets in landscape get bottom padding of one row height instead of a height cap.
            mListView.get().setPadding(0, 0, 0, deviceItemHeight);
        } else {
            mListView.get().setPadding(0, 0, 0, 0);
            // Any other case clears padding and swaps in new match-parent width, wrap-content
            // height params, undoing an earlier clip.
            ViewGroup.LayoutParams defaultLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mListView.get().setLayoutParams(defaultLp);
        }

        mListView.get().requestLayout();

        super.notifyDataSetChanged();
    }

    /**
     * Sorts by DeviceInstance's natural ordering, then moves the selected device to index 0; a
     * null list is returned as null.
     */
    protected ArrayList<DeviceInstance> sortDeviceList(ArrayList<DeviceInstance> devices) {

        DeviceInstance selectedDeviceInstance = CurrentDeviceModelFactory.getInstance().getSelectedDevice();
        ArrayList<DeviceInstance> sortedList = devices;
        if (null != sortedList) {
            try {
                // A failing comparison is only logged, leaving the list in whatever order the sort
                // reached.
                Collections.sort(sortedList);
            } catch (Exception e) {
                Logger.w(this.getClass().getSimpleName(), e.getLocalizedMessage());
            }
            if (null != selectedDeviceInstance) {
                // Move selected device to top of list
                Iterator<DeviceInstance> iter = sortedList.iterator();
                while (iter.hasNext()) {
                    // The selected device is found with equals, and its removed entry is replaced
                    // by the instance from the session model.
                    if (iter.next().equals(selectedDeviceInstance)) {
                        iter.remove();
                        sortedList.add(0, selectedDeviceInstance);
                        // Stops iterating at once, because adding to the list invalidates the
                        // iterator and the next call would throw ConcurrentModificationException.
                        break;
                    }
                }
            }
        }
        return sortedList;
    }

    private boolean requiresDeviceListClipping() {
        // Returns true only when the count exceeds getMaxDevices and the screen is portrait; a
        // cleared context counts as portrait.
        boolean result = mDeviceList.size() > 0 && mDeviceList.size() > getMaxDevices();
        boolean isPortrait = (null != mContext.get()) ? UiUtils.isPortrait(mContext.get()) : true;
        return (result && isPortrait);
    }

    private boolean requiresDeviceListPadding() {
        boolean result = false;
        if (null != mContext.get()) {
            // Stays false when the context is gone, so padding is never applied then.
            result = UiUtils.isTablet(mContext.get()) && UiUtils.isLandscape(mContext.get());
        }
        return result;
    }

    private int getMaxDevices() {
        boolean isTablet = (null != mContext.get()) ? UiUtils.isTablet(mContext.get()) : false;
        // Threshold for clipping: more than 4 rows on tablets, more than 2 otherwise.
        return isTablet ? 4 : 2;
    }

    private float getListHeightMultiplier() {
        boolean isTablet = (null != mContext.get()) ? UiUtils.isTablet(mContext.get()) : false;
        // Height factor used with getMaxDevices; a cleared context is treated as a phone, giving
        // 2.5.
        return isTablet ? MAX_TABLET_DEVICES : MAX_PHONE_DEVICES;
    }

    /**
     * Caches one row's child views. Each state method sets the thumbnail, both text colors, the
     * selector image and both progress bars, so a recycled row keeps nothing from its previous
     * device.
     */
    private class ViewHolder {

        private ImageView deviceIconThumbnail;
        private TextView deviceNameTextView;
        private TextView deviceTypeTextView;

        private ImageView deviceSelectorIcon;
        private ProgressBar connectingProgressBar;
        private ProgressBar poweringOnProgressBar;
        private View divider;

        public ViewHolder() {
        }

        /**
         * Draws a connected device with a checkbox in the device's selector color and both
         * progress bars hidden.
         */
        public void setConnected(DeviceInstance deviceInstance) {

            int selectedColor = ContextCompat.getColor(mContext.get(), UiUtils.getDeviceSelectorColor(deviceInstance));
            int subtextColor = ContextCompat.getColor(mContext.get(), R.color.vzb_subtext_default);

            this.setThumbnail(UiUtils.getDeviceInstanceThumbnailResource(deviceInstance));
            this.deviceNameTextView.setTextColor(selectedColor);
            this.deviceTypeTextView.setTextColor(subtextColor);
            this.deviceSelectorIcon.setImageResource(R.drawable.vzb_ic_checkbox);
            // mutate() gives this drawable its own state, so the color filter does not tint other
            // rows sharing the same checkbox resource.
            this.deviceSelectorIcon.getDrawable().mutate().setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
            this.connectingProgressBar.setVisibility(View.GONE);
            this.poweringOnProgressBar.setVisibility(View.INVISIBLE);
        }

        /**
         * Draws a device being connected: name in the selector color, an inactive-tinted checkbox,
         * and the connecting spinner shown.
         */
        public void setConnecting(DeviceInstance deviceInstance) {

            int selectedColor = ContextCompat.getColor(mContext.get(), UiUtils.getDeviceSelectorColor(deviceInstance));
            int subtextColor = ContextCompat.getColor(mContext.get(), R.color.vzb_subtext_default);
            int radioColor = ContextCompat.getColor(mContext.get(), R.color.vzb_device_inactive_selector);

            this.setThumbnail(UiUtils.getDeviceInstanceThumbnailResource(deviceInstance));
            this.deviceNameTextView.setTextColor(selectedColor);
            this.deviceTypeTextView.setTextColor(subtextColor);
            this.deviceSelectorIcon.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
            this.deviceSelectorIcon.setColorFilter(radioColor, PorterDuff.Mode.SRC_ATOP);
            UiUtils.tintDrawable(mContext.get(), deviceSelectorIcon.getDrawable(), radioColor);
            this.connectingProgressBar.setVisibility(View.VISIBLE);
            this.poweringOnProgressBar.setVisibility(View.INVISIBLE);

        }

        /**
         * Draws the pre-selected device while it powers on, passing the selector color through
         * alphaColor with 0.58 for both texts and 0.39 for the icon, and showing the power-on
         * progress bar.
         */
        public void setPoweringOn(DeviceInstance deviceInstance) {

            int selectorColor = ContextCompat.getColor(mContext.get(), UiUtils.getDeviceSelectorColor(deviceInstance));

            this.setThumbnail(UiUtils.getDeviceInstanceThumbnailResource(deviceInstance));
            this.deviceNameTextView.setTextColor(UiUtils.alphaColor(0.58, selectorColor));
            this.deviceTypeTextView.setTextColor(UiUtils.alphaColor(0.58, selectorColor));
            this.deviceSelectorIcon.setImageResource(R.drawable.vzb_ic_tv_power_on);
            this.deviceSelectorIcon.setColorFilter(UiUtils.alphaColor(0.39, selectorColor));
            this.connectingProgressBar.setVisibility(View.GONE);
            this.poweringOnProgressBar.setVisibility(View.VISIBLE);

        }

        /**
         * Draws an available, unselected device with the default active name color and an
         * inactive-tinted checkbox.
         */
        public void setActive(DeviceInstance deviceInstance) {

            int defaultActiveColor = ContextCompat.getColor(mContext.get(), R.color.vzb_device_default_active_selector);
            int subtextColor = ContextCompat.getColor(mContext.get(), R.color.vzb_subtext_default);
            int defaultRadioColor = ContextCompat.getColor(mContext.get(), R.color.vzb_device_inactive_selector);

            this.setThumbnail(UiUtils.getDeviceInstanceThumbnailResource(deviceInstance));
            this.deviceNameTextView.setTextColor(defaultActiveColor);
            this.deviceTypeTextView.setTextColor(subtextColor);
            this.deviceSelectorIcon.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
            this.deviceSelectorIcon.setColorFilter(defaultRadioColor, PorterDuff.Mode.SRC_ATOP);
            UiUtils.tintDrawable(mContext.get(), this.deviceSelectorIcon.getDrawable(), defaultRadioColor);
            this.connectingProgressBar.setVisibility(View.GONE);
            this.poweringOnProgressBar.setVisibility(View.INVISIBLE);
        }

        /**
         * Draws an off device that cannot be powered on, using one inactive color for both texts
         * and the checkbox.
         */
        public void setInactive(DeviceInstance deviceInstance) {
            int inactiveColor = ContextCompat.getColor(mContext.get(), R.color.vzb_device_inactive_selector);

            this.setThumbnail(UiUtils.getDeviceInstanceThumbnailResource(deviceInstance));
            this.deviceNameTextView.setTextColor(inactiveColor);
            this.deviceTypeTextView.setTextColor(inactiveColor);
            this.deviceSelectorIcon.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
            this.deviceSelectorIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_ATOP);
            UiUtils.tintDrawable(mContext.get(), this.deviceSelectorIcon.getDrawable(), inactiveColor);
            this.connectingProgressBar.setVisibility(View.GONE);
            this.poweringOnProgressBar.setVisibility(View.INVISIBLE);
        }

        /**
         * Draws an off device that can be powered on, showing the power-on icon in place of the
         * checkbox.
         */
        public void setInactiveWithPowerOn(DeviceInstance deviceInstance) {

            int inactiveEnabledColor = ContextCompat.getColor(mContext.get(), R.color.vzb_device_inactive_selector);
            int inactiveDisabledColor = ContextCompat.getColor(mContext.get(), R.color.vzb_device_inactive_with_switch_selector);
            int subtextColor = ContextCompat.getColor(mContext.get(), R.color.vzb_subtext_default);

            this.setThumbnail(UiUtils.getDeviceInstanceThumbnailResource(deviceInstance));
            this.deviceNameTextView.setTextColor(inactiveDisabledColor);
            this.deviceTypeTextView.setTextColor(subtextColor);
            this.deviceSelectorIcon.setImageResource(R.drawable.vzb_ic_tv_power_on);
            this.deviceSelectorIcon.setColorFilter(inactiveEnabledColor);
            UiUtils.tintDrawable(mContext.get(), this.deviceSelectorIcon.getDrawable(), inactiveDisabledColor);
            this.connectingProgressBar.setVisibility(View.GONE);
            this.poweringOnProgressBar.setVisibility(View.INVISIBLE);
        }

        /**
         * Sets the given resource to thumbnail
         * @param resId     The drawable resource
         */
        private void setThumbnail(@DrawableRes int resId) {
            deviceIconThumbnail.setImageResource(resId);
        }
    }
}
