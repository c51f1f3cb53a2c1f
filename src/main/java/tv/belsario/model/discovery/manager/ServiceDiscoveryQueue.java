/*
 * Routes discovery work into one bounded FIFO queue that the ServiceHandler thread drains, so
 * device-cache changes run on that one thread in the order they were requested. Callers use the
 * static methods; each one builds an UpdateRequest and enqueues it, first starting a handler
 * thread if none is alive.
 */
package tv.belsario.model.discovery.manager;

import java.util.Calendar;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import tv.belsario.model.types.services.ServiceInstance;

public class ServiceDiscoveryQueue {
    public enum UpdateType {UPDATE_SERVICE, PUSH_EARLY_DETECTED_DEVICES, STORE_SERVICES, UNINIT, INIT}

    /**
     * Immutable request; si is null for every type except UPDATE_SERVICE.
     */
    public static class UpdateRequest {
        final UpdateType mUpdate;
        final ServiceInstance si;
        final long mTimestamp;

        UpdateRequest(UpdateType u) {
            this(u, null, Calendar.getInstance().getTimeInMillis());
        }

        UpdateRequest(UpdateType u, ServiceInstance s, long timestamp) {
            this.mUpdate = u;
            this.si = s;
            this.mTimestamp = timestamp;
        }
    }

    /**
     * Holds at most 256 requests; when it is full, offer discards the new request instead of
     * blocking the caller.
     */
    static BlockingQueue<UpdateRequest> mQueue = new ArrayBlockingQueue<>(256);

    public static void init() {
        addUpdateRequest(new UpdateRequest(UpdateType.INIT));
    }

    public static void uninit() {
        addUpdateRequest(new UpdateRequest(UpdateType.UNINIT));
    }

    public static void updateService(ServiceInstance s) {
        updateService(s, java.util.Calendar.getInstance().getTimeInMillis());
    }

    /**
     * The timestamp lets ServiceHandler discard an update that is older than one already applied
     * for the same service.
     */
    public static void updateService(ServiceInstance s, long timestamp) {
        addUpdateRequest(new UpdateRequest(UpdateType.UPDATE_SERVICE, s, timestamp));
    }

    public static void pushEarlyDetectedDevices() {
        addUpdateRequest(new UpdateRequest(UpdateType.PUSH_EARLY_DETECTED_DEVICES));
    }

    public static void storeServices() {
        addUpdateRequest(new UpdateRequest(UpdateType.STORE_SERVICES));
    }

    /**
     * Blocks until a request arrives; an interrupt returns null, which the handler loop ignores.
     */
    public static UpdateRequest getUpdateRequest() {
        try {
            return mQueue.take();
        } catch (InterruptedException e) {
            return null;
        }
    }

    /**
     * Synchronized so that two callers can't both find no live handler and each start a thread.
     */
    private static synchronized void addUpdateRequest(UpdateRequest ur) {
        // Make sure a handler thread is running to consume the queue
        if (!ServiceHandler.isOn()) {
            ServiceHandler.init();
        }

        mQueue.offer(ur);
    }
}
