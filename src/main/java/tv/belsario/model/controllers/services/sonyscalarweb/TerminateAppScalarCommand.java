/*
 * Terminate-apps command for the JSON endpoint: it adds a terminateApps method to the base message
 * and turns responses into a Boolean success or a COMMAND_FAILED error. It acts only while the
 * base handling has not set mFailed.
 */
package tv.belsario.model.controllers.services.sonyscalarweb;

import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.BelsarioError;

public class TerminateAppScalarCommand extends ScalarCommand {

	private final String LOG_TAG = TerminateAppScalarCommand.class.getSimpleName();

	@Override
	protected JSONObject createJSONMessage() {
		JSONObject jsonMessage = super.createJSONMessage();
		// Skipped once mFailed is set, so a failed base message is returned without the
		// terminateApps entry.
		if (!mFailed) {
			jsonMessage = this.addToRequest(jsonMessage,
				"terminateApps", null);
		}
		return jsonMessage;
	}

	@Override
	public void onSuccessResponse(int statusCode, Header[] headers,
		byte[] responseBytes) {
		super.onSuccessResponse(statusCode, headers, responseBytes);

		if (!mFailed) {
			mCallback.onSuccess(Boolean.TRUE);
		}

	}

	@Override
	public void onFailureResponse(int statusCode, Header[] headers,
		byte[] response, Throwable error) {

		super.onFailureResponse(statusCode, headers, response, error);

		if (!mFailed) {
			mCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", null != error ? error.getLocalizedMessage() : "Unknown error terminating Scalar app"));
		}
	}
}
