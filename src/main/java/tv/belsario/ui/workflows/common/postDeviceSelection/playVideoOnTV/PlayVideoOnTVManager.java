package tv.belsario.ui.workflows.common.postDeviceSelection.playVideoOnTV;

import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.ui.workflows.states.types.ParentStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;
import tv.belsario.utils.Logger;

/**
 * Base of the states that start the video on the connected TV and run the player card. Subclasses
 * register for the sync messages of the current video and react to them in onReceive.
 */
public abstract class PlayVideoOnTVManager extends ParentStateManager implements SyncMessageEmitter.SyncMessageReceiver {

    public PlayVideoOnTVManager(TreeStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    public void onReceive(SyncMessage syncMessage) {
        Logger.v(LOG_TAG, "Status: " + (null != syncMessage ? syncMessage.getStatus() : "NULL"));
    }
}
