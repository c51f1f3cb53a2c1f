package tv.belsario.model.discovery.scanners.mdns.parser;

import android.net.nsd.NsdServiceInfo;

import androidx.annotation.NonNull;

import tv.belsario.model.types.services.ServiceInstance;

/**
 * Turns a resolved DNS-SD service into a ServiceInstance.
 */
public interface NsdServiceInfoParser {

    ServiceInstance parse(@NonNull NsdServiceInfo serviceInfo);
}
