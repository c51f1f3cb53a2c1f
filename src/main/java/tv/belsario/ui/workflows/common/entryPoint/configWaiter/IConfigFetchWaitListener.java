package tv.belsario.ui.workflows.common.entryPoint.configWaiter;

/**
 * Told by ConfigFetchWaiter when the wait for the config fetch ends.
 */
public interface IConfigFetchWaitListener {

    /**
     * @param configWaitSuccess True if the config was fetched; false on failure or timeout
     */
    void didFinish(boolean configWaitSuccess);
}
