/*
 * Base class for commands that post one JSON request to the device and report a Boolean through an
 * ICommandCallback. action stores the callback, builds the headers with createHeader and the body
 * with createJSONMessage. It then posts both through AsyncHttp with a handler that forwards to
 * onSuccessResponse or onFailureResponse. Subclasses override these hooks, call super first and go
 * on only while mFailed is false, since notifyFailure sets that flag. The chained setters supply
 * the request URL, plus the cookie or app id where needed, before the command runs.
 */
package tv.belsario.model.controllers.services.sonyscalarweb;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Object that handles commands sent to device according to ScalarWeb API
 *
 */
public class ScalarCommand extends Command<Boolean> {
	private final String LOG_TAG = ScalarCommand.class.getSimpleName();

	static final String ERROR_MSG_INCORRECT_APP_ID = "App does not exist!";
	static final String ERROR_MSG_AUTH_COOKIE_NULL = "Null auth cookie";
	static final String ERROR_MSG_UNEXPECTED_STATUS_CODE = "Unexpected success code";

	// JSON keys
	static final String CLIENT_ID = "clientid";
	static final String NICKNAME = "nickname";
	static final String FUNCTION = "function";
	static final String VALUE = "value";
	static final String LEVEL = "level";

	static final String METHOD = "method";
	static final String PARAMS = "params";
	static final String COOKIE = "cookie";
	static final String ID = "id";
	static final String VERSION = "version";
	static final String URI = "uri";
	static final String DATA = "data";
	
	// General Strings
	static final String APPLICATION_JSON = "application/json";
	static final String ACTION_REGISTER = "actRegister";
	static final String SET_ACTIVE_APP = "setActiveApp";
	static final String GET_SYSTEM_INFO = "getSystemInformation";
	static final String GET_NETWORK_SETTINGS = "getNetworkSettings";
	static final String SET_WOL_MODE = "setWolMode";
	static final String GET_WOL_MODE = "getWolMode";
	static final String TERMINATE_APPS = "terminateApps";
	static final String GET_PLAYING_CONTENT_INFO = "getPlayingContentInfo";

	static final String BELSARIO_CLIENT_ID = "Belsario Remote";
	static final String BELSARIO_NICK_NAME = "Belsario Remote";
	/**
	 * Shared across all instances and increased on each construction, so commands created one
	 * after another get ids 1, 2, 3 and so on.
	 */
	static int idCounter = 1;

	/**
	 * Id put into the request body by createJSONMessage and required back unchanged in the reply.
	 */
	int myID;
	/**
	 * Set by notifyFailure and reset at the start of action; later steps and subclass handlers
	 * check it so they stop once a failure has been reported.
	 */
	boolean mFailed;

	ICommandCallback<Boolean> mCallback;

	String mAppID;
	/**
	 * Holds only the auth field extracted by getCookieFromHeader;
	 * constructSonyRequestHeaderWithAuth sends it under the cookie header key.
	 */
	String mAuthCookie;
	String mRequestURL;
	
	// Response info
	String mResponseString;
	/**
	 * Parsed reply, set by onSuccessResponse when the status is 200 and the body parses;
	 * subclasses read it only after the base checks pass.
	 */
	JSONObject mResponseJSON;

	/**
	 * Text of the last failure response body, or null when none came.
	 */
	String mError;

	public ScalarCommand() {
		// Set the correct value of ID
		myID = ScalarCommand.idCounter++;
	}

	public ScalarCommand setCookie(String cookie) {
		mAuthCookie = cookie;
		return this;
	}

	public ScalarCommand setAppID(String appID) {
		mAppID = appID;
		return this;
	};

	public ScalarCommand setRequestURL(String url) {
		mRequestURL = url;
		return this;
	}

	protected void action(ICommandCallback<Boolean> callback) {
		mCallback = callback;
		// Cleared first so a command that failed before can run again. The callback is stored
		// before building so that failures during building reach it.
		mFailed = false;

		HashMap<String, String> headers = createHeader();

		// Either builder may call notifyFailure, for instance when no cookie is set. Returning
		// here sends no request, and the callback has already received the failure.
		if (mFailed)
			return;

		JSONObject jsonObject = createJSONMessage();

		if (mFailed)
			return;

		Logger.v(LOG_TAG, "Action: sending message =" + jsonObject.toString());

		AsyncHttpResponseHandler onSuccessHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				ScalarCommand.this.onSuccessResponse(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				ScalarCommand.this.onFailureResponse(statusCode, headers, errorResponse, e);
			}
		};

		// The reply arrives later through the handler above, so the outcome is only known once
		// onSuccessResponse or onFailureResponse runs.
		AsyncHttp.getInstance().postJSON(mRequestURL, headers, jsonObject, onSuccessHandler);
	}

	void notifyFailure(Throwable e) {
		mFailed = true;
		if (null != mCallback) {
			// Every failure is reported with the code COMMAND_FAILED and the throwable's localized
			// message.
			mCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
		}
	}

	protected HashMap<String, String> createHeader() {
		// The default headers require the auth cookie; commands used before pairing override this.
		return constructSonyRequestHeaderWithAuth();
	}

	protected JSONObject createJSONMessage() {
		JSONObject jBase = new JSONObject();
		try {
			// Every body starts with the id; subclasses add method, params and version through
			// addToRequest.
			jBase.put(ID, myID);
		} catch (JSONException e) {
			Logger.w(LOG_TAG, "JSONException = " + e.toString());
			notifyFailure(e);
			return null;
		}
		return jBase;
	}

	public void onSuccessResponse(int statusCode, Header[] headers,
			byte[] response) {

		mResponseString = null;
		if (null != response) {
			mResponseString = new String(response);
			Logger.v(LOG_TAG, "onSuccess: response = " + mResponseString);
		}
		Logger.v(LOG_TAG, "onSuccess: status code = " + statusCode);
		for (Header h : headers) {
			Logger.v(LOG_TAG, "onSuccess: header name=" + h.getName()
					+ " value=" + h.getValue());
		}

		// A 200 status with a null body, or any other status delivered as success, fails with a
		// message such as "Unexpected success code : 204".
		if (HttpURLConnection.HTTP_OK == statusCode && null != mResponseString) {

			try {
				mResponseJSON = new JSONObject(mResponseString);

				if (!mResponseJSON.has(ID)) {
					Logger.v(LOG_TAG, "Did not find ID key in response!");
					notifyFailure(new Exception("No ID"));
					return;
				}

				// A reply with a different id belongs to another request and is rejected, so
				// subclasses never read a response meant for another command.
				if (myID != mResponseJSON.getInt(ID)) {
					Logger.v(LOG_TAG,
							"Did not find correct ID value in response!");
					notifyFailure(new Exception("Wrong ID"));
					return;
				}
				// Defer this logic to child classes
			} catch (JSONException e) {
				// Handle JSON Exception
				notifyFailure(e);
				return;
			}
		} else {
			notifyFailure(new Exception(String.format("%s : %d",
					ERROR_MSG_UNEXPECTED_STATUS_CODE, statusCode)));
		}
	}

	public void onFailureResponse(int statusCode, Header[] headers,
			byte[] errorResponse, Throwable e) {

		Logger.v(LOG_TAG, "onFailure: status code = " + statusCode);
		if (null != headers) {
			for (Header h : headers) {
				Logger.v(LOG_TAG, "onFailure: header name=" + h.getName()
						+ " value=" + h.getValue());
			}
		}

		// This method never calls the callback; each subclass decides, using mError, whether the
		// failure means FALSE or an error.
		mError = null;
		if (null != errorResponse) {
			mError = new String(errorResponse);
			Logger.v(LOG_TAG, "onFailure: error = " + mError);
		}
	}

	protected HashMap<String, String> constructSonyRequestHeaderWithAuth() {
		// Without a cookie this fails the command and returns null; action sees mFailed and stops
		// before createJSONMessage.
		if (null == mAuthCookie) {
			Logger.v(LOG_TAG, "No cookie to set in header!");
			notifyFailure(new Exception(ERROR_MSG_AUTH_COOKIE_NULL));
			return null;
		}

		// Use the JSON version, and add the AUTH COOKIE
		HashMap<String, String> headers = constructSonyRequestHeaderForJSON();
		headers.put(COOKIE, mAuthCookie);

		return headers;
	}

	protected HashMap<String, String> constructSonyRequestHeaderForJSON() {
		HashMap<String, String> headers = new HashMap<>();
		headers.put("Content-Type", APPLICATION_JSON);
		return headers;
	}

	protected JSONObject addToRequest(JSONObject jBase, String requestName,
			JSONArray jParams) {
		try {

			if (null == requestName) {
				requestName = "";
			}

			// A null name becomes an empty method and null params an empty array, so the body
			// always holds method, params and version, e.g.
			// {"id":3,"method":"getPlayingContentInfo","params":[],"version":"1.0"}.
			if (null == jParams) {
				jParams = new JSONArray();
			}

			jBase.put(METHOD, requestName);
			jBase.put(PARAMS, jParams);
			jBase.put(VERSION, "1.0");
		} catch (JSONException e) {
			e.printStackTrace();
			notifyFailure(e);
		}

		return jBase;
	}

	// Returns the field starting with "auth" from a Set-Cookie header value
	protected String getCookieFromHeader(String cookieSetString) {
		String retCookie = null;
		
		// Split on ";" and pick the auth field
		String[] cookies = cookieSetString.split(";");
		// The split parts keep their leading spaces, so only a part that begins exactly with auth,
		// like the first one in "auth=abc; Path=/", is returned. Without a match the result is
		// null.
		for (String cookie: cookies) {
			if (cookie.startsWith("auth")) {
				retCookie = cookie;
				Logger.v(LOG_TAG, "Found auth cookie");
				break;
			}
		}
		return retCookie;
	}

}
