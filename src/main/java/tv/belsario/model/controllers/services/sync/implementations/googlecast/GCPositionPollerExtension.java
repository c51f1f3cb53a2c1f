/*
 * Keeps media status flowing while a video plays by asking the cast facade for a status once a
 * second. After every received message it reads the video status from the extended client's state
 * and starts the repeating task on "PLAYING" or cancels it on anything else. This only works when
 * the extended client is a SyncStatefulExtension; otherwise messages pass through and the timer
 * never starts. The pending task handle is the only state, and it guards against starting a second
 * task.
 */
package tv.belsario.model.controllers.services.sync.implementations.googlecast;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.model.controllers.services.sync.extensions.BaseSyncClientExtension;
import tv.belsario.model.controllers.services.sync.extensions.stateful.SyncMessageState;
import tv.belsario.model.controllers.services.sync.extensions.stateful.SyncStatefulExtension;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

public class GCPositionPollerExtension extends BaseSyncClientExtension {

    // ----------------
    // Private data members
    private static final String LOG_TAG = "GCPositionPollerExtension";

    // ----------------
    // Constructors
    public GCPositionPollerExtension(BaseSyncClient client) {
        super(client);
    }

    /**
     * Returns null, after logging an error, when the extended client keeps no state.
     */
    private SyncMessageState getState() {
        // Get access to state
        if (mExtendedClient instanceof SyncStatefulExtension) {
            return ((SyncStatefulExtension)mExtendedClient).getState();
        } else {
            Logger.e(LOG_TAG, "Called getState with incorrect child extension!");
            return null;
        }
    }

    @Override
    public void onReceive(SyncMessage message) {
        super.onReceive(message);

        if (mExtendedClient instanceof SyncStatefulExtension) {
            String videoStatus = ((SyncStatefulExtension) mExtendedClient).getState().mVideoStatus;

            // Comparing with the constant first means a null status falls into the else branch and
            // stops the timer.
            if ("PLAYING".equals(videoStatus)) {
                startTimerTask();
            } else {
                stopTimerTask();
            }
        }
    }

    // ----------------
    // Timer related methods
    private Future mPositionPollerTask;

    private void onPollingTimer() {
        // Each tick only asks for a status; the reply comes back through the facade's status
        // listener.
        GoogleCastFacade.getInstance().requestStatus();
    }

    private void startTimerTask(){
        // The null check means repeated "PLAYING" messages keep the one running task instead of
        // starting more.
        if(null == mPositionPollerTask){
            Logger.d(LOG_TAG, "STARTING TIMER");
            // A delay of 0 and a period of 1000 ms mean the first poll runs at once and then once
            // per second.
            mPositionPollerTask = AsyncManager.scheduleTaskAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    onPollingTimer();
                }
            }, 0L, 1000L, TimeUnit.MILLISECONDS);
        }
    }

    private void stopTimerTask(){
        // Safe to call repeatedly: with no task pending it only logs.
        Logger.d(LOG_TAG, "STOPPING TIMER");
        if (null != mPositionPollerTask) {
            // Passing false lets a poll that is already running finish instead of interrupting it.
            mPositionPollerTask.cancel(false);
            // Clearing the handle lets the next "PLAYING" message start a new task.
            mPositionPollerTask = null;
        }
    }

}
