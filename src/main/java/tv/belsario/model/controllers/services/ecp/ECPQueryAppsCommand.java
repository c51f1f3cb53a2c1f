/*
 * Checks whether one app id is installed on an ECP device by fetching the device's app list and
 * running the XML through ECPAppListParser. The parser's mFound flag is read once the response has
 * been handled and becomes the Boolean passed to onSuccess. An absent app is therefore a success
 * with false, not a failure.
 */
package tv.belsario.model.controllers.services.ecp;

import tv.belsario.model.types.services.SSDPServiceInstance;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ECPQueryAppsCommand extends Command {
    private SSDPServiceInstance ecpServiceInstance;

    private String ecpAppId;

    /**
     * Construct a ECPQueryAppsCommand cmd
     *
     * @param ecpServiceInstance SSDP service
     * @param ecpAppId ECP id of the app to look for
     */
    public ECPQueryAppsCommand(SSDPServiceInstance ecpServiceInstance, String ecpAppId) {
        this.ecpServiceInstance = ecpServiceInstance;
        this.ecpAppId = ecpAppId;
    }

    @Override
    protected void action(final ICommandCallback callback) {
        // A missing app id, service or control URL fails at once with BAD_ARGS and sends no
        // request. The check runs on every call to action.
        if (null == ecpAppId || null == ecpServiceInstance || null == ecpServiceInstance.mControlURL) {
            callback.onFailure(BelsarioError.newError("BAD_ARGS", "ECP service or appId is null"));
            return;
        }


        // Declare the ECP App List Parser for the XML response
        final ECPAppListParser ecpAppListParser = new ECPAppListParser(ecpAppId);

        // Fetch the URL
        String url = ecpServiceInstance.mControlURL + ECPController.CMD_QUERY_APPS;

        Logger.v(LOG_TAG, "Querying for app url " + url);
        AsyncHttp.getInstance().get(url, new AsyncXMLHttpResponseHandler<ECPAppListParser>(ecpAppListParser) {

            @Override
            public void onSuccess(int statusCode, Header[] headers) {
                Logger.d(ECPQueryAppsCommand.this.LOG_TAG, "Success: app with id " + ECPQueryAppsCommand.this.ecpAppId + " installed? " + ecpAppListParser.mFound);
                callback.onSuccess(ecpAppListParser.mFound);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e) {
                Logger.w(ECPQueryAppsCommand.this.LOG_TAG, "Failed query apps command");
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Unknown ECP error check if app is available"));
            }
        });
    }
}
