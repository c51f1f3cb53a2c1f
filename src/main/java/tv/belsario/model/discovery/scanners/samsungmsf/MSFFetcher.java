/*
 * Fetches a Samsung MSF device's info document over HTTP and copies its fields into an
 * MSFServiceInstance. cmdGetServiceInfo builds a GetServiceInfoCommand, whose action sends a GET
 * to the instance's service URL. The response handler parses the JSON and rejects a reply whose
 * top-level id differs from the instance's SID. Otherwise it fills the instance in place and hands
 * that same instance to the caller's callback. HTTP errors, SID mismatches and malformed JSON are
 * passed to onFailure as GENERIC_ERROR.
 */
package tv.belsario.model.discovery.scanners.samsungmsf;

import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import androidx.annotation.VisibleForTesting;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.model.types.services.MSFServiceInstance;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class MSFFetcher {
    public static final String LOG_TAG = MSFFetcher.class.getSimpleName();

    public void cmdGetServiceInfo(MSFServiceInstance serviceInstance, ICommandCallback<MSFServiceInstance> commandCallback) {

        // A fresh command is built for each call and asked for two retries; the callback receives
        // either the updated instance or an error.
        new GetServiceInfoCommand(serviceInstance).setRetries(2).execute(commandCallback);

    }

    /**
     * Turns character entities into plain text, so "Tom &amp; Jerry" becomes "Tom & Jerry"; tags
     * are dropped as well.
     */
    @VisibleForTesting
    String decodeXmlString(String encodedString) {
        Spanned spanned = Html.fromHtml(encodedString);
        return spanned.toString();
    }

    @VisibleForTesting
    class GetServiceInfoCommand extends Command<MSFServiceInstance> {
        private MSFServiceInstance mServiceInstance;
        /**
         * The URL is read once at construction, so the request goes to the URL the instance held
         * when the command was made.
         */
        private String mServiceURL;
        public GetServiceInfoCommand(MSFServiceInstance si) {
            mServiceInstance = si;
            mServiceURL = si.mServiceURL;
        }

        @Override
        protected void action(final ICommandCallback<MSFServiceInstance> commandCallback) {
            Logger.v(LOG_TAG, "Fetching service data = " + mServiceURL);

            AsyncHttp.getInstance().getFast(mServiceURL, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, tv.belsario.utils.Async.Header[] headers, byte[] response) {

                    if (null != response) {

                        try {

                            String sresp = new String(response, "UTF-8");
                            Logger.v(LOG_TAG, "response =" + sresp);


                            JSONObject model = new JSONObject(sresp);
                            // getJSONObject throws when the device object is absent, so such a
                            // reply ends in the JSONException branch even if name and type are
                            // present.
                            JSONObject device = model.getJSONObject("device");

                            // A reply is dropped only when it carries a non-empty id that does not
                            // match the SID, ignoring case; e.g. SID uuid:AB12 with id UUID:ab12
                            // passes, and a reply with no id is accepted.
                            if ( (!model.optString("id").isEmpty()) && (!mServiceInstance.mSID.equalsIgnoreCase(model.optString("id") ) ) ) {
                                Logger.w(LOG_TAG, String.format("FILTERING: Received response with wrong SID! sid=%s, id=%s", mServiceInstance.mSID, model.optString("id") ) );

                                if (null != commandCallback) {
                                    commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "ID mismatch"));
                                }
                                return;
                            }

                            if (model.has("name")) {
                                String serviceName = model.getString("name");
                                // Sometimes, Samsung device name is rendered as XML encoded
                                // Decoding it here
                                mServiceInstance.mFriendlyName = decodeXmlString(serviceName);
                            }
                            // The top-level type value is stored as the manufacturer.
                            if (model.has("type")) {
                                mServiceInstance.mManufacturer = model.getString("type");
                            }
                            if (device.has("modelName")) {
                                mServiceInstance.mModelName = device.getString("modelName");
                            }
                            if (device.has("model")) {
                                mServiceInstance.mModelNumber = device.getString("model");
                            }
                            if (device.has("id")) {
                                mServiceInstance.mDeviceID = device.getString("id");
                            }
                            // udn is read after id, so when both exist the device ID ends up as
                            // the udn.
                            if (device.has("udn")) {
                                mServiceInstance.mDeviceID = device.getString("udn");
                            }
                            if (device.has("ssid")) {
                                mServiceInstance.mWifiBSSID = device.getString("ssid");
                            }
                            // The Wi-Fi MAC fills both the MAC address field and the Wi-Fi MAC
                            // field.
                            if (device.has("wifiMac")) {
                                mServiceInstance.mMACAddress = device.getString("wifiMac");
                                mServiceInstance.mWifiMac = device.getString("wifiMac");
                            }
                            if (device.has("ip")) {
                                mServiceInstance.mInternalIP = device.getString("ip");
                            }

                            // Runs after every field, including mInternalIP, has been copied, so
                            // it sees the new values.
                            mServiceInstance.setIPAsDeviceMapID();

                            // The instance passed in is returned modified rather than copied, so
                            // the caller gets back the same object it sent.
                            commandCallback.onSuccess(mServiceInstance);

                        } catch (UnsupportedEncodingException e) {
                            Logger.w(LOG_TAG, Log.getStackTraceString(e));
                        } catch (JSONException e) {
                            Logger.w(LOG_TAG, Log.getStackTraceString(e));
                            // Any parse failure, including a body that is not JSON or has no
                            // device object, is reported as invalid service info.
                            commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Invalid MSF service info"));
                        }


                    }

                }


                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                    // Used when no Throwable is given; otherwise the exception's localized message
                    // is reported.
                    String msg = "Unknown error getting MSF service info";
                    if ( null != e ) {
                        msg = e.getLocalizedMessage();
                    }
                    Logger.v(LOG_TAG, "FAILED get to mVideoURL=" + mServiceURL + " with status=" + statusCode + " and error=" + msg);

                    commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", msg));
                }
            });

        }
    }

}
