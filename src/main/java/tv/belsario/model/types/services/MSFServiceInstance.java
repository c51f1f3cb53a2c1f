/*
 * Represents a service of type SAMSUNG_MSF, identified by its sid, IP address and service URL. The
 * main constructor uses the sid as both unique id and mSID and the IP as device map id; copies go
 * through update, and JSON persistence adds sid and serviceURL on top of the base fields.
 * Instances are compared with isSameBasedOnMulticastResponse, and inferDeviceType picks between
 * two Samsung TV types from the model number.
 */
package tv.belsario.model.types.services;

import org.json.JSONObject;

import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.utils.Logger;

public class MSFServiceInstance extends ServiceInstance {
    public static final String LOG_TAG = MSFServiceInstance.class.getSimpleName();

    // ----------------------------------------------------------------------
    // Constants
    // ----------------------------------------------------------------------

    private static final String SID = "sid";
    /**
     * JSON keys for the sid and service URL, written by toJSONObject and read by fromJSONObject.
     */
    private static final String SERVICE_URL = "serviceURL";

    // ----------------------------------------------------------------------
    // Public Members
    // ----------------------------------------------------------------------

    public String mSID;
    public String mServiceURL;

    // ----------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------

    /**
     * Create MSFServiceInstance from the given sid, IP address and service URL
     *
     * @param sid
     * @param ipAddress
     * @param url
     */
    public MSFServiceInstance(String sid, String ipAddress, String url) {

        // The sid serves as both mBelsarioUniqueID and mSID, and the IP serves as the device map id.
        super();

        // Set the BelsarioUniqueID
        mBelsarioUniqueID = sid;

        // Assume SAMSUNG_MSF Service
        mServiceType = ServiceType.SAMSUNG_MSF;

        // Set the IP address
        mInternalIP = ipAddress;

        // Set the DeviceMapID to IP address
        mDeviceMapId = mInternalIP;

        // Set the sid
        mSID = mBelsarioUniqueID;

        // Set service url
        mServiceURL = url;

    }

    /**
     * Create a MSFServiceInstance
     */
    public MSFServiceInstance() {

        // The sid and URL start as UNKNOWN and the IP as null, so mInternalIP and mDeviceMapId are
        // null until set.
        this(UNKNOWN, null, UNKNOWN);

    }

    /**
     * Copy an incoming MSFServiceInstance
     *
     * @param serviceInstance
     */
    public MSFServiceInstance(MSFServiceInstance serviceInstance) {

        // The implicit super() runs first, then update copies the base and MSF fields from the
        // source.
        update(serviceInstance);

    }

    // ----------------------------------------------------------------------
    // Public APIs
    // ----------------------------------------------------------------------

    public void update(MSFServiceInstance msfServiceInstance) {
        super.update(msfServiceInstance);
        mSID = msfServiceInstance.mSID;
        mServiceURL = msfServiceInstance.mServiceURL;
    }

    @Override
    protected String getComparisonKey() {
        // The key gains the sid and URL, so a change in either makes otherwise equal instances
        // differ; base "K", sid "s1" and URL "u" give "K s1 u".
        String key = super.getComparisonKey();

        // Make sure the sid, servicesURL is same
        return String.format("%s %s %s", key, mSID, mServiceURL);
    }

    public boolean isSameBasedOnMulticastResponse(MSFServiceInstance sameService) {

        if (mServiceType == sameService.mServiceType &&
                mBelsarioUniqueID.equalsIgnoreCase(sameService.mBelsarioUniqueID) &&
                mServiceURL.equalsIgnoreCase(sameService.mServiceURL) &&
                mInternalIP.equalsIgnoreCase(sameService.mInternalIP))
            return true;

        return false;
    }

    @Override
    public DeviceType inferDeviceType() {

        Logger.v(LOG_TAG, "Modelnumber = "+mModelNumber);

        // A model number beginning "14", or beginning "linux" in any case, gives SAMSUNGTV_SMART;
        // any other value, including an empty one, gives SAMSUNGTV_TIZEN.
        if ((mModelNumber.startsWith("14")) || (mModelNumber.toLowerCase().startsWith("linux"))){
            return DeviceType.SAMSUNGTV_SMART;
        } else {
            return DeviceType.SAMSUNGTV_TIZEN;
        }
    }

    @Override
    protected JSONObject toJSONObject() {

        JSONObject jsonServiceInstance = super.toJSONObject();

        // A failed put is logged and the object is returned with whatever was added.
        try {
            jsonServiceInstance.put(SID, mSID);
            jsonServiceInstance.put(SERVICE_URL, mServiceURL);
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Could not convert SSDPInstance to JSON");
        }

        return jsonServiceInstance;
    }

    @Override
    protected void fromJSONObject(JSONObject jsonServiceInstance) {
        super.fromJSONObject(jsonServiceInstance);

        // getString throws when a key is absent and ends the block: a missing sid leaves both
        // fields unchanged, while a present sid with a missing serviceURL updates only mSID.
        try {
            mSID = jsonServiceInstance.getString(SID);
            mServiceURL = jsonServiceInstance.getString(SERVICE_URL);
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Could not convert JSON to SSDPInstance");
        }
    }

    public String getServiceURLWithoutScheme() {
        Logger.d(LOG_TAG, "service URL = " + mServiceURL);
        // A null URL yields an empty string.
        if(mServiceURL != null) {
            String servicesURL = mServiceURL.replace("http://", "");
            if(servicesURL.endsWith("/")) {
                servicesURL = servicesURL.substring(0, servicesURL.length()-1);
            }
            Logger.d(LOG_TAG, "service URL without scheme = " + servicesURL);
            return servicesURL;
        }
        return "";
    }

    @Override
    public String toShortString() {
        // Fixed-width columns, each value cut to its column width before padding, so a
        // 25-character friendly name shows its first 20 characters; the service URL closes the row
        // uncut.
        String serviceInstanceShortString = String.format(
                "%-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %-15s %-15s\n",
                mOnOff.getString(),
                mFriendlyName.substring(0, Math.min(mFriendlyName.length(), 20)),
                mServiceType.toString().substring(0, Math.min(mServiceType.toString().length(), 15)),
                mManufacturer.substring(0, Math.min(mManufacturer.length(), 20)),
                mModelName.substring(0, Math.min(mModelName.length(), 20)),
                mModelNumber.substring(0, Math.min(mModelNumber.length(), 15)),
                mInternalIP.substring(0, Math.min(mInternalIP.length(), 15)),
                mStorageDeviceMapId.substring(0, Math.min(mStorageDeviceMapId.length(), 15)),
                mDeviceMapId.substring(0, Math.min(mDeviceMapId.length(), 15)),
                mBelsarioUniqueID.substring(0, Math.min(mBelsarioUniqueID.length(), 15)),
                mServiceURL);

        return serviceInstanceShortString;
    }

    @Override
    public String toLongString() {

        // Adds the sid, IP and URL below the base text and ends with a dashed separator.
        String background = super.toLongString();

        StringBuilder sb = new StringBuilder();
        sb.append(background).append("\n");
        sb.append("[SID            ]").append(" ").append(mSID).append("\n");
        sb.append("[IP             ]").append(" ").append(mInternalIP).append("\n");
        sb.append("[URL            ]").append(" ").append(mServiceURL).append("\n");
        sb.append("-----------------");

        return sb.toString();
    }
}
