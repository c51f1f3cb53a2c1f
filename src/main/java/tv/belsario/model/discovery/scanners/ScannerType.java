package tv.belsario.model.discovery.scanners;

/**
 * Keys of the scanners registered in DiscoveryManager.
 */
public enum ScannerType {
    GCAST,
    MDNS,
    MSF,
    SSDP,
    TEST
}
