/*
 * Runs the compact player card: starting shows the card, stopping finishes the state, and while
 * the state is active two broadcasts are passed on to the view. A current-video-info broadcast and
 * a selected-device-state broadcast each become a refresh call on the card. The card's disconnect
 * button either moves playback to the local device or deselects the current device and finishes.
 * Its extend button hands off to a full PlayerCardManager, and that button is hidden when no
 * second player card is configured.
 */
package tv.belsario.ui.workflows.v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import tv.belsario.core.VideoInfo;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.presentations.cards.implementations.unextendedPlayer.UnextendedPlayerCardContract;
import tv.belsario.ui.presentations.cards.implementations.unextendedPlayer.UnextendedPlayerCardFragment;
import tv.belsario.ui.workflows.common.postDeviceSelection.playVideoOnTV.PlayerCardManager;
import tv.belsario.ui.workflows.states.types.ThreadSafeStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;
import tv.belsario.utils.Logger;

public class UnextendedPlayerManager extends ThreadSafeStateManager implements UnextendedPlayerCardContract.Controller {

    public UnextendedPlayerManager(TreeStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    protected boolean show() {
        // If the parent refuses, nothing is shown and false is returned.
        if (!super.show())
            return false;

        // Kept in the inherited view field, which the broadcast forwarders and the extend-button
        // hiding below both use.
        view = BelsarioUi.getStackManager().showUnextendedPlayerCard(this);
        VideoInfo videoInfo = CurrentVideoModel.getInstance().getCurrentVideo();
        boolean isLive = null != videoInfo && videoInfo.isLive();
        // An empty or null second-card entry for the current live state leaves nothing to extend
        // into. For example, a live video whose live "secondPlayerCard" entry is empty gets no
        // extend button. The cast assumes the stack manager returned an
        // UnextendedPlayerCardFragment.
        if (TextUtils.isEmpty(BelsarioUi.getLayoutsConfig().getPlayerCardConfiguration("secondPlayerCard", isLive))) {
            ((UnextendedPlayerCardFragment) view).hideExtendButton();
        }
        return true;
    }

    @Override
    public boolean start() {
        if (!super.start())
            return false;

        // The result of show is ignored, so start reports true whenever super.start succeeded.
        show();
        return true;
    }

    @Override
    public boolean stop() {
        if (!super.stop())
            return false;

        // Finishes with no next state, unlike the extend path.
        onFinish();
        return true;
    }

    @Override
    protected void addModelListeners() {
        super.addModelListeners();

        // Each receiver only calls a private forwarder. The action strings must match the ones the
        // senders broadcast.
        registerBroadcastReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onVideoInfoUpdated();
            }
        }, new IntentFilter("tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED"));

        registerBroadcastReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onSelectedDeviceStateChanged();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
    }

    /**
     * Broadcasts can arrive while no card view exists, so a null view is skipped.
     */
    private void onVideoInfoUpdated() {
        if (view != null)
            ((UnextendedPlayerCardContract.View) view).onVideoInfoUpdated();
    }

    private void onSelectedDeviceStateChanged() {
        if (view != null)
            ((UnextendedPlayerCardContract.View) view).onSelectedDeviceStateChanged();
    }

    @Override
    public void userDidPressDisconnect() {
        // Switching to the phone needs both a current video and the config flag. Without either,
        // the device is disconnected instead.
        if (null != CurrentVideoModel.getInstance().getCurrentVideo() &&
                UiConfigManager.getInstance().getFlowDisconnectPlayOnPhone()) {
            Logger.v(LOG_TAG, "Switching to phone ...");
            // This branch does not call onFinish itself.
            BelsarioUi.getWorkflowManager().getEntryPointManager().switchDevice(DeviceInstance.getLocalDevice());
        } else {
            Logger.v(LOG_TAG, "Disconnecting ...");
            // Deselects the device first, then ends this state.
            CurrentDeviceModelFactory.getInstance().deselect(false);
            onFinish();
        }
    }

    @Override
    public void userDidPressExtendPlayer() {
        Logger.v(LOG_TAG, "In userDidPressExtendPlayer ...");
        // Cleared before the hand-off, the same order PlayerCardManagerV2 uses when switching the
        // other way.
        shouldPopCardOnHide = false;
        onFinish(new PlayerCardManager(this));
    }

}
