/*
 * Models a service announced over SSDP, built from the search target, IP, server string, USN and
 * XML URL. The constructor turns the search target into a ServiceType, tags WAN and Wi-Fi device
 * addresses so they stay apart from others, and uses the USN as both unique id and device id.
 * Instances are matched with isSameBasedOnMulticastResponse, copies and refreshes go through
 * update, and inferDeviceType combines the service type with manufacturer, model and URL fields,
 * calling DefaultDeviceFilters for the FIRETV and XBOX_ONE checks. JSON persistence stores five
 * SSDP strings on top of the base fields.
 */
package tv.belsario.model.types.services;

import org.json.JSONObject;

import tv.belsario.model.types.devices.AllowedDeviceFilter;
import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.utils.Logger;

public class SSDPServiceInstance extends ServiceInstance {
    public static final String LOG_TAG = SSDPServiceInstance.class.getSimpleName();

    // ----------------------------------------------------------------------
    // Constants
    // ----------------------------------------------------------------------

    // SSDP Search Target
    private static final String SEARCH_TARGET = "searchTarget";

    /**
     * JSON keys under which toJSONObject writes and fromJSONObject reads the search target, USN,
     * XML URL, server and control URL.
     */
    private static final String USN = "usn";
    private static final String XML_URL = "xmlURL";
    private static final String SERVICE_XML = "serviceXML";
    private static final String SERVER = "server";
    private static final String CONTROL_URL = "controlURL";

    // ----------------------------------------------------------------------
    // Public Members
    // ----------------------------------------------------------------------

    public String mSearchTarget;
    /**
     * Full USN, also used as unique id and device id; getShortUSN derives a shorter form from it.
     */
    public String mUSN;
    /**
     * Compared in isSameBasedOnMulticastResponse and used by inferDeviceType to tell Sony services
     * apart.
     */
    public String mXMLURL;
    public String mServer;
    /**
     * UNKNOWN until set after construction; part of the comparison key.
     */
    public String mControlURL;

    // Device XML
    public String mServiceXML;

    // ----------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------

    /**
     * Create SSDPServiceInstance from static strings
     *
     * @param searchTarget
     * @param ipAddress
     * @param server
     * @param usn
     * @param xml_URL
     */
    public SSDPServiceInstance(String searchTarget, String ipAddress,
                               String server, String usn, String xml_URL) {

        // The base constructor runs first; then the USN is stored as both unique id and device id
        // before the search target is classified.
        super();

        // Set the BelsarioUniqueID
        mBelsarioUniqueID = usn;
        // The USN doubles as mBelsarioUniqueID and mDeviceID.
        mDeviceID = mBelsarioUniqueID;

        // Set the ServiceType
        if (searchTarget.equalsIgnoreCase("urn:dial-multiscreen-org:service:dial:1")) {
            // Search targets are compared case-insensitively in a fixed chain and the first match
            // wins, so "ROKU:ECP" maps to ECP.
            mServiceType = ServiceType.DIAL;
        } else if (searchTarget.equalsIgnoreCase("roku:ecp")) {
            mServiceType = ServiceType.ECP;
        } else if (searchTarget
                .equalsIgnoreCase("urn:schemas-sony-com:service:IRCC:1")) {
            mServiceType = ServiceType.SONY_IRCC;
        } else if (searchTarget
                .equalsIgnoreCase("urn:lge-com:service:webos-second-screen:1")) {
            mServiceType = ServiceType.LG_WEBOS;
        } else if (searchTarget
                .equalsIgnoreCase("urn:schemas-sony-com:service:ScalarWebAPI:1")) {
            mServiceType = ServiceType.SONY_SCALAR_WEB_API;
        } else if (searchTarget
                .equalsIgnoreCase("upnp:rootdevice")) {
            mServiceType = ServiceType.UPNP_ROOT;
        } else if (searchTarget
                .equalsIgnoreCase("urn:schemas-upnp-org:service:AVTransport:1")) {
            mServiceType = ServiceType.AV_TRANSPORT;
        } else if (searchTarget
                .equalsIgnoreCase("urn:schemas-upnp-org:service:ConnectionManager:1")) {
            mServiceType = ServiceType.CONNECTION_MANAGER;
        } else if (searchTarget
                .equalsIgnoreCase("urn:schemas-upnp-org:device:MediaRenderer:1")) {
            mServiceType = ServiceType.MEDIA_RENDERER;
        } else if (searchTarget
                .equalsIgnoreCase("urn:schemas-upnp-org:service:RenderingControl:1")) {
            mServiceType = ServiceType.RENDERING_CONTROL;
        } else if (searchTarget
                .equalsIgnoreCase("urn:schemas-upnp-org:device:WANDevice:1")) {
            mServiceType = ServiceType.WAN_DEVICE;
        } else if (searchTarget
                .equalsIgnoreCase("urn:schemas-wifialliance-org:device:WFADevice:1")) {
            mServiceType = ServiceType.WIFI_DEVICE;
        } else {
            Logger.v(LOG_TAG,
                    "Unknown SSDP Service type " + searchTarget);
            // Unmatched targets land here, and inferDeviceType then returns DeviceType.UNKNOWN
            // straight away.
            mServiceType = ServiceType.UNKNOWN;
        }

        // Set the IP address
        mInternalIP = ipAddress;

        // Set additional strings to IP Address for special cases (WAN and WIFI devices) to differentiate
        // between discovered services from different networks
        if (mServiceType == ServiceType.WAN_DEVICE) {
            mInternalIP += "-WAN";
        } else if (mServiceType == ServiceType.WIFI_DEVICE) {
            mInternalIP += "-WIFI";
        }

        // Set the DeviceMapID
        setIPAsDeviceMapID();

        // Set the search target
        mSearchTarget = searchTarget;

        // Set server
        mServer = server;

        // Set USN
        mUSN = usn;

        // Set XML URL
        mXMLURL = xml_URL;

        // Init the Service XML (will be filled later)
        mServiceXML = UNKNOWN;

        // Init the Control URL
        mControlURL = UNKNOWN;
    }

    /**
     * Create a SSDPServiceInstance
     */
    public SSDPServiceInstance() {

        // All strings start as UNKNOWN and the IP as null.
        this(UNKNOWN, null, UNKNOWN, UNKNOWN, UNKNOWN);

    }

    /**
     * Copy an incoming SSDPServiceInstance
     *
     * @param serviceInstance
     */
    public SSDPServiceInstance(SSDPServiceInstance serviceInstance) {

        // The implicit super() runs before update copies the base and SSDP fields, including
        // mServiceXML.
        update(serviceInstance);

    }

    // ----------------------------------------------------------------------
    // Public APIs
    // ----------------------------------------------------------------------

    public void update(SSDPServiceInstance ssdpServiceInstance) {
        // Copies the base fields, then all six SSDP strings, so a refreshed instance also takes
        // the source's service XML and control URL.
        super.update(ssdpServiceInstance);
        mSearchTarget = ssdpServiceInstance.mSearchTarget;
        mUSN = ssdpServiceInstance.mUSN;
        mXMLURL = ssdpServiceInstance.mXMLURL;
        mServer = ssdpServiceInstance.mServer;
        mServiceXML = ssdpServiceInstance.mServiceXML;
        mControlURL = ssdpServiceInstance.mControlURL;
    }

    @Override
    protected String getComparisonKey() {
        // The key gains the XML URL and control URL, so a change in either makes otherwise equal
        // instances differ.
        String key = super.getComparisonKey();

        // Make sure the xmlUrl and controlUrl is same
        return String.format("%s %s %s", key, mXMLURL, mControlURL);
    }

    public boolean isSameBasedOnMulticastResponse(SSDPServiceInstance sameService) {

        Logger.v(LOG_TAG, "USN=" + mUSN + " other USN=" + sameService.mUSN);

        // Requires the same ServiceType, the same USN or this instance's short USN equal to the
        // other's full USN, the same XML URL and the same IP, each string compared
        // case-insensitively. Because only this side is shortened,
        // a.isSameBasedOnMulticastResponse(b) and the reverse call can differ. The IP includes any
        // -WAN or -WIFI suffix, so those never match a plain address.
        if (mServiceType == sameService.mServiceType
                && (mUSN.equalsIgnoreCase(sameService.mUSN) || this.getShortUSN().equalsIgnoreCase(sameService.mUSN))
                && mXMLURL.equalsIgnoreCase(sameService.mXMLURL)
                && mInternalIP.equalsIgnoreCase(sameService.mInternalIP)) {

            return true;
        }

        return false;
    }

    @Override
    public void setIPAsDeviceMapID() {
        super.setIPAsDeviceMapID();
    }

    public String getShortUSN() {

        // Splitting on colons only checks the shape: fewer than two parts, or a second part under
        // 32 characters, returns "NONE", as for "abc" or "uuid:short"; otherwise the result is
        // "uuid:" plus everything from character index 29 of the full USN.
        String[] splits = mUSN.split(":");

        if ((splits.length < 2) || (splits[1].length() < 32)) {
            return "NONE";
        }

        return "uuid:" + mUSN.substring(29, mUSN.length());
    }

    @Override
    public DeviceType inferDeviceType() {

        // Unknown service types return before the switch.
        if (mServiceType == ServiceType.UNKNOWN) {
            return DeviceType.UNKNOWN;
        }

        switch (mServiceType) {
            case ECP:
                return DeviceType.ROKU;

            case SONY_SCALAR_WEB_API:
                // An XML URL containing "webapi/ssdp/dd.xml" in any case gives SONY_ANDROID_TV;
                // otherwise a model number containing "bdp" is BAD_DEVICE and anything else
                // SONYTV_2014.
                if (mXMLURL.toLowerCase().contains("webapi/ssdp/dd.xml"))
                    return DeviceType.SONY_ANDROID_TV;
                else {
                    if (mModelNumber.toLowerCase().contains("bdp")) {
                        return DeviceType.BAD_DEVICE;
                    }
                    return DeviceType.SONYTV_2014;
                }

            case LG_WEBOS:
                return DeviceType.LG_WEBOS;

            case MEDIA_RENDERER:
                // Both conditions are needed for LG_NETCAST; failing that, the XBOX_ONE default
                // filters on manufacturer and model name decide between XBOX_ONE and BAD_DEVICE.
                if (mManufacturer.toLowerCase().contains("lg")
                        && mModelDescription.toLowerCase().contains("netcast"))
                    return DeviceType.LG_NETCAST;
                else {
                    if(isServiceOfDeviceType(DeviceType.XBOX_ONE)) {
                        return DeviceType.XBOX_ONE;
                    }
                    return DeviceType.BAD_DEVICE;
                }

            case DIAL:
                // Order matters in this chain: each test is a case-insensitive substring check and
                // the first hit wins, so a manufacturer containing "roku" is ROKU before the
                // FIRETV filter runs, and the XBOX_ONE filter is tried only after every named
                // brand has been ruled out.
                if (mManufacturer.toLowerCase().contains("roku")) {
                    return DeviceType.ROKU;
                } else if (isServiceOfDeviceType(DeviceType.FIRETV)) {
                    return DeviceType.FIRETV;
                } else if (mManufacturer.toLowerCase().contains("google")
                        && mModelName.toLowerCase().contains("eureka")) {
                    return DeviceType.CHROMECAST;
                } else if (mManufacturer.toLowerCase().contains("asus")
                        && mModelName.toLowerCase().contains("nexus")) {
                    return DeviceType.CHROMECAST;
                } else if (mManufacturer.toLowerCase().contains("sony")) {

                    // Sony DIAL services are kept only when the model details mention "blu-ray";
                    // others are BAD_DEVICE.
                    if (mModelDetails.toLowerCase().contains("blu-ray")) {
                        return DeviceType.SONY_BDP;
                    }

                    return DeviceType.BAD_DEVICE;
                } else if (mManufacturer.toLowerCase().contains("vizio")) {
                    return DeviceType.BAD_DEVICE;
                } else if (mManufacturer.toLowerCase().contains("samsung")) {
                    // Samsung DIAL services whose model details mention "tizen" are rejected;
                    // other Samsung ones stay UNKNOWN.
                    if (mModelDetails.toLowerCase().contains("tizen")) {
                        return DeviceType.BAD_DEVICE;
                    } else {
                        return DeviceType.UNKNOWN;
                    }
                } else if(mManufacturer.toLowerCase().contains("lg")) {
                    // Any manufacturer containing "lg" as a substring lands here, since the named
                    // brands above were already tested.
                    return DeviceType.BAD_DEVICE;
                } else if(isServiceOfDeviceType(DeviceType.XBOX_ONE)) {
                    return DeviceType.XBOX_ONE;
                } else {
                    return DeviceType.UNKNOWN;
                }

            // WAN and Wi-Fi devices map straight to the device types of the same name.
            case WAN_DEVICE:
                return DeviceType.WAN_DEVICE;

            case WIFI_DEVICE:
                return DeviceType.WIFI_DEVICE;

            default:
                return DeviceType.UNKNOWN;

        }
    }

    private Boolean isServiceOfDeviceType(DeviceType deviceType) {
        // A fresh DefaultDeviceFilters supplies the built-in regex map for the type; types other
        // than FIRETV and XBOX_ONE get an empty map, and AllowedDeviceFilter makes the decision.
        DefaultDeviceFilters defaultDeviceFilters=new DefaultDeviceFilters();
        return AllowedDeviceFilter.isServiceOfDeviceType(this, deviceType, defaultDeviceFilters.getDefaultDeviceFilters(deviceType));
    }

    @Override
    protected JSONObject toJSONObject() {

        JSONObject jsonServiceInstance = super.toJSONObject();

        // Adds the five SSDP strings to the base JSON; a failed put is logged and the partly
        // filled object is still returned.
        try {
            jsonServiceInstance.put(SEARCH_TARGET, mSearchTarget);
            jsonServiceInstance.put(USN, mUSN);
            jsonServiceInstance.put(XML_URL, mXMLURL);
            jsonServiceInstance.put(CONTROL_URL, mControlURL);
            jsonServiceInstance.put(SERVER, mServer);
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Could not convert SSDPInstance to JSON");
        }

        return jsonServiceInstance;
    }

    @Override
    protected void fromJSONObject(JSONObject jsonServiceInstance) {
        super.fromJSONObject(jsonServiceInstance);

        // getString throws on the first missing key and ends the block, so fields read before it
        // keep their new values and later ones stay as they were; with no "usn" key the search
        // target and server are updated but USN, XML URL and control URL are not.
        try {
            mSearchTarget = jsonServiceInstance.getString(SEARCH_TARGET);
            mServer = jsonServiceInstance.getString(SERVER);
            mUSN = jsonServiceInstance.getString(USN);
            mXMLURL = jsonServiceInstance.getString(XML_URL);
            mControlURL = jsonServiceInstance.getString(CONTROL_URL);
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Could not convert JSON to SSDPInstance");
        }
    }

    @Override
    public String toShortString() {
        // Writes "NULL" back into the field itself, so a null device map id stays "NULL" after
        // printing.
        mDeviceMapId = mDeviceMapId == null ? "NULL" : mDeviceMapId;
        // Each column is cut to its width before padding, the search target to 45 characters; the
        // XML URL ends the row uncut.
        String serviceInstanceShortString = String.format(
                "%-3s %-20s %-15s %-45s %-20s %-20s %-15s %-15s %-15s %-15s %-15s %-15s\n",
                mOnOff.getString(),
                mFriendlyName.substring(0, Math.min(mFriendlyName.length(), 20)),
                mServiceType.toString().substring(0, Math.min(mServiceType.toString().length(), 15)),
                mSearchTarget.substring(0, Math.min(mSearchTarget.length(), 45)),
                mManufacturer.substring(0, Math.min(mManufacturer.length(), 20)),
                mModelName.substring(0, Math.min(mModelName.length(), 20)),
                mModelNumber.substring(0, Math.min(mModelNumber.length(), 15)),
                mInternalIP.substring(0, Math.min(mInternalIP.length(), 15)),
                mStorageDeviceMapId.substring(0, Math.min(mStorageDeviceMapId.length(), 15)),
                mDeviceMapId.substring(0, Math.min(mDeviceMapId.length(), 15)),
                mBelsarioUniqueID.substring(0, Math.min(mBelsarioUniqueID.length(), 15)),
                mXMLURL);

        return serviceInstanceShortString;
    }

    @Override
    public String toLongString() {

        // Lists the SSDP fields below the base text, with the control URL after a short separator
        // and a dashed line at the end.
        String background = super.toLongString();

        StringBuilder sb = new StringBuilder();
        sb.append(background).append("\n");
        sb.append("[ST             ]").append(" ").append(mSearchTarget).append("\n");
        sb.append("[USN            ]").append(" ").append(mUSN).append("\n");
        sb.append("[IP             ]").append(" ").append(mInternalIP).append("\n");
        sb.append("[Server         ]").append(" ").append(mServer).append("\n");
        sb.append("[URL            ]").append(" ").append(mXMLURL).append("\n");
        sb.append("---").append("\n");
        sb.append("[ControlURL     ]").append(" ").append(mControlURL).append("\n");

        sb.append("-----------------");

        return sb.toString();
    }
}
