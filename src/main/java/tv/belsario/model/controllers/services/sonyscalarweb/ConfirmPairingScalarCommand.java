/*
 * Completes registration by resending the same actRegister request, now authenticated with the
 * pairing code the user entered. createHeader builds a Basic Authorization header from the code
 * and createJSONMessage builds the body. The response handlers report TRUE when a Set-Cookie auth
 * field is stored in mAuthCookie, and FALSE when the device rejects the code or a success reply
 * has no cookie. Anything else becomes a failure.
 */
package tv.belsario.model.controllers.services.sonyscalarweb;

import android.util.Base64;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

public class ConfirmPairingScalarCommand extends ScalarCommand {
	private final String LOG_TAG = ConfirmPairingScalarCommand.class.getSimpleName();
	/**
	 * Pairing code given to the constructor; it is used only when building the Authorization
	 * header.
	 */
	private String mPairingCode;

	public ConfirmPairingScalarCommand(String pairingCode) {
		mPairingCode = pairingCode;
	}

	protected HashMap<String, String> createHeader() {
		// The user name is empty, so the encoded text is a colon followed by the code. Code 1234
		// becomes ":1234", which encodes to OjEyMzQ= and is sent as "Basic OjEyMzQ=". NO_WRAP
		// keeps line breaks out of the encoded value, which must sit on a single header line.
		String pairingCodeWithBase64 = Base64.encodeToString((":" + mPairingCode).getBytes(),
				Base64.NO_WRAP);
		String pairingCodeAuthenticationHeader = "Basic " + pairingCodeWithBase64;
		Logger.v(LOG_TAG, "Created pairing authorization header");
		
		// Basic authorization with an empty user name and the pairing code as password
		HashMap<String, String> headers = new HashMap<>();
		// Unlike the base header, this map carries only Authorization, with no Content-Type or
		// cookie entry.
		headers.put("Authorization", pairingCodeAuthenticationHeader);
		return headers;
	}

	protected JSONObject createJSONMessage() {
		try {
			JSONObject jBase = super.createJSONMessage();
			if (!mFailed) {
				JSONObject jParam1 = new JSONObject();
				jParam1.put(CLIENT_ID, BELSARIO_CLIENT_ID);
				jParam1.put(NICKNAME, BELSARIO_NICK_NAME);
				jParam1.put(LEVEL, "private");

				JSONArray jParam2 = new JSONArray();
				JSONObject jWolParam1 = new JSONObject();
				jWolParam1.put(FUNCTION, "WOL");
				jWolParam1.put(VALUE, "no");
				jParam2.put(0, jWolParam1);

				// The body is the same as the pairing check's: the client object plus a one-entry
				// WOL array set to no.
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
		Logger.v(LOG_TAG, "Got success response");
		super.onSuccessResponse(statusCode, headers, response);
		if (!mFailed) {
			// Find the Set-Cookie header
			if (null != headers) {
				for (Header h : headers) {
					Logger.v(LOG_TAG, "header name=" + h.getName() + " value="
							+ h.getValue());
					if (h.getName()
							.equalsIgnoreCase("Set-Cookie")) {
						// Found the Set-Cookie header
						
						// Parse the cookie and keep it so that it can be
						// used for future requests
						mAuthCookie = getCookieFromHeader(h.getValue());
						Logger.v(LOG_TAG, "onSuccess: found AuthCookie");
						mCallback.onSuccess(Boolean.TRUE);
						return;
					}
				}
				
				// Got success but didn't find Set-Cookie header
				mCallback.onSuccess(Boolean.FALSE);
			}
		}
	}

	public void onFailureResponse(int statusCode, Header[] headers,
			byte[] errorResponse, Throwable e) {
		super.onFailureResponse(statusCode, headers, errorResponse, e);
		if (!mFailed) {
			if ((HttpURLConnection.HTTP_UNAUTHORIZED == statusCode)
					&& (null != mError)) {
				try {
					JSONObject jResponse = new JSONObject(mError);
					Logger.v(LOG_TAG, "Error =" + mError);
					// The error body must carry this command's own id; a reply that carries
					// another id fails with Wrong ID.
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
					// A matching 401 error code means the device rejected the pairing code and
					// yields FALSE. Any other code is a failure carrying that code, e.g. "Unkown
					// Error Code 403".
					if (HttpURLConnection.HTTP_UNAUTHORIZED != error) {
						Logger.v(LOG_TAG,
								"Didn't find error code 401 but got error="
										+ error);
						String errorMsg = "Unkown Error Code " + error;
						notifyFailure(new Exception(errorMsg));
					}
					else
					{
						Logger.v(LOG_TAG, "Found error code 401!");
						// Pairing was not confirmed
						mCallback.onSuccess(Boolean.FALSE);
					}

				} catch (JSONException exception) {
					// Handle JSON Exception
					notifyFailure(exception);
				}
			} else {
				// Non-401 statuses, or a 401 without a body, fail with the status in the message
				// and the original throwable as cause.
				notifyFailure(new Exception("Pairing confirmation failed, status=" + statusCode, e));
			}
		}
	}

}
