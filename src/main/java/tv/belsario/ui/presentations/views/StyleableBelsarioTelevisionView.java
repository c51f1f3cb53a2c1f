/*
 * Draws a television with a poster image and one icon slot, showing a plain icon, an animated icon
 * or an app store overlay, and styles parts of it from XML attributes. The poster can be shown
 * blurred or sharp, and mPosterBlurred records which one the current state wants. The connecting
 * and powering-on states blur it and the default state restores it. Because the flag is kept even
 * when no bitmap is loaded yet, a poster that arrives later through the callback overload is drawn
 * to match. Showing a plain icon hides the overlay and the animated icon, and showing the overlay
 * hides both icons.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;

import tv.belsario.R;
import tv.belsario.sdkutils.BlurBuilder;
import tv.belsario.sdkutils.UiUtils;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class StyleableBelsarioTelevisionView extends AbstractTelevisionView {
    //================================================================================
    // Private Members
    //================================================================================

    private static final String LOG_TAG = StyleableBelsarioTelevisionView.class.getSimpleName();
    /**
     * Child views looked up in init from the inflated layout; none is null-checked, so the layout
     * must contain every id.
     */
    private BelsarioImageView mTelevisionView;
    private BelsarioImageView mTelevisionIcon;
    private BelsarioAnimatedIconView mBelsarioIcon;
    private BelsarioImageView mTelevisionPosterImage;
    private ViewGroup mAppStoreOverlayContainer;
    private BelsarioImageView mAppStoreOverlay;
    private BelsarioImageView mAppStoreIcon;
    /**
     * Unblurred poster bitmap from the last successful callback load, and the source for both the
     * blurred and restored poster; null until that first load succeeds.
     */
    private Bitmap mPosterImageBitmap;
    /**
     * True while the current state shows the poster blurred.
     */
    private boolean mPosterBlurred;

    //================================================================================
    // Constructors
    //================================================================================

    public StyleableBelsarioTelevisionView(Context context) {
        super(context);
        // With null attributes the styling step is skipped, so a view built in code keeps the
        // layout's own tints and alphas.
        init(context, null);
    }

    public StyleableBelsarioTelevisionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StyleableBelsarioTelevisionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    //================================================================================
    // Private Methods - Init
    //================================================================================

    private void init(Context context, AttributeSet attrs) {
        // The layout is attached to this view, so the lookups below search this view's own
        // children.
        View root = inflate(getContext(), R.layout.vzb_view_belsario_television_styleable, this);
        mTelevisionView = (BelsarioImageView) root.findViewById(R.id.vzb_televisionView_television);
        mTelevisionIcon = (BelsarioImageView) root.findViewById(R.id.vzb_televisionView_televisionIcon);
        mBelsarioIcon = (BelsarioAnimatedIconView) root.findViewById(R.id.vzb_televisionView_belsarioIcon);
        mTelevisionPosterImage = (BelsarioImageView) root.findViewById(R.id.vzb_televisionView_televisionPoster);
        mAppStoreOverlayContainer = (ViewGroup) root.findViewById(R.id.vzb_televisionView_appStoreOverlayContainer);
        mAppStoreOverlay = (BelsarioImageView) root.findViewById(R.id.vzb_televisionView_appStoreOverlay);
        mAppStoreIcon = (BelsarioImageView) root.findViewById(R.id.vzb_televisionView_appStoreIcon);

        if (null != attrs) {
            applyStyle(context, attrs);
        }
    }

    private void applyStyle(Context context, AttributeSet attrs) {
        // This array is read only while open and is recycled at the end of the method.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.VZBTelevisionView);

        float alpha;

        // Every attribute is applied only when present, so the -1 fallbacks never reach a setter
        // and an absent attribute leaves the layout's value in place.
        if (styledAttributes.hasValue(R.styleable.VZBTelevisionView_vzb_televisionColor)) {
            int color = styledAttributes.getColor(R.styleable.VZBTelevisionView_vzb_televisionColor, -1); // -1 is white
            mTelevisionView.setTint(color);
        }
        if (styledAttributes.hasValue(R.styleable.VZBTelevisionView_vzb_televisionAlpha)) {
            alpha = styledAttributes.getFloat(R.styleable.VZBTelevisionView_vzb_televisionAlpha, -1);
            mTelevisionView.setAlpha(alpha);
        }
        if (styledAttributes.hasValue(R.styleable.VZBTelevisionView_vzb_appStoreOverlayColor)) {
            int color = styledAttributes.getColor(R.styleable.VZBTelevisionView_vzb_appStoreOverlayColor, -1); // -1 is white
            mAppStoreOverlay.setTint(color);
        }
        if (styledAttributes.hasValue(R.styleable.VZBTelevisionView_vzb_appStoreOverlayAlpha)) {
            alpha = styledAttributes.getFloat(R.styleable.VZBTelevisionView_vzb_appStoreOverlayAlpha, -1);
            mAppStoreOverlay.setAlpha(alpha);
        }
        if (styledAttributes.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconColor)) {
            mBelsarioIcon.setIconColor(styledAttributes.getColor(R.styleable.VZBTelevisionView_vzb_belsarioIconColor, -1)); // -1 is white
        }
        if (styledAttributes.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconAlpha)) {
            mBelsarioIcon.setIconAlpha(styledAttributes.getFloat(R.styleable.VZBTelevisionView_vzb_belsarioIconAlpha, -1));
        }

        // Returns the array to the framework pool; nothing may read it after this line.
        styledAttributes.recycle();
    }

    //================================================================================
    // AbstractTelevisionView Implementation
    //================================================================================

    // Poster

    @Override
    public void setTelevisionPosterImage(String posterImageURL, ICommandCallback<Boolean> callback) {
        // Only this overload stores the loaded bitmap, which blur and restore need later.
        mTelevisionPosterImage.setImageUrl(posterImageURL,
                new ICommandCallback<Bitmap>() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        mPosterImageBitmap = bitmap;
                        // Uses the state flag at arrival time, so an image that lands after
                        // setPoweringOnState still shows blurred.
                        if (mPosterBlurred) {
                            setBlurredPosterImage();
                        } else {
                            restorePosterImage();
                        }
                        // The caller's callback is called without a null check, so a non-null one
                        // must be passed; it runs after the poster is drawn.
                        callback.onSuccess(true);
                    }
                    @Override
                    public void onFailure(BelsarioError error) {
                        callback.onFailure(error);
                    }
                });
    }

    @Override
    public void setTelevisionPosterImage(String posterImageURL) {
        // The loaded image is not stored here, so later state changes blur or restore whatever
        // bitmap the callback overload stored earlier, if any.
        mTelevisionPosterImage.setImageUrl(posterImageURL);
    }

    @Override
    public void setTelevisionPosterImage(Drawable d) {
        // As with the URL-only overload, this drawable is not stored, so a later state change
        // replaces or clears it.
        mTelevisionPosterImage.setImageDrawable(d);
    }

    // Icon

    @Override
    public void setTelevisionIcon(Drawable d) {
        // A plain icon takes the place of both the app store overlay and the animated Belsario icon.
        hideAppStoreOverlay();
        mBelsarioIcon.setVisibility(View.GONE);
        mTelevisionIcon.setVisibility(View.VISIBLE);
        mTelevisionIcon.setImageDrawable(d);
    }

    @Override
    public void setTelevisionIcon(Drawable d, @ColorRes int tintColorRes) {
        int tintColor = UiUtils.resolveColorFromAttr(getContext(), tintColorRes);
        // mutate keeps the color filter off other drawables that share this one's state; SRC_ATOP
        // recolors only pixels the icon already covers, so its shape stays.
        d.mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        setTelevisionIcon(d);
    }

    @Override
    public void setTelevisionIcon(Drawable d,
                                  @ColorRes int tintColorRes,
                                  float alpha) {
        // Maps alpha from 0..1 to 0..255 with truncation, for example 0.5 becomes 127; the
        // drawable then passes through the tint overload and on to the plain one.
        d.mutate().setAlpha((int)(alpha * 255));
        setTelevisionIcon(d, tintColorRes);
    }

    // Overlay

    @Override
    public void setBelsarioIconAsOverlay() {
    }

    //================================================================================
    // State Disaptching
    //================================================================================

    @Override
    protected void setConnectingToDeviceState() {
        // Connecting uses the default style, animated, with the poster blurred.
        mBelsarioIcon.setStyle(BelsarioAnimatedIconView.Style.DEFAULT);
        mBelsarioIcon.startAnimating();

        setBlurredPosterImage();
    }

    @Override
    protected void setConnectedToDeviceState() {
        // Only the style changes; the animation and poster blur stay as the previous state left
        // them.
        mBelsarioIcon.setStyle(BelsarioAnimatedIconView.Style.CONNECTED);
    }

    @Override
    protected void setDefaultState() {
        // Stops the animation before resetting the style, then shows the poster sharp again.
        mBelsarioIcon.stopAnimating();
        mBelsarioIcon.setStyle(BelsarioAnimatedIconView.Style.DEFAULT);

        restorePosterImage();
    }

    @Override
    protected void setPoweringOnState() {
        // Powering on animates the power-on style over a blurred poster.
        mBelsarioIcon.setStyle(BelsarioAnimatedIconView.Style.POWER_ON);
        mBelsarioIcon.startAnimating();

        setBlurredPosterImage();
    }

    //================================================================================
    // Utility Methods
    //================================================================================

    private void setBlurredPosterImage() {
        // The flag is set before the null check so a poster loaded later still comes up blurred.
        mPosterBlurred = true;
        if (null != mPosterImageBitmap) {
            // Each blur is computed from the stored original, so calling this repeatedly never
            // blurs an already blurred image.
            Bitmap bitmap = BlurBuilder.blur(getContext(), mPosterImageBitmap);
            mTelevisionPosterImage.setImageBitmap(bitmap);
        }
    }

    private void restorePosterImage() {
        mPosterBlurred = false;
        // Clearing first means that with no stored bitmap the poster ends up empty, even if an
        // image was set through a URL-only or drawable overload.
        mTelevisionPosterImage.setImageDrawable(null);
        if (null != mPosterImageBitmap) {
            mTelevisionPosterImage.setImageBitmap(mPosterImageBitmap);
        }
    }

    //================================================================================
    // AppStore Overlay
    //================================================================================

    public void showAppStoreOverlay(Drawable appIcon) {
        // The overlay takes over the icon slot, so both other icons are hidden.
        mBelsarioIcon.setVisibility(View.GONE);
        mTelevisionIcon.setVisibility(View.GONE);
        mAppStoreOverlayContainer.setVisibility(View.VISIBLE);
        mAppStoreIcon.setImageDrawable(appIcon, false);
    }

    public void hideAppStoreOverlay() {
        // Only the container is hidden; both icons stay hidden until setTelevisionIcon shows the
        // plain one.
        mAppStoreOverlayContainer.setVisibility(View.GONE);
    }
}
