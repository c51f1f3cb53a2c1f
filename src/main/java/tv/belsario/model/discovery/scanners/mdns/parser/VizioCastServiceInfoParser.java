/*
 * Turns a resolved VizioCast service into an MdnsServiceInstance. The identifier step is extended
 * so that this service's IP-based fields carry a suffix. The TXT entries then supply the device
 * ID, MAC address, serial number, model name and version when they are present.
 */
package tv.belsario.model.discovery.scanners.mdns.parser;

import android.net.nsd.NsdServiceInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.Map;

import tv.belsario.model.types.services.MdnsServiceInstance;
import tv.belsario.model.types.services.ServiceInstance;
import tv.belsario.model.types.services.ServiceType;

/**
 * Parse Vizio TVs Cast service.
 */
class VizioCastServiceInfoParser extends AbstractNsdServiceInfoParser<MdnsServiceInstance> {

    private static final String KEY_CID = "cid";
    private static final String KEY_ETHERNET_MAC = "eth";
    private static final String KEY_WIFI_MAC = "wifi";
    private static final String KEY_MODEL = "mdl";
    private static final String KEY_MODEL_VERSION = "mver";

    @Override
    @NonNull
    MdnsServiceInstance createServiceInstance() {
        MdnsServiceInstance serviceInstance = new MdnsServiceInstance();
        serviceInstance.mServiceType = ServiceType.VIZIOCAST;
        serviceInstance.mDeviceServiceType = ServiceType.VIZIOCAST.name();
        serviceInstance.mManufacturer = "Vizio";
        return serviceInstance;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void updateIdentifierAttributes(@NonNull final ServiceInstance serviceInstance, @NonNull final NsdServiceInfo serviceInfo) {
        super.updateIdentifierAttributes(serviceInstance, serviceInfo);
        serviceInstance.mInternalIP += "-VIZIO_SMARTCAST";
        serviceInstance.setIPAsDeviceMapID();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void readAttributes(@NonNull final Map<String, byte[]> attributes, @NonNull final MdnsServiceInstance serviceInstance) {
        if (attributes.containsKey(KEY_CID)) {
            // Prefixes the cid value. For example, cid abc gives mdns:abc, and a cid with no value
            // gives mdns:UNKNOWN.
            String value = "mdns:" + readAttribute(KEY_CID, attributes);
            serviceInstance.mDeviceID = value;
            serviceInstance.mBelsarioUniqueID = value;
        }
        if (attributes.containsKey(KEY_ETHERNET_MAC)) {
            // The ethernet MAC fills the MAC address field.
            serviceInstance.mMACAddress = readAttribute(KEY_ETHERNET_MAC, attributes);
        }
        if (attributes.containsKey(KEY_WIFI_MAC)) {
            // The wifi MAC is stored in the serial number field rather than as a second MAC
            // address.
            serviceInstance.mSerialNumber = readAttribute(KEY_WIFI_MAC, attributes);
        }
        if (attributes.containsKey(KEY_MODEL)) {
            serviceInstance.mModelName = readAttribute(KEY_MODEL, attributes);
        }
        if (attributes.containsKey(KEY_MODEL_VERSION)) {
            serviceInstance.mDeviceVersion = readAttribute(KEY_MODEL_VERSION, attributes);
        }
    }
}
