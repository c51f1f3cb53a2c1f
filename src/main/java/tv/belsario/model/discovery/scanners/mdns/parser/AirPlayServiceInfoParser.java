/*
 * Turns a resolved AirPlay service into an MdnsServiceInstance. The instance starts with AirPlay
 * type and manufacturer defaults, and its identifiers and model fields are then overwritten from
 * the deviceid, model and osvers TXT entries when they are present.
 */
package tv.belsario.model.discovery.scanners.mdns.parser;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.Map;

import tv.belsario.model.types.services.MdnsServiceInstance;
import tv.belsario.model.types.services.ServiceType;

class AirPlayServiceInfoParser extends AbstractNsdServiceInfoParser<MdnsServiceInstance> {

    private static final String KEY_DEVICE_ID = "deviceid";
    private static final String KEY_MODEL = "model";
    private static final String KEY_OS_VERSION = "osvers";

    @NonNull
    @Override
    MdnsServiceInstance createServiceInstance() {
        MdnsServiceInstance serviceInstance = new MdnsServiceInstance();
        serviceInstance.mServiceType = ServiceType.AIRPLAY;
        serviceInstance.mDeviceServiceType = ServiceType.AIRPLAY.name();
        serviceInstance.mManufacturer = "Apple";
        return serviceInstance;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void readAttributes(@NonNull final Map<String, byte[]> attributes, @NonNull final MdnsServiceInstance serviceInstance) {
        // The deviceid value replaces the service name as device ID and unique ID, and it also
        // fills the MAC address field.
        if (attributes.containsKey(KEY_DEVICE_ID)) {
            String value = readAttribute(KEY_DEVICE_ID, attributes);
            serviceInstance.mDeviceID = value;
            serviceInstance.mMACAddress = value;
            serviceInstance.mBelsarioUniqueID = value;
        }
        // A single model value fills both model name and model number.
        if (attributes.containsKey(KEY_MODEL)) {
            String value = readAttribute(KEY_MODEL, attributes);
            serviceInstance.mModelName = value;
            serviceInstance.mModelNumber = value;
        }
        if (attributes.containsKey(KEY_OS_VERSION)) {
            serviceInstance.mDeviceVersion = readAttribute(KEY_OS_VERSION, attributes);
        }
    }

}
