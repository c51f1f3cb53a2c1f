package tv.belsario.model.controllers.devices.base;

import tv.belsario.utils.ICommandCallback;

/**
 * Checks whether the receiver app (or any app) is running on the device.
 */
public interface IInstallCheckController {

    int getResponsivenessCheckLevel();

    void isAppRunning(ICommandCallback<Boolean> commandCallback);

    void isAnyAppRunning(ICommandCallback<Boolean> commandCallback);
}
