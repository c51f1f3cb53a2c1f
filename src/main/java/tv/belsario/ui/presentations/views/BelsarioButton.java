/*
 * Button that applies a custom typeface and a background from styled attributes while it is built.
 * The typeface attribute is looked up through FontUtil and applied only when a typeface is found.
 * If any VZBButton attribute is present, BackgroundStyleHelper builds the background. Otherwise an
 * optional tint colour is applied as a colour filter on the existing background. Nothing of this
 * runs in the layout editor.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import tv.belsario.R;
import tv.belsario.sdkutils.FontUtil;
import tv.belsario.ui.helpers.BackgroundStyleHelper;

/**
 * A Button subclass overriding the default behavior to support custom font types,
 * setting the background tint etc.
 */
public class BelsarioButton extends AppCompatButton {

    /**
     * True when the XML or the default style gives at least one VZBButton attribute. It decides
     * which background path init takes.
     */
    private boolean useNewAttrs = false;

    public BelsarioButton(Context context) {
        this(context, null);
    }

    public BelsarioButton(Context context, AttributeSet attrs) {
        // Uses the theme's button style attribute as the default style, so themed values apply
        // even without XML attributes.
        this(context, attrs, R.attr.vzb_buttonStyle);
    }

    public BelsarioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Skipped in the layout editor, where FontUtil and the helper might not work; the editor
        // shows the plain AppCompat button.
        if(isInEditMode())
            return;

        final Resources.Theme theme = context.getTheme();

        // Handle typeface
        final TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.VZBTypefacedView,
                defStyleAttr, defStyleRes);

        // getIndexCount counts only the attributes that actually have values, so the loop visits
        // each attribute that was set. The single attribute it looks for is matched by index.
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            if(R.styleable.VZBTypefacedView_vzb_typeface == attr) {
                Typeface typeface = FontUtil.getCustomTypeface(context, a.getString(R.styleable.VZBTypefacedView_vzb_typeface));
                if (null != typeface)
                    setTypeface(typeface);
            }
        }
        a.recycle();

        // Handle backgrounds and tinting
        final TypedArray buttonAttrs = theme.obtainStyledAttributes(attrs, R.styleable.VZBButton, defStyleAttr,
                defStyleRes);
        // check if any VZBButton attributes are being used
        useNewAttrs = buttonAttrs.getIndexCount() > 0;
        // getIndexCount above is more than zero when any VZBButton attribute has a value, whether
        // from XML or from the default style.
        buttonAttrs.recycle();

        if (useNewAttrs) {
            // set button background using the new attrs
            BackgroundStyleHelper.applyBackgroundDrawableStateList(this, attrs, defStyleAttr,defStyleRes);
        } else {
            // A colour of 0 is treated as "no tint", so fully transparent black cannot be used as
            // a tint.
            int backgroundTintColor = 0;
            final TypedArray tintAttrs = context.obtainStyledAttributes(attrs, R.styleable.VZBTintView, defStyleAttr,
                    defStyleRes);

            // Read from the context's styled attributes, not from the theme object used above.
            // Both resolve against the same defStyleAttr and defStyleRes.
            backgroundTintColor  = tintAttrs.getColor(R.styleable.VZBTintView_vzb_tintBackgroundColor, 0);
            tintAttrs.recycle();

            // Tint the background drawable with the configured color
            if (null != getBackground() && 0 != backgroundTintColor)
                getBackground().mutate().setColorFilter(backgroundTintColor, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
