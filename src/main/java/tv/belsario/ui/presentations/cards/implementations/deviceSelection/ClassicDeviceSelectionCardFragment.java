/*
 * Shows a device-picker card with three areas: a top section (TV illustration, connection status
 * text, video title), a bottom section (a list of allowed devices from DeviceCache plus a "this
 * phone" option), and a scanning view and a no-devices error view that can replace them. onResume
 * and the contract callbacks from the controller rebuild the UI from shared singletons:
 * CurrentDeviceModelFactory, CurrentVideoModel, DeviceCache and UserSession. Taps on a list item,
 * on the phone view or on the error button, and the scanning timeout, are passed to the controller
 * set through setController. The deep-link cold-start flag in UserSession is shared state: while
 * it is set and no devices exist, the scanning view shows. The flag is cleared once devices appear
 * or the scan times out, and the timeout selects the local device. The update methods dereference
 * the view fields, so onViewCreated must have run before they are called.
 */
package tv.belsario.ui.presentations.cards.implementations.deviceSelection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import tv.belsario.R;
import tv.belsario.core.VideoInfo;
import tv.belsario.metrics.MetricsAdapter;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.discovery.manager.DiscoveryManager;
import tv.belsario.model.session.UserSession;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.sdkutils.UiUtils;
import tv.belsario.ui.presentations.cards.base.BaseFragment;
import tv.belsario.ui.presentations.cards.implementations.deviceSelection.adapters.AbstractScreenDeviceListAdapter;
import tv.belsario.ui.presentations.cards.implementations.deviceSelection.adapters.ScreenDeviceListAdapterFactory;
import tv.belsario.ui.presentations.views.AbstractTelevisionView;
import tv.belsario.ui.presentations.views.BelsarioDeviceListScanningView;
import tv.belsario.ui.presentations.views.BelsarioDeviceSelectionErrorView;
import tv.belsario.ui.presentations.views.BelsarioDeviceSelectionPhoneView;
import tv.belsario.ui.presentations.views.BelsarioTVBundle;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Belsario picker
 */
public class ClassicDeviceSelectionCardFragment extends BaseFragment implements DeviceSelectionCardContract.View {

    private static final String LOG_TAG = ClassicDeviceSelectionCardFragment.class.getSimpleName();
    /**
     * Passed to mScreenDeviceScanningView.show() when a deep-link cold start has no allowed
     * devices yet; its unit is whatever show() expects.
     */
    private static final int DEEP_LINK_SCAN_TIMEOUT = 4;

    // ********************************************************************
    // Layout sections
    // ********************************************************************

    // Top Section
    private ViewGroup mTopLayout;
    /**
     * Holds the status message that updateTelevisionView picks from the selected device's
     * connection state.
     */
    private TextView mConnectionStatusTextView;
    /**
     * On tablets, updateViewForVideo casts this view to BelsarioTVBundle.
     */
    private AbstractTelevisionView mTelevisionView;
    private TextView mVideoTitleTextView;

    // Bottom Section
    private ViewGroup mBottomLayout;
    private ListView mScreenDeviceListView;
    /**
     * Built once in onViewCreated; updateViewForDevices later pushes the current allowed-device
     * list into it.
     */
    private AbstractScreenDeviceListAdapter mScreenDeviceListAdapter;
    private BelsarioDeviceSelectionPhoneView mPhoneView;
    /**
     * Shown in place of the top and bottom sections when there are no allowed devices and no
     * deep-link cold start is in progress.
     */
    private BelsarioDeviceSelectionErrorView mNoDevicesView;

    // Scanning Section
    private BelsarioDeviceListScanningView mScreenDeviceScanningView;

    /**
     * Stays null until setController is called, so every use below is null-checked.
     */
    private DeviceSelectionCardContract.Controller mController;

    /**
     * Written by the scroll listener; while it is true, list item clicks are ignored, so a touch
     * that ends a scroll or fling does not select a device.
     */
    private boolean mIsScrolling;

    // ********************************************************************
    // Constructors/Initializers
    // ********************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance survives configuration changes, so fields such as mController are
        // kept, while the views are recreated and bound again in onViewCreated.
        setRetainInstance(true);
        // Recorded in onCreate, so a retained fragment does not record it again on rotation.
        MetricsAdapter.deviceSelectionCardShown();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.vzb_fragment_device_selection, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // top
        mTopLayout = (ViewGroup) view.findViewById(R.id.vzb_deviceSelection_contentGroup);

        mConnectionStatusTextView = (TextView) view.findViewById(R.id.vzb_deviceSelection_instructionTextView);

        mTelevisionView = (AbstractTelevisionView) view.findViewById(R.id.vzb_deviceSelection_televisionView);

        mVideoTitleTextView = (TextView) view.findViewById(R.id.vzb_deviceSelection_videoTitleTextView);

        // end top

        // bottom
        mBottomLayout = (ViewGroup) view.findViewById(R.id.vzb_deviceSelection_devicesGroup);

        // List
        mScreenDeviceListView = (ListView) view.findViewById(R.id.vzb_deviceSelection_devicesListView);
        // The adapter starts with DeviceCache's allowed device list; later changes reach it
        // through updateViewForDevices.
        mScreenDeviceListAdapter = ScreenDeviceListAdapterFactory.getAdapter(getActivity(), mScreenDeviceListView, getDevicesList(), R.style.Widget_Belsario_DeviceInfoView);
        mScreenDeviceListView.setAdapter(mScreenDeviceListAdapter);
        // The listeners are field initialisers, so they already exist when onViewCreated runs.
        mScreenDeviceListView.setOnItemClickListener(mDeviceListItemClickListener);
        mScreenDeviceListView.setOnScrollListener(mDeviceListItemScrollListener);

        // Phone
        mPhoneView = (BelsarioDeviceSelectionPhoneView) view.findViewById(R.id.vzb_deviceSelection_thisPhoneView);
        mPhoneView.setOnClickListener(mOnPhoneClickedListener);

        // end bottom

        // scanning

        mScreenDeviceScanningView = (BelsarioDeviceListScanningView) view.findViewById(R.id.vzb_deviceSelection_scanningForDevicesView);
        // When the scan times out, this runnable clears the deep-link flag and selects the local
        // device.
        mScreenDeviceScanningView.setTimeoutOnFinishedRunnable(mScanningViewTimeoutRunnable);

        mNoDevicesView = (BelsarioDeviceSelectionErrorView) view.findViewById(R.id.vzb_deviceSelectionError_rootView);
        mNoDevicesView.setOnButtonClickListener(mOnNoDevicesClickListener);

        // end scanning

        updateScanningView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Notify DiscoveryManager that Belsario's UI has been shown
        DiscoveryManager.getInstance().onBelsarioUIShown();

        // Devices and video are refreshed first, then the visibility of the whole layout is set
        // from the allowed-device count.
        updateViewForDevices();
        updateViewForVideo();
        displayNoDevicesViewIfRequired();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Notify DiscoveryManager that Belsario's UI has been hidden
        DiscoveryManager.getInstance().onBelsarioUIHidden();
        // The controller hears of the dismissal only if one was set; the DiscoveryManager notice
        // above is sent either way.
        if (null != mController) {
            mController.cardWasDismissed(this);
        }
    }

    // ********************************************************************
    // Interface - DeviceSelectionCardContract.View
    // ********************************************************************

    @Override
    public void setController(DeviceSelectionCardContract.Controller controller) {
        mController = controller;
    }

    @Override
    public void onWifiStatusChanged() {
        // Rebuilds the device views, then rechecks whether the no-devices view should replace the
        // layout.
        updateViewForDevices();
        displayNoDevicesViewIfRequired();
    }

    @Override
    public void onAllowedDeviceListChanged() {
        // updateScanningView runs first because it can clear the deep-link flag, and
        // displayNoDevicesViewIfRequired reads that flag.
        updateScanningView();

        // Refresh top section too if required
        displayNoDevicesViewIfRequired();
        updateViewForDevices();
    }

    @Override
    public void onDeviceConnectionStatusChanged() {
        updateViewForDevices();
    }

    @Override
    public void smoothScrollToListPosition(int position) {
        // The list view is null until onViewCreated, so requests that arrive earlier are dropped.
        if (null != mScreenDeviceListView) {
            mScreenDeviceListView.smoothScrollToPosition(position);
        }
    }

    // ********************************************************************
    // Update UI
    // ********************************************************************

    private void updateViewForVideo() {

        // On tablets the layout's television view must be a BelsarioTVBundle, or this cast throws.
        if (UiUtils.isTablet(getActivity())) {
            ((BelsarioTVBundle) mTelevisionView).setPhoneIcon(R.attr.vzb_appIcon);
        }


        // The video being cast wins; the requested video is used only when nothing is currently
        // playing.
        VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();
        // Fall back to the requested video
        if (null == currentVideo) {
            currentVideo = CurrentVideoModel.getInstance().getRequestedVideo();
        }

        // No current video being cast
        if (currentVideo == null) {
            mVideoTitleTextView.setVisibility(View.GONE);
            return;
        }

        // The poster load reports back asynchronously through the callback below.
        String imageURL = currentVideo.getImageURL();

        // Setting TV poster image
        mTelevisionView.setTelevisionPosterImage(imageURL, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // The Belsario icon overlay is added only when the callback reports true.
                if (data) {
                    mTelevisionView.setBelsarioIconAsOverlay();
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                // A failed poster load is only logged; the title below is still shown.
                Logger.e(LOG_TAG, "Error setting poster image: " + error.getMessage());
            }
        });


        mVideoTitleTextView.setVisibility(View.VISIBLE);
        mVideoTitleTextView.setText(currentVideo.getTitle());
    }

    private void updateViewForDevices() {

        // Return if the fragment is not attached to an activity
        if (null == getActivity()) {
            // The methods below use getActivity() and getResources(), which need an attached
            // fragment.
            return;
        }

        updateTelevisionView();
        updatePhoneView();
        // Reads DeviceCache again, so the list matches the device count used by the visibility
        // checks.
        mScreenDeviceListAdapter.updateDeviceList(getDevicesList());
    }

    private void updateTelevisionView() {

        CurrentDeviceModel.DeviceState deviceState = CurrentDeviceModelFactory.getInstance().getSelectedDeviceState();

        AbstractTelevisionView.State uiState = AbstractTelevisionView.State.DEFAULT;
        // The default message depends on the form factor, and it is kept for DISCONNECTED,
        // PHONE_CONNECTED and any state not listed in the switch.
        String statusMessage = String.valueOf(UiUtils.isPhone(getActivity()) ? getResources().getText(R.string.vzb_device_selection_watch_on_tv_or_phone) : getResources().getText(R.string.vzb_device_selection_watch_on_tv_or_tablet));

        switch (deviceState) {
            case DISCONNECTED:
            case PHONE_CONNECTED: {
                uiState = AbstractTelevisionView.State.DEFAULT;
                break;
            }
            case SCREEN_POWER_ON_STARTED: {
                uiState = AbstractTelevisionView.State.POWERING_ON_DEVICE;
                // While powering on, the message names the pre-selected device, not the selected
                // one used by the other cases.
                statusMessage = String.format("Powering on %s", getPreSelectedDevice().getDeviceType().mDeviceName);
                break;
            }
            case SCREEN_CONNECTION_STARTED: {
                uiState = AbstractTelevisionView.State.CONNECTING_TO_DEVICE;
                statusMessage = String.format("Connecting to %s", getSelectedDevice().getDeviceType().mDeviceName);
                break;
            }
            case SCREEN_SELECTED:
            case SCREEN_PAIRING_STARTED:
            case SCREEN_INSTALL_STARTED:
            // Selection, pairing, install and app launch all show the same connecting animation
            // and the same "Launching app" message.
            case SCREEN_APP_LAUNCH_STARTED: {
                uiState = AbstractTelevisionView.State.CONNECTING_TO_DEVICE;
                statusMessage = String.format("Launching app on %s", getSelectedDevice().getDeviceType().mDeviceName);
                break;
            }
            case SCREEN_CONNECTED: {
                uiState = AbstractTelevisionView.State.CONNECTED;
                statusMessage = String.format("Connected to %s", getSelectedDevice().getDeviceType().mDeviceName);
                break;
            }
        }

        // The UI state and the message are applied together, so the animation and the text always
        // describe the same state.
        mTelevisionView.setUiState(uiState);
        mConnectionStatusTextView.setText(statusMessage);
    }

    private void updatePhoneView() {
        // The phone option is checked exactly when the local device is the selected device.
        if (CurrentDeviceModelFactory.getInstance().isLocalDeviceSelected()) {
            mPhoneView.setChecked(true);
        } else {
            mPhoneView.setChecked(false);
        }
    }

    private void displayNoDevicesViewIfRequired() {
        boolean isColdStartFlag = UserSession.getInstance().mDeepLinkColdStartFlag;

        // Example: zero allowed devices with the flag false shows the error view and hides both
        // sections; zero devices with the flag true keeps both sections while the scanning view
        // waits.
        if (DeviceCache.getInstance().getAllowedDeviceCount() <= 0 && !isColdStartFlag) {
            // TODO : Update the contents of this view depending on whether or not deep link flag is set
            mNoDevicesView.setVisibility(View.VISIBLE);
            mTopLayout.setVisibility(View.GONE);
            mBottomLayout.setVisibility(View.GONE);
        } else {
            mNoDevicesView.setVisibility(View.GONE);
            mTopLayout.setVisibility(View.VISIBLE);
            mBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateScanningView() {
        boolean isColdStartFlag = UserSession.getInstance().mDeepLinkColdStartFlag;
        // Checks list emptiness, while displayNoDevicesViewIfRequired uses
        // getAllowedDeviceCount(); the two are expected to agree.
        boolean noDevicesPresent = DeviceCache.getInstance().getAllowedDeviceList().isEmpty();

        Logger.d(LOG_TAG, String.format("updateScanningView() %s && %s",
                isColdStartFlag, !noDevicesPresent));
        // Scanning is shown only for a deep-link cold start with an empty list, and the list is
        // hidden meanwhile so it does not show as empty.
        if (UserSession.getInstance().mDeepLinkColdStartFlag && noDevicesPresent) {
            mScreenDeviceListView.setVisibility(View.GONE);
            mScreenDeviceScanningView.show(DEEP_LINK_SCAN_TIMEOUT);
        } else {
            // Reached once devices exist or no cold start is pending; clearing the flag here means
            // later calls never bring the scanning view back.
            mScreenDeviceListView.setVisibility(View.VISIBLE);
            mScreenDeviceScanningView.hide();

            // Reset the deep link flag in case it has finished scanning
            UserSession.getInstance().mDeepLinkColdStartFlag = false;
        }
    }

    // ********************************************************************
    // Wire up interaction (Observers)
    // ********************************************************************

    private ArrayList<DeviceInstance> getDevicesList() {
        // The same source feeds the adapter at creation and at every refresh.
        return DeviceCache.getInstance().getAllowedDeviceList();
    }

    private AdapterView.OnItemClickListener mDeviceListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Process item click only if list is not scrolling
            if (!mIsScrolling) {
                // The adapter's items are DeviceInstance objects; the selection goes to the
                // controller rather than being handled here.
                DeviceInstance deviceInstance = (DeviceInstance) parent.getItemAtPosition(position);
                // Notify the view's controller
                if (null != mController) {
                    mController.userDidSelectDevice(deviceInstance);
                }
            }
        }
    };

    private AbsListView.OnScrollListener mDeviceListItemScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Touch scrolling and flinging both count as scrolling; only SCROLL_STATE_IDLE allows
            // clicks again.
            mIsScrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Scrolling state is tracked in onScrollStateChanged().
        }
    };

    private View.OnClickListener mOnPhoneClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != mController) {
                // Tapping the phone view selects the local device through the same controller path
                // as a list tap.
                mController.userDidSelectDevice(DeviceInstance.getLocalDevice());
            }
        }
    };

    private Runnable mScanningViewTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Reset the deep link flag
            UserSession.getInstance().mDeepLinkColdStartFlag = false;

            // TODO : Hide it from here, or send it through a contract method?
            if (null != mController) {
                // When the scan times out without devices, the card falls back to the local device
                // as if the user had chosen it.
                mController.userDidSelectDevice(DeviceInstance.getLocalDevice());
            }
        }
    };

    private View.OnClickListener mOnNoDevicesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != mController) {
                // The error view's button only reports the acknowledgement; the controller decides
                // what happens next.
                mController.userAcknowledgedTroubleShootingView();
            }
        }
    };

}
