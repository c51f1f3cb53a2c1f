/*
 * Shows a bar whose content follows the cast session state. It observes the activity-scoped view
 * model's state LiveData and, for each state, either swaps a cast bar or mini player view into its
 * base FrameLayout and makes itself visible, or clears that layout and goes GONE. Observation runs
 * only between onStart and onStop, and onStop also hides the bar, so after a restart the bar is
 * rebuilt from whatever state the LiveData delivers next. A single registered listener hears each
 * real show and hide transition.
 */
package tv.belsario.api

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import tv.belsario.R
import tv.belsario.api.session.VideoStatus
import tv.belsario.ui.castbar.view.CastBarLayout
import tv.belsario.ui.castbar.view.MiniPlayerLayout
import tv.belsario.ui.castbar.viewmodel.CastBarFragmentViewModel
import tv.belsario.ui.castbar.viewmodel.CastBarState
import tv.belsario.ui.castbar.viewmodel.CastBarState.*
import tv.belsario.ui.config.UiConfigManager
import tv.belsario.utils.Logger

class CastBarFragment : Fragment(), View.OnClickListener {

    companion object {
        const val LOG_TAG = "VZBSDK_CastBarFragment"
    }

    /**
     * Fetched through the host activity's provider, so fragments in the same activity share one
     * instance and its flags outlive this fragment's view; reading it while detached fails on the
     * cast.
     */
    private val viewModel: CastBarFragmentViewModel by lazy {
        ViewModelProviders.of(activity as FragmentActivity).get(CastBarFragmentViewModel::class.java)
    }

    private lateinit var fragmentView: View
    private lateinit var baseLayout: FrameLayout
    /**
     * Cleared on every hide, so the next PLAYING builds a fresh mini player from the current video
     * status, while castBarLayout is built once and reused.
     */
    private var miniPlayerLayout: MiniPlayerLayout? = null
    private var castBarLayout: CastBarLayout? = null
    /**
     * Holds one listener; setCallback replaces any earlier one.
     */
    private var callback: CastBarVisibilityListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.vzb_cast_bar_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Logger.d(LOG_TAG, "onViewCreated")

        this.fragmentView = view
        // baseLayout is still unassigned here, so hideCastBar skips clearing children but still
        // sets the view GONE and resets the view model's last state, leaving the bar hidden until
        // a state shows it.
        createCastBarLayout()
        hideCastBar()

        baseLayout = view.findViewById(R.id.base_layout)

        // The whole fragment view is the click target in every state.
        fragmentView.setOnClickListener(this)
    }

    override fun onStart() {
        super.onStart()
        Logger.d(LOG_TAG, "onStart")
        // Registered before the view model starts, so a state it posts during its own onStart
        // reaches this observer.
        observeState()
        viewModel.onStart()
        castBarLayout?.onStart()
        miniPlayerLayout?.onStart()
    }

    override fun onStop() {
        super.onStop()
        Logger.d(LOG_TAG, "onStop")
        // Removed first so that no state arriving during the teardown below can show the bar again
        // after it is hidden.
        viewModel.stateLiveData.removeObservers(this)
        miniPlayerLayout?.onStop()
        hideCastBar()
        viewModel.onStop()
        castBarLayout?.onStop()
    }

    override fun onClick(v: View) {
        Logger.d(LOG_TAG, "onClick")
        activity?.apply {
            // Does nothing when the view model has no session manager or the fragment has no
            // activity.
            viewModel.sessionManager?.onCastIconClicked(this)
        }
    }

    private fun observeState() {
        viewModel.stateLiveData.observe(this,
                Observer<CastBarState> {
                    it?.apply {
                        when (it) {
                            // The first four states follow one pattern: each reads its own
                            // UiConfigManager flag and either puts the cast bar into the base
                            // layout and shows it, or hides; for example CONNECTING with its flag
                            // false clears the layout and sets GONE.
                            NO_DEVICE_AVAILABLE -> {
                                Logger.d(LOG_TAG, "NO_DEVICE_AVAILABLE")
                                val config = UiConfigManager.getInstance()
                                if (config.flowCastBarNoDeviceAvailableVisibility) {
                                    createCastBarLayout()
                                    castBarLayout?.apply { addViewToBaseLayout(this) }
                                    showCastBar()
                                } else {
                                    hideCastBar()
                                }
                            }

                            NOT_CONNECTED -> {
                                Logger.d(LOG_TAG, "NOT_CONNECTED")
                                val config = UiConfigManager.getInstance()
                                if (config.flowCastBarNotConnectedVisibility) {
                                    createCastBarLayout()
                                    castBarLayout?.apply { addViewToBaseLayout(this) }
                                    showCastBar()
                                } else {
                                    hideCastBar()
                                }
                            }

                            CONNECTING -> {
                                Logger.d(LOG_TAG, "CONNECTING")
                                val config = UiConfigManager.getInstance()
                                if (config.flowCastBarConnectingVisibility) {
                                    createCastBarLayout()
                                    castBarLayout?.apply { addViewToBaseLayout(this) }
                                    showCastBar()
                                } else {
                                    hideCastBar()
                                }
                            }

                            CONNECTED -> {
                                Logger.d(LOG_TAG, "CONNECTED")
                                val config = UiConfigManager.getInstance()
                                if (config.flowCastBarConnectedVisibility) {
                                    createCastBarLayout()
                                    castBarLayout?.apply { addViewToBaseLayout(this) }
                                    showCastBar()
                                } else {
                                    hideCastBar()
                                }
                            }

                            PLAYING -> {
                                Logger.d(LOG_TAG, "PLAYING")
                                val config = UiConfigManager.getInstance()
                                if (config.flowCastBarPlayingVisibility) {
                                    // With a null status no mini player is created, so if none
                                    // exists the base layout keeps its previous child while the
                                    // bar is still shown; an existing mini player is reused
                                    // without receiving the new status.
                                    viewModel.videoStatus?.let { status ->
                                        createMiniPlayer(status)
                                    }
                                    miniPlayerLayout?.apply { addViewToBaseLayout(this) }
                                    showCastBar()
                                } else {
                                    hideCastBar()
                                }
                            }
                        }
                    }
                }
        )
    }

    /**
     * Clearing first keeps exactly one child in the base layout; the call is skipped before
     * onViewCreated assigns the layout.
     */
    private fun addViewToBaseLayout(view: View) {
        if (this::baseLayout.isInitialized) {
            Logger.d(LOG_TAG, "addViewToBaseLayout")
            baseLayout.removeAllViews()
            baseLayout.addView(view)
        }
    }

    /**
     * The visibility check makes repeated states fire onCastBarShown only once per transition.
     */
    private fun showCastBar() {
        Logger.d(LOG_TAG, "showCastBarFragment")
        if (this::fragmentView.isInitialized) {
            if (fragmentView.visibility != View.VISIBLE) {
                fragmentView.visibility = View.VISIBLE
                viewModel.isCastBarVisible = true
                callback?.onCastBarShown()
            }
        }
    }

    /**
     * Dropping the mini player, clearing children and resetting lastCastBarState happen on every
     * call, even when already hidden; only the visibility change and listener call are guarded.
     */
    private fun hideCastBar() {
        Logger.d(LOG_TAG, "hideCastBarFragment")
        miniPlayerLayout = null
        if (this::baseLayout.isInitialized) {
            baseLayout.removeAllViews()
        }
        viewModel.lastCastBarState = NO_DEVICE_AVAILABLE
        if (this::fragmentView.isInitialized) {
            if (fragmentView.visibility != View.GONE) {
                fragmentView.visibility = View.GONE
                viewModel.isCastBarVisible = false
                callback?.onCastBarHidden()
            }
        }
    }

    private fun createCastBarLayout() {
        // isAdded and a non-null activity are required because the layout is built with the
        // activity as its context.
        if (castBarLayout == null && isAdded) {
            activity?.apply { castBarLayout = CastBarLayout(this) }
        }
    }

    private fun createMiniPlayer(videoStatus: VideoStatus) {
        if (miniPlayerLayout == null && isAdded) {
            activity?.apply { miniPlayerLayout = MiniPlayerLayout(this, videoStatus) }
        }
    }

    /**
     * Reflects whether the bar is shown with either layout, not only the mini player.
     */
    fun isMiniPlayerVisible(): Boolean {
        return viewModel.isCastBarVisible
    }

    /**
     * A fixed dimension resource, returned whatever the current visibility; reading resources
     * needs the fragment to be attached.
     */
    fun getMiniPlayerHeight(): Int {
        return resources.getDimensionPixelOffset(R.dimen.belsario_castbar_height)
    }

    fun setCallback(callback: CastBarVisibilityListener) {
        this.callback = callback
    }

}
