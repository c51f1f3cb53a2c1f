/*
 * Tracks Google Cast receivers for one app ID through the AndroidX MediaRouter and keeps the
 * ServiceDiscoveryQueue in step with them. startScan registers MediaRouterCallback on the UI
 * thread and then sweeps the routes the router already holds; added and changed routes pass
 * through shouldIgnoreDetectedDevice and then updateService, which publishes them. A removed route
 * is not reported at once: markServiceForRemoval posts a ServiceRemovalTask that reports it after
 * 10 s on a private handler thread, and updateService cancels that task if the same device ID
 * shows up first. stopScan unregisters the callback and pauses pending tasks, and the next
 * startScan posts them again.
 */
package tv.belsario.model.discovery.scanners.googlecast;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.VisibleForTesting;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.environment.Environment;
import tv.belsario.metrics.MetricsAdapter;
import tv.belsario.model.discovery.manager.ServiceDiscoveryQueue;
import tv.belsario.model.discovery.scanners.Scanner;
import tv.belsario.model.discovery.scanners.ScannerType;
import tv.belsario.model.types.devices.AllowedDeviceFilter;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.model.types.services.GoogleCastServiceInstance;
import tv.belsario.model.types.services.Status;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/**
 * Discovers Google Cast devices through the MediaRouter and reports them to the ServiceDiscoveryQueue.
 */

public class GoogleCastScanner extends Scanner {

    private static final String LOG_TAG = GoogleCastScanner.class.getSimpleName();
    /**
     * 10 * 1000 = 10000 ms, so a removed route is held for 10 s before its removal reaches the
     * queue; resuming restarts this full delay.
     */
    private static final long SERVICE_TIMER_REMOVAL_TIMEOUT = (long) 10 * 1000;

    private volatile MediaRouterCallback mMediaRouterCallback;
    private volatile MediaRouteSelector mMediaRouteSelector;
    private volatile MediaRouter mMediaRouter;
    /**
     * Holds pending and finished removal tasks; finished ones stay listed until updateService
     * prunes them. The scan runnables and router callbacks add, iterate and prune it, while the
     * tasks themselves run on mHandler's thread.
     */
    private ArrayList<ServiceRemovalTask> mServiceRemovalTasks;
    /**
     * Bound to the looper of the GCScannerThread started in the constructor, so removal tasks run
     * there and not on the UI thread.
     */
    private Handler mHandler;

    @VisibleForTesting
    public static GoogleCastScanner googleCastScanner;

    /**
     * Only the first call builds the scanner; later calls return it and ignore their context and
     * appId.
     */
    public static GoogleCastScanner create(Context context, String appId) {
        if (null == googleCastScanner)
            googleCastScanner = new GoogleCastScanner(context, appId);
        return googleCastScanner;
    }

    private GoogleCastScanner(Context context, String appId) {
        super(ScannerType.GCAST);
        mMediaRouter = MediaRouter.getInstance(context);
        // Only routes offering the Cast control category for this app ID match, both for callbacks
        // and for the sweep in checkMediaRoutes.
        MediaRouteSelector selector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(appId))
                .build();
        this.mMediaRouteSelector = selector;
        this.mMediaRouterCallback = new MediaRouterCallback();
        this.mServiceRemovalTasks = new ArrayList<>();

        HandlerThread thread = new HandlerThread("GCScannerThread");
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    @Override
    public void startScan() {
        // Unregisters first so a repeated startScan does not leave the callback registered twice
        // or removal tasks posted twice; both steps are UI-thread runnables, so the removal is
        // handed over before the new registration.
        stopScan();
        // The mode from Scanner changes only the flag: active mode asks the router to search
        // actively, while passive mode only requests discovery.
        if (isActiveMode()) {
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    Logger.d(LOG_TAG, "[Scanner Started (ACTIVE)] "
                            + "Wifi enabled: " + Environment.isConnectedToLocalNetwork());
                    // Posts again the tasks paused by the stopScan above, before routes can arrive
                    // and cancel them.
                    resumePollingRemovalTasks();
                    mMediaRouter.addCallback(
                            mMediaRouteSelector,
                            mMediaRouterCallback,
                            MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
                    // Picks up routes the router already knows, which could otherwise stay
                    // unpublished until they change.
                    checkMediaRoutes();
                }
            });
        } else {
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    Logger.d(LOG_TAG, "[Scanner Started (PASSIVE)] "
                            + "Wifi enabled: " + Environment.isConnectedToLocalNetwork());
                    resumePollingRemovalTasks();
                    mMediaRouter.addCallback(
                            mMediaRouteSelector,
                            mMediaRouterCallback,
                            MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
                    checkMediaRoutes();
                }
            });
        }
    }

    @Override
    public void startPassiveScan() {

    }

    @Override
    public void stopScan() {
        Logger.d(LOG_TAG, "[Scanner Stopped]");
        // Guards the posted runnable, which dereferences mMediaRouter.
        if (mMediaRouter != null) {
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    mMediaRouter.removeCallback(mMediaRouterCallback);
                    // Tasks stay in the list so the next startScan can post them again.
                    pausePollingRemovalTasks();
                }
            });
        }
    }

    private void checkMediaRoutes() {
        Logger.d(LOG_TAG, "[Scanner checkMediaRoutes]");
        List<MediaRouter.RouteInfo> routes = mMediaRouter.getRoutes();
        for (MediaRouter.RouteInfo route : routes) {
            // getRoutes returns every route, so each one is checked against the selector before it
            // is published.
            if (route.matchesSelector(mMediaRouteSelector)) {
                final GoogleCastServiceInstance gcsi = new GoogleCastServiceInstance(route);
                if (!shouldIgnoreDetectedDevice(gcsi)) {
                    updateService(gcsi);
                }
            }
        }
    }

    /**
     * Ignores Google Cast services that the allowed device filter matches as Chromecast devices under
     * the internal IP rule, and logs them as filtered.
     */
    @VisibleForTesting
    public boolean shouldIgnoreDetectedDevice(GoogleCastServiceInstance gcsi) {

        ConcurrentHashMap<String, String> internalIpFilters = new ConcurrentHashMap<>();
        // The value lists the IPv4 and IPv6 unspecified and loopback addresses, separated by "|",
        // under the key "internalIP"; the map is rebuilt on every call.
        internalIpFilters.put("internalIP", "0.0.0.0|127.0.0.1|::|::1|0:0:0:0:0:0:0:1");

        if (AllowedDeviceFilter.isServiceOfDeviceType(gcsi, DeviceType.CHROMECAST, internalIpFilters)) {
            Logger.v(LOG_TAG, "IGNORING sonic networking device update - " + gcsi.toLongString());
            // Filtered services are still reported to metrics, though never to the queue.
            logEventForFilteredService(gcsi);
            return true;
        }

        return false;
    }

    /**
     * Logic for service removal is handled here. We mark services for removal for a specified timeout and during that
     * time it allows for the service to be updated in case it was able to connect again. If the service does not connect
     * then this service is properly removed.
     */
    private void markServiceForRemoval(final GoogleCastServiceInstance service) {
        Logger.w(LOG_TAG, String.format("[Marking Service for removal: %s]", service.mFriendlyName));
        ServiceRemovalTask task = new ServiceRemovalTask(service);
        // The task is listed before it is posted, so a later updateService for the same device ID
        // can find and cancel it.
        mServiceRemovalTasks.add(task);
        mHandler.postDelayed(task, SERVICE_TIMER_REMOVAL_TIMEOUT);
    }

    private void resumePollingRemovalTasks() {
        Logger.i(LOG_TAG, "[Resume polling removal tasks]");
        for (ServiceRemovalTask task : mServiceRemovalTasks) {
            try {
                // Each task gets a fresh full 10 s delay rather than its remaining time; a failure
                // is logged and the loop goes on with the remaining tasks.
                mHandler.postDelayed(task, SERVICE_TIMER_REMOVAL_TIMEOUT);
            } catch (Exception e) {
                Logger.w(LOG_TAG, e.getLocalizedMessage());
            }
        }
    }

    private void pausePollingRemovalTasks() {
        for (ServiceRemovalTask task : mServiceRemovalTasks) {
            mHandler.removeCallbacks(task);
        }
        Logger.i(LOG_TAG, String.format("[Pause polling removal tasks]"));
    }

    private void updateService(GoogleCastServiceInstance service) {
        // An explicit Iterator lets itr.remove drop tasks during the loop without a
        // ConcurrentModificationException.
        for (Iterator<ServiceRemovalTask> itr = mServiceRemovalTasks.iterator(); itr.hasNext(); ) {
            ServiceRemovalTask task = itr.next();
            // Prune old tasks from queue
            if (task.isExpired()) {
                Logger.v(LOG_TAG, String.format("[Pruning expired task for device: %s]", task.mServiceToRemove.mFriendlyName));
                mHandler.removeCallbacks(task);
                itr.remove();
            }
            // Cancel removal of task because device was rediscovered
            else if (task.isServiceMarkedForRemoval(service)) {
                Logger.i(LOG_TAG, String.format("[Cancelling removal of device: %s]", task.mServiceToRemove.mFriendlyName));
                mHandler.removeCallbacks(task);
                itr.remove();
            }
        }
        Logger.v(LOG_TAG, String.format("[Updating Service for device: %s]", service.mFriendlyName));
        // The service is published whether or not a task was cancelled.
        ServiceDiscoveryQueue.updateService(service);
    }

    private void logEventForFilteredService(GoogleCastServiceInstance gcsi) {
        // Builds a throwaway device that holds only this service and is flagged isFiltered, so the
        // metrics event carries an inferred type and info; the device is not added to the queue.
        DeviceInstance deviceInstance = new DeviceInstance();
        deviceInstance.isFiltered = true;
        deviceInstance.mServices.put(gcsi.mServiceType, gcsi);
        deviceInstance.inferDeviceType();
        deviceInstance.inferDeviceInfo();
        MetricsAdapter.newDeviceDiscovered(deviceInstance);
    }

    private static class ServiceRemovalTask implements Runnable {

        private final GoogleCastServiceInstance mServiceToRemove;
        /**
         * Creation time, that is, when onRouteRemoved fired; it is passed to the queue with the
         * service instead of the time the task runs.
         */
        private final long mTimestamp;
        /**
         * Set on mHandler's thread when run finishes; updateService reads it to prune the task.
         */
        private boolean mIsExpired = false;

        public ServiceRemovalTask(GoogleCastServiceInstance service) {
            mServiceToRemove = service;
            mTimestamp = Calendar.getInstance().getTimeInMillis();
        }

        public boolean isServiceMarkedForRemoval(GoogleCastServiceInstance serviceInstance) {
            // Matches by device ID only, so any update for the same device cancels the removal,
            // whatever its name or state.
            return mServiceToRemove.mDeviceID.equals(serviceInstance.mDeviceID);
        }

        public boolean isExpired() {
            return mIsExpired;
        }

        /**
         * Reports the service as removed to the queue if the app is in the foreground, then marks this task expired.
         */
        @Override
        public void run() {
            if (AppStateMonitor.getInstance().isAppInForeground()) {
                Logger.w(LOG_TAG, String.format("[Removing Service for device: %s]", mServiceToRemove.mFriendlyName));
                ServiceDiscoveryQueue.updateService(mServiceToRemove, mTimestamp);
            }
            // Set even when the app was in the background and nothing was reported, so
            // updateService prunes the task at its next call although no removal was sent.
            mIsExpired = true;
        }

    }

    /**
     * Implementation of the media router callback for the GoogleCastScanner. Gets the ServiceInstance from the
     * media router callback and updates the service in the Queue.
     */
    private class MediaRouterCallback extends MediaRouter.Callback {

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            super.onRouteAdded(router, route);

            if (null != route)
                Logger.d(LOG_TAG, String.format("onRouteAdded: %s", route.getDescription()));

            final GoogleCastServiceInstance gcsi = new GoogleCastServiceInstance(route);
            // Ignored routes never reach updateService, so they also cannot cancel a pending
            // removal.
            if (shouldIgnoreDetectedDevice(gcsi)) {
                return;
            }

            updateService(gcsi);
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            super.onRouteChanged(router, route);

            if (null != route)
                Logger.d(LOG_TAG, String.format("onRouteChanged: %s", route.getDescription()));

            final GoogleCastServiceInstance gcsi = new GoogleCastServiceInstance(route);

            if (shouldIgnoreDetectedDevice(gcsi)) {
                return;
            }

            // A changed route is handled like an added one and also cancels any pending removal
            // for its device ID.
            updateService(gcsi);
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            super.onRouteRemoved(router, route);

            if (null != route)
                Logger.d(LOG_TAG, String.format("onRouteRemoved: %s", route.getDescription()));

            final GoogleCastServiceInstance gcsi = new GoogleCastServiceInstance(route);
            // The instance held for removal is marked INVALID; this is the object the task later
            // hands to the queue.
            gcsi.mOnOff = Status.INVALID;

            if (shouldIgnoreDetectedDevice(gcsi)) {
                return;
            }

            // Nothing is published now; markServiceForRemoval applies the 10 s delay.
            markServiceForRemoval(gcsi);
        }

    }

}
