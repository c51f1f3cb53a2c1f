/*
 * Opens Smartcast pairing by sending this device's ID and name as a PUT to the control URL's
 * /pairing/start path, then returns the pairing request token from the reply.
 * ConfirmPairingCommand needs a positive token in its pairingRequestToken field, together with the
 * PIN, to finish pairing. A result of 0 means the screen answered but no usable token was found.
 * No auth code is sent, since this step comes before one is stored. Array or string replies and
 * transport errors go to onFailure.
 */
package tv.belsario.model.controllers.services.smartcast.commands;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.model.controllers.services.smartcast.SmartcastResponseParser;
import tv.belsario.model.types.services.ServiceInstance;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncJSONHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class StartPairingCommand extends SmartcastBaseCommand<Integer> {

    public StartPairingCommand(ScreenDeviceConfig screenDeviceConfig, ServiceInstance serviceInstance,
                               String port) {
        super(screenDeviceConfig, serviceInstance, port);
    }

    @Override
    protected void action(final ICommandCallback<Integer> commandCallback) {

        if (hasInvalidArgs()) {
            commandCallback.onFailure(BelsarioError.newError("BAD_ARGS", "Smartcast arguments are invalid."));
            return;
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "*/*");

        String smartcastURL = getControlURLBase() + "/pairing/start";

        JSONObject jsonObj;
        try {
            // The body is {"DEVICE_ID":id,"DEVICE_NAME":name}, with both values taken from
            // IDUtils.
            jsonObj = new JSONObject();
            jsonObj.put("DEVICE_ID", IDUtils.getMyDeviceID());
            jsonObj.put("DEVICE_NAME", IDUtils.getMyDeviceName());
        } catch (JSONException je) {
            commandCallback.onFailure(BelsarioError.newError("JSON_ERROR", "Smartcast error creating JSON params."));
            return;
        }

        Logger.v(LOG_TAG, "Start pairing URL = " + smartcastURL);
        // The full body is logged here, unlike in ConfirmPairingCommand, because it holds no PIN
        // or token.
        Logger.v(LOG_TAG, "Start pairing JSON = " + jsonObj.toString());

        AsyncHttp.getInstance().putJSON(smartcastURL, headers, jsonObj, new AsyncJSONHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {

                Logger.v(LOG_TAG, "Got success with statuscode = " + statusCode);
                Logger.v(LOG_TAG, "Got success with json object = " + ((null != json) ? json.toString() : "NULL"));

                // A non-200 code that reaches onSuccess skips parsing and falls through to 0.
                if (statusCode == HttpURLConnection.HTTP_OK) {

                    // Only a positive token counts. A parser result of 0 or below is reported as
                    // 0, the same as a missing token.
                    int pairingRequestToken = new SmartcastResponseParser().getPairingRequestToken(json);

                    if (pairingRequestToken > 0) {
                        commandCallback.onSuccess(pairingRequestToken);
                        return;
                    }
                }
                // A missing token still comes through onSuccess, so callers must test for a value
                // above 0 rather than rely on which callback fired.
                commandCallback.onSuccess(0);
            }

            // Array or string bodies carry no readable token and are treated as failures.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Got Json array"));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Got string"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The message is the throwable's localized text when present, else a fixed
                // start-pairing error text. The status code is not passed on.
                String msg = (null != throwable) ? throwable.getLocalizedMessage() : "SmartCast pairing start error";
                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", msg));

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                String msg = (null != throwable) ? throwable.getLocalizedMessage() : "SmartCast pairing start error";
                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", msg));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                String msg = (null != throwable) ? throwable.getLocalizedMessage() : "SmartCast pairing start error";
                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", msg));

            }
        }, true);
    }
}
