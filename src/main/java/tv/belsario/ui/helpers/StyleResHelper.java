/*
 * Reads a single style reference attribute, resolved from the XML attributes, the theme and the
 * given default style attribute, and returns its resource id.
 */
package tv.belsario.ui.helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.annotation.StyleableRes;

public class StyleResHelper {

    @StyleRes
    public static int getStyleResource(@StyleableRes int attribute, @NonNull Context context, @Nullable AttributeSet attrs, @StyleableRes int[] attributeSet, int defStyleAttr) {
        TypedArray tArray = context.getTheme().obtainStyledAttributes(attrs, attributeSet, defStyleAttr, 0);
        // Stays 0 when the attribute has no value, so callers can test for no style.
        int style = 0;

        if (tArray.hasValue(attribute)) {
            style = tArray.getResourceId(attribute, 0);
        }

        tArray.recycle();
        return style;
    }
}
