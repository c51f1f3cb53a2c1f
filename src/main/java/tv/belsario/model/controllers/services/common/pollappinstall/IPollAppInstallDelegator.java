package tv.belsario.model.controllers.services.common.pollappinstall;

import tv.belsario.utils.ICommandCallback;

/**
 * What PollAppInstallDelegate polls: the app's availability on the device, and its id for logs.
 */
public interface IPollAppInstallDelegator {

    void cmdIsAppAvailable(ICommandCallback<Boolean> commandCallback);

    String getAppID();
}
