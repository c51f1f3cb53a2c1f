/*
 * Starts an app on the device by sending setActiveApp, with the app id from setAppID as uri and an
 * empty data string. A reply with a result key gives TRUE. Error code 41401, or any reply without
 * a result, gives FALSE. A JSON error while reading the reply, or a transport failure, reaches
 * notifyFailure.
 */
package tv.belsario.model.controllers.services.sonyscalarweb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

public class LaunchAppScalarCommand extends ScalarCommand {
	private final String LOG_TAG = LaunchAppScalarCommand.class
			.getSimpleName();

	protected JSONObject createJSONMessage() {
		try {
			JSONObject jBase = super.createJSONMessage();
			if (!mFailed) {
				JSONObject jParam1 = new JSONObject();
				// mAppID must be set beforehand; String.format turns a null id into the text
				// "null" instead of throwing.
				jParam1.put(URI, String.format("%s", mAppID));
				jParam1.put(DATA, "");

				JSONArray jParams = new JSONArray();
				jParams.put(0, jParam1);

				addToRequest(jBase, SET_ACTIVE_APP, jParams);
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
		if (!mFailed) {
			// Only the first error code is compared. A different code without a result falls
			// through to the final FALSE, and a non-numeric code throws into the catch.
			try {
				// Check whether we got success
				if (mResponseJSON.has("error")) {
					// We got some error response
					if(mResponseJSON.getJSONArray("error").getInt(0) == 41401) {
						Logger.v(LOG_TAG, "onSuccess: Got failed to launch error (41401)");
						mCallback.onSuccess(Boolean.FALSE);
						return;
					}
				}
				if (mResponseJSON.has("result")) {
					Logger.v(LOG_TAG, "onSuccess: app launch SUCCESS!");
					mCallback.onSuccess(Boolean.TRUE);
					return;
				}
				Logger.v(LOG_TAG, "onSuccess: unknown error!");
				mCallback.onSuccess(Boolean.FALSE);
				return;				

			} catch (JSONException e) {
				// Handle JSON Exception
				e.printStackTrace();
				notifyFailure(e);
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
