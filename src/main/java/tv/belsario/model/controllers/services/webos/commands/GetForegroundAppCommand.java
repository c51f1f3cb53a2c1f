package tv.belsario.model.controllers.services.webos.commands;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.model.controllers.services.common.wsprocessor.WSCommand.WSCommandResponse;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Class to get the foreground app of a webos device
 */
public class GetForegroundAppCommand extends WSWebOSCommand<String>{
	public static final String LOG_TAG = GetForegroundAppCommand.class.getSimpleName();
	/**
	 * Starts as "NONE" and is overwritten only by a successful reply; failed replies leave the
	 * previous value in place.
	 */
	private String mForegroundAppID = "NONE";

	public GetForegroundAppCommand(ICommandCallback<String> commandCallback) {
		super(commandCallback);
	}

	/**
	 * Gives the initial "NONE" until a successful reply has been handled.
	 */
	public String getForegroundAppID() {
		return mForegroundAppID;
	}

	/**
	 * The request is sent without a payload; only the type and uri are set on the parent's object.
	 */
	@Override
	public JSONObject getRequest() {

		JSONObject jo = super.getRequest();
		JSONObject payload = new JSONObject();
		JSONObject urlParams = new JSONObject();
		try {
			jo.put("type", "request");
			jo.put("uri", "ssap://com.webos.applicationManager/getForegroundAppInfo");
		} catch (JSONException e) {
			onCommandFailure(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
			jo = null;
		}

		return jo;
	}
	
	@Override
	public WSCommandResponse handleJSONResponse(JSONObject jsonObj) {
		// Parent verdicts other than SUCCESS are returned unchanged, with no callback.
		WSCommandResponse response = super.handleJSONResponse(jsonObj);

		if (response == WSCommandResponse.SUCCESS) {
	    	JSONObject payload = null;
			try {
				payload = jsonObj.getJSONObject("payload");
				if(jsonObj.getString("type").equalsIgnoreCase("response")) {
		            if(payload.getString("returnValue").equalsIgnoreCase("true")) {

		            	// A missing "appId" throws and lands in the catch, ending as FAILURE
		            	// with a failure callback.
		            	String appID = payload.getString("appId");
		                if(null != appID) {
		                	Logger.v(LOG_TAG, "appid = " + appID);
		                	// Stored before the callback, so a caller that reads
		                	// getForegroundAppID inside the callback already sees the new ID.
		                	mForegroundAppID = appID;
		                	onCommandSuccess(true, appID);
		                    return WSCommandResponse.SUCCESS;
		                }
                        onCommandSuccess(false, "NONE");
	                    return WSCommandResponse.FAILURE;
		            }
		            else {
                        onCommandSuccess(false, "NONE");
						return WSCommandResponse.FAILURE;
		            }
				}
				else {
					// SUCCESS-classified messages of any other type are ignored, so the command
					// keeps waiting for a "response".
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
