package tv.belsario.model.controllers.devices.implementations;

import java.util.HashMap;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.IAppConnectionController;
import tv.belsario.model.controllers.services.sync.implementations.sendertester.SenderTestSyncClient;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.BelsarioError;

/**
 * Controller for the sender test: there is no app to launch, so launchAndConnect only joins the
 * sync channel of the local device with a SenderTestSyncClient. Unless the cloud config gives the
 * local device's channel, the channel is named after the app id, so a test harness that knows the
 * app id can reach it.
 */
public class SenderTestClient extends DeviceController {

    public SenderTestClient() {
        super(DeviceInstance.getLocalDevice());
        mSyncVideoClient = new SenderTestSyncClient();
    }

    @Override
    public void launchAndConnect(HashMap<String, String> launchParams, boolean reconnect, final IAppConnectionController.IAppConnectionCallback callback) {
        connectToSync(getSyncChannelConfig(), reconnect, new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionSuccess() {
                callback.onConnectionSuccess();
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                callback.onConnectionFailure(error);
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                callback.onDisconnection(error);
            }
        });
    }

    @Override
    protected SyncChannelConfig getDefaultSyncChannelConfig() {
        return SyncChannelConfigFactory.createPubnubChannelConfig("app_id");
    }
}
