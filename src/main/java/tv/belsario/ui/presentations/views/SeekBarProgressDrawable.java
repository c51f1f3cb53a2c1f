package tv.belsario.ui.presentations.views;

import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Seek bar progress: the drawable, tinted with the color and squeezed to a centered strip of the
 * given height (pixels), clipped by the level as in ClipDrawable (gravity, orientation).
 */
public class SeekBarProgressDrawable extends ClipDrawable {

    private final Drawable mDrawable;
    private final float mHeight;

    public SeekBarProgressDrawable(Drawable drawable, int color, int gravity, int orientation, float height) {
        super(drawable, gravity, orientation);
        mDrawable = drawable;
        mHeight = height;
        DrawableCompat.setTint(drawable, color);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        int cy = bounds.centerY();
        int half = Math.round(mHeight / 2);
        mDrawable.setBounds(bounds.left, cy - half, bounds.right, cy + half);
    }
}
