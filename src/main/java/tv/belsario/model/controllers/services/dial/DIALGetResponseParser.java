/*
 * A SAX handler that reads a DIAL app status document. It collects the text of the name and state
 * elements. It sets mFound when the collected name equals the requested name, ignoring case, and
 * turns the state text into an AppState plus an optional install URI. The closing state element
 * stops parsing by throwing SAXParserSuccessInterruptionException, and the caller reads the public
 * fields afterwards.
 */
package tv.belsario.model.controllers.services.dial;

import android.text.TextUtils;

import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tv.belsario.model.controllers.services.common.AppState;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Logger;

public class DIALGetResponseParser extends DefaultHandler {

    // ----------------------------------------------------------------
    // Constants

    public static String LOG_TAG = DIALGetResponseParser.class.getName();


    // ----------------------------------------------------------------
    // Fields

    private StringBuilder mNameChars;
    /**
     * Text is collected in builders because SAX may deliver an element's characters in several
     * chunks.
     */
    private StringBuilder mStateChars;

    /**
     * These flags route characters() output into the right builder. Each is set at the opening tag
     * and cleared at the matching closing tag.
     */
    private boolean mParsingName;
    private boolean mParsingState;

    public String mDialName;
    /**
     * Stays false unless a closing name element held text equal to mDialName, ignoring case.
     */
    public Boolean mFound;
    public AppState mDialAppState;
    public String mDialInstallURI;

    // ----------------------------------------------------------------
    // Public methods

    public DIALGetResponseParser(String dialName) {
        mFound = false;
        mParsingName = false;
        mParsingState = false;
        mDialAppState = AppState.INVALID;
        mDialInstallURI = null;
        mDialName = dialName;
        mNameChars = new StringBuilder();
        mStateChars = new StringBuilder();
    }

    @Override
    public void startDocument() throws SAXException {

    }

    @Override
    public void endDocument() throws SAXException {

    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // Both localName and qName are checked, ignoring case, so the match works whether or not
        // the parser reports namespace-aware names.
        if (!TextUtils.isEmpty(localName) && localName.equalsIgnoreCase("name") ||
                !TextUtils.isEmpty(qName) && qName.equalsIgnoreCase("name")) {
            mParsingName = true;
            return;
        }

        if (!TextUtils.isEmpty(localName) && localName.equalsIgnoreCase("state") ||
                !TextUtils.isEmpty(qName) && qName.equalsIgnoreCase("state")) {
            mParsingState = true;
            return;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        // Closing tags are matched on localName only.
        if (localName.equalsIgnoreCase("name")) {
            if (mParsingName) {
                mParsingName = false;

                Logger.v(LOG_TAG, "Name = " + mNameChars.toString());

                if (mNameChars.toString().equalsIgnoreCase(mDialName)) {
                    // found our app
                    mFound = true;
                }
            }
        } else if (localName.equalsIgnoreCase("state")) {
            // The interruption below is thrown for any closing state element, whether or not state
            // text was being collected.
            if (mParsingState) {
                mParsingState = false;

                mDialAppState = getState(mStateChars.toString());
                Logger.v(LOG_TAG, "State = " + mStateChars.toString() + " " + mDialAppState.toString());
            }

            // going to throw an exception to interrupt the SAX parser
            throw new AsyncXMLHttpResponseHandler.SAXParserSuccessInterruptionException();
        }
    }


    @Override
    public void characters(char ch[], int start, int length)
            throws SAXException {

        // Text outside name and state elements is dropped. Name takes priority if both flags were
        // ever set.
        if (mParsingName) {
            mNameChars.append(ch, start, length);
        } else if (mParsingState) {
            mStateChars.append(ch, start, length);
        }
    }

    // State text is "<state>" or "installable=<install URL>"
    public AppState getState(String stateString) {

        String[] stateParts = stateString.trim().split("=", 2);
        // Enum.valueOf needs an exact constant name, so " running " becomes RUNNING. Text that
        // matches no constant throws IllegalArgumentException.
        AppState state = AppState.valueOf(stateParts[0].trim().toUpperCase(Locale.US));

        if ((state == AppState.INSTALLABLE) && (stateParts.length > 1) && (null != stateParts[1])) {
            // The URI is kept only for INSTALLABLE; for other states any text after '=' is
            // ignored.
            mDialInstallURI = stateParts[1];
        }

        return state;
    }

}
