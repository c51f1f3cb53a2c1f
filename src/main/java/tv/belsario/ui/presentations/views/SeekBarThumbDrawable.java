/*
 * Draws a fixed-size rounded rectangle at the center of its bounds on each draw and reports that
 * size as its intrinsic size, so the seek bar can size and place it. Color, alpha and color filter
 * are all held by one paint.
 */
package tv.belsario.ui.presentations.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Seek bar thumb: a rounded bar of the given size (pixels), centered in its bounds.
 */
public class SeekBarThumbDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mHeight;
    private final float mWidth;

    public SeekBarThumbDrawable(int color, float height, float width) {
        mPaint.setColor(color);
        mHeight = height;
        mWidth = width;
    }

    @Override
    public void draw(Canvas canvas) {
        float cx = getBounds().exactCenterX();
        float cy = getBounds().exactCenterY();
        // Built outward from the center, so bounds smaller than the size let the thumb draw beyond
        // them.
        mRect.set(cx - mWidth / 2, cy - mHeight / 2, cx + mWidth / 2, cy + mHeight / 2);
        // Half the shorter side rounds the ends fully. Width 8 and height 24 give radius 4, a
        // vertical pill.
        float radius = Math.min(mWidth, mHeight) / 2;
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // The cast truncates, so a width of 8.7 reports 8 pixels while draw still uses 8.7.
        return (int) mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) mHeight;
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
        return PixelFormat.TRANSLUCENT;
    }
}
