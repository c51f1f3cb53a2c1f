package tv.belsario.model.controllers.devices.base;

import java.util.HashMap;

import tv.belsario.utils.BelsarioError;

/**
 * Launching the receiver app on a device and connecting to it.
 */
public interface IAppConnectionController {

    /**
     * Progress and result of a launchAndConnect call.
     */
    interface IAppConnectionCallback {

        void onConnectionSuccess();

        void onConnectionFailure(BelsarioError error);

        void onDisconnection(BelsarioError error);

        void onProgressUpdate(int step, String message, int total);
    }

    void launchAndConnect(HashMap<String, String> launchParams, boolean reconnect, IAppConnectionCallback appConnectionCallback);

    void disconnect(boolean shouldDeviceStopVideo, String reason);
}
