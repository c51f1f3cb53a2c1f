/*
 * Base for webOS WebSocket commands: it stamps each request with a numeric id per instance and
 * filters incoming messages down to the ones meant for this command. Each constructor call takes
 * the next value of a static counter, and getRequest writes it as the "id" string.
 * handleJSONResponse runs the parent check first. It then turns "error" messages and messages
 * without a payload into FAILURE, and finally compares the id. Subclasses call both methods
 * through super before adding their own fields or parsing.
 */
package tv.belsario.model.controllers.services.webos.commands;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.model.controllers.services.common.wsprocessor.WSCommand;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class WSWebOSCommand<T> extends WSCommand<T> {

	public static final String LOG_TAG = WSWebOSCommand.class.getSimpleName();

	public final static String JSON_MSG_TYPE_KEY = "type";
	public final static String JSON_MSG_TYPE_VALUE_ERROR = "error";
	public final static String JSON_MSG_TYPE_VALUE_RESPONSE = "response";
	public final static String JSON_MSG_TYPE_VALUE_REGISTERED = "registered";
	public final static String JSON_MSG_TYPE_HELLO_KEY = "hello";
	public final static String JSON_MSG_ID_KEY = "id";
	public final static String JSON_MSG_PAYLOAD_KEY = "payload";
	public final static String JSON_MSG_PAYLOAD_PAIRING_TYPE_KEY = "pairingType";
	public final static String JSON_MSG_PAYLOAD_APPID_KEY = "appId";
	public final static String JSON_MSG_PAYLOAD_APPS_KEY = "apps";
	public final static String JSON_MSG_PAYLOAD_SOCKETPATH_KEY = "socketPath";
	public final static String JSON_MSG_PAYLOAD_PAIRING_TYPE_VALUE_PIN = "PIN";
	public final static String JSON_MSG_PAYLOAD_DEVICE_OS_VERSION = "deviceOSVersion";
	public final static String JSON_MSG_PAYLOAD_RETURN_VALUE_KEY = "returnValue";
	public final static String JSON_MSG_PAYLOAD_CLIENT_KEY_KEY = "client-key";

    /**
     * Shared by all instances and counting up from 1, so the first command built gets id "1", the
     * next "2", and so on.
     */
    private static long tx = 1;
    private long myID;

    // ************************************
    // WSWebOSCommand Constructor
    // ************************************

    public WSWebOSCommand(ICommandCallback<T> callback) {
		super(callback);
        // Post-increment: myID takes the current counter value, then the counter moves on by one.
        myID = tx++;
	}

	// ************************************
	// Request Builder
	// ************************************

	@Override
	public JSONObject getRequest() {
		JSONObject request = super.getRequest();

        try {
            request.put(JSON_MSG_ID_KEY, String.valueOf(myID));

        } catch (JSONException e) {
            // On failure the error is only logged, and the request is still returned without an
            // id.
            Logger.e(LOG_TAG, e.getLocalizedMessage());
        }

		return request;
	}

	// ************************************
	// Response Parser
	// ************************************

	/*
	 * Base Implementation
	 */
	@Override
	public WSCommandResponse handleJSONResponse(JSONObject message) {
		// Default: the id is checked, and onCommandFailure is called on an error message or a
		// missing payload.
		return handleJSONResponse(false, true, message);
	}

	/**
	 * Returns FAILURE for an "error" type or a missing payload. It returns SUCCESS when
	 * ignoreIDCheck is true or the id equals myID, and IGNORE for any other id or none. The error
	 * and payload checks run before the id check.
	 */
	public WSCommandResponse handleJSONResponse(boolean ignoreIDCheck, boolean doCommandFailureOnError, JSONObject message) {
		WSCommandResponse baseClassResponse = super.handleJSONResponse(message);

		Logger.v(LOG_TAG, "Received response " + message);

		if (baseClassResponse == WSCommandResponse.SUCCESS) {
			String type = message.optString(JSON_MSG_TYPE_KEY);

			if (! TextUtils.isEmpty(type)
					&& type.equalsIgnoreCase(JSON_MSG_TYPE_VALUE_ERROR)) {

				// The error text is read from a key named "error", the same word as the type
				// value.
				String errorMessage = message.optString(JSON_MSG_TYPE_VALUE_ERROR);

				BelsarioError rErr = BelsarioError.newError("WEB_SOCKET_ERROR", errorMessage);
				if (doCommandFailureOnError) {
					onCommandFailure(rErr);
				}

				return WSCommandResponse.FAILURE;
			}

			// Ensure payload is there
			JSONObject payload = message.optJSONObject(JSON_MSG_PAYLOAD_KEY);
			if (null == payload) {
				BelsarioError rErr = BelsarioError.newError("WEB_SOCKET_ERROR", "Payload not found");
				if (doCommandFailureOnError) {
					onCommandFailure(rErr);
				}
				return WSCommandResponse.FAILURE;
			}

			String id = message.optString(JSON_MSG_ID_KEY);
			if (ignoreIDCheck) {
				return WSCommandResponse.SUCCESS;
			}
			else if (! TextUtils.isEmpty(id)
					&& id.equalsIgnoreCase(String.valueOf(myID))) {
				
				Logger.v(LOG_TAG, String.format(Locale.US, "Msg ID = %s myID = %s", id, String.valueOf(myID)));
	    		return WSCommandResponse.SUCCESS;
	    	}
			else {
				return WSCommandResponse.IGNORE;
			}
		}

		return baseClassResponse;
	}

}
