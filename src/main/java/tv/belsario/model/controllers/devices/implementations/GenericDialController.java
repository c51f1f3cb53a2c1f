/*
 * Drives an app on a generic DIAL device, sending each running, available, app store, poll and
 * launch request to a DIAL controller built in the constructor. launchApp starts the app over DIAL
 * straight away, without checking whether it is already running and without looking at reconnect,
 * and returns true before the result arrives. isAnyAppRunning, confirmAppInstall and
 * cancelAppInstall have empty bodies and never invoke their callbacks.
 */
package tv.belsario.model.controllers.devices.implementations;

import java.util.HashMap;

import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.IAppConnectionController;
import tv.belsario.model.controllers.services.dial.DIALController;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.services.SSDPServiceInstance;
import tv.belsario.model.types.services.ServiceType;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class GenericDialController extends DeviceController {

    private static final String LOG_TAG = GenericDialController.class.getSimpleName();

    private DIALController mDIALController;

    public GenericDialController(DeviceInstance ti) {
        super(ti);

        // A null device config throws here. The DIAL service entry must be an SSDPServiceInstance,
        // or the cast throws.
        String dialName = ti.getDeviceType().getDeviceConfig().mDialName;
        SSDPServiceInstance ssdpServiceInstance =
                (SSDPServiceInstance) ti.mServices.get(ServiceType.DIAL);
        mDIALController = new DIALController(dialName, ssdpServiceInstance);
    }


    @Override
    public int getResponsivenessCheckLevel() {
        return 1;
    }


    @Override
    public void isAppRunning(ICommandCallback<Boolean> callback) {
        mDIALController.cmdIsAppRunning(callback);
    }

    /**
     * The callback is never called, so a caller waiting on it gets no answer.
     */
    @Override
    public void isAnyAppRunning(ICommandCallback<Boolean> callback) {

    }
    
    @Override
    public void isAppInstalled(ICommandCallback<Boolean> callback) {
        mDIALController.cmdIsAppAvailable(callback);
    }

    @Override
    public void launchAppStore(ICommandCallback<Boolean> callback) {
        mDIALController.cmdLaunchAppStore(callback);
    }

    @Override
    public void confirmAppInstall(ICommandCallback<Boolean> callback) {

    }

    @Override
    public void cancelAppInstall(ICommandCallback<Boolean> callback) {

    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> callback) {
        mDIALController.cmdPollAppInstalled(callback);
    }

    @Override
    public boolean launchApp(HashMap<String, String> args, final boolean reconnect,
                             final IAppConnectionController.IAppConnectionCallback appConnectionCallback) {
        // args are passed to DIAL unchanged, null included, and no deviceid entry is added.
        mDIALController.cmdLaunchApp(args, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Logger.v(LOG_TAG, "App launched, waiting for hello rsp");
                // Success means only that DIAL accepted the launch request.
                appConnectionCallback.onConnectionSuccess();
            }

            @Override
            public void onFailure(BelsarioError e) {
                Logger.w(LOG_TAG, "Could not launch app!");
                appConnectionCallback.onConnectionFailure(e);
            }
        });
        return true;
    }
}
