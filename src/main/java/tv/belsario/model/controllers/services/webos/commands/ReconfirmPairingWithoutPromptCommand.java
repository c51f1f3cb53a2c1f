/*
 * Re-sends a webOS "register" message with a stored client key, so that an already paired TV can
 * confirm pairing without a prompt; the result is reported as a Boolean. getRequest builds the
 * payload from the key and a fixed permission manifest. handleJSONResponse runs the base checks
 * with the id check on and base failure callbacks off, so this class decides which error strings
 * count as success, ignore or failure.
 */
package tv.belsario.model.controllers.services.webos.commands;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ReconfirmPairingWithoutPromptCommand extends WSWebOSCommand<Boolean> {
	public static final String LOG_TAG = ReconfirmPairingWithoutPromptCommand.class.getName();

	// Client has to provide a valid clientKey
	public String clientKey;

	public ReconfirmPairingWithoutPromptCommand(ICommandCallback<Boolean> callback) {
		super(callback);
	}

	@Override
	public JSONObject getRequest() {
		JSONObject request = super.getRequest();

		if (null == clientKey || clientKey.isEmpty() || clientKey.equalsIgnoreCase("NONE")) {
			return request;
		}

		try {
			request.put("type", "register");

			JSONObject payload = new JSONObject();
			payload.put("client-key", clientKey);

			JSONObject manifest = new JSONObject();
			manifest.put("manifestVersion", "1");

			JSONArray permissions = new JSONArray();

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
			request.put("payload", payload);

			Logger.i(LOG_TAG, "Check pairing request = " + request);
			return request;
		} catch (JSONException e) {
			onCommandFailure(BelsarioError.newError("GENERIC_ERROR", null != e ? e.getLocalizedMessage() : "Error while building json object"));
			return null;
		}
	}

	@Override
	public WSCommandResponse handleJSONResponse(JSONObject response) {
		// Passing false for doCommandFailureOnError stops the base class from calling
		// onCommandFailure, so the error branches below make the only callback.
		WSCommandResponse baseClassResponse = super.handleJSONResponse(false, false, response);

		if (baseClassResponse == WSCommandResponse.IGNORE) {
			return WSCommandResponse.IGNORE;
		}

		if (baseClassResponse == WSCommandResponse.FAILURE) {
			String errorMessage = response.optString("error");
			// A register already in progress is reported as success with false, the same result as
			// a PIN prompt, and the command ends as SUCCESS.
			if ("409 register already in progress".equals(errorMessage)) {
				Logger.i(LOG_TAG, "Registration already in progress!");
				onCommandSuccess(false, false);
				return WSCommandResponse.SUCCESS;
			}
			else if ("403 User denied access".equals(errorMessage)) {
				// Redundant message, ignore it
				Logger.i(LOG_TAG, "Ignoring redundant message - " + errorMessage + "!");
				// No callback is made here, so a later message for this id can still settle the
				// command.
				return WSCommandResponse.IGNORE;
			}
			else {
				Logger.w(LOG_TAG, "Got unknown error during check pairing");
				onCommandFailure(BelsarioError.newError("COMMAND_FAILED", "Unknown error during confirm pairing"));
				return WSCommandResponse.FAILURE;
			}
		}

		JSONObject payload = response.optJSONObject(JSON_MSG_PAYLOAD_KEY);
		if (null != payload) {
			String type = response.optString(JSON_MSG_TYPE_KEY);
			String returnValue = payload.optString(JSON_MSG_PAYLOAD_RETURN_VALUE_KEY);
			String pairingType = payload.optString(JSON_MSG_PAYLOAD_PAIRING_TYPE_KEY);

			// A response with returnValue "true" and pairingType "PIN" means the TV shows a PIN,
			// so pairing is not confirmed and false is reported; any other pairing type falls
			// through to IGNORE.
			if (JSON_MSG_TYPE_VALUE_RESPONSE.equalsIgnoreCase(type)
					&& returnValue.equalsIgnoreCase("true")) {
				if (JSON_MSG_PAYLOAD_PAIRING_TYPE_VALUE_PIN.equalsIgnoreCase(pairingType)) {
					Logger.i(LOG_TAG, "Pin shown on screen");
					onCommandSuccess(false, false);
					return WSCommandResponse.SUCCESS;
				}
			}

			else if (JSON_MSG_TYPE_VALUE_REGISTERED.equalsIgnoreCase(type)) {
				String newClientKey = payload.optString("client-key");
				Logger.i(LOG_TAG, "Already paired with clientKey = " + newClientKey);
				onCommandSuccess(true, true);
				return WSCommandResponse.SUCCESS;
			}
		}

		// Anything else, such as a response whose returnValue is "false", is logged and returned
		// as IGNORE with no callback.
		Logger.w(LOG_TAG, "Unexpected case for response = " + response);
		return WSCommandResponse.IGNORE;
	}
}
