/*
 * Builds an "ms.webapplication.start" request for a web app URL and turns the matching reply's
 * "result" field into a launch outcome. Optional parameters are sent twice: appended to the URL as
 * a query string under "videoURL", and as a JSON object under "args". Reply handling follows the
 * native launch command: the base class matches ids and filters events and errors first. Then a
 * case-insensitive "true" result counts as success.
 */
package tv.belsario.model.controllers.services.samsungmsf.commands;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Command to launch a web app
 */
public class LaunchWebAppCommand extends WSMSFCommand<Boolean>
{
    public static final String LOG_TAG = LaunchWebAppCommand.class.getSimpleName();

    private String mSMFAppURL;
    private HashMap<String, String> mParams;

    public LaunchWebAppCommand(String smfAppURL, HashMap<String, String> params, ICommandCallback<Boolean> callback) {
        super(callback);
        mSMFAppURL = smfAppURL;
        mParams = params;
    }

    public JSONObject getRequest()
    {
        // The base call assigns a fresh command id from the shared counter, so each request built
        // here expects its own reply.
        JSONObject request = super.getRequest();
        JSONObject params = new JSONObject();
        JSONObject id = new JSONObject();
        
        try
        {
            // {"method":"ms.webapplication.start",
            // "params":{"videoURL":"app.example?key1=value1&key2=value2","args":{"key1":"value1","key2":"value2"}}
            // ,"id":"10"
            // }

            request.put("method", JSON_METHOD_VALUE_WEBAPP_START);
            String url = new String();
            url = url + mSMFAppURL;
            // i counts the parameters so the first gets "?" and the rest "&". For example,
            // "app.example" with {k1=v1, k2=v2} becomes "app.example?k1=v1&k2=v2". Keys and values
            // are joined as-is, in the HashMap's iteration order.
            int i = 1;

            // With null params, videoURL is just the app URL.
            if (null != mParams) {
                for (String key : mParams.keySet()) {
                    if (i == 1) {
                        url = url + "?";
                    } else
                        url = url + "&";
                    url = url + key + "=" + mParams.get(key);
                    i++;
                }
            }

            params.put("videoURL", url);
            // Unlike the native launch command, the parameters go under "args" as a nested JSON
            // object, not a string. The key is left out when params is null.
            if (null != mParams) {
                for (String key : mParams.keySet()) {
                    id.put(key, mParams.get(key));
                }
                params.put("args", id);
            }
            request.put("params", params);

            return request;
        } catch (JSONException e)
        {
            // On a JSON error the callback gets a GENERIC_ERROR and null is returned instead of a
            // request.
            onCommandFailure(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
            return null;
        }
    }

    @Override
    public WSCommandResponse handleJSONResponse(JSONObject jo)
    {
        // Only a SUCCESS here, meaning a reply carrying this command's id and a "result", reaches
        // the result check. Events and other ids come back as IGNORE.
        WSCommandResponse response = super.handleJSONResponse(jo);
        
        if(response == WSCommandResponse.SUCCESS)
        {
            try
            {
                String result = jo.getString(JSON_MSG_RESULT_KEY);
                // Any value other than "true", in any case, reports false and returns FAILURE.
                if(result.equalsIgnoreCase("true")) {
                    Logger.v(LOG_TAG, "Launched web app successfully = " + mSMFAppURL);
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

        return response;
    }
}
