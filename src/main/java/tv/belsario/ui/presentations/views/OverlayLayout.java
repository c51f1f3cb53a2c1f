package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Base of the overlay cards' shells (bottom sheet, dialog). A CoordinatorLayout, so a bottom
 * sheet behavior can sit directly in it. Subclasses tell the listener when the user dismisses
 * the overlay.
 */
public abstract class OverlayLayout extends CoordinatorLayout {

    public interface Listener {
        void onOverlayDismissed();
    }

    private Listener mListener;

    public OverlayLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates the layout into the overlay's content area and shows it.
     */
    public abstract void setContentView(@LayoutRes int layout);

    public abstract void showContentView();

    public void setListener(@Nullable Listener listener) {
        mListener = listener;
    }

    @Nullable
    public Listener getListener() {
        return mListener;
    }
}
