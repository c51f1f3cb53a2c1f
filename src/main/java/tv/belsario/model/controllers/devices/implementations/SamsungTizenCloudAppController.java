/*
 * Controls a Samsung Tizen cloud web app through a single MSF controller built from the device's
 * SAMSUNG_MSF service and app store id. The running state comes from the MSF web-app check, and
 * the installed state is always reported as true. launchApp sends only the device's unique id to
 * the web-app launch and reports through the callback passed in, without storing it. A WebSocket
 * metrics listener is forwarded to the MSF controller.
 */
package tv.belsario.model.controllers.devices.implementations;

import androidx.annotation.NonNull;

import java.util.HashMap;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.IAppConnectionController;
import tv.belsario.model.controllers.devices.base.WebSocketMetricsSubscriber;
import tv.belsario.model.controllers.services.common.wsprocessor.WebSocketMetricsListener;
import tv.belsario.model.controllers.services.samsungmsf.MSFController;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.services.MSFServiceInstance;
import tv.belsario.model.types.services.ServiceType;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SamsungTizenCloudAppController extends DeviceController implements WebSocketMetricsSubscriber
{
    private static final String LOG_TAG = SamsungTizenCloudAppController.class.getSimpleName();

    private MSFController mMSFController;

    public SamsungTizenCloudAppController(DeviceInstance deviceInstance)
    {
        super(deviceInstance);

        String appStoreId = deviceInstance.getDeviceType().getDeviceConfig().mAppStoreId;

        mMSFController = new MSFController(appStoreId,(MSFServiceInstance) deviceInstance.mServices.get(ServiceType.SAMSUNG_MSF));
    }

    @Override
    public int getResponsivenessCheckLevel() {
        return 2;
    }

    @Override
    public void isAppRunning(ICommandCallback<Boolean> callback) {
        mMSFController.cmdIsWebAppRunning(callback);
    }

    @Override
    public void isAppInstalled(ICommandCallback<Boolean> callback) {
        // Cloud app install status is not checked; it is reported as installed
        callback.onSuccess(true);
    }

    @Override
    public SyncChannelConfig getDefaultSyncChannelConfig() {
        return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
    }

    @Override
    public boolean launchApp(HashMap<String, String> params, final boolean reconnect, final IAppConnectionController.IAppConnectionCallback callback)
    {
        // The caller's params and the reconnect flag are not read. A fresh map carrying only
        // 'deviceid' is sent, so a launch is attempted even when reconnecting.
        HashMap<String, String> msfParams = new HashMap<>();
        msfParams.put("deviceid", mDeviceInstance.mBelsarioUniqueDeviceID);
        mMSFController.cmdLaunchWebApp(msfParams, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isLaunched) {
                Logger.v(LOG_TAG, "App launched, waiting for hello rsp");
                // Connection success is reported as soon as the launch command succeeds. Both
                // branches check the callback for null before calling it.
                if (null != callback) {
                    callback.onConnectionSuccess();
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(LOG_TAG, "Could not launch app!");

                if (null != callback) {
                    callback.onConnectionFailure(error);
                }
            }
        });

        // Returns true immediately, and the launch outcome is reported asynchronously.
        return true;
    }

    // Handler to get notified on change in Web socket metrics

    @Override
    public void setListener(@NonNull WebSocketMetricsListener wsMetricsListener) {
        // The MSF controller owns the WebSocket, so the listener is handed straight to it.
        mMSFController.setListener(wsMetricsListener);
    }

}
