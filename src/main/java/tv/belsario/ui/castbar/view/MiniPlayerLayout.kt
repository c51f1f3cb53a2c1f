/*
 * A cast mini-player bar that mirrors a remote video status: it shows the thumbnail, title,
 * subtitle and progress, and has a play, pause or stop button. The constructor runs init, which
 * binds the child views before applyAttributeSet styles them. It then initializes the
 * activity-scoped view model and subscribes to its status LiveData. Each emitted status passes
 * through updateView and then updateButtonState, which keep last-seen values to skip redundant
 * work. Clicks send commands through the view model's video client and update the local isPlaying
 * flag at once. The host calls onStop to detach the observers.
 */
package tv.belsario.ui.castbar.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import tv.belsario.R
import tv.belsario.api.session.VideoClient
import tv.belsario.api.session.VideoStatus
import tv.belsario.sdkutils.UiUtils
import tv.belsario.ui.castbar.viewmodel.MiniPlayerLayoutViewModel
import tv.belsario.ui.config.UiConfigManager
import tv.belsario.utils.ICommandCallback
import tv.belsario.utils.Logger
import tv.belsario.utils.BelsarioError

class MiniPlayerLayout : RelativeLayout {

    /**
     * Created on first access, in init, so activity must already be assigned, which the
     * constructor does first. The cast requires a FragmentActivity, and every layout in the same
     * activity shares this instance.
     */
    private val viewModel: MiniPlayerLayoutViewModel by lazy {
        ViewModelProviders.of(activity as FragmentActivity).get(MiniPlayerLayoutViewModel::class.java)
    }

    private lateinit var activity: Context
    private lateinit var baseView: RelativeLayout
    private lateinit var thumbnailView: ImageView
    private lateinit var titleLabelView: TextView
    private lateinit var subtitleLabelView: TextView
    private lateinit var playbackButton: ImageView
    private lateinit var progressBar: ProgressBar
    /**
     * Starts empty, so the first non-empty URL triggers a load. It is updated only after a
     * non-empty URL is handed to loadImageURL.
     */
    private var lastThumbnailUrl: String
    /**
     * Together with wasAdPlaying, this lets updateButtonState act only when the player state or
     * the ad flag differs from the previous call.
     */
    private var lastPlayerState: Int = 0
    private var wasAdPlaying = false
    private var isPlaying: Boolean = false
    private var isStreamLive: Boolean = false
    private lateinit var videoStatus: VideoStatus

    // TypedArray styled parameters - with defaults
    private var miniPlayerThumbnailFallback : Drawable? = null
    /**
     * Stays -1 when the theme attribute is absent, and is passed to viewModel.getScaleType as is.
     */
    private var scaleType: Int = -1

    /**
     * Constructs a {@link MiniPlayerLayout} showing the given video status.
     */
    constructor (activity: Context, videoStatus: VideoStatus) : super(activity) {
        this.activity = activity
        this.videoStatus = videoStatus
        lastThumbnailUrl = ""
        init()
    }

    private fun init() {
        Logger.d(LOG_TAG, "init")
        // Inflates into this layout, so the findViewById calls below search its own children.
        LayoutInflater.from(activity).inflate(R.layout.vzb_mini_player, this)
        baseView = findViewById(R.id.mini_player_root)
        thumbnailView = findViewById(R.id.thumbnail_view)
        titleLabelView = findViewById(R.id.title_view)
        subtitleLabelView = findViewById(R.id.subtitle_view)
        playbackButton = findViewById(R.id.button)
        progressBar = findViewById(R.id.progress_bar)
        // Must follow the view lookups, because it applies text appearances to the label views.
        applyAttributeSet()
        viewModel.init()
        observeLiveData()
        // Set before updateButtonState, because setPlayPauseIcon reads isStreamLive to choose the
        // icon.
        isStreamLive = videoStatus.isStreamLive
        updateView(videoStatus)
        updateButtonState(videoStatus.playerState, videoStatus.isAdPlaying)
        playbackButton.setOnClickListener(createPlaybackButtonClickListener())
    }

    private fun observeLiveData() {
        viewModel.videoStatusLiveData
            .observe((context as LifecycleOwner), object : Observer<VideoStatus?> {
                override fun onChanged(videoStatus: VideoStatus?) {
                    // Assumes the LiveData never emits null; a null value would throw here.
                    isStreamLive = videoStatus!!.isStreamLive
                    updateView(videoStatus)
                    updateButtonState(videoStatus.playerState, videoStatus.isAdPlaying)
                }
            })
    }

    private fun updateView(videoStatus: VideoStatus) {
        Logger.d(LOG_TAG, "updateView")
        val thumbnailUrl: String = viewModel.getThumbnailUrl(videoStatus)
        // Set Image
        if (thumbnailUrl != lastThumbnailUrl) {
            // Shows the fallback first so a stale image is not left while the new one loads. If
            // the new URL is empty, the fallback stays and lastThumbnailUrl keeps its old value.
            thumbnailView.setImageDrawable(miniPlayerThumbnailFallback)
            if (!TextUtils.isEmpty(thumbnailUrl)) {
                loadImageURL(thumbnailUrl, thumbnailView)
                thumbnailView.setScaleType(viewModel.getScaleType(scaleType))
                lastThumbnailUrl = thumbnailUrl
            }
        }

        // Set Title Label
        titleLabelView.setText(viewModel.getTitleText(activity))

        // Set Sub Title Label
        subtitleLabelView.setText(viewModel.getSubTitleText(activity))

        // Set Progress bar state
        progressBar.max = viewModel.getStreamDuration(videoStatus)
        progressBar.progress = viewModel.getStreamPosition(videoStatus)
    }

    /**
     * Loads an image asynchronously into the view, falling back to the thumbnail fallback on failure.
     */
    private fun loadImageURL(url: String, view: ImageView) {
        Logger.d(LOG_TAG, "loadImageURL with url = " + url)
        if (!TextUtils.isEmpty(url)) {
            // The bitmap arrives through the callback later. On failure the view returns to the
            // themed fallback drawable.
            UiUtils.getImageAsync(url, object : ICommandCallback<Bitmap> {
                override fun onSuccess(result: Bitmap) {
                    view.setImageBitmap(result)
                }

                override fun onFailure(error: BelsarioError) {
                    view.setImageDrawable(miniPlayerThumbnailFallback)
                    Logger.w(LOG_TAG, "image load failed")
                }
            })
        }
    }

    /**
     * Updates the button state based on the current player state of the remote device
     */
    private fun updateButtonState(playerState: Int, adPlaying: Boolean) {
        Logger.d(LOG_TAG, "updateButtonState adPlaying = $adPlaying playerState = $playerState")
        // Example: the state goes from 2 with no ad to 2 with an ad. The ad flag changed, so the
        // button is disabled and keeps the pause icon.
        if (lastPlayerState != playerState || wasAdPlaying != adPlaying) {
            when (playerState) {
                // States 2 and 3 keep the control usable, and setPlaybackButtonState treats only 2
                // as playing.
                2, 3 -> {
                    setPlaybackButtonState(playerState, adPlaying)
                }
                else -> {
                    // Any other state disables the button and forces the play icon, since
                    // isPlaying becomes false.
                    playbackButton.setEnabled(false)
                    isPlaying = false
                    setPlayPauseIcon() // Set to Play icon
                }
            }
            wasAdPlaying = adPlaying
            lastPlayerState = playerState
        }
    }

    private fun setPlaybackButtonState(playerState: Int, adPlaying: Boolean) {
        Logger.d(LOG_TAG, "setPlaybackButtonState")
        playbackButton.setEnabled(!adPlaying)
        // 2 is the playing state
        isPlaying = (2 == playerState)
        setPlayPauseIcon()
    }

    private fun setPlayPauseIcon() {
        // A live stream whose configured type is "stop" always gets the stop icon, whatever
        // isPlaying is. Every other case shows pause while playing and play otherwise.
        val resourceId =
            if (isStreamLive && UiConfigManager.getInstance().getPlayActionButtonTypeForLiveContent() == "stop") {
                R.drawable.cast_ic_mini_controller_stop
            } else if (isStreamLive && UiConfigManager.getInstance()
                    .getPlayActionButtonTypeForLiveContent() == "playpause"
            ) {
                if (isPlaying) R.drawable.cast_ic_mini_controller_pause
                else R.drawable.cast_ic_mini_controller_play
            } else {
                if (isPlaying) R.drawable.cast_ic_mini_controller_pause
                else R.drawable.cast_ic_mini_controller_play
            }

        playbackButton.setImageResource(resourceId)

        Logger.d(LOG_TAG, "setPlaybackButtonState resourceId: $resourceId")
    }

    private fun createPlaybackButtonClickListener(): OnClickListener {
        Logger.d(LOG_TAG, "createPlaybackButtonClickListener")
        return object : OnClickListener {
            override fun onClick(it: View) {
                val uiConfig = UiConfigManager.getInstance()
                val videoClient = viewModel.videoClient
                if (videoClient != null) {
                    if (isStreamLive) {
                        // Live content with type "playpause" and the disable flag set ignores
                        // clicks. A live type other than "stop" or "playpause" also does nothing.
                        // A null client makes the click a no-op.
                        if (!(uiConfig.getPlayActionButtonTypeForLiveContent() == "playpause" && uiConfig.disablePlayPauseButtonForLiveContentCastBar())) {
                            when (uiConfig.getPlayActionButtonTypeForLiveContent()) {
                                "stop" -> videoClient.stop()
                                "playpause" -> handlePlayPause(videoClient)
                            }
                        }
                    } else handlePlayPause(videoClient)
                }
            }
        }
    }

    /**
     * The flag and icon flip at once, without waiting for the remote device. A later status
     * corrects them only if the player state or ad flag changed since the last update.
     */
    private fun handlePlayPause(it: VideoClient) {
        if (isPlaying) {
            it.pause()
            isPlaying = false
            setPlayPauseIcon() // Set to Play icon
        } else {
            it.play()
            isPlaying = true
            setPlayPauseIcon() // Set to Pause icon
        }
    }

    fun applyAttributeSet() {
        Logger.d(LOG_TAG, "applyAttributeSet")

        // The AttributeSet is null, so the values come only from the given default style resource.
        val obtainedStyle = activity.obtainStyledAttributes(null, R.styleable.VZBCastBar, 0, R.style.Widget_Belsario_Futura_BelsarioCastBar)

        miniPlayerThumbnailFallback = obtainedStyle.getDrawable(R.styleable.VZBCastBar_vzb_castBarPlayingThumbnailFallback)
        // Resource id 0 is used when the attribute is missing.
        val titleLabelStyle = obtainedStyle.getResourceId(R.styleable.VZBCastBar_vzb_castBarPlayingTitleLabelStyle, 0)
        TextViewCompat.setTextAppearance(titleLabelView, titleLabelStyle)
        val subtitleLabelStyle = obtainedStyle.getResourceId(R.styleable.VZBCastBar_vzb_castBarPlayingSubtitleLabelStyle, 0)
        TextViewCompat.setTextAppearance(subtitleLabelView, subtitleLabelStyle)
        scaleType = obtainedStyle.getInt(R.styleable.VZBCastBar_vzb_castBarPosterImageScaleType, -1)

        // Recycled only after every attribute has been read, since the TypedArray must not be used
        // afterwards.
        obtainedStyle.recycle()
    }

    /**
     * Lifecycle callbacks for this layout.
     */
    fun onStart() {
        // Only logs; nothing here re-registers the observer that onStop removes.
        Logger.d(LOG_TAG, "onStart")
    }

    fun onStop() {
        Logger.d(LOG_TAG, "onStop")
        // Stops observing the activity-scoped status, then forwards the stop to the shared view
        // model.
        viewModel.videoStatusLiveData.removeObservers(context as LifecycleOwner)
        viewModel.onStop()
    }

    companion object {
        /**
         * Prefixes the class name with the SDK tag used by Logger.
         */
        private const val LOG_TAG = "VZBSDK_" + "MiniPlayerLayout"
    }
}
