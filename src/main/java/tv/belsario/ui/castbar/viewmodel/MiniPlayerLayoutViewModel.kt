/*
 * Keeps a mini player in step with the current cast session's video status and turns that status
 * into the text, image and progress values the player shows. After init() looks up the session's
 * VideoClient and registers this object as its listener, each status update whose playerState is
 * not 0 is pushed into videoStatusLiveData for observers. onStop() or removeVideoStatusListener()
 * unregisters it again. Title, subtitle and thumbnail come first from the shared
 * CurrentVideoModel, and an empty title or subtitle is replaced by a casting-to message naming the
 * target screen.
 */
package tv.belsario.ui.castbar.viewmodel

import android.content.Context
import android.widget.ImageView

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import tv.belsario.R
import tv.belsario.api.BelsarioContext
import tv.belsario.api.session.VideoClient
import tv.belsario.api.session.VideoStatus
import tv.belsario.api.session.BelsarioSessionManager
import tv.belsario.model.session.video.CurrentVideoModel
import tv.belsario.utils.Logger

class MiniPlayerLayoutViewModel : ViewModel(),
    VideoClient.VideoStatusListener {


    private val LOG_TAG = "VZBSDK_MiniPlayerViewModel"

    private var sessionManager: BelsarioSessionManager? = null
    /**
     * Null when there is no current session or it has no video client. Every listener call goes
     * through ?. so it then does nothing.
     */
    var videoClient: VideoClient? = null

    private val _videoStatusLiveData = MutableLiveData<VideoStatus>()
    val videoStatusLiveData: LiveData<VideoStatus> = _videoStatusLiveData

    fun init() {
        Logger.d(LOG_TAG,  "init")

        val vzbContext = BelsarioContext.getInstance()
        sessionManager = vzbContext.sessionManager
        val belsarioSession = sessionManager?.currentSession
        videoClient = belsarioSession?.videoClient
        addVideoStatusListener()
    }

    private fun addVideoStatusListener() {
        Logger.d(LOG_TAG, "VideoStatusListener Added")
        videoClient?.addVideoStatusListener(this)
    }

    fun onStop() {
        removeVideoStatusListener()
    }

    fun removeVideoStatusListener() {
        Logger.d(LOG_TAG, "VideoStatusListener Removed")
        videoClient?.removeVideoStatusListener(this)
    }

    override fun onVideoStatusUpdated(videoStatus: VideoStatus) {
        Logger.d(LOG_TAG, "onVideoStatusUpdated")
        // Updates with playerState 0 are dropped, so observers keep the last non-zero status.
        // LiveData.setValue is only valid on the main thread.
        if (videoStatus.playerState != 0)
            _videoStatusLiveData.value = videoStatus
    }

    fun getThumbnailUrl(videoStatus: VideoStatus) : String {
        val currentVideoModel = CurrentVideoModel.getInstance()
        val currentVideo = currentVideoModel.currentVideo
        // The current video's image URL wins. The status image is used only when there is no
        // current video or its imageURL is null.
        return currentVideo?.imageURL ?: videoStatus.imageUrl

    }

    /**
     * A null title, or no current video, returns null. An empty title returns the casting-to
     * message instead.
     */
    fun getTitleText(context: Context): String? {
        val currentVideoModel = CurrentVideoModel.getInstance()
        val currentVideo = currentVideoModel.currentVideo
        if (currentVideo?.title != null) {
            if (currentVideo.title!!.isEmpty()) {
                return getCastingToMessage(context)
            }
        }
        return currentVideo?.title
    }

    fun getSubTitleText(context: Context): String? {
        val currentVideoModel = CurrentVideoModel.getInstance()
        val currentVideo = currentVideoModel.currentVideo
        // When the title is empty it already shows the casting message, so the subtitle is blanked
        // and the message appears only once.
        if (currentVideo?.title != null) {
            if (currentVideo.title!!.isEmpty()) {
                return ""
            }
        }

        // An empty subtitle under a non-empty or null title gets the casting message. A null
        // subtitle is returned as null.
        if (currentVideo?.subTitle != null) {
            if (currentVideo.subTitle!!.isEmpty()) {
                return getCastingToMessage(context)
            }
        }
        return currentVideo?.subTitle
    }

    fun getCastingToMessage(context: Context): String {
        Logger.d(LOG_TAG, "getCastingToMessage")

        val currentSession = sessionManager?.currentSession
        val screenInfo = currentSession?.belsarioScreen?.screenInfo
        // "TV" is used when there is no session, no screen info, or a null friendly name.
        var deviceFriendlyName = "TV"
        if (screenInfo != null) {
            deviceFriendlyName = screenInfo.friendlyName ?: "TV"
        }
        return context.resources.getString(R.string.belsario_casting_to, deviceFriendlyName)
    }

    fun getStreamDuration(videoStatus: VideoStatus) : Int {
        // Live streams report 1 instead of a real duration. For other streams toInt() drops any
        // fraction.
        return if (videoStatus.isStreamLive) 1 else videoStatus.streamDuration.toInt()
    }

    fun getStreamPosition(videoStatus: VideoStatus) : Int {
        // Live streams also report position 1, so progress reads 1 of 1.
        return if (videoStatus.isStreamLive) 1 else videoStatus.streamPosition.toInt()
    }

    /**
     * Only 0 to 3 are mapped. Any other value, negative ones included, falls back to FIT_CENTER,
     * the same as 3.
     */
    fun getScaleType(scaleTypeIndex : Int): ImageView.ScaleType {
        return when (scaleTypeIndex) {
            0 -> ImageView.ScaleType.CENTER
            1 -> ImageView.ScaleType.CENTER_CROP
            2-> ImageView.ScaleType.CENTER_INSIDE
            3 -> ImageView.ScaleType.FIT_CENTER
            else -> ImageView.ScaleType.FIT_CENTER
        }
    }

}
