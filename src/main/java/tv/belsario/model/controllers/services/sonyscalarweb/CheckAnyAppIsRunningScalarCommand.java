/*
 * Asks the device for its playing-content info and reports through the callback whether some web
 * app is running. createJSONMessage adds a getPlayingContentInfo request with empty params to the
 * id-only body built by the base class. onSuccessResponse lets the base class check the status and
 * id, then inspects only the first result entry.
 */
package tv.belsario.model.controllers.services.sonyscalarweb;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

public class CheckAnyAppIsRunningScalarCommand extends ScalarCommand {
	private final String LOG_TAG = CheckAnyAppIsRunningScalarCommand.class
			.getSimpleName();

	protected JSONObject createJSONMessage() {
		JSONObject jBase = super.createJSONMessage();
		if (!mFailed) {
			addToRequest(jBase, GET_PLAYING_CONTENT_INFO, null);
		}
		return jBase;
	}

	public void onSuccessResponse(int statusCode, Header[] headers,
			byte[] response) {
		super.onSuccessResponse(statusCode, headers, response);
		if (!mFailed) {
			try {
				// TRUE needs a first result entry whose source and uri are both "unknown". A
				// missing result key, missing fields or other values fall through to FALSE, and an
				// empty result array throws into the failure path.
				if (mResponseJSON.has("result")) {
					JSONObject jRes = mResponseJSON.getJSONArray("result").getJSONObject(0);
					if (jRes.has("source") && jRes.has("uri")) {
						String source = jRes.getString("source");
						String uri = jRes.getString("uri");
						if(source.equals("unknown") && uri.equals("unknown")) {
							Logger.v(LOG_TAG, "onSuccess: some web app is running!");
							mCallback.onSuccess(Boolean.TRUE);
							return;
						}
					}
				}
				Logger.v(LOG_TAG, "onSuccess: NO web app is running!");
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
