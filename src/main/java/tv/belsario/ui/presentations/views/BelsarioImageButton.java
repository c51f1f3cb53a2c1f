/*
 * Image button whose source image and background are recolored from custom style attributes, with
 * a checked state that swaps in a second pair of colors. The constructor reads the colors and
 * force-hide flag, keeps the background state list built by BackgroundStyleHelper, then applies
 * the normal filter; each later image change reapplies it. Enabling and disabling fade the alpha,
 * and force-hide pins visibility to GONE.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import tv.belsario.R;
import tv.belsario.ui.helpers.BackgroundStyleHelper;

public class BelsarioImageButton extends ImageButton {

    private StateListDrawable backgroundDrawable;
    /**
     * A color of 0 means unset here and in the two checked colors, so fully transparent black
     * cannot be chosen as a tint.
     */
    private int srcColor = 0;
    private int checkedSrcColor = 0;
    private int checkedBackgroundColor = 0;
    private boolean isChecked;

    private boolean forceHide;

    /**
     * Fade length in milliseconds for setEnabled; setEnabled(boolean, int) changes it for one call
     * only.
     */
    private int animateDuration = 300;

    public BelsarioImageButton(Context context) {
        this(context, null);
    }

    public BelsarioImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_buttonStyle);
    }

    public BelsarioImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Apply custom styles
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBButton, defStyleAttr, 0);
        int count = typedArray.getIndexCount();
        // Only attributes present in the set or the style are visited, so any color not given
        // keeps its 0 default.
        for(int i=0; i < count; i++) {
            int attr = typedArray.getIndex(i);

            if (R.styleable.VZBButton_vzb_srcColor == attr) {
                srcColor = typedArray.getColor(attr, srcColor);
            } else if (R.styleable.VZBButton_vzb_checkedSrcColor == attr) {
                checkedSrcColor = typedArray.getColor(attr, checkedSrcColor);
            } else if (R.styleable.VZBButton_vzb_checkedBackgroundColor == attr) {
                checkedBackgroundColor = typedArray.getColor(attr, checkedBackgroundColor);
            } else if (R.styleable.VZBButton_vzb_forceHide == attr) {
                setForceHide(typedArray.getBoolean(attr,false));
            }
        }
        typedArray.recycle();

        // Check for and apply drawable state list
        backgroundDrawable = BackgroundStyleHelper.applyBackgroundDrawableStateList(this, attrs, defStyleAttr, 0);

        // Apply default color filter
        applyColorFilter();
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        applyColorFilter();
    }

    @Override
    public void setImageIcon(@Nullable Icon icon) {
        super.setImageIcon(icon);
        applyColorFilter();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        applyColorFilter();
    }

    private void applyColorFilter() {
        // Without a source color the image filter is cleared instead, which also removes any
        // checked tint.
        if (null != getDrawable() && srcColor != 0) {
            getDrawable().mutate().setColorFilter(srcColor, PorterDuff.Mode.SRC_ATOP);
        } else if (null != getDrawable()) {
            getDrawable().mutate().clearColorFilter();
        }

        // Clear the color filter before restoring the background drawable
        getBackground().clearColorFilter();
        // Resetting to the stored state list undoes any checked background tint; getBackground
        // above is dereferenced, so the button must have a background by then.
        ViewCompat.setBackground(this, backgroundDrawable);
    }

    private void applyCheckedColorFilter() {
        if (null != getDrawable() && checkedSrcColor != 0) {
            getDrawable().mutate().setColorFilter(checkedSrcColor, PorterDuff.Mode.SRC_ATOP);
        }

        if (checkedBackgroundColor != 0) {
            // mutate keeps this tint from reaching other views that share the same background
            // drawable state.
            getBackground().mutate().setColorFilter(checkedBackgroundColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public boolean isChecked() {
         return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;

        if (checked) {
            applyCheckedColorFilter();
        } else {
            applyColorFilter();
        }
    }

    public void setEnabled(boolean enabled, int durationInMs) {
        // setEnabled reads the duration while building the fade, so putting 300 back afterwards
        // does not shorten the fade just started.
        animateDuration = durationInMs;
        setEnabled(enabled);
        animateDuration = 300;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only a real change fades; cancelling first lets the new fade start from whatever alpha
        // the previous one reached, such as partway between 1.0 and 0.45.
        if (isEnabled() != enabled) {
            this.animate().cancel();
            if (enabled) {
                this.animate().alpha(1.0f).setDuration(animateDuration);
            } else {
                this.animate().alpha(0.45f).setDuration(animateDuration);
            }
        }
        super.setEnabled(enabled);
    }

    public void setForceHide(boolean forceHide) {
        // Turning the flag off does not bring the view back; a later setVisibility call is needed.
        this.forceHide = forceHide;
        if (forceHide) {
            this.setVisibility(View.GONE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if (forceHide) {
            super.setVisibility(View.GONE);
        } else {
            super.setVisibility(visibility);
        }
    }

}
