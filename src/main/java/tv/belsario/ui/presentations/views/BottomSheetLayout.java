/*
 * Wraps inflated content in a Material bottom sheet that slides over a dimmer layer and reports
 * its movement to registered callbacks. The constructor inflates the fixed layout, makes a dimmer
 * tap hide the sheet, rounds the top of the content and creates the behavior in the hidden state.
 * setContentView adds a caller's layout to the content container and then expands the sheet after
 * a short delay. A single internal callback receives every slide and state change from the
 * behavior. It updates the dimmer and the two refreshed layers, passes each event on to the extra
 * callbacks, and tells the overlay listener once the sheet is hidden.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.R;
import tv.belsario.utils.Logger;

public class BottomSheetLayout extends OverlayLayout {

    private final String LOG_TAG = "BottomSheetLayout";

    /**
     * Created in setupBottomSheetBehavior during construction, so it exists before any public
     * method or dimmer tap can reach it.
     */
    private BottomSheetBehavior bottomSheetBehavior;

    /**
     * Extra callbacks receive the same events as the internal one, in the order they were added.
     * On state changes they run before the overlay listener. On slides they run after the dimmer
     * and refresh updates.
     */
    private final List<BottomSheetBehavior.BottomSheetCallback> bottomSheetCallbacks = new ArrayList<>();

    private DimmerLayer dimmerLayer;

    private View headerView;

    private DraggableIdentificationView draggableIdentificationView;

    private BlurLayer blurLayer;

    /**
     * This is the only callback registered with the behavior, and setBottomSheetCallback replaces
     * any earlier one. Callers therefore go through addBottomSheetCallback instead of registering
     * their own.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            Logger.v(LOG_TAG, "onStateChanged => newState = " + newState);
            notifyOnStateChanged(bottomSheet, newState);

            // Hiding is the only state passed to the overlay listener. A tap on the dimmer and a
            // drag past the bottom both end here as onOverlayDismissed.
            if (BottomSheetBehavior.STATE_HIDDEN == newState) {
                Listener listener = getListener();

                if (null != listener) {
                    listener.onOverlayDismissed();
                }
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            setDimmerLayerAlphaWithOffset(slideOffset);
            draggableIdentificationView.refresh();
            blurLayer.refresh();
            notifyOnSlide(bottomSheet, slideOffset);
        }
    };

    public BottomSheetLayout(Context context) {
        this(context, null);
    }

    public BottomSheetLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomSheetLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.vzb_bottom_sheet_layout, this);

        dimmerLayer = findViewById(R.id.vzb_bottom_sheet_dimmer_layer);
        dimmerLayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the dimmed area hides the sheet, and the hidden state then flows
                // through onStateChanged to the dismissal listener.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        headerView = findViewById(R.id.vzb_bottom_sheet_header);
        draggableIdentificationView = findViewById(R.id.vzb_bottom_sheet_draggable_indicator);
        blurLayer = findViewById(R.id.vzb_bottom_sheet_content_blur_layer);

        clipBackground();

        setupBottomSheetBehavior();
    }

    @Override
    public void setContentView(@LayoutRes int layout) {
        // The layout is inflated with a null root, so its own root layout params are dropped and
        // addView gives it the container's defaults. Each call appends another child, and earlier
        // content stays.
        View view = View.inflate(getContext(), layout, null);
        ViewGroup contentContainer = findViewById(R.id.vzb_bottom_sheet_content_container);
        contentContainer.addView(view);

        showContentView();
    }

    @Override
    public void showContentView() {
        // Expansion is posted to run 100 ms later on the UI thread instead of at once. Calling
        // this twice before it runs queues two identical requests.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }, 100);
    }

    private void setupBottomSheetBehavior() {
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.vzb_bottom_sheet_bottom_sheet));
        bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);
        // This must come before the setState(STATE_HIDDEN) below, because the behavior does not
        // accept the hidden state unless it is hideable.
        bottomSheetBehavior.setHideable(true);
        // With collapsing allowed, a downward drag from expanded can settle at collapsed before
        // reaching hidden.
        bottomSheetBehavior.setSkipCollapsed(false);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @NonNull
    public BottomSheetBehavior getBottomSheetBehavior() {
        return bottomSheetBehavior;
    }

    public void addBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        bottomSheetCallbacks.add(callback);
    }

    public void removeBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        bottomSheetCallbacks.remove(callback);
    }

    /**
     * A callback must not add or remove callbacks while being notified. The for-each iterator over
     * this ArrayList would throw ConcurrentModificationException.
     */
    private void notifyOnStateChanged(@NonNull View bottomSheet, int newState) {
        for (BottomSheetBehavior.BottomSheetCallback callback : bottomSheetCallbacks) {
            callback.onStateChanged(bottomSheet, newState);
        }
    }

    private void notifyOnSlide(@NonNull View bottomSheet, float slideOffset) {
        for (BottomSheetBehavior.BottomSheetCallback callback : bottomSheetCallbacks) {
            callback.onSlide(bottomSheet, slideOffset);
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    /*
     * Clips the background of the view at the given radius.
     * Use this to apply style changes, and only have the top corners rounded, while maintaining rectangular bottom corners.
     */
    private void clipBackground() {
        // Outline providers and clip-to-outline exist only from API 21, so older devices keep
        // square corners.
        if (21 > Build.VERSION.SDK_INT)
            return;

        View contentView = findViewById(R.id.vzb_bottom_sheet_content);

        // Expand the bounds of our content view to make sure that
        // the bottom corners would remain squared.
        contentView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                float cornerRadius = 35.0f;
                // For a view 400 px tall, the rounded rect runs to 435. Its bottom curves lie in
                // the 400 to 435 band, which is clipped away, so only the top two corners show a
                // 35 px radius.
                outline.setRoundRect(0, 0, view.getWidth(), (int)(view.getHeight() + cornerRadius), cornerRadius);
            }
        });

        contentView.setClipToOutline(true);
    }

    /*
     * Set dimmer alpha relative to a percentage.
     *
     * If we are fully expanded, we should show the full alpha, upper limit.
     * If we are fully contracted, we should not show any dimmer layer, lower limit.
     */
    private void setDimmerLayerAlphaWithOffset(float slideOffset) {
        float alpha = dimmerLayer.getAlphaMax();

        // Slide offsets run from -1 when hidden, through 0 when collapsed, to 1 when expanded.
        // Anything at or above collapsed keeps full alpha. For example, a maximum of 0.6 with
        // offset -0.25 gives 0.6 × 0.75 = 0.45, and offset -1 gives 0.
        if (slideOffset < 0.0f) {
            // Offset is negative, so we are collapsing our bottom sheet.

            // We want to use the initial position as a point of reference, so
            // offset this value by its maximum.
            alpha *= slideOffset + 1.0f;
        }

        dimmerLayer.setAlpha(alpha);
    }
}
