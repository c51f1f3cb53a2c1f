/*
 * Builds a vertical stack of three child views in code: a header, a device list and a row of
 * action controls. They are added in that top-to-bottom order, each at full width and wrapped
 * height. The header and the device list get their look from style resources read from this view's
 * VZBCastIntroductionView attributes, applied through a ContextThemeWrapper. The action controls
 * use the plain context. The getters expose these final children, which the constructor always
 * creates, so callers can fill them and listen to them.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.LinearLayoutCompat;

import tv.belsario.R;
import tv.belsario.ui.helpers.StyleResHelper;

public class CastIntroductionView extends SpacedLinearLayout {

    private final HeaderStackView headerStackView;

    private final DeviceListView deviceListView;

    private final ActionControlsView actionControlsView;

    public CastIntroductionView(Context context) {
        this(context, null);
    }

    public CastIntroductionView(Context context, @Nullable AttributeSet attrs) {
        // Without an explicit default style, styling is taken from the vzb_castIntroductionView
        // theme attribute.
        this(context, attrs, R.attr.vzb_castIntroductionView);
    }

    public CastIntroductionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        //
        // Header view
        //
        int headerStackViewStyleResource =
                StyleResHelper.getStyleResource(
                        R.styleable.VZBCastIntroductionView_vzb_headerStackViewStyle,
                        context,
                        attrs,
                        R.styleable.VZBCastIntroductionView,
                        defStyleAttr
                );

        // It is built with null attributes and a zero default style attribute, so its styling
        // comes only from the theme wrapper around the style resolved above.
        headerStackView = new HeaderStackView(
                new ContextThemeWrapper(context, headerStackViewStyleResource),
                null,
                0
        );

        headerStackView.setLayoutOption(1);
        addView(headerStackView, new LinearLayoutCompat.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        ));

        //
        // Device List
        //
        int deviceListViewStyleResource =
                StyleResHelper.getStyleResource(
                        R.styleable.VZBCastIntroductionView_vzb_deviceListViewStyle,
                        context,
                        attrs,
                        R.styleable.VZBCastIntroductionView,
                        defStyleAttr
                );
        // Like the header, its style arrives solely through the wrapped context, here from the
        // vzb_deviceListViewStyle attribute.
        deviceListView = new DeviceListView(
                new ContextThemeWrapper(context, deviceListViewStyleResource),
                null,
                0
        );

        // The list hides the phone option, caps its visible height at two and a half rows and
        // turns on interception of parent touch events. All three are set before it is added.
        deviceListView.setShowPhoneAsOption(false);
        deviceListView.setMaxNumberOfVisibleRow(2.5f);
        deviceListView.interceptParentTouchEvents(true);

        addView(deviceListView, new LinearLayoutCompat.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        ));

        //
        // Action controls
        //
        actionControlsView = new ActionControlsView(context);

        actionControlsView.setLayoutOption(0);
        addView(actionControlsView, new LinearLayoutCompat.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        ));
    }

    @NonNull
    public HeaderStackView getHeaderStackView() {
        return headerStackView;
    }

    @NonNull
    public DeviceListView getDeviceListView() {
        return deviceListView;
    }

    @NonNull
    public ActionControlsView getActionControlsView() {
        return actionControlsView;
    }
}
