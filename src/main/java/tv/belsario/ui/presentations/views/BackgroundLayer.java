/*
 * Puts a full-size image view behind all other children of a RelativeLayout and fills it from a
 * color, an image URL or a drawable resource, set either by XML attributes or by setters. init
 * inserts the image at index 0 with MATCH_PARENT size and CENTER_CROP scaling, then applies the
 * styled attributes. A standard android:scaleType attribute, read as its raw enum value, replaces
 * the default scaling. Drawable resources given in XML are decoded through BitmapHelper with the
 * display's pixel size as the target.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.sdkutils.BitmapHelper;

public class BackgroundLayer extends RelativeLayout {

    /**
     * Lets android:scaleType be read straight from the AttributeSet, outside the styleable.
     */
    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";
    /**
     * Order matches the values of the android:scaleType enum, so the attribute value indexes this
     * array directly; for example 6 gives CENTER_CROP.
     */
    private static final ScaleType[] sScaleTypeArray = {
            ScaleType.MATRIX,
            ScaleType.FIT_XY,
            ScaleType.FIT_START,
            ScaleType.FIT_CENTER,
            ScaleType.FIT_END,
            ScaleType.CENTER,
            ScaleType.CENTER_CROP,
            ScaleType.CENTER_INSIDE
    };

    private BelsarioImageView mImage;

    public BackgroundLayer(Context context) {
        this(context, null);
    }

    public BackgroundLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackgroundLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The defStyle argument goes only to super; attribute lookup always uses
        // vzb_backgroundLayerStyle.
        init(context, attrs, R.attr.vzb_backgroundLayerStyle, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        mImage = new BelsarioImageView(context);
        mImage.setScaleType(ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mImage, 0, layout);
        applyAttributeSet(context, attrs, defStyle, defStyleRes);
    }

    private void applyAttributeSet(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.VZBBackgroundLayer, defStyle, defStyleRes);
        int count = a.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = a.getIndex(i);
            if (R.styleable.VZBBackgroundLayer_vzb_color == attr) {
                // vzb_color sets this layout's background only, while setColor also colors the
                // image view.
                setBackgroundColor(a.getColor(attr, Color.TRANSPARENT));
            } else if (R.styleable.VZBBackgroundLayer_vzb_imageUrl == attr) {
                setImageURL(a.getString(attr));
            } else if (R.styleable.VZBBackgroundLayer_vzb_drawable == attr) {
                setImageResId(a.getResourceId(attr, 0));
            }
        }
        a.recycle();
        // Is -1 when there is no AttributeSet or no android:scaleType, in which case CENTER_CROP
        // stays.
        int scaleTypeIndex = null != attrs ? attrs.getAttributeIntValue(ANDROID_NAMESPACE, "scaleType", -1) : -1;
        if (scaleTypeIndex >= 0) {
            mImage.setScaleType(sScaleTypeArray[scaleTypeIndex]);
        }
    }

    public void setImageURL(String url) {
        mImage.setImageUrl(url);
    }

    public void setColor(@ColorInt int color) {
        mImage.setBackgroundColor(color);
        setBackgroundColor(color);
    }

    /**
     * Loads through ImageView.setImageResource, not through the sampled decode used for drawables
     * given in XML.
     */
    public void setImageDrawble(@DrawableRes int drawableResId) {
        mImage.setImageResource(drawableResId);
    }

    public void setImageDrawable(Drawable drawable) {
        mImage.setImageDrawable(drawable);
    }

    private void setImageResId(int drawableResId) {
        // Uses the application context from BelsarioContext; if it is null, the image is left
        // unchanged.
        Context context = BelsarioContext.getInstance().getApplicationContext();

        if (null != context) {
            Resources res = context.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            // The target size is the full display in pixels, read from the display metrics.
            Bitmap bitmap = BitmapHelper.decodeSampledBitmapFromResource(res, drawableResId, width, height);
            mImage.setImageBitmap(bitmap);
        }
    }
}
