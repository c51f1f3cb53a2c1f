/*
 * Renders a cast bar showing a title, subtitle and device thumbnail for the current cast state,
 * and opens the cast-bar entry point when tapped. The constructor stores the activity and runs
 * init, which inflates the layout, binds the views, initialises the activity-scoped view model,
 * starts observing its LiveData and then reads themed styles. The state and priority-device
 * LiveData are merged into one pair, and each pair with both values set is dispatched by state to
 * updateView with that state's style pair, unless UiConfigManager hides that state.
 */
package tv.belsario.ui.castbar.view

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import tv.belsario.R
import tv.belsario.model.session.device.CurrentDeviceModelFactory
import tv.belsario.model.types.devices.DeviceInstance
import tv.belsario.sdkutils.UiUtils
import tv.belsario.ui.BelsarioUi
import tv.belsario.ui.castbar.viewmodel.CastBarLayoutViewModel
import tv.belsario.ui.castbar.viewmodel.CastBarState
import tv.belsario.ui.config.UiConfigManager
import tv.belsario.utils.Logger

/**
 * Description : A custom layout containing logic to display cast bar.
 */
class CastBarLayout : RelativeLayout {

    companion object {
        private const val LOG_TAG = "VZBSDK_CastBarLayout"
    }

    /**
     * Used both as the FragmentActivity that scopes the view model and as the argument to the
     * entry point on click; it is assigned in the constructor before init runs.
     */
    private val activity: Activity

    // View Model
    private val viewModel: CastBarLayoutViewModel by lazy {
        // Lazy, so it is first resolved inside init after activity is set; the cast throws
        // ClassCastException for an Activity that is not a FragmentActivity.
        ViewModelProviders.of((activity as FragmentActivity)).get(CastBarLayoutViewModel::class.java)
    }

    // view
    private lateinit var baseView: RelativeLayout
    /**
     * Assigned in init; reading these views before init has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var thumbnailView: ImageView
    private lateinit var titleLabelView: TextView
    private lateinit var subtitleLabelView: TextView

    /* styles */
    private var notConnectedTitleStyle: Int = -1
    /**
     * The style fields hold text appearance resource ids per state: -1 until applyAttributeSet
     * runs, and 0 when the theme does not supply the attribute.
     */
    private var notConnectedSubtitleStyle: Int = -1
    private var connectingTitleStyle: Int = -1
    private var connectingSubtitleStyle: Int = -1
    private var connectedTitleStyle: Int = -1
    private var connectedSubtitleStyle: Int = -1
    /**
     * Passed to the view model's getScaleType; -1 when the attribute is not supplied.
     */
    private var scaleTypeIndex: Int = -1

    /**
     * Views must be bound before observeLiveData, because LiveData may deliver an already-set
     * value to handleStates, which writes to them.
     */
    private fun init() {
        Logger.d(LOG_TAG, "init")

        // inflate layout
        LayoutInflater.from(context).inflate(R.layout.vzb_cast_bar_layout, this)

        // init views
        baseView = findViewById(R.id.rl_cast_bar)
        thumbnailView = findViewById(R.id.thumbnail_view)
        titleLabelView = findViewById(R.id.title_view)
        subtitleLabelView = findViewById(R.id.subtitle_view)

        // open the cast bar entry point on click
        baseView.setOnClickListener {
            BelsarioUi.getWorkflowManager().entryPointManager.castBar(activity)
        }

        // init view models
        viewModel.init(context)

        // move VM liveData into CastBar view
        observeLiveData()

        // apply style attributes from themes
        applyAttributeSet(context)
    }

    /**
     * Passes no AttributeSet, so values come only from the theme and the
     * Widget_Belsario_Futura_BelsarioCastBar default style; missing style ids become 0 and a
     * missing scale type becomes -1.
     */
    fun applyAttributeSet(context: Context) {
        var a = context.obtainStyledAttributes(null, R.styleable.VZBCastBar, 0, R.style.Widget_Belsario_Futura_BelsarioCastBar)
        notConnectedTitleStyle = a.getResourceId(R.styleable.VZBCastBar_vzb_castBarNotConnectedTitleLabelStyle, 0)
        notConnectedSubtitleStyle = a.getResourceId(R.styleable.VZBCastBar_vzb_castBarNotConnectedSubtitleLabelStyle, 0)
        connectingTitleStyle = a.getResourceId(R.styleable.VZBCastBar_vzb_castBarConnectingTitleLabelStyle, 0)
        connectingSubtitleStyle = a.getResourceId(R.styleable.VZBCastBar_vzb_castBarConnectingSubtitleLabelStyle, 0)
        connectedTitleStyle = a.getResourceId(R.styleable.VZBCastBar_vzb_castBarConnectedTitleLabelStyle, 0)
        connectedSubtitleStyle = a.getResourceId(R.styleable.VZBCastBar_vzb_castBarConnectedSubtitleLabelStyle, 0)
        scaleTypeIndex = a.getInt(R.styleable.VZBCastBar_vzb_castBarDeviceIconImageScaleType, -1)
        a.recycle()
    }

    private fun observeLiveData() {
        // Requires the view's context to be a LifecycleOwner, otherwise the cast throws; the
        // observer is then removed automatically when that owner is destroyed.
        val lifecycleOwner = context as LifecycleOwner

        // LiveData which holds a pair of (castBar state and priority device info)
        val zipLiveData: MediatorLiveData<Pair<CastBarState?, DeviceInstance?>> = MediatorLiveData<Pair<CastBarState?, DeviceInstance?>>()
        // Whenever one source changes, it pairs its new value with the other source's current
        // value. Example: the state becomes CONNECTED while the priority device is still null,
        // giving (CONNECTED, null), which the observer below ignores until a device arrives.
        zipLiveData.addSource(viewModel.stateLiveData, Observer<CastBarState> { state ->
            val deviceInstance = viewModel.priorityDeviceLiveData.value
            zipLiveData.value = Pair<CastBarState?, DeviceInstance?>(state, deviceInstance)
        })
        zipLiveData.addSource(viewModel.priorityDeviceLiveData, Observer<DeviceInstance?> { deviceInstance ->
            val state = viewModel.stateLiveData.value
            zipLiveData.setValue(Pair<CastBarState?, DeviceInstance?>(state, deviceInstance))
        })
        zipLiveData.observe(lifecycleOwner, Observer<Pair<CastBarState?, DeviceInstance?>> { stateDevicePair: Pair<CastBarState?, DeviceInstance?> ->
            val state = stateDevicePair.first
            val instance = stateDevicePair.second
            // A pair with a null state or a null device is dropped, so nothing is shown until both
            // sources have values.
            if (state != null && instance != null) {
                handleStates(state, instance)
            }
        })
    }

    /**
     * For CONNECTING and CONNECTED, the text and thumbnail come from the selected device of
     * CurrentDeviceModelFactory rather than the priority device passed in; the other states use
     * the passed device. When a state's visibility flag is false, the views keep their previous
     * content.
     */
    private fun handleStates(state: CastBarState, deviceInstance: DeviceInstance) {
        when (state) {
            CastBarState.NOT_CONNECTED -> {
                val castBarVisibility = UiConfigManager.getInstance().flowCastBarNotConnectedVisibility
                if (castBarVisibility) {
                    val title = viewModel.getTitle(state, deviceInstance, context)
                    val subTitle = viewModel.getSubTitle(state, deviceInstance, context)
                    updateView(title, subTitle, deviceInstance, notConnectedTitleStyle, notConnectedSubtitleStyle)
                }
            }
            CastBarState.CONNECTING -> {
                val castBarVisibility = UiConfigManager.getInstance().flowCastBarConnectingVisibility
                if (castBarVisibility) {
                    val activeDeviceInstance = CurrentDeviceModelFactory.getInstance().selectedDevice
                    val title: String = viewModel.getTitle(state, activeDeviceInstance, context)
                    val subTitle: String = viewModel.getSubTitle(state, activeDeviceInstance, context)
                    updateView(title, subTitle, activeDeviceInstance, connectingTitleStyle, connectingSubtitleStyle)
                }
            }
            CastBarState.CONNECTED -> {
                val castBarVisibility = UiConfigManager.getInstance().flowCastBarConnectedVisibility
                if (castBarVisibility) {
                    val activeDeviceInstance = CurrentDeviceModelFactory.getInstance().selectedDevice
                    val title: String = viewModel.getTitle(state, activeDeviceInstance, context)
                    val subTitle: String = viewModel.getSubTitle(state, activeDeviceInstance, context)
                    updateView(title, subTitle, activeDeviceInstance, connectedTitleStyle, connectedSubtitleStyle)
                }
            }
            CastBarState.NO_DEVICE_AVAILABLE -> {
                val castBarVisibility = UiConfigManager.getInstance().flowCastBarNoDeviceAvailableVisibility
                if (castBarVisibility) {
                    val title = viewModel.getTitle(state, deviceInstance, context)
                    val subTitle = viewModel.getSubTitle(state, deviceInstance, context)
                    // Reuses the not-connected text styles, since no separate no-device styles are
                    // read from the theme.
                    updateView(title, subTitle, deviceInstance, notConnectedTitleStyle, notConnectedSubtitleStyle)
                    // no device to show: the last device's thumbnail goes too
                    thumbnailView.setImageDrawable(null)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Each call resets text appearance, text, thumbnail and scale type together, so after a state
     * change no view keeps content from the previous state.
     */
    private fun updateView(title: String, subTitle: String,
        deviceInstance: DeviceInstance,
                           titleStyle: Int, subTitleStyle: Int) {
        Logger.d(LOG_TAG, "updateView")

        // text styles
        TextViewCompat.setTextAppearance(titleLabelView, titleStyle)
        TextViewCompat.setTextAppearance(subtitleLabelView, subTitleStyle)

        // set the text
        titleLabelView.text = title
        subtitleLabelView.text = subTitle

        thumbnailView.setImageResource(UiUtils.getDeviceInstanceThumbnailResource(deviceInstance))
        thumbnailView.scaleType = viewModel.getScaleType(scaleTypeIndex)
    }

    /**
     * These only log; the LiveData observation follows the context's lifecycle instead.
     */
    fun onStart() {
        Logger.d(LOG_TAG, "onStart")
    }

    fun onStop() {
        Logger.d(LOG_TAG, "onStop")
    }

    /**
     * This is the only constructor. Because super receives the activity, the view's context is
     * that activity, so it must also be a FragmentActivity and a LifecycleOwner for the casts in
     * init to succeed.
     */
    constructor(activity: Activity) : super(activity) {
        this.activity = activity
        init()
    }
}
