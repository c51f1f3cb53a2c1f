/*
 * Provides the shared parsing steps for resolved NSD services. A subclass supplies a new instance
 * with type-specific defaults. The service's host address and name are then copied in as
 * identifiers, and after that the subclass reads TXT attributes, which can overwrite those
 * identifiers. Each step runs only on the API level it needs.
 */
package tv.belsario.model.discovery.scanners.mdns.parser;

import android.net.nsd.NsdServiceInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import tv.belsario.model.types.services.ServiceInstance;

/**
 * Abstract class to handle known services and their attributes
 */
abstract class AbstractNsdServiceInfoParser<T extends ServiceInstance> implements NsdServiceInfoParser {

    // parse the NsdServiceInfo attributes into a ServiceInstance
    @Override
    @NonNull
    public T parse(@NonNull NsdServiceInfo serviceInfo) {
        T serviceInstance = createServiceInstance();
        // Identifier copying needs API 16. Below that, only the subclass defaults remain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            updateIdentifierAttributes(serviceInstance, serviceInfo);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // TXT attributes are read only on API 21 and later. A null map skips the subclass
            // step.
            Map<String, byte[]> attributes = serviceInfo.getAttributes();
            if (null != attributes) {
                readAttributes(attributes, serviceInstance);
            }
        }
        return serviceInstance;
    }

    @NonNull
    abstract T createServiceInstance();

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void updateIdentifierAttributes(@NonNull final ServiceInstance serviceInstance, @NonNull NsdServiceInfo serviceInfo) {
        // Identifiers come from the service name until readAttributes overwrites them with TXT
        // values.
        serviceInstance.mInternalIP = serviceInfo.getHost().getHostAddress();
        // Runs after mInternalIP is set. The VizioCast subclass changes the IP and then calls it
        // again.
        serviceInstance.setIPAsDeviceMapID();
        serviceInstance.mDeviceID = serviceInfo.getServiceName();
        serviceInstance.mFriendlyName = serviceInfo.getServiceName();
        serviceInstance.mBelsarioUniqueID = serviceInfo.getServiceName();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    abstract void readAttributes(@NonNull final Map<String, byte[]> attributes, @NonNull final T serviceInstance);

    /**
     * Parse attribute to string.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected String readAttribute(@NonNull final String key, @NonNull final Map<String, byte[]> attributes) {
        String value;
        try {
            // A missing key, or a key mapped to null, makes the constructor throw, and the result
            // becomes UNKNOWN instead.
            value = new String(attributes.get(key), StandardCharsets.UTF_8);
        } catch (Exception e) {
            value = "UNKNOWN";
        }
        return value;
    }
}
