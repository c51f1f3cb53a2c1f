/*
 * Holds the descriptive record of one discovered network service: identity, addresses, model and
 * manufacturer data, Wi-Fi details, an on/off/verifying status and heartbeat timestamps. reset()
 * fills every field with a placeholder, and update() or the copy constructor copy the values of
 * another instance field by field. Two instances count as the same service when their type, unique
 * ID, friendly name, internal IP and map ID match, ignoring case. toJSON() and fromJSON() move
 * most fields to and from a flat JSON object, but not the status, the timestamps, mDeviceMapId or
 * the associated device. The string helpers format fixed-width or multi-line text for debug
 * output.
 */
package tv.belsario.model.types.services;

import org.json.JSONObject;

import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.utils.Logger;

public class ServiceInstance {

    /**
     * Tag passed to Logger.w when a JSON conversion fails.
     */
    private final static String LOG_TAG = ServiceInstance.class.getSimpleName();

    public static String UNKNOWN = "UNKNOWN";

    /**
     * Keys of the flat JSON object written by toJSONObject and read by fromJSONObject; the model
     * description, MAC and model details keys may be missing on read, all others are required.
     */
    private static final String SERVICE_TYPE = "serviceType";
    private static final String SERVICE_UUID = "serviceUUID";
    private static final String INTERNAL_IP = "internalIP";
    private static final String STORAGE_MAP_ID = "storageMapId";
    private static final String IDFA = "idfa";
    private static final String FRIENDLY_NAME = "friendlyName";
    private static final String SERIAL_NUMBER = "serialNumber";
    private static final String DEVICE_ID = "deviceID";
    private static final String DEVICE_SERVICE_TYPE = "deviceServiceType";
    private static final String DEVICE_VERSION = "deviceVersion";
    private static final String MODEL_NAME = "modelName";
    private static final String MODEL_NUMBER = "modelNumber";
    private static final String MODEL_DESCRIPTION = "modelDescription";
    private static final String MANUFACTURER = "manufacturer";
    private static final String WIFI_SSID = "wifiSSID";
    private static final String WIFI_BSSID = "wifiBSSID";
    private static final String WIFI_MAC = "wifiMAC";
    private static final String ETH_MAC = "ethMAC";
    private static final String IS_ON_LOCAL_NETWORK = "isOnLocalNetwork";
    private static final String HAS_IPV6 = "hasIPv6";
    private static final String MAC_ADDRESS = "mac";
    private static final String MODEL_DETAILS = "modelDetails";
    private static final String LAST_ACTIVE_TIME = "lastActiveTime";

    public ServiceType mServiceType;
    public String mBelsarioUniqueID;
    public String mInternalIP;
    /**
     * Key used by getComparisonKey, set from either the internal IP or the storage map ID by the
     * two setters below; it is never written to or read from JSON.
     */
    public String mDeviceMapId;
    public String mStorageDeviceMapId;
    public String mIdfa;
    public String mFriendlyName;
    public String mSerialNumber;
    public String mDeviceID;
    public String mDeviceServiceType;
    public String mDeviceVersion;
    public String mModelName;
    public String mModelDescription;
    public String mModelNumber;
    public String mManufacturer;
    public String mWifiSSID;
    public String mWifiBSSID;
    public String mWifiMac;
    public String mEthMac;
    public Boolean mIsOnLocalNetwork; // true if on the local network
    public Boolean mHasIPv6;
    public String mMACAddress;
    /**
     * Current service status, driven only by the setOn/setOff/setInvalid/setVerifying setters and
     * the copy methods; the debug strings print it through getString().
     */
    public Status mOnOff;
    /**
     * Wall-clock milliseconds of the last heartbeat, compared against System.currentTimeMillis()
     * by timeSinceLastActivity.
     */
    public long mLastActiveTimeInMS;
    /**
     * Private flag that only the three verification-in-progress methods and resetVerificationTime
     * change; update() does not copy it.
     */
    private boolean mVerificationInProgress;
    /**
     * Holds -1 after resetVerificationTime, which marks that no verification has happened yet.
     */
    public long mLastActiveVerificationTimeInMS;
    public String mModelDetails;

    /**
     * The device this service is associated with, if any.
     */
    public DeviceInstance mDeviceInstance;

    /**
     * A new instance starts in the placeholder state built by reset(), with status ON and the
     * activity time set to now.
     */
    public ServiceInstance() {

        reset();
    }

    /**
     * Returns the instance to its placeholder state, so a reused object carries nothing over from
     * its previous service.
     */
    public void reset() {

        mServiceType = ServiceType.UNKNOWN;
        mBelsarioUniqueID = UNKNOWN;
        mInternalIP = UNKNOWN;
        // Both map IDs start empty rather than UNKNOWN, so after reset the comparison key ends in
        // a space followed by nothing.
        mDeviceMapId = "";
        mStorageDeviceMapId = "";
        mIdfa = UNKNOWN;
        mFriendlyName = UNKNOWN;
        mSerialNumber = UNKNOWN;
        mDeviceID = UNKNOWN;
        mDeviceServiceType = UNKNOWN;
        mDeviceVersion = UNKNOWN;
        mModelName = UNKNOWN;
        mModelNumber = UNKNOWN;
        mModelDescription = UNKNOWN;
        mManufacturer = UNKNOWN;
        mWifiSSID = UNKNOWN;
        mWifiBSSID = UNKNOWN;
        mWifiMac = UNKNOWN;
        mEthMac = UNKNOWN;
        mIsOnLocalNetwork = true;
        mHasIPv6 = false;
        mMACAddress = UNKNOWN;
        mModelDetails = UNKNOWN;

        mOnOff = Status.ON;
        // Marking the service active now means a freshly reset instance shows zero elapsed
        // activity time, while its verification time is set to -1 below.
        updateLastActiveTime();
        resetVerificationTime();

        // By default we don't associate with any device.
        mDeviceInstance = null;

    }

    /**
     * Copies values from another instance without calling reset(), so mDeviceInstance stays null
     * and the verification flag stays false.
     */
    public ServiceInstance(ServiceInstance second) {
        update(second);
    }

    /**
     * Copies each value field, including status and both timestamps, from the given instance; the
     * associated device and the verification-in-progress flag are left as they were.
     */
    public void update(ServiceInstance second) {

        mServiceType = second.mServiceType;
        mBelsarioUniqueID = second.mBelsarioUniqueID;
        mInternalIP = second.mInternalIP;
        mDeviceMapId = second.mDeviceMapId;
        mStorageDeviceMapId = second.mStorageDeviceMapId;
        mIdfa = second.mIdfa;
        mFriendlyName = second.mFriendlyName;
        mSerialNumber = second.mSerialNumber;
        mDeviceID = second.mDeviceID;
        mDeviceServiceType = second.mDeviceServiceType;
        mDeviceVersion = second.mDeviceVersion;
        mModelName = second.mModelName;
        mModelNumber = second.mModelNumber;
        mModelDescription = second.mModelDescription;
        mManufacturer = second.mManufacturer;
        mWifiSSID = second.mWifiSSID;
        mWifiBSSID = second.mWifiBSSID;
        mWifiMac = second.mWifiMac;
        mEthMac = second.mEthMac;
        mIsOnLocalNetwork = second.mIsOnLocalNetwork;
        mHasIPv6 = second.mHasIPv6;
        mMACAddress = second.mMACAddress;
        mModelDetails = second.mModelDetails;
        mOnOff = second.mOnOff;
        mLastActiveTimeInMS = second.mLastActiveTimeInMS;
        mLastActiveVerificationTimeInMS = second.mLastActiveVerificationTimeInMS;
    }

    /**
     * Compares the five-field keys ignoring case, so "Living Room" and "LIVING ROOM" with equal
     * other fields count as the same service.
     */
    public boolean isSameAs(ServiceInstance second) {

        if (getComparisonKey().equalsIgnoreCase(second.getComparisonKey())) {
            return true;
        }
        return false;
    }

    protected String getComparisonKey() {

        return String.format("%s %s %s %s %s",
                mServiceType.toString(),
                mBelsarioUniqueID,
                mFriendlyName,
                mInternalIP,
                mDeviceMapId
        );
    }

    /**
     * Status setters; each overwrites mOnOff and is read back by the matching is-method below.
     */
    public void setOn() {

        mOnOff = Status.ON;
    }

    public void setOff() {

        mOnOff = Status.OFF;
    }

    public void setInvalid() {

        mOnOff = Status.INVALID;
    }

    public void setVerifying() {

        mOnOff = Status.VERIFYING;
    }

    public boolean isOn() {
        return (mOnOff == Status.ON);
    }

    public boolean isOff() {
        return (mOnOff == Status.OFF);
    }

    public boolean isInvalid() {
        return (mOnOff == Status.INVALID);
    }

    public boolean isVerifying() {
        return (mOnOff == Status.VERIFYING);
    }

    /**
     * Makes the comparison key and debug output use the internal IP as map ID; later changes to
     * mInternalIP are not followed.
     */
    public void setIPAsDeviceMapID() {
        mDeviceMapId = mInternalIP;
    }

    /**
     * Same as above but takes the storage map ID, which is the only map ID persisted in JSON.
     */
    public void setStorageIDAsDeviceMapID() {
        mDeviceMapId = mStorageDeviceMapId;
    }

    ////////////////////////////////////////////
    // Heart-beat section
    ////////////////////////////////////////////
    public void updateLastActiveTime() {

        mLastActiveTimeInMS = System.currentTimeMillis();
    }

    /**
     * Elapsed milliseconds since updateLastActiveTime; e.g. a heartbeat at 1,000,000 and a call at
     * 1,004,500 give 4,500.
     */
    public long timeSinceLastActivity() {

        return System.currentTimeMillis() - mLastActiveTimeInMS;
    }

    public void updateLastVerificationTime() {

        mLastActiveVerificationTimeInMS = System.currentTimeMillis();
    }

    /**
     * Clears both the in-progress flag and the verification timestamp.
     */
    public void resetVerificationTime() {
        mVerificationInProgress = false;
        mLastActiveVerificationTimeInMS = -1;
    }

    /**
     * With the reset value of -1, the result is the current time plus one, so an instance never
     * verified shows a very large elapsed time.
     */
    public long timeSinceLastVerification() {

        return System.currentTimeMillis() - mLastActiveVerificationTimeInMS;
    }

    /**
     * Set and cleared by callers around a verification; only resetVerificationInProgress and
     * resetVerificationTime clear it.
     */
    public void setVerificationInProgress() {
        mVerificationInProgress = true;
    }

    public void resetVerificationInProgress() {
        mVerificationInProgress = false;
    }

    public boolean isVerificationInProgress() {
        return mVerificationInProgress;
    }

    ////////////////////////////////////////////
    // Helper section
    ////////////////////////////////////////////
    public DeviceType inferDeviceType() {

        // Base version always answers UNKNOWN; subclasses may override it to derive a device type
        // from their fields.
        return DeviceType.UNKNOWN;
    }

    ////////////////////////////////////////////
    // Serialize section
    ////////////////////////////////////////////
    protected JSONObject toJSONObject() {

        // Builds a new object on each call, storing the service type by its enum name so
        // fromJSONObject can restore it with valueOf.
        JSONObject jo = new JSONObject();

        try {

            jo.put(SERVICE_TYPE, mServiceType.toString());
            jo.put(SERVICE_UUID, mBelsarioUniqueID);
            jo.put(INTERNAL_IP, mInternalIP);
            jo.put(STORAGE_MAP_ID, mStorageDeviceMapId);
            jo.put(IDFA, mIdfa);
            jo.put(FRIENDLY_NAME, mFriendlyName);
            jo.put(SERIAL_NUMBER, mSerialNumber);
            jo.put(DEVICE_ID, mDeviceID);
            jo.put(DEVICE_SERVICE_TYPE, mDeviceServiceType);
            jo.put(DEVICE_VERSION, mDeviceVersion);
            jo.put(MODEL_NAME, mModelName);
            jo.put(MODEL_NUMBER, mModelNumber);
            jo.put(MODEL_DESCRIPTION, mModelDescription);
            jo.put(MANUFACTURER, mManufacturer);
            jo.put(WIFI_SSID, mWifiSSID);
            jo.put(WIFI_BSSID, mWifiBSSID);
            jo.put(WIFI_MAC, mWifiMac);
            jo.put(ETH_MAC, mEthMac);
            jo.put(IS_ON_LOCAL_NETWORK, mIsOnLocalNetwork);
            jo.put(HAS_IPV6, mHasIPv6);
            jo.put(MAC_ADDRESS, mMACAddress);
            jo.put(MODEL_DETAILS, mModelDetails);

        } catch (Exception e) {
            // If a put fails, the object returned below holds only the keys added before the
            // failure.
            Logger.w(LOG_TAG, "Could not convert SSDPInstance to JSON");
        }

        return jo;
    }

    /**
     * Returns the single-line JSON text of toJSONObject.
     */
    public String toJSON() {

        return toJSONObject().toString();
    }

    /**
     * Reads fields in order and stops at the first failure; fields assigned before it keep their
     * new values and the rest keep their old ones.
     */
    protected void fromJSONObject(JSONObject jo) {

        try {

            // valueOf throws on a name that is not a ServiceType constant; being first, that
            // failure leaves every field unchanged.
            mServiceType = ServiceType.valueOf(jo.getString(SERVICE_TYPE));
            mBelsarioUniqueID = jo.getString(SERVICE_UUID);
            mInternalIP = jo.getString(INTERNAL_IP);
            mStorageDeviceMapId = jo.getString(STORAGE_MAP_ID);
            mIdfa = jo.getString(IDFA);
            mFriendlyName = jo.getString(FRIENDLY_NAME);
            mSerialNumber = jo.getString(SERIAL_NUMBER);
            mDeviceID = jo.getString(DEVICE_ID);
            mDeviceServiceType = jo.getString(DEVICE_SERVICE_TYPE);
            mDeviceVersion = jo.getString(DEVICE_VERSION);
            mModelName = jo.getString(MODEL_NAME);
            mModelNumber = jo.getString(MODEL_NUMBER);
            // A missing model description is reset to UNKNOWN, whereas missing MAC or model
            // details keys below keep the current values.
            if (jo.has(MODEL_DESCRIPTION)) {
                mModelDescription = jo.getString(MODEL_DESCRIPTION);
            } else {
                mModelDescription = UNKNOWN;
            }
            mManufacturer = jo.getString(MANUFACTURER);
            mWifiSSID = jo.getString(WIFI_SSID);
            mWifiBSSID = jo.getString(WIFI_BSSID);
            mWifiMac = jo.getString(WIFI_MAC);
            mEthMac = jo.getString(ETH_MAC);
            mIsOnLocalNetwork = jo.getBoolean(IS_ON_LOCAL_NETWORK);
            mHasIPv6 = jo.getBoolean(HAS_IPV6);
            // Optional keys: when absent, mMACAddress and mModelDetails are not touched.
            if (jo.has(MAC_ADDRESS)) {
                mMACAddress = jo.getString(MAC_ADDRESS);
            }
            if (jo.has(MODEL_DETAILS)) {
                mModelDetails = jo.getString(MODEL_DETAILS);
            }

        } catch (Exception e) {
            Logger.w(LOG_TAG, "Could not convert JSON to SSDPInstance");
        }
    }

    /**
     * Catches parse errors of malformed text so a bad string only logs a warning and leaves the
     * instance untouched.
     */
    public void fromJSON(String json) {

        try {
            JSONObject jo = new JSONObject(json);
            fromJSONObject(jo);
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Could not convert JSON to SSDPInstance");
        }
    }

    // Always get the real internal IP address without the part
    // starting at the first dash
    public String getRealIP() {
        if (mInternalIP.contains("-")) {
            return mInternalIP.split("-")[0];
        } else {
            return mInternalIP;
        }
    }

    // -----------------------------
    // Debug Helpers
    // -----------------------------
    public String toShortString() {

        // Status| FRIENDLY_NAME | TYPE | MANUFACTURER | MODEL_NAME | MODEL_NUMBER | INTERNALIP | STORAGE_MAPID | MAPID | UNIQUE_ID
        return String.format("%-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %s\n",
                mOnOff.getString(),
                mFriendlyName.substring(0, Math.min(mFriendlyName.length(), 20)),    // 20 chars
                mServiceType.toString().substring(0, Math.min(mServiceType.toString().length(), 15)),
                mManufacturer.substring(0, Math.min(mManufacturer.length(), 20)),
                mModelName.substring(0, Math.min(mModelName.length(), 20)),
                mModelNumber.substring(0, Math.min(mModelNumber.length(), 20)),    // 20 chars
                mInternalIP.substring(0, Math.min(mInternalIP.length(), 15)),    // 15 chars
                mStorageDeviceMapId.substring(0, Math.min(mStorageDeviceMapId.length(), 15)),    // 15 chars
                mDeviceMapId.substring(0, Math.min(mDeviceMapId.length(), 15)),  // 15 chars
                mBelsarioUniqueID
        );
    }

    /**
     * One-line variant for logs, with labelled fields and the same truncation of long values as
     * toShortString.
     */
    public String toShortInlineString() {

        // Replaces a null map ID with "UNKNOWN" on the object itself, so this call changes the
        // instance as a side effect.
        mDeviceMapId = null == mDeviceMapId ? "UNKNOWN" : mDeviceMapId;

        return String.format("Status=%s Name=%s Type=%s IP=%s STG_ID=%s MAP_ID=%s UUID=%s\n",
                mOnOff.getString(),
                mFriendlyName.substring(0, Math.min(mFriendlyName.length(), 20)),    // 20 chars
                mServiceType.toString().substring(0, Math.min(mServiceType.toString().length(), 15)),
                mInternalIP.substring(0, Math.min(mInternalIP.length(), 15)),    // 15 chars
                mStorageDeviceMapId.substring(0, Math.min(mStorageDeviceMapId.length(), 15)),    // 15 chars
                mDeviceMapId.substring(0, Math.min(mDeviceMapId.length(), 15)),  // 15 chars
                mBelsarioUniqueID
        );
    }

    /**
     * Same columns as toShortString with a parenthesised index first; e.g. index "3" gives "(3)"
     * padded to five characters.
     */
    public String toShortString(String index) {

        // Substitutes "NULL" in a local variable only, leaving mDeviceMapId unchanged, unlike
        // toShortInlineString.
        String mapid = mDeviceMapId == null ? "NULL" : mDeviceMapId;

        // Id| Status| FRIENDLY_NAME | TYPE | MANUFACTURER | MODEL_NAME | MODEL_NUMBER | INTERNALIP | STORAGE_MAPID | MAPID | UNIQUE_ID
        return String.format("%-5s %-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %s\n",
                "(" + index + ")",
                mOnOff.getString(),
                mFriendlyName.substring(0, Math.min(mFriendlyName.length(), 20)),    // 20 chars
                mServiceType.toString().substring(0, Math.min(mServiceType.toString().length(), 15)),
                mManufacturer.substring(0, Math.min(mManufacturer.length(), 20)),
                mModelName.substring(0, Math.min(mModelName.length(), 20)),
                mModelNumber.substring(0, Math.min(mModelNumber.length(), 20)),    // 20 chars
                mInternalIP.substring(0, Math.min(mInternalIP.length(), 15)),    // 15 chars
                mStorageDeviceMapId.substring(0, Math.min(mStorageDeviceMapId.length(), 15)),    // 15 chars
                mapid.substring(0, Math.min(mapid.length(), 15)),  // 15 chars
                mBelsarioUniqueID
        );
    }

    /**
     * Multi-line dump of most fields grouped by dashes; model details and the associated device
     * are not printed.
     */
    public String toLongString() {

        StringBuilder sb = new StringBuilder();

        sb.append("\n[Service " + mOnOff.getString() + "]");
        sb.append("\n-----------------");
        sb.append("\n[TYPE           ] " + mServiceType);
        sb.append("\n[ID             ] " + mBelsarioUniqueID);
        sb.append("\n---");
        sb.append("\n[ADID           ] " + mIdfa);
        sb.append("\n---");
        sb.append("\n[IPAddress      ] " + mInternalIP);
        sb.append("\n[MapId(storage) ] " + mStorageDeviceMapId);
        sb.append("\n[MapId(internal)] " + mDeviceMapId);
        sb.append("\n[FriendlyName   ] " + mFriendlyName);
        sb.append("\n[SerialNumber   ] " + mSerialNumber);
        sb.append("\n---");
        sb.append("\n[DeviceID       ] " + mDeviceID);
        sb.append("\n[ServiceType    ] " + mDeviceServiceType);
        sb.append("\n[DeviceVersion  ] " + mDeviceVersion);
        sb.append("\n---");
        sb.append("\n[ModelName      ] " + mModelName);
        sb.append("\n[ModelDesc      ] " + mModelDescription);
        sb.append("\n[ModelNumber    ] " + mModelNumber);
        sb.append("\n[Manufacturer   ] " + mManufacturer);
        sb.append("\n---");
        sb.append("\n[WiFi Name      ]" + mWifiSSID);
        sb.append("\n[WiFi BSSID     ]" + mWifiBSSID);
        sb.append("\n[WiFi MAC       ]" + mWifiMac);
        sb.append("\n[Eth  MAC       ]" + mEthMac);
        sb.append("\n[IsOnLocalNtwrk ]" + mIsOnLocalNetwork);
        sb.append("\n[HasIPv6        ]" + mHasIPv6);
        sb.append("\n[MacAddress     ] " + mMACAddress);
        sb.append("\n---");
        sb.append("\n-----------------");

        return sb.toString();
    }
}
