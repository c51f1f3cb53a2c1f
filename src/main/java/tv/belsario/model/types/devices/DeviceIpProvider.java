package tv.belsario.model.types.devices;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import tv.belsario.environment.net.handler.implementations.reachability.LocalReachabilityIpProvider;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;

/**
 * <code>DeviceIpProvider</code> provides the real internal ip address of screen
 * to screen reachability handler for performing reachability checks.
 */
public class DeviceIpProvider implements LocalReachabilityIpProvider {

    @Nullable
    @Override
    public String getInternalIp() {
        ArrayList<DeviceInstance> knownDevices = DeviceCache.getInstance().getAllowedDeviceList();

        // With no allowed devices cached, null is returned even if a device is selected.
        if (knownDevices.size() == 0) {
            return null;
        }

        DeviceInstance selectedDevice = CurrentDeviceModelFactory.getInstance().getSelectedDevice();
        // The selected device takes priority over the cache order.
        if (null != selectedDevice) {
            return selectedDevice.getRealIP();
        }

        // Return IP of first device we encounter
        DeviceInstance firstDevice = knownDevices.iterator().next();
        if (null != firstDevice) {
            return firstDevice.getRealIP();
        }

        return null;
    }
}
