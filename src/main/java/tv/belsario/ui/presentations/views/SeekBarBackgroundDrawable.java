/*
 * Paints one solid rectangle computed from the current bounds on every draw, so it follows
 * whatever bounds the seek bar gives it. Alpha and color filter go straight to its paint.
 */
package tv.belsario.ui.presentations.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Seek bar track: a bar of the given height (pixels) across the full width, vertically centered.
 */
public class SeekBarBackgroundDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mHeight;

    public SeekBarBackgroundDrawable(int color, float height) {
        mPaint.setColor(color);
        mHeight = height;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cy = bounds.exactCenterY();
        // Example: bounds from y 0 to 40 with height 4 give a bar from y 18 to 22. A height larger
        // than the bounds draws past them.
        canvas.drawRect(bounds.left, cy - mHeight / 2, bounds.right, cy + mHeight / 2, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the color, since the bar need not cover its bounds.
        return PixelFormat.TRANSLUCENT;
    }
}
