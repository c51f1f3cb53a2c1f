/*
 * Creates the title and then the subtitle as full-width children, each themed by a style id read
 * from the styleable attributes. Callers then set text, reach the views or switch their gravity.
 * The two-argument constructor passes R.attr.vzb_headerStackViewStyle as the default style
 * attribute, so a theme can style every header at once. Both text views are final and created
 * once, so the getters never return null.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;

import tv.belsario.R;

/**
 * Vertical title and subtitle. Each text view is styled by the vzb_titleTextViewStyle and
 * vzb_subTitleTextViewStyle resources of this view's style.
 */
public class HeaderStackView extends SpacedLinearLayout {

    private final BelsarioTextView mTitleTextView;
    private final BelsarioTextView mSubTitleTextView;

    public HeaderStackView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_headerStackViewStyle);
    }

    public HeaderStackView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        // Values come from the XML attribute set first, then from the style the theme names for
        // defStyleAttr. A missing style attribute reads as resource id 0.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBHeaderStackView, defStyleAttr, 0);
        // The title is added before the subtitle, which puts it above the subtitle in the vertical
        // stack.
        mTitleTextView = addTextView(context, a.getResourceId(R.styleable.VZBHeaderStackView_vzb_titleTextViewStyle, 0));
        mSubTitleTextView = addTextView(context, a.getResourceId(R.styleable.VZBHeaderStackView_vzb_subTitleTextViewStyle, 0));
        // Recycled only after both style ids are read, since the array cannot be used once
        // recycled.
        a.recycle();
    }

    private BelsarioTextView addTextView(Context context, int style) {
        // Without a style the text view takes the plain theme.
        BelsarioTextView textView = 0 == style
                ? new BelsarioTextView(context)
                : new BelsarioTextView(new ContextThemeWrapper(context, style), null, 0);
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    /**
     * 0 centers both texts, 1 aligns them to the start.
     */
    public void setLayoutOption(int option) {
        // Any value other than 1 falls back to centered. For example, option 2 or -1 centers both
        // texts.
        int gravity = 1 == option ? Gravity.START : Gravity.CENTER_HORIZONTAL;
        mTitleTextView.setGravity(gravity);
        mSubTitleTextView.setGravity(gravity);
    }

    @NonNull
    public BelsarioTextView getTitleTextView() {
        return mTitleTextView;
    }

    @NonNull
    public BelsarioTextView getSubTitleTextView() {
        return mSubTitleTextView;
    }

    public void setTitleTextView(String title) {
        mTitleTextView.setText(title);
    }

    public void setSubTitleTextView(String subTitle) {
        mSubTitleTextView.setText(subTitle);
    }
}
