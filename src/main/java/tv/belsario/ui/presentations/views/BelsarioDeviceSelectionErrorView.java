/*
 * Inflates the troubleshooting layout into itself and exposes only the button's click handling.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import tv.belsario.R;

/**
 * Troubleshooting message shown when no device was found, with a button to acknowledge it.
 */
public class BelsarioDeviceSelectionErrorView extends FrameLayout {

    private final View mButton;

    public BelsarioDeviceSelectionErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this view itself, so the layout's contents become children here and the
        // lookup below can find the button.
        inflate(context, R.layout.vzb_view_device_selection_error, this);
        mButton = findViewById(R.id.vzb_deviceSelectionError_button);
    }

    /**
     * The listener goes on the inflated button, not on this frame, so taps elsewhere on the view
     * do not trigger it.
     */
    public void setOnButtonClickListener(OnClickListener listener) {
        mButton.setOnClickListener(listener);
    }
}
