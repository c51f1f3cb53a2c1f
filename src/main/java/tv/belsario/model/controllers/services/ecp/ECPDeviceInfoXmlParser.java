/*
 * SAX handler that copies selected fields of an ECP device-info XML response into the SSDP service
 * instance it was built with. Each start tag records the element name and starts a fresh text
 * buffer. Each text callback then writes the trimmed text so far into the matching field.
 */
package tv.belsario.model.controllers.services.ecp;

import android.text.TextUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import tv.belsario.model.types.services.SSDPServiceInstance;

public class ECPDeviceInfoXmlParser extends DefaultHandler {
    private SSDPServiceInstance ecp;
    private String nodeName;
    /**
     * Reset at every start tag, so text never carries over from one element to the next.
     */
    private StringBuffer strBuf;

    public ECPDeviceInfoXmlParser(SSDPServiceInstance ecpServiceInstance) {
        ecp = ecpServiceInstance;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (!TextUtils.isEmpty(qName)) {
            // qName is preferred, and localName is the fallback when qName is empty. If both are
            // empty, the previous element name is kept.
            nodeName = qName;
        } else if (!TextUtils.isEmpty(localName)) {
            nodeName = localName;
        }
        strBuf = new StringBuffer();
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // An element's text may come in several calls, so each call sets the field to all the
        // text since the element started.
        if (length > 0) {
            strBuf.append(ch, start, length);
        }
        String value = strBuf.toString().trim();

        // Whitespace-only text is skipped, so it never overwrites a value already set. Element
        // names not listed in the switch are ignored.
        if (value.length() > 0) {
            switch (nodeName) {
                case "advertising-id":
                    ecp.mIdfa = value;
                    break;
                case "serial-number":
                    ecp.mSerialNumber = value;
                    break;
                case "network-name":
                    ecp.mWifiSSID = value;
                    break;
                case "wifi-mac":
                    ecp.mWifiMac = value;
                    break;
                case "ethernet-mac":
                    ecp.mEthMac = value;
                    break;
            }
        }
    }
}
