/*
 * Runs the receiving side of a sender test. It registers a sync message receiver on the test
 * client, connects the client and answers incoming messages. A get-video-info message starts a
 * SenderTestVideoInfo run for the GUID carried in the message, and the run's outcome (video info
 * or error) is sent back through the same sync client. A hello message is answered with a hello.
 * start must run before any message is handled; stop undoes it.
 */
package tv.belsario.core.sendertester;

import androidx.annotation.NonNull;

import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.devices.base.IAppConnectionController;
import tv.belsario.model.controllers.devices.implementations.SenderTestClient;
import tv.belsario.model.controllers.services.sync.implementations.sendertester.SenderTestSyncClient;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SenderTestGetVideoInfoMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SenderTestManager {

    private static final String LOG_TAG = "SenderTestManager";

    @NonNull
    private final SenderTestClient mSenderTestClient;

    @NonNull
    private SenderTestVideoInfo mSenderTestVideoInfo;

    public SenderTestManager() {
        mSenderTestClient = new SenderTestClient();
    }

    /**
     * The receiver is added only if the client already has a sync video client at this point;
     * nothing here adds it later, so a null field means no messages are handled even after
     * connecting.
     */
    public void start() {
        Logger.i(LOG_TAG, "Sender Test Manager started");
        if (null != mSenderTestClient.mSyncVideoClient) {
            mSenderTestClient.mSyncVideoClient.addReceiver(mSyncMessageReceiver);
        }
        // Connection events are only logged; success, failure and disconnection change no state
        // here.
        mSenderTestClient.launchAndConnect(null, false, new IAppConnectionController.IAppConnectionCallback() {
            @Override
            public void onProgressUpdate(int progressPercentage, String progressText, int milestone) {
                // Do nothing
            }

            @Override
            public void onConnectionSuccess() {
                Logger.i(LOG_TAG, "Connected to sender test client on channel: " + mSenderTestClient.getSyncChannelConfig().getChannelId());
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                Logger.i(LOG_TAG, "Connecting to sender test client failed. Error: " + error.getError());
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                Logger.i(LOG_TAG, "Disconnected from sender test client. Error: " + error.getError());
            }
        });
    }

    /**
     * Mirrors start: the receiver is removed before the sync connection is closed.
     */
    public void stop() {
        Logger.i(LOG_TAG, "Sender Test Manager stopped");
        if (null != mSenderTestClient.mSyncVideoClient) {
            mSenderTestClient.mSyncVideoClient.removeReceiver(mSyncMessageReceiver);
        }
        mSenderTestClient.disconnectFromSync();
    }

    // ---------------------------------------------------------------------------
    // Common - Receiver Functions
    // ---------------------------------------------------------------------------
    private SyncMessageEmitter.SyncMessageReceiver mSyncMessageReceiver = new SyncMessageEmitter.SyncMessageReceiver() {
        // Dispatches by message type, and messages of any other type are only logged. A null
        // message is logged as "null" and matches neither instanceof check.
        @Override
        public void onReceive(SyncMessage syncMessage) {
            Logger.v(LOG_TAG, "onReceive : sender test client received message = " + ((null != syncMessage) ? syncMessage.toString() : "null"));

            if (syncMessage instanceof SenderTestGetVideoInfoMessage) {
                executeGetVideoInfoTest((SenderTestGetVideoInfoMessage) syncMessage);
            } else if (syncMessage instanceof HelloMessage) {
                if (null != mSenderTestClient.mSyncVideoClient) {
                    mSenderTestClient.mSyncVideoClient.hello("rsp");
                }
            }
        }
    };

    /**
     * Each request replaces mSenderTestVideoInfo with a fresh run, and guid is captured so both
     * outcomes reply with the requested GUID. Success sends the filled VideoInfo with a null
     * error, and failure sends a null VideoInfo with the error. The cast requires the sync client
     * to be a SenderTestSyncClient.
     */
    private void executeGetVideoInfoTest(SenderTestGetVideoInfoMessage syncMessage) {
        final String guid = syncMessage.getParam();
        mSenderTestVideoInfo = new SenderTestVideoInfo(guid);
        mSenderTestVideoInfo.execute(new ICommandCallback<VideoInfo>() {
            @Override
            public void onSuccess(VideoInfo vInfo) {
                if (null != mSenderTestClient.mSyncVideoClient) {
                    ((SenderTestSyncClient) mSenderTestClient.mSyncVideoClient).sendGetVideoInfo(guid, vInfo, null);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                if (null != mSenderTestClient.mSyncVideoClient) {
                    ((SenderTestSyncClient) mSenderTestClient.mSyncVideoClient).sendGetVideoInfo(guid, null, error);
                }
            }
        });
    }

} // END class
