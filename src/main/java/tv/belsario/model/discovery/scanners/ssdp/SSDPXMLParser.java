package tv.belsario.model.discovery.scanners.ssdp;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tv.belsario.model.types.services.SSDPServiceInstance;
import tv.belsario.utils.Logger;

/**
 *
 * SSDPXMLParser parses the device XML data and fills the details of the SSDPServiceInstance
 * that was passed in.
 *
 */
public class SSDPXMLParser extends DefaultHandler {

    // Log tag
    public static String LOG_TAG = SSDPXMLParser.class.getSimpleName();

    /**
     * Set only while inside the root device element; embedded device elements leave it cleared.
     */
    boolean mInDeviceNode = false;
    private int mDeviceDepth = 0;
    private final StringBuilder mText = new StringBuilder();
    private String mLastTagName = null;
    private SSDPServiceInstance mServiceInstance;
    private String mSonyDIALEX_DeviceID; // SONY - to derive belsario device ID for Blu-ray devices
    private String mSonyDIALEX_DeviceType; // SONY - to identify Blu-ray players
    private String mProductCap;            // SAMSUNG - to distinguish Orsay from Tizen

    public SSDPXMLParser(SSDPServiceInstance deviceService) {
        mServiceInstance = deviceService;
        // "UNKNOWN" marks an element that never appeared; checkSonyType relies on this value.
        mSonyDIALEX_DeviceID = "UNKNOWN";
        mSonyDIALEX_DeviceType = "UNKNOWN";
        mProductCap = "UNKNOWN";

    }

    public SSDPServiceInstance getServiceInstance() {
        return mServiceInstance;
    }

    /*
     * XML Parse Call Backs
     */

    public void startDocument() throws SAXException {
        // nothing extra to do here, defaults initialized in ctor
    }

    public void endDocument() throws SAXException {
        // nothing extra to do here for now
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes attrs)
            throws SAXException {
        // Matching uses localName, which SAX fills only when the parser is namespace-aware.
        mLastTagName = localName;
        mText.setLength(0);
        if (mLastTagName.equalsIgnoreCase("device"))
            mInDeviceNode = (++mDeviceDepth == 1);
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

        if (localName.equalsIgnoreCase("device")) {
            // Embedded device elements return to the enclosing device; only the root device's end
            // runs the checks.
            mInDeviceNode = (--mDeviceDepth == 1);

            if (mDeviceDepth == 0) {
                // Check Service Unique ID, DeviceType and Discover for Sony blu-ray players
                checkServiceUniqueID();
                checkSamsungType();
                checkSonyType();
            }
        }

        // Cleared so whitespace text after a closing tag is not stored into the last field.
        mLastTagName = null;
    }

    public void characters(char ch[], int start, int length) throws SAXException {

        // Make sure we are in a device node
        if (!mInDeviceNode || null == mLastTagName)
            return;

        // SAX may split one text node across several calls; chunks are collected so the whole
        // text is kept.
        String val = mText.append(ch, start, length).toString();
        if (mLastTagName.equalsIgnoreCase("deviceType")) {
            mServiceInstance.mDeviceServiceType = val;
        } else if (mLastTagName.equalsIgnoreCase("manufacturer")) {
            mServiceInstance.mManufacturer = val;
        } else if (mLastTagName.equalsIgnoreCase("modelName")) {
            mServiceInstance.mModelName = val;
        } else if (mLastTagName.equalsIgnoreCase("modelNumber")) {
            mServiceInstance.mModelNumber = val;
        } else if (mLastTagName.equalsIgnoreCase("modelDescription")) {
            mServiceInstance.mModelDescription = val;
        } else if (mLastTagName.equalsIgnoreCase("friendlyName")) {
            mServiceInstance.mFriendlyName = val;
        } else if (mLastTagName.equalsIgnoreCase("UDN")) {
            mServiceInstance.mDeviceID = val;
        } else if (mLastTagName.equalsIgnoreCase("serialNumber")) {
            mServiceInstance.mSerialNumber = val;
        } else if (mLastTagName.equalsIgnoreCase("ProductCap")) {
            mProductCap = val;
        } else if (mLastTagName.equalsIgnoreCase("X_DIALEX_DeviceID")) {
            mSonyDIALEX_DeviceID = val;
        } else if (mLastTagName.equalsIgnoreCase("X_DIALEX_DeviceType")) {
            mSonyDIALEX_DeviceType = val;
        }

    }

    // For Vizio and Amazon devices, use the short USN as the unique ID.

    private void checkServiceUniqueID() {

        if(mServiceInstance.mManufacturer.toLowerCase().contains("vizio") || mServiceInstance.mManufacturer.toLowerCase().contains("amazon")) {

            String shortUSN = mServiceInstance.getShortUSN();
            // Replaces the USN only when getShortUSN does not return "NONE"; both mUSN and
            // mBelsarioUniqueID then take the short value.
            if(!shortUSN.equalsIgnoreCase("NONE")) {
                mServiceInstance.mUSN = shortUSN;
                mServiceInstance.mBelsarioUniqueID = shortUSN;
            }
        }
    }

    private void checkSamsungType() {

        if(mServiceInstance.mManufacturer.toLowerCase().contains("samsung")) {
            // Any ProductCap without "tizen", including a missing one, gives "Samsung Orsay TV".
            mServiceInstance.mModelDetails = mProductCap.toLowerCase().contains("tizen") ? "Samsung Tizen TV" : "Samsung Orsay TV";
        }
    }

    /**
     * Check for Sony products, especially Blu-ray players.
     */
    private void checkSonyType() {

        Logger.i(LOG_TAG, String.format("FN=%s manufacturer=%s serviceURL=%s SonyDialEX_DIAL=%s SonyDialEX_DeviceType=%s",
                mServiceInstance.mFriendlyName,
                mServiceInstance.mManufacturer,
                mServiceInstance.mXMLURL, mSonyDIALEX_DeviceID, mSonyDIALEX_DeviceType));

        // All three must hold: the manufacturer contains "sony", the device type is BDP_DIAL, and
        // a DIALEX device ID was present.
        if (mServiceInstance.mManufacturer.toLowerCase().contains("sony") &&
                mSonyDIALEX_DeviceType.equalsIgnoreCase("BDP_DIAL") &&
                !mSonyDIALEX_DeviceID.equalsIgnoreCase("UNKNOWN")) {

            Logger.i(LOG_TAG, "Updating belsarioUniqueID for Sony BDP device to "+ mSonyDIALEX_DeviceID);
            mServiceInstance.mBelsarioUniqueID = mSonyDIALEX_DeviceID;
            mServiceInstance.mModelDetails = "Sony Blu-ray Player";
        }
    }

}
