/*
 * Maps a service type string to a parser, creating the parser on first use and caching it in a
 * static map for later lookups. Types that match no known search target get no parser and produce
 * null, and nothing is cached for them, so they are checked again on every call.
 */
package tv.belsario.model.discovery.scanners.mdns.parser;

import android.net.nsd.NsdServiceInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.model.types.services.ServiceInstance;
import tv.belsario.model.types.services.ServiceType;

/**
 * Factory create the appropriate parser for the specific service type.
 * Reuses parsed if already exist. Currently supports AirPlay, TiVo and VizioCast.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class NsdServiceInfoParserFactory {

    /**
     * Keyed by the exact service type string. Reads and writes go through the synchronized
     * accessors below.
     */
    @VisibleForTesting
    static final Map<String, NsdServiceInfoParser> parserMap = new HashMap<>();

    @Nullable
    public static ServiceInstance parse(@NonNull NsdServiceInfo serviceInfo) {
        ServiceInstance serviceInstance = null;
        String serviceType = serviceInfo.getServiceType();
        // Lookup and creation are separate locked steps, so two threads may each create a parser
        // for one type. The later store wins, and the parsers shown keep no per-instance state.
        NsdServiceInfoParser parser = getParser(serviceType);
        if (null != parser) {
            serviceInstance = parser.parse(serviceInfo);
        } else {
            parser = createParser(serviceType);
            if (null != parser) {
                storeParser(serviceType, parser);
                serviceInstance = parser.parse(serviceInfo);
            }
        }
        return serviceInstance;
    }

    @Nullable
    private static synchronized NsdServiceInfoParser getParser(@NonNull String serviceType) {
        return parserMap.get(serviceType);
    }

    private static synchronized void storeParser(@NonNull String serviceType, @NonNull NsdServiceInfoParser serviceInfoParser) {
        parserMap.put(serviceType, serviceInfoParser);
    }

    @Nullable
    @VisibleForTesting
    static NsdServiceInfoParser createParser(@NonNull String serviceType) {
        // Only an exact match with a search target selects a parser. Any other spelling returns
        // null.
        if (ServiceType.AIRPLAY.searchTarget.equals(serviceType)) {
            return new AirPlayServiceInfoParser();
        } else if (ServiceType.TIVO.searchTarget.equals(serviceType)) {
            return new TivoServiceInfoParser();
        } else if (ServiceType.VIZIOCAST.searchTarget.equals(serviceType)) {
            return new VizioCastServiceInfoParser();
        }
        return null;
    }
}
