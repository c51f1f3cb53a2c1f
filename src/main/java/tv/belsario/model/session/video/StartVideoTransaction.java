package tv.belsario.model.session.video;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * <code>StartVideoTransaction</code> is responsible for starting a video
 * item on the currently connected screen. A transaction is scheduled
 * after at least 100ms to accommodate multiple requests for starting a video item.
 */
public class StartVideoTransaction {

    /**
     * Tag used for every Logger call in this class, including the static logState helper.
     */
    private static final String LOG_TAG = "StartVideoTransaction";

    private final CurrentVideoModel currentVideoModel;

    /**
     * Grows by one for each transaction that gets scheduled. It is used only to label log lines,
     * so a new number marks a new transaction.
     */
    private final AtomicInteger transactionCount;
    /**
     * True from the time a task is scheduled until that task runs or cancel() runs. A new execute
     * uses it to decide whether to ignore or replace the pending task.
     */
    private volatile boolean isRunning;

    // Handle to the scheduled runnable so that it
    // can be removed in case an active transaction
    // is cancelled
    private StartVideoTask startVideoTask;
    /**
     * Wall-clock time in ms when the pending task is due to run, or 0 once it has run. A replacing
     * transaction reads it to wait at least as long as the remaining delay.
     */
    private volatile long startVideoTaskScheduledTime;
    private ICommandCallback<Boolean> transactionCallback;

    private final Object lock = new Object();

    StartVideoTransaction(CurrentVideoModel currentVideoModel) {
        this.currentVideoModel = currentVideoModel;
        this.transactionCount = new AtomicInteger(0);
        this.isRunning = false;
    }

    /**
     * Executes start video transaction to start the requested video item
     * on the screen.
     *
     * @param callback Callback notified when the transaction finishes or is cancelled
     * @param cancelPreviousTransaction Whether a transaction already in progress is cancelled in favour of this one
     */
    public void execute(ICommandCallback<Boolean> callback, boolean cancelPreviousTransaction) {

        // With no requested video, nothing is scheduled and a pending transaction is left as it
        // is.
        VideoInfo requestedVideo = currentVideoModel.getRequestedVideo();

        if (null == requestedVideo) {
            logState("Transaction [*]: Ignoring new transaction, requestedVideo is empty");
            if (null != callback)
                callback.onFailure(BelsarioError.newError("COMMAND_CANCELLED", "Requested video is empty"));
            return;
        }

        // If current video and requested video have same GUID, ignore this transaction
        VideoInfo currentVideo = currentVideoModel.getCurrentVideo();
        // GUIDs are compared ignoring case, so "abc" and "ABC" count as the same video and the
        // request is rejected as a duplicate.
        if (null != currentVideo
                && currentVideo.getGUID().equalsIgnoreCase(requestedVideo.getGUID())) {
            logState("Transaction [*]: Ignoring duplicate transaction");
            if (null != callback)
                callback.onFailure(BelsarioError.newError("COMMAND_CANCELLED", "Duplicate start video transaction"));
            return;
        }

        // Default delay before the start runs. Requests that arrive within this window can replace
        // the pending one when cancelPreviousTransaction is set.
        long transactionTimeoutMS = 100;

        // Check if a transaction is already active
        if (isRunning) {
            // Ignore new transaction if cancelling the previous one is not requested
            if (!cancelPreviousTransaction) {
                logState(String.format(Locale.US, "Transaction [*]: Ignoring new transaction, transaction already in progress (%d)", transactionCount.get()));
                if (null != callback)
                    callback.onFailure(BelsarioError.newError("COMMAND_CANCELLED", "New start video transaction cancelled"));
                return;
            }

            // Cancel current transaction if requested
            logState(String.format(Locale.US, "Transaction [*]: Cancelling previous transaction (%d)", transactionCount.get()));

            // We're replacing an active transaction, so wait
            // at least as long as the remaining time of the
            // active transaction
            transactionTimeoutMS = Math.max(getRemainingTimeFromScheduledTransaction(), transactionTimeoutMS);
            cancel();
        }

        // Runs after cancel(), so cancel() fails only the old callback. Saving the new callback
        // first would make cancel() fail the new one instead.
        transactionCount.getAndIncrement();
        // Save the callback before scheduling the task
        transactionCallback = callback;

        // Give screen 2 seconds to stop the video
        if (currentVideoModel.stop()) {
            // Overrides any delay worked out above, including the remaining-time wait, whenever
            // stop() reports true.
            transactionTimeoutMS = 2000;
        }

        logState(String.format(Locale.US, "Transaction [%d]: Executing", transactionCount.get()));
        startVideoTask = new StartVideoTask();
        // Recorded so a later replacing execute can compute how much delay is left.
        startVideoTaskScheduledTime = (new Date()).getTime() + transactionTimeoutMS;
        AsyncManager.runOnUIDelayed(startVideoTask, transactionTimeoutMS);
        isRunning = true;
    }

    /**
     * Cancels the running start video transaction if any
     */
    private void cancel() {
        // Does nothing when no transaction is pending. The old callback gets exactly one failure
        // here, and execute then replaces it.
        if (isRunning) {
            if (startVideoTask != null) {
                AsyncManager.cancelUIRunnable(startVideoTask);
                startVideoTask = null;
            }

            isRunning = false;

            if (null != transactionCallback) {
                transactionCallback.onFailure(BelsarioError.newError("COMMAND_CANCELLED", "Old start video transaction cancelled"));
            }

            logState(String.format(Locale.US, "Transaction [%d]: Cancelled", transactionCount.get()));
        }
    }

    /**
     * Returns remaining time from scheduled transaction
     *
     * @return Remaining time in milliseconds
     */
    private long getRemainingTimeFromScheduledTransaction() {
        // Clamped at 0 so an overdue task, or the value 0 left after a run, never gives a negative
        // delay.
        return Math.max(0, startVideoTaskScheduledTime - (new Date()).getTime());
    }

    /************** LOGGING - START **************/

    private static void logState(String message) {
        // Reads the shared CurrentVideoModel instance, not the instance passed to the constructor.
        VideoInfo requestedVideo = CurrentVideoModel.getInstance().getRequestedVideo();
        VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();
        Logger.d(LOG_TAG, String.format("%s\n\tRequestedVideo = %s\n\tCurrentVideo = %s", message, (null != requestedVideo) ? requestedVideo.getTitle() : "N/A", (null != currentVideo) ? currentVideo.getTitle() : "N/A"));
    }

    /************** LOGGING - END **************/

    /**************** MAIN TASK ****************/

    /**
     * Runnable to call start on the connected device controller (in current transaction).
     */
    private class StartVideoTask implements Runnable {

        @Override
        public void run() {
            // The device and video are read when the task runs, not when it is scheduled. A
            // request replaced during the delay therefore starts the latest requested video.
            DeviceInstance deviceInstance = CurrentDeviceModelFactory.getInstance().getConnectedDevice();
            DeviceController deviceController = null != deviceInstance ? deviceInstance.mDeviceController : null;
            VideoInfo requestedVideo = currentVideoModel.getRequestedVideo();
            long position = currentVideoModel.getRequestedVideoPosition();

            if (null != deviceController && null != requestedVideo) {
                deviceController.start(requestedVideo, position);
                // Once requested becomes current, a repeat execute with the same GUID is rejected
                // as a duplicate.
                currentVideoModel.switchRequestedToCurrentVideo();
                // Cleared after notifying so the callback is called at most once.
                if (null != transactionCallback) {
                    transactionCallback.onSuccess(true);
                    transactionCallback = null;
                }

                isRunning = false;
                startVideoTaskScheduledTime = 0;
                logState(String.format(Locale.US, "Transaction [%d]: Finished", transactionCount.get()));
            } else {
                // Reached when no device is connected or the requested video was cleared during
                // the delay. The transaction still ends and isRunning is reset.
                if (null != transactionCallback) {
                    transactionCallback.onFailure(BelsarioError.newError("Unable to start video. Device or Video is null"));
                    transactionCallback = null;
                }

                isRunning = false;
                startVideoTaskScheduledTime = 0;
                logState(String.format(Locale.US, "Transaction [%d]: Abandoned because requested video is empty", transactionCount.get()));
            }

        }
    }
}
