/*
 * Controls a Samsung Tizen installed app through one MSF controller built from the device's
 * SAMSUNG_MSF service and app store id. The running and installed checks, the app store launch and
 * install polling pass straight through to MSF. Install confirmation and cancellation do nothing,
 * and canConfirmAppInstall reports false. launchApp adds the device's unique id to the params and
 * checks whether the installed app is running. It calls launch when the app is not running or the
 * check fails, and launch reports through the stored connection callback.
 */
package tv.belsario.model.controllers.devices.implementations;

import androidx.annotation.NonNull;

import java.util.HashMap;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.IAppConnectionController;
import tv.belsario.model.controllers.devices.base.WebSocketMetricsSubscriber;
import tv.belsario.model.controllers.services.common.wsprocessor.WebSocketMetricsListener;
import tv.belsario.model.controllers.services.samsungmsf.MSFController;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.services.MSFServiceInstance;
import tv.belsario.model.types.services.ServiceType;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SamsungTizenInstalledAppController extends DeviceController implements WebSocketMetricsSubscriber
{
    private static final String LOG_TAG = SamsungTizenInstalledAppController.class.getSimpleName();

    private MSFController mMSFController;
    private ScreenDeviceConfig mScreenDeviceConfig;

    /**
     * Set by each launchApp and read by the callbacks in launch. It is not cleared after
     * reporting, so it keeps the most recent caller's callback.
     */
    private IAppConnectionController.IAppConnectionCallback mConnectionCallback;

    public SamsungTizenInstalledAppController(DeviceInstance deviceInstance)
    {
        super(deviceInstance);

        mScreenDeviceConfig = deviceInstance.getDeviceType().getDeviceConfig();

        // Comes from the same config as mScreenDeviceConfig, and its app store id is used as the
        // MSF application id.
        String applicationId = deviceInstance.getDeviceType().getDeviceConfig().mAppStoreId;

        mMSFController = new MSFController(applicationId,(MSFServiceInstance) deviceInstance.mServices.get(ServiceType.SAMSUNG_MSF));
    }

    @Override
    public int getResponsivenessCheckLevel() {
        return 1;
    }

    @Override
    public void isAppRunning(ICommandCallback<Boolean> callback) {
        mMSFController.cmdIsInstalledAppRunning(callback);
    }

    @Override
    public void isAppInstalled(ICommandCallback<Boolean> callback) {
        mMSFController.cmdIsAppAvailable(callback);
    }

    // App Store related

    @Override
    public boolean canLaunchAppStore() {
        // Reads the flag at 'controllerInfo.canLaunchAppStore' from the device config JSON, with
        // true passed as the default.
        return JSONReader.getBoolean(mScreenDeviceConfig.mJson, "controllerInfo.canLaunchAppStore", true);
    }

    @Override
    public void launchAppStore(ICommandCallback<Boolean> callback) {
        mMSFController.cmdLaunchAppStore(callback);
    }

    @Override
    public boolean canConfirmAppInstall() {
        // Reports false, in line with confirmAppInstall doing nothing.
        return false;
    }

    @Override
    public void confirmAppInstall(ICommandCallback<Boolean> callback) {
        // not supported
    }

    @Override
    public void pollAppInstalled(final ICommandCallback<Boolean> callback) {
        Logger.v(LOG_TAG, "Polling for app install success");
        mMSFController.cmdPollAppInstalled(callback);
    }

    @Override
    public void cancelAppInstall(ICommandCallback<Boolean> callback) {
        // not supported
    }

    @Override
    public boolean launchApp(HashMap<String, String> params, final boolean reconnect, final IAppConnectionController.IAppConnectionCallback callback)
    {
        mConnectionCallback = callback;

        // Set the device id param
        if (null == params) {
            params = new HashMap<>();
        }
        params.put("deviceid", mDeviceInstance.mBelsarioUniqueDeviceID);
        // Final reference so the anonymous callback can use the map, which may have been replaced.
        final HashMap<String, String> launchParams = params;

        mMSFController.cmdIsInstalledAppRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isRunning) {
                if (isRunning) {
                    Logger.v(LOG_TAG, "App already running");
                    // An already running app is reported through the parameter callback directly,
                    // not through mConnectionCallback, and no launch happens.
                    callback.onConnectionSuccess();
                } else {
                    // With reconnect set, a stopped app is reported as an APP_NOT_RUNNING failure
                    // and no launch is attempted.
                    if (reconnect) {
                        // reconnect is set and we are not running, no need to launch
                        callback.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
                        return;
                    }
                    Logger.v(LOG_TAG, "App is not running, launching it...");
                    launch(launchParams);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                // A failed state check is not reported as a failure. The launch is tried anyway,
                // even when reconnect is set.
                Logger.v(LOG_TAG, "Failure on app state check, launching it...");

                launch(launchParams);
            }
        });

        // Returns true at once, and the results arrive through the callbacks.
        return true;
    }

    /**
     * Sends the params prepared by launchApp, including 'deviceid', to the MSF launch command and
     * reports the outcome through mConnectionCallback.
     */
    private void launch(HashMap<String,String> params) {
        // launch
        mMSFController.cmdLaunchApp(params, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isLaunched) {
                Logger.v(LOG_TAG, "App launch successful");
                if(null != mConnectionCallback) {
                    mConnectionCallback.onConnectionSuccess();
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(LOG_TAG, "App launch failed");

                if(null != mConnectionCallback) {
                    mConnectionCallback.onConnectionFailure(error);
                }
            }
        });
    }

    // Handler to get notified on change in Web socket metrics

    @Override
    public void setListener(@NonNull WebSocketMetricsListener wsMetricsListener) {
        mMSFController.setListener(wsMetricsListener);
    }

}
