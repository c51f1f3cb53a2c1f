package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import tv.belsario.R;
import tv.belsario.sdkutils.FontUtil;

/**
 * A TextView that takes its font from the vzb_typeface attribute (an asset path), set in XML,
 * a style or the theme.
 */
public class BelsarioTextView extends AppCompatTextView {

    public BelsarioTextView(Context context) {
        this(context, null);
    }

    public BelsarioTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BelsarioTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fonts are not loaded in the layout editor.
        if (isInEditMode()) {
            return;
        }
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBTypefacedView, defStyleAttr, 0);
        String typefaceName = a.getString(R.styleable.VZBTypefacedView_vzb_typeface);
        a.recycle();
        setTypeface(typefaceName);
    }

    /**
     * Sets the font at this asset path. An empty name or an unknown font keeps the current one.
     */
    public void setTypeface(String typefaceName) {
        Typeface typeface = FontUtil.getCustomTypeface(getContext(), typefaceName);
        if (null != typeface) {
            setTypeface(typeface);
        }
    }
}
