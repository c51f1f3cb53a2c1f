/*
 * Builds a seek bar whose track, progress bar and thumb come from custom drawables sized and
 * coloured by attributes. Each constructor runs init, which reads two attribute sets through the
 * theme. It then replaces the background and progress layers of the style's layer drawable via
 * setSeekBarDrawable, and picks the thumb last. Attributes missing from both the layout and the
 * style keep the hard-coded defaults.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import tv.belsario.R;

public class BelsarioSeekBar extends SeekBar {
    private static final String LOG_TAG = "BelsarioSeekBar";

    private static final int TOUCH_OFFSET = 180;

    public BelsarioSeekBar(Context context) {
        this(context, null);
    }

    public BelsarioSeekBar(Context context, AttributeSet attributeSet) {
        // The default style attribute lets a theme style every BelsarioSeekBar without setting each
        // attribute in the layout.
        this(context, attributeSet, R.attr.vzb_seekBarStyle);
    }

    /**
     * init runs only after super has applied the style's progress drawable, which
     * setSeekBarDrawable then edits in place.
     */
    public BelsarioSeekBar(Context context, AttributeSet attributeSet, int defAttrStyle){
        super(context, attributeSet, defAttrStyle);
        init(context, attributeSet, defAttrStyle, 0);
    }

    /**
     * The four-argument super constructor exists only from API 21, hence the annotation.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    public BelsarioSeekBar(Context context, AttributeSet attributeSet, int defAttrStyle, int defStyleRes){
        super(context, attributeSet, defAttrStyle, defStyleRes);
        init(context, attributeSet, defAttrStyle, defStyleRes);
    }

    public void init(Context context, AttributeSet attributeSet, int defAttrStyle, int defStyleRes){
        applyAttributeSet(context, attributeSet, defAttrStyle, defStyleRes);

        // Gives the layout editor preview a half-filled bar, since nothing sets progress there.
        if (isInEditMode()) {
            setMax(100);
            setProgress(50);
        }
    }

    @SuppressWarnings("deprecation")
    public void applyAttributeSet(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        final Resources.Theme theme = context.getTheme();

        // Values come from the layout attributes first, then from the style found through
        // defStyleAttr or defStyleRes.
        final TypedArray progressBarArray = theme.obtainStyledAttributes(attrs, R.styleable.VZBProgressBar, defStyleAttr, defStyleRes);

        float backgroundHeight = 2;
        float progressHeight = 2;
        int backgroundColor = Color.WHITE;
        int progressColor = Color.CYAN;

        // getIndexCount and getIndex visit only attributes that actually have a value, so each
        // default above survives unless the layout or style sets it. Dimensions that are set
        // arrive in pixels from getDimension, while the defaults are passed on as given.
        int progressAttrCount = progressBarArray.getIndexCount();

        for (int index = 0; index < progressAttrCount; ++index) {
            int attr = progressBarArray.getIndex(index);
            if (R.styleable.VZBProgressBar_vzb_backgroundHeight == attr) {
                backgroundHeight = progressBarArray.getDimension(attr, backgroundHeight);
            } else if (R.styleable.VZBProgressBar_vzb_backgroundProgressColor == attr) {
                backgroundColor = progressBarArray.getColor(attr, backgroundColor);
            } else if (R.styleable.VZBProgressBar_vzb_progressHeight == attr) {
                progressHeight = progressBarArray.getDimension(attr, progressHeight);
            } else if (R.styleable.VZBProgressBar_vzb_progressColor == attr) {
                progressColor = progressBarArray.getColor(attr, progressColor);
            }
        }
        progressBarArray.recycle();


        final TypedArray seekBarArray = theme.obtainStyledAttributes(attrs, R.styleable.VZBSeekBar, defStyleAttr, defStyleRes);

        float thumbHeight = 20;
        float thumbWidth = 12;
        int thumbColor = Color.GRAY;
        boolean useCircularThumb = false;

        Drawable thumbDrawable = null;

        int seekBarAttrCount = seekBarArray.getIndexCount();

        for (int index = 0; index < seekBarAttrCount; ++index) {
            int attr = seekBarArray.getIndex(index);
            if (R.styleable.VZBSeekBar_vzb_thumbHeight == attr) {
                thumbHeight = seekBarArray.getDimension(attr, thumbHeight);
            } else if (R.styleable.VZBSeekBar_vzb_thumbWidth == attr) {
                thumbWidth = seekBarArray.getDimension(attr, thumbWidth);
            } else if (R.styleable.VZBSeekBar_vzb_thumbColor == attr) {
                thumbColor = seekBarArray.getColor(attr, thumbColor);
            } else if (R.styleable.VZBSeekBar_vzb_useCircularThumb == attr) {
                useCircularThumb = seekBarArray.getBoolean(attr, false);
            } else if (R.styleable.VZBSeekBar_vzb_thumbDrawable == attr){
                // An explicit thumb drawable takes precedence over every other thumb attribute
                // read here.
                thumbDrawable = seekBarArray.getDrawable(attr);
            }
        }
        seekBarArray.recycle();

        setSeekBarDrawable(backgroundHeight, backgroundColor, progressHeight, progressColor);

        // A thumb drawable attribute wins. Otherwise useCircularThumb picks the tinted circular
        // resource, and false builds a SeekBarThumbDrawable from thumbColor, thumbHeight and
        // thumbWidth.
        if ( null != thumbDrawable ) {
            setThumb(thumbDrawable);
        } else {
            final Drawable mCircularSeekbarThumbDrawable = ContextCompat.getDrawable(getContext(), R.drawable.vzb_circular_seekbar_thumb);
            // Tinting with thumbColor gives the circular thumb the same colour the drawn thumb
            // would have.
            DrawableCompat.setTint(mCircularSeekbarThumbDrawable, thumbColor);

            setThumb((useCircularThumb) ? mCircularSeekbarThumbDrawable : new SeekBarThumbDrawable(thumbColor, thumbHeight, thumbWidth));
        }
    }

    /**
     * Public, so it can restyle the bars after construction; nothing is applied unless a progress
     * drawable is present.
     */
    public void setSeekBarDrawable(float backgroundHeight, int backgroundColor, float progressHeight, int progressColor) {

        Drawable backgroundDrawable = new SeekBarBackgroundDrawable(backgroundColor, backgroundHeight);
        // The progress bar below wraps this flat fill of progressColor.
        Drawable secondaryDrawable = new ColorDrawable(progressColor);
        Drawable progressDrawable = new SeekBarProgressDrawable(secondaryDrawable, progressColor, 3, 1, progressHeight);

        // The progress drawable set by the style must be a LayerDrawable with background, progress
        // and secondaryProgress layers. Its background and progress layers become the bars above,
        // of the given heights, and the progress and secondaryProgress layers both get
        // progressColor.
        if ( null != getProgressDrawable() ) {
            LayerDrawable layerDrawable = (LayerDrawable) getProgressDrawable();
            layerDrawable.setDrawableByLayerId(android.R.id.background, backgroundDrawable);
            layerDrawable.setDrawableByLayerId(android.R.id.progress, progressDrawable);

            // The background layer is looked up again after replacement so the tint lands on the
            // drawable now installed.
            final Drawable backgroundStateDrawable = layerDrawable.findDrawableByLayerId(android.R.id.background);
            DrawableCompat.setTint(backgroundStateDrawable, backgroundColor);

            DrawableCompat.setTint(layerDrawable.findDrawableByLayerId(android.R.id.progress), progressColor);
            DrawableCompat.setTint(layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress), progressColor);
        }

    }
}
