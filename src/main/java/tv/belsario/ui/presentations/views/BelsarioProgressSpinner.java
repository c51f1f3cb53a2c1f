/*
 * Draws a circular playback ring in which the secondary progress layer shows the position in the
 * tint colour over a faint full-circle track. init loads and tints the drawables once at
 * construction. Each updateProgress call then either jumps the secondary progress to the new
 * position or animates it there, comparing against the position and duration remembered from the
 * previous call.
 */
package tv.belsario.ui.presentations.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import tv.belsario.R;

public class BelsarioProgressSpinner extends ProgressBar {

    private AttributeSet mAttrs;

    /**
     * Remembered from the last updateProgress call; the -1 start makes the first call with a
     * non-negative duration jump rather than animate.
     */
    private int mDuration = -1;
    private int mPosition = -1;

    private ObjectAnimator animation;

    public BelsarioProgressSpinner(Context context) {
        super(context);
        init();
    }

    public BelsarioProgressSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAttrs = attrs;
        init();
    }

    public BelsarioProgressSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mAttrs = attrs;
        init();
    }

    protected void init() {

        setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vzb_circular_progress_spinner));
        setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vzb_loading_spinner));

        TypedArray array = getContext().obtainStyledAttributes(mAttrs, R.styleable.VZBTintView);
        // When the attributes are not set, the tint falls back to 0, which is fully transparent,
        // and the background tint falls back to transparent.
        int tintColor = array.getColor(R.styleable.VZBTintView_vzb_tintColor, 0);
        int backgroundTintColor = array.getColor(R.styleable.VZBTintView_vzb_tintBackgroundColor, ContextCompat.getColor(getContext(), android.R.color.transparent));
        array.recycle();

        // The cast and the three lookups below require the progress drawable resource to be a
        // layer list with background, progress and secondaryProgress layer ids.
        LayerDrawable layerDrawable = (LayerDrawable) getProgressDrawable();

        Drawable progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
        Drawable secondaryDrawable = layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
        Drawable backgroundDrawable = layerDrawable.findDrawableByLayerId(android.R.id.background);

        // 51 of 255 is 20% opacity, so the track stays faint behind the secondary layer.
        backgroundDrawable.setAlpha(51);
        progressDrawable.setAlpha(51);

        progressDrawable.mutate().setColorFilter(backgroundTintColor, PorterDuff.Mode.SRC_ATOP);
        secondaryDrawable.mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        backgroundDrawable.mutate().setColorFilter(backgroundTintColor, PorterDuff.Mode.SRC_ATOP);
        getIndeterminateDrawable().mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);

        setRotation(270);
        setIndeterminate(false);
    }

    public void updateProgress(int position, int duration) {
        // Max and progress both equal duration, so after any call the primary layer fills the
        // whole ring as a track.
        setMax(duration);
        setProgress(duration);

        if (animation != null) {
            animation.cancel();
        }

        // A new duration or a backward seek jumps straight to the position. Otherwise, e.g. (31,
        // 600) after (30, 600), the secondary progress animates linearly from 30 to 31 over 1.2
        // seconds.
        if (duration != mDuration || position < mPosition) {
            setSecondaryProgress(position);
        } else {
            animation = ObjectAnimator.ofInt(this, "secondaryProgress", position);
            animation.setDuration(1200);
            animation.setInterpolator(new LinearInterpolator());
            animation.start();
        }

        mDuration = duration;
        mPosition = position;
    }
}
