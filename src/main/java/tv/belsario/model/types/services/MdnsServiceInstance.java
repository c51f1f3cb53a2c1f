package tv.belsario.model.types.services;

import tv.belsario.model.types.devices.DeviceType;

/**
 * Service instance filled from a resolved DNS-SD (mDNS) service by the NsdServiceInfo parsers.
 */
public class MdnsServiceInstance extends ServiceInstance {

    public MdnsServiceInstance() {
        super();
    }

    @Override
    public DeviceType inferDeviceType() {
        switch (mServiceType) {
            case VIZIOCAST:
                return DeviceType.VIZIO_SMARTCAST;
            case AIRPLAY:
                return DeviceType.APPLETV;
            default:
                return DeviceType.UNKNOWN;
        }
    }
}
