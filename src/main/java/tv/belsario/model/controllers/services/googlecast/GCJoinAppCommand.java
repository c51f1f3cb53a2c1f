/*
 * Joins a Google Cast receiver application by its store ID and reports the cast session ID as the
 * command's String result. It uses the GoogleApiClient held by GoogleCastFacade. That client must
 * exist and be connected; if not, the callback fails at once with GENERIC_ERROR and no Cast
 * request is sent. Otherwise the result of the join arrives later through a ResultCallback
 * registered on the pending result.
 */
package tv.belsario.model.controllers.services.googlecast;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class GCJoinAppCommand extends Command<String> {
    /**
     * Receiver application ID, set only by the constructor and passed as is to
     * Cast.CastApi.joinApplication.
     */
    private String mAppStoreID;

    public GCJoinAppCommand(String appStoreID) {
        mAppStoreID = appStoreID;
    }

    @Override
    protected void action(final ICommandCallback callback) {
        GoogleApiClient googleApiClient = GoogleCastFacade.getInstance().getGoogleApiClient();
        // The null and not-connected cases are checked separately so the GENERIC_ERROR message
        // says which precondition failed.
        if (null == googleApiClient) {
            Logger.w(LOG_TAG, "Trying to Join Google Cast App when GoogleApiClient is null!");
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "GoogleApiClient is null"));
            return;
        }
        if (!googleApiClient.isConnected()) {
            Logger.w(LOG_TAG, "Trying to Join Google Cast App when GoogleApiClient is not connected!");
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "GoogleApiClient is not connected"));
            return;
        }

        Logger.d(LOG_TAG, "Joining app with appStoreID=" + mAppStoreID);
        // joinApplication returns a pending result, so action returns as soon as the callback is
        // registered and the outcome is reported later.
        Cast.CastApi.joinApplication(googleApiClient, mAppStoreID /* application id */)
                .setResultCallback(
                        new ResultCallback<Cast.ApplicationConnectionResult>() {
                            @Override
                            public void onResult(Cast.ApplicationConnectionResult result) {
                                Status status = result.getStatus();
                                // On success only the session ID reaches the caller; the metadata,
                                // the application status and wasLaunched are used only in the
                                // debug log.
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
                                    // Falls back to an empty message when the result or its status
                                    // is null, so a COMMAND_FAILED error can still be built and
                                    // sent.
                                    String statusMessage = "";
                                    if ( (null != result) && (null != result.getStatus()) ) {
                                        statusMessage = result.getStatus().getStatusMessage();
                                    }
                                    Logger.e(LOG_TAG, "Error joining app: error = " + statusMessage );
                                    if (null != callback) {
                                        callback.onFailure(BelsarioError.newError("COMMAND_FAILED", statusMessage));
                                    }
                                }

                            }
                        }
                );
    }

}
