/*
 * Drives the player card that controls a video playing on the connected device. start calls show,
 * which checks shouldShowPlayerCard for a current video and the layout config's suppression
 * setting before pushing the card. stop and the card's Stop button end the state with onFinish.
 * While active, device-state broadcasts fail the state when the screen device is gone, and
 * current-video broadcasts refresh the card. A weakly held receiver forwards sync messages from
 * CurrentVideoModel to the UI thread, and the Controller callbacks pass play, pause, stop, seek
 * and caption choices to CurrentVideoModel or the connected device's controller.
 */
package tv.belsario.ui.workflows.common.postDeviceSelection.playVideoOnTV;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.presentations.cards.implementations.player.PlayerCardContract;
import tv.belsario.ui.workflows.states.types.ThreadSafeStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * Manager class that manages the interaction with the Player Card
 */
public class PlayerCardManager extends ThreadSafeStateManager
        implements
        SyncMessageEmitter.SyncMessageReceiver,
        PlayerCardContract.Controller {

    /**
     * Wrapper registered with CurrentVideoModel in addModelListeners; it is kept so
     * removeModelListeners can unregister the same instance.
     */
    private SyncMessageEmitter.SyncMessageReceiver mSyncMessageReceiver;

    public PlayerCardManager(TreeStateManager parentStateManager) {
        super(parentStateManager);
    }

    // ------------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------------
    @Override
    protected boolean show() {
        if (!super.show())
            return false;

        // Depending on the current video and the layout config, we will
        // decide whether to show or not.
        if (!shouldShowPlayerCard()) {
            // A suppressed or missing card is not an error: the state finishes normally and show
            // still reports true.
            onFinish();
            return true;
        }

        view = BelsarioUi.getStackManager().showPlayerCard(this);

        // If the stack manager returns no card, the state fails and show returns false.
        if (null == view) {
            onFailure();
            return false;
        }

        return true;
    }

    @Override
    public boolean start() {
        if (!super.start())
            return false;

        // show's result is ignored; start reports true once super.start succeeds, even when the
        // card was suppressed or could not be shown.
        show();
        return true;
    }

    @Override
    public boolean stop() {
        if (!super.stop())
            return false;

        // Once the superclass has stopped, the state finishes normally rather than failing.
        onFinish();
        return true;
    }

    // ------------------------------------------------------------------------
    // Model Listeners
    // ------------------------------------------------------------------------

    @Override
    protected void addModelListeners() {
        super.addModelListeners();

        // register for device
        registerBroadcastReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        onDeviceStateChange();
                    }
                },
                new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED")
        );

        // register for current video info updates
        registerBroadcastReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        onVideoInfoUpdated();
                    }
                },
                new IntentFilter("tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED")
        );

        // The manager itself implements SyncMessageReceiver, but the model is given a nested
        // wrapper that holds the manager only through a weak reference. The model's registration
        // alone therefore does not keep this manager reachable.
        mSyncMessageReceiver = new SyncMessageReceiver(PlayerCardManager.this);
        CurrentVideoModel.getInstance().addReceiver(mSyncMessageReceiver);
    }

    @Override
    protected void removeModelListeners() {
        super.removeModelListeners();

        // Removes the same wrapper instance that addModelListeners registered.
        CurrentVideoModel.getInstance().removeReceiver(mSyncMessageReceiver);
    }

    // ------------------------------------------------------------------------
    // Model Change Handling
    // ------------------------------------------------------------------------

    private void onDeviceStateChange() {
        // stop showing the player card if the remote device is gone
        if (CurrentDeviceModelFactory.getInstance().getConnectedScreenDevice() == null) {
            // A state change that still leaves a connected screen is ignored; only losing the
            // screen fails the state.
            onFailure();
        }
    }

    private void onVideoInfoUpdated() {
        // view is null until showPlayerCard has returned a card, so updates that arrive before
        // then, or when the card was suppressed, are dropped.
        if (null != view) {
            ((PlayerCardContract.View) view).updateUIForVideo();
        }
    }

    // ------------------------------------------------------------------------
    // SyncMessageReceiver impl
    // ------------------------------------------------------------------------

    @Override
    public void onReceive(SyncMessage incomingMessage) {
        // Sync messages arrive here on the UI thread through the nested wrapper and are only
        // logged; a null message logs as "NULL".
        Logger.v(LOG_TAG, "Status: " + (null != incomingMessage ? incomingMessage.getStatus() : "NULL"));
    }

    // ------------------------------------------------------------------------
    // PlayerCardContract.Controller impl
    // ------------------------------------------------------------------------

    @Override
    public void onChangedDeviceClick(VideoInfo currentVideo, long currentPosition) {
        // The video and position passed in are not used; the click is only logged.
        Logger.d(LOG_TAG, "Change device clicked");
        // Do nothing for now
    }

    @Override
    public void onPlayButtonClick() {
        Logger.d(LOG_TAG, "Play button clicked");
        CurrentVideoModel.getInstance().play();
    }

    @Override
    public void onPauseButtonClick() {
        Logger.d(LOG_TAG, "Pause button clicked");
        CurrentVideoModel.getInstance().pause();
    }

    @Override
    public void onStopButtonClick() {
        Logger.d(LOG_TAG, "Stop button clicked");
        // Stopping from the card passes the reason "stop_by_user" to the model and then finishes
        // the state, unlike pause, which does not end it.
        CurrentVideoModel.getInstance().stop("stop_by_user");
        onFinish();
    }

    @Override
    public void onClosedCaptionsButtonClick(boolean enableCaptions) {
        Logger.d(LOG_TAG, "Closed captions button clicked: enable captions = " + enableCaptions);

        // Uses the connected device, not the connected screen device that onDeviceStateChange
        // checks. The method returns without sending anything when the device, its controller,
        // caption support or the track status is missing.
        DeviceInstance connectedDevice = CurrentDeviceModelFactory.getInstance().getConnectedDevice();
        if(null == connectedDevice) {
            Logger.w(LOG_TAG, "Not sending active tracks: connected device = null");
            return;
        }
        DeviceController deviceController = connectedDevice.mDeviceController;
        if(null == deviceController || !deviceController.supportsClosedCaptions()) {
            return;
        }

        if(null == deviceController.getTrackStatus()) {
            Logger.w(LOG_TAG, "Not sending active tracks: VideoTrackStatus = null");
            return;
        }

        // getTrackStatus is read a second time here, after the null check above.
        List<VideoTrackInfo> tracks = deviceController.getTrackStatus().getAvailableTracks();

        VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();

        // With no current video, nothing is sent for either choice.
        if(null != currentVideo) {
            if(enableCaptions) {
                //pick out an english track
                VideoTrackInfo track = null;
                // Takes the first track whose lower-cased language contains "en". For tracks "es",
                // "EN-us", "en" the second is chosen, since "en-us" contains "en". If none
                // matches, setActiveTracks is not called.
                for(VideoTrackInfo t: tracks) {
                    if(t.getLanguage().toLowerCase().contains("en")) {
                        track = t;
                        break;
                    }
                }
                if(null != track) {
                    List<VideoTrackInfo> activeTracks = new ArrayList<>();
                    activeTracks.add(track);
                    deviceController.setActiveTracks(currentVideo, activeTracks);
                }
            } else {
                // Disabling sends an empty list of active tracks for the current video.
                List<VideoTrackInfo> emptyTracks = new ArrayList<>();
                deviceController.setActiveTracks(currentVideo, emptyTracks);
            }
        }

    }

    /**
     * Callback for position seeking
     *
     * @param position the position to seek to
     */
    @Override
    public void onSeekVideoPosition(long position) {
        Logger.d(LOG_TAG, "Seeking to: " + position);
        // The position is passed through unchanged to CurrentVideoModel.seek.
        CurrentVideoModel.getInstance().seek(position);
    }

    // ------------------------------------------------------------------------
    // Implementation
    // ------------------------------------------------------------------------
    private boolean shouldShowPlayerCard() {
        // If no video is there, no player card.
        VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();
        // No current video means no card; show then finishes the state rather than failing it.
        if (null == currentVideo) {
            Logger.d(LOG_TAG, "Current video is null, so not showing the player card");
            return false;
        }

        boolean isLiveVideo = currentVideo.isLive();

        // Or depending on the layout config
        String shouldSuppress = BelsarioUi.getLayoutsConfig().getPlayerCardConfiguration("shouldSuppressPlayerCard", isLiveVideo);
        // The layout config is queried with the video's live flag, so live and non-live videos can
        // be configured differently. Only the exact string "yes" suppresses the card; null or any
        // other value shows it.
        if (null != shouldSuppress && shouldSuppress.equals("yes")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Holds the manager weakly and posts each message to the UI thread through
     * AsyncManager.runOnUI. If the manager has been collected by the time the runnable runs, the
     * message is dropped.
     */
    private static class SyncMessageReceiver implements SyncMessageEmitter.SyncMessageReceiver {

        private final WeakReference<PlayerCardManager> playerCardManagerWeakReference;

        public SyncMessageReceiver(@NonNull PlayerCardManager playerCardManager) {
            playerCardManagerWeakReference = new WeakReference<PlayerCardManager>(playerCardManager);
        }

        @Override
        public void onReceive(final SyncMessage incomingMessage) {
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    // The weak reference is read inside the runnable on the UI thread, so the
                    // check reflects whether the manager is still reachable at delivery time
                    // rather than at receipt.
                    PlayerCardManager playerCardManager = playerCardManagerWeakReference.get();
                    if (null != playerCardManager) {
                        playerCardManager.onReceive(incomingMessage);
                    }
                }
            });
        }
    }
}
