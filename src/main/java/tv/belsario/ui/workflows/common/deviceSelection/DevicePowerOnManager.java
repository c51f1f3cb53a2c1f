/*
 * Powers on the pre-selected device before the workflow continues, when that device is off and can
 * be powered on. start first cancels any pending power-on. It then sends a power-on command, or
 * finishes at once when there is no pre-selected device, the device is on, or the controller
 * cannot power it on. The command's result finishes the state on true and fails it on false or
 * error. Stopping the state turns into a failure, and each failure the base class accepts also
 * cancels the power-on command.
 */
package tv.belsario.ui.workflows.common.deviceSelection;

import tv.belsario.api.BelsarioContext;
import tv.belsario.model.controllers.services.power.PowerController;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.workflows.states.types.ThreadSafeStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

/**
 * <P>
 *     Workflow to handle Device Power On
 * </P>
 */
public class DevicePowerOnManager extends ThreadSafeStateManager {

    /**
     * Timeout value handed to cmdPowerOn with each power-on command.
     */
    private static final int IR_TIMEOUT = 45000;

    /**
     * Built with the manager, so the same controller sends the command in powerOnDevice and
     * cancels it in start and onFailure.
     */
    PowerController powerController = new PowerController(BelsarioContext.getInstance().getApplicationContext());

    public DevicePowerOnManager(TreeStateManager parent) {
        super(parent);
    }

    @Override
    public boolean start(TreeStateManager next) {

        if (!super.start(next)) {
            return false;
        }

        // Clears any power-on still pending before a new one may be sent.
        powerController.cmdCancelPowerOn();

        // Power on the pre-selected device if it is off
        DeviceInstance deviceInstance = CurrentDeviceModelFactory.getInstance().getPreSelectedDevice();
        if (deviceInstance != null && deviceInstance.isOff()) {
            if (powerController.canPowerOn(deviceInstance)) {
                powerOnDevice(deviceInstance);
            } else {
                // Device can't be powered on, so let the workflow continue
                onFinish();
            }
        } else {
            // No pre-selected device or it is already on
            onFinish();
        }

        return true;
    }

    @Override
    public boolean stop() {
        if (!super.stop()) {
            return false;
        }

        // Stopping is routed through onFailure so that the pending power-on gets cancelled there.
        onFailure();
        return true;
    }

    @Override
    public boolean onFailure() {

        if(!super.onFailure()){
            return false;
        }

        powerController.cmdCancelPowerOn();
        return true;
    }

    private void powerOnDevice(final DeviceInstance deviceInstance) {
        // Mark device state as powering on
        CurrentDeviceModelFactory.getInstance().setStateAndDevice(CurrentDeviceModel.DeviceState.SCREEN_POWER_ON_STARTED, null);

        powerController.cmdPowerOn(deviceInstance, IR_TIMEOUT, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // false means the command completed without powering the device on, and it is
                // treated like an error.
                if (result) {
                    onFinish();
                } else {
                    DevicePowerOnManager.this.onFailure();
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                DevicePowerOnManager.this.onFailure();
            }
        });

    }

}
