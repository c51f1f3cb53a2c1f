/*
 * Collects discovery results and turns them into a device list for the UI. Each service report,
 * whether from a scanner or from storage, goes through updateService, which filters it, caps how
 * many services of a type are kept, merges it with any cached copy and attaches it to a
 * DeviceInstance. An accepted change then syncs the device's other services and reruns
 * updateDeviceInstance. That method infers the device's type and state, rekeys the device in the
 * found-device map, and adds it to or drops it from the allowed list. Allowed-list changes are
 * copied and posted to the UI thread, which swaps in a sorted snapshot and sends a local
 * broadcast; init must run before any update is accepted.
 */
package tv.belsario.model.discovery.manager;

import android.content.Intent;

import androidx.annotation.VisibleForTesting;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.environment.Environment;
import tv.belsario.metrics.MetricsAdapter;
import tv.belsario.model.session.BelsarioStorage;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.model.types.services.GoogleCastServiceInstance;
import tv.belsario.model.types.services.MSFServiceInstance;
import tv.belsario.model.types.services.SSDPServiceInstance;
import tv.belsario.model.types.services.ServiceInstance;
import tv.belsario.model.types.services.ServiceType;
import tv.belsario.model.types.services.Status;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * Central store for discovery results, shared through getInstance. It holds services keyed by
 * mBelsarioUniqueID, and devices keyed by their current mDeviceMapId. That key is the internal IP
 * while any service is on or verifying, and the "SMI_" storage id once the device is off. It also
 * holds the allowed-device list and a sorted UI snapshot of that list.
 */
public class DeviceCache {

	// ---------------------------------------------------------------------------
	// Singleton object
	// ---------------------------------------------------------------------------

	@VisibleForTesting
	public DeviceCache() {
		// The concurrent maps and the copy-on-write list can be iterated while discovery updates
		// change them. The UI list is a plain ArrayList because notifyAllowedDeviceListChange
		// replaces it from a runnable posted to the UI thread.
		mFoundServices = new ConcurrentHashMap<>();
		mFoundDevices = new ConcurrentHashMap<>();
		mAllowedDevices = new CopyOnWriteArrayList<>();
		mUIAllowedDevices = new ArrayList<>();
	}
	
	/**
	 * Created lazily by the first getInstance call. After setInstance, getInstance returns the
	 * object that was set.
	 */
	private static DeviceCache sInstance = null;
	public static DeviceCache getInstance() {
		if (sInstance == null) {
			sInstance = new DeviceCache();
		}
		return sInstance;
	}

	/**
	 * Passing null makes the next getInstance build a fresh, uninitialized cache.
	 */
	@VisibleForTesting
	public static void setInstance(DeviceCache instance) {
		sInstance = instance;
	}

	// ---------------------------------------------------------------------------
	// Logging
	// ---------------------------------------------------------------------------

	private static final String LOG_TAG = DeviceCache.class.getSimpleName();

	// ---------------------------------------------------------------------------
	// Init/Uninit
	// ---------------------------------------------------------------------------

	private boolean isDeviceCacheInitialized = false;

	/**
	 * The flag is set before readStoredServices runs, so the updateService calls made for stored
	 * entries pass its initialization check. The default network id becomes the storage key.
	 * Because canStoreServices returns false, readStoredServices returns at once and the cache
	 * starts empty.
	 */
	public void init() {
		isDeviceCacheInitialized = true;
		mStorageId = Environment.getNetworkManager().getDefaultNetworkId();

		Logger.v(LOG_TAG, "[" + mStorageId + "] Device Cache Initializing");

        readStoredServices();

		Logger.v(LOG_TAG, "[" + mStorageId + "] Logging state after initial read of stored services");
		logState();
    }

    /**
     * Clearing the flag makes later updateService calls return at once. The null argument posts an
     * empty snapshot to the UI and sends the broadcast without a device id extra.
     */
    public void uninit() {
		isDeviceCacheInitialized = false;
		mStorageId = "";

		mFoundServices.clear();
		mAllowedDevices.clear();
		mFoundDevices.clear();
		mUIAllowedDevices.clear();
		notifyAllowedDeviceListChange(null);
    }

    /**
     * Test function - DO not use!
     */
    public void testClear() {
    	// Clears the same four collections as uninit but leaves the cache initialized.
    	// storeServices then returns at its first check, because canStoreServices is false.
    	Logger.v(LOG_TAG, "Clearing all devices and services and storage!");
    	mFoundServices.clear();
		mAllowedDevices.clear();
		mFoundDevices.clear();
		mUIAllowedDevices.clear();
		notifyAllowedDeviceListChange(null);

		storeServices();
    }

	// ---------------------------------------------------------------------------
	// Tracking (limits verbose logging to one service/device type)
	// ---------------------------------------------------------------------------

	private ServiceType mTrackingServiceType = ServiceType.MEDIA_RENDERER;
	/**
	 * While mTrackingEnabled is true, the per-step verbose logs are written only for services of
	 * mTrackingServiceType or devices of mTrackingDeviceType. Setting it to false logs every
	 * service and device.
	 */
	private DeviceType mTrackingDeviceType = DeviceType.LG_NETCAST;
	private boolean mTrackingEnabled = true;

	// ---------------------------------------------------------------------------
	// Data
	// ---------------------------------------------------------------------------

	public ConcurrentHashMap<String, ServiceInstance> mFoundServices;

	// Found devices, keyed by mDeviceMapId
    private ConcurrentHashMap<String, DeviceInstance> mFoundDevices;

    // Allowed devices
    private CopyOnWriteArrayList<DeviceInstance> mAllowedDevices;

    /**
     * Sorted snapshot of mAllowedDevices that getAllowedDeviceList returns. A notification
     * replaces the reference instead of editing the list, so a caller holding an earlier list
     * keeps its old contents. uninit and testClear, however, clear it in place.
     */
    private ArrayList<DeviceInstance> mUIAllowedDevices;

    /**
     * Network id read in init that keys every read and write in BelsarioStorage. It is the empty
     * string after uninit.
     */
    private String mStorageId;

	// ---------------------------------------------------------------------------
	// Services
	// ---------------------------------------------------------------------------
    
    public Collection<DeviceInstance> getFoundDeviceList() {
		// Returns a live view of the map's values, so later puts and removes, including rekeying,
		// show up in it while the caller iterates.
		return mFoundDevices.values();
	}

	public int getFoundDeviceCount() {
		return mFoundDevices.size();
	}

	/**
	 * Returns the UI snapshot itself, not a copy. It lags behind mAllowedDevices until the
	 * runnable posted by notifyAllowedDeviceListChange has run.
	 */
	public ArrayList<DeviceInstance> getAllowedDeviceList() {
		return mUIAllowedDevices;
	}

	public int getAllowedDeviceCount() {
		return mUIAllowedDevices.size();
	}

    /**
     * Performs a quick check to add a service to device cache.
     * We verify if an instance already exists in the device cache with same identifiers as service that is being added.
     */
    public boolean quickCheckAndUpdateService(ServiceInstance newService)
    {
		// Returns true only when a cached service has the same unique id, isSameAs the new one,
		// and both are on or both are off. A true result lets the caller skip a full
		// updateService. The verification flag is reset whenever the id matches, even if false is
		// returned.
		ServiceInstance existingService = mFoundServices.get(newService.mBelsarioUniqueID);
		if (null != existingService)
		{
			existingService.resetVerificationInProgress();

			if (existingService.isSameAs(newService))
			{
				// Quick check increases the lastactive timestamp and returns true to ensure
				// that the service is not updated. This helps prevent constant device state switch.
				if (newService.isOn() && existingService.isOn())
				{
					existingService.updateLastActiveTime();
					return true;
				}
				else if (newService.isOff() && existingService.isOff())
				{
					// No need to update last active time for an off service.
					return true;
				}
			}
		}
		
		// False covers an unknown id, changed fields, or any status pairing other than on/on and
		// off/off. The caller then needs updateService to apply the report.
		return false;
    }

	@VisibleForTesting
	int serviceCount(ServiceType serviceType) {
        // A linear scan over every cached service. updateService runs it through
        // didReachServiceTypeLimit each time a new service would be added.
        int count = 0;
        for (ServiceInstance service : mFoundServices.values()) {
            if (service.mServiceType == serviceType) {
                count++;
            }
        }
        return count;
    }

	boolean didReachServiceTypeLimit(ServiceType serviceType) {

        // Only WAN_DEVICE and WIFI_DEVICE services are capped. Every other type returns false
        // without reading config.
        String configVarName = null;
        if (serviceType == ServiceType.WAN_DEVICE) {
            configVarName = "discoveryModule.cache.wanServicesLimit";
        } else if (serviceType == ServiceType.WIFI_DEVICE) {
            configVarName = "discoveryModule.cache.wifiServicesLimit";
        } else {
            return false;
        }

        // The cap comes from feature config, with 10 as the default. With the default, the tenth
        // WIFI_DEVICE service is accepted because 9 are cached and 9 < 10, and the eleventh is
        // refused because 10 >= 10.
        long count_max = ConfigManager.getInstance().getFeatureIntegerConfig(configVarName, 10);

        int currentCount = serviceCount(serviceType);
        if (currentCount >= count_max) {
            Logger.w(LOG_TAG, "Service type limit reached for " + serviceType
                    + " with " + currentCount);
            return true;
        }
        return false;
    }

    /* Service updates come either from persistent store (at startup)
     * or from discovery.
     */
    public void updateService(ServiceInstance previousService, boolean isFromStorage) {

		ServiceInstance foundService;
        DeviceInstance foundDevice;

		if (!mTrackingEnabled || previousService.mServiceType == mTrackingServiceType) {
			Logger.v(LOG_TAG, "updateService " + (isFromStorage ? "from storage = ":"from discovery = ") + previousService.toShortInlineString());
		}
		
		// Reports that arrive before init or after uninit are dropped entirely, whether they come
		// from storage or from discovery.
		if (!isDeviceCacheInitialized) {
			if (!mTrackingEnabled || previousService.mServiceType == mTrackingServiceType) {
				Logger.v(LOG_TAG, "Skipping service update, DeviceCache is not initialized!");
			}
			return;
		}


		// A discovery report for an on service is expected to use its IP as its map id, which is
		// the rule updateMapIdForDeviceNotOff applies to live devices. A mismatch is logged, but
		// processing continues.
		if (!isFromStorage && previousService.isOn() && !previousService.mInternalIP.equals(previousService.mDeviceMapId)) {
			Logger.e(LOG_TAG, "Trying to update device cache with the service instance whose internalIP and deviceMapID are not same");
			Logger.wtf();
		}
		/* BLOCK #1 */ {   // Filter out service.
            // This block is skipped if update came from storage.

            if (!isFromStorage && !isRequiredServiceUpdate(previousService)) {
				if (!mTrackingEnabled || previousService.mServiceType == mTrackingServiceType)
					Logger.v(LOG_TAG, "Filtering out service that is not required -" + previousService.mFriendlyName + " " + previousService.mInternalIP + " " + previousService.mServiceType);
				// A rejected discovery report leaves every map unchanged and sets nothing for
				// storage.
				return;
			}
        }

        // The flag is a field rather than a local because updateOtherServicesOfDevice also sets it
        // when it moves sibling services to a new IP. It is reset here, so each update pass starts
        // clean.
        shouldUpdateStorage = false;

		// BLOCK #2 Lookup the service in the device cache

        foundService = mFoundServices.get(previousService.mBelsarioUniqueID);
        if (null == foundService) {
			/* BLOCK #2a If null, add this service to the device cache! */
			// Check service limit first
            if (didReachServiceTypeLimit(previousService.mServiceType)) {
                Logger.w(LOG_TAG, "TOO MANY SERVICES: dropping service update due to limit on total services " + previousService);
                return;
            }

            // The incoming object itself becomes the cached instance, so later changes to the
            // cache modify the caller's object.
            foundService = previousService;
			foundService.resetVerificationInProgress();

			// A new service from discovery must arrive on. Entries from storage may be new while
			// off or invalid, because readStoredServices sets them that way before passing them
			// in.
			if (!isFromStorage && (Status.OFF == previousService.mOnOff || Status.INVALID == previousService.mOnOff)) {
                // This should not happen during regular operation of SDK
                // This should happen only if service is first added during storage load up.
                Logger.w(LOG_TAG, "SHOULD NOT HAPPEN: Received service update with OFF/INVALID status for new service!");
                return;
            }

			Logger.v(LOG_TAG, "Adding new service = " + foundService.toShortInlineString());
			// Fails when the device already has a service of this type, or when its known device
			// type does not list the type. The service is then not cached and nothing is stored.
			if (!createOrAttachToFoundDevice(foundService)) {
				return;
			}
			shouldUpdateStorage = true;
        } else {
        	/* BLOCK #2b If found, update the service (if fields were changed) */
			foundService.resetVerificationInProgress();

            if (!foundService.isSameAs(previousService)) { /* Found service was changed */

				// An off or invalid report copies only the status. The cached name, IP and other
				// fields of the last good report are kept.
				if (previousService.mOnOff == Status.OFF || previousService.mOnOff == Status.INVALID) {		// Turning service off \ invalidating it
					if (!mTrackingEnabled || previousService.mServiceType == mTrackingServiceType)
						Logger.v(LOG_TAG, "Turning off service = " + foundService.toShortInlineString());
					foundService.mOnOff = previousService.mOnOff;
				} else {
					if (!mTrackingEnabled || previousService.mServiceType == mTrackingServiceType)
						Logger.v(LOG_TAG, "Updating existing service [" + foundService.toShortInlineString() + "] with  new service: [" + previousService.toShortInlineString() + "]");

                    // A name mismatch between reports with the same unique id is only logged; the
                    // update still goes ahead.
                    if (!foundService.mFriendlyName.equalsIgnoreCase(previousService.mFriendlyName)) {
                        Logger.v(LOG_TAG, "SHOULD NOT HAPPEN!");
                        Logger.v(LOG_TAG, foundService.toLongString());
                        Logger.v(LOG_TAG, previousService.toLongString());
                    }

				    // keep the old storage device map id across the update
				    String oldStorageDeviceMapID = foundService.mStorageDeviceMapId;

					// The type-specific update runs only when both objects have the same concrete
					// class. Afterwards the storage map id saved above is restored, so the service
					// keeps the storage key it had before, whatever update() changed.
					if(foundService instanceof GoogleCastServiceInstance && previousService instanceof GoogleCastServiceInstance) {
						((GoogleCastServiceInstance)foundService).update((GoogleCastServiceInstance)previousService);
					}
					else if(foundService instanceof SSDPServiceInstance && previousService instanceof SSDPServiceInstance) {
						((SSDPServiceInstance)foundService).update((SSDPServiceInstance) previousService);
					}
					else if(foundService instanceof MSFServiceInstance && previousService instanceof MSFServiceInstance) {
						((MSFServiceInstance)foundService).update((MSFServiceInstance)previousService);
					}
					else {
						Logger.d(LOG_TAG, "SHOULD NOT HAPPEN - unknown service type");
						// Mismatched classes end the update here, before the siblings are synced,
						// the device is refreshed or storage is written.
						return;
					}

                    foundService.mStorageDeviceMapId = oldStorageDeviceMapID;

                    foundService.updateLastActiveTime();
					shouldUpdateStorage = true;
                }
            } else { /* Service update did not change any fields */

                // Even when isSameAs reports no change, the Cast route info and cast device
                // objects are taken from the newest report.
                if(foundService instanceof GoogleCastServiceInstance && previousService instanceof GoogleCastServiceInstance) {
					((GoogleCastServiceInstance)foundService).mRouteInfo = ((GoogleCastServiceInstance)previousService).mRouteInfo;
					((GoogleCastServiceInstance)foundService).mCastDevice = ((GoogleCastServiceInstance)previousService).mCastDevice;
				}

                /* This should not happen during regular operation of SDK
				 * This should happen only if service is first added during storage load up.
				 */
                if (foundService.mOnOff == previousService.mOnOff) {

                    // Identical fields and status mean there is nothing to apply. The early return
                    // skips syncing the siblings, refreshing the device and writing storage.
                    Logger.w(LOG_TAG, "Received unnecessary service update!");
                    logState();
                    return;
                }

				// Only the status differs here, for example OFF to ON. The last active time is
				// bumped only when the new status is ON. shouldUpdateStorage stays false, so this
				// path alone does not write storage.
				foundService.mOnOff = previousService.mOnOff;
				if (Status.ON == previousService.mOnOff) {
					foundService.updateLastActiveTime();
                }
            }
        }

        // BLOCK #3 Push the updated service into the device

		if (null == foundService.mDeviceInstance) {
			// createOrAttachToFoundDevice sets mDeviceInstance for each service it caches. If the
			// field is null, the device refresh and the storage write are both skipped.
			Logger.w(LOG_TAG, "SHOULD NOT HAPPEN: null pointer for service.mDeviceInstance!");
			return;
		} else {
			foundDevice = foundService.mDeviceInstance;
		}

		// Siblings are synced first, so updateDeviceInstance sees their new IP and status when it
		// decides whether the device is live and how to key it.
		updateOtherServicesOfDevice(foundService);
		updateDeviceInstance(foundDevice);

        // Only discovery reports that changed something are written. Stored entries are not
        // written back right after being read.
        if (shouldUpdateStorage && !isFromStorage) {
            storeServices();
        }
    }
    
    // Force resend of device list to update UI
    public void pushFoundDevicesToAllowedDevices() {
		Logger.v(LOG_TAG, "START: Pushing found devices to allowed devices");
		// The values are copied first because updateDeviceInstance can remove map entries and put
		// them back under new keys. Iterating the copy visits each device that was present at the
		// start exactly once.
		Collection<DeviceInstance> foundDevices = mFoundDevices.values();
		ArrayList<DeviceInstance> arrayList = new ArrayList<DeviceInstance>();
		for (DeviceInstance device : foundDevices) {
			arrayList.add(device);
		}
		for (DeviceInstance device : arrayList) {
			updateDeviceInstance(device);
		}
		Logger.v(LOG_TAG, "END: Pushing found devices to allowed devices");
	}
    
    // -- Internal Functions

	private boolean createOrAttachToFoundDevice(ServiceInstance newService) {

		if (!mTrackingEnabled || newService.mServiceType == mTrackingServiceType)
			Logger.v(LOG_TAG, "IN createOrAttachToFoundDevice");

		if (!mTrackingEnabled || newService.mServiceType == mTrackingServiceType)
			Logger.v(LOG_TAG, "DeviceMapID = " + newService.mDeviceMapId);
		
        // The lookup uses the service's current map id: the IP for a live discovery report, and
        // the "SMI_" storage id for an entry restored from storage.
        DeviceInstance foundDevice = mFoundDevices.get(newService.mDeviceMapId);
        if (null == foundDevice) {
            // Case 1 - Create a new device
			foundDevice = new DeviceInstance();

            // Generate the storage device map ID
            if (newService.mDeviceMapId.contains("SMI_")) {
                // If the service already had a device map id with SMI_ prefix,
                // we use that device map id.
                foundDevice.mStorageDeviceMapId = newService.mDeviceMapId;
            } else {
                // For example, unique id "uuid-1" gives the storage id "SMI_uuid-1". A service
                // whose map id already contains "SMI_" keeps that id, so a restored device keeps
                // the same storage key.
                foundDevice.mStorageDeviceMapId = "SMI_" + newService.mBelsarioUniqueID;
            }
			// The new device starts with the service's current key and IP.
			// updateMapIdForDeviceNotOff or updateMapIdForDeviceOff may rekey it later in the same
			// update.
			foundDevice.mDeviceMapId = newService.mDeviceMapId;
			foundDevice.mInternalIP = newService.mInternalIP;

            // The service and its device share one storage id. hasConsistentIDs later checks each
            // service against the device's storage id.
            newService.mStorageDeviceMapId = foundDevice.mStorageDeviceMapId;
			newService.mDeviceInstance = foundDevice;
            
            // Add the device to cache
            foundDevice.mServices.put(newService.mServiceType, newService);
            // The device's service map, mFoundServices and mFoundDevices are all filled before
            // returning, so updateService finds mDeviceInstance set.
            mFoundServices.put(newService.mBelsarioUniqueID, newService);
            mFoundDevices.put(foundDevice.mDeviceMapId, foundDevice);
            
            if (!mTrackingEnabled || newService.mServiceType == mTrackingServiceType)
            	Logger.v(LOG_TAG, "==> UPDATE: NEW SERVICE FOR NEW DEVICE");
            
            return true;
        } else {
            // mServices is keyed by ServiceType, so a device holds at most one service per type. A
            // second service of the same type under the same device key is refused, even if its
            // unique id differs.
            ServiceInstance existingServiceOfType = foundDevice.mServices.get(newService.mServiceType);
            if (null != existingServiceOfType) {
                if (!mTrackingEnabled || newService.mServiceType == mTrackingServiceType)
                    Logger.w(LOG_TAG, "SHOULD RARELY HAPPEN: Found duplicate service!" + foundDevice.toLongString());
                return false;
            } else {
                // Now we handle Case 2A, Case 2B and unknown device types
                
                // Do not add a service if its different from service that created an unknown device
                if (foundDevice.mBelsarioDeviceType != DeviceType.UNKNOWN) {
                    
                    // A device with a known type takes a new service only if getAllServices of
                    // that type lists the service's ServiceType.
                    boolean typeListsService = false;
                    for (ServiceType serviceType : foundDevice.mBelsarioDeviceType.getAllServices()) {
                        if (newService.mServiceType == serviceType){
                            typeListsService = true;
                            break;
                        }
                    }
                    
                    if (typeListsService) {
                        // Case 2B
                        // Use the storage device map id of the
                        // existing device
						newService.mStorageDeviceMapId = foundDevice.mStorageDeviceMapId;
						newService.mDeviceInstance = foundDevice;
                        foundDevice.mServices.put(newService.mServiceType, newService);
                        mFoundServices.put(newService.mBelsarioUniqueID, newService);
                        if (!mTrackingEnabled || newService.mServiceType == mTrackingServiceType)
                        	Logger.v(LOG_TAG, "==> UPDATE: NEW SERVICE FOR EXISTING DEVICE");
                    } else {
                        // Case 2A - Abort!
						if (!mTrackingEnabled || newService.mServiceType == mTrackingServiceType) {
                            Logger.d(LOG_TAG, "SHOULD RARELY HAPPEN: Found unexpected device for service!" + foundDevice.toShortString());
                            Logger.d(LOG_TAG, "ABORTING add of service!" + newService.toShortString());
						}
                        return false;
                    }
                } else {
                    // Case 3 - Device is unknown! add the service to device cache
					newService.mStorageDeviceMapId = foundDevice.mStorageDeviceMapId;
					// A device of unknown type accepts any service type it does not already hold.
					// updateDeviceInstance calls inferDeviceType on every run, so the combined
					// services can give it a type later.
					foundDevice.mServices.put(newService.mServiceType, newService);
                    newService.mDeviceInstance = foundDevice;
                    mFoundServices.put(newService.mBelsarioUniqueID, newService);
                    if (!mTrackingEnabled || newService.mServiceType == mTrackingServiceType)
                    	Logger.v(LOG_TAG, "==> UPDATE: NEW SERVICE FOR EXISTING DEVICE of UNKNOWN TYPE");
                }
            }
        }
        
        // True means the service is now in mFoundServices and in its device's service map, with
        // its storage id and device reference set.
        return true;
    }
    
    /**
     * The device first takes the updated service's IP. Each sibling with a different IP is
     * invalidated and moved to the new IP and map id. With the same IP, an on report turns off or
     * verifying siblings on, and an off report moves on siblings to verifying. Any other pairing
     * leaves the sibling unchanged.
     */
    private void updateOtherServicesOfDevice(ServiceInstance previousService) {

		if (!mTrackingEnabled || previousService.mServiceType == mTrackingServiceType)
			Logger.v(LOG_TAG, "IN updateOtherServicesOfDevice");

        // Update the device internal ip address with the latest one
        previousService.mDeviceInstance.mInternalIP = previousService.mInternalIP;

		for (ServiceInstance service : previousService.mDeviceInstance.mServices.values()) {

			// Skip the updated service itself
			if (service.mBelsarioUniqueID.equalsIgnoreCase(previousService.mBelsarioUniqueID)) {
				continue;
			} else if (!service.mInternalIP.equalsIgnoreCase(previousService.mInternalIP)) {
                // Update the ip address of all other services if service is updated with a new one
                service.setInvalid();
                // The sibling takes the updated service's map id. For a live discovery report,
                // that is its IP.
                service.mDeviceMapId = previousService.mDeviceMapId;
                service.mInternalIP = previousService.mInternalIP;
                // This only marks storage as dirty. updateService decides whether to write it
                // after updateDeviceInstance returns.
                shouldUpdateStorage = true;
            } else if (previousService.isOn() && (service.isOff()||service.isVerifying())) {
                service.setOn();

				if (!mTrackingEnabled || previousService.mServiceType == mTrackingServiceType)
                    Logger.v(LOG_TAG, "Fast turn on for device="+previousService.mDeviceInstance.mFriendlyName+" | ST=" + service.mServiceType.toString() + " due to ST=" + previousService.mServiceType.toString());
            } else if (previousService.isOff() && service.isOn()) {
				// An off report makes on siblings verifying rather than off.
				// anyServiceIsOnOrVerifying then stays true, so the device keeps its IP key until
				// the siblings report again.
				service.setVerifying();
			}
		}

    }
    
    /**
     * Type and guessed info are recomputed on every call, so a device of unknown type can become
     * known once enough services are attached.
     */
    private void updateDeviceInstance(DeviceInstance device) {
    	
    	if (!mTrackingEnabled || device.mBelsarioDeviceType == mTrackingDeviceType)
    		Logger.v(LOG_TAG, "START updateDeviceInstance");
    	
    	// Update the device object of all services
		device.inferDeviceType();
		device.guessDeviceInfo();

        /* Case 1: device has services that are ON/VERIFYING right now */
		if (device.anyServiceIsOnOrVerifying()) {

            // The IP rekey happens before the type check, so devices of unknown type with live
            // services are keyed by IP too.
            updateMapIdForDeviceNotOff(device);

            if (DeviceType.UNKNOWN != device.getDeviceType()){
            	
            	if (!mTrackingEnabled || device.mBelsarioDeviceType == mTrackingDeviceType)
            		Logger.v(LOG_TAG, "UpdateDeviceInstance: for " + device.toLongString());

                // A device without its required services stays in the found map, but on this path
                // it is not passed to updateAllowedDevices.
                if (device.hasRequiredServices()) {
                	
                	if (!mTrackingEnabled || device.mBelsarioDeviceType == mTrackingDeviceType)
                		Logger.v(LOG_TAG, "UpdateDeviceInstance: hasRequiredServices=true");
                    
                	// Infer device info from services
                    device.inferDeviceInfo();

                    // Check to see if required services are valid
                    if (device.requiredServicesAreValid()) {

						if (!mTrackingEnabled || device.mBelsarioDeviceType == mTrackingDeviceType)
							Logger.v(LOG_TAG, "UpdateDeviceInstance: requiredServicesAreValid=true");

						// The device goes on first. When the SDK is active, a controller is then
						// set, and the discovery metric is logged while mPowerOnCount is 3 or
						// less.
						device.setOn();

						if (BelsarioContext.getInstance().isSDKActive()) {
							boolean found = device.setController();

							// Log discovered device metric for the first 3 times device is turned ON
							if (device.mPowerOnCount <= 3)
                            	MetricsAdapter.newDeviceDiscovered(device);

                            // A false result from setController returns before
                            // updateAllowedDevices. The device stays on in the found map, but its
                            // allowed-list entry is not added or refreshed.
                            if (!found) {
                                if (device.mBelsarioDeviceType == mTrackingDeviceType) {
                                    Logger.v(LOG_TAG, "updateDeviceInstance: setController returned false");
                                }
                                return;
                            }
						}
                    } else {
						// Required services that exist but are not valid turn the device off and
						// remove its controller. It still reaches updateAllowedDevices below.
						turnOffDevice(device);
					}

					if (BelsarioContext.getInstance().isSDKActive()) {
						if (!mTrackingEnabled || device.mBelsarioDeviceType == mTrackingDeviceType)
							Logger.v(LOG_TAG, "updateDeviceInstance: adding to allowed devices");
						updateAllowedDevices(device);
					}
                }
            } else if (BelsarioContext.getInstance().isSDKActive()) {
				// A live device of unknown type only logs the metric; it is never added to the
				// allowed list.
				MetricsAdapter.newDeviceDiscovered(device);
			}

        } else {
            /* Case 2 - device has no services on */


            updateMapIdForDeviceOff(device);

            // The device is moved to its storage key first. Devices of unknown type, or without
            // their required services, stop there.
            if (DeviceType.UNKNOWN != device.getDeviceType()){
                // Known device type - turn off device if it has its required services
                if (device.hasRequiredServices()) {
                    // Infer device info from services
                    device.inferDeviceInfo();
                    turnOffDevice(device);
					if (BelsarioContext.getInstance().isSDKActive()) {
						updateAllowedDevices(device);
					}
                }
            }
        }
    	
    	Logger.v(LOG_TAG, "END updateDeviceInstance");
    }
    
    /**
     * Marks the device off and then removes its controller. The invalid-services branch and the
     * no-live-services branch both use it.
     */
    private void turnOffDevice(DeviceInstance device) {
		device.setOff();
		device.removeController();
	}
        
    /**
     * The device is removed under its current map id. mUIAllowedDevices changes only when the
     * caller later calls notifyAllowedDeviceListChange.
     */
    private void removeDeviceAndServices(DeviceInstance device) {
		mAllowedDevices.remove(device);
        mFoundDevices.remove(device.mDeviceMapId);

        for (ServiceInstance service : device.mServices.values()) {
            mFoundServices.remove(service.mBelsarioUniqueID);
        }
    }

    private void updateMapIdForDeviceNotOff(DeviceInstance device) {

		if (!mTrackingEnabled || device.mBelsarioDeviceType == mTrackingDeviceType)
			Logger.v(LOG_TAG, "IN updateMapIdForDeviceNotOff");

        if (!hasConsistentIDs(device)) {
            Logger.d(LOG_TAG, "SHOULD NOT HAPPEN - inconsistent IDs");
        }

		// The old entry is removed only when the key differs from the IP. For example, a device
		// keyed "SMI_x" with IP y loses its "SMI_x" entry here and is stored under y below.
		if (!device.mDeviceMapId.equalsIgnoreCase(device.mInternalIP)) {
			// Remove the previous device map id based on OLD IP. i.e keyed on device map id
			if (mFoundDevices.containsKey(device.mDeviceMapId)) {
				mFoundDevices.remove(device.mDeviceMapId);
			}
		}

        // Use the internal IP of the device as the device map ID

        device.setIPAsDeviceMapID();
        for (ServiceInstance service : device.mServices.values()) {
            service.setIPAsDeviceMapID();
        }

        // Push the changes back to found devices
        DeviceInstance existingDevice = mFoundDevices.get(device.mDeviceMapId);
        if (null == existingDevice) {
            mFoundDevices.put(device.mDeviceMapId, device);
        } else if (existingDevice != device) {
            if (!mTrackingEnabled || device.mBelsarioDeviceType == mTrackingDeviceType)
                Logger.v(LOG_TAG, "Dealing with collision by turning off device");
            existingDevice.setOff();
            for (ServiceInstance service : existingDevice.mServices.values()) {
                service.setInvalid();
            }
            existingDevice.removeController();
            updateMapIdForDeviceOff(existingDevice);
			if (BelsarioContext.getInstance().isSDKActive())
				updateAllowedDevices(existingDevice);
            // This put must come after updateMapIdForDeviceOff, because that call removes the
            // shared IP key; in the other order, the device just stored would be dropped.
            mFoundDevices.put(device.mDeviceMapId, device);
        }

    }


    /* updateMapIdForDeviceOff
     *
     * Switches mDeviceMapId (and its services' deviceMapId) to the storage device map id if they are different.
    */

    private void updateMapIdForDeviceOff(DeviceInstance device) {
    	
    	if (!mTrackingEnabled || device.mBelsarioDeviceType == mTrackingDeviceType)
    		Logger.v(LOG_TAG, "IN updateMapIdForDeviceOff ");
    	
        // When the device already uses its storage id as its key, the map is left alone. Otherwise
        // the device and each of its services switch to their own storage ids, which
        // createOrAttachToFoundDevice made equal.
        if (device.mDeviceMapId.equalsIgnoreCase(device.mStorageDeviceMapId)) {
            // The device is already keyed on its storage device map ID
        } else {
            // Remove the old id mapping
            mFoundDevices.remove(device.mDeviceMapId);
            
            // Set the current mapid to the storage mapid
            device.mDeviceMapId = device.mStorageDeviceMapId;
            for (ServiceInstance service : device.mServices.values()) {
                service.mDeviceMapId = service.mStorageDeviceMapId;
            }

            mFoundDevices.put(device.mDeviceMapId, device);
        }
    }

 

	// ---------------------------------------------------------------------------
	// Allowed Devices
	// ---------------------------------------------------------------------------

	@VisibleForTesting
	public void updateAllowedDevices(DeviceInstance device) {

		// Devices that config does not allow are ignored, apart from the state dump. An off device
		// that cannot be stored is dropped from every cache collection; since
		// canStoreDeviceInstance returns false, every off allowed device takes that branch. Other
		// devices are added once, because the contains check stops duplicates. The UI is notified
		// in both cases.
		if (device.isAllowedByConfig()) {
			if (device.isOff() && !canStoreDeviceInstance(device)) {
				removeDeviceAndServices(device);
			} else if (!mAllowedDevices.contains(device)) {
				mAllowedDevices.add(device);
			}
			notifyAllowedDeviceListChange(device);
		}

		logState();
	}

	/**
	 * The copy is taken on the calling thread, so the runnable works on a fixed list even if
	 * mAllowedDevices changes before it runs. If sorting throws, the exception is logged, and the
	 * list is kept as it is and may be unsorted.
	 */
	private void notifyAllowedDeviceListChange(final DeviceInstance device) {

		// create a copy of the list for UI to display
        final ArrayList<DeviceInstance> tempList = new ArrayList<DeviceInstance>(mAllowedDevices);
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
				mUIAllowedDevices = tempList;

				// Perform sorting and catch exceptions
				try {
					Collections.sort(mUIAllowedDevices);
				} catch (Exception ex) {
					Logger.w(LOG_TAG, ex.getLocalizedMessage());
				}

				// Broadcast that the list has changed.
				Intent i = new Intent("tv.belsario.action.DEVICE_CACHE_CHANGED");
				// With a null device, as from uninit or testClear, the broadcast carries no device
				// id.
				if (null != device) {
					i.putExtra("tv.belsario.EXTRA.DEVICE_CACHE_DEVICE_ID",
							device.mBelsarioUniqueDeviceID);
				}
				LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getApplicationContext());
				localBroadcastManager.sendBroadcast(i);
			}
        });
	}

	/**
	 * Returns false as soon as any service's storage id or IP differs, ignoring case, from the
	 * device's. A device with no services passes. updateMapIdForDeviceNotOff only logs a failure.
	 */
	private boolean hasConsistentIDs(DeviceInstance device)
	{
		String mapId = device.mStorageDeviceMapId ;
		String ip = device.mInternalIP;
		for (ServiceInstance service : device.mServices.values()) {
			if (!service.mStorageDeviceMapId.equalsIgnoreCase(mapId)) {
				return false;
			}
			else if (!service.mInternalIP.equalsIgnoreCase(ip)) {
				return false;
			}
		}
		return true;
	}

    /**
     * An UNKNOWN service type is rejected, and so is a service whose inferred device type is
     * BAD_DEVICE. For any other known device type, the result is canAttachServiceType for the
     * service's type.
     */
    private boolean isRequiredServiceUpdate(ServiceInstance sr) {
        ServiceType serviceType = sr.mServiceType;
        if (serviceType == ServiceType.UNKNOWN) {
            Logger.w(LOG_TAG, "Should not happen! Received service update with unknown type!");
            return false;
        }

        DeviceType deviceType = sr.inferDeviceType();
        if (deviceType.equals(DeviceType.BAD_DEVICE)) {
            Logger.w(LOG_TAG, "Discarding service with BAD_DEVICE type: " + sr.toShortString());
            return false;
        } else if (deviceType != DeviceType.UNKNOWN) {
            boolean isRight = deviceType.canAttachServiceType(sr.mServiceType);
            if (!isRight &&
                    (!mTrackingEnabled || sr.mServiceType == mTrackingServiceType)) {
                Logger.v(LOG_TAG, "Found a service not really required:" + sr.mFriendlyName + " " + sr.mManufacturer + " " + sr.mInternalIP);
                Logger.v(LOG_TAG, "Found a service not really required: DEV=" + deviceType + " SERV=" + serviceType);
            }
            return isRight;
        } else {
            Logger.w(LOG_TAG, "isRequiredServiceUpdate() - = " + sr.mFriendlyName + " - " + serviceType);
            // An unknown inferred device type passes the filter. createOrAttachToFoundDevice then
            // decides where the service goes.
            return true;
        }
    }

	// ---------------------------------------------------------------------------
	// Storage
	// ---------------------------------------------------------------------------

	private boolean shouldUpdateStorage = false;

	/**
	 * A static counter shared by all instances, used only to number the storage log lines.
	 */
	private static int round = 0;

	/**
	 * Two maps are built, both keyed by unique id: one with each service's JSON and one with its
	 * type name. Only devices that pass canStoreDeviceInstance contribute. Both maps are then
	 * saved under mStorageId.
	 */
	void storeServices() {

		// Can't store any devices if BSSID network name is not available

		if (!canStoreServices()) {
			Logger.w(LOG_TAG, "Unable to store services, BSSID is unavailable");
			return;
		}

		// Service details and service types, keyed by uniqueServiceId
		HashMap<String, String> serviceJsonStore = new HashMap<String, String>();
		HashMap<String, String> serviceTypeJsonStore = new HashMap<String, String>();

		Logger.d("BelsarioStorage", "=== Begin StoreServices [" + ++round + "]  BSSID = " + mStorageId + "===");

		for (DeviceInstance device : mFoundDevices.values()) {
			if (canStoreDeviceInstance(device)) {

				Logger.d("BelsarioStorage", "SAVING device : " + device.mBelsarioDeviceType.toString() + " | " + device.mFriendlyName + " | "
						+ device.mStorageDeviceMapId);

				for (ServiceInstance service : device.mServices.values()) {
					String serviceJson = service.toJSON();
					String uuid = service.mBelsarioUniqueID;
					serviceJsonStore.put(uuid, serviceJson);
					serviceTypeJsonStore.put(uuid, service.mServiceType.toString());

					Logger.d("BelsarioStorage", "SAVING service: " + service.mServiceType.toString() + " | " + service.mStorageDeviceMapId);
				}
			} else {
				Logger.d("BelsarioStorage", "SKIPPING device : " + device.mBelsarioDeviceType.toString() + " | " + device.mFriendlyName + " | "
						+ device.mStorageDeviceMapId);
			}
		}
		BelsarioStorage.putServiceTypeAndDetails(mStorageId, serviceJsonStore, serviceTypeJsonStore);

		Logger.d("BelsarioStorage", "=== End StoreServices [" + round + "]  BSSID = " + mStorageId + "===");


	}

	/**
	 * Stored types and details are paired by list index. Nothing is read unless both lists are
	 * non-null.
	 */
	private void readStoredServices() {

		// Exit immediately if network name information is not available
		if (!canStoreServices()) {
			Logger.w(LOG_TAG, "Unable to read stored services, BSSID is unavailable");
			return;
		}

		Logger.d("BelsarioStorage", "=== Begin ReadServices: BSSID = + " + mStorageId + " ===");

		ArrayList<ServiceType> serviceTypeArray = BelsarioStorage.getServiceTypes(mStorageId);
		ArrayList<String> serviceDetailArray = BelsarioStorage.getServiceDetails(mStorageId);

		if (null != serviceTypeArray && null != serviceDetailArray) {
			for (int i = 0; i < serviceTypeArray.size(); i++) {
				ServiceType serviceType = serviceTypeArray.get(i);
				String serviceDetails = serviceDetailArray.get(i);

				// Populate the correct data structure depending on serviceType
				ServiceInstance serviceInstance = null;
				// The concrete class is chosen from the type: SSDP-scanner types first, then
				// SAMSUNG_MSF, then GOOGLECAST. Entries of any other type are skipped.
				if (serviceType.hasSSDPScanner()) {
					serviceInstance = new SSDPServiceInstance();
				} else if (serviceType == ServiceType.SAMSUNG_MSF) {
					serviceInstance = new MSFServiceInstance();
				} else if (serviceType == ServiceType.GOOGLECAST) {
					serviceInstance = new GoogleCastServiceInstance();
				}

				if (null == serviceInstance) {
					Logger.d("BelsarioStorage", "SHOULD NOT HAPPEN -- null instance");
					continue;
				}
				serviceInstance.fromJSON(serviceDetails);
				// Every restored service starts off, and types whose supportsFastON is false are
				// also marked invalid. A restored entry is never live until discovery reports it
				// again or a sibling turns it on.
				serviceInstance.setOff();

				// Services that don't support fast ON are invalidated
				if (!serviceInstance.mServiceType.supportsFastON()) {
					serviceInstance.setInvalid();
				}

	            // Now services read from storage will set mDeviceMapId to mStorageDeviceMapId
	            serviceInstance.setStorageIDAsDeviceMapID();

				Logger.v("BelsarioStorage", "Recovered service (" + i + ")" + "\n" + serviceInstance.toShortString());

				// Ignore services inactive for more than 30 days (update called with from storage = true)
				final long MAX_STORED_SERVICE_AGE_MS = 30L*24*3600*1000;
				if (serviceInstance.timeSinceLastActivity() <= MAX_STORED_SERVICE_AGE_MS) {
					// Passing true skips the discovery filter, allows new entries that are off or
					// invalid, and stops updateService from writing storage again.
					this.updateService(serviceInstance, true);
				} else {
					Logger.w("BelsarioStorage", "Ignoring service older than 60 days!" + serviceInstance.toShortString());
				}
			}
		}

		Logger.d("BelsarioStorage", "=== End ReadServices: BSSID = + " + mStorageId + " ===");

	}

    // Storage of services is disabled
    private boolean canStoreServices() {
        // Both storeServices and readStoredServices return at their first check because of this
        // result.
        return false;
    }


	private boolean canStoreDeviceInstance(DeviceInstance device) {
		// With false, storeServices would skip every device, and updateAllowedDevices removes
		// every off device that config allows.
		return false;
	}
	
	// ---------------------------------------------------------------------------
	// Dump state
	// ---------------------------------------------------------------------------

	public void logState() {

		// Logs all services, all found devices and the allowed list, then a performance table for
		// the allowed devices. It runs after init, after each updateAllowedDevices call and when
		// an update turns out to be unnecessary.
		Logger.i(LOG_TAG, "=================================");
		Logger.i(LOG_TAG, "Device Cache: SDKActive=" + BelsarioContext.getInstance().isSDKActive());
		Logger.i(LOG_TAG, "=================================");

		int index = 0;
		// Column Header Line
		final String HEADERFORMAT = "%-2s %-3s %-20s %-12s %-20s %-20s %-15s %-15s %-15s %-15s %-20s\n";
		String headerLine = String.format(HEADERFORMAT, "#", "STA", "FRIENDLY NAME", "TYPE",
				"MANUFACTURER", "MODEL NAME", "MODEL NUMBER", "IP ADDRESS", "STORAGE ID", "MAP ID", "Service UUID");
		Logger.i(LOG_TAG, headerLine);
		Logger.i(LOG_TAG, "-----------------------------------------------------------------");
		Logger.i(LOG_TAG, "Services (" + mFoundServices.size() + ")");
		Logger.i(LOG_TAG, "-----------------------------------------------------------------");
		index = 0;
		for (ServiceInstance service : mFoundServices.values()) {
			// %02d pads the index to two digits, so 1 prints as "01" and 100 prints as "100". The
			// header columns and these rows are not formatted together; the row layout comes from
			// each object's toShortString.
			Logger.i(LOG_TAG, String.format("%02d %s", ++index, service.toShortString()));
		}

		Logger.i(LOG_TAG, "---------------------------------");
		Logger.i(LOG_TAG, "All Devices (" + mFoundDevices.size() + ")");
		Logger.i(LOG_TAG, "---------------------------------");
		index = 0;
		// Show device info

		for (DeviceInstance device : mFoundDevices.values()) {
			Logger.i(LOG_TAG, String.format("%02d %s", ++index, device.toShortString()));
		}
		Logger.i(LOG_TAG, "---------------------------------");
		Logger.i(LOG_TAG, "Allowed Devices (" + mAllowedDevices.size() + ")");
		Logger.i(LOG_TAG, "---------------------------------");
		
		index = 0;
		for (DeviceInstance device : mAllowedDevices) {
			Logger.i(LOG_TAG, String.format("%02d %s", ++index, device.toShortString()));
		}
		
		Logger.i(LOG_TAG, "=================================");
		Logger.i(LOG_TAG, "\n");		

		
		// Performance logging
		Logger.i("PerformanceTesting", "---------------------------------------------------------");
		Logger.i("PerformanceTesting", "Device Cache Performance (" + mAllowedDevices.size() + ")");
		Logger.i("PerformanceTesting", "---------------------------------------------------------");

		// The performance header is logged once. Each row comes from toShortPerformanceString, so
		// the columns line up only if that string uses the same widths.
		final String PERFHEADERFORMAT = "%-3s %-20s %-8s %-8s %-8s %-8s %-12s %-12s\n";
		String perfHeaderLine = String.format(PERFHEADERFORMAT, "STA", "FRIENDLY NAME", "T2ON_W", "T2ON_S", "T2OFF_W", "T2OFF_S", "T2OFF_BELKIN", "T2ON_BELKIN");
		
		Logger.i("PerformanceTesting", perfHeaderLine);
		Logger.i("PerformanceTesting", "---------------------------------------------------------");
		
		for (DeviceInstance device : mAllowedDevices) {
			Logger.i("PerformanceTesting", device.toShortPerformanceString());
		}
		
		Logger.i("PerformanceTesting", "---------------------------------------------------------");
		Logger.i("PerformanceTesting", "\n");
		
		
	}

}
