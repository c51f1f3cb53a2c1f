/*
 * Runs a background thread that takes requests from ServiceDiscoveryQueue one at a time and
 * applies them to DeviceCache, so cache updates happen one after another off the callers' threads.
 * A single static instance is kept, and init stops and replaces any existing one. A per-service
 * timestamp map drops any UPDATE_SERVICE request older than the last one applied for the same
 * unique ID.
 */
package tv.belsario.model.discovery.manager;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.utils.Logger;

public class ServiceHandler extends Thread {
    private static final String LOG_TAG = ServiceHandler.class.getSimpleName();

    private static ServiceHandler mServiceHandler = null;
    /**
     * Last applied timestamp for each unique ID; only the handler thread touches it, and INIT and
     * UNINIT reset it.
     */
    private final Map<String, Long> mServiceUpdateMap = new HashMap<>();


    public static void init() {
        if (null != mServiceHandler) {
            mServiceHandler.close();
            // The interrupt breaks a blocked take, which then returns null to the old thread's
            // loop.
            mServiceHandler.interrupt();
            mServiceHandler = null;
        }
        mShouldExit = false;
        mServiceHandler = new ServiceHandler();
        mServiceHandler.start();
    }

    //Flag to check if ServiceHandler was not closed
    private static boolean mShouldExit = false;

    public static boolean isOn() {
        boolean isON = false;
        if (null != mServiceHandler) {
            // A thread that is new or still running counts as on; only TERMINATED counts as off.
            isON = (mServiceHandler.getState() != State.TERMINATED);
        }

        return isON;
    }

    @Override
    public void run() {
        DeviceCache devCache = DeviceCache.getInstance();

        while (!mShouldExit) {
            ServiceDiscoveryQueue.UpdateRequest ur = ServiceDiscoveryQueue.getUpdateRequest();

            if (ur != null) {
                switch (ur.mUpdate) {
                    case UPDATE_SERVICE:
                        if (shouldUpdateService(ur)) {
                            devCache.updateService(ur.si, false);
                        }
                        break;

                    case PUSH_EARLY_DETECTED_DEVICES:
                        devCache.pushFoundDevicesToAllowedDevices();
                        break;

                    case INIT:
                        mServiceUpdateMap.clear();
                        devCache.init();
                        break;

                    case UNINIT:
                        mServiceUpdateMap.clear();
                        devCache.uninit();
                        break;

                    case STORE_SERVICES:
                        devCache.storeServices();
                        break;

                    default:
                        Logger.w(LOG_TAG, "Shouldn't be here! " + ur.mUpdate.name());
                }
            }
        }
    }

    public void close() {
        mShouldExit = true;
    }

    private boolean shouldUpdateService(ServiceDiscoveryQueue.UpdateRequest ur) {
        Long updateTime = mServiceUpdateMap.get(ur.si.mBelsarioUniqueID);
        // Equal timestamps are accepted; for example, with 1000 stored, a request at 1000 is
        // applied and recorded, while one at 900 is skipped.
        if (null == updateTime || updateTime <= ur.mTimestamp) {
            mServiceUpdateMap.put(ur.si.mBelsarioUniqueID, ur.mTimestamp);
            return true;
        }
        Logger.w(LOG_TAG, "Skipping delayed update request. Request was overridden by later update.");
        return false;
    }
}
