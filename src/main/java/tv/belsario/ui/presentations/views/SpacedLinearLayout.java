package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import tv.belsario.R;

/**
 * LinearLayoutCompat that leaves vzb_childSpacing between its visible children, through a
 * transparent divider of that size. Without the attribute there is no space.
 */
public class SpacedLinearLayout extends LinearLayoutCompat {

    public SpacedLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBSpacedLinearLayout, defStyleAttr, 0);
        int childSpacing = a.getDimensionPixelSize(R.styleable.VZBSpacedLinearLayout_vzb_childSpacing, 0);
        a.recycle();

        if (childSpacing > 0) {
            // The divider is used along both orientations, so it is square.
            GradientDrawable spacer = new GradientDrawable();
            spacer.setColor(Color.TRANSPARENT);
            spacer.setSize(childSpacing, childSpacing);
            setDividerDrawable(spacer);
            setShowDividers(SHOW_DIVIDER_MIDDLE);
        }
    }
}
