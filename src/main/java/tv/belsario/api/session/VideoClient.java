package tv.belsario.api.session;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;

/**
 * VideoClient is associated with the currently running video. Only one video can play
 * at once (independent of ad playback). The VideoClient provides access to the video's status,
 * which includes the video's state (playing/paused/etc.), as well as the current position and duration.
 *
 * VideoClient also provides basic control of video playback, i.e. pause, resume, stop etc.
 *
 * A video listener can also be added to get updates when a video's state changes.
 *
 */
public class VideoClient {

    // ----------------------------------------------------------------------
    //
    // VideoClient-specific interfaces
    //
    // ----------------------------------------------------------------------

    /**
     * Video status listener
     */
    public interface VideoStatusListener {
        /**
         * Receives new {@link VideoStatus} objects whenever there is a status change. This can be used if you
         * have a lot of UI that needs to update based on the video's status.
         */
        void onVideoStatusUpdated(VideoStatus videoStatus);
    }

    // ----------------------------------------------------------------------
    //
    // Private members
    //
    // ----------------------------------------------------------------------

    private final CopyOnWriteArraySet<VideoStatusListener> mVideoStatusListeners;
    /**
     * Last status passed to listeners, and the base toVideoStatus uses for stream position and
     * duration during an ad pause. It is never null: the constructor sets it, and it is only
     * replaced by a new VideoStatus or by a status already checked for null.
     */
    private VideoStatus mLatestVideoStatus;
    /**
     * Null after tearDown. Every control method checks it, so calls made after teardown do
     * nothing.
     */
    private CurrentVideoModel mVideoModel;

    // ----------------------------------------------------------------------
    //
    // Lifecycle methods
    //
    // ----------------------------------------------------------------------

    // Not an allowed constructor
    private VideoClient() {
        throw new RuntimeException("Must initialize VolumeClient with an instance of CurrentVideoModel");
    }

    /**
     * Constructs a VideoClient for the given video model; access to it is
     * provided via the {@link BelsarioSession}
     * @param videoModel
     */
    VideoClient(CurrentVideoModel videoModel) {
        mVideoStatusListeners = new CopyOnWriteArraySet<>();
        mLatestVideoStatus = new VideoStatus();
        mVideoModel = videoModel;
    }

    // ----------------------------------------------------------------------
    //
    // Video controls
    //
    // ----------------------------------------------------------------------

    /**
     * Plays the current video. If there is no current video, nothing will happen.
     */
    public void play() {
        if (null != mVideoModel) {
            mVideoModel.play();
        }
    }

    /**
     * Pauses the current video. If there is no current video, nothing will happen.
     */
    public void pause() {
        if (null != mVideoModel) {
            mVideoModel.pause();
        }
    }

    /**
     * Seek to a certain position and buffer there
     *
     * @param position Seek position
     */
    public void seek(long position) {
        if (null != mVideoModel) {
            mVideoModel.seek(position);
        }
    }

    /**
     * Stops the current video. After this happens, there will be
     * no more current video.
     */
    public void stop() {
        if (null != mVideoModel) {
            mVideoModel.stop("stop_by_user");
        }
    }

    /**
     * Set the active audio or text tracks that are being played with video
     *
     * @param trackInfoList
     */
    public void setActiveTracks(List<VideoTrackInfo> trackInfoList) {
        if (null != mVideoModel) {
            mVideoModel.setActiveTracks(trackInfoList);
        }
    }

    // ----------------------------------------------------------------------
    //
    // Video status methods
    //
    // ----------------------------------------------------------------------

    /**
     * Get videoStatus
     * @return VideoStatus
     */
    public VideoStatus getVideoStatus() {
        // Without a current video, the cached status is replaced by a fresh empty one, so values
        // from a finished video are not returned. With a video, the last received status is
        // returned as is. That stays the initial empty status until a listener is added, because
        // only then is the receiver registered.
        if (null == mVideoModel || null == mVideoModel.getCurrentVideo()) {
            // No current video model, return a new VideoStatus object
            mLatestVideoStatus = new VideoStatus();
        }
        return mLatestVideoStatus;
    }

    /**
     * Adds a video status listener. If no listener is added, then the video status
     * will not update (as if there is no current video). mSyncMessageReceiver is added
     * to the VideoModel only once, i.e. only when the very first listener is added.
     * @param statusListener
     */
    public void addVideoStatusListener(VideoStatusListener statusListener) {
        // The shared receiver is registered only when the set goes from empty to one listener.
        // Adding the same listener twice has no effect, because the set ignores duplicates.
        if (mVideoStatusListeners.isEmpty()) {
            if (null != mVideoModel) {
                mVideoModel.addReceiver(mSyncMessageReceiver);
            }
        }
        mVideoStatusListeners.add(statusListener);
    }

    /**
     * Removes a listener that was added. mSyncMessageReceiver is removed
     * from the VideoModel only when no listeners are left.
     * @param statusListener
     */
    public void removeVideoStatusListener(VideoStatusListener statusListener) {
        // Removing before checking for empty means the receiver is unregistered exactly when the
        // last listener leaves. Removing a listener that was never added also unregisters it if
        // the set is empty.
        mVideoStatusListeners.remove(statusListener);
        if (mVideoStatusListeners.isEmpty()) {
            if (null != mVideoModel) {
                mVideoModel.removeReceiver(mSyncMessageReceiver);
            }
        }
    }

    // ----------------------------------------------------------------------
    //
    // Package methods
    //
    // ----------------------------------------------------------------------

    void tearDown() {
        // After this, control calls do nothing and the receiver gets no further messages from
        // the video model.
        mVideoStatusListeners.clear();
        if (null != mVideoModel) {
            mVideoModel.removeReceiver(mSyncMessageReceiver);
        }
        mVideoModel = null;
    }

    // ----------------------------------------------------------------------
    //
    // Handle the sync channel messages (e.g. VIDEO_STATUS)
    //
    // ----------------------------------------------------------------------

    private SyncMessageEmitter.SyncMessageReceiver mSyncMessageReceiver = new SyncMessageEmitter.SyncMessageReceiver() {
        @Override
        public void onReceive(final SyncMessage message) {
            // Conversion and notification run on the UI thread, so mLatestVideoStatus is read and
            // replaced there and listeners are always called there.
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    // Convert message to VideoStatus
                    VideoStatus videoStatus =
                            VideoStatusHelper.toVideoStatus(message, mLatestVideoStatus);
                    // Null means the message was not a VideoStatusMessage. Such messages are
                    // ignored and the cached status is kept.
                    if (null != videoStatus) {
                        onVideoStatusUpdated(videoStatus);
                    }
                }
            });
        }
    };

    // When video status is updated, notify all listeners
    private void onVideoStatusUpdated(VideoStatus videoStatus) {
        mLatestVideoStatus = videoStatus;
        // CopyOnWriteArraySet iterates over a snapshot, so a listener may add or remove listeners
        // during this loop without a ConcurrentModificationException.
        for (VideoStatusListener videoStatusListener : mVideoStatusListeners) {
            if (null != videoStatusListener) {
                videoStatusListener.onVideoStatusUpdated(videoStatus);
            }
        }
    }


}
