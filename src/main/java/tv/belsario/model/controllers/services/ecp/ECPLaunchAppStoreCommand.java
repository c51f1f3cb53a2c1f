/*
 * Opens the device's channel store page for one app by POSTing with no body to the store launch
 * path, with the app id as contentID. A 2xx response gives onSuccess(true). Other status codes and
 * transport failures both give a GENERIC_ERROR failure, each with its own message.
 */
package tv.belsario.model.controllers.services.ecp;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ECPLaunchAppStoreCommand extends Command {

    private String mAppId;
    private String mLocation;

    public ECPLaunchAppStoreCommand(String appId, String location) {
        mAppId = appId;
        mLocation = location;
    }

    @Override
    protected void action(final ICommandCallback callback) {
        // Built by concatenation: the location ending in a slash, then launch/11?contentID=, then
        // the app id. App id 12 therefore gives the location followed by launch/11?contentID=12.
        String url = mLocation + ECPController.CMD_LAUNCH_CHANNEL_STORE + mAppId;

        Logger.v(LOG_TAG, "Launching Appstore " + url);
        // POST request with NULL body
        AsyncHttp.getInstance().post(url, null, new AsyncHttpResponseHandler() {
            // A status of exactly 300 already counts as failure, because the check's upper bound
            // excludes 300.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                // NOTE : If we reach here it means the basic command was delivered to receiver

                if(statusCode >= 200 && statusCode < 300) {
                    Logger.d(ECPLaunchAppStoreCommand.this.LOG_TAG, "Launching Appstore success");
                    callback.onSuccess(true);
                } else {
                    Logger.w(ECPLaunchAppStoreCommand.this.LOG_TAG, "Failed launching appstore (got success but status > 300)");
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "ECP error launching app store"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // NOTE : If we reach here it means we cannot send commands to receiver
                // (Bad service instance or unroutable)
                Logger.w(ECPLaunchAppStoreCommand.this.LOG_TAG, "Failed launching appstore");
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Unknown ECP error launching app store"));
            }
        });
    }
}
