/*
 * A ConstraintLayout that shows a poster image with a status view laid over it, plus playback
 * controls, an audio seek bar and a video seek bar whose visibility comes from a widget id list in
 * the styled attributes. The poster starts as an optional default drawable, tinted and faded from
 * attributes. loadImageURL can replace it with a downloaded bitmap, but only if the bitmap's
 * width-to-height ratio does not exceed the configured maximum. Both paths cache the current
 * drawable's intrinsic size, which onMeasure uses to fit the image into the height left after the
 * two seek bars without changing its aspect ratio. onLayout then overrides the constraint
 * positions and stacks the views vertically centred: audio bar (optionally first), image, video
 * bar, and otherwise the audio bar last, with the playback controls centred over the image. Status
 * messages fan out from updateStatus to the status view, the playback controls and the video seek
 * bar.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.Objects;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.sdkutils.UiUtils;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Player body layout that shows the poster image with the video status,
 * the playback controls and the audio/video seek bars.
 */
public class BodyPlayerLayout extends ConstraintLayout implements VideoControlWidget {

    // MARK: - Constants

    private static final String LOG_TAG = "BodyPlayerLayout";


    // MARK: - Subviews

    private ConstraintLayout mImageContainer;

    /**
     * Inflated from the layout resource; its tag holds a string for the image currently shown, the
     * URL after a successful remote load.
     */
    private BelsarioImageView mImageView;

    /**
     * Built in code and added inside the image container, so it moves and sizes with the image.
     */
    private VideoStatusView mVideoStatusView;

    /**
     * Positioned by onLayout centred horizontally in the padded width and vertically over the
     * image.
     */
    private PlaybackControlsView mPlaybackControlsView;

    /**
     * Positioned by onLayout directly below the image, whatever its constraints say.
     */
    private VideoControlSeekBar mVideoControlSeekBar;

    /**
     * Positioned above the image or after the video bar, depending on
     * showAudioControlsSeekbarAboveImage.
     */
    private AudioControlSeekBar mAudioControlSeekBar;


    // MARK: - Properties

    private float imageMaxAllowedAspectRatio;


    // MARK: - Devired Properties

    private int drawableIntrinsicWidth;

    /**
     * Together with drawableIntrinsicWidth, this stays 0 until a drawable is set; onMeasure then
     * falls back to an aspect ratio of 1.
     */
    private int drawableIntrinsicHeight;


    // MARK: - Default image attributes

    private int backupImageDrawableResId;

    /**
     * -1 marks "no tint". Because an ARGB int of -1 is opaque white, a white tint reads as unset
     * and is not applied.
     */
    private int backupImageTintColor;

    /**
     * A fraction from 0 to 1, scaled to the 0..255 drawable alpha; -1 marks "leave alpha
     * unchanged".
     */
    private float backupImageAlpha;

    // MARK: - Theme attributes

    private int imageOverlayDimmerColor;

    /**
     * When true, the audio bar heads the vertical stack; when false, it goes after the video bar.
     */
    private boolean showAudioControlsSeekbarAboveImage;


    // MARK: - Constructors

    public BodyPlayerLayout(@NonNull Context context) {
        // Delegates so that all construction goes through the three-argument constructor and init.
        this(context, null);
    }

    public BodyPlayerLayout(@NonNull Context context,
                            @Nullable AttributeSet attrs) {
        // Uses the theme's body-player style attribute as the default style, so themes can style
        // the view without XML attributes.
        this(context, attrs, R.attr.vzb_bodyPlayerLayoutStyle);
    }

    public BodyPlayerLayout(@NonNull Context context,
                            @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Passes 0 as defStyleRes, so values come only from XML attributes, the style attribute
        // and the theme.
        init(context,
                attrs,
                defStyleAttr,
                0);
    }


    // MARK: - Init

    private void init(@NonNull Context context,
                      @Nullable AttributeSet attrs,
                      int defStyleAttr,
                      int defStyleRes) {

        // Attaches the inflated children to this view; this must come first because the
        // findViewById calls below look them up.
        LayoutInflater.from(context).inflate(R.layout.vzb_layout_body_player, this);

        // The action bar height is only logged; it does not affect padding or layout.
        int actionBarHeight = actionBarHeight(context);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        Logger.d(LOG_TAG, "paddingLeft = " + paddingLeft +
                " paddingTop = " + paddingTop +
                " paddingRight = " + paddingRight +
                " paddingBottom = " + paddingBottom +
                " actionBarHeight = " + actionBarHeight);

        // Writes back the same padding values that were just read, so the padding is unchanged.
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        mImageView = findViewById(R.id.body_player_image);
        mImageContainer = findViewById(R.id.body_player_overlay_container);


        // Add video status view
        mVideoStatusView = new VideoStatusView(context);
        // A real id is required because ConstraintSet connects views by id.
        mVideoStatusView.setId(R.id.vzb_body_player_layout_video_status);
        ConstraintLayout.LayoutParams videoStatusLayoutParams = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mImageContainer.addView(mVideoStatusView, videoStatusLayoutParams);

        ConstraintSet videoStatusViewConstraintSet = new ConstraintSet();
        // Cloning first copies the constraints the container's existing children already have, so
        // applyTo does not drop them.
        videoStatusViewConstraintSet.clone(mImageContainer);
        videoStatusViewConstraintSet.connect(mVideoStatusView.getId(), ConstraintSet.TOP, mImageContainer.getId(), ConstraintSet.TOP, 0);
        videoStatusViewConstraintSet.connect(mVideoStatusView.getId(), ConstraintSet.BOTTOM, mImageContainer.getId(), ConstraintSet.BOTTOM, 0);
        videoStatusViewConstraintSet.connect(mVideoStatusView.getId(), ConstraintSet.START, mImageContainer.getId(), ConstraintSet.START, 0);
        videoStatusViewConstraintSet.connect(mVideoStatusView.getId(), ConstraintSet.END, mImageContainer.getId(), ConstraintSet.END, 0);
        // Connecting all four sides to the container centres the wrap-content status view within
        // the image area.
        videoStatusViewConstraintSet.applyTo(mImageContainer);

        // This also creates the three control views through setWidgets, so they exist before any
        // measure or layout pass reads them.
        applyAttributeSet(context, attrs, defStyleAttr, defStyleRes);

        // Must run after applyAttributeSet, because it reads the backup image fields that call
        // fills in.
        initDefaultPosterImage();
    }

    private void applyAttributeSet(@NonNull Context context,
                                   @Nullable AttributeSet attrs,
                                   int defStyleAttr,
                                   int defStyleRes) {

        Logger.d(LOG_TAG, "applyAttributeSet");
        // Values are resolved from the XML attributes first, then the default style attribute,
        // then defStyleRes.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBBodyPlayerLayout, defStyleAttr, defStyleRes);

        // -1 is the sentinel for "no default image"; initDefaultPosterImage then does nothing.
        backupImageDrawableResId = typedArray.getResourceId(R.styleable.VZBBodyPlayerLayout_vzb_defaultImageDrawable, -1);

        backupImageTintColor = typedArray.getColor(R.styleable.VZBBodyPlayerLayout_vzb_defaultImageDrawableTint, -1);

        backupImageAlpha = typedArray.getFloat(R.styleable.VZBBodyPlayerLayout_vzb_defaultImageDrawableAlpha, -1f);

        // The default of 1 accepts downloaded images no wider than they are tall. For example, a
        // 1920x1080 image (ratio 1.78) is rejected.
        imageMaxAllowedAspectRatio = typedArray.getFloat(R.styleable.VZBBodyPlayerLayout_vzb_imageMaxAllowedAspectRatio, 1f);

        imageOverlayDimmerColor = typedArray.getColor(R.styleable.VZBBodyPlayerLayout_vzb_imageOverlayDimmerColor, -1);

        showAudioControlsSeekbarAboveImage = typedArray.getBoolean(R.styleable.VZBBodyPlayerLayout_vzb_showAudioControlsSeekbarAboveImage, false);

        // Set the widgets this view is going to show
        setWidgets(
                typedArray.getResourceId(
                        R.styleable.VZBBodyPlayerLayout_vzb_widgetList,
                        R.array.belsario_v3_player_control_widgets_default));

        // Recycled after the last read; setWidgets obtains and recycles its own separate array.
        typedArray.recycle();
    }

    /**
     * Always creates all three control views, hides them, then shows only those whose ids appear
     * in the referenced array resource.
     */
    private void setWidgets(int widgetsArrayResId) {

        TypedArray widgets = null;

        try {
            // Looks the array up in the application's resources first. If that throws, the same id
            // is looked up in this view's own context resources, and a second failure propagates.
            widgets = BelsarioContext.getInstance().getApplicationContext().getResources().obtainTypedArray(widgetsArrayResId);
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Widget array not specified in application's resources, defaulting to Belsario SDK's resources");
            widgets = getContext().getResources().obtainTypedArray(widgetsArrayResId);
        }

        int[] ids = new int[widgets.length()];
        for (int i = 0; i < ids.length; i++) {
            // Entries that are not resource references become android.R.id.empty, which matches
            // none of the control ids below.
            ids[i] = widgets.getResourceId(i, android.R.id.empty);
        }
        // The ids are copied out first because the typed array cannot be used after recycle.
        widgets.recycle();

        // Create playback controls view
        addPlaybackControlsView(R.id.vzb_player_control_playback_buttons);

        // Add audio control seekbar
        addAudioControlSeekBar(R.id.vzb_player_control_audio_seek_bar);

        // Add video control seekbar
        addVideoControlSeekBar(R.id.vzb_player_control_video_seek_bar);

        // Hide all widgets; only those in the widget list are shown
        mPlaybackControlsView.setVisibility(GONE);
        // An empty list leaves all three controls gone. Unknown ids are ignored, and duplicate ids
        // just set VISIBLE again.
        mAudioControlSeekBar.setVisibility(GONE);
        mVideoControlSeekBar.setVisibility(GONE);

        // Check if the widget list contains the view and if so, set its visiblity
        for (int id : ids) {
            if (R.id.vzb_player_control_playback_buttons == id) {
                mPlaybackControlsView.setVisibility(VISIBLE);
            } else if (R.id.vzb_player_control_audio_seek_bar == id) {
                mAudioControlSeekBar.setVisibility(VISIBLE);
            } else if (R.id.vzb_player_control_video_seek_bar == id) {
                mVideoControlSeekBar.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Resolves the theme's actionBarSize and converts the dimension to pixels for the current
     * display metrics; it returns 0 if the theme does not define the attribute.
     */
    private int actionBarHeight(final Context context) {
        int actionBarHeight = 0;
        final TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        return actionBarHeight;
    }

    /**
     * Installs the default drawable and caches its intrinsic size. When no resource is configured,
     * the image view keeps its inflated content and the cached size stays 0.
     */
    private void initDefaultPosterImage() {

        if (backupImageDrawableResId != -1) {
            // Throws NullPointerException if the resource cannot be loaded as a drawable, rather
            // than continuing with no image.
            Drawable drawable = Objects.requireNonNull(ContextCompat.getDrawable(getContext(), backupImageDrawableResId));

            // Wrap the drawable so that it can be tinted pre Lollipop
            Drawable wrapped = DrawableCompat.wrap(drawable);
            // mutate gives this drawable its own state, so the tint and alpha below do not change
            // other users of the same resource.
            drawable = wrapped.mutate();

            if (backupImageTintColor != -1) {
                DrawableCompat.setTint(drawable, backupImageTintColor);
            }

            if (backupImageAlpha != -1) {
                // For example, 0.5 becomes (int) 127.5 = 127.
                drawable.setAlpha((int) (backupImageAlpha * 255));
            }

            // Set the drawable to the image view
            mImageView.setImageDrawable(drawable);

            // Only the width-to-height ratio of these values matters to onMeasure.
            drawableIntrinsicWidth = drawable.getIntrinsicWidth();
            drawableIntrinsicHeight = drawable.getIntrinsicHeight();

            Logger.d(LOG_TAG, "default image loaded - drawableIntrinsicWidth = " + drawableIntrinsicWidth + ", drawableIntrinsicHeight = " + drawableIntrinsicHeight);

            // The tag is set to a string obtained from the resource id, taking the place the URL
            // takes after a remote load.
            mImageView.setTag(getResources().getString(backupImageDrawableResId));
        }
    }

    /**
     * Match-parent width with all four sides tied to the parent. The final position is set
     * explicitly in onLayout.
     */
    private void addPlaybackControlsView(@IdRes int id) {

        mPlaybackControlsView = new PlaybackControlsView(getContext());
        mPlaybackControlsView.setId(id);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(mPlaybackControlsView, layoutParams);

        // Layout
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning keeps the constraints of children added earlier, so each add method can apply
        // its own set without undoing the others.
        constraintSet.clone(this);
        constraintSet.connect(mPlaybackControlsView.getId(), ConstraintSet.TOP, this.getId(), ConstraintSet.TOP, 0);
        constraintSet.connect(mPlaybackControlsView.getId(), ConstraintSet.BOTTOM, this.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.connect(mPlaybackControlsView.getId(), ConstraintSet.START, this.getId(), ConstraintSet.START, 0);
        constraintSet.connect(mPlaybackControlsView.getId(), ConstraintSet.END, this.getId(), ConstraintSet.END, 0);
        constraintSet.applyTo(this);
    }

    private void addVideoControlSeekBar(@IdRes int id) {

        // Built with the V3 style attribute, so the theme controls its look.
        mVideoControlSeekBar = new VideoControlSeekBar(getContext(), null, R.attr.vzb_videoControlSeekBarStyleV3);
        mVideoControlSeekBar.setId(id);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        this.addView(mVideoControlSeekBar, layoutParams);

        // Layout
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        // Anchored to the image container's bottom edge, mirroring where onLayout later puts it.
        constraintSet.connect(mVideoControlSeekBar.getId(), ConstraintSet.BOTTOM, mImageContainer.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.connect(mVideoControlSeekBar.getId(), ConstraintSet.START, this.getId(), ConstraintSet.START, 0);
        constraintSet.connect(mVideoControlSeekBar.getId(), ConstraintSet.END, this.getId(), ConstraintSet.END, 0);
        constraintSet.applyTo(this);
    }

    private void addAudioControlSeekBar(@IdRes int id) {

        // Built with the V3 audio style attribute from the theme.
        mAudioControlSeekBar = new AudioControlSeekBar(getContext(), null, R.attr.vzb_seekBarAudioStyleV3);
        mAudioControlSeekBar.setId(id);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(mAudioControlSeekBar, layoutParams);

        // Layout
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        // Anchored to the parent bottom. onLayout moves it above the image or below the video bar.
        constraintSet.connect(mAudioControlSeekBar.getId(), ConstraintSet.BOTTOM, this.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.connect(mAudioControlSeekBar.getId(), ConstraintSet.START, this.getId(), ConstraintSet.START, 0);
        constraintSet.connect(mAudioControlSeekBar.getId(), ConstraintSet.END, this.getId(), ConstraintSet.END, 0);
        constraintSet.applyTo(this);
    }


    // MARK: - Public Methods

    public void loadImageURL(final String url) {

        // Fetches the image asynchronously, then on the UI thread swaps it in only if its aspect
        // ratio is allowed. The dimmer background is applied to the overlay container in both
        // cases.
        Logger.d(LOG_TAG, "loadImageURL with url = " + url);

        // A null or empty URL is a silent no-op: the current image, tag and container background
        // stay as they are.
        if (null == mImageView || TextUtils.isEmpty(url)) {
            return;
        }

        UiUtils.getImageAsync(
                url,
                new ICommandCallback<Bitmap>() {

                    @Override
                    public void onSuccess(final Bitmap bitmap) {

                        // The bitmap callback is handled through post so that the view updates run
                        // on the UI thread via this view's message queue.
                        post(new Runnable() {

                            @Override
                            public void run() {

                                int bitmapWidth = bitmap.getWidth();
                                int bitmapHeight = bitmap.getHeight();
                                // For example, 800x1000 gives 0.8, which is accepted under the
                                // default maximum of 1. A zero height gives Infinity or NaN; both
                                // fail the check below, so the default image stays.
                                float bitmapAspectRatio = (bitmapWidth * 1f) / bitmapHeight;

                                Logger.d(LOG_TAG, "Bitmap loaded bitmap width = " + bitmapWidth +
                                        " bitmap height = " + bitmapHeight +
                                        " bitmap aspect ratio = " + bitmapAspectRatio +
                                        " max allowed aspect ratio = " + imageMaxAllowedAspectRatio
                                );

                                // Only an accepted bitmap changes the image, tag and cached size;
                                // the dimmer color is set after this branch either way.
                                if (bitmapAspectRatio <= imageMaxAllowedAspectRatio) {

                                    // Reset the height
                                    mImageView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;

                                    // Update & reflect the change
                                    mImageView.setImageBitmap(bitmap);
                                    // The tag records which URL is now shown.
                                    mImageView.setTag(url);

                                    // Update the cached image dimensions since
                                    // onMeasure uses them to size the image

                                    drawableIntrinsicWidth = mImageView.getDrawable().getIntrinsicWidth();
                                    // These values come from the drawable wrapped around the
                                    // bitmap. Only their ratio feeds onMeasure's sizing.
                                    drawableIntrinsicHeight = mImageView.getDrawable().getIntrinsicHeight();

                                    Logger.d(LOG_TAG, "Image loaded drawableIntrinsicWidth = " + drawableIntrinsicWidth +
                                            ", drawableIntrinsicHeight = " + drawableIntrinsicHeight);

                                } else {
                                    // Keep the default image
                                    Logger.d(LOG_TAG, "Aspect ratio does not meet the criteria. Sticking to the default image.");
                                }

                                // Set a default dimmer color
                                mImageContainer.setBackgroundColor(imageOverlayDimmerColor);
                            }
                        });
                    }

                    @Override
                    public void onFailure(BelsarioError error) {

                        // On failure, only a warning is logged; the default image and the
                        // container background stay unchanged.
                        Logger.w(LOG_TAG, "image load failed");
                    }
                });
    }

    public void setOnVideoControlButtonClickListener(PlaybackControlsView.OnVideoControlButtonClickListener onVideoControlButtonClickListener) {

        if (null != mPlaybackControlsView) {
            // The null check only guards against calls before setWidgets has run; all constructors
            // create this view.
            mPlaybackControlsView.setOnVideoControlButtonClickListener(onVideoControlButtonClickListener);
        }
    }

    public void setOnVideoPositionChangeListener(VideoControlSeekBar.OnVideoPositionChangeListener onVideoPositionChangeListener) {

        if (null != mVideoControlSeekBar) {
            mVideoControlSeekBar.setOnVideoPositionChangeListener(onVideoPositionChangeListener);
        }
    }

    public void setDevice(DeviceInstance deviceInstance) {

        if (null != deviceInstance && null != mAudioControlSeekBar) {
            // Gives the audio bar the device's controller. A null device leaves any earlier
            // controller in place.
            mAudioControlSeekBar.setDeviceController(deviceInstance.mDeviceController);
        }
    }


    // MARK: - Layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures every child by its constraints; the code below then re-measures the
        // children with custom specs and keeps super's own size for this view.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        // For example, 1080x1240 with 20 px top and bottom padding leaves 1080x1200 to work with.
        int usableWidth = measuredWidth - paddingLeft - paddingRight;
        int usableHeight = measuredHeight - paddingTop - paddingBottom;

        Logger.v(LOG_TAG, "onMeasure()" +
                "\nmeasuredWidth = " + measuredWidth +
                "\nmeasuredHeight = " + measuredHeight +
                "\npaddingLeft = " + paddingLeft +
                "\npaddingTop = " + paddingTop +
                "\npaddingRight = " + paddingRight +
                "\npaddingBottom = " + paddingBottom +
                "\nusableWidth = " + usableWidth +
                "\nusableHeight = " + usableHeight);


        int videoControlsSeekBarHeight = 0;
        int audioControlsSeekBarHeight = 0;

        if (mVideoControlSeekBar.getVisibility() == VISIBLE) {
            // The video bar may be narrower than the usable width; onLayout centres it with that
            // measured width.
            int widthMeasureSpecForVideoControlsSeekBar = MeasureSpec.makeMeasureSpec(usableWidth, MeasureSpec.AT_MOST);
            int heightMeasureSpecForVideoControlsSeekBar = MeasureSpec.makeMeasureSpec(usableHeight, MeasureSpec.AT_MOST);
            mVideoControlSeekBar.measure(widthMeasureSpecForVideoControlsSeekBar, heightMeasureSpecForVideoControlsSeekBar);
        }

        if (mAudioControlSeekBar.getVisibility() == VISIBLE) {
            // The audio bar is forced to the full usable width, and onLayout places it at
            // paddingLeft.
            int widthMeasureSpecForAudioControlsSeekBar = MeasureSpec.makeMeasureSpec(usableWidth, MeasureSpec.EXACTLY);
            int heightMeasureSpecForAudioControlsSeekBar = MeasureSpec.makeMeasureSpec(usableHeight, MeasureSpec.AT_MOST);
            mAudioControlSeekBar.measure(widthMeasureSpecForAudioControlsSeekBar, heightMeasureSpecForAudioControlsSeekBar);
        }

        // Heights are read after the visibility checks, so a bar that is not visible contributes
        // whatever measured height it last had.
        videoControlsSeekBarHeight = mVideoControlSeekBar.getMeasuredHeight();
        audioControlsSeekBarHeight = mAudioControlSeekBar.getMeasuredHeight();

        float usableAspectRatio = 1f;

        // The ratio is guarded against zero sizes; with no cached drawable the image box is
        // square.
        if (drawableIntrinsicHeight != 0 && drawableIntrinsicWidth != 0) {
            usableAspectRatio = (1f * drawableIntrinsicWidth) / drawableIntrinsicHeight;
        }

        // For example, usable 1080x1200 with bars of 100 and 80 px leaves 1020 px. A 1600x900
        // drawable (ratio 1.78) gives a width of 1813, clamped to 1080. The height then becomes
        // 1080 / 1.78 = 607.
        int maxAllowedHeightForImage = usableHeight - videoControlsSeekBarHeight - audioControlsSeekBarHeight;

        int maxAllowedWidthForImage = (int) (maxAllowedHeightForImage * usableAspectRatio);
        maxAllowedWidthForImage = Math.min(maxAllowedWidthForImage, usableWidth);

        // Adjust image height to uphold aspect ratio
        maxAllowedHeightForImage = (int) (maxAllowedWidthForImage / usableAspectRatio);
        // The height clamp matters for tall images: 0.8 gives a width of 816, which fits, and the
        // height returns to the full 1020.
        maxAllowedHeightForImage = Math.min(maxAllowedHeightForImage, usableHeight - videoControlsSeekBarHeight - audioControlsSeekBarHeight);

        // EXACTLY specs make the image view and the overlay container take the same box, so the
        // status view sits over the image.
        int widthMeasureSpecForImage = MeasureSpec.makeMeasureSpec(maxAllowedWidthForImage, MeasureSpec.EXACTLY);
        int heightMeasureSpecForImage = MeasureSpec.makeMeasureSpec(maxAllowedHeightForImage, MeasureSpec.EXACTLY);

        mImageView.measure(widthMeasureSpecForImage, heightMeasureSpecForImage);

        // Set the image view's width and height for the image container as well
        mImageContainer.measure(widthMeasureSpecForImage, heightMeasureSpecForImage);

        // The playback controls may shrink to their content inside the usable area; onLayout
        // centres them.
        int widthMeasureSpecForPlaybackControlsView = MeasureSpec.makeMeasureSpec(usableWidth, MeasureSpec.AT_MOST);
        int heightMeasureSpecForPlaybackControlsView = MeasureSpec.makeMeasureSpec(usableHeight, MeasureSpec.AT_MOST);

        mPlaybackControlsView.measure(widthMeasureSpecForPlaybackControlsView, heightMeasureSpecForPlaybackControlsView);

        // Keeps the size super chose; only the children's sizes were changed above.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super positions the children by their constraints; every layout call below replaces
        // those positions.
        super.onLayout(changed, l, t, r, b);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();


        int usableWidth = measuredWidth - paddingLeft - paddingRight;
        int usableHeight = measuredHeight - paddingTop - paddingBottom;

        int audioControlsSeekBarHeight = mAudioControlSeekBar.getMeasuredHeight();
        int videoControlsSeekBarHeight = mVideoControlSeekBar.getMeasuredHeight();
        int imageHeight = mImageView.getMeasuredHeight();
        // The height left inside the padding after the audio bar, the video bar and the image. For
        // example, with zero padding 1200 - (80 + 100 + 562) = 458, and paddingTop + 229 becomes
        // the top of the stack, so the stack is centred vertically.
        int freeVerticalSpace = usableHeight - (audioControlsSeekBarHeight + videoControlsSeekBarHeight + imageHeight);

        Logger.v(LOG_TAG, "onLayout()" +
                " measuredWidth = " + measuredWidth +
                "\nmeasuredHeight = " + measuredHeight +
                "\npaddingLeft = " + paddingLeft +
                "\npaddingTop = " + paddingTop +
                "\npaddingRight = " + paddingRight +
                "\npaddingBottom = " + paddingBottom +
                "\nusableWidth = " + usableWidth +
                "\nusableHeight = " + usableHeight);

        // 1. Audio Controls Seekbar

        int audioControlsSeekBarWidth = mAudioControlSeekBar.getMeasuredWidth();
        // top and bottom are carried from one section to the next to stack the views.
        int top = 0;
        int bottom = 0;

        if (showAudioControlsSeekbarAboveImage) {

            if (mAudioControlSeekBar.getVisibility() == VISIBLE) {
                int left = paddingLeft;
                // Integer halving: with odd free space, the extra pixel ends up below the stack.
                top = paddingTop + freeVerticalSpace / 2;
                bottom = top + audioControlsSeekBarHeight;
                int right = left + audioControlsSeekBarWidth;

                mAudioControlSeekBar.layout(left, top, right, bottom);

                Logger.v(LOG_TAG, "onLayout()" +
                        "\naudioControlsSeekBarWidth = " + audioControlsSeekBarWidth +
                        "\naudioControlsSeekBarHeight = " + audioControlsSeekBarHeight +
                        "\naudioControlsSeekBarLeft = " + left +
                        "\naudioControlsSeekBarTop = " + top +
                        "\naudioControlsSeekBarRight = " + right +
                        "\naudioControlsSeekBarBottom = " + bottom);
            }
        }

        // 2. Image
        int imageWidth = mImageView.getMeasuredWidth();
        // When the audio bar heads the stack, the image starts at its bottom edge; otherwise, the
        // image itself opens the centred stack.
        if (showAudioControlsSeekbarAboveImage && mAudioControlSeekBar.getVisibility() == VISIBLE) {
            top = bottom;
        } else {
            top = paddingTop + freeVerticalSpace / 2;
        }

        bottom = top + imageHeight;
        // Saved because bottom is reused for the playback controls before the video bar needs the
        // image's bottom edge.
        int imageBottom = bottom;

        // Centred in the full measured width, not the padded width, so unequal left and right
        // padding does not shift the image.
        int left = (measuredWidth - imageWidth) / 2;
        int right = left + imageWidth;

        // Layout the image
        mImageView.layout(left, top, right, bottom);

        Logger.v(LOG_TAG, "onLayout()" +
                "\nimageWidth = " + imageWidth +
                "\nimageHeight = " + imageHeight +
                "\nimageLeft = " + left +
                "\nimageTop = " + top +
                "\nimageRight = " + right +
                "\nimageBottom = " + bottom);

        // Layout the mImageContainer
        mImageContainer.layout(left, top, right, bottom);

        // 3. Playback controls view

        int playbackControlsViewWidth = mPlaybackControlsView.getMeasuredWidth();
        int playbackControlsViewHeight = mPlaybackControlsView.getMeasuredHeight();

        left = paddingLeft + (usableWidth - playbackControlsViewWidth) / 2;
        // Centred on the image's vertical span, reusing the image's top.
        top = top + (imageHeight - playbackControlsViewHeight) / 2;
        right = left + playbackControlsViewWidth;
        bottom = top + playbackControlsViewHeight;

        mPlaybackControlsView.layout(left, top, right, bottom);

        Logger.v(LOG_TAG, "onLayout()" +
                "\nplaybackControlsViewWidth = " + playbackControlsViewWidth +
                "\nplaybackControlsViewHeight = " + playbackControlsViewHeight +
                "\nplaybackControlsViewLeft = " + left +
                "\nplaybackControlsViewTop = " + top +
                "\nplaybackControlsViewRight = " + right +
                "\nplaybackControlsViewBottom = " + bottom);

        // 4. Video controls seekbar, placed right below the image

        int videoControlsSeekBarWidth = mVideoControlSeekBar.getMeasuredWidth();

        // Centred within the padded width, unlike the image, which uses the full width.
        left = paddingLeft + (usableWidth - videoControlsSeekBarWidth) / 2;
        right = left + videoControlsSeekBarWidth;
        // Starts at the saved image bottom, because bottom now holds the playback controls' edge.
        top = imageBottom;

        bottom = top + videoControlsSeekBarHeight;

        mVideoControlSeekBar.layout(left, top, right, bottom);


        Logger.v(LOG_TAG, "onLayout()" +
                "\nvideoControlsSeekBarWidth = " + videoControlsSeekBarWidth +
                "\nvideoControlsSeekBarHeight = " + videoControlsSeekBarHeight +
                "\nvideoControlsSeekBarLeft = " + left +
                "\nvideoControlsSeekBarTop = " + top +
                "\nvideoControlsSeekBarRight = " + right +
                "\nvideoControlsSeekBarBottom = " + bottom);


        // In this mode the audio bar follows the video bar, starting at its bottom edge.
        if (!showAudioControlsSeekbarAboveImage) {
            if (mAudioControlSeekBar.getVisibility() == VISIBLE) {

                left = paddingLeft;
                top = bottom;

                bottom = top + audioControlsSeekBarHeight;
                right = left + audioControlsSeekBarWidth;

                mAudioControlSeekBar.layout(left, top, right, bottom);

                Logger.v(LOG_TAG, "onLayout()" +
                        "\naudioControlsSeekBarWidth = " + audioControlsSeekBarWidth +
                        "\naudioControlsSeekBarHeight = " + audioControlsSeekBarHeight +
                        "\naudioControlsSeekBarLeft = " + left +
                        "\naudioControlsSeekBarTop = " + top +
                        "\naudioControlsSeekBarRight = " + right +
                        "\naudioControlsSeekBarBottom = " + bottom);
            }
        }
    }

    // MARK: - VideoControlWidget

    @Override
    public void updateStatus(VideoStatusMessage status) {

        // The audio seek bar receives no status here; each target is null-checked before it is
        // updated.
        if (null != mVideoStatusView) {
            mVideoStatusView.updateStatus(status);
        }

        if (null != mPlaybackControlsView) {
            mPlaybackControlsView.updateStatus(status);
        }

        if (null != mVideoControlSeekBar) {
            mVideoControlSeekBar.updateStatus(status);
        }
    }
}
