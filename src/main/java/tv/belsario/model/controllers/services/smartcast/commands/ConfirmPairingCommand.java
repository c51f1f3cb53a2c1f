/*
 * Completes the PIN step of Smartcast pairing and saves the resulting auth token. It sends this
 * device's ID, the PIN passed to the constructor and the token from StartPairingCommand as a PUT
 * to /pairing/pair. The token is saved in BelsarioStorage under the service instance's
 * mBelsarioUniqueID, where CheckPairingCommand and AppLaunchCommand read it for their AUTH header.
 * The caller must assign pairingRequestToken before running the command, since a zero token makes
 * it fail at once. The result is true only when an HTTP 200 reply carries an auth token that the
 * parser can read.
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
import tv.belsario.model.session.BelsarioStorage;
import tv.belsario.model.types.services.ServiceInstance;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncJSONHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ConfirmPairingCommand extends SmartcastBaseCommand<Boolean> {

    /**
     * PIN from the constructor, sent as RESPONSE_VALUE; a null PIN fails the command before any
     * request is made.
     */
    private String pin;
    /**
     * Token from StartPairingCommand's result. Left at 0, it makes action fail with GENERIC_ERROR,
     * and 0 is also what StartPairingCommand reports when it gets no token.
     */
    public int pairingRequestToken = 0;

    public ConfirmPairingCommand(ScreenDeviceConfig screenDeviceConfig, ServiceInstance serviceInstance,
                                 String port, String pin) {
        super(screenDeviceConfig, serviceInstance, port);
        this.pin = pin;
    }

    @Override
    protected void action(final ICommandCallback<Boolean> commandCallback) {

        if (hasInvalidArgs()) {
            Logger.w(LOG_TAG, "Invalid args");
            commandCallback.onFailure(BelsarioError.newError("BAD_ARGS", "Smartcast arguments are invalid."));
            return;
        }

        // Both values are checked before building the request, so the screen is never sent a pair
        // request missing its answer or token.
        if (null == pin || pairingRequestToken == 0) {
            Logger.w(LOG_TAG, "Invalid pin or token");
            commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "No pin or pairing request token"));
            return;
        }

        // No AUTH header is sent here, because the auth code only exists once this call succeeds.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "*/*");

        String smartcastURL = getControlURLBase() + "/pairing/pair";

        JSONObject jsonObj;

        try {
            jsonObj = new JSONObject();

            jsonObj.put("DEVICE_ID", IDUtils.getMyDeviceID());
            jsonObj.put("CHALLENGE_TYPE", 1);
            jsonObj.put("RESPONSE_VALUE", pin);
            jsonObj.put("PAIRING_REQ_TOKEN", pairingRequestToken);
        } catch (JSONException je) {
            commandCallback.onFailure(BelsarioError.newError("JSON_ERROR", "Smartcast error creating JSON params."));
            return;
        }

        Logger.v(LOG_TAG, "Confirm pairing URL = " + smartcastURL);
        // Only the key names are logged, so the PIN and token values stay out of the log.
        Logger.v(LOG_TAG, "Confirm pairing JSON keys = " + jsonObj.names());

        AsyncHttp.getInstance().putJSON(smartcastURL, headers, jsonObj, new AsyncJSONHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {

                Logger.v(LOG_TAG, "Got success with statuscode = " + statusCode);
                Logger.v(LOG_TAG, "Got success with json object = " + ((null != json) ? "present" : "NULL"));

                if (statusCode == HttpURLConnection.HTTP_OK) {

                    // The auth token is stored only when the parser returns one. A 200 reply
                    // without a token falls through to false.
                    String authToken = new SmartcastResponseParser().getAuthToken(json);

                    if (null != authToken) {
                        // The code is stored before the callback fires, so a command started from
                        // onSuccess already finds the new code.
                        BelsarioStorage.setSmartcastAuthCode(serviceInstance.mBelsarioUniqueID, authToken);
                        commandCallback.onSuccess(true);
                        return;
                    }
                }

                Logger.w(LOG_TAG, "Returning success with FALSE");
                commandCallback.onSuccess(false);
            }

            // Unlike CheckPairingCommand and AppLaunchCommand, an array or string body is an error
            // here, since no token can be read from it.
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
                // The message is the throwable's localized text when present, else a fixed pairing
                // error text. The status code is dropped.
                String msg = (null != throwable) ? throwable.getLocalizedMessage() : "SmartCast pairing pair error";
                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", msg));

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                String msg = (null != throwable) ? throwable.getLocalizedMessage() : "SmartCast pairing pair error";
                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", msg));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                String msg = (null != throwable) ? throwable.getLocalizedMessage() : "SmartCast pairing pair error";
                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", msg));
            }
        }, true);
    }

}
