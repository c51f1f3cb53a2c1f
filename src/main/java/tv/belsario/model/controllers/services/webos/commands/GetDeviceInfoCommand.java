/*
 * Sends a webOS "hello" message and passes the device's full reply JSON to the callback. A reply
 * counts only when its type is "hello" and payload.deviceOSVersion is non-empty. Other messages
 * rated SUCCESS by the parent class are ignored, and a FAILURE verdict becomes a WEB_SOCKET_ERROR
 * carrying the reply's "error" text, or "" if that field is absent.
 */
package tv.belsario.model.controllers.services.webos.commands;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.model.controllers.services.common.wsprocessor.WSCommand.WSCommandResponse;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Class to send a hello request and get the device info of a webos device
 */
public class GetDeviceInfoCommand extends WSWebOSCommand<JSONObject>{

	public GetDeviceInfoCommand(ICommandCallback<JSONObject> commandCallback) {
		super(commandCallback);
	}

	@Override
	public JSONObject getRequest() {
		JSONObject jo = super.getRequest();
		
		// If the put fails, the error is only logged and the parent's request is still returned,
		// without a type.
		try {
			jo.put("type", "hello");
		} catch (JSONException e) {
			Logger.e(LOG_TAG, e.getLocalizedMessage());
        }
		
		Logger.v(LOG_TAG, "LG Hello request = " + jo);
		return jo;
	}
	
	@Override
	public WSCommandResponse handleJSONResponse(JSONObject jsonObj) {
		WSCommandResponse response = super.handleJSONResponse(true,false,jsonObj);
		if(response == WSCommandResponse.IGNORE) {
            return response;
        }
		else if(response == WSCommandResponse.FAILURE) {
    			Logger.v(LOG_TAG, "Got unknown error during get device info");
				onCommandFailure(BelsarioError.newError("WEB_SOCKET_ERROR", jsonObj.optString("error")));
				return WSCommandResponse.FAILURE;
        }
        else {
        	// optString returns "" for a missing field, so TextUtils.isEmpty below covers both
        	// absent and empty values.
        	String responseType = parseMessageType(jsonObj);
        	String deviceOSVersion = parseDeviceOSVersion(jsonObj);
        	
        	// For example, {"type":"hello","payload":{}} gives an empty OS version and is ignored,
        	// while {"type":"hello","payload":{"deviceOSVersion":"x"}} completes the command.
        	if (TextUtils.isEmpty(responseType) || TextUtils.isEmpty(deviceOSVersion) || !responseType.equalsIgnoreCase("hello")) {
        		Logger.w(LOG_TAG,"Unexpected case for response=" +jsonObj);
        		return WSCommandResponse.IGNORE;
			} else {
				onCommandSuccess(true,jsonObj);
				return WSCommandResponse.SUCCESS;
			}
		}
		
	}

	private String parseMessageType(JSONObject jsonObj) {
		return jsonObj.optString("type");
	}

	/**
	 * Returns "" when "payload" is missing or is not a JSON object, which makes the reply count as
	 * unexpected.
	 */
	private String parseDeviceOSVersion(JSONObject jsonObj) {
		JSONObject payLoad = jsonObj.optJSONObject("payload");
		if (null != payLoad) {
			return payLoad.optString("deviceOSVersion");
        }
		return "";
	}
}
