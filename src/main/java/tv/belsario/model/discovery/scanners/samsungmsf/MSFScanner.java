package tv.belsario.model.discovery.scanners.samsungmsf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Future;

import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.discovery.manager.ServiceDiscoveryQueue;
import tv.belsario.model.discovery.scanners.Scanner;
import tv.belsario.model.discovery.scanners.ScannerType;
import tv.belsario.model.types.services.MSFServiceInstance;
import tv.belsario.model.types.services.ServiceInstance;
import tv.belsario.model.types.services.ServiceType;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Scanner for Samsung multi-screen (MSF) services
 *
 */
public class MSFScanner extends Scanner {

    /**
     * A single shared instance is created lazily by getInstance. Only the context from the first
     * call is kept.
     */
    public static MSFScanner sInstance;
    private static final String LOG_TAG = MSFScanner.class.getSimpleName();

    /**
     * This is the discover send period: 2 s in active mode and 60 s in passive mode. The same
     * value is passed to verify as timeElapsed.
     */
    private static final int MSF_PASSIVE_MODE_SEND_INTERVAL_MS = 60 * 1000; // 1 minute
    private static final int MSF_ACTIVE_MODE_SEND_INTERVAL_MS = 2 * 1000; // 2 seconds

    private MSFSocket mMSFSocket;

    private boolean mSending = false;
    private boolean mReceiving = false;
    private long mSendTime = -1;

    private Context applicationContext;
    private WifiManager.MulticastLock mMulticastLock;

    private Future<?> mSendTaskFuture;
    private Future<?> mRecvTaskFuture;

    public static MSFScanner getInstance(@NonNull Context context) {
        if (null == sInstance) {
            sInstance = new MSFScanner(context);
        }
        return sInstance;
    }

    private MSFScanner(Context context) {
        super(ScannerType.MSF);
        applicationContext = context;
    }

    @Override
    public void startScan() {
        Logger.d(LOG_TAG, "Starting scan");

        // Discovery also requires the wifi manager to grant us multicast access
        acquireMulticastLock();

        // The socket is built once per scan. If init fails, no tasks start and the multicast lock
        // is released.
        if (null == mMSFSocket) {
            mMSFSocket = new MSFSocket();
            try {
                mMSFSocket.init();
            } catch (Exception e) {
                Logger.w(LOG_TAG, "Failed MSFSocket init " + e.toString());
                mMSFSocket = null;
                releaseMulticastLock();
                return;
            }
        }


        // A task is skipped while its loop flag shows it is already started.
        if (!mReceiving) {
            mReceiving = true;
            mRecvTaskFuture = AsyncManager.runInBackground(new RecvMSFTask());
        }
        if (!mSending) {
            mSending = true;
            mSendTaskFuture = AsyncManager.runInBackground(new SendMSFDiscoverTask());
        }

    }

    @Override
    public void startPassiveScan() {
    }

    @Override
    public void stopScan() {
        Logger.d(LOG_TAG, "Stopping scan");
        // Clearing the flags ends both loops at their next check. cancel(true) interrupts the
        // sender's sleep, and closing the socket makes a blocked receive throw SocketException,
        // which ends the receiver.
        mSending = false;
        mReceiving = false;

        if (null != mSendTaskFuture) {
            mSendTaskFuture.cancel(true);
        }

        if (null != mRecvTaskFuture) {
            mRecvTaskFuture.cancel(true);
        }

        if (null != mMSFSocket) {
            mMSFSocket.close();
            // The socket is nulled so the next startScan builds and joins a fresh one.
            mMSFSocket = null;
        }

        releaseMulticastLock();
    }

    /**
     * Method that initiates verification of services by sending direct fetch
     * requests for them if they have not been proved to be "active" recently,
     * or if no responses have arrived to prior fetch requests.
     */
    private void verify(long timeElapsed) {

        // Time window provides details on how long we shall wait before
        // sending verification fetch requests for devices.
        long timeWindowForSendingReq = timeElapsed == MSF_ACTIVE_MODE_SEND_INTERVAL_MS ? MSF_ACTIVE_MODE_SEND_INTERVAL_MS*2 : timeElapsed;

        DeviceCache deviceCache = DeviceCache.getInstance();

        // In active mode timeElapsed is 2000, so the window becomes 4000 ms and a service heard
        // from in the last two rounds is skipped. In passive mode the window is 60000 ms.
        for (ServiceInstance service : deviceCache.mFoundServices.values()) {
            if (service.mServiceType == ServiceType.SAMSUNG_MSF) {
                MSFServiceInstance msfService = (MSFServiceInstance) service;

                // Services that are off or already verifying are always fetched again. A
                // timeElapsed of -1 turns off the skip for every service.
                if ((service.timeSinceLastActivity() < timeWindowForSendingReq)
                        && (timeElapsed != -1)
                        && !service.isOff()
                        && !service.isVerifying()) {

                    // Service "proved" to be active in last couple
                    // of cycles, no need to resend fetch request
                    Logger.v(LOG_TAG, "NOT VERIFYING [STILL ACTIVE] : device=" + service.mFriendlyName
                            + " serviceType=" + service.mServiceType.toString());

                } else if (msfService.isVerificationInProgress() && (msfService.timeSinceLastVerification() < 60000L)) {

                    // Some other verification request is in pending, cancel this round
                    Logger.d(LOG_TAG, "NOT VERIFYING [PENDING REQUEST] : device=" + msfService.mFriendlyName + " serviceType=" + msfService.mServiceType.toString());

                    // This returns instead of continuing, so services later in the iteration wait
                    // for the next round. A request pending longer than 60 s is treated as stale
                    // and reissued.
                    return;

                } else {

                    Logger.d(LOG_TAG, "VERIFYING: [" + msfService.isVerificationInProgress() + ", " + msfService.timeSinceLastVerification() + "] device=" + msfService.mFriendlyName + " serviceType=" + msfService.mServiceType.toString());
                    msfService.setVerificationInProgress();
                    msfService.updateLastVerificationTime();

                    // skipCheck is true, so the multicast shortcut is bypassed and a direct fetch
                    // always goes out.
                    getServiceInfo(true, new MSFServiceInstance(msfService));

                }
            }
        }

    }

    /**
     * skipCheck is false for multicast replies. A cached service that matches and is on only gets
     * its activity time refreshed, and no HTTP request is made.
     */
    private void getServiceInfo(boolean skipCheck, MSFServiceInstance msfService) {

        if ( ! skipCheck ) {
            // Check to see if we have a matching service found by multicast
            MSFServiceInstance foundServiceInstance = (MSFServiceInstance) DeviceCache.getInstance().mFoundServices.get(msfService.mBelsarioUniqueID);

            // If we have the matching service AND
            // the service was verified to be alive by multicast response, then no
            // need to issue a fetch request.
            if (null != foundServiceInstance &&
                    msfService.isSameBasedOnMulticastResponse(foundServiceInstance) && foundServiceInstance.isOn()) {
                foundServiceInstance.updateLastActiveTime();
                Logger.v(LOG_TAG, "VERIFIED ON->ON WITH MULTICAST: device=" + foundServiceInstance.mFriendlyName + " serviceType=" + foundServiceInstance.mServiceType);
                return;
            }

        }

        // A URL of "UNKNOWN", in any case, cannot be fetched. No request is sent and the cache is
        // left unchanged.
        if (msfService.mServiceURL.equalsIgnoreCase("UNKNOWN")) {
            Logger.v(LOG_TAG, "Service URL is UNKNOWN " + msfService.toShortString() );

        } else {

            final long requestTime = System.currentTimeMillis();

            // Then issue a direct fetch request for the service info
            new MSFFetcher().cmdGetServiceInfo(msfService, new ICommandCallback<MSFServiceInstance>() {
                @Override
                public void onSuccess(MSFServiceInstance newService) {
                    // The result is marked on before the cache comparison. When
                    // quickCheckAndUpdateService returns false, the service is pushed to the
                    // discovery queue.
                    newService.setOn();
                    newService.setIPAsDeviceMapID();

                    long elapsedTime = System.currentTimeMillis() - requestTime;

                    boolean verified = DeviceCache.getInstance().quickCheckAndUpdateService(newService);
                    if (verified) {
                        Logger.v(LOG_TAG, "VERIFIED ON->ON WITH JSON in t=" + elapsedTime + " device=" + newService.mFriendlyName + " serviceType=" + newService.mServiceType);
                    } else {
                        Logger.v(LOG_TAG, "DISCOVERED ON WITH JSON in t=" + elapsedTime + " device=" + newService.mFriendlyName + " serviceType=" + newService.mServiceType);
                        ServiceDiscoveryQueue.updateService(newService);
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {

                    String errStr = "";
                    if ( null != error ) {
                        errStr = error.getMessage();
                    }

                    Logger.i(LOG_TAG, "cmdGetServiceInfo failed! "  + errStr);

                    // A failure marks a service off only when it is already in the cache. A
                    // service that is not cached and fails is not recorded.
                    ServiceInstance oldService = DeviceCache.getInstance().mFoundServices.get(msfService.mBelsarioUniqueID);
                    if ( null != oldService ) {

                        msfService.setOff();

                        long elapsedTime = System.currentTimeMillis() - requestTime;

                        boolean verified = DeviceCache.getInstance().quickCheckAndUpdateService(msfService);
                        if (verified) {
                            Logger.v(LOG_TAG, "VERIFIED OFF->OFF WITH NOJSON in t=" + elapsedTime + " device=" + oldService.mFriendlyName + " serviceType=" + oldService.mServiceType);
                        } else {
                            Logger.v(LOG_TAG, "DISCOVERED OFF WITH NO-JSON in t=" + elapsedTime + " device=" + oldService.mFriendlyName + " serviceType=" + oldService.mServiceType);
                            Logger.v(LOG_TAG, "old service =" + oldService.toShortString() );
                            Logger.v(LOG_TAG, "new service =" + msfService.toShortString() );
                            ServiceDiscoveryQueue.updateService(msfService);
                        }
                    }

                }
            });
        }
    }

    @SuppressLint("WifiManagerPotentialLeak")
    private synchronized void acquireMulticastLock() {
        if (null == mMulticastLock) {
            // Acquire multicast lock, which is needed for almost all discovery mechanisms
            if (null != applicationContext) {
                WifiManager wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
                if (null != wifiManager) {
                    mMulticastLock = wifiManager.createMulticastLock("MSF");
                    mMulticastLock.acquire();
                }
            }
        } else if (!mMulticastLock.isHeld()) {
            mMulticastLock.acquire();
        }
    }

    /**
     * The lock object is kept after release so a later startScan can reacquire it.
     */
    private synchronized void releaseMulticastLock() {
        if (null != mMulticastLock) {
            if (mMulticastLock.isHeld()) {
                mMulticastLock.release();
            }
        }
    }

    /**
     * Each task keeps the socket of the scan that started it. It ends once stopScan drops that
     * socket, and leaves the flag of a later scan alone.
     */
    class RecvMSFTask implements Runnable {
        private final MSFSocket mSocket = mMSFSocket;

        public RecvMSFTask() {
        }

        @Override
        public void run() {
            // The loop runs until stopScan clears the flag or drops the socket, or the socket is
            // closed.
            while (mReceiving && mSocket == mMSFSocket) {
                try {
                    // recv blocks at most 500 ms, the socket timeout, so the flag is rechecked at
                    // least twice a second even when nothing arrives.
                    MSFServiceInstance si = mSocket.recv();
                    if (null != si) {
                        Logger.v(LOG_TAG, "MSF = " + si.toShortString() );
                        getServiceInfo(false, si);
                    }
                } catch (SocketTimeoutException e) {
                    // try again
                } catch (SocketException se) {
                    // Stop receiving because the socket was closed
                    break;
                } catch (IOException e) {
                    Logger.e(LOG_TAG, Log.getStackTraceString(e));
                } catch (Exception e) {
                    // ignore and keep running
                }
            }
            if (mSocket == mMSFSocket) {
                mReceiving = false;
            }
        }
    }

    class SendMSFDiscoverTask implements Runnable {
        private final MSFSocket mSocket = mMSFSocket;

        public SendMSFDiscoverTask() {
        }

        public void run() {
            int count = 0;


            while (mSending && mSocket == mMSFSocket) {
                try {
                    // The mode is read again every round, so a switch between active and passive
                    // takes effect on the next round.
                    int sleepinterval = MSF_PASSIVE_MODE_SEND_INTERVAL_MS; 
                    if ( isActiveMode() ) {
                        sleepinterval = MSF_ACTIVE_MODE_SEND_INTERVAL_MS;
                    }

                    count += 1;
                    Logger.v(LOG_TAG, "----------------------------------");
                    Logger.v(LOG_TAG, "MSF Scan Round = " + count);
                    Logger.v(LOG_TAG, "----------------------------------");

                    // Triggers the verification with proper checks to ensure items
                    // timed out are also responded to within reasonable intervals.
                    verify(sleepinterval);

                    Logger.v(LOG_TAG, "----------------------------------");
                    Logger.v(LOG_TAG, "MSF Scan Round = " + count + " : Scan mode = " + mScanMode);
                    Logger.v(LOG_TAG, "----------------------------------");

                    mSendTime = System.currentTimeMillis();
                    // An IOException from send ends only the sender loop; the receiver keeps
                    // running.
                    mSocket.send();

                    Thread.sleep(sleepinterval);

                } catch (InterruptedException e) {
                    Logger.d(LOG_TAG, "SendMSFDiscoverTask was interrupted");
                    break;
                } catch (IOException e) {
                    Logger.d(LOG_TAG, "SendMSFDiscoverTask IOException");
                    break;
                }


            }
            if (mSocket == mMSFSocket) {
                mSending = false;
            }
        }

    }
}
