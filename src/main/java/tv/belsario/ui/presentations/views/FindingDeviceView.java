/*
 * Vertical panel shown while a device search runs. It inflates a fixed layout holding a header
 * stack, two alternative progress indicators and action controls, then sets the layout options of
 * the header and the controls. The styled attribute vzb_statusProgressStyle chooses which
 * indicator runs, so applyAttributeSet must run before showSpinner in the constructor. The header
 * and controls are exposed so callers can fill in text and actions.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;
import tv.belsario.ui.helpers.StyleResHelper;

public class FindingDeviceView extends SpacedLinearLayout
{
    protected final String LOG_TAG = getClass().getSimpleName();
    private BelsarioProgressSpinner mProgressSpinner;
    private BelsarioAnimatedIconView mAnimatedIconView;
    /**
     * 0 selects the animated icon; any other value selects the indeterminate progress spinner.
     */
    private int mStatusProgressStyle = 0;
    private HeaderStackView headerStackView;
    private ActionControlsView actionControlsView;

    public FindingDeviceView(Context context) {
        this(context, null);
    }

    public FindingDeviceView(Context context,
                             @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_findingDeviceView);
    }

    public FindingDeviceView(Context context,
                             @Nullable AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);

        LayoutInflater.from(getContext()).inflate(R.layout.vzb_view_finding_device, this);
        headerStackView = (HeaderStackView) findViewById(R.id.header_stack_view);

        mAnimatedIconView = (BelsarioAnimatedIconView) findViewById
                (R.id.devicestatus_spinner);
        mProgressSpinner = (BelsarioProgressSpinner) findViewById(
                R.id.devicestatus_progress_spinner);

        actionControlsView = findViewById(R.id.action_controls_view);

        StyleResHelper.getStyleResource(R.styleable.VZBFindingDeviceView_vzb_headerStackViewStyle, context, attrs, R.styleable.VZBFindingDeviceView, defStyleAttr);

        headerStackView.setLayoutOption(1);
        actionControlsView.setLayoutOption(0);

        applyAttributeSet(context, attrs, defStyleAttr);

        showSpinner();
    }

    private void applyAttributeSet(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray attributes =
                context.getTheme().obtainStyledAttributes(
                        attrs,
                        R.styleable.VZBFindingDeviceView,
                        defStyleAttr,
                        0);

        final int indexCount = attributes.getIndexCount();

        // Only attributes actually set in attrs or the style are visited, so mStatusProgressStyle
        // keeps its default 0 when the attribute is absent.
        for (int i = 0; i < indexCount; ++i)
        {
            int attr = attributes.getIndex(i);

            if (R.styleable.VZBFindingDeviceView_vzb_statusProgressStyle == attr) {
                mStatusProgressStyle = attributes.getInt(
                        R.styleable.VZBFindingDeviceView_vzb_statusProgressStyle,
                        0);
            }
        }

        attributes.recycle();
    }

    private void showSpinner() {
        // Exactly one indicator ends up visible; the other is set to GONE so it takes no space.
        if (0 == mStatusProgressStyle)
        {
            mProgressSpinner.setVisibility(GONE);
            // The visibility check keeps startAnimating from being called again on an icon that is
            // already showing.
            if (mAnimatedIconView.getVisibility() != VISIBLE)
            {
                mAnimatedIconView.setVisibility(VISIBLE);
                mAnimatedIconView.startAnimating();
            }
        }
        else
        {
            mAnimatedIconView.setVisibility(GONE);
            if (mProgressSpinner.getVisibility() != VISIBLE)
            {
                mProgressSpinner.setVisibility(VISIBLE);
                // Indeterminate mode is used because this view never supplies a progress value.
                mProgressSpinner.setIndeterminate(true);
            }
        }
    }

    @NonNull
    public HeaderStackView getHeaderStackView() {
        return headerStackView;
    }

    @NonNull
    public ActionControlsView getActionControlsView() {
        return actionControlsView;
    }
}
