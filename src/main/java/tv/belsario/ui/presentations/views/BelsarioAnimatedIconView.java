/*
 * Shows a two-layer icon inside a FrameLayout: the inflated layout supplies a foreground and a
 * background image view that sit on top of each other. Styled attributes can set the background
 * tint, the background alpha and the foreground accent tint while the view is built. The three
 * values are kept in fields so that setStyle can tint newly loaded drawables the same way.
 * startAnimating and stopAnimating only act when the current foreground drawable is an
 * AnimationDrawable, and they also show or hide the foreground view.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import tv.belsario.R;

/**
 * Displays the Belsario icon.
 *
 * The icon is made of two stacked drawables: the foreground drawable may be animated and is
 * tinted with "iconColorAccent", while the background drawable is tinted with "iconColor"
 * and uses "iconAlpha".
 *
 * - Call {@link #startAnimating()} to run the foreground animation.
 * - Call {@link #setStyle(Style)} to switch the drawables.
 * - Call {@link #stopAnimating()} to stop and hide the foreground animation.
 */
public class BelsarioAnimatedIconView extends FrameLayout {

    /**
     * Background tint. It is applied by setIconColor and applied again by every setStyle call that
     * changes the style.
     */
    @ColorInt
    private int iconColor = Color.WHITE;
    /**
     * Foreground tint. It is set from the accent attribute and applied again to each foreground
     * drawable that setStyle loads.
     */
    @ColorInt
    private int iconColorAccent = Color.WHITE;
    /**
     * Alpha for the background view only. The foreground view's alpha is never changed here.
     */
    private float iconAlpha = 1f;

    /**
     * Found in the inflated layout by init. Every setter and style method uses them, so they must
     * exist before applyStyle runs.
     */
    private BelsarioImageView foregroundView, backgroundView;


    public BelsarioAnimatedIconView(Context context) {
        this(context, null);
    }

    public BelsarioAnimatedIconView(Context context, @Nullable AttributeSet attrs) {
        // Falls back to the theme's animated-icon style attribute, so the theme can style
        // instances that have no XML attributes.
        this(context, attrs, R.attr.vzb_animatedBelsarioIconStyle);
    }

    public BelsarioAnimatedIconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // The layout is inflated before attributes are read because setIconColor, setIconAlpha and
        // the accent branch write to the child views.
        View root = inflate(getContext(), R.layout.vzb_view_belsario_icon, this);
        foregroundView = root.findViewById(R.id.foreground);
        backgroundView = root.findViewById(R.id.background);
        applyStyle(context, attrs, defStyleAttr);
    }

    private void applyStyle(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // With no attributes and no default style, the fields stay white with alpha 1 and the
        // inflated views are not tinted.
        if (null == attrs && 0 == defStyleAttr)
            return;
        // Values come from the XML attributes first, then from the style the theme names through
        // defStyleAttr. No default style resource is passed.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VZBBelsarioAnimatedIconView, defStyleAttr, 0);

        if (a.hasValue(R.styleable.VZBBelsarioAnimatedIconView_vzb_iconColor)) {
            setIconColor(a.getColor(R.styleable.VZBBelsarioAnimatedIconView_vzb_iconColor, Color.WHITE));
        }

        if (a.hasValue(R.styleable.VZBBelsarioAnimatedIconView_vzb_iconAlpha)) {
            // The -1 fallback is never used, because hasValue has already confirmed that a value
            // exists.
            setIconAlpha(a.getFloat(R.styleable.VZBBelsarioAnimatedIconView_vzb_iconAlpha, -1f));
        }

        if (a.hasValue(R.styleable.VZBBelsarioAnimatedIconView_vzb_iconColorAccent)) {
            // Only the foreground view gets the accent tint here. The field keeps the value so
            // setStyle can use it again later.
            iconColorAccent = a.getColor(R.styleable.VZBBelsarioAnimatedIconView_vzb_iconColorAccent, Color.WHITE);
            foregroundView.setTint(iconColorAccent);
        }

        a.recycle();
    }

    /**
     * Starts as DEFAULT, so calling setStyle(DEFAULT) on a new view returns at once and leaves the
     * drawables that the layout inflated.
     */
    private Style style = Style.DEFAULT;

    /**
     * Loads fresh drawables for both layers, then applies the stored tints and alpha again,
     * because a newly loaded drawable has no tint. If the new foreground is an AnimationDrawable,
     * it does not start until startAnimating is called.
     */
    public void setStyle(Style style) {
        if (this.style == style)
            return;

        foregroundView.setImageDrawable(ContextCompat.getDrawable(getContext(), style.foregroundDrawable));
        foregroundView.setTint(iconColorAccent);

        backgroundView.setImageDrawable(ContextCompat.getDrawable(getContext(), style.backgroundDrawable));
        backgroundView.setTint(iconColor);
        backgroundView.setAlpha(iconAlpha);

        this.style = style;
    }

    public void setIconColor(@ColorInt int color) {
        iconColor = color;
        backgroundView.setTint(iconColor);
    }

    public void setIconAlpha(float alpha) {
        iconAlpha = alpha;
        backgroundView.setAlpha(iconAlpha);
    }

    public void startAnimating() {
        Drawable foreground = foregroundView.getDrawable();
        // Other drawable types are ignored, so a non-animated foreground (for example from a style
        // that uses a static fill) stays as it is.
        if (null != foreground && foreground instanceof AnimationDrawable) {
            foregroundView.setVisibility(VISIBLE);

            // Checking isRunning stops a repeat call from starting the frame sequence again from
            // the beginning.
            if (!((AnimationDrawable)foreground).isRunning())
                ((AnimationDrawable)foreground).start();
        }
    }

    public void stopAnimating() {
        Drawable foreground = foregroundView.getDrawable();
        if (null != foreground && foreground instanceof AnimationDrawable) {
            // The view becomes GONE before the animation stops, so startAnimating must make it
            // VISIBLE again.
            foregroundView.setVisibility(GONE);
            ((AnimationDrawable)foreground).stop();
        }
    }

    /**
     * Each constant pairs a foreground drawable with a background drawable. DEFAULT and CONNECTED
     * share the same background and differ only in the foreground.
     */
    public enum Style {
        DEFAULT(R.drawable.vzb_belsario_icon_connecting, R.drawable.vzb_ic_belsario_animated_logo_background),
        POWER_ON(R.drawable.vzb_belsario_icon_powering_on, R.drawable.vzb_ic_belsario_animated_power),
        CONNECTED(R.drawable.vzb_ic_belsario_animated_logo_fill, R.drawable.vzb_ic_belsario_animated_logo_background);

        Style(@DrawableRes int foregroundDrawable, @DrawableRes int backgroundDrawable) {
            this.foregroundDrawable = foregroundDrawable;
            this.backgroundDrawable = backgroundDrawable;
        }

        @DrawableRes
        int foregroundDrawable, backgroundDrawable;
    }
}
