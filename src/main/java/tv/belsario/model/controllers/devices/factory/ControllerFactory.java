package tv.belsario.model.controllers.devices.factory;

import tv.belsario.api.BelsarioContext;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.types.devices.DeviceInstance;

/**
 * Builds the controller of a device: test controllers while UI testing is enabled, real ones
 * otherwise.
 */
public class ControllerFactory {

    /**
     * Returns null when no controller can be built for the device.
     */
    public static DeviceController create(DeviceInstance deviceInstance) {
        if (BelsarioContext.getInstance().isInTestMode()) {
            return TestControllerFactory.create(deviceInstance);
        }
        return RealControllerFactory.create(deviceInstance);
    }
}
