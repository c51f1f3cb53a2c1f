package tv.belsario.model.controllers.services.webos.commands;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.model.controllers.services.common.wsprocessor.WSCommand.WSCommandResponse;
import tv.belsario.model.session.BelsarioStorage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Class to confirm pairing with given webos device by sending the PIN
 */
public class ConfirmPairingCommand extends WSWebOSCommand<Boolean>{
	public static final String LOG_TAG = ConfirmPairingCommand.class.getSimpleName();
	private String mPin;
	
    /**
     * Used as the BelsarioStorage key for the client key that arrives with the "registered" reply.
     */
    private String mServiceID = null;
    
	public ConfirmPairingCommand(String pin, ICommandCallback<Boolean> commandCallback) {
		super(commandCallback);
		
		mPin = pin;
	}
	
	public void setServiceID(String serviceID) {
		mServiceID = serviceID;
	}
	
	@Override
	public JSONObject getRequest() {

		JSONObject jo = super.getRequest();
		JSONObject payload = new JSONObject();
		try {
			jo.put("type", "request");
			jo.put("uri", "ssap://pairing/setPin");
			
	        payload.put("pin", mPin);
	        jo.put("payload", payload);
			
		} catch (JSONException e) {
			onCommandFailure(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
			jo = null;
		}

		return jo;
	}
	
	@Override
	public WSCommandResponse handleJSONResponse(JSONObject jsonObj) {
		Logger.v(LOG_TAG, "In handleJSONResponse " + jsonObj.toString());
		// Unlike CheckPairingCommand, the whole message is logged before the parent classifies it,
		// so ignored messages are logged too.
		WSCommandResponse response = super.handleJSONResponse(true,false,jsonObj); 
		if (response == WSCommandResponse.IGNORE) {
			return response;
		}
		
		if (response == WSCommandResponse.FAILURE ) {
	    	try {
	    		// A FAILURE reply without an "error" string throws here and ends as COMMAND_FAILED
	    		// in the catch.
	    		String errorPayload = jsonObj.getString("error");
	    		// A rejected PIN reaches the caller as onCommandSuccess(false, false) and SUCCESS,
	    		// so the caller can ask for the PIN again without handling an error.
	    		if(errorPayload!=null && errorPayload.equalsIgnoreCase("500 Application error")) {
	    			Logger.v(LOG_TAG, "Pin entry failed");
					onCommandSuccess(false, false);
					return WSCommandResponse.SUCCESS;
	    		} else if(errorPayload!=null && errorPayload.equalsIgnoreCase("403 User denied access")) {
	            	// No callback is made; the message is only logged and IGNORE is returned.
	            	Logger.v(LOG_TAG, "Ignoring redundant message - " + errorPayload);
	            	return WSCommandResponse.IGNORE;
	    		} else {
	    			Logger.v(LOG_TAG, "Got unknown error during confirm pairing");
	    			onCommandFailure(BelsarioError.newError("COMMAND_FAILED", "Unknown error during confirm pairing"));
	    			return WSCommandResponse.FAILURE;
	    		}
	    	} catch (JSONException e) {
	    		onCommandFailure(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
	    		return WSCommandResponse.FAILURE;
	    	}
		} else if (response == WSCommandResponse.SUCCESS) {
			JSONObject payload=null;
			try {
				payload = jsonObj.getJSONObject("payload");

				// This only acknowledges that the PIN was sent. IGNORE keeps the result open until
				// the "registered" message or an error arrives.
				if(jsonObj.getString("type").equalsIgnoreCase("response") 
		    			&& payload.getString("returnValue").equalsIgnoreCase("true")) {
					Logger.v(LOG_TAG, "[Confirm Pairing] : got success response to send pin");
					return WSCommandResponse.IGNORE;
				} else if(jsonObj.getString("type").equalsIgnoreCase("registered")) {
	            	
	            	// A missing "client-key" throws and ends as FAILURE. The key is stored before
	            	// onCommandSuccess(true, true), so a listener sees it in storage at once.
	            	String aClientKey = payload.getString("client-key");
                    BelsarioStorage.setWebOSPinKey(mServiceID, aClientKey);
					Logger.v(LOG_TAG, "[Confirm Pairing] : paired successfully; saving client-key with serviceId=" + mServiceID);
					onCommandSuccess(true, true);
					return WSCommandResponse.SUCCESS;
	            }
	            else {
	            	// Any other message type that the parent classified as SUCCESS is ignored
	            	// without a callback.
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
