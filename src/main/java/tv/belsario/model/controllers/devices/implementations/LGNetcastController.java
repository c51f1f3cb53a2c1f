/*
 * Controls an LG Netcast TV by deriving two service copies from its media renderer service, DIAL
 * and UDAP, each with its own controller. DIAL answers whether the app is installed or running,
 * polls installation and launches the app. UDAP handles pairing, opening the app store and
 * confirming an install. launchApp first asks DIAL whether the app is running, and only launches
 * it when it is not running and this is not a reconnection.
 */
package tv.belsario.model.controllers.devices.implementations;

import java.util.HashMap;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.IAppConnectionController;
import tv.belsario.model.controllers.services.dial.DIALController;
import tv.belsario.model.controllers.services.udap.UDAPController;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.services.SSDPServiceInstance;
import tv.belsario.model.types.services.ServiceType;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * The Netcast (LG) controller handles a group of services that are accessible at a single backend.
 * The services are DIAL and UDAP; a controller for each is created for every LG device we see.
 */
public class LGNetcastController extends DeviceController {

    // Member Variables
    private static final String LOG_TAG = LGNetcastController.class.getSimpleName();

    // DIAL and UDAP Services
    private DIALController mDIALController;
    private UDAPController mUDAPController;

    // Constants
    private final String CONTROL_URL = "http://%s:56789/apps/";
    /**
     * 7 × 1000 = 7000 ms, the time launchAppStore waits after UDAP succeeds before reporting
     * success.
     */
    private final long LAUNCH_APP_STORE_WAIT_TIMEOUT = 7 * 1000;

    /**
     * Requires a MEDIA_RENDERER service and a non-null device config, because config fields are
     * read without a check. Both new services are copies of the media renderer service with their
     * type changed, so they share its host.
     */
    public LGNetcastController(DeviceInstance device) {
        super(device);
        // Derive the DIAL service from the media renderer service
        SSDPServiceInstance mediaRendererService = (SSDPServiceInstance) device.mServices.get(ServiceType.MEDIA_RENDERER);
        SSDPServiceInstance dialService = new SSDPServiceInstance(mediaRendererService);
        dialService.mServiceType = ServiceType.DIAL;
        // The %s is filled with the service's internal IP, giving the DIAL apps URL on port 56789
        // of that host.
        dialService.mControlURL = String.format(CONTROL_URL, dialService.mInternalIP);

        // Create another instance for UDAP service
        SSDPServiceInstance udapService = new SSDPServiceInstance(mediaRendererService);
        udapService.mServiceType = ServiceType.UDAP;

        // Initialize DIAL and UDAP controllers
        ScreenDeviceConfig config = device.getDeviceType().getDeviceConfig();
        mDIALController = new DIALController(config.mDialName, dialService);
        mUDAPController = new UDAPController(config.mAppStoreId, udapService);
    }

    @Override
    public int getResponsivenessCheckLevel() {
        return 1;
    }

    @Override
    public void isAppRunning(ICommandCallback<Boolean> callback) {
        mDIALController.cmdIsAppRunning(callback);
    }

    @Override
    public void checkPairing(ICommandCallback<Boolean> callback) {
        mUDAPController.cmdCheckPairingKey(callback);
    }

    @Override
    public void confirmPairing(String code, ICommandCallback<Boolean> callback) {
        mUDAPController.cmdConfirmPairingKey(code, callback);
    }

    @Override
    public void isAppInstalled(ICommandCallback<Boolean> callback) {
        mDIALController.cmdIsAppAvailable(callback);
    }

    @Override
    public void launchAppStore(final ICommandCallback<Boolean> callback) {
        // UDAP failure is reported at once, while success is held for the fixed delay on the UI
        // thread. The callback must not be null.
        mUDAPController.cmdLaunchAppStore(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
                // Leave some time for app store to get ready
                AsyncManager.runOnUIDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Call back success
                        callback.onSuccess(Boolean.TRUE);
                    }
                }, LAUNCH_APP_STORE_WAIT_TIMEOUT);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(LOG_TAG, "Launch app store failed!");
                callback.onFailure(error);
            }
        });
    }

    @Override
    public void confirmAppInstall(ICommandCallback<Boolean> callback) {
        mUDAPController.confirmAppInstall(callback);
    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> callback) {
        mDIALController.cmdPollAppInstalled(callback);
    }

    /**
     * The outcome depends on what DIAL reports. If the app is running, success is reported without
     * launching. If it is not running on a reconnect, APP_NOT_RUNNING is reported. If it is not
     * running on a first connect, the app is launched. A failed DIAL query is passed on as is. The
     * method returns true immediately, and a null callback is tolerated.
     */
    @Override
    public boolean launchApp(final HashMap<String, String> data,
                             final boolean reconnect,
                             final IAppConnectionController.IAppConnectionCallback callback) {
        mDIALController.cmdIsAppRunning(
                new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isRunning) {
                        if (isRunning) {
                            // The app is already running, so there is nothing to launch
                            if (null != callback) {
                                callback.onConnectionSuccess();
                            }
                        } else {
                            // A reconnection requires a running app; otherwise launch it
                            if (reconnect) {
                                if (null != callback) {
                                    callback.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
                                }
                            } else {
                                launchApp(data, callback);
                            }
                        }
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        if (callback != null) {
                            callback.onConnectionFailure(error);
                        }
                    }
                }
        );

        return true;
    }

    /**
     * Private two-argument overload that does the DIAL launch. If DIAL answers false, the result
     * becomes an APP_NOT_RUNNING failure. If it answers true, success is reported as soon as DIAL
     * accepts the launch.
     */
    private void launchApp(
            HashMap<String, String> data,
            final IAppConnectionController.IAppConnectionCallback callback) {

        mDIALController.cmdLaunchApp(data, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
                if (response) {
                    Logger.v(LOG_TAG, "App launched, waiting for hello rsp");
                    if (null != callback) {
                        callback.onConnectionSuccess();
                    }
                } else {
                    if (null != callback) {
                        callback.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING", "DIAL error launching app"));
                    }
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
    }
}
