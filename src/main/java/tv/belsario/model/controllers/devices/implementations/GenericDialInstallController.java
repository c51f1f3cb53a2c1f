/*
 * A DIAL-backed controller that also implements IInstallController. Its running and availability
 * checks, app store launch and install polling all go straight to a single DIAL controller.
 * launchApp first asks DIAL whether the app is running. If it is, success is reported. If it is
 * not and reconnect is set, the call fails. Otherwise the app is launched, and true is returned
 * before any of these callbacks run.
 */
package tv.belsario.model.controllers.devices.implementations;

import java.util.HashMap;

import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.IAppConnectionController;
import tv.belsario.model.controllers.devices.base.IInstallController;
import tv.belsario.model.controllers.services.dial.DIALController;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.services.SSDPServiceInstance;
import tv.belsario.model.types.services.ServiceType;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * GenericDIALInstallController Class
 */
public class GenericDialInstallController extends DeviceController implements IInstallController {
    private static final String LOG_TAG = GenericDialInstallController.class.getSimpleName();

    /**
     * Built once in the constructor and shared by every method here.
     */
    private DIALController mDIALController;


    public GenericDialInstallController(DeviceInstance ti) {
        super(ti);

        // A null device config throws here. The DIAL service entry must be an SSDPServiceInstance,
        // or the cast throws.
        String dialName = ti.getDeviceType().getDeviceConfig().mDialName;
        SSDPServiceInstance ssdpServiceInstance =
                (SSDPServiceInstance) ti.mServices.get(ServiceType.DIAL);
        mDIALController = new DIALController(dialName, ssdpServiceInstance);
    }

    @Override
    public void isAppRunning(ICommandCallback<Boolean> callback) {
        mDIALController.cmdIsAppRunning(callback);
    }

    @Override
    public void isAppInstalled(ICommandCallback<Boolean> callback) {
        mDIALController.cmdIsAppAvailable(callback);
    }

    @Override
    public boolean launchApp(HashMap<String, String> args, final boolean reconnect, final IAppConnectionController.IAppConnectionCallback appConnectionCallback) {
        // args are only inspected for logging here. They are forwarded to the launch unchanged,
        // null included.
        if (null == args) {
            Logger.v(LOG_TAG, "LaunchApp called with null params!");
        } else if (args.containsKey("appid")) {
            Logger.v(LOG_TAG, "LaunchApp called with params: appid=" + args.get("appid"));
        }
        // The answer from DIAL decides the path. Running means success with no launch. Stopped
        // with reconnect set means an APP_NOT_RUNNING failure. Stopped without reconnect means a
        // DIAL launch. A failed check passes its error straight to the connection callback.
        mDIALController.cmdIsAppRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isAppRunning) {
                if (isAppRunning) {
                    Logger.d(LOG_TAG, "App is already running");
                    appConnectionCallback.onConnectionSuccess();
                } else {
                    if (reconnect) {
                        appConnectionCallback.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
                        return;
                    }
                    Logger.d(LOG_TAG, "App is not running; launching it");
                    launchAppWithDIAL(args, appConnectionCallback);
                }
            }

            @Override
            public void onFailure(BelsarioError e) {
                Logger.v(LOG_TAG, "Could not check if app is running");
                appConnectionCallback.onConnectionFailure(e);
            }
        });
        return true;
    }

    private void launchAppWithDIAL(HashMap<String, String> args, final IAppConnectionController.IAppConnectionCallback appConnectionCallback) {
        // Success means DIAL accepted the launch; the app's own reply is not awaited here.
        mDIALController.cmdLaunchApp(args, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Logger.v(LOG_TAG, "App launched, waiting for hello rsp");
                appConnectionCallback.onConnectionSuccess();
            }

            @Override
            public void onFailure(BelsarioError e) {
                Logger.w(LOG_TAG, "Could not launch app!");
                appConnectionCallback.onConnectionFailure(e);
            }
        });
    }

    @Override
    public void launchAppStore(ICommandCallback<Boolean> callback) {
        // The app store launch goes over DIAL too, so it needs the same DIAL service as the other
        // calls.
        mDIALController.cmdLaunchAppStore(callback);
    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> callback) {
        mDIALController.cmdPollAppInstalled(callback);
    }

}
