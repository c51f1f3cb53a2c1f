/*
 * Controls the app on a Fire TV device. Checks for whether the app is running or installed,
 * install polling and launches all go through one DIAL controller, which is built from the
 * config's DIAL name and the device's DIAL service. The app store path is different: it runs
 * WhisperPlay install discovery, installs by ASIN on each discovered service whose name matches
 * the device's friendly name, and reports the outcome on the UI thread. launchApp asks whether the
 * app is running before it starts it. The default sync channel switches to a device_id channel
 * when the layouts config asks for that.
 */
package tv.belsario.model.controllers.devices.implementations;

import com.amazon.whisperplay.install.InstallDiscoveryController;
import com.amazon.whisperplay.install.RemoteInstallService;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.IAppConnectionController;
import tv.belsario.model.controllers.services.dial.DIALController;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.services.SSDPServiceInstance;
import tv.belsario.model.types.services.ServiceType;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class FireTVController extends DeviceController {

    private static final String LOG_TAG = FireTVController.class.getSimpleName();

    /**
     * This is cached at construction and read by canLaunchAppStore.
     */
    private ScreenDeviceConfig mScreenDeviceConfig;
    /**
     * Created once in the constructor and shared by every DIAL call this controller makes.
     */
    private DIALController mDIALController;


    public FireTVController(DeviceInstance ti) {
        super(ti);
        mScreenDeviceConfig = ti.getDeviceType().getDeviceConfig();
        // The config is dereferenced again here, so a null config throws during construction. The
        // DIAL service entry must be an SSDPServiceInstance, or the cast throws.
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

    @Override
    public void isAnyAppRunning(ICommandCallback<Boolean> callback) {
        // For this device, "any app running" is answered with the running state of this app only.
        this.isAppRunning(callback);
    }
    
    @Override
    public void isAppInstalled(ICommandCallback<Boolean> callback) {
        mDIALController.cmdIsAppAvailable(callback);
    }

    @Override
    public void confirmAppInstall(ICommandCallback<Boolean> callback) {
        // There is no confirmation step, so confirming succeeds at once with true.
        callback.onSuccess(true);
    }

    /**
     * The body is empty, so the callback is never invoked.
     */
    @Override
    public void cancelAppInstall(ICommandCallback<Boolean> callback) {
    }

    @Override
    public boolean canLaunchAppStore() {
        // Reads the dotted key path from the config JSON and defaults to true when the key is
        // absent.
        return JSONReader.getBoolean(mScreenDeviceConfig.mJson, "controllerInfo.canLaunchAppStore", true);
    }

    @Override
    public void launchAppStore(final ICommandCallback<Boolean> callback) {

        Logger.v(LOG_TAG, "Launching app store");

        // Each call creates a new discovery controller. It is stopped when an install result
        // arrives or when discovery fails.
        final InstallDiscoveryController controller = new InstallDiscoveryController(BelsarioContext.getInstance().getApplicationContext());
        controller.start(new InstallDiscoveryController.IInstallDiscoveryListener() {
            @Override
            public void installServiceDiscovered(final RemoteInstallService service) {
                // Every discovered service is logged. Services with other names are ignored, and
                // each matching one starts its own install.
                Logger.d(LOG_TAG, "Found RemoteInstallService for:" + service.getName());

                // Devices are matched by friendly name only
                if (mDeviceInstance.mFriendlyName.equalsIgnoreCase(service.getName())) {
                    // install the app from the app store
                    service.installByASIN(mDeviceInstance.getDeviceType().getDeviceConfig().mAppStoreId).getAsync(
                            new RemoteInstallService.FutureListener<Void>() {

                                @Override
                                public void futureIsNow(Future<Void> result) {
                                    // Discovery is stopped before the result is inspected, so a
                                    // successful install and a failed one both end it. get()
                                    // rethrows an install failure as an ExecutionException.
                                    controller.stop();
                                    // Use get to check if app install was successful
                                    try {
                                        result.get();
                                        notifySuccess(callback);
                                    } catch (InterruptedException e) {
                                        notifyFailure(callback, e);
                                        Logger.e(LOG_TAG, "InterruptedException " + e.getMessage());
                                    } catch (ExecutionException e) {
                                        notifyFailure(callback, e);
                                        Logger.e(LOG_TAG, "ExecutionException: " + e.getMessage());
                                    }
                                }
                            });
                }
            }

            @Override
            public void installServiceLost(RemoteInstallService service) {
                // A null service is logged with an empty name.
                String name = "";
                if (null != service) {
                    name = service.getName();
                }
                Logger.d(LOG_TAG, "Lost RemoteInstallService for:" + name);
            }

            @Override
            public void discoveryFailure() {
                Logger.d(LOG_TAG, "Discovery failure");
                // When discovery fails, it is stopped and the failure is reported with a fixed
                // message.
                controller.stop();
                notifyFailure(callback, new Exception("WhisperPlay Discovery failure"));
            }
        });
    }

    private void notifySuccess(final ICommandCallback<Boolean> callback) {
        Logger.d(LOG_TAG, "Launch app store success");
        // The callback runs through runOnUI instead of on the thread that delivered the install
        // result.
        AsyncManager.runOnUI(new Runnable() {
            public void run() {
                callback.onSuccess(true);
            }
        });
    }

    private void notifyFailure(final ICommandCallback<Boolean> callback, final Exception e) {
        AsyncManager.runOnUI(new Runnable() {
            public void run() {
                // A null exception falls back to a fixed message. Every failure is reported with
                // the code GENERIC_ERROR.
                String errorMsg = null != e ? e.getLocalizedMessage() : "Unknown FireTV install discovery error";
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", errorMsg));
            }
        });
    }
    
    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> callback) {
        mDIALController.cmdPollAppInstalled(callback);
    }

    @Override
    public boolean launchApp(HashMap<String, String> args, final boolean reconnect,
                             final IAppConnectionController.IAppConnectionCallback appConnectionCallback) {
        // Returns true at once; the real outcome arrives later. A running app means success
        // without a launch. A stopped app with reconnect set is reported as APP_NOT_RUNNING rather
        // than started. Otherwise the app is launched over DIAL.
        isAppRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isAppRunning) {
                if (isAppRunning) {
                    Logger.d(LOG_TAG, "App is already running");
                    appConnectionCallback.onConnectionSuccess();
                } else {
                    if (reconnect) {
                        appConnectionCallback.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING", "Screen app is not running"));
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
        // A null map is replaced by an empty one. A map passed in by the caller is changed in
        // place, because the deviceid entry is added to it.
        if (null == args) {
            args = new HashMap<String, String>();
        }
        args.put("deviceid", mDeviceInstance.mBelsarioUniqueDeviceID);
        mDIALController.cmdLaunchApp(args, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Logger.v(LOG_TAG, "App launched, waiting for hello rsp");
                // Success is reported as soon as DIAL accepts the launch, before any hello
                // response.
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
    public SyncChannelConfig getDefaultSyncChannelConfig() {

        // Only the DEVICE_ID channel type gives a Pubnub config keyed by "device_id"; any other
        // value uses the superclass default.
        LayoutsConfig.FireTVChannelType fireTVChannelType = BelsarioUi.getLayoutsConfig().getFireTVChannelType();
        if (LayoutsConfig.FireTVChannelType.DEVICE_ID == fireTVChannelType) {
            return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
        }

        return super.getDefaultSyncChannelConfig();
    }
}
