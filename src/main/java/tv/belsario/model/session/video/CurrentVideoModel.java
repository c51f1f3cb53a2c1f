/*
 * Keeps one process-wide model with three video slots: the video the app has requested, a pending
 * cast-icon video, and the video reported as playing on the connected screen device. When the
 * device state changes, the model registers as a receiver on the device's sync video client. It
 * seeds the current video from the device's state and auto-starts the requested video if it
 * differs. start fetches stream info and then posts to StartVideoTransaction; play, pause, seek
 * and track calls are forwarded to the device controller. Incoming sync messages update or clear
 * the current video and are re-emitted to this emitter's own receivers. fetchVideoInfo completes
 * partial video info asynchronously.
 */
package tv.belsario.model.session.video;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.VisibleForTesting;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.BelsarioContext;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.services.sync.extensions.stateful.SyncMessageState;
import tv.belsario.model.controllers.services.sync.extensions.stateful.SyncStatefulExtension;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Tracks the video requested by the app and the video currently playing
 * on the connected screen device, and forwards video control calls to it.
 */
public class CurrentVideoModel extends SyncMessageEmitter
        implements SyncMessageEmitter.SyncMessageReceiver {

    /**
     * Taken from the runtime class, so a subclass would log under its own name.
     */
    private final String LOG_TAG = getClass().getSimpleName();

    /**
     * Created on the first getInstance call and then reused for the rest of the process.
     */
    private static CurrentVideoModel currentVideoModel;

    private VideoInfo requestedVideoInfo;
    private long requestedVideoPosition;
    /**
     * A pending video that only becomes the requested video through
     * switchCastIconVideoToRequestedVideo.
     */
    private VideoInfo requestedCastIconVideoInfo;
    private long requestedCastIconPosition;
    /**
     * Reset to false whenever setRequestedVideo or the switch, save or clear methods replace the
     * requested video. The auto-start path in this class does not read it.
     */
    private boolean requestedVideoShouldNotAutoPlay;

    /**
     * Null whenever nothing is known to be playing; clearCurrentVideo also sets the position to 0.
     */
    private VideoInfo currentVideoInfo;
    private long currentVideoPosition;


    /**
     * The device whose sync video client has this model as a receiver; null means no device is
     * registered.
     */
    private DeviceInstance connectedDevice;

    /**
     * Not final, so tests can swap it through test_setStartVideoTransaction.
     */
    private StartVideoTransaction startVideoTransaction = new StartVideoTransaction(this);


    public static CurrentVideoModel getInstance() {
        if (null == currentVideoModel) {
            currentVideoModel = new CurrentVideoModel();
        }
        return currentVideoModel;
    }

    // Reacts only to DeviceState.DISCONNECTED and DeviceState.SCREEN_CONNECTED
    public void onConnectedDeviceStateChange() {

        CurrentDeviceModel.DeviceState deviceState = CurrentDeviceModelFactory.getInstance().getSelectedDeviceState();
        DeviceInstance selectedDeviceInfo = CurrentDeviceModelFactory.getInstance().getConnectedScreenDevice();

        // Any other device state returns without touching the model.
        if ((deviceState == CurrentDeviceModel.DeviceState.DISCONNECTED) || (deviceState == CurrentDeviceModel.DeviceState.SCREEN_CONNECTED)) {
            Logger.d(LOG_TAG, "onConnectedDeviceStateChange");

            DeviceInstance existingConnectedDevice = getCurrentDevice();

            // If the same device is already registered, it is skipped, so addReceiver is not
            // called twice for one client.
            if ((existingConnectedDevice != null)
                && existingConnectedDevice.equals(selectedDeviceInfo)) {
                // Same device is already registered; nothing to do.
            } else {

                if (null != selectedDeviceInfo) {
                    // The old device is torn down first: its receiver is removed, its current
                    // video is emitted as STOPPED_ON_DISCONNECT and then cleared, before the new
                    // device is stored.
                    if (null != existingConnectedDevice) {
                        // Unregister the existing 'old' device
                        onDeviceDisconnected();
                    }
                    // Register the new device
                    setCurrentDevice(selectedDeviceInfo);
                    DeviceInstance connectedDevice = getCurrentDevice();

                    // Check if a video is already playing when the connected change occurs
                    connectedDevice.mDeviceController.getSyncVideoClient().addReceiver(this);
                    // Reading the device's state requires its sync video client to be a
                    // SyncStatefulExtension; any other type throws ClassCastException at the cast.
                    if (connectedDevice.mDeviceController.isVideoPlaying()) {
                        Logger.d(LOG_TAG, String.format("[%s] VIP on device", connectedDevice.mFriendlyName));
                        SyncMessageState state = ((SyncStatefulExtension) connectedDevice.mDeviceController.getSyncVideoClient()).getState();
                        // Seeds the current video from what the device is already playing, so the
                        // auto-start check below can compare against it.
                        updateCurrentVideo(state.mGUID, state.mTitle, state.mImageURL, state.mIsLive, state.mVideoPosition);
                    } else {
                        Logger.d(LOG_TAG, String.format("[%s] NO VIP on device", connectedDevice.mFriendlyName));
                    }


                    // Autoplay of the requestedVideo
                    VideoInfo requestedVideo = getRequestedVideo();
                    VideoInfo currentVideo = getCurrentVideo();

                    // If the requested video is not the same as current video playing on device
                    if ((null != requestedVideo) && ((null == currentVideo) || !currentVideo.getGUID().equals(requestedVideo.getGUID()))) {
                        Logger.v(LOG_TAG, String.format("Starting video from model: [\"%s\" %s on %s",
                                requestedVideo.getTitle(),
                                String.valueOf(getRequestedVideoPosition()),
                                selectedDeviceInfo.mFriendlyName));
                        // Passing false means a transaction already in progress is not cancelled,
                        // and the log marks the source as FROM MODEL.
                        start(new ICommandCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean result) {
                                Logger.v(LOG_TAG, "Start video from model success");
                            }
                            @Override
                            public void onFailure(BelsarioError error) {
                                Logger.e(LOG_TAG, "Start video from model failure");
                            }
                        }, false);
                    }
                } else {
                    // A disconnect state with no selected device unregisters whatever device is
                    // currently held.
                    onDeviceDisconnected();
                }
            }
        }
    }

    /**
     * Does nothing when no device is registered.
     */
    public void onDeviceDisconnected() {
        DeviceInstance connectedDevice = getCurrentDevice();
        if (null != connectedDevice) {
            // A missing controller only skips receiver removal; the stop message and clearing
            // still happen.
            if (null != connectedDevice.mDeviceController) {
                connectedDevice.mDeviceController.getSyncVideoClient().removeReceiver(this);
            }
            // Video status stopped on disconnect
            VideoInfo currentVideo = getCurrentVideo();
            if (null != currentVideo) {
                VideoStatusMessage msg = new VideoStatusMessage();
                msg.setGUID(currentVideo.getGUID());
                msg.setVideoStatus("STOPPED_ON_DISCONNECT");
                emit(msg);
            }
            clearCurrentVideo();
            setCurrentDevice(null);
        }
    }

    // region Video Play Control APIS
    public void start(ICommandCallback<Boolean> callback) {
        // The public entry point cancels any previous transaction; its log label is FROM UI.
        start(callback, true);
    }

    private void start(final ICommandCallback<Boolean> callback, final boolean cancelPreviousTransaction) {
        DeviceInstance device = getCurrentDevice();
        // With no device, control falls through to the synchronous failure callback at the end.
        if (null != device) {
            // The device's screen type chooses which stream info is fetched.
            ScreenType screenType = device.getDeviceType().getScreenType();

            // Step 1
            // Get the video to start - requestedVideo
            // ----------------------------------------------------------------------------
            final VideoInfo requestedVideo = getRequestedVideo();
            VideoInfo currentVideo = getCurrentVideo();

            // Step 2
            // Incoming transaction is valid only if
            // 1. requestedVideo is not null
            // 2. requestedVideo is not same as currentVideo on screen
            // ----------------------------------------------------------------------------
            if ((null != requestedVideo) && ((null == currentVideo) || (!currentVideo.getGUID().equalsIgnoreCase(requestedVideo.getGUID())))) {

                String requestedVideoTitle = requestedVideo.getTitle();
                String currentVideoTitle = null != currentVideo ? currentVideo.getTitle() : "N/A";
                String transactionSource = cancelPreviousTransaction ? "FROM UI" : "FROM MODEL";

                Logger.v(LOG_TAG, String.format("Transaction [*]: %s - fetching stream info \n\tRequestedVideo = %s\n\tCurrentVideo = %s",
                        transactionSource, requestedVideoTitle, currentVideoTitle));

                // Step 3
                // Fetch the stream info for the incoming transaction
                // ----------------------------------------------------------------------------
                requestedVideo.fetchStreamInfo(screenType, new ICommandCallback<VideoStreamInfo>() {
                    @Override
                    public void onSuccess(VideoStreamInfo result) {
                        // Step 4
                        // Post the StartVideoRequest to StartVideoTransaction's queue
                        // ----------------------------------------------------------------------------
                        startVideoTransaction.execute(new ICommandCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean value) {
                                // The current video is re-read when the transaction completes, so
                                // STARTED is emitted for whatever is current at that moment. If
                                // nothing is current, no message is sent, but the caller still
                                // gets success.
                                VideoInfo currentVideo = getCurrentVideo();
                                if (null != currentVideo) {
                                    VideoStatusMessage msg = new VideoStatusMessage();
                                    msg.setGUID(currentVideo.getGUID());
                                    msg.setIsLive(currentVideo.isLive());
                                    msg.setVideoStatus("STARTED");
                                    emit(msg);
                                }
                                if (null != callback)
                                    callback.onSuccess(value);
                            }
                            @Override
                            public void onFailure(BelsarioError error) {
                                if (null != callback)
                                    callback.onFailure(error);
                            }
                        }, cancelPreviousTransaction);
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        Log.w("VZBSDK", "WARNING - Could not fetch streaminfo for %@. Will try to play on phone by default." + requestedVideo);
                        Logger.w("VZBSDK", "WARNING - Could not fetch streaminfo for %@. Will try to play on phone by default." + requestedVideo);

                        // When the stream info fetch fails, no transaction is posted and only the
                        // caller's callback hears about it.
                        if (null != callback)
                            callback.onFailure(error);
                    }
                });
                // Results now arrive only through the asynchronous callbacks; returning here skips
                // the synchronous failure below.
                return;

            } else {
                Logger.e(LOG_TAG, "start: Error - Requesting video\n" + requestedVideo + "\nCurrentVideo " + currentVideo + "\n");
            }
        } else {
            Logger.e(LOG_TAG, "start: Error - connectedDevice is null");
        }
        // Reached when there is no device, no requested video, or the requested video already
        // matches the current one.
        if (null != callback)
            callback.onFailure(BelsarioError.newError(""));
    }

    /**
     * Implicit stop local aka not called on screen.
     *
     * @return true if a current video was stopped
     */
    public boolean stop() {
        // Returns the same result as stop with the reason "stop_implicit".
        if (stop("stop_implicit")) {
            return true;
        }
        return false;
    }

    /**
     * Returns false only when there is no current video. Otherwise INTERRUPTED is emitted and the
     * video is cleared locally, even if no device or controller is available.
     */
    public boolean stop(String reason) {
        VideoInfo currentVideo = getCurrentVideo();
        if (null != currentVideo) {
            Logger.d(LOG_TAG, "Calling stop on " + currentVideo);
            DeviceInstance device = getCurrentDevice();
            if ((null != device) && (null != device.mDeviceController)) {
                device.mDeviceController.stop(currentVideo, reason);
            }
            VideoStatusMessage msg = new VideoStatusMessage();
            msg.setGUID(currentVideo.getGUID());
            msg.setVideoStatus("INTERRUPTED");
            emit(msg);
            clearCurrentVideo();
            return true;
        }
        return false;
    }

    /**
     * The play, pause, seek and track calls below do nothing when there is no current video, no
     * device or no controller.
     */
    public void play() {
        VideoInfo currentVideo = getCurrentVideo();
        if (null != currentVideo) {
            DeviceInstance device = getCurrentDevice();
            if ((null != device) && (null != device.mDeviceController)) {
                Logger.d(LOG_TAG, "Calling play on " + currentVideo);
                device.mDeviceController.play(currentVideo);
            }
        }
    }

    public void pause() {
        VideoInfo currentVideo = getCurrentVideo();
        if (null != currentVideo) {
            DeviceInstance device = getCurrentDevice();
            if ((null != device) && (null != device.mDeviceController)) {
                Logger.d(LOG_TAG, "Calling pause on " + currentVideo);
                device.mDeviceController.pause(currentVideo);
            }
        }
    }

    public void seek(long position) {
        VideoInfo currentVideo = getCurrentVideo();
        if (null != currentVideo) {
            DeviceInstance device = getCurrentDevice();
            if ((null != device) && (null != device.mDeviceController)) {
                Logger.d(LOG_TAG, "Calling seek on " + currentVideo + " to " + position);
                device.mDeviceController.seek(currentVideo, position);
            }
        }
    }

    public void setActiveTracks(List<VideoTrackInfo> activeTracks) {
        VideoInfo currentVideo = getCurrentVideo();
        if (null != currentVideo) {
            DeviceInstance device = getCurrentDevice();
            if ((null != device) && (null != device.mDeviceController)) {
                Logger.d(LOG_TAG, "Calling setActiveTracks on " + currentVideo);
                device.mDeviceController.setActiveTracks(currentVideo, activeTracks);
            }
        }
    }
    // endregion

    // region SyncMessageReceiver
    @Override
    public void onReceive(SyncMessage message) {

        Logger.v(LOG_TAG, "Sync message update: " + message.toString());
        // Other message types are ignored. A HelloMessage is handled only if it is also a
        // VideoStatusMessage, because its check sits inside this branch.
        if (message instanceof VideoStatusMessage) {
            VideoStatusMessage vsm = (VideoStatusMessage) message;

            // Handle terminal states FINISHED, INTERRUPTED, STOPPED_ON_DISCONNECT, FAILED
            if ("FINISHED".equals(vsm.getVideoStatus())
                    || "INTERRUPTED".equals(vsm.getVideoStatus())
                    || "INTERRUPTED".equals(vsm.getAdStatus())
                    || "STOPPED_ON_DISCONNECT".equals(vsm.getVideoStatus())
                    || "FAILED".equals(vsm.getVideoStatus())) {

                VideoInfo currentVideo = getCurrentVideo();
                // A terminal message for a different GUID is dropped without being emitted. The
                // message GUID must be non-null here.
                if ((null != currentVideo) && vsm.getGUID().equals(currentVideo.getGUID())) {
                    // Clear on terminal states
                    Logger.d(LOG_TAG, "Current video finished/interrupted/failed");
                    // The message is forwarded before the current video is cleared.
                    emit(vsm);
                    clearCurrentVideo();
                }
            } else {

                if (message instanceof  HelloMessage) {
                    HelloMessage helloMessage = (HelloMessage) message;
                    // A hello message with no video in progress leaves the current video untouched
                    // and is not forwarded.
                    if (helloMessage.isVideoInProgress() == false) {
                        return;
                    }
                }

                // Every non-terminal status refreshes the current video and its position and is
                // then forwarded.
                updateCurrentVideo(vsm.getGUID(), vsm.getTitle(), vsm.getImageURL(), vsm.isLive(), vsm.getVideoPosition());
                emit(vsm);
            }
        }
    }
    // endregion

    // region Update current video
    // If the guid matches the guid of the requestedVideoInfo, the requested video
    // becomes the current video; otherwise its info is fetched by GUID.
    public void updateCurrentVideo(String guid, String title, String imageURL, boolean isLive, long playheadPos) {

        // check if currentVideoInfo is same as the sent data
        VideoInfo currentVideo = getCurrentVideo();
        // For a new GUID, a minimal VideoInfo is stored first. It is replaced by a copy of the
        // requested video if the GUIDs match; otherwise full info is fetched asynchronously. For a
        // matching GUID, only the position below changes.
        if ((null == currentVideo) || !currentVideo.getGUID().equals(guid)) {
            //Update from minimal data
            setCurrentVideoInfo(new VideoInfo(guid, title, imageURL, isLive), playheadPos);
            // Look for already fetched requestedVideo
            VideoInfo requestedVideo = getRequestedVideo();
            // guid must be non-null here, or equals throws.
            if (null != requestedVideo && guid.equals(requestedVideo.getGUID())) {
                setCurrentVideoInfo(requestedVideo.copy(), playheadPos);
            } else {
                // else requires an async call to fetchVideo w/ GUID
                fetchVideoInfo(guid);
            }
            Logger.d(LOG_TAG, "Updated with new video\n " + debugDescription());
        }
        // Runs for new and unchanged GUIDs alike, so each status message updates the playhead.
        setCurrentVideoInfoPosition(playheadPos);
    }
    // endregion

    // region Model Setter/getters
    public void setRequestedVideo(VideoInfo videoInfo, long playheadPos) {

        // 1. Set requestedVideoInfo and position
        synchronized (this) {
            // Video and position are set under one lock, so readers see them change together.
            this.requestedVideoInfo = videoInfo;
            this.requestedVideoPosition = playheadPos;
            requestedVideoShouldNotAutoPlay = false;
        }

        // 2. requestedVideoInfo could be incomplete; fetch the missing data
        VideoInfo requestedVideo = getRequestedVideo();
        // The fetched result replaces the requested video only if its GUID still matches when the
        // response arrives.
        if ((null != requestedVideo) && !requestedVideo.isComplete()) {
            fetchVideoInfo(requestedVideo.getGUID());
        }
        Logger.d(LOG_TAG, "After setRequestedVideo\n" + debugDescription());
    }

    /**
     * Replaces the requested video with the fetched video info
     */
    private void setRequestedVideoInfo(VideoInfo reqVideo) {
        // Position and the auto-play flag are kept; only the info object is swapped.
        synchronized (this) {
            this.requestedVideoInfo = reqVideo;
        }
    }

    public synchronized VideoInfo getRequestedVideo() {
        return requestedVideoInfo;
    }

    public synchronized long getRequestedVideoPosition() {
        return requestedVideoPosition;
    }

    /**
     * Must be called after setRequestedVideo, because that method resets the flag to false.
     */
    public void setRequestedVideoShouldNotAutoPlay(boolean notAutoPlay) {
        requestedVideoShouldNotAutoPlay = notAutoPlay;
    }

    public boolean shouldRequestedVideoNotAutoPlay() {
        return requestedVideoShouldNotAutoPlay;
    }

    /**
     * Unlike setRequestedVideo, incomplete info is not fetched here.
     */
    public void setRequestedCastIconVideo(VideoInfo videoInfo, long playheadPos) {
        synchronized (this) {
            this.requestedCastIconVideoInfo = videoInfo;
            this.requestedCastIconPosition = playheadPos;
        }
        Logger.d(LOG_TAG, "After setRequestedCastIconVideo\n" + debugDescription());
    }

    public synchronized VideoInfo getRequestedCastIconVideo() {
        return requestedCastIconVideoInfo;
    }

    // A position of -1 leaves the current position unchanged
    public void setCurrentVideoInfo(VideoInfo reqVideo, long videoPosition) {
        // reqVideo must be non-null. Passing -1, as fetchVideoInfo does, keeps the existing
        // position.
        synchronized (this) {
            this.currentVideoInfo = reqVideo.copy();
            if (videoPosition != -1)
                this.currentVideoPosition = videoPosition;
        }
    }

    public synchronized VideoInfo getCurrentVideo() {
        return currentVideoInfo;
    }

    public void setCurrentVideoInfoPosition(long videoPosition) {
        synchronized (this) {
            currentVideoPosition = videoPosition;
        }
    }

    public synchronized long getCurrentVideoPosition() {
        return currentVideoPosition;
    }

    public void clearCurrentVideo() {
        synchronized (this) {
            currentVideoInfo = null;
            currentVideoPosition = 0L;
        }
        Logger.d(LOG_TAG, "After clearCurrentVideo\n" + debugDescription());
    }

    /**
     * The cast-icon video must be non-null or copy throws. The cast slot is emptied and the
     * auto-play flag is left as it is.
     */
    public void switchCastIconVideoToRequestedVideo() {
        synchronized (this) {
            requestedVideoInfo = requestedCastIconVideoInfo.copy();
            requestedVideoPosition = requestedCastIconPosition;
            requestedCastIconVideoInfo = null;
            requestedCastIconPosition = 0;
        }
        Logger.d(LOG_TAG, "After switchCastIconVideoToRequestedVideo\n" + debugDescription());
    }

    /**
     * The requested video must be non-null. It moves into the current slot and the requested slot
     * is emptied.
     */
    public void switchRequestedToCurrentVideo() {
        synchronized (this) {
            currentVideoInfo = requestedVideoInfo.copy();
            currentVideoPosition = requestedVideoPosition;
            requestedVideoInfo = null;
            requestedVideoPosition = 0L;
            requestedVideoShouldNotAutoPlay = false;
        }
        Logger.d(LOG_TAG, "After switchRequestedToCurrentVideo\n" + debugDescription());
    }

    /**
     * The current video must be non-null. It is copied, not moved, so the current slot stays as it
     * was.
     */
    public void saveCurrentToRequestedVideo() {
        synchronized (this) {
            requestedVideoInfo = currentVideoInfo.copy();
            requestedVideoPosition = currentVideoPosition;
            requestedVideoShouldNotAutoPlay = false;
        }
        Logger.d(LOG_TAG, "After saveCurrentToRequestedVideo\n" + debugDescription());
    }

    /**
     * Reset both the requested and the current video
     */
    public void clearRequestedAndCurrentVideo() {
        // The current video is cleared under its own lock, and the requested fields under a second
        // one.
        clearCurrentVideo();
        synchronized (this) {
            requestedVideoInfo = null;
            requestedVideoPosition = 0L;
            requestedVideoShouldNotAutoPlay = false;
        }
        Logger.d(LOG_TAG, "After clearRequestedAndCurrentVideo\n" + debugDescription());
    }

    // region Device Setter/getters
    private DeviceInstance getCurrentDevice() {
        // The field is read under the lock and returned after the lock is released.
        DeviceInstance ret = null;
        synchronized (this) {
            ret = connectedDevice;
        }
        return ret;
    }

    /**
     * Public so tests can inject a device without going through a state change.
     */
    @VisibleForTesting
    public void setCurrentDevice(DeviceInstance deviceInfo) {
        synchronized (this) {
            connectedDevice = deviceInfo;
        }
    }

    // endregion

    // region Fetch Calls
    public void fetchVideoInfo(final String guid) {
        // The empty VideoInfo only issues the lookup; the result arrives in the callback.
        VideoInfo video = new VideoInfo();
        video.fetchVideoInfoForGUID(guid, new ICommandCallback<VideoInfo>() {
            @Override
            public void onSuccess(VideoInfo videoInfo) {

                VideoInfo currentVideo = getCurrentVideo();
                // Each slot takes the result only if its GUID still matches. For example, if the
                // current video changed from "a" to "b" before the response for "a" arrived, the
                // response is ignored.
                if ((null != currentVideo) && currentVideo.getGUID().equals(videoInfo.getGUID())) {
                    // The fetched info takes metadata from the current video, then replaces it
                    // with -1 so the playhead is kept.
                    videoInfo.updateMetaData(currentVideo);
                    setCurrentVideoInfo(videoInfo, -1);
                    Logger.d(LOG_TAG, "Fetched current video info\n" + debugDescription());
                    // Only a current-video update is broadcast; a requested-video update is
                    // silent.
                    notifyCurrentVideoInfoUpdated();
                }

                VideoInfo requestedVideo = getRequestedVideo();
                if ((null != requestedVideo) && requestedVideo.getGUID().equals(videoInfo.getGUID())) {
                    setRequestedVideoInfo(videoInfo);
                    Logger.d(LOG_TAG, "Fetched requested video info\n" + debugDescription());
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(LOG_TAG, String.format("[%s] Failed to fetch videoInfo  %s", guid, error.getMessage()));

                VideoInfo currentVideo = getCurrentVideo();
                // If the GUID is still current, listeners get the same broadcast on failure as on
                // success.
                if ((null != currentVideo) && currentVideo.getGUID().equals(guid)) {
                    notifyCurrentVideoInfoUpdated();
                }
            }
        });
    }
    // endregion

    // region Notification Calls
    private void notifyCurrentVideoInfoUpdated() {
        // The broadcast stays within the app process and needs BelsarioContext to hold an
        // application context.
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getApplicationContext())
                .sendBroadcast(new Intent("tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED"));
    }
    // endregion

    public void test_setStartVideoTransaction(StartVideoTransaction mockTransaction) {
        // Replaces the transaction used by all later start calls.
        this.startVideoTransaction = mockTransaction;
    }

    /**
     * Clears the current video without a lock-free gap between the two fields, then starts a
     * lookup for guid.
     */
    public void test_setCurrentVideoByGUID(String guid) {
        synchronized (this) {
            currentVideoInfo = null;
            currentVideoPosition = 0;
        }
        fetchVideoInfo(guid);
    }

    /**
     * Each getter takes the lock separately, so the printed values can come from different
     * moments. The auto-play line shows the negated flag.
     */
    private String debugDescription() {
        return "\n------------------------------------\n" +
                "Current Video Model\n" +
                "------------------------------------\n" +
                "CurrentVideoInfo               = " + getCurrentVideo() + "\n" +
                "CurrentVideoPosition           = " + getCurrentVideoPosition() + "\n" +
                "RequestedCastIconVideoInfo     = " + getRequestedCastIconVideo() + "\n" +
                "RequestedCastIconVideoPosition = " + requestedCastIconPosition + "\n" +
                "RequestedVideoInfo             = " + getRequestedVideo() + "\n" +
                "RequestedVideoPosition         = " + getRequestedVideoPosition() + "\n" +
                "RequestedVideoAutoPlay         = " + (! requestedVideoShouldNotAutoPlay ) + "\n" +
                "------------------------------------\n";
    }
}
