package tv.belsario.model.controllers.services.ecp;

import android.net.Uri;

import tv.belsario.model.types.services.SSDPServiceInstance;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Fetches the device-info XML. The parser writes the values it recognises into the given service
 * instance, and the callback only ever carries true.
 */
public class ECPDeviceInfoCommand extends Command {

    private SSDPServiceInstance ecp;

    /**
     * Construct a DeviceInfoCommand
     * 
     * @param ecpServiceInstance SSDP service
     */
    public ECPDeviceInfoCommand(SSDPServiceInstance ecpServiceInstance) {
       ecp = ecpServiceInstance;
    }

    /**
     * Perform the specific command action
     */
    @Override
    protected void action(final ICommandCallback callback) {
        ECPDeviceInfoXmlParser ecpDeviceInfoXmlParser = new ECPDeviceInfoXmlParser(ecp);

        Uri androidUri = Uri.parse(ecp.mControlURL);
        Uri.Builder builder = androidUri.buildUpon();
        String path = "/query/device-info";
        builder.path(path);
        androidUri = builder.build();

        AsyncHttp.getInstance().get(androidUri.toString(), new AsyncXMLHttpResponseHandler<ECPDeviceInfoXmlParser>(ecpDeviceInfoXmlParser) {
            // The status code is not examined. Reaching this handler counts as success.
            @Override
            public void onSuccess(int statusCode, Header[] headers) {
                Logger.d(ECPDeviceInfoCommand.this.LOG_TAG, "Success getting deviceinfo");

                // NOTE : If we reach here it means the basic command was delivered to receiver
                callback.onSuccess(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e) {
                Logger.w(ECPDeviceInfoCommand.this.LOG_TAG, "Failed getting deviceinfo");

                // NOTE : If we reach here it means we cannot send commands to receiver
                // (Bad service instance or unroutable)
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "ECPDeviceInfoCommand failed"));
            }
        });
    }
}
