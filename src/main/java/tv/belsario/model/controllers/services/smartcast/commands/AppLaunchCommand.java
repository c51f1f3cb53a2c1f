/*
 * Asks a Smartcast screen to launch an app by sending a PUT with a JSON body to the control URL's
 * /app/launch path, and reports through the callback whether the screen accepted it. The AUTH
 * header is the auth code that BelsarioStorage holds for the service instance's mBelsarioUniqueID,
 * which ConfirmPairingCommand stores after pairing. When no code is stored, shouldUseAuthCode
 * decides between failing and sending a fixed code. The launch target is read from
 * ScreenDeviceConfig, with defaults for empty fields. A true result needs both HTTP 200 and a
 * success result from SmartcastResponseParser, while transport or HTTP errors go to onFailure.
 */
package tv.belsario.model.controllers.services.smartcast.commands;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.controllers.services.smartcast.SmartcastResponseParser;
import tv.belsario.model.session.BelsarioStorage;
import tv.belsario.model.types.services.ServiceInstance;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncJSONHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AppLaunchCommand extends SmartcastBaseCommand<Boolean> {

    /**
     * Raw query string appended after a '?' to the launch URL when it is non-empty. It is used
     * exactly as given with no encoding, and it is read inside action, so it must be set before
     * the command runs.
     */
    public String appLaunchQueryParams = "";
    /**
     * When true, a missing stored auth code fails the command. When false, the fixed fallback code
     * is sent instead.
     */
    private Boolean shouldUseAuthCode = true;

    public AppLaunchCommand(ScreenDeviceConfig screenDeviceConfig, ServiceInstance serviceInstance,
                            String port, Boolean shouldUseAuthCode) {
        super(screenDeviceConfig, serviceInstance, port);

        this.shouldUseAuthCode = shouldUseAuthCode;
    }

    @Override
    protected void action(final ICommandCallback<Boolean> commandCallback) {

        // Checked first so that no storage lookup or request happens with bad base arguments; the
        // failure is reported directly from within action.
        if (hasInvalidArgs()) {
            commandCallback.onFailure(BelsarioError.newError("BAD_ARGS", "Smartcast arguments are invalid."));
            return;
        }

        String authCode = null;

        // The stored code is looked up only when both the service instance and its unique ID are
        // present. Otherwise authCode stays null and the rules below apply.
        if (null != this.serviceInstance) {
            if (null != this.serviceInstance.mBelsarioUniqueID) {
                authCode = BelsarioStorage.getSmartcastAuthCode(this.serviceInstance.mBelsarioUniqueID);
            }
        }

        // A missing code ends the command with GENERIC_ERROR only when shouldUseAuthCode is set.
        if (null == authCode) {

            if (shouldUseAuthCode) {
                commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "No auth code"));
                return;
            }
            // Without a stored auth code, fall back to a fixed value
            authCode = "e3689a4fb";

        }

        Map<String, String> headers = new HashMap<>();

        headers.put("Content-Type", "application/json");
        headers.put("Accept", "*/*");
        headers.put("AUTH", authCode);

        // Create request params
        int nameSpace;
        // NAME_SPACE defaults to 4 when mDialName is empty. Otherwise mDialName must hold a
        // decimal integer, for example "3" gives 3, because parseInt throws on anything else.
        if (TextUtils.isEmpty(screenDeviceConfig.mDialName)) {
            nameSpace = 4;
        } else {
            nameSpace = Integer.parseInt(screenDeviceConfig.mDialName);
        }
        String appId;
        // APP_ID is sent as a string, defaulting to "15" when mAppStoreId is empty.
        if (TextUtils.isEmpty(screenDeviceConfig.mAppStoreId)) {
            appId = "15";
        } else {
            appId = screenDeviceConfig.mAppStoreId;
        }

        // The package name goes into MESSAGE unchanged; a null value leaves MESSAGE out of the
        // body, since org.json drops keys put with null.
        String packageName = screenDeviceConfig.mPackageName;
        JSONObject jsonObj;
        String smartcastURL = getControlURLBase() + "/app/launch";

        // append in the case that we have query params
        if (!TextUtils.isEmpty(appLaunchQueryParams)) {
            // For example, appLaunchQueryParams "a=1&b=2" gives <base>/app/launch?a=1&b=2.
            smartcastURL = smartcastURL + "?" + appLaunchQueryParams;
        }
        try {
            // The resulting body has the shape
            // {"VALUE":{"NAME_SPACE":n,"APP_ID":id,"MESSAGE":pkg}}.
            JSONObject valueJSONObject = new JSONObject();
            valueJSONObject.put("NAME_SPACE", nameSpace);
            valueJSONObject.put("APP_ID", appId);
            valueJSONObject.put("MESSAGE", packageName);

            jsonObj = new JSONObject();
            jsonObj.put("VALUE", valueJSONObject);
        } catch (JSONException je) {
            commandCallback.onFailure(BelsarioError.newError("JSON_ERROR", "Smartcast error creating JSON params."));
            return;
        }

        Logger.v(LOG_TAG, "App launch URL = " + smartcastURL);
        Logger.v(LOG_TAG, "App launch JSON = " + jsonObj.toString());

        // Only a JSONObject reply can produce true. A JSONArray or plain-string reply is reported
        // as a refused launch (false) rather than as an error.
        AsyncHttp.getInstance().putJSON(smartcastURL, headers, jsonObj, new AsyncJSONHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Logger.v(LOG_TAG, "App launch success with JSON = " + response.toString());

                // Both checks are needed: an HTTP 200 whose body the parser does not read as
                // success still reports false.
                if ((statusCode == HttpURLConnection.HTTP_OK) && new SmartcastResponseParser().isResultSuccess(response)) {
                    commandCallback.onSuccess(true);
                } else {
                    commandCallback.onSuccess(false);
                }
            }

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
                // Errors carry the throwable's localized message when there is one, else a fixed
                // text. The status code and error body are not passed on to the caller.
                String msg = (null != throwable) ? throwable.getLocalizedMessage() : "SmartCast app launch error";
                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", msg));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                String msg = (null != throwable) ? throwable.getLocalizedMessage() : "SmartCast app launch error";
                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", msg));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                String msg = (null != throwable) ? throwable.getLocalizedMessage() : "SmartCast app launch error";
                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", msg));
            }
        }, true);
    }
}
