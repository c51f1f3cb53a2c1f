/*
 * Builds a device-picker panel by inflating a fixed layout with a title, a subtitle, a scrolling
 * device list, a separate row for the local device and a help button, then styling it from theme
 * attributes. The constructor must read the attributes before it creates the local-device row and
 * applies paddings, because those steps use the stored style values. Devices reach the list
 * through an adapter from ScreenDeviceListAdapterFactory via updateData. A tap on a list row or on
 * the local row is checked by isDeviceAlreadySelected before it reaches the single
 * OnDeviceClickListener. The adapter is created only outside edit mode, so the adapter-backed
 * methods expect a running app.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.StyleRes;
import androidx.core.widget.TextViewCompat;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.R;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.helpers.BackgroundStyleHelper;
import tv.belsario.ui.presentations.cards.implementations.deviceSelection.adapters.AbstractScreenDeviceListAdapter;
import tv.belsario.ui.presentations.cards.implementations.deviceSelection.adapters.ScreenDeviceListAdapterFactory;
import tv.belsario.utils.Logger;

public class DeviceListView extends RelativeLayout
{
    private static final String LOG_TAG = DeviceListView.class.getSimpleName();

    //*************************************
    // Inner Types
    //*************************************

    public interface OnDeviceClickListener
    {
        /**
         * Receives the tapped device, which for the local row is DeviceInstance.getLocalDevice()
         * and not the object shown in that row. It is not called when no listener is set or when
         * the tapped device equals the current selection.
         */
        void onDeviceClicked(DeviceInstance device);
    }

    //*************************************
    // Private Members
    //*************************************

    // Views
    private View mHeaderView;
    private View mHeaderTextContainer;
    private BelsarioTextView mTitleView;
    private BelsarioTextView mSubTitleView;
    private View mListHeaderDividerView;
    private ListView mListView;
    private View mListFooterDividerView;
    private ViewGroup mPhoneViewContainer;
    private DeviceListItemView mPhoneView;
    private Button mHelpButton;

    /**
     * Created in the constructor only when not in edit mode; every method that reads it assumes it
     * is non-null.
     */
    private AbstractScreenDeviceListAdapter mListAdapter;

    // Style resource Ids
    @StyleRes
    private int mDeviceRowStyleRes;
    /**
     * Both stay 0 when the style does not define the matching attribute. The device value goes to
     * the adapter; the phone value themes the local row and the fallback row in
     * getListViewItemHeight.
     */
    @StyleRes
    private int mPhoneRowStyleRes;

    /**
     * Pixel dimensions stored by applyAttributeSet and cast to int when the constructor applies
     * them as padding, so 12.7px becomes 12; they stay 0 when unstyled.
     */
    private float mHeaderPadding;
    private float subTitleHorizontalPadding;
    private float subTitleTopPadding;

    private float mListHeaderDividerPadding;
    private float mListFooterDividerPadding;

    private boolean mShowDeviceDivider;

    /**
     * Keep what the style asked for, so showHeaderAndFooterBasedOnStyles can restore it after
     * hideHeaderAndFooterDividers; both stay false when the attribute is absent.
     */
    private boolean stylesAllowHeaderDivider;
    private boolean stylesAllowFooterDivider;

    private float helpButtonHorizontalPadding;

    private OnDeviceClickListener mOnDeviceClickListener;

    //*************************************
    // Constructors
    //*************************************

    public DeviceListView(Context context)
    {
        this(context, null);
    }

    public DeviceListView(Context context, AttributeSet attrs)
    {
        // Falls back to the theme's vzb_deviceListViewStyle, so a theme can style every instance
        // without attributes on each view.
        this(context, attrs, R.attr.vzb_deviceListViewStyle);
    }

    public DeviceListView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // Inflate self into parent
        LayoutInflater.from(context).inflate(R.layout.vzb_view_device_list, this);

        // Find all the Views in the inflated layout
        mHeaderView = findViewById(R.id.deviceList_header);
        mHeaderTextContainer = findViewById(R.id.deviceList_header_text);
        mTitleView = (BelsarioTextView) findViewById(R.id.deviceList_title);
        mSubTitleView = (BelsarioTextView) findViewById(R.id.deviceList_subtitle);
        mListHeaderDividerView = findViewById(R.id.deviceList_header_divider);
        mListView = (ListView)findViewById(R.id.deviceList_list);
        mListFooterDividerView = findViewById(R.id.deviceList_footer_divider);
        mHelpButton = (Button) findViewById(R.id.deviceList_help_button);

        // Setup listener for when items in list are clicked
        mListView.setOnItemClickListener(mOnScreenDeviceClickedListener);

        // Apply attributes in attr set
        applyAttributeSet(context, attrs, defStyleAttr, 0);

        // Created only after applyAttributeSet, so mPhoneRowStyleRes already holds the styled
        // value; the ContextThemeWrapper gives the row that resource as its theme.
        mPhoneView = new DeviceListItemView(new ContextThemeWrapper(context, mPhoneRowStyleRes));
        mPhoneView.setId(R.id.vzb_deviceList_phone);
        mPhoneView.setOnClickListener(mOnPhoneClickedListener);
        mPhoneViewContainer = (ViewGroup) findViewById(R.id.deviceList_phone_container);
        // Added in code rather than in the layout so that its theme can come from the attribute
        // read above; it fills the container's width and wraps its height.
        mPhoneViewContainer.addView(mPhoneView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Apply internal padding
        findViewById(R.id.deviceList_header_text).setPadding(
                0, (int)mHeaderPadding, 0, (int)mHeaderPadding);
        // The subtitle gets side and top padding but no bottom padding.
        mSubTitleView.setPadding((int)subTitleHorizontalPadding, (int)subTitleTopPadding,
                (int)subTitleHorizontalPadding, 0);

        mHelpButton.setPadding((int)helpButtonHorizontalPadding, 0, (int)helpButtonHorizontalPadding, 0);

        mListHeaderDividerView.setPadding((int)mListHeaderDividerPadding, 0, (int)mListHeaderDividerPadding, 0);
        mListFooterDividerView.setPadding((int)mListFooterDividerPadding, 0, (int)mListFooterDividerPadding, 0);

        // When the attribute is set, rows are separated by createDivider at a 1-pixel divider
        // height; otherwise the ListView keeps the divider its own style gives it.
        if (mShowDeviceDivider) {
            mListView.setDivider(createDivider());
            mListView.setDividerHeight(1);
        }

        // If we're in edit mode, populate with some data
        if (isInEditMode())
        {
            // Set a sample title
            mTitleView.setText("Connect To");

            // No list data
            return;
        }

        // Apply selector drawable state list from attrs
        BackgroundStyleHelper.applySelectorDrawableStateList(
                (ListView)findViewById(R.id.deviceList_list), attrs, defStyleAttr, 0);

        // Set up the list adapter
        mListAdapter = ScreenDeviceListAdapterFactory.getAdapter(context, (ListView)findViewById(R.id.deviceList_list), new ArrayList<DeviceInstance>(), mDeviceRowStyleRes);
        // Starts with an empty list; rows appear only after updateData is called.
        mListView.setAdapter(mListAdapter);

        // get the local device (Phone)
        setPhoneViewDevice();
    }

    /**
     * A black line-shaped drawable with a 2-pixel stroke, drawn by the list within the 1-pixel
     * divider height set in the constructor.
     */
    private Drawable createDivider() {
        GradientDrawable dividerDrawable = new GradientDrawable();
        dividerDrawable.setShape(GradientDrawable.LINE);
        dividerDrawable.setColor(Color.BLACK);
        dividerDrawable.setStroke(2, Color.BLACK);
        return dividerDrawable;
    }

    //*************************************
    // Public Methods
    //*************************************

    public void setTitleText(String titleText) {
        Log.i("DeviceListBottomSheet","Set Title Text and visible");
        mTitleView.setText(titleText);

        // Hide title if null/empty
        mTitleView.setVisibility(TextUtils.isEmpty(titleText)?GONE:VISIBLE);
        // The header text container, which carries the header padding, is hidden as well, so a
        // null or empty title leaves no padded empty gap.
        mHeaderTextContainer.setVisibility(TextUtils.isEmpty(titleText)?GONE:VISIBLE);
    }

    /**
     * Null or empty text hides only the subtitle view; the header container keeps whatever
     * setTitleText last gave it.
     */
    public void setSubTitleText(String titleText) {
        mSubTitleView.setText(titleText);

        // Hide subtitle if null/empty
        mSubTitleView.setVisibility(TextUtils.isEmpty(titleText)?GONE:VISIBLE);
    }

    /**
     * Sets the maximum number of list rows that should be visible in the device list
     * @param fractionalRows Fractional amount of a row that should be visible (i.e. 'half' a row)
     */
    public void setMaxNumberOfVisibleRow(float fractionalRows)
    {
        mListAdapter.setMaxNumberOfVisibleRowItems(fractionalRows);
    }

    public void updateData(List<DeviceInstance> deviceList)
    {
        // The list goes to the adapter as given; the local-device row is separate and is not
        // affected.
        mListAdapter.updateDeviceList(deviceList);
    }

    /**
     * Hides both the header and the footer dividers.
     * */
    public void hideHeaderAndFooterDividers() {
        mListHeaderDividerView.setVisibility(View.GONE);
        mListFooterDividerView.setVisibility(View.GONE);
    }

    /**
     * Hides and shows header and footer dividers according to the styles.
     * */
    public void showHeaderAndFooterBasedOnStyles() {
        // show header/footer dividers according to the styles.
        mListHeaderDividerView.setVisibility(stylesAllowHeaderDivider ? View.VISIBLE : GONE);
        // Both flags default to false, so with a style that never sets the divider attributes this
        // call leaves both dividers hidden.
        mListFooterDividerView.setVisibility(stylesAllowFooterDivider ? View.VISIBLE : GONE);
    }

    public void setShowPhoneAsOption(boolean show){
        // The container and the row are toggled together, so a hidden row also gives up the
        // container's space.
        mPhoneViewContainer.setVisibility(show?VISIBLE:GONE);
        mPhoneView.setVisibility(show?VISIBLE:GONE);
    }

    private void setPhoneViewDevice() {
        DeviceInstance deviceInstance;
        // When the layout config asks for model info, the local device object is shown as it is.
        // Otherwise a new DeviceInstance built from it takes the local-screen-type string as its
        // friendly name, and the object from getLocalDevice() keeps its own name.
        if (BelsarioUi.getLayoutsConfig().shouldSmartPlayPhoneOptionDisplayModelInfo()) {
            deviceInstance = DeviceInstance.getLocalDevice();
        } else {
            deviceInstance = new DeviceInstance(DeviceInstance.getLocalDevice());
            deviceInstance.mFriendlyName = getContext().getString(R.string.vzb_local_device_screen_type);
        }

        // Called only from the constructor, after mPhoneView has been created.
        if(null != mPhoneView){
            mPhoneView.setDevice(deviceInstance);
        }
    }

    /*
        While a touch on the list is down, asks the parent whether to stop intercepting touch events;
        on release, lets the parent intercept again.
     */
    public void interceptParentTouchEvents(final boolean intercept) {
        mListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // With intercept true, the parent cannot take over the gesture while the
                        // finger is down, so drags go to the list.
                        v.getParent().requestDisallowInterceptTouchEvent(intercept);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // The event is still handed to the list so it can scroll and handle row taps;
                // returning true marks it as consumed by this listener.
                v.onTouchEvent(event);
                return true;
            }
        });
    }

    public View getHeaderView()
    {
        return mHeaderView;
    }

    public ListView getListView() {
        return mListView;
    }

    public DeviceListItemView getLocalDeviceView()
    {
        return mPhoneView;
    }

    public int getListItemCount()
    {
        // Counts only the adapter's rows; the local-device row is not included.
        return mListAdapter.getCount();
    }


    /**
     * Returns a row height in pixels. It is taken from the first view in this hierarchy with the
     * item root id, or else from a throwaway row built with the local-device style and bound to
     * the local device.
     */
    public int getListViewItemHeight() {
        int screenRowHeight = 0;
        View rowView = findViewById(R.id.vzb_deviceListItem_rootView);
        if (null != rowView) {
            // measure(0, 0) passes an UNSPECIFIED spec on both axes, so the row reports its
            // natural size; the max with getHeight covers a row that has already been laid out.
            rowView.measure(0, 0);
            screenRowHeight = Math.max(rowView.getHeight(), rowView.getMeasuredHeight());
        }
        // Zero means either that no row with that id exists yet, for example before the list has
        // data, or that the row found measured as empty.
        if (screenRowHeight == 0) {
            // This fallback uses mPhoneRowStyleRes, not the device row style, so the result
            // reflects local-row styling.
            DeviceListItemView row = new DeviceListItemView(new ContextThemeWrapper(getContext(), mPhoneRowStyleRes));
            row.setDevice(DeviceInstance.getLocalDevice());
            row.measure(0, 0);
            screenRowHeight = Math.max(row.getHeight(), row.getMeasuredHeight());
        }
        return screenRowHeight;
    }

    public Button getHelpButton()
    {
        return mHelpButton;
    }


    public void setOnDeviceClickListener(OnDeviceClickListener listener)
    {
        mOnDeviceClickListener = listener;
    }

    //*************************************
    // Private Methods
    //*************************************

    private void applyAttributeSet(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        // ATTRIBUTE SET

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.VZBDeviceListView,
                defStyleAttr,
                defStyleRes
        );

        // Get title text appearance
        if(a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListTitleTextAppearance)) {
            // Each value is applied only when hasValue is true, so an absent attribute leaves the
            // field at its Java default (0 or false) and the view as the layout made it.
            int textAppearanceRes = a.getResourceId(
                    R.styleable.VZBDeviceListView_vzb_deviceListTitleTextAppearance,
                    0
            );
            TextViewCompat.setTextAppearance(mTitleView, textAppearanceRes);
        }

        // Get and apply Title typeface
        if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListTitleTypeface)) {
            String typefaceName = a.getString(
                    R.styleable.VZBDeviceListView_vzb_deviceListTitleTypeface
            );
            // The typeface is passed to BelsarioTextView by its name string.
            mTitleView.setTypeface(typefaceName);
        }

        // Get subtitle text appearance
        if(a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleTextAppearance)) {
            int textAppearanceRes = a.getResourceId(
                    R.styleable.VZBDeviceListView_vzb_deviceListSubTitleTextAppearance,
                    0
            );
            TextViewCompat.setTextAppearance(mSubTitleView, textAppearanceRes);
        }

        // Get and apply SubTitle typeface
        if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleTypeface)) {
            String typefaceName = a.getString(
                    R.styleable.VZBDeviceListView_vzb_deviceListSubTitleTypeface
            );
            mSubTitleView.setTypeface(typefaceName);
        }

        if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleMaxLines)) {
            // Integer.MAX_VALUE is only the getInteger fallback; hasValue has already confirmed
            // that a value exists.
            int maxLines = a.getInteger(
                    R.styleable.VZBDeviceListView_vzb_deviceListSubTitleMaxLines,
                    Integer.MAX_VALUE
            );
            mSubTitleView.setMaxLines(maxLines);
        }

        // Get and store sub title horizontal padding
        if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleHorizontalPadding)) {
            subTitleHorizontalPadding = a.getDimension(
                    R.styleable.VZBDeviceListView_vzb_deviceListSubTitleHorizontalPadding, 0);
        }

        // Get and store sub title top padding
        if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleTopPadding)) {
            subTitleTopPadding = a.getDimension(
                    R.styleable.VZBDeviceListView_vzb_deviceListSubTitleTopPadding, 0);
        }


        // Get and apply visibility for main list divider (under title)
        if(a.hasValue(R.styleable.VZBDeviceListView_vzb_enableListHeaderDivider)) {
            stylesAllowHeaderDivider = a.getBoolean(
                    R.styleable.VZBDeviceListView_vzb_enableListHeaderDivider, false);

            // Visibility is applied at once, and the flag is kept for
            // showHeaderAndFooterBasedOnStyles.
            mListHeaderDividerView.setVisibility(stylesAllowHeaderDivider ? View.VISIBLE : GONE);
        }

        // Get and apply visibility for main list divider (above footer button)
        if(a.hasValue(R.styleable.VZBDeviceListView_vzb_enableListFooterDivider)) {
            stylesAllowFooterDivider = a.getBoolean(
                    R.styleable.VZBDeviceListView_vzb_enableListFooterDivider, false);

            mListFooterDividerView.setVisibility(stylesAllowFooterDivider ? View.VISIBLE : GONE);
        }

        // Get and store style for rows in devices list
        if(a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListRowStyle)) {
            // Read here because the constructor creates the adapter and the local row afterwards,
            // and both use these ids.
            mDeviceRowStyleRes = a.getResourceId(
                    R.styleable.VZBDeviceListView_vzb_deviceListRowStyle, 0);
        }

        // Get and store style for the local device row
        if(a.hasValue(R.styleable.VZBDeviceListView_vzb_localDeviceRowStyle)) {
            mPhoneRowStyleRes = a.getResourceId(
                    R.styleable.VZBDeviceListView_vzb_localDeviceRowStyle, 0);
        }

        // Get and store header text padding
        if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListHeaderPadding)) {
            mHeaderPadding = a.getDimension(
                    R.styleable.VZBDeviceListView_vzb_deviceListHeaderPadding, 0);
        }

        // Get and store Header divider left/right padding
        if (a.hasValue(R.styleable.VZBDeviceListView_vzb_listHeaderDividerPadding)) {
            mListHeaderDividerPadding = a.getDimension(
                    R.styleable.VZBDeviceListView_vzb_listHeaderDividerPadding, 0);
        }

        // Get and store Footer divider left/right padding
        if (a.hasValue(R.styleable.VZBDeviceListView_vzb_listFooterDividerPadding)) {
            mListFooterDividerPadding = a.getDimension(
                    R.styleable.VZBDeviceListView_vzb_listFooterDividerPadding, 0);
        }

        if (a.hasValue(R.styleable.VZBDeviceListView_vzb_showDeviceDivider)) {
            mShowDeviceDivider = a.getBoolean(
                    R.styleable.VZBDeviceListView_vzb_showDeviceDivider, false);
        }

        if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListHelpButtonHorizontalPadding)) {
            helpButtonHorizontalPadding = a.getDimension(
                    R.styleable.VZBDeviceListView_vzb_deviceListHelpButtonHorizontalPadding, 0.0f);
        }

        // The TypedArray must be recycled and not read again; by this point every needed value has
        // been copied into fields or views.
        a.recycle();


    }

    //*************************************
    // Listeners
    //*************************************

    private AdapterView.OnItemClickListener mOnScreenDeviceClickedListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Looks up the tapped device by position in the adapter that backs the list.
            DeviceInstance device = (DeviceInstance)parent.getItemAtPosition(position);
            // Call callback to notify listener that list item has been clicked.
            // Ignore clicks for the device that is already selected
            if(null != mOnDeviceClickListener && !isDeviceAlreadySelected(device)){
                mOnDeviceClickListener.onDeviceClicked(device);
            }
        }
    };

    /**
     * Both listeners are field initializers, which run after super() returns and before the rest
     * of the constructor body, so they are non-null when the constructor registers them.
     */
    private View.OnClickListener mOnPhoneClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Call callback to notify listener that list item has been clicked
            // Ignore clicks for the device that is already selected
            if(null != mOnDeviceClickListener && !isDeviceAlreadySelected(DeviceInstance.getLocalDevice())){
                mOnDeviceClickListener.onDeviceClicked(DeviceInstance.getLocalDevice());
            }
        }
    };

    //*************************************
    // Helper Methods
    //*************************************

    private boolean isDeviceAlreadySelected(DeviceInstance deviceInstance){
        // Compares by DeviceInstance.equals against the selection held by
        // CurrentDeviceModelFactory; with no selection, every tap passes through.
        DeviceInstance selectedDevice = CurrentDeviceModelFactory.getInstance().getSelectedDevice();
        if ((null != selectedDevice) && deviceInstance.equals(selectedDevice)) {
            Logger.d(LOG_TAG, "Ignoring newly selected device - already selected");
            return true;
        }
        return false;
    }
}
