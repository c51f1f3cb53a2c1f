package tv.belsario.model.types.services;

import tv.belsario.model.controllers.devices.implementations.TestControllerProperties;
import tv.belsario.model.types.devices.DeviceType;

/**
 * Service handed out by the TestScanner. It names its device type directly and carries the
 * properties the TestAppController answers with. The reference id is the unique id, the device id
 * name the device id, and the IP the device map id.
 */
public class TestServiceInstance extends ServiceInstance {

    private final DeviceType mTestDeviceType;
    private final TestControllerProperties mControllerProperties;

    public TestServiceInstance(DeviceType deviceType, ServiceType serviceType, String friendlyName,
                               String referenceId, String ipAddress, String deviceIdName,
                               TestControllerProperties controllerProperties) {
        super();
        mTestDeviceType = deviceType;
        mControllerProperties = controllerProperties;
        mServiceType = serviceType;
        mFriendlyName = friendlyName;
        mBelsarioUniqueID = referenceId;
        mDeviceID = deviceIdName;
        mInternalIP = ipAddress;
        setIPAsDeviceMapID();
    }

    /**
     * May be null, as for the Roku ECP test service.
     */
    public TestControllerProperties getControllerProperties() {
        return mControllerProperties;
    }

    @Override
    public DeviceType inferDeviceType() {
        return mTestDeviceType;
    }
}
