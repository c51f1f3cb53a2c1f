/*
 * A bottom sheet that holds the device list and sizes its collapsed (peek) height from the
 * measured heights of the sheet header, the list header, the local-device row, the help button and
 * the dismiss icon, plus at most 6.5 list rows. The constructor inflates a fixed layout, caches
 * these child views, registers the behavior callback and sets a first peek height. updateData
 * passes the new list to DeviceListView and then recomputes. The callback's onSlide splits the
 * spare space between the list and a counterweight view, so the list grows as the sheet expands.
 * onDeviceListChanged calls onSlide directly with offset 0 or 1 to bring the sizes back in line
 * after the data changes.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

import tv.belsario.R;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.utils.Logger;

public class DeviceListBottomSheetView extends BottomSheetLayout {

    private static final String LOG_TAG = "DeviceListBottomSheet";

    /**
     * Max collapsed device count allowed is 6.5 items in peek view
     * */
    private static final float COLLAPSED_STATE_DEVICE_COUNT_MAX = 6.5f;

    private DeviceListView deviceListView;
    private ListView listView;
    private View counterWeightView;

    private View bottomSheetHeader;
    private View deviceListHeaderView;
    private View phoneView;
    private View helpButton;
    private AppCompatImageView dismissImageView;
    /**
     * The value -1 means no height has been set, so getCollapsedViewHeight uses the help button's
     * measured height instead.
     */
    private int mHelpButtonHeight = -1;

    public DeviceListBottomSheetView(Context context) {
        this(context, null);
    }

    public DeviceListBottomSheetView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceListBottomSheetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The call goes through super because this class overrides setContentView to do nothing,
        // and an unqualified call would inflate nothing.
        super.setContentView(R.layout.vzb_view_device_list_bottom_sheet);

        bottomSheetHeader = getHeaderView();

        deviceListView = findViewById(R.id.device_list_view);
        deviceListHeaderView = deviceListView.getHeaderView();

        listView = deviceListView.getListView();
        listView.setDividerHeight(-1);

        phoneView = deviceListView.getLocalDeviceView();

        helpButton = deviceListView.getHelpButton();

        counterWeightView = findViewById(R.id.bottom_sheet_counter_weight_view);
        dismissImageView = findViewById(R.id.vzb_content_dismiss);

        setUpBottomSheet();
    }

    @Override
    public void setContentView(int resId) {
        // no-op
    }

    @Override
    public void showContentView() {
        // The collapse is posted to this view's message queue and happens 100 ms later, not at
        // once.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }, 100);
    }

    public void updateData(ArrayList<DeviceInstance> dataList) {
        deviceListView.updateData(dataList);
        onDeviceListChanged();
    }

    /**
     * After the peek height is recomputed, a sheet resting at expanded or collapsed gets onSlide
     * replayed with offset 1 or 0, so the list and counterweight heights match the new item count.
     * Dragging, settling and hidden states are skipped here.
     */
    public void onDeviceListChanged() {
        refreshPeekHeight();

        int currentState = getBottomSheetBehavior().getState();
        if (currentState == BottomSheetBehavior.STATE_EXPANDED || currentState == BottomSheetBehavior.STATE_COLLAPSED) {
            float fakeSlideOffset = currentState == BottomSheetBehavior.STATE_EXPANDED ? 1 : 0;
            bottomSheetCallback.onSlide(this, fakeSlideOffset);
        }
    }

    public DeviceListView getDeviceListView() {
        return deviceListView;
    }
    private void setUpBottomSheet() {
        addBottomSheetCallback(bottomSheetCallback);

        Logger.i(LOG_TAG,"Refresh peek height");

        refreshPeekHeight();
    }

    private void refreshPeekHeight() {
        int height = getCollapsedViewHeight(getCollapsedDeviceCount());
        // A computed height of zero leaves the previous peek height in place.
        if(height!=0) {
            getBottomSheetBehavior().setPeekHeight(height);
        }
        Logger.d(LOG_TAG,"RefreshPeekHeight: " + height);
    }

    private float getCollapsedDeviceCount() {
        // For example, 3 items gives 3.0 and 10 items gives 6.5.
        return Math.min(deviceListView.getListItemCount(), COLLAPSED_STATE_DEVICE_COUNT_MAX);
    }

    private int getRootViewHeight() {
        // The measure call uses an unspecified spec of size 0, and the value returned is the
        // current laid-out height.
        measure(0, 0);
        return getHeight();
    }

    private int getCollapsedViewHeight(float collapsedDeviceCount) {

        bottomSheetHeader.measure(0, 0);
        deviceListHeaderView.measure(0, 0);
        phoneView.measure(0, 0);
        helpButton.measure(0,0);
        dismissImageView.measure(0,0);

        // Each part takes the larger of its laid-out and measured heights, so a view not yet laid
        // out (height 0) still adds its measured size.
        int bottomSheetHeaderHeight = Math.max(bottomSheetHeader.getHeight(), bottomSheetHeader.getMeasuredHeight());

        int headerHeight = Math.max(deviceListHeaderView.getHeight(), deviceListHeaderView.getMeasuredHeight());

        int listViewHeight = (int) (deviceListView.getListViewItemHeight() * collapsedDeviceCount);

        int phoneViewHeight = Math.max(phoneView.getHeight(), phoneView.getMeasuredHeight());

        int helpButtonHeight = Math.max(helpButton.getHeight(), helpButton.getMeasuredHeight());

        int dismissImageHeight = Math.max(dismissImageView.getHeight(),dismissImageView.getMeasuredHeight());

        Logger.i(LOG_TAG
                ,"bottomSheetHeaderHeight = " + bottomSheetHeaderHeight
                        + ",headerHeight = " + headerHeight
                        + ",listViewHeight = " + listViewHeight
                        + ",phoneViewHeight = " + phoneViewHeight
                        + ",helpButtonHeight = " + helpButtonHeight
                        + ",mHelpButtonHeight = " + mHelpButtonHeight
                        + ",dismissImageHeight = " + dismissImageHeight
        );

        // Any help height set through setHelpButtonHeight takes the place of the measured one.
        int totalHeight = bottomSheetHeaderHeight + headerHeight + listViewHeight + phoneViewHeight + ((mHelpButtonHeight==-1)?helpButtonHeight:mHelpButtonHeight) + dismissImageHeight;

        Logger.i(LOG_TAG,"Total Height = " + totalHeight);

        return totalHeight;
    }

    /**
     * behavior callback when state changes or user pulls the sheet up/down
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            String bottomSheetState = bottomSheetBehaviorStateString(newState);

            Logger.d(LOG_TAG,String.format("onStateChanged: %s", bottomSheetState));

            // Only a collapsed state sets off a resync. Other states just log.
            if (bottomSheetState.equals("COLLAPSED")) {
                onDeviceListChanged();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            float collapsedDeviceCount = getCollapsedDeviceCount();

            int rootViewHeight = getRootViewHeight();
            int collapsedViewHeight = getCollapsedViewHeight(collapsedDeviceCount);
            // The space is clamped at 0 so that content taller than the root cannot give a
            // negative counterweight.
            int availableSpace = Math.max(0, rootViewHeight - collapsedViewHeight);

            // Example: 10 items at 100 px, root 2000, collapsed height 1200. The count is 6.5, so
            // the list is 650 and spaceTakenBySheet is min(350, 800) = 350. With only 3 items,
            // spaceTakenBySheet is 0 and the counterweight is empty.
            int collapsedStateListSize = (int) (Math.min(deviceListView.getListItemCount(), collapsedDeviceCount) * deviceListView.getListViewItemHeight());
            int spaceTakenBySheet = Math.min((int) ((deviceListView.getListItemCount() - collapsedDeviceCount) * deviceListView.getListViewItemHeight()), availableSpace);

            int listSize = collapsedStateListSize;
            int counterSize = spaceTakenBySheet;

            // The counterweight shrinks in step with the offset, and the list gains what it loses.
            // At 0.4 the counter is 350 − 140 = 210 and the list is 650 + 140 = 790. At 1 the
            // counter is 0 and the list is 1000. Negative offsets keep the collapsed sizes.
            if (slideOffset > 0) {
                counterSize = (int) (spaceTakenBySheet - (spaceTakenBySheet * slideOffset));
                int spaceSaved = spaceTakenBySheet - counterSize;

                listSize += spaceSaved;
            }

            listView.getLayoutParams().height = listSize;
            counterWeightView.getLayoutParams().height = counterSize;

            listView.requestLayout();
            counterWeightView.requestLayout();

            Logger.v(LOG_TAG,"onSlide: " + slideOffset + ", list = " + listSize + ", counter = " + counterSize+ ", availableSpace = " + availableSpace);
        }
    };

    /**
     * turns the BottomSheetBehaviour state int into a readable String
     */
    private String bottomSheetBehaviorStateString(int state) {
        switch (state) {
            case BottomSheetBehavior.STATE_COLLAPSED: {
                return "COLLAPSED";
            }
            case BottomSheetBehavior.STATE_DRAGGING: {
                return "DRAGGING";
            }
            case BottomSheetBehavior.STATE_EXPANDED: {
                return "EXPANDED";
            }
            case BottomSheetBehavior.STATE_HIDDEN: {
                return "HIDDEN";
            }
            case BottomSheetBehavior.STATE_SETTLING: {
                return "SETTLING";
            }
            default: {
                return "UNKNOWN";
            }
        }
    }

    /**
     * Setting the height does not refresh anything by itself. The next refreshPeekHeight, reached
     * through updateData or onDeviceListChanged, picks it up, and setting it back to -1 restores
     * the measured height.
     */
    public void setHelpButtonHeight(int height) {
        mHelpButtonHeight = height;
    }
}
