package tv.belsario.ui.presentations.cards.implementations.smartinstall;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import tv.belsario.R;
import tv.belsario.metrics.MetricsAdapter;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.config.source.UiConfigTextEnricher;
import tv.belsario.ui.presentations.cards.base.overlay.OverlayFragment;
import tv.belsario.ui.presentations.views.ActionControlsView;
import tv.belsario.ui.presentations.views.DeviceInfoStackView;
import tv.belsario.ui.presentations.views.SmartInstallView;
import tv.belsario.utils.Logger;

public class SmartInstallOverlayFragment extends OverlayFragment<SmartInstallCardContract.Controller>
        implements SmartInstallCardContract.View {

    /**
     * This is taken from the runtime class, so subclasses log under their own name.
     */
    protected final String LOG_TAG = getClass().getSimpleName();

    // ******************************************************************************
    // Constants
    // ******************************************************************************

    private static final float RESIZE_ICON_MULTIPLIER = 2f;

    // ******************************************************************************
    // Member Variables
    // ******************************************************************************

    // Card specific variables
    private SmartInstallView smartInstallView;

    // ******************************************************************************
    // Lifecycle
    // ******************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The metric fires on every onCreate, including recreation. It is sent only when a
        // controller exists, even if its device is null.
        SmartInstallCardContract.Controller controller = getCardController();
        if (null != controller) {
            MetricsAdapter.smartInstallCardShown(controller.getAppInstallDevice());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The lookup below searches the passed view, so the content must be set first.
        setContentView(R.layout.vzb_fragment_smart_install_overlay);
        smartInstallView = view.findViewById(R.id.vzb_smartinstall_introduction_view);


        SmartInstallCardContract.Controller controller = getCardController();
        if (null != controller){

            // Device information
            final DeviceInstance deviceInstance = controller.getAppInstallDevice();
            // With no device the card keeps its default text, and the confirm button gets no click
            // listener, so it does nothing.
            if (null == deviceInstance) {
                Logger.e(LOG_TAG, "The installed device is not valid.");
                return;
            }
            DeviceInfoStackView deviceInfoStackView = smartInstallView.getDeviceInfoStackView();
            deviceInfoStackView.getDeviceInfoView().setDevice(deviceInstance);

            // Resize the device icon once, just before the view is first drawn
            smartInstallView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself on the first callback, so the icon is
                            // resized only once. The call comes after layout and before the first
                            // draw. Returning true lets that frame proceed.
                            smartInstallView.getViewTreeObserver().removeOnPreDrawListener(this);
                            // The device icon is scaled by a factor of 2.
                            smartInstallView.getDeviceInfoStackView().getDeviceInfoView().resizeDeviceIcon(RESIZE_ICON_MULTIPLIER);
                            return true;
                        }
                    });

            // UI Text
            String title = getTitle(deviceInstance);
            deviceInfoStackView.getHeaderStackView().setTitleTextView(title);

            String subtitle = getSubtitle(deviceInstance);
            deviceInfoStackView.getHeaderStackView().setSubTitleTextView(subtitle);

            ActionControlsView actionControlsView = smartInstallView.getActionControlsView();
            actionControlsView.getConfirmActionButton().setText(getConfirmActionLabel(deviceInstance));
            actionControlsView.getConfirmActionButton().setOnClickListener(installNowClickListener);
        }
    }

    // ******************************************************************************
    // Private Methods
    // ******************************************************************************

    /**
     * Title line in the smart installer appears differently for scenarios when
     * app store is available on the remote receiver or not.
     *
     * @param deviceInstance App install device
     * @return Smart install card title line
     */
    private String getTitle(DeviceInstance deviceInstance) {

        // Text display configurations
        UiConfigManager uiConfigManager = UiConfigManager.getInstance();

        // Text enrichment parameters
        UiConfigTextEnricher uiConfigTextEnricher = new UiConfigTextEnricher(getContext());

        // If the device cannot launch its app store, the guided variant replaces the default.
        // Either one is then enriched with device details. The device must have a non-null
        // mDeviceController.
        String title = uiConfigManager.getCardSmartInstallTitle();
        // If the app store cannot be launched, then show the guided text
        if (!deviceInstance.mDeviceController.canLaunchAppStore()) {
            title =  uiConfigManager.getCardSmartInstallGuidedTitle();
        }

        return uiConfigTextEnricher.enrichText(title, deviceInstance);
    }

    /**
     * Body line in the smart installer appears differently for scenarios when
     * app store is available on the remote receiver or not.
     *
     * @param deviceInstance App install device
     * @return Smart install card subtitle line
     */
    private String getSubtitle(DeviceInstance deviceInstance) {

        // Text display configurations
        UiConfigManager uiConfigManager = UiConfigManager.getInstance();

        // Text enrichment parameters
        UiConfigTextEnricher uiConfigTextEnricher = new UiConfigTextEnricher(getContext());

        // The default subtitle is converted with toString(), while the guided one is used as
        // returned. Both then pass through the same enrichment.
        String subtitle = uiConfigManager.getCardSmartInstallSubtitle().toString();
        // If the app store cannot be launched, then show the guided text
        if (!deviceInstance.mDeviceController.canLaunchAppStore()) {
            subtitle =  uiConfigManager.getCardSmartInstallGuidedSubtitle();
        }

        return uiConfigTextEnricher.enrichText(subtitle, deviceInstance);
    }

    /**
     * Action button label in the smart installer appears differently for scenarios when
     * app store is available on the remote receiver or not.
     *
     * @param deviceInstance App install device
     * @return Smart install card confirmation button label
     */
    private String getConfirmActionLabel(DeviceInstance deviceInstance) {

        // Text display configurations
        UiConfigManager uiConfigManager = UiConfigManager.getInstance();

        // Unlike the title and subtitle, the button label is not enriched and is shown as
        // configured.
        String actionLabel = uiConfigManager.getCardSmartInstallConfirmActionLabel();
        // If the app store cannot be launched, then show the guided text
        if (!deviceInstance.mDeviceController.canLaunchAppStore()) {
            actionLabel =  uiConfigManager.getCardSmartInstallGuidedConfirmActionLabel();
        }

        return actionLabel;
    }

    // ******************************************************************************
    // Interface Implementation
    // ******************************************************************************

    @Override
    public String getCardName(){ return "SMART_INSTALL_OVERLAY_CARD"; }

    // ******************************************************************************
    // Listeners
    // ******************************************************************************

    private final View.OnClickListener installNowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            userDidYes();
        }
    };

    /**
     * Without a controller the confirm click is dropped.
     */
    private void userDidYes() {
        SmartInstallCardContract.Controller controller = getCardController();
        if (null != controller) {
            controller.userDidYes();
        }
    }
}
