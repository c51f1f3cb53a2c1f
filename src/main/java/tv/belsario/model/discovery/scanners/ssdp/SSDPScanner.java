/*
 * Runs SSDP discovery as a single shared scanner. startScan opens an SSDPSocket and launches three
 * background tasks: one re-verifies cached services and then sends a search for each target, every
 * 2 s in active mode or every 60 s otherwise, and two receive multicast and unicast responses.
 * Each response, and each stale cached service, goes through getServiceInfo. That method skips
 * services already known and on; otherwise it fetches the description through SSDPController,
 * marks the result on or off, and queues it on ServiceDiscoveryQueue when
 * DeviceCache.quickCheckAndUpdateService returns false. initScanPreConfig must run before
 * initScanPostConfig, because the latter appends the default targets the former builds. stopScan
 * clears the flags, cancels the futures and drops the socket, and each task detects this by
 * comparing sockets.
 */
package tv.belsario.model.discovery.scanners.ssdp;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Future;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.discovery.manager.ServiceDiscoveryQueue;
import tv.belsario.model.discovery.scanners.Scanner;
import tv.belsario.model.discovery.scanners.ScannerType;
import tv.belsario.model.types.services.SSDPServiceInstance;
import tv.belsario.model.types.services.ServiceInstance;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SSDPScanner extends Scanner {
    
	private static final String LOG_TAG = SSDPScanner.class.getSimpleName();
    
    private final static String SSDP_PERF_LOG_TAG = "SSDPPerformance";

    /**
     * Also decides verify's timeout: only this exact interval is doubled.
     */
    private static final long SSDP_ACTIVE_MODE_SEND_INTERVAL_MS = 2000;
    private static final long SSDP_PASSIVE_MODE_SEND_INTERVAL_MS = 60000;
    
	/**
	 * Start time of the latest send round, read by both receive tasks to log response delay. It
	 * stays -1 until the first round.
	 */
	private long mSendTime = -1;

    /**
     * Null whenever no scan is running. Each task compares the socket it captured against this
     * field to decide whether it still belongs to the current scan.
     */
    SSDPSocket mSSDPSocket;

    /**
     * Read on each pass of the send loop, which runs on a background thread.
     */
    private volatile boolean mSending = false;
    private boolean mMulticastReceiving = false;
    private boolean mUnicastReceiving = false;
    private boolean mShouldListenOnMulticast = true;  // For now, always send and listen on multicast
    
	private Future<?> mSendTaskFuture;
    private Future<?> mMulticastRecvTaskFuture;
    private Future<?> mUnicastRecvTaskFuture;

    /**
     * After initScanPreConfig both lists are the same object; initScanPostConfig then gives
     * mSearchTargets its own list.
     */
    private ArrayList<String> mDefaultSearchTargets = new ArrayList<String>();
    private ArrayList<String> mSearchTargets = new ArrayList<String>();

    private boolean mShouldAcceptAllSearchTargets;

    public static SSDPScanner sInstance;
    
    /**
     * Creates the scanner on the first call and returns that same object afterwards; the Context
     * argument is not used.
     */
    public static SSDPScanner getInstance(Context c) {
    	
    	if (null == sInstance) {
    		sInstance = new SSDPScanner();
    	}
    	return sInstance;
    }
    
    private SSDPScanner() {
    	super(ScannerType.SSDP);
    }
    
    @Override
    public void initScanPreConfig() {
        // Common search targets that we are interested in across all modes
        mDefaultSearchTargets = new ArrayList<String>();
        mDefaultSearchTargets.add("urn:dial-multiscreen-org:service:dial:1");
        mDefaultSearchTargets.add("roku:ecp");
        mDefaultSearchTargets.add("urn:lge-com:service:webos-second-screen:1");
        mDefaultSearchTargets.add("urn:schemas-sony-com:service:ScalarWebAPI:1");
        mDefaultSearchTargets.add("urn:schemas-upnp-org:device:MediaRenderer:1");
        // Assigns the same list rather than a copy, so until initScanPostConfig runs, a change to
        // either list shows in both.
        mSearchTargets = mDefaultSearchTargets;
        
        mShouldAcceptAllSearchTargets = false;
    }

    @Override
    public void initScanPostConfig() {
        // Reset first, so a mode other than ACTIVE ends with accept-all off and only the five
        // default targets.
        mShouldAcceptAllSearchTargets = false;
        mSearchTargets = new ArrayList<String>();
        if (ConfigManager.getInstance().getSdkMode() == SDKMode.ACTIVE) {
            mShouldAcceptAllSearchTargets = ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.shouldAcceptAllSearchTargets");
            if (mShouldAcceptAllSearchTargets) {
                Logger.i(LOG_TAG, "Setting YES to accepting all search targets");
            } else {
                Logger.i(LOG_TAG, "Setting NO to accepting all search targets");
            }
            
            if ( ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.shouldSearchForWAN") ) {
                Logger.i(LOG_TAG, "Adding WAN device search targets");
                mSearchTargets.add("urn:schemas-upnp-org:device:WANDevice:1");
            } else {
                Logger.i(LOG_TAG, "Skipping WAN device search targets");
            }
            if ( ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.shouldSearchForWIFI") ) {
                Logger.i(LOG_TAG, "Adding WIFI device search targets");
                mSearchTargets.add("urn:schemas-wifialliance-org:device:WFADevice:1");
            } else {
                Logger.i(LOG_TAG, "Skipping WIFI device search targets");
            }
        }
        
        // Defaults come after the optional targets. With WAN and WiFi both enabled the send order
        // is WANDevice, WFADevice, then the five defaults: seven searches per round.
        mSearchTargets.addAll(mDefaultSearchTargets);
    }

    @Override
    public void startScan() {
		Logger.d(LOG_TAG, "Starting scan");
		// Restarts the log transaction numbers at 0 for each scan.
		mGetServiceXMLTXID = 0;
    	
        // An existing socket is reused. If init fails, the socket is closed and nulled so the next
        // startScan tries again, and no tasks start.
        if (null == mSSDPSocket) {
        	mSSDPSocket = new SSDPSocket();
        	try {
        		mSSDPSocket.init();
			} catch (Exception e) {
				Logger.w(LOG_TAG, "Failed SSDPSocket init " + e.toString());
				mSSDPSocket.close();
				mSSDPSocket = null;
				return;
			}
        }

        // Now start the send and recv tasks. A flag is set before its task starts, so a second
        // startScan does not start the task again.
        
        if (!mMulticastReceiving && mShouldListenOnMulticast) {
            mMulticastReceiving = true;
            // Each task captures mSSDPSocket when it is constructed, so the socket must already be
            // set at this point.
            mMulticastRecvTaskFuture = AsyncManager.runInBackground(new MulticastRecvSSDPTask());
        }
        
        if (!mUnicastReceiving) {
            mUnicastReceiving = true;
        	mUnicastRecvTaskFuture = AsyncManager.runInBackground(new UnicastRecvSSDPTask());
        }

        if (!mSending) {
            mSending = true;
            mSendTaskFuture = AsyncManager.runInBackground(new SendSSDPTask());
        }
    }
    
    /**
     * Does nothing here; passive behaviour comes only from SendSSDPTask's longer send interval.
     */
    @Override
    public void startPassiveScan() {
    }

    @Override
    public void stopScan() {

		Logger.d(LOG_TAG, "Stopping scan");
        
        // Flags are cleared first, so each loop exits at its next check even if the interrupt from
        // cancel does not reach it.
        mSending = false;
        mMulticastReceiving = false;
        mUnicastReceiving = false;

        if (null != mSendTaskFuture) {
        	mSendTaskFuture.cancel(true);
        }

        if (null != mMulticastRecvTaskFuture) {
        	mMulticastRecvTaskFuture.cancel(true);
        }

        if (null != mUnicastRecvTaskFuture) {
        	mUnicastRecvTaskFuture.cancel(true);
        }
        
        if (null != mSSDPSocket) {
            mSSDPSocket.close();
            // Nulling the field ends every running task at its next loop check, because its
            // captured socket no longer matches.
            mSSDPSocket = null;
        }
    }
    
    /**
     * Verifies the SSDP services in the device cache that have not been active recently
     * (within 2 * sleepTime ms in active mode, sleepTime ms otherwise), or that are off or verifying.
     * Stops as soon as a service with a verification still pending is found.
     * @param sleepTime
     */
    private void verify(long sleepTime) {
    	
    	// Example: in active mode sleepTime 2000 gives a 4000 ms timeout; in passive mode 60000
    	// stays 60000.
    	long timeout = sleepTime;
    	if (sleepTime == SSDP_ACTIVE_MODE_SEND_INTERVAL_MS) {
    		timeout = 2 * SSDP_ACTIVE_MODE_SEND_INTERVAL_MS;
    	}

		for (ServiceInstance si : DeviceCache.getInstance().mFoundServices.values()) {
    		if (si.mServiceType.hasSSDPScanner()) {
    			SSDPServiceInstance ssi = (SSDPServiceInstance)si;
    			
    			// A service is skipped only if it was active within the timeout, is not off and is
    			// not verifying. A sleepTime of -1 disables the skip, so every SSDP service is
    			// verified.
    			if (ssi.timeSinceLastActivity() < timeout && sleepTime != -1 && !ssi.isOff() && !ssi.isVerifying()) {
    				Logger.d(LOG_TAG, "NOT VERIFYING [STILL ACTIVE] : device=" + si.mFriendlyName + " serviceType=" + si.mServiceType.toString());
    				continue;
    			}
    			
    			// A verification request is already pending.
				if (ssi.isVerificationInProgress() && ssi.timeSinceLastVerification() < 60000  ) {
					Logger.d(LOG_TAG, "NOT VERIFYING [PENDING REQUEST] : device=" + ssi.mFriendlyName + " serviceType=" + ssi.mServiceType.toString());
					// Break, not continue: one pending request ends the whole pass, and later
					// services wait for the next round. A request pending for 60000 ms or longer
					// is issued again.
					break;
				}
				
				Logger.d(LOG_TAG, "VERIFYING: [" + ssi.isVerificationInProgress() + ", " + ssi.timeSinceLastVerification()+"] device=" + ssi.mFriendlyName + " serviceType=" + ssi.mServiceType.toString() + " XML=" + ssi.mXMLURL);
				// Marked before the request, so the next round sees it as pending. The fetch uses
				// a new instance built from the cached one and skips the multicast filter, so the
				// request is always sent.
				ssi.setVerificationInProgress();
				ssi.updateLastVerificationTime();
    			// Set status to on.  Try to get control URL to validate it, and set it to off if we fail
                getServiceInfo(true, new SSDPServiceInstance(ssi));
    		}
    	}
    }

    /**
     * Numbers getServiceInfo calls so a request's log lines can be matched with its callback's
     * lines.
     */
    private long mGetServiceXMLTXID = 0;

    /**
     * When a new SSDP service is found
     * a) Send a get service info for a new service found
     * b) Validate that an existing service is pingable
     *
     * Unless the multicast filter is skipped, returns early if a matching service
     * that is on already exists in the device cache.
     */
    public void getServiceInfo(boolean skipMulticastFilter, final SSDPServiceInstance ssdpService) {
        // Post-increment, so the first call after startScan uses TXID 0.
        final long TXID = mGetServiceXMLTXID++;
    	Logger.d(LOG_TAG, "["+TXID+"] In GET SERVICE INFO: service= " + ssdpService );
        if (!skipMulticastFilter) {
        	// Looks up by unique ID first; the short USN is the fallback key unless it is NONE.
        	ServiceInstance existingService = DeviceCache.getInstance().mFoundServices.get(ssdpService.mBelsarioUniqueID);
            // Fall back to the short USN of the service if possible
        	String shortUSN = ssdpService.getShortUSN();
    		if ( null == existingService && !shortUSN.equalsIgnoreCase("NONE") ) {
        		existingService = DeviceCache.getInstance().mFoundServices.get(shortUSN);
    		}

            if (null != existingService) {
            	// Returns early only when the multicast response matches and the cached service is
            	// on. A mismatched service, or one that is off, goes on to a fresh fetch.
            	if ( ssdpService.isSameBasedOnMulticastResponse((SSDPServiceInstance) existingService) ) {
	                if (existingService.isOn()) {
	                	((SSDPServiceInstance)(existingService)).updateLastActiveTime();
		                Logger.d(LOG_TAG, "[" + TXID + "] VERIFIED ON->ON WITH MULTICAST: device=" + existingService.mFriendlyName + " serviceType=" + existingService.mServiceType);
	                    return;
	                }            		
            	} else {
            		Logger.v(LOG_TAG, "["+TXID+"] Multicast mismatch! " + ssdpService.toShortInlineString() + " , " + ((SSDPServiceInstance)existingService).toShortInlineString());
            	}
            	
            } else {
        		Logger.v(LOG_TAG, "["+TXID+"] Existing service is null: " + ssdpService.toShortInlineString());
            }
        }

        // Without a description URL there is nothing to fetch, so the service is neither added nor
        // marked off.
        if (ssdpService.mXMLURL.equalsIgnoreCase("NONE")) {
    		Logger.v(SSDP_PERF_LOG_TAG, "[" + +TXID+"] Service URL is NONE "+ ssdpService.toShortString());
        	return;
        }

        final long requestTime = System.currentTimeMillis();
		Logger.v(SSDP_PERF_LOG_TAG, "---------- REQUEST Instance dump----------");
		Logger.v(SSDP_PERF_LOG_TAG, "Timestamp = " + requestTime);
		Logger.v(SSDP_PERF_LOG_TAG, ssdpService.toShortString());
		Logger.v(SSDP_PERF_LOG_TAG, "---------- REQUEST Instance dump----------");

        (new SSDPController()).cmdGetServiceInfo(ssdpService.mXMLURL, ssdpService, new ICommandCallback<SSDPServiceInstance>() {
            @Override
            public void onSuccess(SSDPServiceInstance newService) {

            	// Marked on before the cache check, so the cache compares and stores an on
            	// instance.
            	newService.setOn();
        		long responseTime = System.currentTimeMillis();
        		Logger.v(SSDP_PERF_LOG_TAG, "---------- SUCCESS Instance dump----------");
        		Logger.v(SSDP_PERF_LOG_TAG, "Timestamp = " + responseTime);
        		Logger.v(SSDP_PERF_LOG_TAG, newService.toShortString());
        		Logger.v(SSDP_PERF_LOG_TAG, "----------SUCCESS Instance dump----------");
        		long responseDelay = responseTime - requestTime;

                // True means the cache already had this service and only logs it. False sends the
                // service to ServiceDiscoveryQueue as a discovery.
                if (DeviceCache.getInstance().quickCheckAndUpdateService(newService)) {
                	Logger.d(LOG_TAG, "[" + TXID + "]VERIFIED ON->ON WITH XML in t=" + responseDelay + " device=" + newService.mFriendlyName + " serviceType=" + newService.mServiceType);
                } else {
                	Logger.d(LOG_TAG, "[" + TXID + "]DISCOVERED ON WITH XML in t=" + responseDelay + " device=" + newService.mFriendlyName + " serviceType=" + newService.mServiceType);
                   	ServiceDiscoveryQueue.updateService(newService);
                }
            }

            @Override
            public void onFailure(BelsarioError vzbError) {
            	String error = "";
            	if (null != vzbError) {
            		error = vzbError.getMessage(); 
            	}
                Logger.d(LOG_TAG, String.format("[%d] cmdGetServiceInfo failed for URL=%s error=%s", TXID, ssdpService.mXMLURL, error));
                // Device should have been found previously
            	ServiceInstance found = DeviceCache.getInstance().mFoundServices.get(ssdpService.mBelsarioUniqueID);
                if (null != found) {
                	// The caller's instance is marked off and run through the same cache check. A
                	// false result queues the off state.
                	ssdpService.setOff();
            		long responseTime = System.currentTimeMillis();
            		Logger.v(SSDP_PERF_LOG_TAG, "---------- FAILURE Instance dump----------");
            		Logger.v(SSDP_PERF_LOG_TAG, "Timestamp = " + responseTime);
            		Logger.v(SSDP_PERF_LOG_TAG, ssdpService.toShortString());
            		Logger.v(SSDP_PERF_LOG_TAG, "----------FAILURE Instance dump----------");
            		long responseDelay = responseTime - requestTime;
                    if (DeviceCache.getInstance().quickCheckAndUpdateService(ssdpService)) {
	                	Logger.d(LOG_TAG, "[" + TXID + "]VERIFIED OFF->OFF WITH NOXML in t=" + responseDelay + " device=" + found.mFriendlyName + " serviceType=" + found.mServiceType);
                    } else {
                    	Logger.d(LOG_TAG, "[" + TXID + "]DISCOVERED OFF WITH NOXML in t=" + responseDelay + " device=" + found.mFriendlyName + " serviceType=" + found.mServiceType);
                    	Logger.v(LOG_TAG, "old service =" + found.toShortString());
                    	Logger.v(LOG_TAG, "new service =" + ssdpService.toShortString());
                       	ServiceDiscoveryQueue.updateService(ssdpService);
                    }
                } else {
                	Logger.w(LOG_TAG, "[" + TXID + "]FAILED to get XML for new service");
                }
            }
        });
    }

    /**
     * Each task keeps the socket of the scan that started it. It ends once stopScan drops that
     * socket, and leaves the flag of a later scan alone.
     */
    class SendSSDPTask implements Runnable {
        /**
         * Captured when the task is built, tying this task to the scan that started it.
         */
        private final SSDPSocket mSocket = mSSDPSocket;

        @Override
        public void run() {
            int round = 0;

            while (mSending && mSocket == mSSDPSocket) {

				try {
					// Recomputed each round, so a change of scan mode takes effect at the next
					// round.
					long sleepTime = SSDP_ACTIVE_MODE_SEND_INTERVAL_MS;
                    if ( !Scanner.isActiveMode() ) {
						sleepTime = SSDP_PASSIVE_MODE_SEND_INTERVAL_MS;
					}
					round ++;
					Logger.d(LOG_TAG, "----------------------------------");
            		Logger.d(LOG_TAG, "SSDP Scan Round = " + round + " : Verification");
					Logger.d(LOG_TAG, "----------------------------------");
					// Verification runs before the searches, so stale services are re-fetched once
					// per round.
					verify(sleepTime);
					Logger.d(LOG_TAG, "----------------------------------");
            		Logger.d(LOG_TAG, "SSDP Scan Round = " + round + " : Scan mode = " + Scanner.mScanMode);
					Logger.d(LOG_TAG, "----------------------------------");
					mSendTime = System.currentTimeMillis();
                    for (String searchTarget : mSearchTargets) {
                        mSocket.send(searchTarget);
                    }
					// cancel(true) interrupts this sleep. Both InterruptedException and a send
					// IOException end the loop.
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					Logger.d(LOG_TAG, "SendSSDPTask sleep failed");
					break;
				} catch (IOException e) {
					Logger.d(LOG_TAG, "SendSSDPTask IOException");
                    break;
				}

            }

            // Clears the flag only if this task's socket is still current; otherwise it would stop
            // a newer scan's send task from being started.
            if (mSocket == mSSDPSocket) {
                mSending = false;
            }
        }
    }

    class MulticastRecvSSDPTask implements Runnable {
        private final SSDPSocket mSocket = mSSDPSocket;

        @Override
        public void run() {
            while (mMulticastReceiving && mSocket == mSSDPSocket) {
                try {
                    // A null result means nothing to report, and the loop keeps receiving.
                    SSDPServiceInstance newService = mSocket.multicastRecv();
                    if (null != newService) {
                		long responseTime = System.currentTimeMillis();
                    	long responseDelay = responseTime - mSendTime;
                    	Logger.v(LOG_TAG, "SSDP multicast response time=" + Long.toString(responseDelay) + " for videoURL=" + newService.mXMLURL);
                    	// The received instance is passed on directly, unlike the unicast path,
                    	// which wraps it in a new instance.
                    	getServiceInfo(false, newService);
                    }
                }
                catch (IOException e) {
                    Logger.d(LOG_TAG, "MulticastRecvSSDPTask IOException");
                    break;
                }
            }

            // Same guard as the send task: a stale task leaves the newer scan's flag alone.
            if (mSocket == mSSDPSocket) {
                mMulticastReceiving = false;
            }
        }
    }

    class UnicastRecvSSDPTask implements Runnable {
        private final SSDPSocket mSocket = mSSDPSocket;

        @Override
        public void run() {
            while (mUnicastReceiving && mSocket == mSSDPSocket) {
                try {
                    SSDPServiceInstance newService = mSocket.unicastRecv();
                    if (null != newService) {
                		long responseTime = System.currentTimeMillis();
                    	long responseDelay = responseTime - mSendTime;
                    	Logger.v(LOG_TAG, "SSDP unicast response time=" + Long.toString(responseDelay) + " for videoURL=" + newService.mXMLURL);
                    	// Wrapped in a new instance before the filter and fetch act on it.
                    	getServiceInfo(false, new SSDPServiceInstance(newService));
                    }
                }
                catch (IOException e) {
                    Logger.d(LOG_TAG, "UnicastRecvSSDPTask IOException");
                    break;
                }
            }

            // Clears the flag only while this task's socket is still the current one.
            if (mSocket == mSSDPSocket) {
                mUnicastReceiving = false;
            }
        }
    }
}
