/*
 * Launches a Google Cast receiver application by its store ID, with a flag for Android receiver
 * compatibility, and reports the cast session ID as the String result. It uses the GoogleApiClient
 * from GoogleCastFacade. A missing or disconnected client makes the callback fail at once with
 * GENERIC_ERROR. Otherwise the launch options are built and sent with the launch request, and the
 * outcome arrives later through a ResultCallback.
 */
package tv.belsario.model.controllers.services.googlecast;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class GCLaunchAppCommand extends Command<String> {
    /**
     * Receiver application ID passed to Cast.CastApi.launchApplication; it is set only in the
     * constructor.
     */
    private String mAppStoreID;
    /**
     * Copied into LaunchOptions through setAndroidReceiverCompatible; the false default is always
     * replaced by the constructor argument.
     */
    private boolean mIsAndroidReceiverCompatible = false;

    public GCLaunchAppCommand(String appStoreID, boolean isAndroidReceiverCompatible) {
        mAppStoreID = appStoreID;
        mIsAndroidReceiverCompatible = isAndroidReceiverCompatible;
    }

    @Override
    protected void action(final ICommandCallback callback) {
        GoogleApiClient googleApiClient = GoogleCastFacade.getInstance().getGoogleApiClient();
        // These precondition failures return before any Cast call, so no launch request is sent
        // without a connected client.
        if (null == googleApiClient) {
            Logger.w(LOG_TAG, "Trying to launch Google Cast App when GoogleApiClient is null!");
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "GoogleApiClient is null"));
            return;
        }
        if (!googleApiClient.isConnected()) {
            Logger.w(LOG_TAG, "Trying to launch Google Cast App when GoogleApiClient is not connected!");
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "GoogleApiClient is not connected"));
            return;
        }

        Logger.d(LOG_TAG, "Launching app with appStoreID=" + mAppStoreID + "appType " + mIsAndroidReceiverCompatible );
        // A new LaunchOptions is built on every action call from the stored flag, so the same
        // command object can be run again with the same options.
        LaunchOptions launchOptions = new LaunchOptions.Builder()
                .setAndroidReceiverCompatible(mIsAndroidReceiverCompatible)
                .build();
        // Returns at once after the callback is registered; success or failure comes back
        // asynchronously through onResult.
        Cast.CastApi.launchApplication(googleApiClient, mAppStoreID, launchOptions)
            .setResultCallback(
                new ResultCallback<Cast.ApplicationConnectionResult>() {
                    @Override
                    public void onResult(Cast.ApplicationConnectionResult result) {
                        Status status = result.getStatus();
                        // Only the session ID is forwarded on success; wasLaunched, the
                        // application status and the metadata go only to the debug log.
                        if (status.isSuccess()) {
                            ApplicationMetadata applicationMetadata = result.getApplicationMetadata();
                            String sessionId = result.getSessionId();
                            String applicationStatus = result.getApplicationStatus();
                            boolean wasLaunched = result.getWasLaunched();
                            Logger.d(LOG_TAG, "Received sessionID ="
                                     + sessionId
                                    + " wasLaunched=" + wasLaunched
                                    + " appStatus=" + applicationStatus
                                    + " appData=" + applicationMetadata.toString());
                            if (null != callback) {
                                callback.onSuccess(sessionId);
                            }
                        } else {
                            // An empty message is the fallback when the result or its status is
                            // null, and it is wrapped in a COMMAND_FAILED error.
                            String statusMessage = "";
                            if ( (null != result) && (null != result.getStatus()) ) {
                                statusMessage = result.getStatus().getStatusMessage();
                            }
                            Logger.e(LOG_TAG, "error launching app: error = " + statusMessage );
                            if (null != callback) {
                                callback.onFailure(BelsarioError.newError("COMMAND_FAILED", statusMessage));
                            }
                        }

                    }
                }
        );
    }

}
