/*
 * Turns on the device's wake-on-LAN mode with a setWolMode request whose params are
 * [{"enabled":true}], sent with the cookie header from the base class. An error key in the reply
 * gives FALSE, a result key gives TRUE, and a body with neither also gives FALSE. Transport
 * failures go to notifyFailure.
 */
package tv.belsario.model.controllers.services.sonyscalarweb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

public class EnableWOLCommand extends ScalarCommand {
	private final String LOG_TAG = EnableWOLCommand.class
			.getSimpleName();

	protected JSONObject createJSONMessage() {
		try {
			JSONObject jBase = super.createJSONMessage();
			if (!mFailed) {
				JSONObject jParam1 = new JSONObject();
				jParam1.put("enabled", true);

				JSONArray jParams = new JSONArray();
				jParams.put(0, jParam1);

				addToRequest(jBase, SET_WOL_MODE, jParams);
			}
			return jBase;
		} catch (JSONException e) {
			Logger.w(LOG_TAG, "JSONException = " + e.toString());
			notifyFailure(e);
			return null;
		}
	}

	public void onSuccessResponse(int statusCode, Header[] headers,
			byte[] response) {
		super.onSuccessResponse(statusCode, headers, response);
		// The error key is tested before result, so a body carrying both still reports FALSE.
		if (!mFailed) {
			// Check whether we got success
			if (mResponseJSON.has("error")) {
				// We got an error response
				Logger.v(LOG_TAG, "onSuccess: Got error");
				mCallback.onSuccess(Boolean.FALSE);
				return;
			} else if (mResponseJSON.has("result")) {
				mCallback.onSuccess(Boolean.TRUE);
				return;
			} else {
				Logger.v(LOG_TAG, "onSuccess: unknown error!");
				mCallback.onSuccess(Boolean.FALSE);
				return;
			}
		}
	}

	public void onFailureResponse(int statusCode, Header[] headers,
			byte[] errorResponse, Throwable e) {
		super.onFailureResponse(statusCode, headers, errorResponse, e);
		if (!mFailed) {
			notifyFailure(e);
		}
	}
}
