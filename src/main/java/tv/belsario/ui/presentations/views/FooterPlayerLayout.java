/*
 * Footer of a player screen, built partly in code. After inflating its base layout, it creates a
 * title and a subtitle text view only when the theme or the attributes give each one a style
 * resource. Both are anchored to the top-start of the layout, with the subtitle stacked under the
 * title. The subtitle starts collapsed to zero height, and setSubTitle expands or collapses it
 * depending on the text. setTitle and setSubTitle do nothing for a view that was never created.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import tv.belsario.R;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.utils.Logger;

public class FooterPlayerLayout extends ConstraintLayout {
    private static final String LOG_TAG = "FooterPlayerLayout";

    private BelsarioTextView mTitle;
    private BelsarioTextView mSubtitle;
    private AudioControlSeekBar mAudioControlSeekBar;

    public FooterPlayerLayout(Context context) {
        this(context, null);
    }

    public FooterPlayerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_footerPlayerLayoutStyle);
    }

    public FooterPlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    private void init(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.vzb_layout_footer_player, this, true);
        applyAttributeSet(context, attrs, defStyleAttr, defStyleRes);

        // Collapse the subtitle until setSubTitle supplies non-empty text, so an empty line takes
        // no vertical space.
        if (null != mSubtitle) {
            mSubtitle.getLayoutParams().height = 0;
        }
    }

    private void applyAttributeSet(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        TypedArray attributes =
                context.getTheme().obtainStyledAttributes(
                        attrs,
                        R.styleable.VZBFooterPlayerLayout,
                        defStyleAttr,
                        defStyleRes);

        // -1 marks an attribute with no style resource; each text view below is created only for a
        // real resource.
        int titleStyle = attributes.getResourceId(R.styleable.VZBFooterPlayerLayout_vzb_titleTextViewStyle, -1);
        int subTitleStyle = attributes.getResourceId(R.styleable.VZBFooterPlayerLayout_vzb_subTitleTextViewStyle, -1);
        Logger.d(LOG_TAG, "applyAttributeSet titleStyle " + titleStyle + " subtitleStyle " + subTitleStyle);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);

        // The text view is built with no AttributeSet, so wrapping the context in the style
        // resource is what gives it that style's text attributes.
        if (-1 != titleStyle) {
            // Create title
            mTitle = new BelsarioTextView(new ContextThemeWrapper(context, titleStyle), null, 0);
            mTitle.setId(R.id.vzb_footer_player_layout_title);
            mTitle.setEllipsize(TextUtils.TruncateAt.END);
            // A width of 0 is ConstraintLayout's match-constraint size, so the width comes from
            // the constraints rather than from the text.
            LayoutParams titleLayoutParams = new LayoutParams(
                    0,
                    LayoutParams.WRAP_CONTENT);

            mTitle.setLayoutParams(titleLayoutParams);
            addView(mTitle);

            // Re-cloned after addView so the set describes the new child as well as the inflated
            // ones before the connections are added and applied.
            constraintSet.clone(this);
            constraintSet.connect(mTitle.getId(), ConstraintSet.TOP, this.getId(), ConstraintSet.TOP, 0);
            constraintSet.connect(mTitle.getId(), ConstraintSet.START, this.getId(), ConstraintSet.START, 0);
            constraintSet.applyTo(this);

            Logger.d(LOG_TAG, "Added title textview");
        }

        if (-1 != subTitleStyle) {
            // Create subtitle
            mSubtitle = new BelsarioTextView(new ContextThemeWrapper(context, subTitleStyle), null, 0);
            mSubtitle.setId(R.id.vzb_footer_player_layout_subtitle);
            mSubtitle.setEllipsize(TextUtils.TruncateAt.END);
            LayoutParams subtitleLayoutParams = new LayoutParams(
                    0,
                    LayoutParams.WRAP_CONTENT);

            mSubtitle.setLayoutParams(subtitleLayoutParams);
            addView(mSubtitle);

            constraintSet.clone(this);
            // The subtitle is anchored below mTitle, or to the top of the layout when there is no
            // title.
            constraintSet.connect(mSubtitle.getId(), ConstraintSet.TOP,
                    null != mTitle ? mTitle.getId() : this.getId(),
                    null != mTitle ? ConstraintSet.BOTTOM : ConstraintSet.TOP, 0);
            constraintSet.connect(mSubtitle.getId(), ConstraintSet.START, this.getId(), ConstraintSet.START, 0);
            constraintSet.applyTo(this);

            Logger.d(LOG_TAG, "Added subtitle textview");
        }

        attributes.recycle();
    }

    public void setTitle(String title) {
        if (null != mTitle) {
            mTitle.setText(title);
        }
    }

    public void setSubTitle(String subTitle) {
        if (null != mSubtitle) {
            // Example: setSubTitle("Now playing") shows the view at wrap-content height; null or
            // "" sets the height to 0, leaving the old text in place but taking no space.
            if (null != subTitle && !subTitle.isEmpty()) {
                mSubtitle.setVisibility(VISIBLE);
                mSubtitle.setText(subTitle);
                mSubtitle.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            } else {
                mSubtitle.getLayoutParams().height = 0;
            }
        }
    }

    public void setDevice(DeviceInstance device) {
        // Does nothing unless both the device and the seek bar are present; otherwise the seek bar
        // gets the device's controller and is shown.
        if (null != device && null != mAudioControlSeekBar) {
            mAudioControlSeekBar.setDeviceController(device.mDeviceController);
            mAudioControlSeekBar.setVisibility(VISIBLE);
        }
    }

}
