/*
 * Models one networked device built up from the protocol services discovered for it, held in a map
 * keyed by service type. A caller adds services, then calls inferDeviceType to take the type from
 * the first service that reports one. It then calls inferDeviceInfo to copy identity fields from
 * the services that type relies on, and guessDeviceInfo serves as a fallback. Reachability is kept
 * in mOnOff and changed through setOn, setOff and setInvalid, which also maintain a power-on count
 * and the first online and offline times. Config filtering, controller creation, equality, list
 * ordering and log formatting all read these same public fields, so their values at call time
 * decide each result.
 */
package tv.belsario.model.types.devices;

import android.os.Build;

import androidx.annotation.NonNull;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.factory.ControllerFactory;
import tv.belsario.model.controllers.services.power.PowerController;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.services.GoogleCastServiceInstance;
import tv.belsario.model.types.services.MSFServiceInstance;
import tv.belsario.model.types.services.MdnsServiceInstance;
import tv.belsario.model.types.services.SSDPServiceInstance;
import tv.belsario.model.types.services.ServiceInstance;
import tv.belsario.model.types.services.ServiceType;
import tv.belsario.model.types.services.Status;
import tv.belsario.model.types.services.TestServiceInstance;
import tv.belsario.utils.Logger;

public class DeviceInstance implements Comparable<DeviceInstance> {

    public static final String LOG_TAG = DeviceInstance.class.getSimpleName();
    /**
     * Placeholder for string fields not yet learned; the Vizio step of inferDeviceInfo compares
     * against it with equalsIgnoreCase to decide whether a field still needs filling.
     */
    public static String UNKNOWN = "UNKNOWN";

    //
    // Fields
    //
    public DeviceType mBelsarioDeviceType = DeviceType.UNKNOWN;

    // Belsario's device id guaranteed to be unique across multiple interfaces in the same device
    public String mBelsarioUniqueDeviceID = UNKNOWN;

    /**
     * Services keyed by type, so a device holds at most one instance per ServiceType and a later
     * put for the same type replaces the earlier one; the copy constructor shares this very map
     * object with its source.
     */
    public ConcurrentHashMap<ServiceType, ServiceInstance> mServices;
    /**
     * Null until setController() obtains one from ControllerFactory or a controller is assigned
     * directly.
     */
    public DeviceController mDeviceController;

    /**
     * May carry a suffix after a dash, which getRealIP strips; it is also the map id set by
     * setIPAsDeviceMapID and half of the isSameAs match.
     */
    public String mInternalIP;
    public String mIdfa;
    public String mFriendlyName;
    public String mSerialNumber;
    public String mDeviceVersion;
    public String mModelName;
    public String mModelNumber;
    public String mManufacturer;
    public String mMacAddress;
    public String mWifiSSID;
    public String mWifiBSSID;
    public String mWifiMac;
    public String mEthMac;
    /**
     * Set only by the Samsung Tizen branch of inferDeviceInfo, and only when the stored service is
     * an MSFServiceInstance; otherwise it stays null.
     */
    public String serviceURLWithoutScheme;


    /**
     * Changed only through setOn, setOff and setInvalid so the power-on counter and timestamps
     * below stay in step with it.
     */
    private Status mOnOff;
    
    // Counter for number of times the device has transitioned from OFF to ON
    public int mPowerOnCount;

    // Counter for number of times this device has been notified to DeviceDB
    // since the last time it was stored to the store
    public int mDeviceDiscoveredEventCount;

    // Flag to check if the selected device is allowed by sdk config
    public boolean isFiltered;

    // The id/identifier that is used in DeviceMap
    // It can be the IP, BelsarioDeviceID or unknown based on the activity
    public String mDeviceMapId = null;

    //The id that is used in DeviceStore (Won't change based on if the device has disappeared or not)
    public String mStorageDeviceMapId = null;

    /**
     * Minus one means no offline time recorded yet; setOff stamps it only while it is still minus
     * one, so it keeps the first transition rather than the latest.
     */
    public long mOfflineTime = -1;

    // When the device came online
    public long mOnlineTime = -1;

    // Reference to power controller if available
    public PowerController mPowerController;

    //
    // Construction
    //

    public DeviceInstance() {
        // Default constructor
        mServices = new ConcurrentHashMap<ServiceType, ServiceInstance>();
        mDeviceController = null;

        // Starts as a dotted zero address rather than null, because isSameAs and getRealIP call
        // String methods on it directly and a null would throw there.
        mInternalIP = "0.0.0.0";
        mIdfa = UNKNOWN;
        mFriendlyName = UNKNOWN;
        mSerialNumber = UNKNOWN;
        mDeviceVersion = UNKNOWN;
        mModelName = UNKNOWN;
        mModelNumber = UNKNOWN;
        mManufacturer = UNKNOWN;
        mMacAddress = UNKNOWN;
        mWifiSSID = UNKNOWN;
        mWifiBSSID = UNKNOWN;
        mWifiMac = UNKNOWN;
        mEthMac = UNKNOWN;
        // New devices start OFF, so the first setOn call counts as a power-on.
        mOnOff = Status.OFF;
        mPowerOnCount = 0;
        mDeviceDiscoveredEventCount = 0;
        isFiltered = false;
        mPowerController = null;
    }

    /**
     * Copy constructor: strings and enums are copied, while the services map and controller are
     * shared references, so adding a service through the copy also changes the source. Fields it
     * does not assign, such as mPowerController and serviceURLWithoutScheme, keep their defaults.
     */
    public DeviceInstance(DeviceInstance device) {
        // Runs the default constructor first so every field starts from its default before the
        // copy overwrites most of them.
        this();

        // Set values from provided instance
        mServices = device.mServices;
        mDeviceController = device.mDeviceController;

        mInternalIP = device.mInternalIP;
        mIdfa = device.mIdfa;
        mFriendlyName = device.mFriendlyName;
        mSerialNumber = device.mSerialNumber;
        mDeviceVersion = device.mDeviceVersion;
        mModelName = device.mModelName;
        mModelNumber = device.mModelNumber;
        mManufacturer = device.mManufacturer;
        mMacAddress = device.mMacAddress;
        mWifiSSID = device.mWifiSSID;
        mWifiBSSID = device.mWifiBSSID;
        mWifiMac = device.mWifiMac;
        mEthMac = device.mEthMac;
        mOnOff = device.mOnOff;
        mPowerOnCount = device.mPowerOnCount;
        // The discovery count belongs to each instance, so a fresh copy starts at zero instead of
        // inheriting the source's count.
        mDeviceDiscoveredEventCount = 0;
        isFiltered = device.isFiltered;

        mDeviceMapId = device.mDeviceMapId;
        mStorageDeviceMapId = device.mStorageDeviceMapId;
        mBelsarioUniqueDeviceID = device.mBelsarioUniqueDeviceID;
        mBelsarioDeviceType = device.mBelsarioDeviceType;
        mOfflineTime = device.mOfflineTime;
        mOnlineTime = device.mOnlineTime;
    }

    private static DeviceInstance sLocalDevice = null;

    /**
     * Lazily builds one shared instance describing the Android device running this code, filled
     * from android.os.Build, typed ANDROID and marked ON. Later calls return the same object, so a
     * change made by any caller is seen by all.
     */
    public static DeviceInstance getLocalDevice() {
        if (null == sLocalDevice) {
            sLocalDevice = new DeviceInstance();
            sLocalDevice.mFriendlyName = Build.MODEL;
            sLocalDevice.mSerialNumber = Build.SERIAL;
            sLocalDevice.mModelName = Build.MODEL;
            sLocalDevice.mManufacturer = Build.MANUFACTURER;
            sLocalDevice.mBelsarioDeviceType = DeviceType.ANDROID;
            //Assuming android is always ON
            sLocalDevice.mOnOff = Status.ON;
        }
        return sLocalDevice;
    }

    /**
     * Any type other than UNKNOWN set here is kept by inferDeviceType and
     * inferDeviceTypeFromService, which only fill an UNKNOWN type.
     */
    public void setDeviceType(DeviceType type) {
        mBelsarioDeviceType = type;
    }

    public DeviceType getDeviceType() {
        return mBelsarioDeviceType;
    }

    //
    // Logic
    //

    // Mark reachability

    public void setOn() {
        // A repeated ON report is ignored, so mPowerOnCount counts only transitions into ON;
        // coming from either OFF or INVALID counts.
        if (mOnOff == Status.ON) {
            // already set to ON
            return;
        }

        mOnOff = Status.ON;
        // Example: OFF, setOn, setOn, setOff, setOn leaves the count at two.
        mPowerOnCount++;
        // Only the first time the device comes online is stamped; nothing here resets the field to
        // minus one, so later transitions keep the original value.
        if(mOnlineTime == -1){
            mOnlineTime = System.currentTimeMillis();
        }
    }

    public void setOff() {
        if (mOnOff == Status.OFF) {
            // already set to OFF
            return;
        }

        mOnOff = Status.OFF;
        // As with mOnlineTime, only the first offline moment is kept; going OFF never changes
        // mPowerOnCount.
        if(mOfflineTime == -1){
            mOfflineTime = System.currentTimeMillis();
        }
    }

    public void setInvalid() {
        // Skips the early return and touches no counter or time field; a later setOn from INVALID
        // counts as a power-on.
        mOnOff = Status.INVALID;
    }

    public boolean isOn() {
        // isOn and isOff are not complements: an INVALID device makes both return false.
        return (mOnOff == Status.ON) ? true : false;
    }

    public boolean isOff() {
        return (mOnOff == Status.OFF) ? true : false;
    }

    public boolean isInvalid() {
        return (mOnOff == Status.INVALID) ? true : false;
    }

    /**
     * Result of getAllowStatus, where UNIDENTIFIED means the SDK was not active and no config
     * check was made.
     */
    public enum AllowStatus {ALLOWED, DISALLOWED, UNIDENTIFIED};
    // Check filters
    public boolean isAllowedByConfig() {
        // In test mode the config lookup is skipped and every device passes, unless the context
        // asks for the cloud config to drive this filter.
        if (BelsarioContext.getInstance().isInTestMode() && !BelsarioContext.getInstance().shouldUseCloudConfigForAllowedDevicesFilter()) {
            return true;
        }
        try {
            // get allowed device set from config
            Set<String> devSet = ConfigManager.getInstance().getAllowedDeviceSet();
            // The type's config name must appear in the allowed set before any filter runs; a null
            // set rejects every device.
            if (null == devSet || !devSet.contains(mBelsarioDeviceType.mConfigName)) {
                return false;
            }
            // apply filters on device
            return AllowedDeviceFilter.isAllowed(getDeviceType().getDeviceConfig().mFilters, this);
        } catch(Exception e) {
            // Any exception from config access or filtering is logged and falls through to false,
            // so an error rejects the device.
            Logger.w(LOG_TAG, "isAllowedByConfig() - Error getting allowed device set from config!");
        }
        return false;
    }

    public AllowStatus getAllowStatus() {
        // While the SDK is inactive the config is never consulted.
        if (!BelsarioContext.getInstance().isSDKActive()) {
            return AllowStatus.UNIDENTIFIED;
        } else {
            return isAllowedByConfig() ? AllowStatus.ALLOWED : AllowStatus.DISALLOWED;
        }
    }


    /**
     * Only fills an UNKNOWN type. Services are tried in the map's iteration order, which
     * ConcurrentHashMap does not tie to insertion, so when two services report different types the
     * winner is not fixed by the order they were added.
     */
    public void inferDeviceType() {
        if (DeviceType.UNKNOWN != mBelsarioDeviceType) {
            // Device type has been set already, return here
            return;
        }

        // Identify by iterating across its services
        for (ServiceInstance svc : mServices.values()) {
            // Stops at the first service that yields a known type; if none does, the type stays
            // UNKNOWN.
            if (inferDeviceTypeFromService(svc)) {
                return;
            }
        }
    }

    /**
     * Returns true when the type is known after the call, either because it was already set or
     * because this service supplied it.
     */
    public boolean inferDeviceTypeFromService(ServiceInstance svc) {
        if (DeviceType.UNKNOWN != mBelsarioDeviceType) {
            // Device type has been identified already, return here
            return true;
        }

        // Does the service instance have device type info?
        mBelsarioDeviceType = svc.inferDeviceType();

        // A service that reports nothing leaves the field UNKNOWN, so the caller can simply try
        // the next service.
        return (DeviceType.UNKNOWN != mBelsarioDeviceType);
    }

    /**
     * A fallback that prefers DIAL. Without DIAL it takes whichever service the map yields first,
     * whose order is unspecified. It copies mDeviceID, not mBelsarioUniqueID, into the unique id.
     * With no services nothing changes.
     */
    public void guessDeviceInfo() {
        // Pick up essential information from the DIAL service,
        // or else from the first service in the list

        ServiceInstance svcInst = mServices.get(ServiceType.DIAL);

        if ((null == svcInst) && (!mServices.isEmpty())) {
            svcInst = mServices.values().toArray(new ServiceInstance[0])[0];
        }

        if (null != svcInst) {
            // Overwrites each listed field from the chosen service unconditionally, unlike the
            // Vizio step in inferDeviceInfo, which fills only fields still UNKNOWN.
            mBelsarioUniqueDeviceID = svcInst.mDeviceID;
            mFriendlyName = svcInst.mFriendlyName;

            mInternalIP = svcInst.mInternalIP;
            mManufacturer = svcInst.mManufacturer;

            mModelName = svcInst.mModelName;
            mModelNumber = svcInst.mModelNumber;

            mSerialNumber = svcInst.mSerialNumber;
            mMacAddress = svcInst.mMACAddress;

            mDeviceVersion = svcInst.mDeviceVersion;
        }

    }

    /**
     * Checks each required type by scanning the services' own mServiceType rather than the map
     * key, so it relies on each service reporting the type it is stored under. An empty required
     * list returns true.
     */
    public boolean hasRequiredServices() {
        for (ServiceType svcType : mBelsarioDeviceType.getRequiredServices()) {
            boolean hasService = false;
            for (ServiceInstance svcInst : mServices.values()) {
                if (svcInst.mServiceType == svcType) {
                    hasService = true;
                    break;
                }
            }
            if (!hasService) {
                return false;
            }
        }

        return true;
    }

    public boolean anyServiceIsOnOrVerifying() {
        // True if any of the device's services is ON or VERIFYING
        for (ServiceInstance svcInst : mServices.values()) {
            // VERIFYING counts as reachable, so a device whose services are still being checked is
            // not treated as gone.
            if (svcInst.mOnOff == Status.ON || 
                svcInst.mOnOff == Status.VERIFYING) {
                return true;
            }
        }

        return false;
    }

    /**
     * Needs every required service present, none INVALID and at least one ON or VERIFYING.
     * Example: with DIAL and GOOGLECAST required, DIAL ON and GOOGLECAST OFF gives true,
     * GOOGLECAST INVALID gives false, and a missing GOOGLECAST returns false at once. An empty
     * required list also gives false, since nothing sets the flag.
     */
    public boolean requiredServicesAreON() {
        boolean hasVerifyingOrON = false;
        boolean hasInvalid = false;
        for (ServiceType svcType : mBelsarioDeviceType.getRequiredServices()) {
            ServiceInstance svcInst = mServices.get(svcType);
            if (null == svcInst) {
                // Required service is not discovered yet,
                // this device cant be ON
                return false;
            } else {
                // OFF and any other status fall to default, which neither raises nor blocks the
                // result.
                switch(svcInst.mOnOff) {
                    case INVALID:
                        hasInvalid = true;
                        break;

                    case VERIFYING:
                    case ON:
                        hasVerifyingOrON = true;
                        break;

                    default:
                        break;
                }
            }
        }
        // At least 1 Invalid service means device is invalid
        if (hasInvalid) {
            return false;
        }
    
        // If any service is ON or VERIFYING then consider the device as ON
        // Else all services are OFF, consider the device as OFF
        if (hasVerifyingOrON) {
            return true;
        }
        return false;
    }


    /**
     * True when each required type has at least one stored service of that type not marked
     * INVALID; OFF services count as valid, and an empty required list gives true.
     */
    public boolean requiredServicesAreValid() {
        for (ServiceType svcType : mBelsarioDeviceType.getRequiredServices()) {
            boolean hasValidService = false;
            for (ServiceInstance svcInst : mServices.values()) {
                if (svcInst.mServiceType == svcType && svcInst.mOnOff != Status.INVALID) {
                    hasValidService = true;
                    break;
                }
            }
            if (!hasValidService) {
                return false;
            }
        }

        return true;
    }

    /**
     * Copies identity fields from the services that carry them for the current type. It does
     * nothing until the type is known and all required services are present, so inferDeviceType
     * has to run first. Each branch overwrites fields from its source service, and fields a branch
     * leaves alone keep their earlier values.
     */
    public void inferDeviceInfo() {
        // If device has not been identified yet, return here
        if (DeviceType.UNKNOWN == mBelsarioDeviceType) {
            return;
        }

        // Does the device have all required services?
        if (!hasRequiredServices()) {
            return;
        }

        // Is the device a chromecast?
        if (mBelsarioDeviceType == DeviceType.CHROMECAST ||
                mBelsarioDeviceType == DeviceType.SONY_ANDROID_TV) {
            // These casts expect the given subclasses under these keys; another class stored under
            // a key throws ClassCastException, while a missing entry just yields null.
            GoogleCastServiceInstance castSvcInst =
                    (GoogleCastServiceInstance) mServices.get(ServiceType.GOOGLECAST);
            SSDPServiceInstance dialSvcInst =
                    (SSDPServiceInstance) mServices.get(ServiceType.DIAL);
            MdnsServiceInstance vizioSvcInst =
                    (MdnsServiceInstance) mServices.get(ServiceType.VIZIOCAST);

            // Name, IP, ModelName, MAC and DeviceVersion can be copied over from Googlecast service
            if (null != castSvcInst) {
                // For these two types the device's unique id follows the cast service's own id.
                mBelsarioUniqueDeviceID = castSvcInst.mBelsarioUniqueID;
                mFriendlyName = castSvcInst.mFriendlyName;

                mInternalIP = castSvcInst.mInternalIP;

                mModelName = castSvcInst.mModelName;

                mMacAddress = castSvcInst.mMACAddress;

                mDeviceVersion = castSvcInst.mDeviceVersion;
            }

            // Manufacturer, SerialNumber can be copied over from DIAL Service
            if (null != dialSvcInst) {
                // Runs after the cast block, so DIAL's manufacturer and serial replace any earlier
                // value.
                mManufacturer = dialSvcInst.mManufacturer;

                mSerialNumber = dialSvcInst.mSerialNumber;
            }

            // IF Vizio service is available pick up missing parts from there
            if (null != vizioSvcInst) {
                // Runs last and fills only fields still equal to UNKNOWN, ignoring case, so values
                // from the cast or DIAL services are never replaced. Example: with no DIAL service
                // mManufacturer is still UNKNOWN, and Vizio supplies it.
                mMacAddress = (UNKNOWN.equalsIgnoreCase(mMacAddress)) ? vizioSvcInst.mMACAddress : mMacAddress;
                mManufacturer = (UNKNOWN.equalsIgnoreCase(mManufacturer)) ? vizioSvcInst.mManufacturer : mManufacturer;
                mSerialNumber = (UNKNOWN.equalsIgnoreCase(mSerialNumber)) ? vizioSvcInst.mSerialNumber : mSerialNumber;
            }
        }
        // Is it LG WebOS?
        else if (mBelsarioDeviceType == DeviceType.LG_WEBOS) {
           // Cast only to the base type, so any service class stored under LG_WEBOS is accepted.
           ServiceInstance ssapSvcInst =
                    (ServiceInstance) mServices.get(ServiceType.LG_WEBOS);

            //Name, IP, Modelname, Modelnumber, DeviceVersion and MAC can be copied over from LG WebOS service
            if (null != ssapSvcInst) {
                mBelsarioUniqueDeviceID = ssapSvcInst.mBelsarioUniqueID;

                mFriendlyName = ssapSvcInst.mFriendlyName;

                mInternalIP = ssapSvcInst.mInternalIP;

                mManufacturer = ssapSvcInst.mManufacturer;
                mModelName = ssapSvcInst.mModelName;
                mModelNumber = ssapSvcInst.mModelNumber;
                mSerialNumber = ssapSvcInst.mSerialNumber;
                mMacAddress = ssapSvcInst.mMACAddress;
                mDeviceVersion = ssapSvcInst.mDeviceVersion;
            }
        }
        // Is it Vizio SmartCast?
        else if (mBelsarioDeviceType == DeviceType.VIZIO_SMARTCAST) {
            MdnsServiceInstance vizioSvcInst =
                    (MdnsServiceInstance) mServices.get(ServiceType.VIZIOCAST);

            // Device info can be copied over from VIZIOCAST service
            if (null != vizioSvcInst) {
                mBelsarioUniqueDeviceID = vizioSvcInst.mBelsarioUniqueID;
                mFriendlyName = vizioSvcInst.mFriendlyName;

                mInternalIP = vizioSvcInst.mInternalIP;

                mManufacturer = vizioSvcInst.mManufacturer;
                mModelName = vizioSvcInst.mModelName;
                mModelNumber = vizioSvcInst.mModelNumber;
                mSerialNumber = vizioSvcInst.mSerialNumber;
                mMacAddress = vizioSvcInst.mMACAddress;
                mDeviceVersion = vizioSvcInst.mDeviceVersion;
            }
        }
        // Maybe AppleTV?
        else if (mBelsarioDeviceType == DeviceType.APPLETV) {
            MdnsServiceInstance airtSvcInst =
                    (MdnsServiceInstance)mServices.get(ServiceType.AIRPLAY);

            // Device info can be copied over from AIRPLAY service
            if (null != airtSvcInst) {
                mBelsarioUniqueDeviceID = airtSvcInst.mBelsarioUniqueID;
                mFriendlyName = airtSvcInst.mFriendlyName;

                mInternalIP = airtSvcInst.mInternalIP;

                mManufacturer = airtSvcInst.mManufacturer;
                mModelName = airtSvcInst.mModelName;
                mModelNumber = airtSvcInst.mModelNumber;
                mSerialNumber = airtSvcInst.mSerialNumber;
                mMacAddress = airtSvcInst.mMACAddress;
                mDeviceVersion = airtSvcInst.mDeviceVersion;
            }
        } // Maybe SonyTV_2014?
        else if (mBelsarioDeviceType == DeviceType.SONYTV_2014) {
            SSDPServiceInstance scalarWebApiSvcInst =
                    (SSDPServiceInstance)mServices.get(ServiceType.SONY_SCALAR_WEB_API);

            // Device info can be copied over from SONY_SCALAR_WEB_API service
            if (null != scalarWebApiSvcInst) {
                mBelsarioUniqueDeviceID = scalarWebApiSvcInst.mBelsarioUniqueID;
                mFriendlyName = scalarWebApiSvcInst.mFriendlyName;

                mInternalIP = scalarWebApiSvcInst.mInternalIP;

                mManufacturer = scalarWebApiSvcInst.mManufacturer;
                mModelName = scalarWebApiSvcInst.mModelName;
                mModelNumber = scalarWebApiSvcInst.mModelNumber;
                mSerialNumber = scalarWebApiSvcInst.mSerialNumber;
                mMacAddress = scalarWebApiSvcInst.mMACAddress;
                mDeviceVersion = scalarWebApiSvcInst.mDeviceVersion;
            }
        } // Maybe SamsungTV_Smart?
        else if (mBelsarioDeviceType == DeviceType.SAMSUNGTV_SMART) {
            // Here both services must be these exact subclasses, unlike the Tizen branch, which
            // reads the MSF entry through the base type.
            MSFServiceInstance samsungSvcInst =
                    (MSFServiceInstance)mServices.get(ServiceType.SAMSUNG_MSF);
            SSDPServiceInstance dialInst =
                    (SSDPServiceInstance)mServices.get(ServiceType.DIAL);

            // Identity info comes from DIAL, IP and version from MSF
            if (null != dialInst) {
                // Identity comes from DIAL and address and version from MSF; if only one is
                // present, the other group of fields keeps its prior values.
                mBelsarioUniqueDeviceID = dialInst.mBelsarioUniqueID;
                mFriendlyName = dialInst.mFriendlyName;
                mManufacturer = dialInst.mManufacturer;
                mModelName = dialInst.mModelName;
                mModelNumber = dialInst.mModelNumber;
                mSerialNumber = dialInst.mSerialNumber;
                mMacAddress = dialInst.mMACAddress;
            }

            if (null != samsungSvcInst) {
                mInternalIP = samsungSvcInst.mInternalIP;
                mDeviceVersion = samsungSvcInst.mDeviceVersion;
            }

        } // Maybe SamsungTV with Tizen?
        else if (mBelsarioDeviceType == DeviceType.SAMSUNGTV_TIZEN) {
            // Read through the base type so any class stored under SAMSUNG_MSF works; the service
            // URL below needs the MSF subclass and is left unchanged otherwise.
            ServiceInstance samsungSvcInst =
                    (ServiceInstance)mServices.get(ServiceType.SAMSUNG_MSF);

            if (null != samsungSvcInst) {
                mBelsarioUniqueDeviceID = samsungSvcInst.mBelsarioUniqueID;
                mFriendlyName = samsungSvcInst.mFriendlyName;
                mInternalIP = samsungSvcInst.mInternalIP;
                mManufacturer = samsungSvcInst.mManufacturer;

                mModelName = samsungSvcInst.mModelName;
                mModelNumber = samsungSvcInst.mModelNumber;

                mSerialNumber = samsungSvcInst.mSerialNumber;
                // Tizen also copies the Wi-Fi and Ethernet identifiers.
                mWifiSSID = samsungSvcInst.mWifiSSID;
                mWifiBSSID = samsungSvcInst.mWifiBSSID;
                mWifiMac = samsungSvcInst.mWifiMac;
                mEthMac  = samsungSvcInst.mEthMac;
                mMacAddress = samsungSvcInst.mMACAddress;

                if(samsungSvcInst instanceof MSFServiceInstance) {
                    serviceURLWithoutScheme = ((MSFServiceInstance) samsungSvcInst).getServiceURLWithoutScheme();
                }
                mDeviceVersion = samsungSvcInst.mDeviceVersion;
            }

        } // Maybe LG NetCast or Xbox One?
        else if ((mBelsarioDeviceType == DeviceType.LG_NETCAST) || (mBelsarioDeviceType == DeviceType.XBOX_ONE)) {
            // NetCast and Xbox One both take their fields from the MEDIA_RENDERER service.
            ServiceInstance svcInst =
                    (ServiceInstance) mServices.get(ServiceType.MEDIA_RENDERER);

            //Name, IP, Modelname, Modelnumber, DeviceVersion and MAC can be copied over from MEDIA_RENDERER service
            if (null != svcInst) {
                mBelsarioUniqueDeviceID = svcInst.mBelsarioUniqueID;
                mFriendlyName = svcInst.mFriendlyName;
                mInternalIP = svcInst.mInternalIP;

                mManufacturer = svcInst.mManufacturer;
                mModelName = svcInst.mModelName;
                mModelNumber = svcInst.mModelNumber;
                mSerialNumber = svcInst.mSerialNumber;
                mMacAddress = svcInst.mMACAddress;
                mDeviceVersion = svcInst.mDeviceVersion;
            }
        } // Maybe Roku
        else if (mBelsarioDeviceType == DeviceType.ROKU) {
            ServiceInstance ecpSvcInst =
                    (ServiceInstance) mServices.get(ServiceType.ECP);

            if (null != ecpSvcInst) {

                mBelsarioUniqueDeviceID = ecpSvcInst.mBelsarioUniqueID;
                mFriendlyName = ecpSvcInst.mFriendlyName;

                mInternalIP = ecpSvcInst.mInternalIP;
                // Roku is the only branch that copies mIdfa, and it also copies the Wi-Fi and
                // Ethernet fields.
                mIdfa = ecpSvcInst.mIdfa;

                mManufacturer = ecpSvcInst.mManufacturer;

                mModelName = ecpSvcInst.mModelName;
                mModelNumber = ecpSvcInst.mModelNumber;
                mSerialNumber = ecpSvcInst.mSerialNumber;

                mWifiSSID = ecpSvcInst.mWifiSSID;
                mWifiBSSID = ecpSvcInst.mWifiBSSID;
                mWifiMac = ecpSvcInst.mWifiMac;
                mEthMac  = ecpSvcInst.mEthMac;
                mMacAddress = ecpSvcInst.mMACAddress;

                mDeviceVersion = ecpSvcInst.mDeviceVersion;
            }
        } // Maybe WAN Device
        else if (mBelsarioDeviceType == DeviceType.WAN_DEVICE) {
            SSDPServiceInstance wanSvc =
                    (SSDPServiceInstance) mServices.get(ServiceType.WAN_DEVICE);

            if (null != wanSvc) {
                mBelsarioUniqueDeviceID = wanSvc.mBelsarioUniqueID;
                mFriendlyName = wanSvc.mFriendlyName;

                mInternalIP = wanSvc.mInternalIP;

                mManufacturer = wanSvc.mManufacturer;
                mModelName = wanSvc.mModelName;
                mModelNumber = wanSvc.mModelNumber;
                mSerialNumber = wanSvc.mSerialNumber;
                mMacAddress = wanSvc.mMACAddress;
                mDeviceVersion = wanSvc.mDeviceVersion;
            }
        } // Maybe WiFi Device
        else if (mBelsarioDeviceType == DeviceType.WIFI_DEVICE) {
            SSDPServiceInstance wifiSvc =
                    (SSDPServiceInstance) mServices.get(ServiceType.WIFI_DEVICE);

            if (null != wifiSvc) {
                mBelsarioUniqueDeviceID = wifiSvc.mBelsarioUniqueID;
                mFriendlyName = wifiSvc.mFriendlyName;

                mInternalIP = wifiSvc.mInternalIP;

                mManufacturer = wifiSvc.mManufacturer;
                mModelName = wifiSvc.mModelName;
                mModelNumber = wifiSvc.mModelNumber;
                mSerialNumber = wifiSvc.mSerialNumber;
                mMacAddress = wifiSvc.mMACAddress;
                mDeviceVersion = wifiSvc.mDeviceVersion;
            }
        } // Maybe Test device ? then add details from TestServiceInstance
        else if (mBelsarioDeviceType == DeviceType.TEST_DEVICE) {
            TestServiceInstance testSvc =
                    (TestServiceInstance) mServices.get(ServiceType.TEST);

            if (null != testSvc) {
                mBelsarioUniqueDeviceID = testSvc.mBelsarioUniqueID;
                mFriendlyName = testSvc.mFriendlyName;

                mInternalIP = testSvc.mInternalIP;

                mManufacturer = testSvc.mManufacturer;
                mModelName = testSvc.mModelName;
                mModelNumber = testSvc.mModelNumber;
                mSerialNumber = testSvc.mSerialNumber;
                mMacAddress = testSvc.mMACAddress;
                mDeviceVersion = testSvc.mDeviceVersion;
            }
        } else {
            // For any other device types simply update the fields from DIAL service
            ServiceInstance dialSvc =
                    (ServiceInstance) mServices.get(ServiceType.DIAL);

            // Covers every type without its own branch, ANDROID included; without a DIAL service
            // nothing changes.
            if (null != dialSvc) {
                // Update all the entries
                mBelsarioUniqueDeviceID = dialSvc.mBelsarioUniqueID;
                mFriendlyName = dialSvc.mFriendlyName;
                mInternalIP = dialSvc.mInternalIP;

                mManufacturer = dialSvc.mManufacturer;
                mModelName = dialSvc.mModelName;
                mModelNumber = dialSvc.mModelNumber;

                mSerialNumber = dialSvc.mSerialNumber;
                mMacAddress = dialSvc.mMACAddress;

                mDeviceVersion = dialSvc.mDeviceVersion;
            }
        }
    }


    //
    // Device controller related utilities
    //

    public boolean setController() {
        // Returns early so an existing controller is never replaced here; the overload that takes
        // a controller swaps it.
        if (null != mDeviceController) {
            return true;
        }

        //no controller found, try look for it
        mDeviceController = ControllerFactory.create(this);

        // A null from the factory leaves the field null, so the next call asks the factory again;
        // the result tells whether a controller is now set.
        return (null != mDeviceController);
    }

    public void setController(DeviceController controller) {
        mDeviceController = controller;
    }

    public void removeController() {

    }

    public boolean isSameAs(DeviceInstance inst) {
        // Compare friendly name
        if (null != mFriendlyName &&
            null != inst.mFriendlyName &&
            !mFriendlyName.equalsIgnoreCase(inst.mFriendlyName)) {
            return false;
        }
        // Compare IP and device type
        if (mInternalIP.equalsIgnoreCase(inst.mInternalIP)
                && mBelsarioDeviceType == inst.mBelsarioDeviceType) {
            return true;
        }

        return false;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object instanceof DeviceInstance) {
            DeviceInstance deviceInstance = (DeviceInstance) object;

            // Identity is unique id, type, manufacturer, model name and model number, each string
            // compared ignoring case; IP, name, status and services play no part. This instance's
            // strings must be non-null because methods are called on them.
            if (mBelsarioUniqueDeviceID.equalsIgnoreCase(deviceInstance.mBelsarioUniqueDeviceID) && mBelsarioDeviceType == deviceInstance.mBelsarioDeviceType &&
                    mManufacturer.equalsIgnoreCase(deviceInstance.mManufacturer) && mModelName.equalsIgnoreCase(deviceInstance.mModelName) && mModelNumber.equalsIgnoreCase(deviceInstance.mModelNumber)){
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Combines the same five fields as equals, so instances that are equal also hash equally.
        int h = (mBelsarioDeviceType == null) ? 0 : mBelsarioDeviceType.hashCode();
        h = 31 * h + caseInsensitiveHash(mBelsarioUniqueDeviceID);
        h = 31 * h + caseInsensitiveHash(mManufacturer);
        h = 31 * h + caseInsensitiveHash(mModelName);
        h = 31 * h + caseInsensitiveHash(mModelNumber);
        return h;
    }

    /**
     * Folds each character through toUpperCase then toLowerCase, the same folding equalsIgnoreCase
     * applies, so strings equal ignoring case hash alike. Example: "Ab" and "aB" both give
     * 31*97+98 = 3105; null gives 0.
     */
    private static int caseInsensitiveHash(String s) {
        if (s == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }

    // Set the deviceMapID to the IPAddress
    public void setIPAsDeviceMapID() {
        // Keys the device by its raw address, dash suffix included.
        mDeviceMapId = mInternalIP;
    }

    public void setStorageIDasDeviceMapID() {
        // Uses the stable storage id as the map key; if none has been set, mDeviceMapId becomes
        // null.
        mDeviceMapId = mStorageDeviceMapId;
    }

    //Priority for Device List
    /*
        1. Last Connected Device
        2. ON Devices
        3. Non-Chromecasts
        4. Alphabetical
     */

    @Override
    public int compareTo(@NonNull DeviceInstance other) {

        // The selected device is fetched on every comparison, so a sort reads shared session state
        // each time; with no selection, equals(null) is false and this rule is skipped.
        DeviceInstance lastConnectedDevice = CurrentDeviceModelFactory.getInstance().getSelectedDevice();
        if (this.equals(lastConnectedDevice)) {
            return -1;  // this device is ahead of other in ordering
        } else if (other.equals(lastConnectedDevice)) {
            return 1; // this device is behind of other in ordering
        }

        else if (this.isOn() && other.isOff()) {
            // ON ranks before OFF; an INVALID device passes neither test and falls through to the
            // type and name rules.
            return -1;
        } else if (other.isOn() && this.isOff()) {
            return 1;
        }

        else if (this.getDeviceType() != DeviceType.CHROMECAST && other.getDeviceType() == DeviceType.CHROMECAST) {
            return -1;
        } else if (this.getDeviceType() == DeviceType.CHROMECAST && other.getDeviceType() != DeviceType.CHROMECAST) {
            return 1;
        }
        // The last rule compares names lowercased, so "bedroom" sorts before "Kitchen"; a null
        // friendly name on either side would throw NullPointerException.
        return this.mFriendlyName.toLowerCase().compareTo(other.mFriendlyName.toLowerCase());
    }

    public String getRealIP() {
        String realIP;
        if(mInternalIP.contains("-")){
            String[] splitIP = mInternalIP.split("-");
            realIP = splitIP[0];
        } else{
            realIP = mInternalIP;
        }
        return realIP;
    }

    public String toShortString() {
        // [ON/OFF] [FriendlyName] [DeviceType]
        // Devices* Services
        StringBuilder sb = new StringBuilder();
        // Null ids print as NULL so the substring calls below have a string to work on.
        String mapId = (mDeviceMapId == null) ? "NULL" : mDeviceMapId;
        String storageId = (mStorageDeviceMapId == null) ? "NULL" : mStorageDeviceMapId;

        // Each value is cut to a maximum length, with Math.min letting short values pass whole,
        // then left-aligned to a fixed width. One header line ends in a newline, and each service
        // line follows it with a star prefix.
        sb.append(String.format("%-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s\n",
            mOnOff.getString(),
            mFriendlyName.substring(0, Math.min(mFriendlyName.length(), 20)),
            mBelsarioDeviceType.toString().substring(0, Math.min(mBelsarioDeviceType.toString().length(), 15)),
            mManufacturer.substring(0, Math.min(mManufacturer.length(), 20)),
            mModelName.substring(0, Math.min(mModelName.length(), 20)),
            mModelNumber.substring(0, Math.min(mModelNumber.length(), 20)),
            mInternalIP.substring(0, Math.min(mInternalIP.length(), 15)),
            storageId.substring(0, Math.min(storageId.length(), 15)),
            mapId.substring(0, Math.min(mapId.length(), 15)))
        );


        // List services
        for (ServiceInstance servInst : mServices.values()) {
            sb.append(" * " + servInst.toShortString());
        }

        return sb.toString();
    }

    public String toShortPerformanceString() {
        // Gives the same text as toShortString.
        return toShortString();
    }

    public String toLongString() {
        StringBuilder sb = new StringBuilder();
				// The prefix marks devices the config filter rejects; building this text calls
				// isAllowedByConfig, so it reads config and may log a warning.
				if (!isAllowedByConfig()) sb.append("***");
				sb.append("\n[DeviceInstance ").append(mOnOff.getString()).append("]")
          .append("\n-----------------")
                .append("\n[TYPE           ] ").append(mBelsarioDeviceType)
                .append("\n[ID             ] ").append(mBelsarioUniqueDeviceID)
          .append("\n---")
                .append("\n[IPAddress      ] ").append(mInternalIP)
          .append("\n[FriendlyName   ] ").append(mFriendlyName)
          .append("\n[SerialNumber   ] ").append(mSerialNumber)
          .append("\n---")
                .append("\n[Manufacturer   ] ").append(mManufacturer)
                .append("\n[ModelName      ] ").append(mModelName)
                .append("\n[ModelNumber    ] ").append(mModelNumber)
          .append("\n[DeviceVersion  ] ").append(mDeviceVersion)
          .append("\n-----------------");

        // List services
        for (ServiceInstance servInst : mServices.values()) {
            // Each service appends its own long form after the device block.
            sb.append(servInst.toLongString());
        }

        return sb.toString();
    }
}
