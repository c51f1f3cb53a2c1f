package tv.belsario.model.types.services;

/**
 * Kinds of discovered services. searchTarget is the SSDP ST value or the DNS-SD service type the
 * scanners search for (null when the service is not found by a search target). The constant name
 * is what storage saves and reads back with valueOf.
 */
public enum ServiceType {
    UNKNOWN(null, false, false),
    TEST(null, false, false),
    DIAL("urn:dial-multiscreen-org:service:dial:1", true, true),
    ECP("roku:ecp", true, true),
    LG_WEBOS("urn:lge-com:service:webos-second-screen:1", true, true),
    SONY_SCALAR_WEB_API("urn:schemas-sony-com:service:ScalarWebAPI:1", true, true),
    SONY_IRCC("urn:schemas-sony-com:service:IRCC:1", true, true),
    UPNP_ROOT("upnp:rootdevice", true, true),
    AV_TRANSPORT("urn:schemas-upnp-org:service:AVTransport:1", true, true),
    CONNECTION_MANAGER("urn:schemas-upnp-org:service:ConnectionManager:1", true, true),
    MEDIA_RENDERER("urn:schemas-upnp-org:device:MediaRenderer:1", true, true),
    RENDERING_CONTROL("urn:schemas-upnp-org:service:RenderingControl:1", true, true),
    WAN_DEVICE("urn:schemas-upnp-org:device:WANDevice:1", true, true),
    WIFI_DEVICE("urn:schemas-wifialliance-org:device:WFADevice:1", true, true),
    UDAP(null, false, false),
    SAMSUNG_MSF(null, false, true),
    GOOGLECAST(null, false, false),
    // DNS-SD types as NsdManager reports them for found services (with the trailing dot)
    AIRPLAY("_airplay._tcp.", false, false),
    TIVO("_tivo-device._tcp.", false, false),
    VIZIOCAST("_viziocast._tcp.", false, false);

    public final String searchTarget;
    private final boolean mHasSSDPScanner;
    private final boolean mSupportsFastON;

    ServiceType(String searchTarget, boolean hasSSDPScanner, boolean supportsFastON) {
        this.searchTarget = searchTarget;
        mHasSSDPScanner = hasSSDPScanner;
        mSupportsFastON = supportsFastON;
    }

    /**
     * True for types found by the SSDP scanner; their cached instances are SSDPServiceInstances.
     */
    public boolean hasSSDPScanner() {
        return mHasSSDPScanner;
    }

    /**
     * True when a service restored from storage may be turned on by a sibling service, because its
     * scanner re-verifies it. Restored Cast services hold no route, so they are not.
     */
    public boolean supportsFastON() {
        return mSupportsFastON;
    }
}
