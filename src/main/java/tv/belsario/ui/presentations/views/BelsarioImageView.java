/*
 * Image view that tints its image and background and sets their alpha from style attributes, and
 * can load images from a URL. The constructor stores one tint color in mTintColor and an alpha in
 * mAlpha; setImageResource reapplies both to each new image, while the other setters take a color
 * per call. URL results are posted back to the UI thread.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import tv.belsario.R;
import tv.belsario.sdkutils.UiUtils;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class BelsarioImageView extends ImageView {
    private static String LOG_TAG = BelsarioImageView.class.getSimpleName();

    /**
     * Shared by background and image: when both tint attributes are given, the image color, set
     * second, is the one kept. A value of 0 leaves an image unchanged under source-atop.
     */
    private int mTintColor = 0;
    private int mAlpha = 255;

    public BelsarioImageView(Context context) {
        this(context, null);
    }

    public BelsarioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BelsarioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.VZBTintView);

        // Image tint
        int tintColor = array.getColor(R.styleable.VZBTintView_vzb_tintColor, 0);
        int tintBkgColor = array.getColor(R.styleable.VZBTintView_vzb_tintBackgroundColor, 0);
        // The 0..1 float is scaled to 0..255 and truncated, so 0.5 becomes 127.
        mAlpha = (int)(array.getFloat(R.styleable.VZBTintView_vzb_tintAlpha, 1.0f) * 255);

        array.recycle();

        // Store tint color and apply bkg
        if (null != getBackground()) {
            if (tintBkgColor != 0) {
                mTintColor = tintBkgColor;
                tint(getBackground());
            }

            applyAlpha(getBackground());
        }

        // Store tint color if already set and apply
        if (null != getDrawable()) {
            if (tintColor != 0) {
                mTintColor = tintColor;
                tint(getDrawable());
            }

            applyAlpha(getDrawable());
        }
    }

    private void tint(Drawable drawable) {
        drawable.mutate().setColorFilter(mTintColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
    }

    private void applyAlpha(Drawable drawable) {
        drawable.mutate().setAlpha(mAlpha);
    }

    /**
     * The color is not stored, so the next setImageResource goes back to mTintColor.
     */
    public void setTint(int color) {
        if (null != getDrawable()) {
            getDrawable().mutate().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void setAlpha(float alpha) {
        if (null != getDrawable()) {
            // Only the drawable's alpha changes, not the view's, and mAlpha is untouched, so the
            // next setImageResource restores the attribute alpha; 0.3 gives 76.
            getDrawable().mutate().setAlpha((int)(alpha * 255));
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // The drawable is dereferenced here, so resId must resolve to one.
        tint(getDrawable());
        applyAlpha(getDrawable());
    }

    public void setImageDrawable(Drawable drawable, boolean tint) {
        setImageDrawable(drawable);
        // With false the image is shown as given, without the stored tint or alpha.
        if (tint) {
            tint(getDrawable());
            applyAlpha(getDrawable());
        }
    }

    public void setImageDrawable(Drawable drawable, int tintColor) {
        setImageDrawable(drawable);
        setTint(tintColor);
    }

    public void setImageUrl(String url) {
        UiUtils.getImageAsync(this, url);
    }

    public void setImageUrl(String url, final ICommandCallback<Bitmap> callback) {
        UiUtils.getImageAsync(url, new ICommandCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // Posted so the bitmap or callback is handled on the UI thread; with a callback
                // the bitmap goes to it instead of into this view.
                BelsarioImageView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null == callback) {
                            setImageBitmap(bitmap);
                        } else {
                            callback.onSuccess(bitmap);
                        }
                    }
                });

            }

            @Override
            public void onFailure(BelsarioError error) {
                BelsarioImageView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        // Without a callback a failure is dropped and the current image stays.
                        if (null != callback) {
                            callback.onFailure(error);
                        }
                    }
                });
            }
        });
    }
}
