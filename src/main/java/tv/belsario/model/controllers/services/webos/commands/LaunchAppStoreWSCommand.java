package tv.belsario.model.controllers.services.webos.commands;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.model.controllers.services.common.wsprocessor.WSCommand.WSCommandResponse;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Class to launch the app store page of the given app on a webos device
 */
public class LaunchAppStoreWSCommand extends WSWebOSCommand<Boolean>{
	public static final String LOG_TAG = LaunchAppStoreWSCommand.class.getSimpleName();

	private String mServiceID = null;
    /**
     * Used only to build the store query and the log message; the launched app ID is always the
     * discovery app.
     */
    private String mWebOSAppID;

	public LaunchAppStoreWSCommand(String appID, ICommandCallback<Boolean> commandCallback) {
		super(commandCallback);
		
		mWebOSAppID = appID;
	}
	
	@Override
	public JSONObject getRequest() {

		JSONObject jo = super.getRequest();
		JSONObject payload = new JSONObject();
		JSONObject params = new JSONObject();
		
		try {
			jo.put("type", "request");
			jo.put("uri", "ssap://system.launcher/launch");
			
	        payload.put("id", "com.webos.app.discovery");
	        // "params" is added after this put. JSONObject keeps the reference, so it is still
	        // part of the request that is sent.
	        jo.put("payload", payload);

        	// For example, app ID "12345" gives the query "category/GAME_APPS/12345".
        	params.put("query", "category/GAME_APPS/"+ mWebOSAppID);
        	payload.put("params", params);
			
		} catch (JSONException e) {
			// On a put failure, null is returned and COMMAND_FAILED is reported instead of sending
			// a partial request.
			onCommandFailure(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
			jo = null;
		}

		return jo;
	}
	
	@Override
	public WSCommandResponse handleJSONResponse(JSONObject jsonObj) {
		// Parent verdicts other than SUCCESS skip parsing and are returned unchanged, without a
		// callback.
		WSCommandResponse response = super.handleJSONResponse(jsonObj);

		if (response == WSCommandResponse.SUCCESS) {
	    	JSONObject payload = null;
			try {
				// A missing "payload" or "type" throws here, which turns the reply into
				// COMMAND_FAILED.
				payload = jsonObj.getJSONObject("payload");
				
				if(jsonObj.getString("type").equalsIgnoreCase("response")) {
		    		if(payload.getString("returnValue").equalsIgnoreCase("true")) {
	
						Logger.v(LOG_TAG, "onWSMessage [Launch App Store] : app = " + mWebOSAppID + " launched successfully");
    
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
