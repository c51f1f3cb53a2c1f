/*
 * Checks whether the client is already registered with the device by sending an actRegister
 * request without any auth cookie. A success response with a Set-Cookie header stores the auth
 * field in mAuthCookie and reports TRUE. A 401 response whose body has this command's id and error
 * code 401 reports FALSE, meaning registration is still needed. Every other outcome goes to
 * notifyFailure.
 */
package tv.belsario.model.controllers.services.sonyscalarweb;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

public class CheckPairingScalarCommand extends ScalarCommand {
	private final String LOG_TAG = CheckPairingScalarCommand.class.getSimpleName();

	/**
	 * Overrides the base header so only Content-Type is sent; the base version calls notifyFailure
	 * when no cookie is set, which is the normal state before pairing.
	 */
	protected HashMap<String, String> createHeader() {
		return constructSonyRequestHeaderForJSON();
	}

	protected JSONObject createJSONMessage() {
		try {
			JSONObject jBase = super.createJSONMessage();
			if (!mFailed) {
				JSONObject jParam1 = new JSONObject();
				jParam1.put(CLIENT_ID, BELSARIO_CLIENT_ID);
				jParam1.put(NICKNAME, BELSARIO_NICK_NAME);
				jParam1.put(LEVEL, "private");

				JSONObject jWolParam1 = new JSONObject();
				jWolParam1.put(FUNCTION, "WOL");
				jWolParam1.put(VALUE, "no");

				JSONArray jParam2 = new JSONArray();
				jParam2.put(0, jWolParam1);

				// Params are a two-element array: the client object with level private, then an
				// array holding one WOL function set to no, e.g.
				// [{"clientid":...,"nickname":...,"level":"private"},[{"function":"WOL","value":"no"}]].
				JSONArray jParams = new JSONArray();
				jParams.put(0, jParam1);
				jParams.put(1, jParam2);

				addToRequest(jBase, ACTION_REGISTER, jParams);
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
			// Find the Set-Cookie header
			if (null != headers) {
				for (Header h : headers) {
					Logger.v(LOG_TAG, "header name=" + h.getName() + " value="
							+ h.getValue());
					if (h.getName()
							.equalsIgnoreCase("Set-Cookie")) {
						// Parse the cookie and keep it so that it can be
						// used for future requests
						mAuthCookie = getCookieFromHeader(h.getValue());
						Logger.v(LOG_TAG, "onSuccess: found AuthCookie");
						mCallback.onSuccess(Boolean.TRUE);
						return;
					}
				}
			}
			// Reached when headers are null or none is named Set-Cookie, so a 200 reply without a
			// cookie counts as a failure rather than FALSE.
			notifyFailure(new Exception("No Set-Cookie header"));
		}
	}

	public void onFailureResponse(int statusCode, Header[] headers,
			byte[] errorResponse, Throwable e) {
		super.onFailureResponse(statusCode, headers, errorResponse, e);
		if (!mFailed) {
			// The base class has already copied the error body into mError. Only a 401 with a body
			// is parsed for the id and error code; other statuses, or a 401 without a body, fail.
			if ((HttpURLConnection.HTTP_UNAUTHORIZED == statusCode) && (null != mError)) {
				try {
					JSONObject jResponse = new JSONObject(mError);
					Logger.v(LOG_TAG, "Error =" + mError);
					if (myID != jResponse.getInt(ID))
					{
						Logger.v(LOG_TAG, "Not our transaction ID!");
						notifyFailure(new Exception("Wrong ID"));
						return;
					}
					else
					{
						Logger.v(LOG_TAG, "Found my transaction ID!");
					}
					int error = jResponse.getJSONArray("error").getInt(0);
					if (HttpURLConnection.HTTP_UNAUTHORIZED != error) {
						Logger.v(LOG_TAG,
								"Didn't find error code 401 but got error="
										+ error);
						String errorMsg = "Unkown Error Code " + error;
						notifyFailure(new Exception(errorMsg));
						return;
					}
					else
					{
						Logger.v(LOG_TAG, "Found error code 401!");
					}
					mCallback.onSuccess(Boolean.FALSE);
				} catch (JSONException exception) {
					// Handle JSON Exception
					notifyFailure(exception);
				}
			} else {
				notifyFailure(new Exception("Request failed with status " + statusCode));
			}
		}
	}

}
