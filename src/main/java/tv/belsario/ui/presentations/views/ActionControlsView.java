/*
 * Creates its single button in code rather than inflating a layout, and positions it through
 * setLayoutOption. Callers reach the button through the getter to set its text and click handling.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Row holding the card's confirm button, styled by the theme's vzb_buttonStyle.
 */
public class ActionControlsView extends FrameLayout {

    private final BelsarioButton mConfirmActionButton;

    public ActionControlsView(Context context) {
        this(context, null);
    }

    public ActionControlsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The button is added once here and never replaced, so the getter always returns this
        // instance.
        mConfirmActionButton = new BelsarioButton(context);
        addView(mConfirmActionButton);
        // Starts in the stretched layout until a caller picks another option.
        setLayoutOption(0);
    }

    /**
     * 0 stretches the button across the row, 1 lets it wrap its text at the start.
     */
    public void setLayoutOption(int option) {
        // Any value other than 1, not only 0, stretches the button; for example, 2 gives
        // MATCH_PARENT and CENTER_HORIZONTAL.
        boolean wrap = 1 == option;
        // Each call installs fresh LayoutParams, so switching back and forth leaves nothing from
        // the previous option.
        mConfirmActionButton.setLayoutParams(new LayoutParams(
                wrap ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                wrap ? Gravity.START : Gravity.CENTER_HORIZONTAL));
    }

    @NonNull
    public BelsarioButton getConfirmActionButton() {
        return mConfirmActionButton;
    }
}
