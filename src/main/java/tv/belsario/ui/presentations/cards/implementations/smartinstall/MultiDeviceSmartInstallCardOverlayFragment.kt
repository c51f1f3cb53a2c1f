/*
 * Shows a bottom sheet card that lists the devices an app can be installed on, and passes the
 * user's choice to the card controller. When the view is created, the card finds its composite
 * view and subscribes to bottom sheet state changes. It then asks the controller for installable
 * devices through a callback. The first list that arrives is drawn at once. Later lists are drawn
 * only while the sheet is collapsed or expanded, and every list is stored in deviceList so a later
 * collapse or expand can redraw it. The card logs a shown event in onCreate and a dismissed event
 * carrying the current list.
 */
package tv.belsario.ui.presentations.cards.implementations.smartinstall

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetBehavior

import tv.belsario.R
import tv.belsario.metrics.MetricsAdapter
import tv.belsario.model.types.devices.DeviceInstance
import tv.belsario.ui.config.UiConfigManager
import tv.belsario.ui.config.source.UiConfigTextEnricher
import tv.belsario.ui.presentations.cards.base.overlay.OverlayFragment
import tv.belsario.ui.presentations.views.DeviceListView
import tv.belsario.ui.presentations.views.MultiDeviceSmartInstallView
import tv.belsario.utils.Logger

class MultiDeviceSmartInstallCardOverlayFragment 
    : OverlayFragment<SmartInstallCardContract.Controller>(), SmartInstallCardContract.View {

    companion object {
        private const val LOG_TAG = "MultiDeviceSmartInstallCardOverlayFragment"
    }

    //region Variables
    private var multiDeviceSmartInstallView: MultiDeviceSmartInstallView? = null
    // Latest list from the controller. It stays empty until the first callback, which uses that
    // emptiness to tell the first delivery from later ones.
    private var deviceList: List<DeviceInstance> = emptyList()
    private var bottomSheetState: Int = BottomSheetBehavior.STATE_HIDDEN

    private val onDeviceClickListener = object : DeviceListView.OnDeviceClickListener {
        override fun onDeviceClicked(deviceInstance: DeviceInstance) {
            selectDevice(deviceInstance)
        }
    }
    //endregion

    //region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Copied to a local val so the null check smart-casts it.
        val cardController = cardController
        if (cardController != null) {
            // Log Card Shown Event
            MetricsAdapter.multiDeviceSmartInstallCardShown(listOf(cardController.appInstallDevice))
        } else {
            // With no controller, the shown event is still logged, with an empty device list.
            MetricsAdapter.multiDeviceSmartInstallCardShown(emptyList())
        }
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Inflate content
        setContentView(R.layout.vzb_fragment_multi_device_smart_install)

        // Find Views
        multiDeviceSmartInstallView = view.findViewById<MultiDeviceSmartInstallView>(R.id.vzb_multi_device_smart_install_view)
        
        // When the listener call returns false, the state is treated as expanded, so later list
        // updates are applied directly instead of waiting for a state change.
        if(!addBottomSheetStatusListener()) {
            bottomSheetState = BottomSheetBehavior.STATE_EXPANDED
        }

        // Runs after findViewById, because the click listener is attached through
        // multiDeviceSmartInstallView.
        setDeviceListView()
    }
    //endregion

    //region UI
    private fun setHeaderStackView(devices: List<DeviceInstance>) {
        val uiConfigManager = UiConfigManager.getInstance()

        // With exactly one device: a controller that can launch the app store gives the standard
        // text, and any other controller gives the guided text. With no controller, or with zero
        // or two or more devices, the multi-device text is used.
        val pair = if (devices.size == 1) {
            val instance = devices[0]
            val deviceController = instance.mDeviceController
            val pair = if (deviceController != null && deviceController.canLaunchAppStore()) {
                Pair<String, CharSequence>(
                    uiConfigManager.cardSmartInstallTitle,
                    uiConfigManager.cardSmartInstallSubtitle
                )
            } else if (deviceController != null) {
                Pair<String, CharSequence>(
                    uiConfigManager.cardSmartInstallGuidedTitle,
                    uiConfigManager.cardSmartInstallGuidedSubtitle
                )
            } else {
                Pair(
                    uiConfigManager.cardSmartInstallMultiDeviceTitle.toString(),
                    uiConfigManager.cardSmartInstallMultiDeviceSubtitle
                )
            }
            val title = pair.first
            val subTitle = pair.second
            val context: Context? = getContext()

            // getContext is null while the fragment is not attached; the config text is then shown
            // without device enrichment.
            if (context != null) {
                val textEnricher = UiConfigTextEnricher(context)

                Pair(textEnricher.enrichText(title, instance),
                    textEnricher.enrichText(subTitle.toString(), instance))
            } else {
                pair
            }
        } else {
            Pair(uiConfigManager.cardSmartInstallMultiDeviceTitle.toString(),
                uiConfigManager.cardSmartInstallMultiDeviceSubtitle)
        }

        val title = pair.first
        val subTitle = pair.second

        multiDeviceSmartInstallView?.headerStackView?.apply {
            titleTextView.text = title
            // The subtitle is a CharSequence and is set as a spannable buffer so any spans it
            // carries are kept.
            subTitleTextView.setText(subTitle, TextView.BufferType.SPANNABLE)
        }

    }

    private fun setDeviceListView() {
        multiDeviceSmartInstallView?.deviceListView?.apply {
            setOnDeviceClickListener(onDeviceClickListener)
        }

        // Get Device List
        cardController?.getAppInstallableDevices(object : SmartInstallCardContract.Callback {
            override fun onDeviceListUpdated(list: List<DeviceInstance>) {
                if(deviceList.isEmpty()) {
                    this@MultiDeviceSmartInstallCardOverlayFragment.onDeviceListUpdated(list)
                } else {
                    if(bottomSheetState == BottomSheetBehavior.STATE_COLLAPSED ||
                        bottomSheetState == BottomSheetBehavior.STATE_EXPANDED) {
                        this@MultiDeviceSmartInstallCardOverlayFragment.onDeviceListUpdated(list)
                    }
                }
                // Stored after the check so the isEmpty test sees the previous list. If an empty
                // list arrives, the next one is again treated as the first.
                deviceList = list
            }
        })
    }

    private fun selectDevice(deviceInstance: DeviceInstance) {

        cardController?.userDidSelectDevice(deviceInstance)
        // The dismissal metric is sent after the controller is told of the selection and reports
        // the stored deviceList.
        sendCardDismissedEvent("USER_SELECTED_DEVICE")
    }

    private fun onDeviceListUpdated(list: List<DeviceInstance>) {
        Logger.v(LOG_TAG, "Received updated devices, list = $list")
        // Null before onViewCreated, so updates that arrive earlier change nothing on screen.
        if (multiDeviceSmartInstallView != null) {
            setHeaderStackView(list)
            multiDeviceSmartInstallView?.deviceListView?.updateData(list)
        }
    }
    //endregion

    //region Metrics
    override fun getCardName(): String {
        return "MULTI_DEVICE_SMART_INSTALL_OVERLAY_CARD"
    }

    override fun sendCardDismissedEvent(userAction: String) {
        // Reports the devices stored at dismissal time, which may include a list that was never
        // drawn.
        MetricsAdapter.cardDismissed(getCardName(), userAction, deviceList)
    }
    //endregion

    //region Callback
    override fun onBottomSheetStateChanged(newState: Int) {
        bottomSheetState = newState
        // Redraws the stored list when the sheet becomes visible, to catch updates skipped while
        // it was hidden.
        if(newState == BottomSheetBehavior.STATE_COLLAPSED ||
            newState == BottomSheetBehavior.STATE_EXPANDED) {
            onDeviceListUpdated(deviceList.toMutableList())
        }
    }
    //endregion
}
