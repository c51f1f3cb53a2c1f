/*
 * Indeterminate progress spinner using the vzb_loading_spinner drawable, optionally tinted from
 * the vzb_tintColor style attribute.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import tv.belsario.R;

public class BelsarioLoadingSpinner extends ProgressBar {

    /**
     * Kept so init, run after the superclass constructor, can read the tint; it is null for the
     * one-argument constructor, which then skips tinting.
     */
    private AttributeSet mAttrs;

    public BelsarioLoadingSpinner(Context context) {
        super(context);
        init();
    }

    public BelsarioLoadingSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAttrs = attrs;
        init();
    }

    public BelsarioLoadingSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mAttrs = attrs;
        init();
    }

    protected void init() {
        setIndeterminateDrawable(getResources().getDrawable(R.drawable.vzb_loading_spinner));

        setIndeterminate(true);

        // Image tint
        if (null != mAttrs) {
            TypedArray array = getContext().obtainStyledAttributes(mAttrs, R.styleable.VZBTintView);
            int tintColor = array.getColor(R.styleable.VZBTintView_vzb_tintColor, 0);
            array.recycle();

            tint(tintColor);
        }
    }

    public void tint(int color) {
        // mutate keeps the tint off other spinners sharing the drawable; a color of 0, the
        // attribute default, leaves it unchanged under source-atop.
        getIndeterminateDrawable().mutate().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
    }
}
