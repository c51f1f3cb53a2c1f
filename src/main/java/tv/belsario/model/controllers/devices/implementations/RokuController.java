/*
 * Controls a Roku device over two network services. ECP handles key presses, wakeup, the app store
 * and install polling, and DIAL handles app-running checks and app launch. Both service
 * controllers come from the device's discovered services and its screen config, or tests inject
 * them through the second constructor. launchApp checks the running state through isAppRunning,
 * wakes an already running app when the config asks for it, and launches through DIAL only when
 * needed. The outcome goes out through the stored connection callback. Which service answers
 * isAppInstalled, and whether wakeup happens, is read from the config manager on every call.
 */
package tv.belsario.model.controllers.devices.implementations;

import androidx.annotation.VisibleForTesting;

import java.util.HashMap;

import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.controllers.KeyCode;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.IAppConnectionController;
import tv.belsario.model.controllers.services.dial.DIALController;
import tv.belsario.model.controllers.services.ecp.ECPController;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.model.types.services.SSDPServiceInstance;
import tv.belsario.model.types.services.ServiceType;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class RokuController extends DeviceController
{
    // Private data members

    private static final String LOG_TAG = RokuController.class.getSimpleName();

    private ECPController mECPController;
    private DIALController mDIALController;
    private ScreenDeviceConfig mScreenDeviceConfig;

    /**
     * Holds the callback from the latest launchApp call until the running check or the DIAL launch
     * reports. It is set to null after reporting a success or failure, so each launch reports
     * through this field at most once. A second launchApp before the first finishes replaces it.
     */
    private IAppConnectionController.IAppConnectionCallback mConnectionCallback;

    public RokuController(DeviceInstance deviceInstance)
    {
        super(deviceInstance);

        mScreenDeviceConfig = deviceInstance.getDeviceType().getDeviceConfig();

        // The service map entries are cast to SSDPServiceInstance. The ECP controller gets the app
        // store id and the DIAL controller gets the DIAL app name, both from the same screen
        // config.
        mECPController = new ECPController(mScreenDeviceConfig.mAppStoreId, (SSDPServiceInstance) deviceInstance.mServices.get(ServiceType.ECP));
        mDIALController = new DIALController(mScreenDeviceConfig.mDialName, (SSDPServiceInstance) deviceInstance.mServices.get(ServiceType.DIAL));
    }

    /**
     * Lets tests supply their own ECP and DIAL controllers, while the screen config is still taken
     * from the device instance.
     */
    @VisibleForTesting
    public RokuController(DeviceInstance deviceInstance, ECPController ecpController, DIALController dialController) {
        super(deviceInstance);

        mScreenDeviceConfig = deviceInstance.getDeviceType().getDeviceConfig();
        mECPController = ecpController;
        mDIALController = dialController;
    }

    @Override
    public int getResponsivenessCheckLevel() {
        return 1;
    }

    @Override
    public void isAppRunning(ICommandCallback<Boolean> callback) {
        Logger.v(LOG_TAG, "isAppRunning invoked");

        mDIALController.cmdIsAppRunning(callback);
    }

    @Override
    public void isAnyAppRunning(ICommandCallback<Boolean> callback) {
        // Answers with the same DIAL check for this app, so a true result means only that this app
        // is running.
        isAppRunning(callback);
    }

    @Override
    public void isAppInstalled(ICommandCallback<Boolean> callback) {
        Logger.v(LOG_TAG, "isAppInstalled invoked");

        // The config value picks the service: 'ecpanddial' or 'v1', compared case-sensitively, use
        // ECP, and anything else uses DIAL. A config error or a null or empty value leaves 'dial',
        // so a config that has not been fetched still checks through DIAL.
        String appStatusMethod = "";
        try {
            // Reads the Roku config by its config name on every call instead of using
            // mScreenDeviceConfig, so a config fetched after construction is taken into account.
            ScreenDeviceConfig screenDeviceConfig = ConfigManager.getInstance().getScreenDeviceConfig(DeviceType.ROKU.mConfigName);
            appStatusMethod = screenDeviceConfig.mAppStatusMethod;
        } catch (ConfigDBException e) {
            Logger.e(LOG_TAG, "Got ConfigDBException, config not fetched yet? ", e);
        }
        if (null == appStatusMethod || appStatusMethod.isEmpty()) {
            // Default is "dial"
            appStatusMethod = "dial";
        }

        if (appStatusMethod.equals("ecpanddial") || appStatusMethod.equals("v1")) {
            Logger.v(LOG_TAG, "Using ECP to verify isAppInstalled");
            mECPController.cmdIsAppAvailable(callback);
        } else {
            // Default is DIAL
            Logger.v(LOG_TAG, "Using DIAL to verify isAppInstalled");
            mDIALController.cmdIsAppAvailable(callback);
        }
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
        Logger.v(LOG_TAG, "launchAppStore invoked");

        // First, send the Home key, then launch the app store
        mECPController.cmdSendKey(KeyCode.KEY_CODE_HOME, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isKeySent) {
                mECPController.cmdLaunchAppStore(callback);
            }

            @Override
            public void onFailure(BelsarioError error) {
                // on failure, launch the app store anyway
                mECPController.cmdLaunchAppStore(callback);
            }
        });
    }

    @Override
    public void confirmAppInstall(final ICommandCallback<Boolean> callback) {
        // Wake the device up, then press OK after a short wait

        mECPController.cmdWakeUp(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // ignore success/failure
            }

            @Override
            public void onFailure(BelsarioError error) {
                // ignore success/failure
            }
        });
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                // Press the OK
                mECPController.cmdSendKey(KeyCode.KEY_CODE_SELECT, callback);
            }
        }, 2000);
    }

    @Override
    public void pollAppInstalled(final ICommandCallback<Boolean> callback) {
        Logger.v(LOG_TAG, "Polling for app install success");

        mECPController.cmdPollAppInstalled(callback);
    }

    @Override
    public void cancelAppInstall(ICommandCallback<Boolean> callback) {
        // Cancelling consists only of a HOME press, whose result is reported as the cancel result.
        mECPController.cmdSendKey(KeyCode.KEY_CODE_HOME, callback);
    }

    // App wakeup

    private void wakeupApp() {
        // Wakeup runs only when the config method equals 'ecp', ignoring case. A config error or a
        // null or empty value becomes 'none', and the call then only logs.
        String appWakeupMethod = "";
        try {
            ScreenDeviceConfig screenDeviceConfig = ConfigManager.getInstance().getScreenDeviceConfig(DeviceType.ROKU.mConfigName);
            appWakeupMethod = screenDeviceConfig.mAppWakeupMethod;
        } catch (ConfigDBException e) {
            Logger.e(LOG_TAG, "Got ConfigDBException, config not fetched yet? ", e);
        }
        if (null == appWakeupMethod || appWakeupMethod.isEmpty()) {
            appWakeupMethod = "none";
        }

        if (appWakeupMethod.equalsIgnoreCase("ecp")) {
            Logger.v(LOG_TAG, "Using ECP to wakeup app");

            // No callback is passed, so the wakeup result is never observed and cannot change
            // launchApp's outcome.
            mECPController.cmdWakeUp(null);
        } else {
            // Not supported
            Logger.v(LOG_TAG, "Ignoring app wakeup as the appWakeupMethod is " + appWakeupMethod);
        }
    }

    // App launch management

    @Override
    public boolean launchApp(final HashMap<String, String> params, final boolean reconnect, final IAppConnectionController.IAppConnectionCallback callback)
    {
        Logger.v(LOG_TAG, "launchApp invoked");

        // Stored before the asynchronous check so that the nested callbacks and launchAppWithDIAL
        // can report through it later.
        mConnectionCallback = callback;
        
        isAppRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isRunning) {
                if(isRunning) {
                    // An already running app is reported as connected without being launched
                    // again.
                    wakeupApp();
                    Logger.v(LOG_TAG, "Roku app is already running");
                    if (null != mConnectionCallback) {
                        mConnectionCallback.onConnectionSuccess();
                        mConnectionCallback = null;
                    }
                } else {
                    // With reconnect set, a stopped app is reported as a GENERIC_ERROR failure
                    // instead of being launched. For example, reconnect true with the app stopped
                    // gives a failure, and reconnect false gives launchAppWithDIAL.
                    if (reconnect) {
                        // reconnect is set and we are not running, no need to launch
                        callback.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
                        return;
                    }
                    // launch
                    Logger.v(LOG_TAG, "Roku app is not running; launching it");
                    launchAppWithDIAL(params);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(LOG_TAG, "Roku app - failed to launch!");
                if(null != mConnectionCallback) {
                    mConnectionCallback.onConnectionFailure(error);
                    mConnectionCallback = null;
                }
            }
        });

        // Returns true at once. The real result arrives later through the callback.
        return true;
    }

    /**
     * Launch app command success/failure is passed on through [mConnectionCallback]
     *
     */
    private void launchAppWithDIAL(HashMap<String, String> params) {

        Logger.i(LOG_TAG, "Launching Roku app using DIAL");

        // A null params map is replaced with an empty one, so the DIAL launch always receives a
        // map.
        if (null == params) {
            params = new HashMap<>();
        }

        // launch
        mDIALController.cmdLaunchApp(params, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isLaunched) {
                Logger.v(LOG_TAG, "Roku app launched successfully");

                if(null != mConnectionCallback) {
                    mConnectionCallback.onConnectionSuccess();
                    mConnectionCallback = null;
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(LOG_TAG, "Roku app launch failed, calling connection failure");

                if(null != mConnectionCallback) {
                    mConnectionCallback.onConnectionFailure(error);
                    mConnectionCallback = null;
                }
            }
        });
    }

    // Input Events

    @Override
    public void sendKey(KeyCode keyCode, ICommandCallback<Boolean> callback) {
        Logger.v(LOG_TAG, "sendKey with key = " + keyCode);
        mECPController.cmdSendKey(keyCode, callback);
    }

}
