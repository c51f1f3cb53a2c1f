package tv.belsario.model.controllers.services.ecp;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler.SAXParserSuccessInterruptionException;

/**
 * SAX handler for the ECP /query/apps list (<apps><app id="12" ...>Name</app>...</apps>): sets
 * mFound when an app element carries the wanted id, and stops parsing there.
 */
public class ECPAppListParser extends DefaultHandler {

    public boolean mFound;

    private final String mAppId;

    public ECPAppListParser(String appId) {
        mAppId = appId;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        String name = (null != qName && !qName.isEmpty()) ? qName : localName;
        if ("app".equals(name) && mAppId.equals(attributes.getValue("id"))) {
            mFound = true;
            throw new SAXParserSuccessInterruptionException();
        }
    }
}
