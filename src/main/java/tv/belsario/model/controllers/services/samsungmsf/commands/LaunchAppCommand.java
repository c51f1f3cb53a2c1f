/*
 * Builds an "ms.application.start" request for a native app id and turns the matching reply's
 * "result" field into a launch outcome. Optional parameters are serialized to a JSON string under
 * params.data.id. WSMSFCommand.getRequest stamps the request id. Its handleJSONResponse filters
 * connect and ready events, error events and replies with other ids before this class reads
 * "result". Only a base SUCCESS goes on to that check.
 */
package tv.belsario.model.controllers.services.samsungmsf.commands;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Command to launch a native app
 */
public class LaunchAppCommand extends WSMSFCommand<Boolean>
{
    public static final String LOG_TAG = LaunchAppCommand.class.getSimpleName();

    private String mSMFAppID;
    private HashMap<String, String> mParams;

    public LaunchAppCommand(String smfAppID, HashMap<String, String> params, ICommandCallback<Boolean> callback) {
        super(callback);
        mSMFAppID = smfAppID; // samsung app id
        mParams = params;
    }

    public JSONObject getRequest()
    {
        // The base call takes the next value of a shared counter as this command's id, so each
        // call to getRequest gives a new id that the reply must echo.
        JSONObject request = super.getRequest();
        JSONObject params = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject id = new JSONObject();
        
        try
        {
            // { "method":"ms.application.start",
            //   "params":{"id":"<app id>","data":{"id":"<params as JSON string>"}}
            // }

            request.put("method", JSON_METHOD_VALUE_APP_START);
            params.put("id", mSMFAppID);

            // With null params no "data" key is sent at all, and the request carries only the app
            // id.
            if (null != mParams) {
                for (String key : mParams.keySet()) {
                    id.put(key, mParams.get(key));
                }
                // The parameters travel as JSON text, not as a nested object: {k1=v1} becomes
                // "data":{"id":"{\"k1\":\"v1\"}"}.
                data.put("id", id.toString());
                params.put("data", data);
            }
            request.put("params", params);
            Logger.v(LOG_TAG, "getRequest() - " + request.toString());
            return request;
        } catch (JSONException e)
        {
            // On a JSON error the callback gets a GENERIC_ERROR and the caller receives null
            // instead of a request.
            onCommandFailure(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
            return null;
        }
    }

    @Override
    public WSCommandResponse handleJSONResponse(JSONObject jo)
    {
        // The base call returns IGNORE for events or other ids, FAILURE for error events or
        // replies missing "id" or "result", and SUCCESS only for this command's reply.
        WSCommandResponse response = super.handleJSONResponse(jo);
        Logger.v(LOG_TAG, "handleJSONRequest() - " + jo.toString());
        
        if(response == WSCommandResponse.SUCCESS)
        {
            try
            {
                String result = jo.getString(JSON_MSG_RESULT_KEY);
                // The comparison ignores case, so "true" and "TRUE" both count as launched. Any
                // other value, such as "false", reports false and returns FAILURE.
                if(result.equalsIgnoreCase("true")) {
                    Logger.v(LOG_TAG, "Launched web app successfully = " + mSMFAppID);
                    onCommandSuccess(true, true);
                    return WSCommandResponse.SUCCESS;
                }
                else {
                    onCommandSuccess(false, false);
                    return WSCommandResponse.FAILURE;
                }
            }
            catch(JSONException e)
            {
                return WSCommandResponse.FAILURE;
            }
        }

        // Non-SUCCESS results from the base pass through unchanged.
        return response;
    }
}
