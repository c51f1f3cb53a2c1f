/*
 * Shows a modal dialog over a dimmed backdrop. The constructor inflates the dialog layout, makes a
 * tap on the dimmer dismiss the dialog, starts the whole view fully transparent and rounds the
 * content panel's corners. setContentView inflates a caller's layout into the content container
 * and then fades the view in over 300 ms. Dismissing runs the reverse 300 ms fade, and the
 * listener from the OverlayLayout base class is told only after that fade ends.
 */
package tv.belsario.ui.presentations.views;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewPropertyAnimator;

import androidx.annotation.Nullable;

import tv.belsario.R;

public class DialogView extends OverlayLayout {

    /**
     * Backdrop behind the content; any tap on it starts dismiss().
     */
    final DimmerLayer dimmerLayer;

    public DialogView(Context context) {
        this(context, null);
    }

    public DialogView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.vzb_view_dialog, this);

        dimmerLayer = findViewById(R.id.vzb_dialog_dimmer_layer);
        dimmerLayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // DimmerLayer clamps this request to its own styled maximum, so the backdrop settles at
        // that alpha rather than at 1.
        dimmerLayer.setAlpha(1);

        // The dialog stays invisible until showContentView fades it in.
        setAlpha(0);

        clipBackground();

    }

    @Override
    public void setContentView(int resId) {
        ViewGroup contentContainer = (ViewGroup)findViewById(R.id.vzb_dialog_content_container);
        inflate(getContext(), resId, contentContainer);

        showContentView();
    }

    @Override
    public void showContentView() {
        animateIn();
    }

    private void dismiss() {
        animateOut(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Listener listener = getListener();
                if (null != listener) {
                    listener.onOverlayDismissed();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void animateIn() {
        // The listener is cleared because a ViewPropertyAnimator keeps its listener for later
        // animations; without this, a fade-in after an earlier dismiss would fire
        // onOverlayDismissed again.
        animate().setListener(null).setDuration(300).alpha(1).start();
    }

    private void animateOut(Animator.AnimatorListener listener) {
        ViewPropertyAnimator animator = animate().setDuration(300).alpha(0);

        if (null != listener) {
            animator.setListener(listener);
        }

        animator.start();
    }

    private void clipBackground() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View content = findViewById(R.id.vzb_dialog_content);
            content.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The outline is rebuilt from the view's current size, so the 25-pixel corner
                    // radius follows any resize.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 25);
                }
            });
            content.setClipToOutline(true);
        }

    }

}
