/*
 * Shows a card for installing the app by hand on the selected device, then hands a button tap to
 * the controller. onCreate logs a shown-stage metric, and onViewCreated fills the header, the
 * television's app store overlay with an app icon, a device thumbnail and the button label. The
 * title and label come from UiConfigManager text in which the device type name and friendly name
 * replace two placeholder tokens. With no selected device the raw config text is used and the
 * thumbnail is left unchanged. The icon depends on the app name looked up from the device's screen
 * config through ConfigManager.
 */
package tv.belsario.ui.presentations.cards.implementations.manualAppInstall;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.HashMap;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.MetricsAdapter;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.sdkutils.UiUtils;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.config.source.UiConfigTextEnricher;
import tv.belsario.ui.presentations.cards.base.BaseFragment;
import tv.belsario.ui.presentations.views.StyleableBelsarioTelevisionView;
import tv.belsario.ui.presentations.views.BelsarioButton;
import tv.belsario.ui.presentations.views.BelsarioImageView;
import tv.belsario.ui.presentations.views.BelsarioTextView;
import tv.belsario.utils.Logger;

public class ManualAppInstallCardFragment extends BaseFragment<ManualAppInstallCardContract.Controller> implements ManualAppInstallCardContract.View {

    private static final String LOG_TAG = "ManualAppInstallCardFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every onCreate, so a recreated fragment logs the shown stage again.
        MetricsAdapter.logStage(MetricsEvent.MANUAL_APP_INSTALL_CARD_SHOWN, 0, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_manual_app_install, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BelsarioTextView headerView = view.findViewById(R.id.vzb_manualAppInstall_headerTextView);
        headerView.setText(getTitle());

        StyleableBelsarioTelevisionView appTVView = view.findViewById(R.id.vzb_manualAppInstall_televisionView);
        // getAppIcon reads the selected device and config at this point, each time the view is
        // created.
        appTVView.showAppStoreOverlay(getAppIcon());

        BelsarioImageView deviceImage = view.findViewById(R.id.vzb_manualAppInstall_deviceThumbnail);
        updateDeviceThumbnail(deviceImage);

        BelsarioButton disconnectButton = view.findViewById(R.id.vzb_manualAppInstall_button);
        disconnectButton.setText(getConfirmActionLabel());
        disconnectButton.setOnClickListener(mDisconnectButtonClickListener);
    }

    /**
     * Maps each of the two placeholder tokens to its device value and passes the map with the
     * config text to enrichText; with no selected device the unmodified title is returned.
     */
    private String getTitle() {
        String titleText = UiConfigManager.getInstance().getCardManualAppInstallTitle();

        DeviceInstance selectedDevice = getSelectedDevice();
        if(null != selectedDevice) {
            UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getApplicationContext());

            HashMap<String, String> replacements = new HashMap<>();
            replacements.put("<screen_device_type>", selectedDevice.getDeviceType().getDeviceName());
            replacements.put("<screen_friendly_name>", selectedDevice.mFriendlyName);
            titleText = textEnricher.enrichText(titleText, replacements);
        }

        return titleText;
    }

    /**
     * Same placeholder replacement as getTitle, applied to the confirm label text instead of the
     * title.
     */
    private String getConfirmActionLabel() {
        String titleText = UiConfigManager.getInstance().getCardManualAppInstallConfirmActionLabel();

        DeviceInstance selectedDevice = getSelectedDevice();
        if(null != selectedDevice) {
            UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getApplicationContext());

            HashMap<String, String> replacements = new HashMap<>();
            replacements.put("<screen_device_type>", selectedDevice.getDeviceType().getDeviceName());
            replacements.put("<screen_friendly_name>", selectedDevice.mFriendlyName);
            titleText = textEnricher.enrichText(titleText, replacements);
        }

        return titleText;
    }

    /**
     * With no selected device the image view keeps whatever the layout gave it.
     */
    private void updateDeviceThumbnail(BelsarioImageView deviceThumbnailView) {
        DeviceInstance selectedDevice = getSelectedDevice();
        if(null != selectedDevice) {
            deviceThumbnailView.setImageResource(UiUtils.getDeviceInstanceThumbnailResource(selectedDevice));
        }
    }

    /**
     * Wired to the layout button in onViewCreated; the tap is reported as a dismiss and dropped if
     * no controller is present.
     */
    private final View.OnClickListener mDisconnectButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ManualAppInstallCardContract.Controller cardController = getCardController();
            if(null != cardController) {
                cardController.userDidTapDismissButton();
            }
        }
    };

    private Drawable getAppIcon() {
        String appName = getAppName();
        // The built-in icon is used only when the app name equals "Belsario" ignoring case. An empty
        // or any other name takes the theme's vzb_appIcon attribute.
        Drawable appIcon = !TextUtils.isEmpty(appName) && appName.equalsIgnoreCase("Belsario") ?
                ContextCompat.getDrawable(getActivity(), R.drawable.vzb_ic_vga) :
                UiUtils.resolveDrawableFromAttr(getActivity(), R.attr.vzb_appIcon);
        return appIcon;
    }

    /**
     * Starts from an empty string, which getAppIcon treats as the case for the theme icon.
     */
    private String getAppName() {
        String appName = "";
        DeviceInstance selectedDevice = getSelectedDevice();
        if(null != selectedDevice) {
            try {
                // Any exception from this lookup is caught, including the one thrown by reading
                // mAppName when the config lookup returns null.
                appName = ConfigManager.getInstance().getScreenDeviceConfig(selectedDevice.getDeviceType().mConfigName).mAppName;
            } catch (Exception e) {
                // The failure is only logged as a warning, and the empty name is returned so the
                // card still shows the theme icon.
                Logger.w(LOG_TAG, e.getLocalizedMessage());
            }
        }
        return appName;
    }
}
