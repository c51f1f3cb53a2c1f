/*
 * Builds a three-state background from view attributes. It reads fill colors for the enabled,
 * disabled and pressed states, plus stroke, corner and shape settings, from the XML, the theme and
 * the given default style. These are gathered into a Builder, which produces a StateListDrawable
 * of solid GradientDrawables. The result can be set as a view's background or as a ListView's
 * selector, and both paths share createDrawableStateList. Every state uses the same stroke,
 * corners and shape and differs only in fill color.
 */
package tv.belsario.ui.helpers;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import androidx.core.view.ViewCompat;

import tv.belsario.R;

public class BackgroundStyleHelper {

    public static StateListDrawable applyBackgroundDrawableStateList(View view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        // Returned so the caller can keep or adjust the same drawable that was set as the
        // background.
        StateListDrawable enabledDisabledSelectedStateList = createDrawableStateList(view, attrs, defStyleAttr, defStyleRes);

        // apply the state list
        ViewCompat.setBackground(view, enabledDisabledSelectedStateList);
        return enabledDisabledSelectedStateList;
    }

    public static void applySelectorDrawableStateList(ListView list, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        list.setSelector(createDrawableStateList(list, attrs, defStyleAttr, defStyleRes));
    }

    public static StateListDrawable createDrawableStateList(View view, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        Builder builder = new Builder();

        // extract styleable attributes from xml
        Resources.Theme theme = view.getContext().getTheme();
        // Only attributes present in the resolved set are visited, so an absent color stays 0 in
        // the Builder, which is a fully transparent fill.
        TypedArray a = theme.obtainStyledAttributes(
                attrs, R.styleable.VZBBackgroundStateStyle, defStyleAttr, defStyleRes);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            if (R.styleable.VZBBackgroundStateStyle_vzb_backgroundEnabled == attr) {
                builder.setEnabledColor(a.getColor(attr, 0));
            } else if (R.styleable.VZBBackgroundStateStyle_vzb_backgroundDisabled == attr) {
                builder.setDisabledColor(a.getColor(attr, 0));
            } else if (R.styleable.VZBBackgroundStateStyle_vzb_backgroundSelected == attr) {
                builder.setSelectedColor(a.getColor(attr, 0));
            }
        }
        // Recycled as soon as the colors are read, since this TypedArray is not used again.
        a.recycle();

        // Stroke, corner and shape values come from the button styleable, read against the same
        // attrs and default style as the colors.
        TypedArray b = theme.obtainStyledAttributes(
                attrs, R.styleable.VZBButton, defStyleAttr, defStyleRes);
        int m = b.getIndexCount();
        for (int i = 0; i < m; i++) {
            int attr = b.getIndex(i);
            if (R.styleable.VZBButton_vzb_cornerRadius == attr) {
                builder.setCornerRadius(b.getDimension(attr, 0f));
            } else if (R.styleable.VZBButton_vzb_strokeSize == attr) {
                builder.setStrokeSize(b.getDimension(attr, 0f));
            } else if (R.styleable.VZBButton_vzb_strokeColor == attr) {
                builder.setStrokeColor(b.getColor(attr, 0));
            } else if (R.styleable.VZBButton_vzb_strokeShape == attr) {
                // The raw int goes to GradientDrawable.setShape, where 0 is RECTANGLE, which is
                // also the value when the attribute is absent.
                builder.setShape(b.getInt(attr, 0));
            }
        }
        b.recycle();

        // build the state list
        return builder.build();
    }

    /**
     * Collects the attribute values. Fields left unset stay at 0: a transparent color, square
     * corners, a rectangle and, after the minimum applied in createDrawableState, a 1 pixel
     * stroke.
     */
    private static class Builder {

        int enabledColor = 0;
        int disabledColor = 0;
        int selectedColor = 0;
        float cornerRadius = 0f;
        float strokeSize = 0f;
        int strokeColor = 0;
        int shape = 0;

        Builder() {
        }

        public Builder setEnabledColor(int enabledColor) {
            this.enabledColor = enabledColor;
            return this;
        }

        public Builder setDisabledColor(int disabledColor) {
            this.disabledColor = disabledColor;
            return this;
        }

        public Builder setSelectedColor(int selectedColor) {
            this.selectedColor = selectedColor;
            return this;
        }

        public Builder setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Builder setStrokeSize(float strokeSize) {
            this.strokeSize = strokeSize;
            return this;
        }

        public Builder setStrokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public Builder setShape(int shape) {
            this.shape = shape;
            return this;
        }

        public StateListDrawable build() {
            StateListDrawable drawable = new StateListDrawable();

            GradientDrawable selectedGradientDrawable = createDrawableState(selectedColor, strokeColor, strokeSize, cornerRadius, shape);
            // StateListDrawable uses the first entry whose states all match, so order matters. The
            // pressed-and-enabled entry, filled with the selected color, comes first and the
            // disabled entry next. The empty state set matches anything, so it must stay last as
            // the default enabled look.
            drawable.addState(new int[]
                    {android.R.attr.state_enabled, android.R.attr.state_pressed}, selectedGradientDrawable);

            GradientDrawable disabledGradientDrawable = createDrawableState(disabledColor, strokeColor, strokeSize, cornerRadius, shape);
            drawable.addState(new int[]
                    {-android.R.attr.state_enabled}, disabledGradientDrawable);

            GradientDrawable enabledGradientDrawable = createDrawableState(enabledColor, strokeColor, strokeSize, cornerRadius, shape);
            drawable.addState(new int[]
                    {}, enabledGradientDrawable);

            return drawable;
        }

        private GradientDrawable createDrawableState(int color, int strokeColor, float strokeSize, float cornerRadius, int shape) {
            // create gradient colors in the state
            GradientDrawable gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{color, color});

            // The dimension is truncated, then raised to at least 1 pixel: 2.7f gives 2, while 0f
            // or 0.6f give 1, so a stroke is always drawn.
            int strokeSizePixels = (int) strokeSize;
            if (strokeSizePixels <= 0){
                strokeSizePixels = 1;
            }
            gradientDrawable.setStroke(strokeSizePixels, strokeColor);

            gradientDrawable.setCornerRadius(cornerRadius);

            // apply the configured shape
            gradientDrawable.setShape(shape);

            return gradientDrawable;
        }
    }
}
