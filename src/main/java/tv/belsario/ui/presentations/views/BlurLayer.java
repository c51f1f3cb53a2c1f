/*
 * A frame that stacks a source image view and a blur view inflated from a layout, set up from the
 * VZBBlurLayer and VZBBlurSourceView styled attributes. The source view shows a given drawable or
 * bitmap, or a capture of the host activity when its source flag is set. addBlur switches the blur
 * view between VISIBLE and GONE. The constructor looks up both children before applying any
 * attribute, because the setters it calls write to them.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;

public class BlurLayer extends FrameLayout {

    //<editor-fold desc="Private Properties">
    private BlurSourceView sourceView;

    private View blurView;
    //</editor-fold>

    //<editor-fold desc="Constructor">
    public BlurLayer(@NonNull Context context) {
        this(context, null);
    }

    public BlurLayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_blurLayerStyle);
    }

    public BlurLayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View.inflate(context, R.layout.vzb_view_blur_layer, this);

        sourceView = findViewById(R.id.vzb_blur_layer_source);
        blurView = findViewById(R.id.vzb_blur_layer_blur);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VZBBlurLayer, defStyleAttr, 0);
        setOverlayColor(a.getColor(R.styleable.VZBBlurLayer_vzb_blurColor, getResources().getColor(android.R.color.transparent)));
        // If no radius is given, the default is 10dp converted to pixels for the current display.
        setBlurRadius(a.getDimension(R.styleable.VZBBlurLayer_vzb_blurRadius,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.getResources().getDisplayMetrics())));

        // A source drawable is set only when the attribute provides one, so an empty attribute
        // leaves the layout's image in place.
        Drawable sourceDrawable = a.getDrawable(R.styleable.VZBBlurLayer_vzb_blurSource);
        if (null != sourceDrawable) {
            setBlurSourceDrawable(sourceDrawable);
        }

        // The blur view is shown unless vzb_addBlur is false.
        addBlur(a.getBoolean(R.styleable.VZBBlurLayer_vzb_addBlur, true));
        a.recycle();

        // Reads the source flag from this layer's own attributes and passes it to the source view;
        // when it is true, the host activity is captured right away, during construction.
        TypedArray sa = context.obtainStyledAttributes(attrs, R.styleable.VZBBlurSourceView, defStyleAttr, 0);
        boolean usesParentActivityViewHierarchyAsSource = sa.getBoolean(R.styleable.VZBBlurSourceView_vzb_usesParentActivityViewHierarchyAsSource, false);
        sourceView.usesParentActivityViewHierarchyAsSource(usesParentActivityViewHierarchyAsSource);
        sa.recycle();
    }
    //</editor-fold>

    //<editor-fold desc="Public Methods">
    public void setOverlayColor(@ColorInt int overlayColor) {
        /*
         * Unhandled
         */
    }

    public void setBlurRadius(float radius) {
        /*
         * Unhandled
         */
    }

    public void setBlurSourceDrawable(Drawable drawable) {
        sourceView.setImageDrawable(drawable);
    }

    public void setBlurSourceBitmap(Bitmap bitmap) {
        sourceView.setImageBitmap(bitmap);
    }

    public void addBlur(boolean addBlur) {
        blurView.setVisibility(addBlur ? VISIBLE : GONE);
    }

    /**
     * Sets the flag so the host activity's view hierarchy is used as the source, and shows a fresh
     * capture of it. The flag stays set until changed through the source view.
     */
    public void refresh() {
        sourceView.usesParentActivityViewHierarchyAsSource(true);
    }
    //</editor-fold>
}
