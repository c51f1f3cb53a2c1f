/*
 * An image view that can show the bottom strip of a capture of the host activity, cut to the
 * view's own height. The constructor only stores the vzb_usesParentActivityViewHierarchyAsSource
 * attribute; a capture happens each time the setter is called with true.
 */
package tv.belsario.ui.presentations.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import tv.belsario.R;
import tv.belsario.sdkutils.UiUtils;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.utils.Logger;

public class BlurSourceView extends AppCompatImageView {

    private static final String LOG_TAG = "BlurSourceView";

    private boolean usesParentActivityViewHierarchyAsSource;

    public BlurSourceView(Context context) {
        this(context, null);
    }

    public BlurSourceView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_blurSourceViewStyle);
    }

    public BlurSourceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VZBBlurSourceView, defStyleAttr, 0);
        usesParentActivityViewHierarchyAsSource = a.getBoolean(R.styleable.VZBBlurSourceView_vzb_usesParentActivityViewHierarchyAsSource, false);
        a.recycle();
    }

    /**
     * While the flag is set, each call shows a fresh capture of the host activity.
     */
    public void usesParentActivityViewHierarchyAsSource(boolean usesParentActivityViewHierarchyAsSource) {
        this.usesParentActivityViewHierarchyAsSource = usesParentActivityViewHierarchyAsSource;
        if (this.usesParentActivityViewHierarchyAsSource) {
            applyBlurFromParentActivityViewHierarchy();
        }
    }

    private void applyBlurFromParentActivityViewHierarchy() {
        Activity activity = BelsarioUi.getStackManager().getHostActivity();
        Bitmap bitmap = UiUtils.captureViewHierarchy(activity);

        if (null != bitmap) {
            Rect rect = new Rect();
            // Uses the visible height when the view is laid out; otherwise measures with
            // UNSPECIFIED specs (0) and takes the larger of the measured and current heights.
            getLocalVisibleRect(rect);

            int height;

            if (rect.height() > 0) {
                height = rect.height();
            } else {
                measure(0, 0);
                height = Math.max(getMeasuredHeight(), getHeight());
            }

            try {
                // Crops from the bottom: for a 1080-pixel capture and a 300-pixel view, rows 780
                // to 1079 are kept. If createBitmap throws, for example for a height of 0, the
                // message is logged and the previous image stays.
                setImageBitmap(Bitmap.createBitmap(bitmap, 0, Math.max(0, bitmap.getHeight() - height), bitmap.getWidth(), Math.max(0, height)));
            } catch (Exception e) {
                Logger.e(LOG_TAG, e.getMessage());
            }
        }
    }

}
