/*
 * Lays out one device as an icon plus text, with the visible parts chosen from XML. Construction
 * inflates the layout, finds the child views and reads the style attributes once in
 * applyAttributeSet. Each setDevice call then applies the layout style, picks the icon and fills
 * the name and type text, in that order. resizeDeviceIcon can scale the current bitmap afterwards.
 * In the layout editor a sample icon and name appear without any device being set.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tv.belsario.R;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.sdkutils.UiUtils;
import tv.belsario.utils.Logger;

/**
 * A view used for displaying a discovered device on the cast dialog/introduction view
 * Allowed configurations are
 *  - deviceIcon visibility, layoutMargin
 *  - deviceFriendlyName visibility
 *  - deviceType visibility
 *  - generic device icon as back up drawable and its color filter
 *
 *  By default only device icon and friendly name are shown.
 */
public class DeviceInfoView extends FrameLayout {

    /**
     * These are the values for vzb_layoutStyle, switched on in setLayoutStyle. The two styles
     * without an icon shift the text container by the text-only margin, and the icon-only style
     * centers the whole row.
     */
    public static final int DEVICE_NAME_ONLY = 0;
    public static final int DEVICE_NAME_AND_TYPE = 1;
    public static final int DEVICE_NAME_AND_ICON = 2;
    public static final int DEVICE_ICON_NAME_AND_TYPE = 3;
    public static final int DEVICE_ICON_ONLY = 4;

    /**
     * These are the values for vzb_iconStyle. ICON_GENERIC shows one shared generic drawable,
     * while ICON_REAL resolves a thumbnail for each device. Unknown values behave like ICON_REAL.
     */
    public static final int ICON_GENERIC = 0;
    public static final int ICON_REAL = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface IconType {}

    private SquareImageView mDeviceIcon;
    private ViewGroup mTextContainer;
    private BelsarioTextView mDeviceFriendlyName;
    private BelsarioTextView mDeviceType;

    private int mLayoutStyle = DEVICE_NAME_AND_ICON;
    private int mIconStyle = ICON_REAL;
    private Drawable mGenericDeviceDrawable;
    /**
     * Zero means no tint is applied, so a color attribute whose value is 0 is treated the same as
     * leaving it unset.
     */
    private int mDeviceIconColor;
    private float mGenericDeviceIconLeftMargin;
    private float mTextContainerLeftMarginForTextOnlyTypes;

    /**
     * Set only by setDevice and read by setDeviceIcon to look up the real thumbnail.
     */
    private DeviceInstance mDevice;

    public DeviceInfoView(Context context) {
        this(context, null);
    }

    public DeviceInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_deviceInfoViewStyle);
    }

    public DeviceInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DeviceInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Inflate content into this compound view
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.vzb_view_device_info, this);

        mDeviceIcon = (SquareImageView) findViewById(R.id.deviceinfo_icon);

        mTextContainer = (ViewGroup) findViewById(R.id.deviceinfo_text_container);

        mDeviceFriendlyName = (BelsarioTextView) findViewById(R.id.deviceinfo_friendly_name);
        mDeviceType = (BelsarioTextView) findViewById(R.id.deviceinfo_device_type);

        applyAttributeSet(context, attrs, defStyleAttr, defStyleRes);

        // No device exists in the layout editor, so setLayoutStyle is called directly and sample
        // content is shown.
        if(isInEditMode()) {
            setLayoutStyle();
            mDeviceIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_roku_active));
            mDeviceFriendlyName.setText("Roku device");
        }
    }

    public void resizeDeviceIcon(float multiplier) {

        // This reads the current laid-out size, so a call before the first layout sees a height of
        // 0 and sets the icon params to 0. For example, a 48 px icon with multiplier 1.5 becomes
        // 72 × 72, because the width always copies the new height.
        int height = mDeviceIcon.getHeight();
        int width = mDeviceIcon.getWidth();

        int newheight = (int)(height * multiplier);
        int newwidth = (int)(newheight);

        mDeviceIcon.getLayoutParams().height = newheight;
        mDeviceIcon.getLayoutParams().width = newwidth;
        Logger.v("DeviceInfoView", String.format("resizing device icon from H-W %d, %d to %d %d", height, width, newheight, newwidth));

        // The icon's drawable must be a BitmapDrawable, or this cast throws ClassCastException. A
        // null drawable throws NullPointerException.
        final Bitmap bitmap = ((BitmapDrawable)mDeviceIcon.getDrawable()).getBitmap();
        final Bitmap resizedbitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getHeight() * multiplier), (int)(bitmap.getHeight()*multiplier), false);

        mDeviceIcon.setImageBitmap(resizedbitmap);

    }

    private void applyAttributeSet(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        // Get values for attributes set in XML
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.VZBDeviceInfoView, defStyleAttr, defStyleRes);

        // getIndexCount covers only attributes actually given in XML or the style. For any
        // attribute left out, the field initializers supply the value, not the defaults passed to
        // the getters below.
        int attributeCount = a.getIndexCount();

        for (int i = 0; i < attributeCount; i++) {

            int attr = a.getIndex(i);

            if (R.styleable.VZBDeviceInfoView_vzb_layoutStyle == attr) {
                mLayoutStyle = a.getInt(R.styleable.VZBDeviceInfoView_vzb_layoutStyle, DEVICE_NAME_AND_ICON);
            } else if (R.styleable.VZBDeviceInfoView_vzb_iconStyle == attr) {
                mIconStyle = a.getInt(R.styleable.VZBDeviceInfoView_vzb_iconStyle, ICON_REAL);
            } else if (R.styleable.VZBDeviceInfoView_vzb_genericDeviceIcon == attr) {
                // The drawable is wrapped so that DrawableCompat.setTint in setDeviceIcon also
                // works on older API levels.
                mGenericDeviceDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(),
                        a.getResourceId(R.styleable.VZBDeviceInfoView_vzb_genericDeviceIcon, R.drawable.vzb_ic_media_route_on_mono_dark)));
            } else if (R.styleable.VZBDeviceInfoView_vzb_deviceIconColor == attr) {
                mDeviceIconColor = a.getColor(R.styleable.VZBDeviceInfoView_vzb_deviceIconColor, Color.WHITE);
            } else if(R.styleable.VZBDeviceInfoView_vzb_genericDeviceIconLeftMargin == attr) {
                mGenericDeviceIconLeftMargin = a.getDimension(R.styleable.VZBDeviceInfoView_vzb_genericDeviceIconLeftMargin, 0);
            } else if(R.styleable.VZBDeviceInfoView_vzb_textContainerLeftMarginForTextOnlyTypes == attr) {
                mTextContainerLeftMarginForTextOnlyTypes = a.getDimension(R.styleable.VZBDeviceInfoView_vzb_textContainerLeftMarginForTextOnlyTypes, 0);
            }
        }

        // This is applied after the loop because the icon style and margin attributes can come in
        // either order. The margin is ignored for ICON_REAL, and the cast requires the icon's
        // parent in the inflated layout to be a LinearLayout.
        if (ICON_GENERIC == mIconStyle) {
            ((LinearLayout.LayoutParams) mDeviceIcon.getLayoutParams()).leftMargin = (int) mGenericDeviceIconLeftMargin;
        }

        a.recycle();
    }

    /**
     * The device must not be null, because its name and type are read straight away. mLayoutStyle
     * has no setter, so every call reapplies the same layout style.
     */
    public void setDevice(DeviceInstance device) {
        mDevice = device;
        setLayoutStyle();
        setDeviceIcon();
        mDeviceFriendlyName.setText(mDevice.mFriendlyName);
        mDeviceType.setText(mDevice.getDeviceType().mDeviceName);
    }

    private void setLayoutStyle() {
        // A value outside 0 to 4 matches no case and leaves the inflated visibilities and margins
        // as they were.
        switch (mLayoutStyle) {
            case (DEVICE_NAME_ONLY):
                mDeviceIcon.setVisibility(GONE);
                mDeviceFriendlyName.setVisibility(VISIBLE);
                mDeviceType.setVisibility(GONE);
                ((LinearLayout.LayoutParams)mTextContainer.getLayoutParams()).leftMargin = (int) mTextContainerLeftMarginForTextOnlyTypes;
                break;
            case (DEVICE_NAME_AND_TYPE):
                mDeviceIcon.setVisibility(GONE);
                mDeviceFriendlyName.setVisibility(VISIBLE);
                mDeviceType.setVisibility(VISIBLE);
                ((LinearLayout.LayoutParams)mTextContainer.getLayoutParams()).leftMargin = (int) mTextContainerLeftMarginForTextOnlyTypes;
                break;
            case (DEVICE_NAME_AND_ICON):
                mDeviceIcon.setVisibility(VISIBLE);
                mDeviceFriendlyName.setVisibility(VISIBLE);
                mDeviceType.setVisibility(GONE);
                break;
            case (DEVICE_ICON_NAME_AND_TYPE):
                mDeviceIcon.setVisibility(VISIBLE);
                mDeviceFriendlyName.setVisibility(VISIBLE);
                mDeviceType.setVisibility(VISIBLE);
                break;
            case (DEVICE_ICON_ONLY):
                mDeviceIcon.setVisibility(VISIBLE);
                mDeviceFriendlyName.setVisibility(GONE);
                mDeviceType.setVisibility(GONE);
                // The cast below uses FrameLayout.LayoutParams, since this class extends
                // FrameLayout, and centers the inner row inside this view.
                LinearLayout root = (LinearLayout) findViewById(R.id.deviceinfo_container);
                ((LayoutParams) root.getLayoutParams()).gravity = Gravity.CENTER;
                break;
        }
    }

    private void setDeviceIcon() {
        switch (mIconStyle) {
            case ICON_GENERIC:
                // The fallback is loaded here when no generic icon attribute was given. The same
                // drawable instance is then reused for every later device, so its tint persists.
                if (null == mGenericDeviceDrawable) {
                    mGenericDeviceDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_media_route_on_mono_dark));
                }
                if(0 != mDeviceIconColor) {
                    DrawableCompat.setTint(mGenericDeviceDrawable, mDeviceIconColor);
                }
                mDeviceIcon.setImageDrawable(mGenericDeviceDrawable);
                break;
            case ICON_REAL:
            default:
                // Any icon style other than ICON_GENERIC lands here and resolves a thumbnail
                // resource for the current mDevice.
                mDeviceIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), UiUtils.getDeviceInstanceThumbnailResource(mDevice)));
                break;
        }
    }

}
