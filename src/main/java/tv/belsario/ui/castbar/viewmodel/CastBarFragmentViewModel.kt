/*
 * Turns the casting session's integer state and the remote player's state into a CastBarState for
 * the cast bar. It publishes that state through stateLiveData only when it differs from
 * lastCastBarState. onStart registers for session callbacks and replays the current session state,
 * and onStop detaches both listeners. Session state 4 attaches a video status listener and replays
 * the current status, which then moves the bar between PLAYING and CONNECTED. States 1 and 2
 * detach that listener.
 */
package tv.belsario.ui.castbar.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import tv.belsario.api.BelsarioContext
import tv.belsario.api.session.SessionStateListener
import tv.belsario.api.session.VideoClient
import tv.belsario.api.session.VideoStatus
import tv.belsario.api.session.BelsarioSessionManager
import tv.belsario.utils.Logger

/**
 * Manages the state of the cast bar
 */

class CastBarFragmentViewModel : ViewModel(), SessionStateListener, VideoClient.VideoStatusListener {

    private val LOG_TAG = "VZBSDK_CastBarFragmentViewModel"

    var sessionManager : BelsarioSessionManager? =null
    var isCastBarVisible : Boolean = false
    /**
     * Starting at NO_DEVICE_AVAILABLE means an initial session state of 1 emits nothing, so
     * stateLiveData holds no value until a different state arrives.
     */
    var lastCastBarState : CastBarState = CastBarState.NO_DEVICE_AVAILABLE
    private val _stateLiveData = MutableLiveData<CastBarState>()
    val stateLiveData: LiveData<CastBarState> = _stateLiveData

    /**
     * Written only by onVideoStatusUpdated, including null, and never cleared when the listener is
     * removed.
     */
    var videoStatus : VideoStatus? = null

    fun onStart() {
        Logger.d(LOG_TAG, "onStart")
        // Re-read on each onStart; onStop removes listeners from whatever this field holds then,
        // so onStart and onStop calls should pair up.
        sessionManager = BelsarioContext.getInstance().sessionManager
        sessionManager?.addSessionStateListener(this)
        // without a session manager the state is treated as "no devices available"
        onSessionStateChanged(if (sessionManager !== null) sessionManager!!.sessionState else 1)
    }

    fun onStop() {
        Logger.d(LOG_TAG, "onStop")
        sessionManager?.removeSessionStateListener(this)
        removeVideoStatusListener()
    }

    /**
     * Session State Listener Callbacks to update the cast bar based on current session state
     */
    override fun onSessionStateChanged(newState: Int) {
        Logger.d(LOG_TAG, "onSessionStateChanged newState = $newState")
        // The equality guards make repeated callbacks emit once: two calls with 3 publish
        // CONNECTING a single time.
        when (newState) {
            2 -> {
                if (lastCastBarState != CastBarState.NOT_CONNECTED) {
                    removeVideoStatusListener()
                    _stateLiveData.value = CastBarState.NOT_CONNECTED
                    lastCastBarState = CastBarState.NOT_CONNECTED
                }
            }
            3 -> {
                if (lastCastBarState != CastBarState.CONNECTING) {
                    _stateLiveData.value = CastBarState.CONNECTING
                    lastCastBarState = CastBarState.CONNECTING
                }
            }
            4 -> {
                if (lastCastBarState != CastBarState.CONNECTED) {
                    _stateLiveData.value = CastBarState.CONNECTED
                    lastCastBarState = CastBarState.CONNECTED
                }
                // Runs on every state-4 callback, not only on the transition, and replays the
                // current video status, which can switch the bar straight to PLAYING.
                addVideoStatusListener()
            }
            1 -> {
                if (lastCastBarState != CastBarState.NO_DEVICE_AVAILABLE) {
                    removeVideoStatusListener()
                    _stateLiveData.value = CastBarState.NO_DEVICE_AVAILABLE
                    lastCastBarState = CastBarState.NO_DEVICE_AVAILABLE
                }
            }
            else -> {
            }
        }
    }

    private fun addVideoStatusListener() {
        Logger.d(LOG_TAG, "VideoStatusListener Added")
        sessionManager?.currentSession?.videoClient?.addVideoStatusListener(this)
        // If the manager, session or client is null, null is passed, which matches no branch, so
        // the bar stays CONNECTED.
        onVideoStatusUpdated(if (sessionManager !== null && sessionManager!!.currentSession !== null && sessionManager!!.currentSession!!.videoClient !== null) sessionManager!!.currentSession!!.videoClient.videoStatus else null)
    }

    private fun removeVideoStatusListener() {
        Logger.d(LOG_TAG, "VideoStatusListener Removed")
        // The client is found through currentSession at call time, so removal targets whichever
        // session is current then.
        sessionManager?.currentSession?.videoClient?.removeVideoStatusListener(this)
    }

    override fun onVideoStatusUpdated(videoStatus: VideoStatus?) {
        Logger.d(LOG_TAG, "onVideoStatusUpdated playerState = ${videoStatus?.playerState}")

        // Stored before branching, so ignored states such as null or 0 still replace the previous
        // status.
        this.videoStatus = videoStatus

        // player states 1..5 show the cast bar as playing, 6..8 as connected, anything else is ignored
        when (videoStatus?.playerState) {
            2,
            3,
            4,
            5,
            1 -> {

                // Going from CONNECTED with playerState 3 emits PLAYING once; a following 4 emits
                // nothing.
                if (lastCastBarState != CastBarState.PLAYING) {
                    lastCastBarState = CastBarState.PLAYING
                    _stateLiveData.value = CastBarState.PLAYING
                }
            }
            8,
            7,
            6 -> {

                // Player states 6 to 8 drop the bar from PLAYING back to CONNECTED while the
                // session stays connected.
                if (lastCastBarState != CastBarState.CONNECTED) {
                    _stateLiveData.value = CastBarState.CONNECTED
                    lastCastBarState = CastBarState.CONNECTED
                }
            }
        }
    }
}
