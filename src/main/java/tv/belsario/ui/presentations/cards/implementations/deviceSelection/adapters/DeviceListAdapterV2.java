/*
 * Backs a ListView of screen devices, where each row is a themed DeviceListItemView that draws its
 * own device. notifyDataSetChanged measures one sample row and caps the ListView height at a
 * configured number of rows before notifying the base adapter.
 */
package tv.belsario.ui.presentations.cards.implementations.deviceSelection.adapters;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.StyleRes;

import java.util.ArrayList;

import tv.belsario.R;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.presentations.views.DeviceListItemView;

public class DeviceListAdapterV2 extends AbstractScreenDeviceListAdapter {

    public DeviceListAdapterV2(Context context, ListView listView, ArrayList<DeviceInstance> deviceList, @StyleRes int styleAttrs) {
       super(context, listView, deviceList, styleAttrs);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (null == convertView) {

            holder = new ViewHolder();
            // Create the item view with a themed context
            holder.mView = new DeviceListItemView(new ContextThemeWrapper(this.getContext(), mStyleAttrs));

            // Then place it in a FrameLayout
            convertView = new FrameLayout(this.getContext());
            // Every row root gets the same id, so a row can be found by this id regardless of its
            // position.
            convertView.setId(R.id.vzb_deviceListItem_rootView);
            ((FrameLayout) convertView).addView(holder.mView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Binding is left to the item view; the holder only keeps a reference to it.
        holder.mView.setDevice(this.getItem(position));

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {

        // Returns before measuring, because the sample row below needs an item at position 0.
        if (this.getDeviceList().isEmpty()) {
            super.notifyDataSetChanged();
            return;
        }

        View deviceItem = getView(0, null, this.getListView());
        if (null != deviceItem && null != this.getListView()) {
            // Constrain list view to the maximum number of rows
            deviceItem.measure(0,0);
            int deviceItemHeight = deviceItem.getMeasuredHeight();
            // A value of -1 means no cap. Otherwise the height is capped once the count reaches
            // the rounded-up limit: with 3.5, a list of 4 devices is 3.5 rows tall, while 3
            // devices wrap their content.
            if (-1 != mMaxNumberOfRowItems && this.getDeviceList().size() >= Math.ceil(mMaxNumberOfRowItems)) {
                this.getListView().getLayoutParams().height = (int)(deviceItemHeight * mMaxNumberOfRowItems);
            } else {
                this.getListView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                this.getListView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            this.getListView().requestLayout();
            super.notifyDataSetChanged();
        } else {
            super.notifyDataSetChanged();
        }
    }
    /**
     * Holds the single DeviceListItemView built for a recycled row.
     */
    private class ViewHolder {
        public DeviceListItemView mView;

        public ViewHolder() {
        }

    }
}
