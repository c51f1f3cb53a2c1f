/*
 * Coordinates the device discovery scanners as a process-wide singleton. External signals for
 * Wi-Fi, remote config, app foreground state and casting UI visibility drive it. Setup runs in two
 * phases: initScanPreConfig registers the SSDP and MSF scanners (or only the test scanner in test
 * mode), and initScanPostConfig later adds the Google Cast and mDNS scanners when the fetched
 * config allows them. uninitScan tears both phases down. Every mode change goes through the
 * synchronized changeScanMode, which updates the shared static Scanner.mScanMode and passes the
 * start, passive or stop call to each registered scanner.
 */
package tv.belsario.model.discovery.manager;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.MetricsAdapter;
import tv.belsario.model.discovery.scanners.Scanner;
import tv.belsario.model.discovery.scanners.ScannerType;
import tv.belsario.model.discovery.scanners.TestScanner;
import tv.belsario.model.discovery.scanners.googlecast.GoogleCastScanner;
import tv.belsario.model.discovery.scanners.mdns.MdnsScanner;
import tv.belsario.model.discovery.scanners.samsungmsf.MSFScanner;
import tv.belsario.model.discovery.scanners.ssdp.SSDPScanner;
import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateListener;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

public class DiscoveryManager implements AppStateListener {

    public static final String LOG_TAG = "VZBDiscoveryManager";

    // Singleton
    private static DiscoveryManager sInstance;
    /**
     * Creates the instance lazily on the first call, so that first call also decides which
     * thread's Looper the constructor's Handler binds to.
     */
    public static DiscoveryManager getInstance() {
        if (null == sInstance) {
            sInstance = new DiscoveryManager();
        }
        return sInstance;
    }

    // Dependencies
    private Context mContext;

    // Registered scanners
    public Map<ScannerType, Scanner> mAllScanners;
    /**
     * Runs mChangeToPassiveModeRunnable once the 30 second active window ends, on the Looper of
     * the thread that built the manager.
     */
    protected Handler mHandler;
    /**
     * True while mChangeToPassiveModeRunnable is posted and has not yet run or been removed;
     * changeScanMode compares it with activeWithTimeout to decide whether to schedule or cancel
     * the timeout.
     */
    protected boolean mPassiveRunnable;

    // Scanner metadata
    private long scannersStartDate;

    // Init
    @VisibleForTesting
    boolean didInitScanPreConfig;
    /**
     * Set once the post-config scanners are added; uninitScan is the only place that clears both
     * flags together.
     */
    @VisibleForTesting
    boolean didInitScanPostConfig;
    /**
     * Config path read by addPostConfigMdnsScanner to get the lowest Android API level on which
     * the mDNS scanner is added.
     */
    private static final String CONFIG_ABS_KEYPATH_data_items0_discoveryModule_scanners_mdns_androidMinSupportedVersion = "data.items.discoveryModule.scanners.mdns.androidMinSupportedVersion";

    private DiscoveryManager() {
        mAllScanners = new ConcurrentHashMap<>();
        // The no-argument Handler binds to the calling thread's Looper, so the thread that first
        // calls getInstance must have one.
        mHandler = new Handler();
        mPassiveRunnable = false;
        didInitScanPreConfig = false;
        didInitScanPostConfig = false;
    }

    /**
     * Must run before initScanPreConfig because the scanner factories receive mContext; it also
     * subscribes this manager to foreground and background changes.
     */
    public void start(Application app) {
        mContext = app.getApplicationContext();
        AppStateMonitor.getInstance().addListener(this);
    }

    public Long timeSinceScannersStartedInSeconds() {
        if (scannersStartDate == 0) {
            //i.e. scanners have not started
            return 0L;
        }
        // Whole seconds since startScan last stamped the start time, cut down by integer division;
        // for example, a start 90,500 ms ago gives 90500 / 1000 = 90.
        return (long) java.lang.Math.abs((int) (((new Date()).getTime() - scannersStartDate) / 1000));
    }

    /**
     * Either phase counts as initialised; changeScanMode does nothing while both flags are false.
     */
    public boolean didInitScan() {
        return didInitScanPreConfig || didInitScanPostConfig;
    }

    // -------------------------------------------------------------------------------------------
    // Lifecycle of DiscoveryManager
    // -------------------------------------------------------------------------------------------

    private final Runnable mChangeToPassiveModeRunnable = new Runnable() {
        @Override
        public void run() {
            // Fires 30 seconds after an ACTIVE change that asked for a timeout, unless a later
            // mode change removed it first.
            changeScanMode(Scanner.ScanMode.PASSIVE);
            mPassiveRunnable = false;
        }
    };

    // Start scanners pre-config
    public void initScanPreConfig() {
        // The guard stops repeated Wi-Fi signals from adding the scanners again or queuing a
        // second INIT.
        if (!didInitScanPreConfig) {
            Logger.d(LOG_TAG, "Initializing scan pre config");
            didInitScanPreConfig = true;

            // pre config
            ServiceDiscoveryQueue.init();
            // INIT is queued for the device cache before any scanner is added or started.
            addPreConfigScanners();

            // Init scanners pre config
            for (Scanner scanner : mAllScanners.values()) {
                scanner.initScanPreConfig();
            }
            // The flag is already set here, so changeScanMode goes ahead: it starts every
            // registered scanner and schedules the drop to passive after 30 seconds.
            changeScanMode(Scanner.ScanMode.ACTIVE, true);
        }
    }

    // Add post config scanners and start scanning if needed
    public void initScanPostConfig() {
        // Makes sure the pre-config scanners exist first, so a config success that arrives before
        // Wi-Fi still sets up both phases.
        initScanPreConfig();
        if (!didInitScanPostConfig) {
            Logger.d(LOG_TAG, "Initializing scan post config");
            didInitScanPostConfig = true;

            // post config
            addPostConfigScanners();

            // Init scanners (post config call)
            for (Scanner scanner : mAllScanners.values()) {
                scanner.initScanPostConfig();
            }

            // Check if we need to start scanning
            // This is necessary in case that post config scanners were added while device discovery
            // is running
            if (Scanner.mScanMode != Scanner.ScanMode.STOPPED) {
                // Only the two post-config types are started here; the pre-config scanners were
                // already started by earlier mode changes.
                Scanner scanner = mAllScanners.get(ScannerType.GCAST);
                if (null != scanner) {
                    Logger.d(LOG_TAG, "Starting scan (post config scanners)");
                    scanner.startScan();
                }
            }
            if (Scanner.mScanMode != Scanner.ScanMode.STOPPED) {
                Scanner scanner = mAllScanners.get(ScannerType.MDNS);
                if (null != scanner) {
                    Logger.d(LOG_TAG, "Starting scan (post config scanners)");
                    scanner.startScan();
                }
            }
        }
    }

    // Stop scanners
    public void uninitScan() {

        // The mode must become STOPPED before the flags are cleared below, because changeScanMode
        // returns early once didInitScan is false.
        if (didInitScan()) {
            // Stop scanning
            changeScanMode(Scanner.ScanMode.STOPPED);

            // Un-init
            for (Scanner scanner : mAllScanners.values()) {
                // Scanners are uninitialised while they are still in the map; clearing the map
                // afterwards drops this manager's references to them.
                scanner.uninitScan();
            }

            // Remove scanners
            removePreAndPostConfigScanners();

            // un-init
            ServiceDiscoveryQueue.uninit();

            Logger.d(LOG_TAG, "Uninitializing scan");
            // Clearing both flags lets a later Wi-Fi or config signal run both setup phases again
            // from the start.
            didInitScanPreConfig = false;
            didInitScanPostConfig = false;
        }
    }

    // -------------------------------------------------------------------------------------------
    // Helpers for starting / stopping scanners
    // -------------------------------------------------------------------------------------------

    private void startScan() {
        // Stamped on each transition into ACTIVE, so the elapsed-time query measures from the
        // latest one.
        scannersStartDate = (new Date()).getTime();

        Logger.d(LOG_TAG, "Starting scan");
        for (Scanner scanner : mAllScanners.values()) {
            scanner.startScan();
        }
    }

    private void startPassiveScan() {
        Logger.d(LOG_TAG, "Starting passive scan");
        for (Scanner scanner : mAllScanners.values()) {
            scanner.startPassiveScan();
        }
    }

    private void stopScan() {
        Logger.d(LOG_TAG, "Stopping scan");
        for (Scanner scanner : mAllScanners.values()) {
            scanner.stopScan();
        }
    }

    // -------------------------------------------------------------------------------------------
    // Helpers for adding / removing scanners
    // -------------------------------------------------------------------------------------------

    private void addPreConfigScanners() {
        // In test mode only TestScanner is registered, in place of SSDP and MSF.
        if (BelsarioContext.getInstance().isInTestMode()) {
            Logger.i(LOG_TAG, "Adding TEST scanner");
            TestScanner testScanner = TestScanner.getInstance();
            mAllScanners.put(ScannerType.TEST, testScanner);
        } else {
            // Add ssdp scanner
            Logger.d(LOG_TAG, "Adding SSDP scanner");
            SSDPScanner ssdpScanner = SSDPScanner.getInstance(mContext);
            mAllScanners.put(ScannerType.SSDP, ssdpScanner);

            // Add MSF scanner
            Logger.d(LOG_TAG, "Adding MSF scanner");
            MSFScanner msfScanner = MSFScanner.getInstance(mContext);
            mAllScanners.put(ScannerType.MSF, msfScanner);
        }
    }

    private void addPostConfigScanners() {
        addPostConfigGooglecastScanner();
        addPostConfigMdnsScanner();
    }

    private void addPostConfigGooglecastScanner() {
        // The map is keyed by type, so putting the scanner again would replace the one that is
        // already registered.
        if (mAllScanners.containsKey(ScannerType.GCAST)) {
            Logger.w(LOG_TAG,
                    "initGooglecastScanner_postConfig - IGNORING as googlecast has already been added.");
            return;
        }
        try {
            // Google Cast is added only when config lists Chromecast or Sony Android TV; a
            // ConfigDBException also leaves it out.
            if (null == ConfigManager.getInstance().getScreenDeviceConfig(DeviceType.CHROMECAST.mConfigName)
                    && null == ConfigManager.getInstance().getScreenDeviceConfig(DeviceType.SONY_ANDROID_TV.mConfigName)) {
                Logger.d(LOG_TAG,
                        "initGooglecastScanner_postConfig - NOT ADDING googlecast as neither Chromecast nor Sony Android TV are allowed");
                return;
            }
        } catch (ConfigDBException e) {
            Logger.e(LOG_TAG,
                    "initGoogleCastScanner_postConfig - FAILED to fetch ScreenDeviceConfig " + e);
            return;
        }

        // The app store id is read from the Chromecast config even when only Sony Android TV is
        // allowed; a null or empty id leaves Google Cast out.
        String appStoreId = DeviceType.CHROMECAST.getDeviceConfig().mAppStoreId;
        if (!TextUtils.isEmpty(appStoreId)) {
            Logger.d(LOG_TAG, "Adding GCAST scanner");
            GoogleCastScanner googleCastScanner = GoogleCastScanner.create(mContext, appStoreId);
            mAllScanners.put(ScannerType.GCAST, googleCastScanner);
        }

        logState();
    }

    private void addPostConfigMdnsScanner() {
        if (mAllScanners.containsKey(ScannerType.MDNS)) {
            Logger.w(LOG_TAG,
                    "initMdnsScanner_postConfig - IGNORING as mdns has already been added.");
            return;
        }

        try {
            if (null == ConfigManager.getInstance().getScreenDeviceConfig(DeviceType.VIZIO_SMARTCAST.mConfigName)) {
                Logger.d(LOG_TAG,
                        "initMdnscanner_postConfig - NOT ADDING mdns as VIZIO_SMARTCAST is not an allowed device");
                return;
            }
        } catch (ConfigDBException e) {
            // Here a ConfigDBException is only logged, and execution continues to the API-level
            // check.
            Logger.e(LOG_TAG,
                    "initMdnsScanner_postConfig - FAILED to fetch ScreenDeviceConfig " + e);
        }

        // 21 is passed as the fallback; with minVersion 21, a device at API 19 skips mDNS, while
        // API 21 or above gets it.
        int minVersion = JSONReader.getInteger(
                ConfigManager.getInstance().getJson(),
                CONFIG_ABS_KEYPATH_data_items0_discoveryModule_scanners_mdns_androidMinSupportedVersion,
                21);

        if (Build.VERSION.SDK_INT >= minVersion) {
            Logger.d(LOG_TAG, "Adding MDNS scanner");
            MdnsScanner mdnsScanner = MdnsScanner.getInstance(mContext);
            mAllScanners.put(ScannerType.MDNS, mdnsScanner);
        } else {
            Logger.d(LOG_TAG, "NOT initializing MDNS scanner as version " + Build.VERSION.SDK_INT + " is less than " + minVersion);
        }

        logState();
    }

    private void removePreAndPostConfigScanners() {
        Logger.d(LOG_TAG, "Removing all scanners");
        // ConcurrentHashMap iterators are weakly consistent, so loops over values() on other
        // threads don't throw while the map is cleared.
        mAllScanners.clear();

        logState();
    }

    // -------------------------------------------------------------------------------------------
    // Managing DiscoveryManager state from external signals
    // -------------------------------------------------------------------------------------------

    // ---------------------------
    // Wifi connected / disconnected
    // ---------------------------

    public void onWifiConnected() {
        Logger.i(LOG_TAG, "External signal - onWifiConnected");
        // Only the pre-config phase starts here; the post-config scanners wait for
        // onConfigFetchSuccess.
        initScanPreConfig();
    }

    public void onWifiDisconnected() {
        Logger.i(LOG_TAG, "External signal - onWifiDisconnected");
        uninitScan();
    }

    // ---------------------------
    // Config changed
    // ---------------------------

    public void onConfigFetchSuccess() {
        Logger.i(LOG_TAG, "External signal - onConfigFetchSuccess");
        // PUSH_EARLY_DETECTED_DEVICES is queued after the earlier INIT, and the single handler
        // thread processes the requests in that order.
        initScanPostConfig();
        MetricsAdapter.deviceDiscoveryStarted();
        ServiceDiscoveryQueue.pushEarlyDetectedDevices();
    }

    public void onConfigFetchFailure() {
        Logger.i(LOG_TAG, "External signal - onConfigFetchFailure");
        // A failed fetch tears down both phases, including the pre-config scanners started on
        // Wi-Fi.
        uninitScan();
    }

    // ---------------------------
    // App foreground / backgrounded
    // ---------------------------

    public void onForeground() {
        Logger.i(LOG_TAG, "External signal - onAppForeground");
        // Opens the same 30 second active window as the initial start; it only logs an error if
        // neither setup phase has run.
        changeScanMode(Scanner.ScanMode.ACTIVE, true);
    }

    public void onBackground() {
        Logger.i(LOG_TAG, "External signal - onAppBackground");
        changeScanMode(Scanner.ScanMode.STOPPED);
    }

    // ---------------------------
    // Casting UI shown / hidden
    // ---------------------------

    public void onBelsarioUIShown() {
        Logger.i(LOG_TAG, "External signal - onBelsarioUIShown");
        // No timeout is requested, so a pending switch to passive is cancelled and scanning stays
        // ACTIVE while the UI is shown.
        changeScanMode(Scanner.ScanMode.ACTIVE);
    }

    public void onBelsarioUIHidden() {
        Logger.i(LOG_TAG, "External signal - onBelsarioUIHidden");
        // PASSIVE only takes effect from ACTIVE; from STOPPED the mode stays STOPPED.
        changeScanMode(Scanner.ScanMode.PASSIVE);
    }

    // ---------------------------
    // SYNC'd method for changing scan mode
    // ---------------------------

    private void changeScanMode(Scanner.ScanMode scanMode) {
        changeScanMode(scanMode, false);
    }

    /**
     * Synchronized so that the Handler-posted timeout and the external signals can't interleave
     * their updates to Scanner.mScanMode and mPassiveRunnable inside this method.
     */
    @VisibleForTesting
    synchronized void changeScanMode(Scanner.ScanMode scanMode, boolean activeWithTimeout) {

        // Not initialized?
        if (!didInitScan()) {
            Logger.e(LOG_TAG, "Called change scan mode when didInitScan is false");
            return;
        }

        switch (scanMode) {
            case ACTIVE: {
                // Scanners restart only on a real transition into ACTIVE; repeated ACTIVE calls
                // only adjust the timeout.
                if (Scanner.mScanMode != Scanner.ScanMode.ACTIVE) {
                    Logger.i(LOG_TAG, "Changing mode - ACTIVE");
                    Scanner.setScanMode(Scanner.ScanMode.ACTIVE);
                    startScan();
                }

                // Add/remove delay for active mode
                if (activeWithTimeout != mPassiveRunnable) {
                    if (activeWithTimeout) {
                        // Removing the runnable first keeps at most one passive runnable queued.
                        mHandler.removeCallbacks(mChangeToPassiveModeRunnable);
                        mHandler.postDelayed(mChangeToPassiveModeRunnable, 30000L);
                        mPassiveRunnable = true;
                        Logger.v(LOG_TAG, "Set 30 secs timeout to go to passive state");

                    } else {
                        mHandler.removeCallbacks(mChangeToPassiveModeRunnable);
                        mPassiveRunnable = false;
                    }
                }
            }
            break;

            case PASSIVE: {
                // Only ACTIVE moves to PASSIVE; STOPPED and PASSIVE are left as they are.
                if (Scanner.mScanMode == Scanner.ScanMode.ACTIVE) {
                    Logger.i(LOG_TAG, "Changing mode - PASSIVE");
                    Scanner.setScanMode(Scanner.ScanMode.PASSIVE);
                    startPassiveScan();
                }

                // Clear any outstanding timeout for active mode
                mHandler.removeCallbacks(mChangeToPassiveModeRunnable);
                mPassiveRunnable = false;
            }
            break;

            case STOPPED: {
                if (Scanner.mScanMode != Scanner.ScanMode.STOPPED) {
                    Logger.i(LOG_TAG, "Changing mode - STOPPED");
                    Scanner.setScanMode(Scanner.ScanMode.STOPPED);
                    stopScan();
                }

                // Clear any outstanding timeout for active mode
                mHandler.removeCallbacks(mChangeToPassiveModeRunnable);
                mPassiveRunnable = false;
            }
            break;

            default:
                Logger.e(LOG_TAG, "Unexpected scan mode!");
                break;
        }

        logState();
    }

    // ----------------------------------------------------------------------
    // Log
    // ----------------------------------------------------------------------
    private String scannerList() {
        StringBuilder scannerList = new StringBuilder();
        for (ScannerType scannerType : mAllScanners.keySet()) {
            // An empty builder marks the first key, which is written without a leading space; keys
            // SSDP and MSF give "[SSDP MSF]" in the map's iteration order, and an empty map gives
            // "[]".
            if (scannerList.toString().equals("")) {
                scannerList = new StringBuilder(scannerType.toString());
            } else {
                scannerList.append(" ").append(scannerType.toString());
            }
        }
        return "[" + scannerList + "]";
    }

    private void logState() {
        Logger.v(LOG_TAG, "Scanners=" + scannerList() + " mode=" + Scanner.mScanMode.toString() + " passiveRunnable=" + mPassiveRunnable);
    }
}
