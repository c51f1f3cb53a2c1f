/*
 * Wraps DeviceController.isAnyAppRunning as a Command and turns a negative answer into a
 * GENERIC_ERROR failure, so it can be used like any other failing check.
 */
package tv.belsario.model.controllers.devices.extensions.disconnection;

import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

/**
 * Succeeds when the device reports that some app is running; "none running" is a failure.
 */
public class IsAnyAppRunningCheckCommand extends Command<Boolean> {

    private final DeviceController mController;

    public IsAnyAppRunningCheckCommand(DeviceController controller) {
        mController = controller;
    }

    @Override
    protected void action(final ICommandCallback<Boolean> callback) {
        mController.isAnyAppRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isRunning) {
                // Boolean.TRUE.equals makes a null answer count as not running, so only an
                // explicit true succeeds.
                if (Boolean.TRUE.equals(isRunning)) {
                    callback.onSuccess(true);
                } else {
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "No app is running"));
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                // Errors from the device pass through unchanged.
                callback.onFailure(error);
            }
        });
    }
}
