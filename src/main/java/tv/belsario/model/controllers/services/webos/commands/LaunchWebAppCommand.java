package tv.belsario.model.controllers.services.webos.commands;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.model.controllers.services.common.wsprocessor.WSCommand.WSCommandResponse;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Class to launch web app with given webos device
 */
public class LaunchWebAppCommand extends WSWebOSCommand<Boolean>{
	public static final String LOG_TAG = LaunchWebAppCommand.class.getSimpleName();
	private String mWebOSAppID;
	/**
	 * A null map means no "urlParams" key is sent; an empty map sends an empty object.
	 */
	private HashMap<String, String> mParams;
	
	public LaunchWebAppCommand(String appID, HashMap<String, String> aParams, ICommandCallback<Boolean> commandCallback) {
		super(commandCallback);
		
		mWebOSAppID = appID;
		mParams = aParams;
	}
	
	@Override
	public JSONObject getRequest() {

		JSONObject jo = super.getRequest();
		JSONObject payload = new JSONObject();
		JSONObject urlParams = new JSONObject();
		
		try {
			jo.put("type", "request");
			jo.put("uri", "ssap://webapp/launchWebApp");
			
	        // A null app ID leaves "webAppId" out, since Android's JSONObject.put removes the key
	        // for a null value.
	        payload.put("webAppId", mWebOSAppID);
	        
	        if(null != mParams) {
				// Each entry becomes a string field of urlParams; entries with null values are
				// dropped by put.
				for (String key : mParams.keySet()) {
					String value = mParams.get(key);
					urlParams.put(key, value);
				}
	        	
	        	payload.put("urlParams", urlParams);
	        }

            // Attached after all fields are set, so the request that is returned always holds the
            // complete payload.
            jo.put("payload", payload);
			
		} catch (JSONException e) {
			// Any put failure reports COMMAND_FAILED and returns null, so no partial request is
			// sent.
			onCommandFailure(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
			jo = null;
		}

		return jo;
	}
	
	/**
	 * True only for a "response" with returnValue "true". Any other returnValue gives false and
	 * FAILURE. Other message types are ignored, and malformed replies fail through the failure
	 * callback.
	 */
	@Override
	public WSCommandResponse handleJSONResponse(JSONObject jsonObj) {
		// Messages the parent rates IGNORE or FAILURE are returned as they are, with no callback
		// from this class.
		WSCommandResponse response = super.handleJSONResponse(jsonObj);

		if (response == WSCommandResponse.SUCCESS) {

	    	JSONObject payload = null;
			try {
				// A SUCCESS reply without a "payload" object throws here and is reported through
				// the catch as COMMAND_FAILED.
				payload = jsonObj.getJSONObject("payload");
				
				if(jsonObj.getString("type").equalsIgnoreCase("response")) {
		    		if(payload.getString("returnValue").equalsIgnoreCase("true")) {
	
						Logger.v(LOG_TAG, "onWSMessage [Start App] : app = " + mWebOSAppID + " launched successfully");

                        onCommandSuccess(true, true);
						return WSCommandResponse.SUCCESS;
					} else {
                        onCommandSuccess(false, false);
						return WSCommandResponse.FAILURE;
					}
				}
				else {
					return WSCommandResponse.IGNORE;
				}
			} catch (JSONException e) {
				onCommandFailure(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
				return WSCommandResponse.FAILURE;
			}
	    }

		return response;
	}
}
