/*
 * Talks to one app on a Samsung MSF service. REST calls answer whether the app is installed or
 * running, open its store page, and serve PollAppInstallDelegate, which polls through this
 * object's IPollAppInstallDelegator side. Launches are queued as commands on a WSProcessor bound
 * to the app's channel, and each command carries the caller's callback. All URLs are fixed in the
 * constructor from the service URL and app id. The processor is built with no listener;
 * setListener attaches one afterwards.
 */
package tv.belsario.model.controllers.services.samsungmsf;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONObject;

import tv.belsario.model.controllers.services.common.pollappinstall.IPollAppInstallDelegator;
import tv.belsario.model.controllers.services.common.pollappinstall.PollAppInstallDelegate;
import tv.belsario.model.controllers.services.common.wsprocessor.WSProcessor;
import tv.belsario.model.controllers.services.common.wsprocessor.WebSocketMetricsListener;
import tv.belsario.model.controllers.services.samsungmsf.commands.LaunchAppCommand;
import tv.belsario.model.controllers.services.samsungmsf.commands.LaunchWebAppCommand;
import tv.belsario.model.types.services.MSFServiceInstance;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Samsung MSF calls for one app. Status and app store go over REST on the service's base URI
 * (e.g. http://ip:8001/api/v2/): applications/<id> (GET: installed, "running"; PUT: open its
 * store page) and webapplication/ (GET: web app "running"); an HTTP 404 answers false. Launches
 * go as MSF commands over the WebSocket channel ws://ip:8001/api/v2/channels/<id>.
 */
public class MSFController implements IPollAppInstallDelegator {

    private static final String LOG_TAG = MSFController.class.getSimpleName();

    private final String mAppId;
    private final String mAppURL;
    private final String mWebAppURL;
    private final WSProcessor mWSProcessor;
    private final PollAppInstallDelegate mDelegate;

    public MSFController(String appId, MSFServiceInstance serviceInstance) {
        mAppId = appId;
        String base = serviceInstance.mServiceURL.endsWith("/") ? serviceInstance.mServiceURL : serviceInstance.mServiceURL + "/";
        mAppURL = base + "applications/" + appId;
        mWebAppURL = base + "webapplication/";
        mWSProcessor = new WSProcessor(URI.create(base.replaceFirst("^http", "ws") + "channels/" + Uri.encode(appId)), null);
        // The delegate gets this object before construction finishes and sees it only as an
        // IPollAppInstallDelegator, that is, cmdIsAppAvailable and getAppID.
        mDelegate = new PollAppInstallDelegate(this);
    }

    /**
     * Availability is just a 2xx on the app URL; the body is not read.
     */
    @Override
    public void cmdIsAppAvailable(ICommandCallback<Boolean> callback) {
        get(mAppURL, false, callback);
    }

    public void cmdIsInstalledAppRunning(ICommandCallback<Boolean> callback) {
        get(mAppURL, true, callback);
    }

    /**
     * Asks webapplication/, which carries no app id, so the answer is the running flag that
     * endpoint returns.
     */
    public void cmdIsWebAppRunning(ICommandCallback<Boolean> callback) {
        get(mWebAppURL, true, callback);
    }

    /**
     * Only adds the command to the WSProcessor; the result reaches callback through the command,
     * not through this method.
     */
    public void cmdLaunchApp(HashMap<String, String> params, ICommandCallback<Boolean> callback) {
        mWSProcessor.addCommand(new LaunchAppCommand(mAppId, params, callback));
    }

    public void cmdLaunchWebApp(HashMap<String, String> params, ICommandCallback<Boolean> callback) {
        mWSProcessor.addCommand(new LaunchWebAppCommand(mAppId, params, callback));
    }

    public void cmdLaunchAppStore(final ICommandCallback<Boolean> callback) {
        // PUTs an empty JSON object to the app URL. Any success status counts as the store opened,
        // and unlike the GETs below, a 404 is a failure here.
        AsyncHttp.getInstance().putJSON(mAppURL, null, new JSONObject(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                callback.onSuccess(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "App store launch failed: " + error));
            }
        }, false);
    }

    /**
     * Delegated whole to PollAppInstallDelegate, which checks availability through
     * cmdIsAppAvailable.
     */
    public void cmdPollAppInstalled(ICommandCallback<Boolean> callback) {
        mDelegate.cmdPollAppInstalled(callback);
    }

    @Override
    public String getAppID() {
        return mAppId;
    }

    public void setListener(@NonNull WebSocketMetricsListener listener) {
        mWSProcessor.setListener(listener);
    }

    /**
     * Answers true for a 2xx (or its "running" field when readRunning), false for a 404.
     */
    private void get(final String url, final boolean readRunning, final ICommandCallback<Boolean> callback) {
        AsyncHttp.getInstance().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                boolean result = true;
                // When only availability is asked, the body is ignored and the result stays true.
                if (readRunning) {
                    try {
                        // A null body parses as an empty object, and a missing running field gives
                        // false, so an empty answer reads as not running. Body text that is not a
                        // JSON object goes to the catch.
                        result = new JSONObject(null != body ? new String(body, StandardCharsets.UTF_8) : "{}").optBoolean("running");
                    } catch (Exception e) {
                        callback.onFailure(BelsarioError.newError("JSON_ERROR", "Bad MSF answer from " + url));
                        // Returns so the callback is not also told success after the failure.
                        return;
                    }
                }
                Logger.v(LOG_TAG, url + (readRunning ? " running = " : " available = ") + result);
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                // A 404 answers false instead of failing; every other failure status becomes
                // COMMAND_FAILED with the URL and the error.
                if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    callback.onSuccess(false);
                } else {
                    callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "MSF request failed: " + url + " " + error));
                }
            }
        });
    }
}
