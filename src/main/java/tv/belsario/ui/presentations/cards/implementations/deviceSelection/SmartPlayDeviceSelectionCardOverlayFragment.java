/*
 * Shows a device-selection overlay for a smart play request, lists the allowed devices from the
 * device cache, and passes the chosen device to the card controller. onViewCreated chooses the
 * title pair by whether the request came from a smart notification. It also sizes the collapsed
 * list from a string resource and fills the list, and onAllowedDeviceListChanged refreshes it
 * later. A click sets isDeviceSelected; a device whose screen config carries a launch-disabled
 * message gets an alert dialog instead of being passed on. If the fragment is destroyed with no
 * click while the last workflow state holds a smart play callback, the requested video is played
 * on the phone.
 */
package tv.belsario.ui.presentations.cards.implementations.deviceSelection;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioStatus;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.core.VideoInfo;
import tv.belsario.metrics.MetricsAdapter;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.presentations.cards.base.overlay.OverlayFragment;
import tv.belsario.ui.presentations.views.DeviceListBottomSheetView;
import tv.belsario.ui.presentations.views.DeviceListView;
import tv.belsario.ui.presentations.views.OverlayLayout;
import tv.belsario.ui.workflows.states.UIWorkflowState;
import tv.belsario.utils.Logger;

/**
 * Smart play overlay card for device selection.
 */

public class SmartPlayDeviceSelectionCardOverlayFragment extends
        OverlayFragment<DeviceSelectionCardContract.Controller> implements DeviceSelectionCardContract.View {

    /**
     * Built from the runtime class, so a subclass logs under its own simple name.
     */
    private final String LOG_TAG = this.getClass().getSimpleName();

    // UI components
    private OverlayLayout mOverlayLayout;

    // UI components (instantiated)
    private DeviceListView mDeviceListView;

    // Internal
    private boolean isDeviceSelected = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // The shown metric fires on every onCreate, so a fragment recreated by the system logs it
        // again.
        super.onCreate(savedInstanceState);

        // log analytics
        MetricsAdapter.deviceSelectionCardShown();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.vzb_fragment_device_selection_smart_play_overlay, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // UI components
        mOverlayLayout = view.findViewById(R.id.vzb_overlay_layout);
        // Both views must be looked up before the title setters below, which write straight into
        // mDeviceListView.
        mDeviceListView = view.findViewById(R.id.device_list_view);

        // Set Titles
        DeviceSelectionCardContract.Controller controller = getCardController();
        // With no controller, the plain smart play titles are used, the same as for a request that
        // did not come from a notification.
        if (null != controller) {
            if (controller.getSmartPlayOptions().isFromSmartNotification) {
                this.setSmartNotificationDeviceSelectionTitleSubTitle();
            } else {
                this.setDeviceSelectionTitleSubTitle();
            }
        } else {
            this.setDeviceSelectionTitleSubTitle();
        }

        // Only a bottom sheet layout has this setting; any other overlay layout is left as
        // inflated.
        if (mOverlayLayout instanceof DeviceListBottomSheetView) {
            DeviceListBottomSheetView bottomSheetView = (DeviceListBottomSheetView) mOverlayLayout;
            // No space reserved for the help button
            bottomSheetView.setHelpButtonHeight(0);
        }

        // Max number of devices shown in collapsed state
        // -1.0 when unspecified
        float maxNumberOfVisibleRow = -1.0f;
        // The resource string must parse as a float or Float.parseFloat throws; for example "3"
        // gives 3.0f. Without a context the value stays -1.0f, the same value the list adapter
        // treats as unspecified.
        if (null != getContext()) {
            maxNumberOfVisibleRow = Float.parseFloat(getContext().getResources().getString(R.string.vzb_device_selection_overlay_collapsed_device_count));

        }
        mDeviceListView.setMaxNumberOfVisibleRow(maxNumberOfVisibleRow);

        // Set extras
        mDeviceListView.setShowPhoneAsOption(true);

        // Set click listener
        mDeviceListView.setOnDeviceClickListener(mDeviceClickListener);

        // Fills the list right away instead of waiting for the first change notification.
        onAllowedDeviceListChanged();

    }

    private void setDeviceSelectionTitleSubTitle() {

        // Set Titles
        mDeviceListView.setTitleText(UiConfigManager.getInstance().getCardSmartPlayTitle());
        mDeviceListView.setSubTitleText(UiConfigManager.getInstance().getCardSmartPlaySubTitle());

    }

    private void setSmartNotificationDeviceSelectionTitleSubTitle() {

        // Set Titles
        mDeviceListView.setTitleText(UiConfigManager.getInstance().getCardSmartPlayNotificationTitle());
        mDeviceListView.setSubTitleText(UiConfigManager.getInstance().getCardSmartPlayNotificationSubtitle());
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // The flag is set by any click, including one that only shows the launch-disabled dialog,
        // so after such a click dismissal does not fall back to phone playback.
        if (!isDeviceSelected) {
            UIWorkflowState lastUIWorkflowState = BelsarioUi.getWorkflowManager().getLastWorkflowState();
            // Each link of the chain is checked before the next call is made on it; only a request
            // that carries a callback triggers the fallback.
            if ((null != lastUIWorkflowState) &&
                    (null != lastUIWorkflowState.getSmartPlayRequest()) &&
                    (null != lastUIWorkflowState.getSmartPlayRequest().getCallback())) {
                // Smart play card dismissed without selecting a device,
                // so play on the phone instead
                callPlayOnPhoneOnDismiss();
            }
        }

    }

    @Override
    public String getCardName() {
        // Fixed identifier the card framework gets for this overlay.
        return "SMART_PLAY_DEVICE_SELECTION_OVERLAY_CARD";
    }

    @Override
    public void onWifiStatusChanged() {

    }

    @Override
    public void onAllowedDeviceListChanged() {

        if (null != mDeviceListView) {
            // A bottom sheet layout takes the data through its own updateData rather than the list
            // view's. The null check skips calls that arrive before onViewCreated has found the
            // views.
            if (mOverlayLayout instanceof DeviceListBottomSheetView)
                ((DeviceListBottomSheetView)mOverlayLayout).updateData(DeviceCache.getInstance().getAllowedDeviceList());
            else
                mDeviceListView.updateData(DeviceCache.getInstance().getAllowedDeviceList());
        }
    }

    @Override
    public void onDeviceConnectionStatusChanged() {

    }

    private DeviceListView.OnDeviceClickListener mDeviceClickListener = new DeviceListView.OnDeviceClickListener() {

        @Override
        public void onDeviceClicked(DeviceInstance deviceInstance) {
            DeviceSelectionCardContract.Controller controller = getCardController();

            // Set before any checks, so onDestroy treats the card as answered even when a dialog
            // is shown instead.
            isDeviceSelected = true;
            // The local device skips the config lookup and goes straight to the controller.
            if (!DeviceInstance.getLocalDevice().equals(deviceInstance)) {
                try {
                    // Any exception raised while reading this device type's config or its message
                    // is printed and swallowed, and selection then proceeds as if launch were
                    // allowed.
                    String launchDisabledErrorMessage = ConfigManager.getInstance()
                            .getScreenDeviceConfig(deviceInstance.getDeviceType().mConfigName).mLaunchDisabledErrorMessage;
                    // An empty message means launching is allowed; a non-empty one blocks the
                    // selection.
                    if(!launchDisabledErrorMessage.isEmpty()) {
                        showDialog(deviceInstance, launchDisabledErrorMessage);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // With no controller the click changes nothing except the flag.
            if (null != controller) {
                controller.userDidSelectDevice(deviceInstance);
            }
        }

        private void showDialog(DeviceInstance deviceInstance, String message) {
            // Titled with the device type name; the OK button only closes the dialog, and the
            // controller is never told about the device.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(deviceInstance.getDeviceType().mDeviceName)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    };

    @Override
    public void smoothScrollToListPosition(int position) {

    }

    @Override
    public void showError(String message) {

    }


    /**
     * Fallback used when the smart play card is dismissed without a pick; it replays the pending
     * request locally.
     */
    private void callPlayOnPhoneOnDismiss() {

        VideoInfo videoInfo = CurrentVideoModel.getInstance().getRequestedVideo();

        // Without a requested video or its app video object there is nothing to hand to the phone
        // player, so it only logs and returns.
        if ((null == videoInfo) || (null == videoInfo.getAppVideoObject())) {
            Logger.d(LOG_TAG, "RequestedVideo is null, nothing to play on phone.");
            return;
        }

        // Position to start playback at
        long seekToMS = CurrentVideoModel.getInstance().getRequestedVideoPosition();

        // Auto play unless the request said otherwise
        boolean shouldAutoPlay = !CurrentVideoModel.getInstance().shouldRequestedVideoNotAutoPlay();

        // log analytics
        MetricsAdapter.newMobileView(videoInfo);

        // Selected screen state
        CurrentDeviceModel.DeviceState selectedScreenState = CurrentDeviceModelFactory.getInstance().getSelectedDeviceState();

        // Status passed on to the phone playback, based on the selected screen state
        BelsarioStatus previousPlaybackStatus = new BelsarioStatus();
        // PHONE_CONNECTED and SCREEN_CONNECTED each map to their own status value; any other state
        // keeps the default-constructed status.
        if (selectedScreenState == CurrentDeviceModel.DeviceState.PHONE_CONNECTED) {
            previousPlaybackStatus = new BelsarioStatus(4);
        } else if (selectedScreenState == CurrentDeviceModel.DeviceState.SCREEN_CONNECTED) {
            previousPlaybackStatus = new BelsarioStatus(5);
        }

        // Play the requested video on the phone
        Activity activity = BelsarioUi.getStackManager().getPresentingActivity();
        // Plays in whichever activity the stack manager reports as presenting, using the saved
        // position and autoplay choice.
        BelsarioContext.getInstance().playVideoOnPhone(activity, videoInfo.getAppVideoObject(), seekToMS, shouldAutoPlay, previousPlaybackStatus);

    }

}
