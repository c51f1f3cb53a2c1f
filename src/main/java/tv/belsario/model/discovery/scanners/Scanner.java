package tv.belsario.model.discovery.scanners;

/**
 * Base of the discovery scanners. DiscoveryManager drives every registered scanner through the
 * init, start and stop calls. The scan mode is static and shared by all scanners.
 */
public abstract class Scanner {

    public enum ScanMode {
        ACTIVE,
        PASSIVE,
        STOPPED
    }

    /**
     * Written by DiscoveryManager through setScanMode and read by the scanner threads.
     */
    public static volatile ScanMode mScanMode = ScanMode.STOPPED;

    protected final ScannerType mScannerType;

    public Scanner(ScannerType scannerType) {
        mScannerType = scannerType;
    }

    public static boolean isActiveMode() {
        return mScanMode == ScanMode.ACTIVE;
    }

    public static void setScanMode(ScanMode scanMode) {
        mScanMode = scanMode;
    }

    /**
     * Called once before the config is known. Does nothing by default.
     */
    public void initScanPreConfig() {
    }

    /**
     * Called once after a successful config fetch. Does nothing by default.
     */
    public void initScanPostConfig() {
    }

    public abstract void startScan();

    public abstract void startPassiveScan();

    public abstract void stopScan();

    /**
     * Called after stopScan when scanning is torn down. Does nothing by default.
     */
    public void uninitScan() {
    }
}
