package tv.belsario.model.types.services;

/**
 * Kinds of discovered services. searchTarget is the DNS-SD service type the mDNS scanner searches
 * for, null otherwise. The constant name is what storage saves and reads back with valueOf.
 */
public enum ServiceType {
    UNKNOWN(null, false, false),
    TEST(null, false, false),
    DIAL(null, true, true),
    ECP(null, true, true),
    LG_WEBOS(null, true, true),
    SONY_SCALAR_WEB_API(null, true, true),
    SONY_IRCC(null, true, true),
    UPNP_ROOT(null, true, true),
    AV_TRANSPORT(null, true, true),
    CONNECTION_MANAGER(null, true, true),
    MEDIA_RENDERER(null, true, true),
    RENDERING_CONTROL(null, true, true),
    WAN_DEVICE(null, true, true),
    WIFI_DEVICE(null, true, true),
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
