/*
 * Asks the webOS TV for its pointer input socket and passes the socket path to the callback.
 * getRequest adds the request type and service URI to the base request, which already carries this
 * command's id. handleJSONResponse first lets the base class check for an error type, a payload
 * and a matching id, and only then reads returnValue and socketPath.
 */
package tv.belsario.model.controllers.services.webos.commands;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class MouseSocketCommand extends WSWebOSCommand<String> {
	public static final String LOG_TAG = MouseSocketCommand.class.getSimpleName();
	public MouseSocketCommand(ICommandCallback<String> callback) {
		super(callback);
	}

	@Override
	public JSONObject getRequest() {
		JSONObject request = super.getRequest();
		try {
			request.put("type", "request");
			request.put("uri", "ssap://com.webos.service.networkinput/getPointerInputSocket");
		} catch (JSONException e) {
			// If the fields cannot be added, the callback gets a failure and null is returned in
			// place of a request.
			onCommandFailure(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
			return null;
		}
		return request;
	}

	@Override
	public WSCommandResponse handleJSONResponse(JSONObject response) {
		WSCommandResponse baseClassResponse = super.handleJSONResponse(response);

		// Only a base SUCCESS is parsed further; a FAILURE or IGNORE from the base class is handed
		// back unchanged.
		if (baseClassResponse == WSCommandResponse.SUCCESS) {
			JSONObject payload;
			try {
				payload = response.getJSONObject("payload");

				String type = response.getString("type");
				// If the type is not "response", or returnValue is not "true", control falls
				// through to IGNORE without any callback.
				if (type.equalsIgnoreCase(JSON_MSG_TYPE_VALUE_RESPONSE)) {
					String retValue = payload.getString(JSON_MSG_PAYLOAD_RETURN_VALUE_KEY);

					if (retValue.equalsIgnoreCase("true")) {
						String socketPath = payload.getString(JSON_MSG_PAYLOAD_SOCKETPATH_KEY);

						if (null != socketPath) {
							onCommandSuccess(true, socketPath);
							return WSCommandResponse.SUCCESS;
						}

						onCommandSuccess(false);
						return WSCommandResponse.FAILURE;
					}
				}
			} catch (JSONException e) {
				// Any missing key (payload, type, returnValue, socketPath) ends here as FAILURE
				// with a failure callback.
				onCommandFailure(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
				return WSCommandResponse.FAILURE;
			}

			return WSCommandResponse.IGNORE;
		}

		return baseClassResponse;
	}
}
