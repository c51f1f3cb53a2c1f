/*
 * Gives every device a TestAppController and tags it with a controller type. It uses no
 * reflection, no extensions and no permission checks. When the device type has a config, the
 * config-aware mapper lookup is used; otherwise the one-argument default lookup is used.
 */
package tv.belsario.model.controllers.devices.factory;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.DeviceControllerType;
import tv.belsario.model.controllers.devices.implementations.TestAppController;
import tv.belsario.model.types.devices.DeviceInstance;

/**
 * This factory creates Test device controllers.
 */

public class TestControllerFactory {

    public static DeviceController create(DeviceInstance deviceInstance) {

        // The instance is dereferenced at once, so it must not be null.
        DeviceController deviceController = new TestAppController(deviceInstance);
        DeviceControllerType deviceControllerType;

        ScreenDeviceConfig appConfig = deviceInstance.getDeviceType().getDeviceConfig();
        if (null != appConfig) {
            deviceControllerType = DeviceTypeToControllerMapper.get(deviceInstance, appConfig);
        } else {
            // Get the default controller type
            deviceControllerType = DeviceTypeToControllerMapper.get(deviceInstance);
        }

        // Whatever the mapper returned, including null or UNKNOWN, is stored unchecked.
        deviceController.setDeviceControllerType(deviceControllerType);
        return deviceController;
    }
}
