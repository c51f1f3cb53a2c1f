/*
 * Composes a television-and-phone illustration from child image views inflated out of one layout,
 * colours them from XML attributes, and switches between visual states. The state hooks overridden
 * from AbstractTelevisionView set the animated icon's style and either blur or restore the poster.
 * The poster bitmap loaded through the callback overload is kept in mPosterImageBitmap, and
 * mPosterBlurred records which look the current state wants, so a bitmap arriving later is drawn
 * to match. Public setters swap the phone icon, poster and television icon, tinting them from
 * colour resource ids where asked.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import tv.belsario.R;
import tv.belsario.sdkutils.BlurBuilder;
import tv.belsario.sdkutils.UiUtils;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class BelsarioTVBundle extends AbstractTelevisionView {

    private static final String LOG_TAG = BelsarioTVBundle.class.getSimpleName();

    private BelsarioImageView mTelevision;
    private BelsarioImageView mTelevisionIcon;
    private BelsarioImageView mTelevisionPosterImage;
    private BelsarioImageView mTelevisionBackground;
    private BelsarioAnimatedIconView mBelsarioIcon;
    private BelsarioImageView mPhone;
    private BelsarioImageView mPhoneIcon;
    private BelsarioImageView mPhoneBackground;
    private BelsarioImageView mSupportedDevices;
    private BelsarioImageView mLeaderChain;

    /**
     * Last unblurred bitmap delivered to the callback overload of setTelevisionPosterImage. Blur
     * and restore both work from it, and it is null until one such load succeeds.
     */
    private Bitmap mPosterImageBitmap;
    /**
     * True while the current state shows the poster blurred.
     */
    private boolean mPosterBlurred;

    public BelsarioTVBundle(Context context) {
        super(context);
        init(context, null);
    }

    public BelsarioTVBundle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BelsarioTVBundle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        // The layout is inflated into this view itself, so the lookups below find children of this
        // bundle.
        View view = inflate(context, R.layout.vzb_view_tv_bundle, this);

        mTelevision = (BelsarioImageView) view.findViewById(R.id.vzb_televisionBundle_television);
        mTelevisionIcon = (BelsarioImageView) view.findViewById(R.id.vzb_televisionBundle_televisionIcon);
        mTelevisionPosterImage = (BelsarioImageView) view.findViewById(R.id.vzb_televisionBundle_televisionPoster);
        mTelevisionBackground = (BelsarioImageView) view.findViewById(R.id.vzb_televisionBundle_televisionBackground);
        mBelsarioIcon = (BelsarioAnimatedIconView) view.findViewById(R.id.vzb_televisionBundle_belsarioIcon);
        mPhone = (BelsarioImageView) view.findViewById(R.id.vzb_televisionBundle_phone);
        mPhoneIcon = (BelsarioImageView) view.findViewById(R.id.vzb_televisionBundle_phoneIcon);
        mPhoneBackground = (BelsarioImageView) view.findViewById(R.id.vzb_televisionBundle_phoneBackground);
        mSupportedDevices = (BelsarioImageView) view.findViewById(R.id.vzb_televisionBundle_supportedDevices);
        mLeaderChain = (BelsarioImageView) view.findViewById(R.id.vzb_televisionBundle_chain);

        // Without attributes, every child keeps the look its layout gives it.
        if(attrs != null)
            applyStyle(context, attrs);
    }

    private void applyStyle(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VZBTelevisionView);

        // Each attribute is applied only when hasValue reports it, so the -1 fallbacks in the
        // getters don't come into play and unset parts keep the layout's look.
        if(typedArray.hasValue(R.styleable.VZBTelevisionView_vzb_televisionColor)) {
            @ColorInt int color = typedArray.getColor(R.styleable.VZBTelevisionView_vzb_televisionColor, -1);
            mTelevision.setTint(color);
        }

        if(typedArray.hasValue(R.styleable.VZBTelevisionView_vzb_televisionAlpha)) {
            float alpha = typedArray.getFloat(R.styleable.VZBTelevisionView_vzb_televisionAlpha, -1);
            mTelevision.setAlpha(alpha);
        }

        if(typedArray.hasValue(R.styleable.VZBTelevisionView_vzb_televisionBackgroundColor)) {
            @ColorInt int color = typedArray.getColor(R.styleable.VZBTelevisionView_vzb_televisionBackgroundColor, -1);
            mTelevisionBackground.setTint(color);
        }

        if(typedArray.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconColor)) {
            @ColorInt int color =  typedArray.getColor(R.styleable.VZBTelevisionView_vzb_belsarioIconColor, -1);
            mBelsarioIcon.setIconColor(color);
        }

        if(typedArray.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconAlpha)) {
            float alpha = typedArray.getFloat(R.styleable.VZBTelevisionView_vzb_belsarioIconAlpha, -1);
            mBelsarioIcon.setIconAlpha(alpha);
        }

        typedArray.recycle();

        // The same variable is reused for the bundle-specific attributes once the television ones
        // are recycled.
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.VZBTelevisionBundle);

        if(typedArray.hasValue(R.styleable.VZBTelevisionBundle_vzb_phoneColor)) {
            @ColorInt int color = typedArray.getColor(R.styleable.VZBTelevisionBundle_vzb_phoneColor, -1);
            mPhone.setTint(color);
        }

        if(typedArray.hasValue(R.styleable.VZBTelevisionBundle_vzb_phoneAlpha)) {
            float alpha = typedArray.getFloat(R.styleable.VZBTelevisionBundle_vzb_phoneAlpha, -1);
            mPhone.setAlpha(alpha);
        }

        if(typedArray.hasValue(R.styleable.VZBTelevisionBundle_vzb_phoneBackgroundColor)) {
            @ColorInt int color = typedArray.getColor(R.styleable.VZBTelevisionBundle_vzb_phoneBackgroundColor, -1);
            mPhoneBackground.setTint(color);
        }

        if(typedArray.hasValue(R.styleable.VZBTelevisionBundle_vzb_phoneIcon)) {
            @Nullable Drawable drawable = typedArray.getDrawable(R.styleable.VZBTelevisionBundle_vzb_phoneIcon);
            mPhoneIcon.setImageDrawable(drawable);
        }

        if(typedArray.hasValue(R.styleable.VZBTelevisionBundle_vzb_phoneIconColor)) {
            @ColorInt int color =  typedArray.getColor(R.styleable.VZBTelevisionBundle_vzb_phoneIconColor, -1);
            mPhoneIcon.setTint(color);
        }

        if(typedArray.hasValue(R.styleable.VZBTelevisionBundle_vzb_supportedDevicesColor)) {
            @ColorInt int color =  typedArray.getColor(R.styleable.VZBTelevisionBundle_vzb_supportedDevicesColor, -1);
            mSupportedDevices.setTint(color);
        }

        if(typedArray.hasValue(R.styleable.VZBTelevisionBundle_vzb_leaderChainColor)) {
            @ColorInt int color =  typedArray.getColor(R.styleable.VZBTelevisionBundle_vzb_leaderChainColor, -1);
            mLeaderChain.setTint(color);
        }

        typedArray.recycle();
    }

    // Public API

    public void setPhoneIcon(Drawable drawable) {
        mPhoneIcon.setImageDrawable(drawable);
    }

    /**
     * attr is a theme attribute, resolved to a drawable through UiUtils before being set.
     */
    public void setPhoneIcon(int attr) {
        setPhoneIcon(UiUtils.resolveDrawableFromAttr(getContext(), attr));
    }

    /**
     * color is a resource id converted to a colour int here. The drawable is mutated first so the
     * filter doesn't reach other users of the same resource drawable.
     */
    public void setPhoneIconAndTint(Drawable drawable, @ColorRes int color) {

        @ColorInt int colorInt = ContextCompat.getColor(getContext(), color);
        drawable.mutate().setColorFilter(colorInt, PorterDuff.Mode.SRC_ATOP);

        setPhoneIcon(drawable);
    }

    @Override
    public void setTelevisionPosterImage(String url) {
        mTelevisionPosterImage.setImageUrl(url);
    }

    @Override
    public void setTelevisionPosterImage(String url, final ICommandCallback<Boolean> callback) {

        mTelevisionPosterImage.setImageUrl(url, new ICommandCallback<Bitmap>() {

            @Override
            public void onSuccess(Bitmap bitmap) {

                // Kept unblurred, so restorePosterImage can later show the original.
                mPosterImageBitmap = bitmap;

                // A bitmap that arrives while the current state shows the poster blurred
                // (connecting or powering on) gets the blurred version here; otherwise it is
                // shown sharp.
                if (mPosterBlurred) {
                    setBlurredPosterImage();
                } else {
                    restorePosterImage();
                }

                // The caller hears of success only after the image has been set. On failure the
                // previously stored bitmap stays in place.
                callback.onSuccess(true);
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });
    }

    @Override
    public void setTelevisionPosterImage(Drawable drawable) {
        mTelevisionPosterImage.setImageDrawable(drawable);
    }

    @Override
    public void setTelevisionIcon(Drawable drawable) {
        // The static icon replaces the animated one; every setTelevisionIcon overload ends here.
        mBelsarioIcon.setVisibility(GONE);
        mTelevisionIcon.setVisibility(VISIBLE);
        mTelevisionIcon.setImageDrawable(drawable);
    }

    @Override
    public void setTelevisionIcon(Drawable drawable, @ColorRes int tintColor) {
        @ColorInt int colorInt = ContextCompat.getColor(getContext(), tintColor);
        drawable.mutate().setColorFilter(colorInt, PorterDuff.Mode.SRC_ATOP);
        setTelevisionIcon(drawable);
    }

    @Override
    public void setTelevisionIcon(Drawable drawable, @ColorRes int tintColor, float alpha) {
        // alpha runs 0 to 1 and is scaled to 0–255 with truncation, e.g. 0.5 gives 127. The tint
        // overload then mutates again, which returns this same already-mutated drawable.
        drawable.mutate().setAlpha((int) (alpha * 255.0f));
        setTelevisionIcon(drawable, tintColor);
    }

    @Override
    public void setBelsarioIconAsOverlay() {
        // Only the static icon is hidden; the animated icon's visibility is left as it was.
        mTelevisionIcon.setVisibility(GONE);
    }

    public void showSupportedDevices() {
        // Both icons give way to the supported-devices image.
        mBelsarioIcon.setVisibility(GONE);
        mTelevisionIcon.setVisibility(GONE);
        mSupportedDevices.setVisibility(VISIBLE);
    }

    @Override
    protected void setConnectingToDeviceState() {
        // Connecting and powering on both animate the icon and blur the poster; they differ only
        // in the icon style.
        mBelsarioIcon.setStyle(BelsarioAnimatedIconView.Style.DEFAULT);
        mBelsarioIcon.startAnimating();

        setBlurredPosterImage();
    }

    @Override
    protected void setConnectedToDeviceState() {
        // The poster keeps whatever blur the previous state left, and mPosterBlurred is not
        // changed.
        mBelsarioIcon.setStyle(BelsarioAnimatedIconView.Style.CONNECTED);
    }

    @Override
    protected void setDefaultState() {
        // Stops the animation started by connecting or powering on, then unblurs the poster.
        mBelsarioIcon.stopAnimating();
        mBelsarioIcon.setStyle(BelsarioAnimatedIconView.Style.DEFAULT);

        restorePosterImage();
    }

    @Override
    protected void setPoweringOnState() {
        mBelsarioIcon.setStyle(BelsarioAnimatedIconView.Style.POWER_ON);
        mBelsarioIcon.startAnimating();

        setBlurredPosterImage();
    }

    //-- Private API

    private void setBlurredPosterImage() {
        // The flag is set even with no bitmap yet, so a poster that arrives later through the
        // callback load is blurred on arrival.
        mPosterBlurred = true;

        if ( null != mPosterImageBitmap ) {
            // Blurring starts each time from the stored unblurred bitmap, so repeated blurred
            // states don't blur an already blurred image.
            Bitmap bitmap = BlurBuilder.blur(getContext(), mPosterImageBitmap);
            mTelevisionPosterImage.setImageBitmap(bitmap);
        }
    }

    private void restorePosterImage() {

        mPosterBlurred = false;
        // Clearing first leaves the view empty when no bitmap has been stored, instead of keeping
        // a blurred or earlier image.
        mTelevisionPosterImage.setImageDrawable(null);

        if ( null != mPosterImageBitmap ) {
            mTelevisionPosterImage.setImageBitmap(mPosterImageBitmap);
        }
    }
}
