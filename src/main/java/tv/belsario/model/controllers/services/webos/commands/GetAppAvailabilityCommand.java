package tv.belsario.model.controllers.services.webos.commands;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.model.controllers.services.common.wsprocessor.WSCommand.WSCommandResponse;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Class to check whether the given app is installed on a webos device
 */
public class GetAppAvailabilityCommand extends WSWebOSCommand<Boolean>{
	public static final String LOG_TAG = GetAppAvailabilityCommand.class.getSimpleName();
	/**
	 * Compared case-insensitively with the "id" of each entry in the returned "apps" array.
	 */
	private String mWebOSAppID;

	public GetAppAvailabilityCommand(String appID, ICommandCallback<Boolean> commandCallback) {
		super(commandCallback);
		
		mWebOSAppID = appID;
	}
	
	@Override
	public JSONObject getRequest() {

		JSONObject jo = super.getRequest();
		try {
			jo.put("type", "request");
			jo.put("uri", "ssap://com.webos.applicationManager/listApps");
		} catch (JSONException e) {
			onCommandFailure(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
			jo = null;
		}

		return jo;
	}
	
	@Override
	public WSCommandResponse handleJSONResponse(JSONObject jsonObj) {
		WSCommandResponse response = super.handleJSONResponse(jsonObj);
		
		// Parent verdicts other than SUCCESS are returned unchanged and produce no callback here.
		if (response == WSCommandResponse.SUCCESS) {

	    	JSONObject payload = null;
			try {
				payload = jsonObj.getJSONObject("payload");

				if(jsonObj.getString("type").equalsIgnoreCase("response")) {
					JSONArray state = null;
		            // A returnValue other than "true" is reported the same way as an app that was
		            // not found: a false result plus FAILURE.
		            if(payload.getString("returnValue").equalsIgnoreCase("true")) {
		            	
		                state = payload.getJSONArray("apps");
		                
		                Logger.v(LOG_TAG, "[Get App List] " + state.toString());
		                // For example, with mWebOSAppID "com.example.game" and apps
		                // [{"id":"COM.EXAMPLE.GAME"}], the case-insensitive match gives true, so
		                // the callback receives (true, true).
		                if(isAppPreset(state)) {
		                	onCommandSuccess(true, true);
		                    return WSCommandResponse.SUCCESS;
		                }
		                else {
		                	onCommandSuccess(false, false);
		                    return WSCommandResponse.FAILURE;
		                }
		            }
		            else {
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
	
	/**
	 * Scans entries in order and returns true at the first match. An empty array gives false. An
	 * entry without an "id" throws, and the scan stops with false even if a later entry would have
	 * matched.
	 */
	private boolean isAppPreset(JSONArray apps) {

		try {
			for (int idx = 0; idx < apps.length(); idx++) {
				JSONObject app = (JSONObject) apps.get(idx);
				if(mWebOSAppID.equalsIgnoreCase(app.getString("id"))) {
					return true;
				}
			}
		} catch (JSONException e) {
			return false;
		}

		return false;
	}
}
