/*
 * Launches an app on an ECP device by POSTing to the launch path for its app id, carrying any
 * launch parameters. The HTTP outcome is mapped to the Command callback. A 2xx response gives
 * onSuccess(true), and anything else gives a GENERIC_ERROR failure.
 */
package tv.belsario.model.controllers.services.ecp;

import java.util.Map;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ECPLaunchAppCommand extends Command {
    /**
     * The location is put first with no separator, so it has to end in a slash. A location ending
     * in / with app id 12 gives that location followed by launch/12.
     */
    private static final String URL_SCHEME = "%slaunch/%s";
    // %s -> location, %s -> appId

    private String mAppId;
    private String mLocation;
    /**
     * Forwarded unchanged from ECPController.cmdLaunchApp and sent as the POST parameters.
     */
    private Map<String, String> mParams;

    public ECPLaunchAppCommand(String appId, String location, Map<String, String> params) {
        mAppId = appId;
        mLocation = location;
        mParams = params;
    }

    @Override
    protected void action(final ICommandCallback callback) {
        String url = String.format(URL_SCHEME, mLocation, mAppId);
        Logger.d(LOG_TAG, "launchAppUrl =" + url);

        AsyncHttp.getInstance().post(url, mParams, new AsyncHttpResponseHandler() {
            // Responses outside 200 to 299, including 300 itself, are turned into a failure even
            // though the request got through.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                // NOTE : If we reach here it means the basic command was delivered to receiver
                if(statusCode >= 200 && statusCode < 300) {
                    Logger.d(ECPLaunchAppCommand.this.LOG_TAG, "Success launching app");
                    callback.onSuccess(true);
                } else {
                    Logger.w(ECPLaunchAppCommand.this.LOG_TAG, "Failed launching app (got success but status > 300)");
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "ECP error launching app"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // NOTE : If we reach here it means we cannot send commands to receiver
                // (Bad service instance or unroutable)
                Logger.w(ECPLaunchAppCommand.this.LOG_TAG, "Failed launching app");
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "ECP error launching app"));
            }
        });
    }
}
