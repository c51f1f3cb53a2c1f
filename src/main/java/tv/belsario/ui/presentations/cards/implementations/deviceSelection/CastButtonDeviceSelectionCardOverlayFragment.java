/*
 * Shows the cast-button device-selection card as an overlay. It works the same way as the
 * non-overlay card: it lists allowed devices from DeviceCache, checks the launch-disabled message
 * before selecting a non-local device, and switches the header and help button by device count. In
 * addition, it caps the visible rows from a string resource and refreshes the list as soon as the
 * view is created. When the overlay layout is a DeviceListBottomSheetView, it also pushes the
 * device data into that layout. Refreshes are triggered by onViewCreated, onResume and the
 * controller's list-change and connection-status signals.
 */
package tv.belsario.ui.presentations.cards.implementations.deviceSelection;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.MetricsAdapter;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.presentations.cards.base.overlay.OverlayFragment;
import tv.belsario.ui.presentations.views.DeviceListBottomSheetView;
import tv.belsario.ui.presentations.views.DeviceListView;
import tv.belsario.ui.presentations.views.OverlayLayout;
import tv.belsario.utils.Logger;

public class CastButtonDeviceSelectionCardOverlayFragment extends OverlayFragment<DeviceSelectionCardContract.Controller> implements DeviceSelectionCardContract.View {

    private static final String LOG_TAG = CastButtonDeviceSelectionCardOverlayFragment.class.getSimpleName();

    /**
     * Looked up by id. Its runtime type decides whether device data also goes to the bottom sheet
     * in updateUIBasedOnDeviceCount.
     */
    private OverlayLayout mOverlayLayout;
    private DeviceListView mDeviceListView;

    /**
     * For a non-local device, the listener looks up the screen config by the device type's config
     * name and shows a dialog instead of selecting when the launch-disabled message is non-empty.
     * Exceptions from the lookup are printed, and selection then continues.
     */
    private DeviceListView.OnDeviceClickListener mDeviceClickListener = new DeviceListView.OnDeviceClickListener() {
        @Override
        public void onDeviceClicked(DeviceInstance item) {
            DeviceSelectionCardContract.Controller controller = getCardController();
            if (!DeviceInstance.getLocalDevice().equals(item)) {
                try {
                    String message =
                            ConfigManager.getInstance().getScreenDeviceConfig(item.getDeviceType().mConfigName).mLaunchDisabledErrorMessage;
                    if (!message.isEmpty()) {
                        showDialog(item, message);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // When no controller is attached, the click has no effect.
            if (null != controller) {
                controller.userDidSelectDevice(item);
            }
        }

        // The dialog is titled with the device type's name; the OK button only dismisses it.
        private void showDialog(DeviceInstance item, String message) {
            new AlertDialog.Builder(getContext())
                    .setTitle(item.getDeviceType().mDeviceName)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    };

    private View.OnClickListener helpButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (null != view) {
                onHelpButtonClick(view.getContext());
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Counted once per fragment creation, not on each resume.
        MetricsAdapter.deviceSelectionCardShown();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_device_selection_cast_button_overlay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mOverlayLayout = (OverlayLayout) view.findViewById(R.id.vzb_overlay_layout);
        mDeviceListView = (DeviceListView) view.findViewById(R.id.device_list_view);

        String title = UiConfigManager.getInstance().getCardCastIconTitle();
        // This starting subtitle is overwritten by the onAllowedDeviceListChanged call below,
        // which sets the header for the actual device count.
        String subTitle = UiConfigManager.getInstance().getCardCastIconNoDevicesSubTitle();

        mDeviceListView.setTitleText(title);
        mDeviceListView.setSubTitleText(subTitle);
        mDeviceListView.setOnDeviceClickListener(mDeviceClickListener);
        mDeviceListView.setShowPhoneAsOption(false);

        final Context context = getContext();
        // The row cap is parsed from a string resource with Float.parseFloat, so the resource must
        // hold a number. The cap is -1 when the fragment has no context.
        float collapsedDeviceCount = (null != context) ? Float.parseFloat(context.getResources().getString(R.string.vzb_device_selection_overlay_collapsed_device_count)) : -1;
        mDeviceListView.setMaxNumberOfVisibleRow(collapsedDeviceCount);

        // Runs the count-based refresh before the help block below. The help block can therefore
        // make the button visible again even when devices exist and help on available devices is
        // off. The onResume refresh then hides it again.
        onAllowedDeviceListChanged();

        // Handle help button
        boolean shouldShowHelp = UiConfigManager.getInstance().getFlowCastIconShouldShowHelp();
        Logger.v(LOG_TAG, "View created - shouldShowHelp = " + shouldShowHelp);
        // Sets up the help button's text and click listener only when the flag is on. Refreshes
        // change only its visibility.
        if (shouldShowHelp) {
            Button helpButton = mDeviceListView.getHelpButton();
            if (null != helpButton) {
                helpButton.setVisibility(View.VISIBLE);
                String helpText = UiConfigManager.getInstance().getCardCastIconHelpTitle();
                helpButton.setText(helpText);
                helpButton.setOnClickListener(helpButtonClickListener);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.v(LOG_TAG, "External signal - onResume deviceCount = " + DeviceCache.getInstance().getAllowedDeviceCount() );
        // Rebuilds the list and header on each resume, because the cache may have changed while
        // the fragment was paused.
        updateDeviceList();
    }

    private void updateDeviceList() {
        // Skipped until the list view is bound, so controller signals that arrive before
        // onViewCreated are ignored.
        if (null != mDeviceListView) {
            mDeviceListView.updateData(DeviceCache.getInstance().getAllowedDeviceList());
            updateUIBasedOnDeviceCount();
        }
    }

    private void updateUIBasedOnDeviceCount() {

        // With 0 allowed devices, the card shows the no-devices texts, hides the dividers and
        // shows help if enabled. Otherwise it shows the normal title with an empty subtitle and
        // the styled header and footer, and hides help unless the available-devices flag is on.
        if (0 == DeviceCache.getInstance().getAllowedDeviceCount()) {

            String noDevicesTitle = UiConfigManager.getInstance().getCardCastIconNoDevicesTitle();
            String noDevicesSubTitle = UiConfigManager.getInstance().getCardCastIconNoDevicesSubTitle();
            Logger.v(LOG_TAG, "No available devices - noDevicesTitle = " + noDevicesTitle + " noDevicesSubTitle = " + noDevicesSubTitle );

            mDeviceListView.setTitleText(noDevicesTitle);
            mDeviceListView.setSubTitleText(noDevicesSubTitle);
            mDeviceListView.hideHeaderAndFooterDividers();

            // Handle help button
            boolean shouldShowHelp = UiConfigManager.getInstance().getFlowCastIconShouldShowHelp();
            Logger.v(LOG_TAG, "shouldShowHelp = " + shouldShowHelp);
            if (shouldShowHelp) {
                Button helpButton = mDeviceListView.getHelpButton();
                if (null != helpButton) {
                    helpButton.setVisibility(View.VISIBLE);
                }
            }
        } else {

            String title = UiConfigManager.getInstance().getCardCastIconTitle();
            String subTitle = "";

            mDeviceListView.setTitleText(title);
            mDeviceListView.setSubTitleText(subTitle);
            mDeviceListView.showHeaderAndFooterBasedOnStyles();

            // Handle help button
            boolean shouldShowHelp = UiConfigManager.getInstance().getFlowCastIconShouldShowHelpOnAvailableDevices();
            Logger.v(LOG_TAG, "shouldShowHelpOnAvailableDevices = " + shouldShowHelp);
            // This branch only hides the button; when the flag is true, the button keeps its
            // current visibility.
            if (!shouldShowHelp) {
                Button helpButton = mDeviceListView.getHelpButton();
                if (null != helpButton) {
                    helpButton.setVisibility(View.GONE);
                }
            }
        }

        // After the header is updated, the device data is pushed again. It goes to the bottom
        // sheet when the overlay layout is a DeviceListBottomSheetView, and to the list view
        // otherwise.
        if (null != mDeviceListView) {
            if (mOverlayLayout instanceof DeviceListBottomSheetView) {
                ((DeviceListBottomSheetView) mOverlayLayout).updateData(DeviceCache.getInstance().getAllowedDeviceList());
            } else {
                mDeviceListView.updateData(DeviceCache.getInstance().getAllowedDeviceList());
            }
        }
    }

    @Override
    public void onWifiStatusChanged() {
        Toast.makeText(getActivity(), "Handle Wifi State changed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAllowedDeviceListChanged() {
        Logger.i(LOG_TAG, "External signal - Allowed device list changed with deviceCount = " + DeviceCache.getInstance().getAllowedDeviceCount() );
        updateDeviceList();
    }

    @Override
    public void onDeviceConnectionStatusChanged() {
        Logger.i(LOG_TAG, "External signal - Device connection status changed with deviceCount = " + DeviceCache.getInstance().getAllowedDeviceCount() );
        updateDeviceList();

    }

    @Override
    public void smoothScrollToListPosition(int index) {

    }

    @Override
    public String getCardName() {
      // Fixed identifier that this overlay card reports through getCardName.
      return "CAST_ICON_DEVICE_SELECTION_OVERLAY_CARD";
    }

    /**
     * The metric is recorded before the URL check. An empty URL or null context does nothing. A
     * missing ACTION_VIEW handler is logged.
     */
    private void onHelpButtonClick(Context context) {
        MetricsAdapter.castIconCardHelpTapped();
        String helpURL = UiConfigManager.getInstance().getCardCastIconHelpURL();
        if (!TextUtils.isEmpty(helpURL)) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpURL));
                if (null != context) {
                    context.startActivity(browserIntent);
                }
            } catch (ActivityNotFoundException e) {
                Logger.e(LOG_TAG, "Did not find a browser to launch helpURL");
            }
        }
    }
}
