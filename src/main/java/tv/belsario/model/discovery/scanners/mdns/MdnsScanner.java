/*
 * Runs Android DNS-SD discovery for a list of search targets, resolves each found service one at a
 * time and passes the parsed result on to ServiceDiscoveryQueue. initScanPostConfig fills the
 * target list, startScan starts one discovery per target, and stopScan stops every discovery whose
 * listener is still recorded. Found services go to the inner ResolveServiceQueue, which allows
 * only one NsdManager.resolveService call at a time; each resolve callback starts the next queued
 * service. After a service resolves, its discovered service type is put back on the result, which
 * then goes through NsdServiceInfoParserFactory.
 */
package tv.belsario.model.discovery.scanners.mdns;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import tv.belsario.model.discovery.manager.ServiceDiscoveryQueue;
import tv.belsario.model.discovery.scanners.Scanner;
import tv.belsario.model.discovery.scanners.ScannerType;
import tv.belsario.model.discovery.scanners.mdns.parser.NsdServiceInfoParserFactory;
import tv.belsario.model.types.services.ServiceInstance;
import tv.belsario.model.types.services.ServiceType;
import tv.belsario.utils.Logger;

/**
 * Marks the class for API 16, the level where NsdManager was added.
 */
@TargetApi(16)
public class MdnsScanner extends Scanner {

    private static final String LOG_TAG = MdnsScanner.class.getSimpleName();

    /**
     * Can be null if the system service is missing, so every use goes through a null check first.
     */
    private final NsdManager mNsdManager;
    private final ResolveServiceQueue mResolveServiceQueue;
    private final List<String> mSearchTargets;
    /**
     * Holds one listener per started discovery and is guarded by this object's lock. stopScan uses
     * it to find every discovery that needs stopping.
     */
    private final List<NsdManager.DiscoveryListener> mDiscoveryListeners;

    /**
     * Lazily created singleton that is public so tests can replace or reset it.
     */
    @VisibleForTesting
    public static MdnsScanner sInstance = null;

    private MdnsScanner(Context context) {
        super(ScannerType.MDNS);

        mNsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        mResolveServiceQueue = new ResolveServiceQueue();
        mSearchTargets = new ArrayList<>();
        mDiscoveryListeners = new ArrayList<>();
    }

    /**
     * The check and the create are not locked. Only the first call's context is used, and later
     * calls ignore their argument.
     */
    public static MdnsScanner getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new MdnsScanner(context);
        }
        return sInstance;
    }

    @Override
    public void initScanPostConfig() {
        Logger.d(LOG_TAG, "initScanPostConfig");
        // The contains check means repeated config calls add the target only once, so startScan
        // never starts two discoveries for it.
        if (!mSearchTargets.contains(ServiceType.VIZIOCAST.searchTarget)) {
            mSearchTargets.add(ServiceType.VIZIOCAST.searchTarget);
        }
    }

    @Override
    public void startScan() {
        Logger.d(LOG_TAG, "Starting scan");
        if (null != mNsdManager) {
            for (String target : mSearchTargets) {
                startServiceDiscovery(target);
            }
        }
    }

    /**
     * This scanner has no passive mode, so the method does nothing.
     */
    @Override
    public void startPassiveScan() {

    }

    private void startServiceDiscovery(@NonNull String searchTarget) {
        Logger.d(LOG_TAG, "Starting service discovery for search target: " + searchTarget);
        // Each target gets its own listener, so stopping one listener stops only that target's
        // discovery.
        NsdManager.DiscoveryListener discoveryListener = createDiscoveryListener();
        // The listener is recorded before discoverServices is called, so a failure callback that
        // calls stopServiceDiscovery can find and remove it.
        synchronized (this) {
            mDiscoveryListeners.add(discoveryListener);
        }
        try {
            mNsdManager.discoverServices(
                    searchTarget,
                    NsdManager.PROTOCOL_DNS_SD,
                    discoveryListener);
        } catch (Exception e) {
            // A synchronous failure is only logged, and the listener stays recorded until stopScan
            // removes it.
            Logger.e(LOG_TAG, e.getMessage());
        }
    }

    @Override
    public void stopScan() {
        Logger.d(LOG_TAG, "Stopping scan");
        List<NsdManager.DiscoveryListener> current;
        synchronized (this) {
            // Iterates over a copy because stopServiceDiscovery removes entries from the live
            // list, which would break iteration over that list.
            current = new ArrayList<>(mDiscoveryListeners);
        }
        for (NsdManager.DiscoveryListener discoveryListener : current) {
            stopServiceDiscovery(discoveryListener);
        }
    }

    private void stopServiceDiscovery(@NonNull NsdManager.DiscoveryListener discoveryListener) {
        if (null != mNsdManager) {
            try {
                mNsdManager.stopServiceDiscovery(discoveryListener);
            } catch (Exception e) {
                Logger.e(LOG_TAG, e.getMessage());
            }
            // The listener is dropped even when the stop call threw, so a later stopScan does not
            // retry it.
            synchronized (this) {
                mDiscoveryListeners.remove(discoveryListener);
            }
        }
    }

    @NonNull
    private NsdManager.DiscoveryListener createDiscoveryListener() {
        return new NsdManager.DiscoveryListener() {

            @Override
            public void onDiscoveryStarted(String serviceType) {
                Logger.v(LOG_TAG, "onDiscoveryStarted: serviceType = " + serviceType + " listener = " + this);
            }

            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                Logger.v(LOG_TAG, "onServiceFound: serviceInfo = " + (null != serviceInfo ? serviceInfo.toString() : "") + " listener = " + this);
                if (null != serviceInfo) {
                    // Every found service goes through the resolve queue instead of being resolved
                    // directly.
                    mResolveServiceQueue.resolveServiceInfo(serviceInfo);
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
                // Lost services are only logged, and nothing is sent downstream.
                Logger.v(LOG_TAG, "onServiceLost: serviceInfo = " + (null != serviceInfo ? serviceInfo.toString() : "") + " listener = " + this);
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                Logger.v(LOG_TAG, "onDiscoveryStopped: serviceType = " + serviceType + " listener = " + this);
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Logger.v(LOG_TAG, "onStartDiscoveryFailed: serviceType = " + serviceType + " errorCode = " + errorCode + " listener = " + this);
                // A discovery that failed to start is stopped and removed from the listener list.
                stopServiceDiscovery(this);
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Logger.v(LOG_TAG, "onStopDiscoveryFailed: serviceType = " + serviceType + " errorCode = " + errorCode + " listener = " + this);
                stopServiceDiscovery(this);
            }

        };
    }

    /**
     * Returns the live list, so callers see and cause changes.
     */
    @VisibleForTesting
    public List<String> getSearchTargets() {
        return mSearchTargets;
    }

    /**
     * Serializes resolves. For example, if three services are found in quick succession, the first
     * resolves at once and the other two are queued, then resolved in order as each callback
     * fires.
     */
    private class ResolveServiceQueue {

        /**
         * FIFO list of services waiting while a resolve is in progress.
         */
        private final Queue<NsdServiceInfo> serviceQueue;
        /**
         * True from the moment a resolve starts until a callback finds the queue empty.
         */
        private volatile boolean isRunning;

        ResolveServiceQueue() {
            serviceQueue = new LinkedList<>();
        }

        void resolveServiceInfo(@NonNull NsdServiceInfo serviceInfo) {
            Logger.v(LOG_TAG, "ResolveServiceQueue resolveServiceInfo:  " + serviceInfo.toString());
            if (isRunning) {
                serviceQueue.add(serviceInfo);
            } else {
                fetchServiceInfo(serviceInfo);
            }
        }

        private void fetchServiceInfo(NsdServiceInfo serviceInfo) {
            // With no NsdManager the flag is cleared, so later services are tried directly instead
            // of piling up in the queue.
            if (null != mNsdManager) {
                isRunning = true;
                mNsdManager.resolveService(serviceInfo, createResolveServiceInfoListener(serviceInfo));
            } else {
                isRunning = false;
            }
        }

        private void resolveNextService() {
            // peek and remove return the same head element. An empty queue ends the run.
            NsdServiceInfo nextServiceInfo = serviceQueue.peek();
            if (null != nextServiceInfo) {
                fetchServiceInfo(serviceQueue.remove());
            } else {
                isRunning = false;
            }
        }

        private NsdManager.ResolveListener createResolveServiceInfoListener(@NonNull NsdServiceInfo serviceInfo) {
            return new ResolveNsdServiceListener(serviceInfo);
        }

        private class ResolveNsdServiceListener implements NsdManager.ResolveListener {

            /**
             * The type is captured before resolving because the resolved info's type is
             * overwritten with it, and the factory picks a parser by exact match.
             */
            private final String originalServiceType;

            ResolveNsdServiceListener(@NonNull final NsdServiceInfo serviceInfo) {
                this.originalServiceType = serviceInfo.getServiceType();
            }

            @Override
            public void onResolveFailed(NsdServiceInfo nsdServiceInfo, int errorCode) {
                Logger.w(LOG_TAG, "ResolveServiceQueue onResolveFailed - name: " + (null != nsdServiceInfo ? nsdServiceInfo.getServiceName() : "") +
                        ", type: " + (null != nsdServiceInfo ? nsdServiceInfo.getServiceType() : "") +
                        ", errorCode: " + errorCode);
                // A failure still advances the queue. Without this, isRunning would stay true and
                // every later service would be queued and never resolved.
                resolveNextService();
            }

            @Override
            public void onServiceResolved(NsdServiceInfo nsdServiceInfo) {
                Logger.i(LOG_TAG, "ResolveServiceQueue onServiceResolved -  name: " + (null != nsdServiceInfo ? nsdServiceInfo.getServiceName() : "") +
                                ", type: " + (null != nsdServiceInfo ? nsdServiceInfo.getServiceType() : ""));
                if (null != nsdServiceInfo) {
                    updateService(nsdServiceInfo);
                }
                // The queue advances whether or not the result was usable.
                resolveNextService();
            }

            private void updateService(@NonNull NsdServiceInfo nsdServiceInfo) {
                // Reattach the original service type
                nsdServiceInfo.setServiceType(originalServiceType);
                // Parse the resolved service
                ServiceInstance serviceInstance = NsdServiceInfoParserFactory.parse(nsdServiceInfo);
                // Hand it to the discovery queue
                if (null != serviceInstance) {
                    // Only services of a type the factory knows produce an instance. All others
                    // are dropped here.
                    ServiceDiscoveryQueue.updateService(serviceInstance);
                }
            }
        }
    }
}
