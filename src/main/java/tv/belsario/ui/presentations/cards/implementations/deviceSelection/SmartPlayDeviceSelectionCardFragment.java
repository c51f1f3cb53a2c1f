/*
 * Shows a smart-play device selection card: the video as a titled image above a DeviceListView of
 * the allowed devices, with the phone offered as one of the options. The title and subtitle come
 * from UiConfigManager, and the controller's smart-play options decide whether the
 * smart-notification strings or the default strings are used. The device list is refreshed on
 * resume and whenever the controller reports a change to the list or to a connection. Tapping a
 * device other than the local one first looks up that device's launch-disabled message. A
 * non-empty message shows a dialog and ends the tap; otherwise the selection goes to the
 * controller returned by getCardController().
 */
package tv.belsario.ui.presentations.cards.implementations.deviceSelection;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.core.VideoInfo;
import tv.belsario.metrics.MetricsAdapter;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.sdkutils.UiUtils;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.presentations.cards.base.BaseFragment;
import tv.belsario.ui.presentations.views.DeviceListView;
import tv.belsario.ui.presentations.views.TitledImageView;

// TODO: Refactor to Presenter-View, and share code with CastButton row
public class SmartPlayDeviceSelectionCardFragment extends BaseFragment<DeviceSelectionCardContract.Controller> implements DeviceSelectionCardContract.View {

    // ********************************************************************
    // Layout references
    // ********************************************************************

    private TitledImageView mTitledImageView;
    /**
     * Set in onViewCreated; updateDeviceList null-checks it because contract callbacks can arrive
     * before the view exists.
     */
    private DeviceListView mDeviceListView;

    // ********************************************************************
    // Constructors
    // ********************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Record the event
        MetricsAdapter.deviceSelectionCardShown();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_device_selection_smart_play, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);


        mTitledImageView = (TitledImageView) v.findViewById(R.id.deviceSelection_titledImage);

        mDeviceListView = (DeviceListView) v.findViewById(R.id.vzb_deviceSelection_devicesListView);
        mDeviceListView.setOnDeviceClickListener(mDeviceClickListener);
        // The phone appears as a row of the list, so the click listener has to tell the local
        // device apart from screen devices.
        mDeviceListView.setShowPhoneAsOption(true);
        // Phones show at most 2.5 rows and other devices at most 4.5.
        mDeviceListView.setMaxNumberOfVisibleRow(UiUtils.isPhone(getActivity()) ? 2.5f : 4.5f);
        DeviceSelectionCardContract.Controller controller = getCardController();
        if (null != controller) {
            // With a controller, the smart-notification option picks the notification strings;
            // without a controller, the default strings are used.
            if (controller.getSmartPlayOptions().isFromSmartNotification) {
                setSmartNotificationDeviceSelectionTitleSubTitle();
            } else {
                setDeviceSelectionTitleSubTitle();
            }
        } else {
            setDeviceSelectionTitleSubTitle();
        }
    }

    private void setDeviceSelectionTitleSubTitle() {
        mDeviceListView.setTitleText(UiConfigManager.getInstance().getCardSmartPlayTitle());
        mDeviceListView.setSubTitleText(UiConfigManager.getInstance().getCardSmartPlaySubTitle());
    }

    private void setSmartNotificationDeviceSelectionTitleSubTitle() {
        mDeviceListView.setTitleText(UiConfigManager.getInstance().getCardSmartPlayNotificationTitle());
        mDeviceListView.setSubTitleText(UiConfigManager.getInstance().getCardSmartPlayNotificationSubtitle());
    }

    // ****************************************************************
    // Lifecycle Events
    // ****************************************************************

    @Override
    public void onResume() {
        super.onResume();

        // The data is reloaded on every resume, so changes made while the card was in the
        // background show up.
        updateDeviceList();
        updateVideo();
    }

    // ********************************************************************
    // Interface - DeviceSelectionCardContract.View
    // ********************************************************************

    @Override
    public void onWifiStatusChanged() {
        Toast.makeText(getActivity(), "Implement on wifi status change", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onAllowedDeviceListChanged() {
        updateDeviceList();
    }

    @Override
    public void onDeviceConnectionStatusChanged() {
        updateDeviceList();
    }

    @Override
    public void smoothScrollToListPosition(int position) {
    }

    // ********************************************************************
    // Update UI
    // ********************************************************************

    private void updateVideo() {

        VideoInfo requestedVideo = CurrentVideoModel.getInstance().getRequestedVideo();
        VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();
        // The requested video takes priority over the current one, the reverse of the classic
        // card; if both are null the image view is left unchanged.
        if (null != requestedVideo) {
            mTitledImageView.setTitle(requestedVideo.getTitle());
            mTitledImageView.setSubTitle(requestedVideo.getSubTitle());
            mTitledImageView.loadImageURL(requestedVideo.getImageURL());
        } else if (null != currentVideo) {

            mTitledImageView.setTitle(currentVideo.getTitle());
            mTitledImageView.setSubTitle(currentVideo.getSubTitle());
            mTitledImageView.loadImageURL(currentVideo.getImageURL());
        }


    }

    private void updateDeviceList() {
        // Reads DeviceCache on each call and hands the whole allowed list to the view.
        if (null != mDeviceListView) {
            mDeviceListView.updateData(DeviceCache.getInstance().getAllowedDeviceList());
        }
    }

    // ********************************************************************
    // Device List interactions (Observer)
    // ********************************************************************

    private DeviceListView.OnDeviceClickListener mDeviceClickListener = new DeviceListView.OnDeviceClickListener() {
        @Override
        public void onDeviceClicked(DeviceInstance deviceInstance) {
            DeviceSelectionCardContract.Controller controller = getCardController();
            // The local device skips the configuration lookup and is always passed straight to the
            // controller.
            if (!DeviceInstance.getLocalDevice().equals(deviceInstance)) {
                try {
                    // The config is looked up by the device type's mConfigName; any exception is
                    // printed and the tap falls through to normal selection.
                    final String launchDisabledErrorMessage = ConfigManager.getInstance().getScreenDeviceConfig(deviceInstance.getDeviceType().mConfigName).mLaunchDisabledErrorMessage;
                    // An empty message means launching is allowed on this device.
                    if (!launchDisabledErrorMessage.isEmpty()) {
                        showDialog(deviceInstance, launchDisabledErrorMessage);
                        // Returning here means the controller is never told about the tap, so the
                        // device stays unselected.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Notify the view's controller
            if (null != controller) {
                controller.userDidSelectDevice(deviceInstance);
            }
        }

        private void showDialog(DeviceInstance deviceInstance, String message) {
            // The dialog is titled with the device name, and its OK button has no listener, so
            // pressing it only dismisses the dialog.
            new AlertDialog.Builder(getContext())
                    .setTitle(deviceInstance.getDeviceType().mDeviceName)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    };
}
