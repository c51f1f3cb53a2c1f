/*
 * Plays the requested video on the connected screen device and then hands off to a player child.
 * start() asks the video model to start the requested video when its GUID differs from the current
 * one. If the current video is already playing, it reports the play to the smart-play callback and
 * launches a player child directly. Start results arrive in StartVideoCommandCallback, which then
 * launches the player child or finishes according to layout config. A start failure other than
 * cancellation finishes with PlayOnPhoneManager as the next state. While model listeners are
 * attached, terminal video status messages stop the current child.
 */
package tv.belsario.ui.workflows.v2;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.api.session.BelsarioScreen;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.workflows.common.postDeviceSelection.playVideo.PlayOnPhoneManager;
import tv.belsario.ui.workflows.common.postDeviceSelection.playVideoOnTV.PlayVideoOnTVManager;
import tv.belsario.ui.workflows.common.postDeviceSelection.playVideoOnTV.PlayerCardManager;
import tv.belsario.ui.workflows.states.UIWorkflowState;
import tv.belsario.ui.workflows.states.types.TreeStateManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Starts the requested video on the connected screen and shows the player card.
 *
 */
public class PlayVideoOnTVManagerV2 extends PlayVideoOnTVManager {

    /**
     * Created afresh in addModelListeners and removed from CurrentVideoModel in
     * removeModelListeners.
     */
    private SyncMessageReceiver mSyncMessageReceiver;
    /**
     * Last video status message received; only onReceive reads it.
     */
    private VideoStatusMessage mSyncPlaybackStatus;
    /**
     * Set only when a start command is issued; onFinish and onFailure clear its manager reference.
     */
    private StartVideoCommandCallback mStartVideoCommandCallback;

    public PlayVideoOnTVManagerV2(TreeStateManager parent) {
        super(parent);
    }

    //region Start

    @Override
    public boolean start() {
        // A superclass rejection passes through as false; every path below returns true, even when
        // it fails or finishes.
        if (!super.start()) {
            return false;
        }

        DeviceInstance device = CurrentDeviceModelFactory.getInstance().getConnectedScreenDevice();

        // Without a connected screen there is nothing to play on, so the manager fails.
        if (null == device) {
            Logger.w(LOG_TAG, "device is null, so not going to show player card");
            onFailure();
            return true;
        }

        VideoInfo requestedVideo = CurrentVideoModel.getInstance().getRequestedVideo();
        long requestedVideoPlaybackPosition = CurrentVideoModel.getInstance().getRequestedVideoPosition();

        VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();

        // Starts only when the requested video differs by GUID from the current one. Example:
        // requested "a" and current "b" issues a start; requested "a" and current "a", or
        // requested null with a current video, take the else branch and play nothing new. Both
        // null finishes the manager.
        if (null != requestedVideo &&
                (null == currentVideo ||
                        !currentVideo.getGUID().equals(requestedVideo.getGUID()))) {
            Logger.v(LOG_TAG, String.format("Starting video [\"%s\" %s on %s", requestedVideo.getTitle(), String.valueOf(requestedVideoPlaybackPosition), device.mFriendlyName));
            // Start the new video with the requested video playing
            mStartVideoCommandCallback = new StartVideoCommandCallback(this);
            // Returns without launching a child; the callback launches it once the model reports
            // the result.
            CurrentVideoModel.getInstance().start(mStartVideoCommandCallback);
            return true;

        } else if (null != currentVideo) {

            Logger.v(LOG_TAG, String.format("[\"%s\" on %s] Launching child", currentVideo.getTitle(), device.mFriendlyName));
            didPlayOnTV();
            launchChild();
            return true;
        }

        Logger.w(LOG_TAG, "Came to PlayVideoOnTVManager when both requested and current video is null");
        onFinish();
        return true;
    }

    //endregion

    //region Finish

    @Override
    protected boolean onChildFinished(TreeStateManager nextStateManager) {
        // Only these two child types continue the flow; anything else, including null, ends this
        // manager.
        if (nextStateManager instanceof PlayerCardManager) {
            startChild(PlayerCardManager.class);
            return true;
        } else if (nextStateManager instanceof UnextendedPlayerManager) {
            startChild(UnextendedPlayerManager.class);
            return true;
        }

        onFinish();
        return true;
    }

    private void launchChild() {
        VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();
        boolean isLiveVideo = currentVideo != null ? currentVideo.isLive() : false;

        // The "firstPlayerCard" setting picks the child: a case-insensitive "unextended" gives the
        // unextended player and any other value gives the full player card. The live flag is false
        // when there is no current video.
        String playerCardConfig = BelsarioUi.getLayoutsConfig().getPlayerCardConfiguration("firstPlayerCard", isLiveVideo);

        if (playerCardConfig.equalsIgnoreCase("unextended")) {
            Logger.v(LOG_TAG, "In launchChild - starting unextended player");
            startChild(UnextendedPlayerManager.class);
        } else {
            Logger.v(LOG_TAG, "In launchChild - starting full player card");
            startChild(PlayerCardManager.class);
        }
    }


    @Override
    public boolean onFinish(TreeStateManager nextState) {
        // Detaching the callback makes a start result that arrives after finishing find no manager
        // and only log.
        if (null != mStartVideoCommandCallback) {
            mStartVideoCommandCallback.clear();
        }
        return super.onFinish(nextState);
    }

    @Override
    public boolean onFailure() {
        if (null != mStartVideoCommandCallback) {
            mStartVideoCommandCallback.clear();
        }
        return super.onFailure();
    }
    //endregion

    @Override
    protected void addModelListeners() {
        super.addModelListeners();
        // The receiver holds this manager through a weak reference, so the model's receiver list
        // does not keep the manager reachable.
        mSyncMessageReceiver = new SyncMessageReceiver(this);
        CurrentVideoModel.getInstance().addReceiver(mSyncMessageReceiver);
    }

    @Override
    protected void removeModelListeners() {
        super.removeModelListeners();
        CurrentVideoModel.getInstance().removeReceiver(mSyncMessageReceiver);
    }

    @Override
    public void onReceive(SyncMessage syncMessage) {
        if (syncMessage instanceof VideoStatusMessage) {
            mSyncPlaybackStatus = (VideoStatusMessage) syncMessage;

            // Terminal states are video FINISHED, FAILED, INTERRUPTED or STOPPED_ON_DISCONNECT, or
            // ad INTERRUPTED. On a match only the current child is stopped and dropped; this
            // manager itself is not finished here.
            if ("FINISHED".equals(mSyncPlaybackStatus.getVideoStatus()) ||
                    "FAILED".equals(mSyncPlaybackStatus.getVideoStatus()) ||
                    "INTERRUPTED".equals(mSyncPlaybackStatus.getVideoStatus()) ||
                    "INTERRUPTED".equals(mSyncPlaybackStatus.getAdStatus()) ||
                    "STOPPED_ON_DISCONNECT".equals(mSyncPlaybackStatus.getVideoStatus())) {

                // Logs the ad status when the video is PAUSED_BY_AD, a case that can only reach
                // here through the ad INTERRUPTED check.
                Logger.v(LOG_TAG, "Video " +
                        (!"PAUSED_BY_AD".equals(mSyncPlaybackStatus.getVideoStatus())
                                ? mSyncPlaybackStatus.getVideoStatus()
                                : mSyncPlaybackStatus.getAdStatus()));

                if (null != childStateManager) {
                    childStateManager.stop();
                    childStateManager = null;
                }
            }
        }
    }


    // Notify the smart-play request's callback that the video is playing on the TV
    private void didPlayOnTV() {

        // The report goes to the smart-play request of the last workflow state; with no request or
        // callback nothing is reported.
        UIWorkflowState workflowState = BelsarioUi.getWorkflowManager().getLastWorkflowState();

        if (null == workflowState) {
            return;
        }

        BelsarioRequest playRequest = workflowState.getSmartPlayRequest();

        if (null == playRequest || null == playRequest.getCallback()) {
            Logger.v("PlayVideoOnTVManagerV2", "In didPlayOnTV -- unexpected requested");
            return;
        }

        BelsarioScreen screen = null;

        // The screen comes from the current session if one exists, otherwise it is built from the
        // connected device. Without a session manager, or with neither a session nor a device, no
        // callback is made.
        if (null != BelsarioContext.getInstance().getSessionManager()) {
            if (null != BelsarioContext.getInstance().getSessionManager().getCurrentSession()) {
                screen = BelsarioContext.getInstance().getSessionManager().getCurrentSession().getBelsarioScreen();
            } else if (null != CurrentDeviceModelFactory.getInstance().getConnectedDevice()) {
                screen = new BelsarioScreen(CurrentDeviceModelFactory.getInstance().getConnectedDevice());
            }
        }

        if (null != screen) {
            playRequest.getCallback().didPlayOnTV(screen);
        }
    }

    //region - Internal Classes

    private static class SyncMessageReceiver implements SyncMessageEmitter.SyncMessageReceiver {

        /**
         * Weak, so a manager that is no longer referenced elsewhere silently stops receiving
         * messages.
         */
        private final WeakReference<PlayVideoOnTVManagerV2> playVideoOnTVManagerWeakReference;

        SyncMessageReceiver(@NonNull PlayVideoOnTVManagerV2 playerCardManager) {
            playVideoOnTVManagerWeakReference = new WeakReference<>(playerCardManager);
        }

        @Override
        public void onReceive(SyncMessage syncMessage) {
            PlayVideoOnTVManagerV2 playVideoOnTVManager = playVideoOnTVManagerWeakReference.get();
            if (null != playVideoOnTVManager) {
                playVideoOnTVManager.onReceive(syncMessage);
            }
        }
    }

    /**
     * Holds a strong reference that clear() drops; access goes through synchronized getters and
     * setters so a clear and a later read on different threads see each other's writes.
     */
    private static class StartVideoCommandCallback implements ICommandCallback<Boolean> {
        PlayVideoOnTVManagerV2 playVideoOnTVManager;

        StartVideoCommandCallback(PlayVideoOnTVManagerV2 manager) {
            this.playVideoOnTVManager = manager;
        }

        @Override
        public void onSuccess(Boolean success) {
            Logger.v("PlayVideoOnTVManagerV2", "StartVideoCallback onSuccess(" + success + ")");

            PlayVideoOnTVManagerV2 playVideoOnTVManager = getManager();

            if (null != playVideoOnTVManager) {
                // Reported before the player-card decision, so the smart-play callback hears of
                // the play even when no card is shown.
                playVideoOnTVManager.didPlayOnTV();
                Logger.v("PlayVideoOnTVManagerV2", "Video successfully started");

                VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();
                boolean isLiveVideo = currentVideo != null ? currentVideo.isLive() : false;
                String shouldShowPlayerCard = BelsarioUi.getLayoutsConfig().getPlayerCardConfiguration("shouldShowPlayerCardForNewVideo", isLiveVideo);

                // A case-insensitive "yes" for "shouldShowPlayerCardForNewVideo" launches the
                // player child; any other value dismisses all cards and finishes.
                if (shouldShowPlayerCard.equalsIgnoreCase("yes")) {
                    playVideoOnTVManager.launchChild();
                } else {
                    BelsarioUi.getStackManager().dismissAllCards();
                    playVideoOnTVManager.onFinish();
                }

            } else {
                Logger.e("PlayVideoOnTVManagerV2", "Unable to proceed, manager reference is null");
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            Logger.v("PlayVideoOnTVManagerV2", "StartVideoCallback onFailure(" + error + ")");

            PlayVideoOnTVManagerV2 playVideoOnTVManager = getManager();

            if (null != playVideoOnTVManager) {
                Logger.v("PlayVideoOnTVManagerV2", "Video failed to start");

                // COMMAND_CANCELLED finishes with no next state. Any other error finishes with a
                // PlayOnPhoneManager as the proposed next state. Both paths dismiss all cards
                // first.
                if (error.getError().equals("COMMAND_CANCELLED")) {
                    Logger.v("PlayVideoOnTVManagerV2", "Called StartVideo");
                    BelsarioUi.getStackManager().dismissAllCards();
                    playVideoOnTVManager.onFinish();
                } else {
                    BelsarioUi.getStackManager().dismissAllCards();
                    playVideoOnTVManager.onFinish(new PlayOnPhoneManager(playVideoOnTVManager));
                }
            } else {
                Logger.e("PlayVideoOnTVManagerV2", "Unable to proceed, manager reference is null");
            }
        }

        private synchronized PlayVideoOnTVManagerV2 getManager() {
            return playVideoOnTVManager;
        }

        private synchronized void setManager(PlayVideoOnTVManagerV2 playVideoOnTVManager) {
            this.playVideoOnTVManager = playVideoOnTVManager;
        }

        /**
         * Called from onFinish and onFailure so later results are ignored.
         */
        void clear() {
            setManager(null);
        }
    }

    //endregion

}
