/*
 * Builds a webOS "register" request for PIN pairing and turns the device's replies into a Boolean
 * result. If setServiceID was called before getRequest, any client key saved for that service ID
 * is read from BelsarioStorage and sent with the request. handleJSONResponse lets the parent class
 * classify each message first, then maps known error texts and the "response" and "registered"
 * replies onto SUCCESS, FAILURE or IGNORE. A "registered" reply writes the returned client key
 * back under the same service ID, which is where the next getRequest looks for it.
 */
package tv.belsario.model.controllers.services.webos.commands;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.model.controllers.services.common.wsprocessor.WSCommand.WSCommandResponse;
import tv.belsario.model.session.BelsarioStorage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Class to start pairing with given webos device
 */
public class CheckPairingCommand extends WSWebOSCommand<Boolean>{
	public static final String LOG_TAG = CheckPairingCommand.class.getSimpleName();
	
    /**
     * Storage key for the client key: while null, no saved key is read and a key from a
     * "registered" reply is not stored.
     */
    private String mServiceID = null;

	public CheckPairingCommand(ICommandCallback<Boolean> commandCallback) {
		super(commandCallback);
	}
	
	public void setServiceID(String serviceID) {
		mServiceID = serviceID;
	}
	
	/**
	 * Returns the parent's request object with type "register" and a payload of pairingType "PIN",
	 * an optional "client-key" and a manifest. If any put throws, it reports GENERIC_ERROR through
	 * onCommandFailure and returns null instead of a partly built request.
	 */
	@Override
	public JSONObject getRequest() {

		JSONObject jo = super.getRequest();
		JSONObject payload = new JSONObject();
		JSONObject manifest = new JSONObject();
		JSONArray permissions = new JSONArray();

		try {
			jo.put("type", "register");
			payload.put("pairingType", "PIN");
			
			if(null != mServiceID) {
				Logger.v(LOG_TAG, "Looking for saved client key for serviceID=" + mServiceID);

                String aPinKey = BelsarioStorage.getWebOSPinKey(mServiceID);
                // "NONE" marks that no client key was saved for this service
                if(!aPinKey.equalsIgnoreCase("NONE")) {
                	Logger.v(LOG_TAG, "Found saved client key");
                    payload.put("client-key", aPinKey);
                } else {
                	Logger.v(LOG_TAG, "Did not find client key =" + aPinKey);
                }
			}

        	manifest.put("manifestVersion", "1");
            
            // The permission array is filled in this order; a JSONArray keeps insertion order, so
            // the manifest lists the ten names exactly as written here.
            permissions.put("LAUNCH");
            permissions.put("LAUNCH_WEBAPP");
            permissions.put("APP_TO_APP");
            permissions.put("READ_INSTALLED_APPS");
            permissions.put("READ_RUNNING_APPS");
            permissions.put("CONTROL_INPUT_TEXT");
            permissions.put("CONTROL_MOUSE_AND_KEYBOARD");
            permissions.put("CONTROL_DISPLAY");
            permissions.put("CONTROL_INPUT_JOYSTICK");
            permissions.put("CONTROL_INPUT_TV");
            
            manifest.put("permissions", permissions);
            
            payload.put("manifest", manifest);
			
            // The payload is attached only after it is complete, and the catch below sets jo to
            // null, so a request with a half-built payload is never returned.
            jo.put("payload", payload);
		} catch (JSONException e) {
			// Build errors here are reported as GENERIC_ERROR, while the other commands in this
			// package use COMMAND_FAILED.
			onCommandFailure(BelsarioError.newError("GENERIC_ERROR", 
					(null != e)?e.getLocalizedMessage():"Error while building json object" ));
			jo = null;
		}

		return jo;
	}
	
	@Override
	public WSCommandResponse handleJSONResponse(JSONObject jsonObj) {
		// The parent's verdict picks the branch: IGNORE is passed back unchanged, FAILURE is
		// refined by the "error" text and SUCCESS by the message "type".
		WSCommandResponse response = super.handleJSONResponse(false,false,jsonObj);
		
		Logger.v(LOG_TAG, "In handleJSONResponse " + jsonObj.toString());
		if (response == WSCommandResponse.IGNORE) {
			return response;
		}
		
		if(response == WSCommandResponse.FAILURE) {
			try {
	    		// getString throws when "error" is absent, so an error reply without that field
	    		// ends in the COMMAND_FAILED catch below.
	    		String errorPayload = jsonObj.getString("error");
	    		// A registration that is already in progress is not treated as an error: the
	    		// callback gets onCommandSuccess(false, false) and the method returns SUCCESS.
	    		if(errorPayload!=null && errorPayload.equalsIgnoreCase("409 register already in progress")) {
	    			Logger.v(LOG_TAG, "Registration already in progress!");
	    			onCommandSuccess(false, false);
	    			return WSCommandResponse.SUCCESS;
	    		}
        		else if(errorPayload!=null && errorPayload.equalsIgnoreCase("403 User denied access")) {
                	// No callback fires for this text; the message is only logged and IGNORE is
                	// returned.
                	Logger.v(LOG_TAG, "Ignoring redundant message = " + errorPayload);
                	return WSCommandResponse.IGNORE;
	    		}
	    		else {
	    			// Any other error text, such as "401 insufficient permissions", reaches this
	    			// branch and ends the command through onCommandFailure.
	    			Logger.v(LOG_TAG, "Got unknown error during confirm pairing");
	    			onCommandFailure(BelsarioError.newError("COMMAND_FAILED", "Unknown error during confirm pairing"));
	    			return WSCommandResponse.FAILURE;
	    		}
	    	} catch (JSONException e) {
	    		onCommandFailure(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
	    		return WSCommandResponse.FAILURE;
	    	}
		} else if (response == WSCommandResponse.SUCCESS) {
	    	JSONObject payload = null;
			try {
				// A SUCCESS message with no "payload" object throws here and ends as
				// COMMAND_FAILED.
				payload = jsonObj.getJSONObject("payload");

				// On Android's org.json, getString turns a JSON boolean true into the text "true",
				// so returnValue matches whether it is sent as a boolean or a string. This reply
				// is reported as onCommandSuccess(false, false), the same outcome as the 409 case.
				if(jsonObj.getString("type").equalsIgnoreCase("response") 
		    			&& payload.getString("returnValue").equalsIgnoreCase("true")
		    			&& payload.getString("pairingType").equalsIgnoreCase("PIN")) {
	                    
	            	Logger.v(LOG_TAG, "Got pairing response with pairingType = pin");
	            	onCommandSuccess(false, false);
					return WSCommandResponse.SUCCESS;
	            } 
	            else if(jsonObj.getString("type").equalsIgnoreCase("registered")) {
	            	
	            	// "client-key" is required: if it is missing, getString throws and the reply
	            	// becomes FAILURE. The key is stored before onCommandSuccess, so a caller
	            	// reacting to the callback already finds it in storage.
	            	String aClientKey = payload.getString("client-key");
                    if(null != mServiceID) {
                        BelsarioStorage.setWebOSPinKey(mServiceID, aClientKey);
                    }
                    Logger.v(LOG_TAG, "Already paired; saving client-key");
					onCommandSuccess(true, true);
					return WSCommandResponse.SUCCESS;
	            }
	            else {
	            	// SUCCESS-classified messages of any other type are ignored and produce no
	            	// callback.
	            	return WSCommandResponse.IGNORE;
	            }
			} catch (JSONException e) {
				onCommandFailure(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
				return WSCommandResponse.FAILURE;
			}
	    }

		// Reached only when the parent returns a verdict other than IGNORE, FAILURE or SUCCESS.
		return response;
	}
}
