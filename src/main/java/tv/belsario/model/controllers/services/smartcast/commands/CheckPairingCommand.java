/*
 * Tells the caller whether this device is paired with a Smartcast screen by sending a GET with the
 * stored auth code to the control URL's /pairing/status path. The code is the one
 * ConfirmPairingCommand saves in BelsarioStorage under the service instance's mBelsarioUniqueID,
 * so when none is stored the answer is false and no request is made. Replies split three ways. A
 * JSON object with HTTP 200 gives true. Other success shapes, or an HTTP 403, give false. Every
 * other error goes to onFailure.
 */
package tv.belsario.model.controllers.services.smartcast.commands;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.session.BelsarioStorage;
import tv.belsario.model.types.services.ServiceInstance;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncJSONHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class CheckPairingCommand extends SmartcastBaseCommand<Boolean> {

    public CheckPairingCommand(ScreenDeviceConfig screenDeviceConfig, ServiceInstance serviceInstance,
                               String port) {
        super(screenDeviceConfig, serviceInstance, port);
    }

    @Override
    protected void action(final ICommandCallback<Boolean> commandCallback) {

        // Bad base arguments are reported as an error. A missing auth code, by contrast, is
        // reported as a plain "not paired".
        if (hasInvalidArgs()) {
            commandCallback.onFailure(BelsarioError.newError("BAD_ARGS", "Smartcast arguments are invalid."));
            return;
        }

        String authCode = null;

        // The lookup runs only when both the service instance and its unique ID are present;
        // otherwise authCode stays null.
        if (null != this.serviceInstance) {
            if (null != this.serviceInstance.mBelsarioUniqueID) {
                authCode = BelsarioStorage.getSmartcastAuthCode(this.serviceInstance.mBelsarioUniqueID);
            }
        }

        // A missing code is answered at once with false, without contacting the screen.
        if (null == authCode) {
            commandCallback.onSuccess(false);
            return;
        }

        String smartcastURL = this.getControlURLBase() + "/pairing/status";

        Logger.v(LOG_TAG, "Pairing status URL = " + smartcastURL);

        Map<String, String> headers = new HashMap<>();

        headers.put("Content-Type", "application/json");
        headers.put("Accept", "*/*");
        headers.put("AUTH", authCode);

        AsyncHttp.getInstance().get(smartcastURL, headers, new AsyncJSONHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only the status code decides, and the body of the reply is not parsed. A non-200
                // code that still reaches onSuccess yields false.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    commandCallback.onSuccess(true);
                } else {
                    commandCallback.onSuccess(false);
                }
            }

            // Array or string bodies are not accepted as a status reply, so they report not paired
            // rather than an error.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                commandCallback.onSuccess(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                commandCallback.onSuccess(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // HTTP 403 means the screen refused the request, so it is reported as not paired
                // (false) rather than as an error. The same split is repeated in the other two
                // failure overloads.
                if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    commandCallback.onSuccess(false);
                } else {
                    // Other codes are logged with their value, so non-403 failures can be told
                    // apart in the log.
                    Logger.v(LOG_TAG, "Check pairing failure with statusCode = " + statusCode + " and JSONObject");
                    String msg = (null != throwable) ? throwable.getLocalizedMessage() : "SmartCast pairing status error";
                    commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", msg));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    commandCallback.onSuccess(false);
                } else {
                    Logger.v(LOG_TAG, "Check pairing failure with statusCode = " + statusCode + " and JSONArray");
                    String msg = (null != throwable) ? throwable.getLocalizedMessage() : "SmartCast pairing status error";
                    commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", msg));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    commandCallback.onSuccess(false);
                } else {
                    // This overload also logs the raw response string the screen returned.
                    Logger.v(LOG_TAG, "Check pairing failure with statusCode = " + statusCode + " and responseString = " + responseString);
                    String msg = (null != throwable) ? throwable.getLocalizedMessage() : "SmartCast pairing status error";
                    commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", msg));
                }
            }
        }, true);
    }
}
