/*
 * Reads the device's MAC address by sending getSystemInformation with params [{}] and keeping the
 * first result entry's macAddr. The callback receives TRUE once mMACAddress is set, after which
 * getMACAddress returns it. An error key, a missing result or an entry without macAddr gives
 * FALSE.
 */
package tv.belsario.model.controllers.services.sonyscalarweb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

public class GetWOLMACCommand extends ScalarCommand {
	private final String LOG_TAG = GetWOLMACCommand.class
			.getSimpleName();
	/**
	 * Null until a reply with macAddr sets it; nothing resets it afterwards.
	 */
	private String mMACAddress;
	
	public GetWOLMACCommand() {
		mMACAddress = null;
	}

	protected JSONObject createJSONMessage() {
		try {
			JSONObject jBase = super.createJSONMessage();
			if (!mFailed) {
				JSONObject jParam1 = new JSONObject();

				JSONArray jParams = new JSONArray();
				jParams.put(0, jParam1);

				addToRequest(jBase, GET_SYSTEM_INFO, jParams);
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
			try {
				// Check whether we got success
				if (mResponseJSON.has("error")) {
					// We got an error response
					Logger.v(LOG_TAG, "onSuccess: Got error");
					mCallback.onSuccess(Boolean.FALSE);
					return;
				} else if (mResponseJSON.has("result")) {
					JSONArray jRes = mResponseJSON.getJSONArray("result");
					if (null != jRes) {
						// An empty result array makes getJSONObject throw, which reaches the catch
						// and is reported as a failure rather than FALSE.
						JSONObject res = jRes.getJSONObject(0);
						if (null != res) {
							if (res.has("macAddr")) {
								mMACAddress = res.getString("macAddr");
								Logger.v(LOG_TAG, "onSuccess: getNetworkSettings SUCCESS!");
								mCallback.onSuccess(Boolean.TRUE);
								return;
							}
						}
					}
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

	/**
	 * Call this after the callback reports TRUE; before that it returns null.
	 */
	public String getMACAddress() {
		return mMACAddress;
	}

}
