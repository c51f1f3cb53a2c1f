/*
 * Talks to a console over DIAL to check whether the screen app is installed or running and to
 * launch it, reporting every outcome asynchronously through callbacks. The DIAL controller is
 * built lazily from the device's DIAL service: the constructor tries once, and each public query
 * tries again, so a service found after construction is still picked up. launchApp first asks
 * isAppRunning, then connects to the running app, fails on reconnect, or launches through
 * launchAppWithDIAL. When shouldUseRelaunchHackToGetAppStatus is set, an app reported as running
 * is launched again and the launch result is reported in its place.
 */
package tv.belsario.model.controllers.devices.implementations;

import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import java.util.HashMap;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.IAppConnectionController;
import tv.belsario.model.controllers.services.dial.DIALController;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.services.SSDPServiceInstance;
import tv.belsario.model.types.services.ServiceType;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class XboxOneController extends DeviceController {

    private static final String LOG_TAG = "XboxOneController";

    /**
     * Stays null until the device has a DIAL service with a non-empty control URL; once set it is
     * never replaced, and it is shared by every command in this class.
     */
    private DIALController mDialController;

    // By default, we do not use the relaunch hack to get app status
    private boolean shouldUseRelaunchHackToGetAppStatus = false;

     // ======================================================================
    // Construction
    // ======================================================================

    public XboxOneController(DeviceInstance aDeviceInstance) {
       super(aDeviceInstance);

        // If the DIAL service has not been discovered yet this leaves mDialController null, and
        // later calls to isAppRunning, isAppInstalled or getDialController retry.
        enableServiceControllers();
    }

    private void enableServiceControllers() {
        // The null check keeps an existing controller, including one injected by the test
        // constructor, from being rebuilt.
        if (null == mDialController) {
            // Create the DIAL controller once the DIAL service has a control URL
            SSDPServiceInstance aDeviceDialServiceInstance =
                    (SSDPServiceInstance)mDeviceInstance.mServices.get(ServiceType.DIAL);

            if (null != aDeviceDialServiceInstance) {
                // TextUtils.isEmpty rejects both a null and an empty control URL, so a service
                // without a URL leaves the controller null.
                if (!TextUtils.isEmpty(aDeviceDialServiceInstance.mControlURL)) {
                    // The DIAL application name comes from the device type's config and is handed
                    // to DIALController with the service instance.
                    String aDialName = mDeviceInstance.getDeviceType().getDeviceConfig().mDialName;
                    mDialController = new DIALController(aDialName,
                                            aDeviceDialServiceInstance);
                }
            }
        }
    }

    /**
     * Subclasses get the controller after a fresh creation attempt; the result is still null when
     * no usable DIAL service exists.
     */
    protected DIALController getDialController() {
        enableServiceControllers();
        return mDialController;
    }

    /**
     * Injects the ConfigManager and DIAL controller directly and does not call
     * enableServiceControllers, so tests control both collaborators.
     */
    @VisibleForTesting
    XboxOneController(DeviceInstance aDeviceInstance,
                      ConfigManager aConfigManager,
                      DIALController aDialController) {
        super(aDeviceInstance, aConfigManager);

        mDialController = aDialController;
    }

    // ======================================================================
    // DeviceController Methods
    // ======================================================================
    @Override
    public int getResponsivenessCheckLevel() {
        // Returns 1 when the relaunch flag is set and 3 otherwise.
        if(shouldUseRelaunchHackToGetAppStatus) {
            return 1;
        }
        return 3;
    }

    @Override
    public void isAppRunning(final ICommandCallback<Boolean> callback) {

        enableServiceControllers();
        // Unlike isAppInstalled, a missing DIAL service is reported here as a failure, not as
        // false.
        if (null == mDialController) {
            callback.onFailure(BelsarioError.newError("DIAL_NOT_AVAILABLE", "DIAL service is not available"));
            return;
        }

        mDialController.cmdIsAppRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                // With the relaunch hack enabled, a running app is relaunched
                // and the launch result is reported instead.
                if(shouldUseRelaunchHackToGetAppStatus && success) {
                    // The app ID comes from the inherited configManager field; the map holds only
                    // the "appid" entry.
                    HashMap<String, String> params = new HashMap<String, String>() {{
                        put("appid", configManager.getAppID());
                    }};
                    mDialController.cmdLaunchApp(params, new ICommandCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean success) {
                            Logger.v(LOG_TAG, "App launched");
                            callback.onSuccess(success);
                        }


                        @Override
                        public void onFailure(BelsarioError error) {
                            Logger.w(LOG_TAG, "App is not running");
                            callback.onFailure(error);
                        }
                    });
                } else {
                    // Reached when the flag is off or DIAL reports the app is not running, so the
                    // DIAL answer is passed through unchanged.
                    callback.onSuccess(success);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(LOG_TAG, "App not installed");
                callback.onFailure(error);
            }
        });
    }

    @Override
    public void isAppInstalled(final ICommandCallback<Boolean> callback) {

        enableServiceControllers();
        // Discovery asks before the DIAL service has arrived: not installed, as a failed query
        if (null == mDialController) {
            // Both a missing DIAL controller and a failed DIAL query end in onSuccess(false), so
            // this method never calls onFailure.
            callback.onSuccess(false);
            return;
        }

        mDialController.cmdIsAppAvailable(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                callback.onSuccess(success);
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onSuccess(false);
            }
        });
    }

    @Override
    public boolean launchApp(final HashMap<String, String> params,
                             final boolean reconnect,
                             final IAppConnectionController.IAppConnectionCallback callback) {

        // isAppRunning fails when no DIAL controller exists, so launchAppWithDIAL is only reached
        // after mDialController has been created.
        isAppRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                if (success) {
                    Logger.d(LOG_TAG, "App is already running");
                    callback.onConnectionSuccess();
                } else if(reconnect) {
                    callback.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING", "Screen app is not running"));
                } else {
                    Logger.d(LOG_TAG, "App is not running; launching it");
                    launchAppWithDIAL(params, callback);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(LOG_TAG, "Could not check if app is running");
                callback.onConnectionFailure(error);
            }
        });
        // Always returns true; the real outcome arrives later through the callback.
        return true;
    }

    @VisibleForTesting
    void launchAppWithDIAL(HashMap<String, String> params,
                           final IAppConnectionController.IAppConnectionCallback callback) {
        if (null == params) {
            // A null map is replaced with an empty one; a caller's map is modified in place and
            // gains or overwrites the "deviceid" entry.
            params = new HashMap<>();
        }
        params.put("deviceid", mDeviceInstance.mBelsarioUniqueDeviceID);

        mDialController.cmdLaunchApp(params, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                Logger.v(LOG_TAG, "App launched, waiting for hello rsp");
                // The Boolean from DIAL is not examined, so any onSuccess counts as a successful
                // connection.
                callback.onConnectionSuccess();
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(LOG_TAG, "Could not launch app!");
                callback.onConnectionFailure(error);
            }
        });
    }
}
