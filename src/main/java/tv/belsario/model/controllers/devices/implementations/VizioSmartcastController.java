/*
 * Drives a Vizio Smartcast TV through a SmartcastController built from the device's screen config
 * and its VIZIOCAST service. Pairing and launching go through that controller, while the running
 * and installed queries answer at once with fixed values. requiresPairing reads
 * controllerInfo.requiresPairing from the config JSON, defaulting to true, and its result is
 * passed into each launch. The null checks on the callback in launchApp let a caller launch
 * without listening for the outcome.
 */
package tv.belsario.model.controllers.devices.implementations;

import java.util.HashMap;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.IAppConnectionController;
import tv.belsario.model.controllers.services.smartcast.SmartcastController;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.services.ServiceInstance;
import tv.belsario.model.types.services.ServiceType;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class VizioSmartcastController extends DeviceController {

    private static final String LOG_TAG = VizioSmartcastController.class
            .getSimpleName();

    private ScreenDeviceConfig mScreenDeviceConfig;
    private SmartcastController mSmartcastController;

    public VizioSmartcastController(DeviceInstance deviceInstance) {
        super(deviceInstance);
        mScreenDeviceConfig = deviceInstance.getDeviceType().getDeviceConfig();
        // No cast is needed here; a missing VIZIOCAST entry passes null to the
        // SmartcastController.
        ServiceInstance vizioCastServiceInstance = deviceInstance.mServices
                .get(ServiceType.VIZIOCAST);
        mSmartcastController = new SmartcastController(mScreenDeviceConfig,
                vizioCastServiceInstance);
    }

    @Override
    public int getResponsivenessCheckLevel() {
        return 0;
    }

    /**
     * This query and the next two answer synchronously without contacting the TV: the app is not
     * running, no app is running, and the app is installed.
     */
    @Override
    public void isAppRunning(ICommandCallback<Boolean> callback) {
        // No-op
        callback.onSuccess(false);
    }

    @Override
    public void isAnyAppRunning(ICommandCallback<Boolean> callback) {
        // No-op
        callback.onSuccess(false);
    }

    @Override
    public void isAppInstalled(ICommandCallback<Boolean> callback) {
        // No-op
        callback.onSuccess(true);
    }

    @Override
    public boolean requiresPairing()
    {
        // A null config gives the same answer as a missing key, so pairing is required unless the
        // config explicitly sets the flag to false.
        if (null == mScreenDeviceConfig)
            return true;
        return JSONReader.getBoolean(mScreenDeviceConfig.mJson,
                "controllerInfo.requiresPairing", true);
    }

    @Override
    public int getNumberOfPairingDigits() {
        return 4;
    }

    @Override
    public void checkPairing(ICommandCallback<Boolean> callback) {
        mSmartcastController.cmdCheckAndStartPairing(callback);
    }

    @Override
    public void confirmPairing(String code, ICommandCallback<Boolean> callback) {
        mSmartcastController.cmdConfirmPairing(code, callback);

    }

    /**
     * Launches the app over Smartcast and declares success as soon as the launch
     * succeeds, without waiting for the sync client to connect.
     */
    @Override
    public boolean launchApp(HashMap<String, String> params, boolean reconnect,
            final IAppConnectionController.IAppConnectionCallback callback) {
        // Reconnecting counts as success right away, without contacting the TV; with a null
        // callback it just returns true.
        if (reconnect)
        {
        	if (null != callback)
                callback.onConnectionSuccess();
            return true;
        }
        // requiresPairing is evaluated again on every launch, so a change in the config JSON takes
        // effect on the next call.
        mSmartcastController.cmdAppLaunch(params, requiresPairing(),
                new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isAppLaunched) {
                        // A launch reported as false becomes a COMMAND_FAILED error, so false
                        // never counts as connected.
                        if (isAppLaunched) {
                            Logger.i(LOG_TAG, "App launched, waiting for hello rsp");
                            if (null != callback)
                                callback.onConnectionSuccess();
                        } else {
                            Logger.e(LOG_TAG, "App launch failed");
                            if (null != callback)
                                callback.onConnectionFailure(BelsarioError.newError("COMMAND_FAILED", "App launch failed"));
                        }
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        Logger.e(LOG_TAG, "Could not launch app!");
                        if (null != callback)
                            callback.onConnectionFailure(error);
                    }
                });
        return true;
    }
}
