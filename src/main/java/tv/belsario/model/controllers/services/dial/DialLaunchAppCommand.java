/*
 * Launches a DIAL app by POSTing its launch parameters to the control URL with the app name
 * appended. Any 2xx reply is reported as success. Every other reply and any transport error is
 * reported as a failure carrying a generic error.
 */
package tv.belsario.model.controllers.services.dial;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

class DialLaunchAppCommand extends Command<Boolean> {

    private static final String URL_SCHEME = "%slaunch/%s";

    private String mLocation;

    private String  mDIALAppName;

    private Map<String, String> mLaunchParams;

    public DialLaunchAppCommand(String dialAppName, String location, Map<String, String> params) {
        mDIALAppName = dialAppName;
        mLocation = location;
        mLaunchParams = params;
    }

    @Override
    protected void action(final ICommandCallback<Boolean> commandCallback) {
        final String launchURL = Uri.parse(mLocation)
                .buildUpon()
                .appendEncodedPath(mDIALAppName)
                .build()
                .toString();

        Logger.v(LOG_TAG, "Launching app with DIAL URL: " + launchURL);
        // A null parameter map is replaced with an empty one so that the logging loop and postText
        // always get a map.
        if (null == mLaunchParams) {
            mLaunchParams = new HashMap<>();
            Logger.w(LOG_TAG, "Launch command params are empty");
        }
        for (Map.Entry<String, String> entry : mLaunchParams.entrySet()) {
            Logger.v(LOG_TAG, String.format("Launching app with param: %s = %s", entry.getKey(), String.valueOf(entry.getValue())));
        }

        AsyncHttp.getInstance().postText(launchURL, mLaunchParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Any code from 200 to 299, such as 201, counts as launched. Other codes reaching
                // this handler become a failure rather than onSuccess(false).
                if (statusCode >= 200 && statusCode < 300) {
                    Logger.d(LOG_TAG, "DIAL launch succeeded with statusCode=" + statusCode);
                    // command sent successfully
                    commandCallback.onSuccess(true);
                } else {
                    Logger.w(LOG_TAG, "DIAL launch failed (got success but status code > 300)");
                    commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Dial launch error unknown"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                  Throwable e) {

                // The status code goes only to the log; the error passed to the callback does not
                // include it.
                Logger.w(LOG_TAG, "DIAL launch failed with statusCode=" + statusCode);

                commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Dial launch error"));
            }
        });
    }
}
