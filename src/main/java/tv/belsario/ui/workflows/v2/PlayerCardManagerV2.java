/*
 * Extends the player card workflow with two behaviours: it can hand a device change over to the
 * unextended player workflow, and it drops hello requests before status messages reach the view.
 * After the parent's device-change handling, the current video's live flag chooses which layout
 * entries are read for the first and second player cards. If either entry is "unextended", the
 * card stays on the stack and the workflow finishes into an UnextendedPlayerManager whose parent
 * is this manager.
 */
package tv.belsario.ui.workflows.v2;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.presentations.cards.implementations.player.PlayerCardContract;
import tv.belsario.ui.workflows.common.postDeviceSelection.playVideoOnTV.PlayerCardManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;
import tv.belsario.utils.Logger;

public class PlayerCardManagerV2 extends PlayerCardManager {

    public PlayerCardManagerV2(TreeStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    public void onChangedDeviceClick(VideoInfo currentVideo, long currentPosition) {
        super.onChangedDeviceClick(currentVideo, currentPosition);

        VideoInfo videoInfo = CurrentVideoModel.getInstance().getCurrentVideo();
        // A null current video counts as not live, so the non-live entries are read.
        boolean isLive = null != videoInfo && videoInfo.isLive();
        LayoutsConfig layoutsConfig = BelsarioUi.getLayoutsConfig();
        boolean shouldEnableUnextendedPlayerFirstCard =
                layoutsConfig
                        .getPlayerCardConfiguration("firstPlayerCard", isLive)
                        .equalsIgnoreCase("unextended");
        boolean shouldEnableUnextendedPlayerSecondCard =
                layoutsConfig
                        .getPlayerCardConfiguration("secondPlayerCard", isLive)
                        .equalsIgnoreCase("unextended");

        // One card set to unextended, in any letter case, is enough to switch.
        if (shouldEnableUnextendedPlayerFirstCard || shouldEnableUnextendedPlayerSecondCard) {
            // Set before onFinish, so the flag is already false when the hand-off runs.
            shouldPopCardOnHide = false;
            onFinish(new UnextendedPlayerManager(this));
        }
    }

    @Override
    public void onReceive(SyncMessage message) {
        // The parent handles every message first, filtered hello requests included, so the filter
        // below only holds back the view update.
        super.onReceive(message);

        if (message instanceof VideoStatusMessage) {
            // Both the name and the type must match: a hello message of any other type still
            // reaches the view.
            if ("hello".equalsIgnoreCase(message.getName()) &&
                "req".equalsIgnoreCase(message.getType())
            ) {
                Logger.i(LOG_TAG, "onReceive - filtering hello requests");
                return;
            }
            // The view is null when no card is shown, and the cast assumes it implements the
            // player card view contract.
            if (view != null)
                ((PlayerCardContract.View) view).updateStatus((VideoStatusMessage) message);
        }
    }

}
