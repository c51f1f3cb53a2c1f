package tv.belsario.model.controllers.services.webos.commands;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.model.controllers.services.common.wsprocessor.WSCommand.WSCommandResponse;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Class to launch app with given webos device
 */
public class LaunchAppCommand extends WSWebOSCommand<Boolean>{
	public static final String LOG_TAG = LaunchAppCommand.class.getSimpleName();
	private String mWebOSAppID;
	/**
	 * May be null, in which case no "params" key is sent. An empty map sends an empty params
	 * object.
	 */
	private HashMap<String, String> mParams;
	
	public LaunchAppCommand(String appID, HashMap<String, String> aParams, ICommandCallback<Boolean> commandCallback) {
		super(commandCallback);
		
		mWebOSAppID = appID;
		mParams = aParams;
	}
	
	@Override
	public JSONObject getRequest() {

		JSONObject jo = super.getRequest();
		JSONObject payload = new JSONObject();
		JSONObject params = new JSONObject();
		
		try {
			jo.put("type", "request");
			jo.put("uri", "ssap://system.launcher/launch");
			
	        payload.put("id", mWebOSAppID);
	        // The payload is attached before "params" is added. JSONObject stores the reference,
	        // so the later put still appears in the request that is returned.
	        jo.put("payload", payload);
	        
	        if(null != mParams) {
				// Each entry becomes a string field of params. Android's JSONObject.put drops a
				// key whose value is null, so such entries are left out.
				for (String key : mParams.keySet()) {
					String value = mParams.get(key);
					params.put(key, value);
				}
	        	
	        	payload.put("params", params);
	        }
			
		} catch (JSONException e) {
			// Any put failure throws away the whole request: null is returned after COMMAND_FAILED
			// is reported.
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
		// Only a SUCCESS verdict from the parent is parsed further; IGNORE and FAILURE are passed
		// back as they are.
		WSCommandResponse response = super.handleJSONResponse(jsonObj);

		if (response == WSCommandResponse.SUCCESS) {
	    	JSONObject payload = null;
			try {
				// A reply without a "payload" object throws here and ends as COMMAND_FAILED in the
				// catch.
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
