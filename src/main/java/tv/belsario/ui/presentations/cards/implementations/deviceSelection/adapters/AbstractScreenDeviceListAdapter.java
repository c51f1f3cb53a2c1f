/*
 * Base list adapter that keeps devices in picker order: natural sort first, then the currently
 * selected device moved to the top. The context and ListView are held through weak references, so
 * their getters can return null. Subclasses supply the row views, since the base getView just
 * returns convertView, and they can read mStyleAttrs and mMaxNumberOfRowItems. Both
 * updateDeviceList and setMaxNumberOfVisibleRowItems call notifyDataSetChanged so the list
 * redraws.
 */
package tv.belsario.ui.presentations.cards.implementations.deviceSelection.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.annotation.StyleRes;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.utils.Logger;

public abstract class AbstractScreenDeviceListAdapter extends BaseAdapter {

    /**
     * Marks that no row limit has been set.
     */
    protected static final float UNSPECIFIED = -1;

    private WeakReference<Context> mContext;
    private WeakReference<ListView> mListView;
    private List<DeviceInstance> mDeviceList;

    @StyleRes
    protected int mStyleAttrs;

    protected float mMaxNumberOfRowItems = UNSPECIFIED;

    /**
     * The passed list is sorted in place and kept, not copied.
     */
    public AbstractScreenDeviceListAdapter(Context context, ListView listView, ArrayList<DeviceInstance> deviceList, @StyleRes int styleAttrs) {

        mContext = new WeakReference<>(context);
        mListView = new WeakReference<>(listView);
        mDeviceList = sortDeviceList(deviceList);
        mStyleAttrs = styleAttrs;

    }

    public void updateDeviceList(List<DeviceInstance> deviceList) {
        mDeviceList = sortDeviceList(deviceList);
        notifyDataSetChanged();
    }

    /**
     * Returns convertView unchanged, which may be null, so a concrete adapter must override this
     * to show rows.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    @Override
    public DeviceInstance getItem(int position) {
        // A position past the end yields null instead of throwing.
        if (position >= mDeviceList.size()) {
            return null;
        }
        return mDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a device's id changes when the list is reordered.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void setMaxNumberOfVisibleRowItems(float maxNumberOfRowItems) {
        mMaxNumberOfRowItems = maxNumberOfRowItems;
        notifyDataSetChanged();
    }

    protected Context getContext() { return (null != mContext.get()) ? mContext.get() : null; }

    protected ListView getListView() { return (null != mListView.get()) ? mListView.get() : null; }

    protected List<DeviceInstance> getDeviceList() { return mDeviceList; }

    // Utility

    protected List<DeviceInstance> sortDeviceList(List<DeviceInstance> deviceList) {
        // Sorts and reorders the given list in place and returns that same list. Example: [B, A,
        // C] with C selected sorts to [A, B, C], then C is removed and put back at index 0, giving
        // [C, A, B]. A null list is returned as null.
        DeviceInstance connectedDeviceInstance = CurrentDeviceModelFactory.getInstance().getSelectedDevice();

        if (null != deviceList) {
            try {
                // Needs DeviceInstance ordering; any failure, such as an unmodifiable list, is
                // logged and the list keeps its order.
                Collections.sort(deviceList);
            } catch (Exception e) {
                Logger.w(this.getClass().getSimpleName(), e.getLocalizedMessage());
            }

            if (null != connectedDeviceInstance) {
                Iterator<DeviceInstance> iterator = deviceList.iterator();
                while (iterator.hasNext()) {
                    DeviceInstance deviceInstance = iterator.next();
                    if (deviceInstance.equals(connectedDeviceInstance)) {
                        iterator.remove();
                        // Add at index 0
                        deviceList.add(0, connectedDeviceInstance);
                        // Stops at once because the add just changed the list, and advancing this
                        // iterator again would throw ConcurrentModificationException.
                        break;
                    }
                }
            }
        }
        return deviceList;
    }

}
