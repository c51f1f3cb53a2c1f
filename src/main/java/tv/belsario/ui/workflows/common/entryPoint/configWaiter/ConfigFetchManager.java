/*
 * Holds the workflow until remote config is usable, then either continues or falls back to playing
 * on the phone. start reads the config mode. Fetched config finishes at once, and a fetch that was
 * not started or that failed selects the local device. A fetch in progress is waited on through a
 * ConfigFetchWaiter for whatever remains of a two-second window. The waiter calls didFinish, which
 * finishes on success and falls back on failure or timeout. Stop, finish and failure each stop the
 * waiter first, cancelling its timer and removing its callback.
 */
package tv.belsario.ui.workflows.common.entryPoint.configWaiter;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ConfigMode;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.workflows.common.postDeviceSelection.PostDeviceSelectionManager;
import tv.belsario.ui.workflows.states.types.ParentStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;
import tv.belsario.utils.Logger;

public class ConfigFetchManager extends ParentStateManager implements IConfigFetchWaitListener {

    private ConfigFetchWaiter configFetchWaiter;

    /**
     * Seconds allowed from the moment the fetch began, not from the moment this manager starts.
     */
    private static final Integer CONFIG_FETCH_WAIT_TIME = 2;

    public ConfigFetchManager(TreeStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    public boolean start(TreeStateManager previousStateManager) {
        if(!super.start(previousStateManager)) {
            return false;
        }

        ConfigMode configMode = ConfigManager.getInstance().getConfigMode();
        if (null != configMode && configMode.equals(ConfigMode.CONFIG_SERVICE_MODE)) {
            Logger.v(LOG_TAG, "Invoking onFinish as config is already fetched");
            onFinish();
            return true;
        }

        if (null != configMode && (configMode.equals(ConfigMode.CONFIG_FETCH_NOT_STARTED_MODE) || configMode.equals(ConfigMode.NO_CONFIG_MODE))) {
            Logger.v(LOG_TAG, "Invoking PlayOnPhone as config fetch not started or config fetch failed");
            setPhoneAsSelectedDeviceOnNoConfig();
            return true;
        }

        if (null != configMode && configMode.equals(ConfigMode.CONFIG_FETCH_IN_PROGRESS_MODE)) {
            // For example, a fetch started 1 s ago leaves 2 - 1 = 1 s to wait. A fetch started 3 s
            // ago gives -1, so no waiter is created and the fallback below runs.
            Long timeElapsedSinceConfigFetchStartedInSeconds = ConfigManager.getInstance().timeSinceConfigFetchStartedInSeconds();
            long remainingTime = CONFIG_FETCH_WAIT_TIME - timeElapsedSinceConfigFetchStartedInSeconds;
            if(remainingTime > 0) {
                Logger.v(LOG_TAG, "Wait for config fetch to be completed remainingTime = " + remainingTime);
                configFetchWaiter = new ConfigFetchWaiter(this);
                configFetchWaiter.startWaitingWithTimeInSeconds(remainingTime);
                return true;
            }
        }

        // This happens when the config fetch wait timer has ended
        Logger.v(LOG_TAG, "Invoking onFinish if config waiter time ended");
        // Also reached when the mode is null or is not one of the modes handled above, not only
        // when the wait window has passed.
        setPhoneAsSelectedDeviceOnNoConfig();
        return true;
    }

    @Override
    protected boolean beforeStop() {
        // A waiter exists only if start took the in-progress branch, which is why each hook checks
        // for null.
        if(null != configFetchWaiter) {
            configFetchWaiter.stopWaiting();
        }
        return super.beforeStop();
    }

    @Override
    protected boolean beforeOnFinish() {
        if(null != configFetchWaiter) {
            configFetchWaiter.stopWaiting();
        }
        return super.beforeOnFinish();
    }

    @Override
    protected boolean beforeOnFailure() {
        if(null != configFetchWaiter) {
            configFetchWaiter.stopWaiting();
        }
        return super.beforeOnFailure();
    }

    @Override
    public void didFinish(boolean configWaitSuccess) {
        Logger.v(LOG_TAG, "Invoking onFinish as config waiter completed isSuccess = " + configWaitSuccess);
        if(configWaitSuccess) {
            onFinish();
        } else {
            setPhoneAsSelectedDeviceOnNoConfig();
        }
    }

    private void setPhoneAsSelectedDeviceOnNoConfig() {
        // The phone is selected before finishing, so the post-device-selection manager starts with
        // a device already chosen.
        CurrentDeviceModelFactory.getInstance().select(DeviceInstance.getLocalDevice());
        onFinish(new PostDeviceSelectionManager(this));
    }

}
