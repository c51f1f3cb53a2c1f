package tv.belsario.ui.presentations.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;

import tv.belsario.R;
import tv.belsario.sdkutils.BlurBuilder;
import tv.belsario.sdkutils.UiUtils;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

/**
 * Television Stateful View
 */

public class BelsarioTelevisionView extends AbstractTelevisionView {
    private static final String LOG_TAG = BelsarioTelevisionView.class.getSimpleName();

    private BelsarioImageView mTelevisionView;
    private BelsarioImageView mTelevisionIcon;
    private BelsarioAnimatedIconView mBelsarioIcon;
    private BelsarioImageView mTelevisionPosterImage;
    private BelsarioImageView mTelevisionBackground;

    private ViewGroup mAppStoreOverlayContainer;
    private BelsarioImageView mAppStoreOverlay;
    private BelsarioImageView mAppStoreIcon;

    // instance variables

    // poster image bitmap, kept so it can be blurred and restored
    private Bitmap mPosterImageBitmap;
    // true while the current state shows the poster blurred
    private boolean mPosterBlurred;

    /**
     * --------------------------------------------------------------------------------------------
     * Constructors and init
     * --------------------------------------------------------------------------------------------
     */

    public BelsarioTelevisionView(Context context) {
        super(context);
        init(context, null);
    }

    public BelsarioTelevisionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BelsarioTelevisionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BelsarioTelevisionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Init of the view - usually inflate and bind views here.
     *
     * @param context
     * @param attrs
     */
    private void init(Context context, AttributeSet attrs) {
        // inflate this view as a child
        View rootView = inflate(getContext(), R.layout.vzb_view_belsario_television, this);

        // bind views - usually for widget based implementations
        mTelevisionView = (BelsarioImageView) rootView.findViewById(R.id.vzb_televisionView_television);
        mTelevisionIcon = (BelsarioImageView) rootView.findViewById(R.id.vzb_televisionView_televisionIcon);
        mBelsarioIcon = (BelsarioAnimatedIconView) rootView.findViewById(R.id.vzb_televisionView_belsarioIcon);

        mTelevisionBackground = (BelsarioImageView) rootView.findViewById(R.id.vzb_televisionView_televisionBackground);
        mTelevisionPosterImage = (BelsarioImageView) rootView.findViewById(R.id.vzb_televisionView_televisionPoster);

        mAppStoreOverlayContainer = (ViewGroup) rootView.findViewById(R.id.vzb_televisionView_appStoreOverlayContainer);
        mAppStoreOverlay = (BelsarioImageView) rootView.findViewById(R.id.vzb_televisionView_appStoreOverlay);
        mAppStoreIcon = (BelsarioImageView) rootView.findViewById(R.id.vzb_televisionView_appStoreIcon);

        // apply customized style
        if (null != attrs) {
            applyStyle(context, attrs);
        }
    }

    /**
     * Apply styles from attrs in the layout XML.
     *
     * @param context
     * @param attrs
     */
    private void applyStyle(Context context, AttributeSet attrs) {

        // The TypedArray must be recycled once all reads are done; every read below sits before
        // the recycle call.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VZBTelevisionView);

        // Each attribute is applied only when present, so the -1 fallbacks passed to getColor and
        // getFloat are never used.
        if (ta.hasValue(R.styleable.VZBTelevisionView_vzb_televisionColor)) {
            int color = ta.getColor(R.styleable.VZBTelevisionView_vzb_televisionColor, -1);
            mTelevisionView.setTint(color);
        }

        if (ta.hasValue(R.styleable.VZBTelevisionView_vzb_televisionAlpha)) {
            float alpha = ta.getFloat(R.styleable.VZBTelevisionView_vzb_televisionAlpha, -1);
            mTelevisionView.setAlpha(alpha);
        }

        if (ta.hasValue(R.styleable.VZBTelevisionView_vzb_televisionBackgroundColor)) {
            int color = ta.getColor(R.styleable.VZBTelevisionView_vzb_televisionBackgroundColor, -1);
            mTelevisionBackground.setTint(color);
        }

        if (ta.hasValue(R.styleable.VZBTelevisionView_vzb_appStoreOverlayColor)) {
            int color = ta.getColor(R.styleable.VZBTelevisionView_vzb_appStoreOverlayColor, -1);
            mAppStoreOverlay.setTint(color);
        }

        if (ta.hasValue(R.styleable.VZBTelevisionView_vzb_appStoreOverlayAlpha)) {
            float alpha = ta.getFloat(R.styleable.VZBTelevisionView_vzb_appStoreOverlayAlpha, -1);
            mAppStoreOverlay.setAlpha(alpha);
        }

        if (ta.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconColor)) {
            int color = ta.getColor(R.styleable.VZBTelevisionView_vzb_belsarioIconColor, -1);
            mBelsarioIcon.setIconColor(color);
        }

        if (ta.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconAlpha)) {
            float alpha = ta.getFloat(R.styleable.VZBTelevisionView_vzb_belsarioIconAlpha, -1);
            mBelsarioIcon.setIconAlpha(alpha);
        }

        ta.recycle();
    }

    /**
     * --------------------------------------------------------------------------------------------
     * Implementation of IBelsarioTelevisionView
     * --------------------------------------------------------------------------------------------
     */

    /**
     * Sets the poster image drawable as the specified url to be displayed behind
     * the icon.
     *
     * @param url The url to image source for the television poster image.
     */
    @Override
    public void setTelevisionPosterImage(String url) {
        // This overload does not update mPosterImageBitmap. Later state changes blur or restore
        // whatever bitmap the callback overload last stored, if any, and that replaces the image
        // set here.
        mTelevisionPosterImage.setImageUrl(url);
    }

    @Override
    public void setTelevisionPosterImage(String url, final ICommandCallback<Boolean> callback) {
        mTelevisionPosterImage.setImageUrl(url, new ICommandCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // Keeping the loaded bitmap lets later state changes blur or restore it without
                // loading the url again.
                mPosterImageBitmap = bitmap;
                // The image can arrive after a state change, so the current state decides what is
                // shown. A state that shows the poster blurred gets the blurred copy here; every
                // other state shows the bitmap unblurred.
                if (mPosterBlurred)
                    setBlurredPosterImage();
                else
                    restorePosterImage();
                // Success is reported only after the poster has been applied. A failure is passed
                // through unchanged and leaves the stored bitmap as it was.
                callback.onSuccess(true);
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });
    }


    /**
     * Sets the television poster image drawable as the specified drawable.
     *
     * @param drawable The new drawable to display within the television view.
     */
    @Override
    public void setTelevisionPosterImage(Drawable drawable) {
        // Like the url overload, this does not touch mPosterImageBitmap.
        mTelevisionPosterImage.setImageDrawable(drawable);
    }

    @Override
    public void setTelevisionIcon(Drawable icon) {

        // A static icon replaces both the app store overlay and the animated icon.
        hideAppStoreOverlay();
        mBelsarioIcon.setVisibility(View.GONE);
        mTelevisionIcon.setVisibility(View.VISIBLE);
        mTelevisionIcon.setImageDrawable(icon);

    }

    @Override
    public void setTelevisionIcon(Drawable icon, @ColorRes int color) {
        int resolvedColor = UiUtils.resolveColorFromAttr(getContext(), color);
        // mutate() keeps the color filter on this drawable, so other drawables that share its
        // constant state are not tinted as well.
        icon.mutate().setColorFilter(resolvedColor, PorterDuff.Mode.SRC_ATOP);
        setTelevisionIcon(icon);
    }

    @Override
    public void setTelevisionIcon(Drawable icon, @ColorRes int color, float alpha) {
        // Maps alpha from the 0..1 range onto 0..255 with truncation, for example 0.5 becomes 127
        // and 1.0 becomes 255.
        icon.mutate().setAlpha((int) (alpha * 255));
        setTelevisionIcon(icon, color);
    }

    @Override
    public void setBelsarioIconAsOverlay() {

    }

    /**
     * --------------------------------------------------------------------------------------------
     * AbstractTelevisionView - State transition overrides
     * --------------------------------------------------------------------------------------------
     */

    /**
     * Starts animation for the Belsario icon and applies a blur effect to
     * the poster image.
     */
    @Override
    protected void setConnectingToDeviceState() {
        mBelsarioIcon.setStyle(BelsarioAnimatedIconView.Style.DEFAULT);
        mBelsarioIcon.startAnimating();
        // This does nothing until a bitmap is stored. If the poster arrives later while still
        // connecting, the load callback applies the blur itself.
        setBlurredPosterImage();
    }

    /**
     * Switches the Belsario icon to its connected style.
     */
    @Override
    protected void setConnectedToDeviceState() {
        // This only changes the icon style. Animation and poster are left as the previous state
        // set them.
        mBelsarioIcon.setStyle(BelsarioAnimatedIconView.Style.CONNECTED);
    }

    /**
     * Stops animation for the Belsario icon and removes blur effect from
     * the poster image.
     */
    @Override
    protected void setDefaultState() {
        mBelsarioIcon.stopAnimating();
        mBelsarioIcon.setStyle(BelsarioAnimatedIconView.Style.DEFAULT);
        restorePosterImage();
    }

    /**
     * Starts the power-on animation for the Belsario icon and applies a blur effect to
     * the poster image.
     */
    @Override
    protected void setPoweringOnState() {
        mBelsarioIcon.setStyle(BelsarioAnimatedIconView.Style.POWER_ON);
        mBelsarioIcon.startAnimating();
        setBlurredPosterImage();
    }

    /**
     * Shows a blurred copy of the stored poster image, if any.
     */
    private void setBlurredPosterImage() {
        mPosterBlurred = true;
        if (null != mPosterImageBitmap) {
            // The blurred result is shown but not stored, so mPosterImageBitmap stays the bitmap
            // that restorePosterImage shows.
            Bitmap blurredBitmap = BlurBuilder.blur(getContext(), mPosterImageBitmap);
            mTelevisionPosterImage.setImageBitmap(blurredBitmap);
        }
    }

    /**
     * Clears the poster image and shows the stored unblurred poster image, if any.
     */
    private void restorePosterImage() {
        // Clearing first means that with no stored bitmap the view ends up empty instead of
        // keeping a blurred image.
        mPosterBlurred = false;
        mTelevisionPosterImage.setImageDrawable(null);
        if (null != mPosterImageBitmap) {
            mTelevisionPosterImage.setImageBitmap(mPosterImageBitmap);
        }
    }

    /**
     * Show the app overlay container
     * @param icon the app icon in a drawable rendering
     */
    public void showAppStoreOverlay(Drawable icon) {

        // Both icons are hidden here. hideAppStoreOverlay hides only the container, so the icons
        // stay as this leaves them until something else sets them.
        mBelsarioIcon.setVisibility(View.GONE);
        mTelevisionIcon.setVisibility(View.GONE);
        mAppStoreOverlayContainer.setVisibility(View.VISIBLE);
        mAppStoreIcon.setImageDrawable(icon, false);

    }

    /**
     * Hide the app overlay container
     */
    public void hideAppStoreOverlay() {
        mAppStoreOverlayContainer.setVisibility(View.GONE);
    }
}
