package tv.belsario.model.controllers.services.rendezvous;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Cloud rendezvous: before a launch, tells the service which app (and applet) the device should
 * load, so the screen app can look it up by device id once it starts. The service URL is the
 * system property belsario.rsvp.url when set (e.g. a local stand-in).
 */
public class RSVP {

    private static final String LOG_TAG = RSVP.class.getSimpleName();
    private static final String DEFAULT_URL = "https://rsvp.belsario.tv/v1/rsvp";
    private static final String URL_PROPERTY = "belsario.rsvp.url";

    /**
     * POSTs {"app_id", "applet_id", "device_type", "device_id"} (null values left out); success
     * is a 2xx answer.
     */
    public void cmdSetRSVP(String appId, String appletId, String deviceType, String deviceId,
                           final ICommandCallback<Boolean> callback) {
        JSONObject rsvp = new JSONObject();
        try {
            rsvp.put("app_id", appId);
            rsvp.put("applet_id", appletId);
            rsvp.put("device_type", deviceType);
            rsvp.put("device_id", deviceId);
        } catch (JSONException e) {
            callback.onFailure(BelsarioError.newError("JSON_ERROR", e.getMessage()));
            return;
        }
        String url = System.getProperty(URL_PROPERTY, DEFAULT_URL);
        Logger.v(LOG_TAG, "Setting RSVP at " + url + ": " + rsvp);
        AsyncHttp.getInstance().postJSON(url, null, rsvp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                callback.onSuccess(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "RSVP failed: " + statusCode + " " + error));
            }
        });
    }
}
