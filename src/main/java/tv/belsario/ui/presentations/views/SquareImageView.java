package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view measured as a square: the side is the exactly given height when only the height
 * is exact, and the width otherwise.
 */
public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        boolean heightDrives = MeasureSpec.EXACTLY == MeasureSpec.getMode(heightMeasureSpec)
                && MeasureSpec.EXACTLY != MeasureSpec.getMode(widthMeasureSpec);
        int side = heightDrives ? getMeasuredHeight() : getMeasuredWidth();
        setMeasuredDimension(side, side);
    }
}
