/*
 * Overlay card base: it inflates a fixed overlay layout, hides the action bar, and lets a subclass
 * place its own content inside the overlay through setContentView. A card closes when its close
 * button is tapped or when the overlay reports a dismissal through its listener. Both routes go
 * through closeCard, which removes the card from the stack and then reports a dismissal metric
 * under the subclass's card name. The listener is registered in onViewCreated and cleared in
 * onDestroy before the base class notifies the controller. When the overlay layout is a bottom
 * sheet, subclasses can opt in to its state changes.
 */
package tv.belsario.ui.presentations.cards.base.overlay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import tv.belsario.R;
import tv.belsario.metrics.MetricsAdapter;
import tv.belsario.ui.presentations.cards.base.BaseCardViewController;
import tv.belsario.ui.presentations.cards.base.BaseFragment;
import tv.belsario.ui.presentations.views.BottomSheetLayout;
import tv.belsario.ui.presentations.views.OverlayLayout;

/**
 * Base fragment for cards shown as an overlay.
 */
public abstract class OverlayFragment<CONTROLLER extends BaseCardViewController> extends BaseFragment<CONTROLLER> implements OverlayLayout.Listener {


    // -----------------------------------------------------------------------
    // Private Members
    // -----------------------------------------------------------------------

    private OverlayLayout overlayLayout;

    private AppCompatImageView dismiss;

    // -----------------------------------------------------------------------
    // Fragment lifecycle
    // -----------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.vzb_fragment_overlay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Hide the action bar before handling anything else in onViewCreated
        enableActionBar(false);
        super.onViewCreated(view, savedInstanceState);

        // If the layout has no view with this id, overlayLayout stays null and setContentView and
        // addBottomSheetStatusListener later do nothing.
        overlayLayout = (OverlayLayout) view.findViewById(R.id.vzb_overlay_layout);
        if (null != overlayLayout) {
            overlayLayout.setTag("overlay_layout");
            overlayLayout.setListener(this);
        }

        dismiss = view.findViewById(R.id.vzb_content_dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string is the dismiss status sent to metrics, telling a close-button tap
                // apart from a tap on the overlay.
                closeCard("USER_TAPPED_ON_CLOSE");
            }
        });

    }

    public void closeCard(String dismissStatus) {
        // The card is removed before the metric is sent; dismiss removes only subclasses that are
        // a BaseCardView, yet the event is sent in every case.
        dismiss();
        sendCardDismissedEvent(dismissStatus);
    }

    public void sendCardDismissedEvent(String dismissStatus) {
        // From here the third argument of cardDismissed is always null.
        MetricsAdapter.cardDismissed(getCardName(), dismissStatus, null);
    }
    /**
     * Name reported with every dismissal metric from this card.
     */
    public abstract String getCardName();

    @Override
    public void onDestroy() {
        // Let go of the listener
        if (null != overlayLayout) {
            // Cleared before super.onDestroy, so the overlay can no longer call back into this
            // card once the controller has been told it is gone.
            overlayLayout.setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onOverlayDismissed() {
        closeCard("USER_TAPPED_ON_SCREEN");
    }

    // -----------------------------------------------------------------------
    // Protected methods
    // -----------------------------------------------------------------------

    protected void setContentView(@LayoutRes int layout) {
        // Before onViewCreated, or when the layout lacks the overlay view, this is a no-op.
        if (null != overlayLayout) {
            overlayLayout.setContentView(layout);
        }
    }

    protected boolean addBottomSheetStatusListener() {
        boolean supportsBottomSheet = false;
        // Returns false and registers nothing unless the inflated overlay is a BottomSheetLayout;
        // each call that returns true adds one more callback.
        if (overlayLayout instanceof BottomSheetLayout) {
            supportsBottomSheet = true;
            ((BottomSheetLayout) overlayLayout).addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    onBottomSheetStateChanged(newState);
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });
        }
        return supportsBottomSheet;
    }

    /**
     * Hook with an empty default; newState is a BottomSheetBehavior state constant forwarded from
     * the registered callback.
     */
    protected void onBottomSheetStateChanged(int newState) {

    }
}
