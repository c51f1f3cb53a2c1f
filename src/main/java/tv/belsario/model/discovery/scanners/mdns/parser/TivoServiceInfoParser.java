/*
 * Turns a resolved TiVo service into an MdnsServiceInstance. The instance starts with TiVo type
 * and manufacturer defaults, and the TSN and platformName TXT entries then fill its identifiers
 * and model name when they are present.
 */
package tv.belsario.model.discovery.scanners.mdns.parser;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.Map;

import tv.belsario.model.types.services.MdnsServiceInstance;
import tv.belsario.model.types.services.ServiceType;

class TivoServiceInfoParser extends AbstractNsdServiceInfoParser<MdnsServiceInstance> {

    private static final String KEY_PLATFORM = "platformName";
    private static final String KEY_TSN = "TSN";

    @NonNull
    @Override
    MdnsServiceInstance createServiceInstance() {
        MdnsServiceInstance serviceInstance = new MdnsServiceInstance();
        serviceInstance.mServiceType = ServiceType.TIVO;
        serviceInstance.mDeviceServiceType = ServiceType.TIVO.name();
        serviceInstance.mManufacturer = "Tivo";
        return serviceInstance;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void readAttributes(@NonNull final Map<String, byte[]> attributes, @NonNull final MdnsServiceInstance serviceInstance) {
        // The TSN value replaces the service name as device ID and unique ID, and it is also
        // stored as the serial number.
        if (attributes.containsKey(KEY_TSN)) {
            String value = readAttribute(KEY_TSN, attributes);
            serviceInstance.mDeviceID = value;
            serviceInstance.mSerialNumber = value;
            serviceInstance.mBelsarioUniqueID = value;
        }
        if (attributes.containsKey(KEY_PLATFORM)) {
            // The platform name is used as the model name. The model number is left unset.
            serviceInstance.mModelName = readAttribute(KEY_PLATFORM, attributes);
        }

    }
}
