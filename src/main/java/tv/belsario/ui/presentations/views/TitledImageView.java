/*
 * Shows an image above a title and an optional subtitle, where the image comes from a URL or from
 * a default drawable with tint and alpha taken from XML styling. On measure, the image container's
 * size is derived from the drawable's aspect ratio at the image's measured height, and it is
 * applied on layout. Views can be stacked over the image inside the same container. Every setter
 * that changes content clears mLayoutUpdated, which lets onLayout request exactly one further
 * layout pass so the new container size takes effect.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.graphics.drawable.DrawableCompat;

import tv.belsario.R;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class TitledImageView extends FrameLayout {
    public static final String LOG_TAG = "TitledImageView";

    private BelsarioTextView mTitle;
    private BelsarioTextView mSubtitle;
    private BelsarioImageView mImage;
    private RelativeLayout mImageContainer;

    // Default poster presentation
    int backupImageDrawableResId;
    /**
     * The three default-image fields use -1 to mean the attribute was not given;
     * initDefaultPosterImage skips any field still at -1.
     */
    int backupImageTintColor;
    float backupImageAlpha;

    // Image layout
    int mImageContainerHeight;
    /**
     * Container size computed in onMeasure and applied in onLayout; both stay 0 until an image
     * with a drawable has been measured.
     */
    int mImageContainerWidth;

    /**
     * False after any content change; onLayout sets it and requests one more layout so the
     * recomputed container size is used.
     */
    boolean mLayoutUpdated;

    public TitledImageView(Context context) { this(context, null); }

    public TitledImageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_titledImageViewStyle);
    }

    public TitledImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, R.attr.vzb_titledImageViewStyle, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.vzb_view_titled_image, this);

        mTitle = (BelsarioTextView)findViewById(R.id.titledimage_title);
        mSubtitle = (BelsarioTextView)findViewById(R.id.titledimage_subtitle);
        // The subtitle starts collapsed to zero height until setSubTitle gets non-empty text.
        mSubtitle.getLayoutParams().height = 0;
        mImage = (BelsarioImageView)findViewById(R.id.titledimage_image);
        mImageContainer = (RelativeLayout)findViewById(R.id.titledimage_container);

        // Attributes must be read before initDefaultPosterImage, which depends on the values they
        // set.
        applyAttributeSet(context, attrs, defStyleAttr, defStyleRes);

        initDefaultPosterImage();

        // In a layout editor preview, colored blocks and sample text stand in for real content.
        if (isInEditMode()) {
            showInEditMode();
        }
    }

    private void applyAttributeSet(Context context, AttributeSet attrs,
                                   int defStyleAttr, int defStyleRes) {
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.VZBTitledImageView, defStyleAttr, defStyleRes);

        backupImageDrawableResId = -1;
        // getResourceId returns the -1 fallback when the attribute is absent, keeping the not-set
        // marker.
        backupImageDrawableResId = a.getResourceId(R.styleable.VZBTitledImageView_vzb_defaultImageDrawable, backupImageDrawableResId);

        backupImageTintColor = -1;
        backupImageTintColor = a.getColor(R.styleable.VZBTitledImageView_vzb_defaultImageDrawableTint, backupImageTintColor);

        backupImageAlpha = -1.0f;
        backupImageAlpha = a.getFloat(R.styleable.VZBTitledImageView_vzb_defaultImageDrawableAlpha, backupImageAlpha);

        a.recycle();
    }

    private void initDefaultPosterImage() {
        if (backupImageDrawableResId != -1) {
            // Backup the Poster Icon
            Drawable posterIcon = DrawableCompat.wrap(getResources().getDrawable(backupImageDrawableResId)).mutate();
            if (backupImageTintColor != -1) {
                DrawableCompat.setTint(posterIcon, backupImageTintColor);
            }
            if (backupImageAlpha != -1.0f) {
                // Alpha goes from 0..1 to 0..255 with truncation, for example 0.4 gives 102.
                posterIcon.setAlpha((int)(backupImageAlpha*255));
            }
            mImage.setImageDrawable(posterIcon);
            mImage.setTag(getResources().getString(backupImageDrawableResId));
        }
    }

    private void showInEditMode() {
        // Setup sample text
        mTitle.setText("Star Wars");
        mTitle.setBackgroundColor(Color.parseColor("#63C675"));
        setSubTitle("Rogue Squadron");
        mSubtitle.setBackgroundColor(Color.parseColor("#C64E52"));
        mImage.setBackgroundColor(Color.parseColor("#2379C6"));

    }

    //================================================================================
    // Public Methods
    //================================================================================

    public void setTitle(String title) {
        if (null != mTitle) {
            // Clearing the flag makes the next onLayout request one more pass, since new text can
            // change the measured sizes.
            mLayoutUpdated = false;
            mTitle.setText(title);
        }
    }

    public void setSubTitle(String subtitle) {
        if (null != mSubtitle) {
            mLayoutUpdated = false;
            // Null or empty text collapses the view to height 0 but keeps its old text and
            // visibility, for example setSubTitle("") after "Rogue Squadron" just hides it by
            // size.
            if (null != subtitle && !subtitle.isEmpty()) {
                mSubtitle.setVisibility(View.VISIBLE);
                mSubtitle.setText(subtitle);
                mSubtitle.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            } else {
                mSubtitle.getLayoutParams().height = 0;
            }
        }
    }

    public void loadImageURL(final String imageUrl) {

        // A null or empty URL is ignored and the current image, such as the default poster, stays.
        if (null != mImage && !TextUtils.isEmpty(imageUrl)) {
            mImage.setImageUrl(imageUrl, new ICommandCallback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    mLayoutUpdated = false;
                    // Wrap content lets the image take the bitmap's own height, which onMeasure
                    // then uses for the container.
                    mImage.getLayoutParams().height = LayoutParams.WRAP_CONTENT;

                    mImage.setImageBitmap(bitmap);
                    // The tag records the URL of the image now shown.
                    mImage.setTag(imageUrl);
                }

                // On failure nothing changes, so the default image, if any, remains.
                @Override
                public void onFailure(BelsarioError error) {
                }
            });
        }
    }

    public void stackViewOnImage(View customView) {
        ViewGroup.LayoutParams vl = customView.getLayoutParams();
        // Keeps the custom view's own width and height when it has layout params, otherwise wraps
        // its content.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                null != vl ? vl.width : LayoutParams.WRAP_CONTENT,
                null != vl ? vl.height : LayoutParams.WRAP_CONTENT);
        // Aligning all four edges to the image makes the stacked view cover exactly the image's
        // bounds.
        rl.addRule(RelativeLayout.ALIGN_TOP, mImage.getId());
        rl.addRule(RelativeLayout.ALIGN_RIGHT, mImage.getId());
        rl.addRule(RelativeLayout.ALIGN_BOTTOM, mImage.getId());
        rl.addRule(RelativeLayout.ALIGN_LEFT, mImage.getId());

        stackViewOnImage(customView, rl);
    }

    public void stackViewOnImageBottomRight(View customView) {
        // 56dp in pixels at the current density, for example 112 px at density 2.0; used only when
        // the view has no layout params.
        int DEFAULT_WIDTH = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                getResources().getDisplayMetrics());
        int DEFAULT_HEIGHT = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                getResources().getDisplayMetrics());

        ViewGroup.LayoutParams vl = customView.getLayoutParams();
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                null != vl ? vl.width : DEFAULT_WIDTH,
                null != vl ? vl.height : DEFAULT_HEIGHT);

        // Pinned to the container's bottom-right corner rather than to the image itself.
        rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        stackViewOnImage(customView, rl);
    }

    private void stackViewOnImage(View customView, RelativeLayout.LayoutParams rl) {
        // A new child changes the container's contents, so one more layout pass is allowed.
        mLayoutUpdated = false;
        mImageContainer.addView(customView, rl);
    }

    //================================================================================
    // View Lifecycle
    //================================================================================

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Logger.v(LOG_TAG, String.format("onMeasure() ImageView %d x %d", mImage.getMeasuredHeight(), mImage.getMeasuredWidth()));
        // Skipped until a drawable is set and the image has height, so the container keeps its
        // last size.
        if (mImage.getDrawable() != null && mImage.getMeasuredHeight() > 0) {
            // Setup the height of the image section
            mImageContainerHeight = mImage.getMeasuredHeight();
            // Width keeps the drawable's aspect ratio at the measured height, for example a
            // 400x600 drawable at 300 px tall gives 400*300/600 = 200; integer division truncates.
            mImageContainerWidth = (mImage.getDrawable().getIntrinsicWidth()*mImage.getMeasuredHeight())
                    / mImage.getDrawable().getIntrinsicHeight();
            Logger.v(LOG_TAG, String.format("onMeasure() Image container width = %d", mImageContainerWidth));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Logger.v(LOG_TAG, String.format("onLayout() Measured container %d x %d", mImageContainerHeight, mImageContainerWidth));
        // The stored size is applied on every layout, including 0 before any valid measure.
        mImageContainer.getLayoutParams().height = mImageContainerHeight;
        mImageContainer.getLayoutParams().width = mImageContainerWidth;
        // The flag allows only one requestLayout per content change, so layout does not keep
        // re-triggering itself.
        if (!mLayoutUpdated) {
            mLayoutUpdated = true;
            mImageContainer.requestLayout();
        }
    }

}
