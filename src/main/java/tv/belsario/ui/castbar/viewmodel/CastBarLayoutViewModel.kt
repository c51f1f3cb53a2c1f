/*
 * Turns session state and the device cache into what a cast bar shows. init runs onStart, which
 * takes the session manager from BelsarioContext, registers this object as its listener, pushes
 * the current state, picks the top-priority allowed device and listens for local
 * DEVICE_CACHE_CHANGED broadcasts; onStop removes the listener and the receiver again. Session
 * states become CastBarState values on stateLiveData, and the chosen device goes to
 * priorityDeviceLiveData. getTitle and getSubTitle combine a state, allowedDeviceCount from the
 * last device selection and UI config flags, and build text through UiConfigTextEnricher.
 */
package tv.belsario.ui.castbar.viewmodel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.ImageView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import tv.belsario.api.BelsarioContext
import tv.belsario.api.session.SessionStateListener
import tv.belsario.api.session.BelsarioSessionManager
import tv.belsario.config.api.ConfigDBException
import tv.belsario.config.api.ConfigManager
import tv.belsario.model.discovery.manager.DeviceCache
import tv.belsario.model.session.device.CurrentDeviceModelFactory
import tv.belsario.model.types.devices.DeviceInstance
import tv.belsario.ui.config.UiConfigManager
import tv.belsario.ui.config.source.UiConfigTextEnricher
import tv.belsario.utils.Logger

class CastBarLayoutViewModel : ViewModel(), SessionStateListener {
    private val LOG_TAG: String =
        "VZBSDK_" + CastBarLayoutViewModel::class.java.getSimpleName()

    /**
     * onStart replaces this with the BelsarioContext session manager, so a value given through
     * setSessionManager before init is overwritten. onStop removes the listener from whichever
     * manager is stored when it runs.
     */
    private var sessionManager: BelsarioSessionManager? = null


    private val _stateLiveData = MutableLiveData<CastBarState>()
    val stateLiveData: LiveData<CastBarState> = _stateLiveData

    private val _priorityDeviceLiveData = MutableLiveData<DeviceInstance>()
    val priorityDeviceLiveData: LiveData<DeviceInstance> = _priorityDeviceLiveData

    /**
     * Refreshed on each device selection. The NOT_CONNECTED texts use it to choose single- or
     * multiple-device wording, and a count of 0 or less leaves that text empty before enrichment.
     */
    var allowedDeviceCount = 0

    fun getSessionManager(): BelsarioSessionManager? {
        return sessionManager
    }

    fun setSessionManager(sessionManager: BelsarioSessionManager?) {
        this.sessionManager = sessionManager
    }

    /**
     * The only public way to reach onStart, so call it before onStop, which undoes the
     * registrations made there.
     */
    fun init(context: Context) {
        onStart(context)
    }

    /**
     * Indices 0 to 3 map to fixed scale types. Any other value, such as -1 or 7, falls back to
     * FIT_CENTER, the same result as index 3.
     */
    fun getScaleType(scaleTypeIndex: Int): ImageView.ScaleType {
        var scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER
        when (scaleTypeIndex) {
            0 -> scaleType = ImageView.ScaleType.CENTER
            1 -> scaleType = ImageView.ScaleType.CENTER_CROP
            2 -> scaleType = ImageView.ScaleType.CENTER_INSIDE
            3 -> scaleType = ImageView.ScaleType.FIT_CENTER
        }
        return scaleType
    }


    /***
     *  START OF CASTBARLAYOUT LIFECYCLE METHODS
     */
    private fun onStart(context: Context) {
        Logger.d(LOG_TAG, "onStart")

        sessionManager = BelsarioContext.getInstance().getSessionManager()
        sessionManager?.addSessionStateListener(this)
        // Without a session manager, treat the state as "no device available" (1)
        onSessionStateChanged(sessionManager?.getSessionState() ?: 1)
        // Device selection runs after the session state is pushed, so it can override that state.
        // For example, state 4 (CONNECTED) followed by zero allowed devices leaves stateLiveData
        // at NO_DEVICE_AVAILABLE until the next session callback.
        selectDeviceToBeShownOnCastBar()
        // The receiver is registered after the first selection, and it reruns the selection on
        // every later DEVICE_CACHE_CHANGED broadcast.
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(
                deviceChangedReceiver,
                IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED")
            )
    }


    fun onStop(context: Context) {
        Logger.d(LOG_TAG, "onStop")

        sessionManager?.removeSessionStateListener(this)

        LocalBroadcastManager.getInstance(context).unregisterReceiver(deviceChangedReceiver)
    }

    /***
     *  END OF CASTBARLAYOUT LIFECYCLE METHODS
     */

    override fun onSessionStateChanged(newState: Int) {
        Logger.d(LOG_TAG, "onSessionStateChanged")
        // Known states 1 to 4 map to CastBarState, and any other value leaves the current state
        // unchanged. LiveData.setValue requires the main thread, so session callbacks must arrive
        // there.
        when (newState) {
            1 -> {
                _stateLiveData.setValue(CastBarState.NO_DEVICE_AVAILABLE)
            }

            2 -> {
                _stateLiveData.setValue(CastBarState.NOT_CONNECTED)
            }

            3 -> {
                _stateLiveData.setValue(CastBarState.CONNECTING)
            }

            4 -> {
                _stateLiveData.setValue(CastBarState.CONNECTED)
            }

            else -> {}
        }
    }


    /**
     * Selects the device to be displayed in CastBar.
     */
    private fun selectDeviceToBeShownOnCastBar() {
        Logger.d(LOG_TAG, "selectDeviceToBeShownOnCastBar")
        val deviceCache = DeviceCache.getInstance()
        // Stored for later use by getTitle and getSubTitle, even when the allowed-device list
        // turns out to be empty after filtering.
        allowedDeviceCount = deviceCache.getAllowedDeviceCount()

        if (allowedDeviceCount <= 0) {
            _stateLiveData.setValue(CastBarState.NO_DEVICE_AVAILABLE)
        } else {
            val allowedDevices = deviceCache.getAllowedDeviceList()
            // The smallest priority wins, and because the comparison is strict, the first device
            // in list order keeps a tie. For priorities 3, 1, 1 the second device is chosen. A
            // device with no screen config counts as priority 0, so it beats any positive
            // priority.
            var minPriority = Int.MAX_VALUE
            var topPriorityDevice: DeviceInstance? = null
            for (device in allowedDevices) {
                try {
                    // Filter chromecast if only the non chromecast devices has to be shown
                    val screenDeviceConfig =
                        ConfigManager.getInstance().getScreenDeviceConfig(device.getDeviceType().mConfigName)

                    // The chromecast filter runs after the config lookup, so a lookup failure for
                    // a chromecast device is still logged even though that device would be
                    // filtered out.
                    if(device.getDeviceType().mConfigName == "chromecast" && UiConfigManager.getInstance().flowCastBarShowOnlyNonChromeCastDevices) {continue}

                    val priority = screenDeviceConfig?.priority ?: 0
                    if (priority < minPriority) {
                        minPriority = priority
                        topPriorityDevice = device
                    }
                } catch (e: ConfigDBException) {
                    Logger.e(LOG_TAG, "Config not fetched yet? $e")
                }
            }
            // topPriorityDevice stays null when every device was filtered out or failed its
            // lookup. In that case only the state changes, and priorityDeviceLiveData keeps any
            // earlier device.
            if (topPriorityDevice != null) {
                _priorityDeviceLiveData.setValue(topPriorityDevice)
            } else {
                _stateLiveData.setValue(CastBarState.NO_DEVICE_AVAILABLE)
            }
        }
    }

    /**
     * BroadcastReceiver to show/hide castbar whenever devices are added/removed.
     */
    private val deviceChangedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger.d(LOG_TAG, "deviceChangedReceiver onReceive")
            selectDeviceToBeShownOnCastBar()
        }
    }

    /**
     * Hidden states give an empty string. NO_DEVICE_AVAILABLE gives the configured text with no
     * device filled in. NOT_CONNECTED fills the text from deviceInstance, while CONNECTING and
     * CONNECTED use the currently selected device and ignore the argument.
     */
    fun getTitle(state: CastBarState, deviceInstance: DeviceInstance, context: Context): String {
        val textEnricher = UiConfigTextEnricher(context)
        when (state) {
            // The configured text is returned without enrichment. When the visibility flag is off,
            // control falls through to the empty string at the end.
            CastBarState.NO_DEVICE_AVAILABLE -> {
                if (UiConfigManager.getInstance().flowCastBarNoDeviceAvailableVisibility) {
                    return UiConfigManager.getInstance().cardCastBarNoDevicesAvailableTitle
                }
            }

            CastBarState.NOT_CONNECTED -> {
                if (UiConfigManager.getInstance().flowCastBarNotConnectedVisibility) {
                    var title: String = ""
                    // With one allowed device the single-device title is used, with two or more
                    // the multiple-device title, and with zero the title stays empty.
                    if (allowedDeviceCount == 1) {
                        title =
                            UiConfigManager.getInstance().cardCastBarNotConnectedSingleDeviceTitle
                    } else if (allowedDeviceCount > 1) {
                        title =
                            UiConfigManager.getInstance().cardCastBarNotConnectedMultipleDeviceTitle
                    }
                    return textEnricher.enrichText(title, deviceInstance)
                } else {
                    return ""
                }
            }

            CastBarState.CONNECTING -> {
                if (UiConfigManager.getInstance().flowCastBarConnectingVisibility) {
                    // The device comes from the current device model, not from the deviceInstance
                    // argument.
                    val selectedDevice = CurrentDeviceModelFactory.getInstance().selectedDevice
                    val title: String =
                        UiConfigManager.getInstance().cardCastBarConnectingTitle
                    return textEnricher.enrichText(title, selectedDevice)
                } else {
                    return ""
                }
            }

            CastBarState.CONNECTED -> {
                if (UiConfigManager.getInstance().flowCastBarConnectedVisibility) {
                    val selectedDevice = CurrentDeviceModelFactory.getInstance().selectedDevice
                    val title: String = UiConfigManager.getInstance().cardCastBarConnectedTitle
                    return textEnricher.enrichText(title, selectedDevice)
                } else {
                    return ""
                }
            }
        }
        // Reached when NO_DEVICE_AVAILABLE is hidden, because that branch has no else that
        // returns.
        return ""
    }

    /**
     * Follows the same rules as getTitle, but reads the subtitle config keys. Only
     * NO_DEVICE_AVAILABLE skips enrichment, and only NOT_CONNECTED uses deviceInstance.
     */
    fun getSubTitle(state: CastBarState, deviceInstance: DeviceInstance, context: Context): String {
        val textEnricher = UiConfigTextEnricher(context)
        when (state) {
            CastBarState.NO_DEVICE_AVAILABLE -> {
                if (UiConfigManager.getInstance().flowCastBarNoDeviceAvailableVisibility) {
                    return UiConfigManager.getInstance().cardCastBarNoDevicesAvailableSubTitle
                }
            }

            CastBarState.NOT_CONNECTED -> {
                if (UiConfigManager.getInstance().flowCastBarNotConnectedVisibility) {
                    var subTitle: String = ""
                    // allowedDeviceCount is the value from the last device selection, so the
                    // wording can lag behind the cache until a change broadcast reruns that
                    // selection.
                    if (allowedDeviceCount == 1) {
                        subTitle =
                            UiConfigManager.getInstance().cardCastBarNotConnectedSingleDeviceSubTitle
                    } else if (allowedDeviceCount > 1) {
                        subTitle =
                            UiConfigManager.getInstance().cardCastBarNotConnectedMultipleDeviceSubTitle
                    }
                    return textEnricher.enrichText(subTitle, deviceInstance)
                } else {
                    return ""
                }
            }

            CastBarState.CONNECTING -> {
                if (UiConfigManager.getInstance().flowCastBarConnectingVisibility) {
                    // As in getTitle, the argument is ignored here and the currently selected
                    // device fills the text.
                    val selectedDevice = CurrentDeviceModelFactory.getInstance().selectedDevice
                    val subTitle: String = UiConfigManager.getInstance().cardCastBarConnectingSubTitle
                    return textEnricher.enrichText(subTitle, selectedDevice)
                } else {
                    return ""
                }
            }

            CastBarState.CONNECTED -> {
                if (UiConfigManager.getInstance().flowCastBarConnectedVisibility) {
                    val selectedDevice = CurrentDeviceModelFactory.getInstance().selectedDevice
                    val subTitle: String =
                        UiConfigManager.getInstance().cardCastBarConnectedSubTitle
                    return textEnricher.enrichText(subTitle, selectedDevice)
                } else {
                    return ""
                }
            }
        }
        // Reached when NO_DEVICE_AVAILABLE is hidden, since its branch returns only when the
        // visibility flag is on.
        return ""
    }
}
