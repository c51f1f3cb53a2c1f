/*
 * Controls a Vizio TV app over DIAL. The constructor builds a DIALController from the device
 * config's DIAL name and the device's DIAL service, and status, launch, app store and install-poll
 * calls go to it. Launch params carry a shortened device id and the configured app id, and the
 * same short id goes into the sync channel config data under "device_id", so both see one value.
 * Reconnecting only checks whether the app is already running.
 */
package tv.belsario.model.controllers.devices.implementations;

import java.util.HashMap;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.IAppConnectionController;
import tv.belsario.model.controllers.services.dial.DIALController;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.services.SSDPServiceInstance;
import tv.belsario.model.types.services.ServiceType;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class VizioController extends DeviceController {

    private static final String LOG_TAG = VizioController.class
            .getSimpleName();

    private DIALController mDIALController;

    public VizioController(DeviceInstance deviceInstance) {
        super(deviceInstance);

        String mDialName = deviceInstance.getDeviceType().getDeviceConfig().mDialName;
        // The cast requires that the DIAL entry be an SSDPServiceInstance; if the entry is
        // missing, null is passed to the DIALController.
        SSDPServiceInstance dialServiceInstance = (SSDPServiceInstance) deviceInstance.mServices.get(ServiceType.DIAL);

        mDIALController = new DIALController(mDialName, dialServiceInstance);
    }

    @Override
    public int getResponsivenessCheckLevel() {
        return 3;
    }

    @Override
    public void isAppInstalled(ICommandCallback<Boolean> callback) {
        mDIALController.cmdIsAppAvailable(callback);
    }

    @Override
    public void isAppRunning(ICommandCallback<Boolean> callback) {
        mDIALController.cmdIsAppRunning(callback);
    }

    @Override
    public SyncChannelConfig getDefaultSyncChannelConfig() {
        return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
    }

    @Override
    protected HashMap<String, String> getSyncChannelConfigData(String appId) {
        // Adds to the map returned by the parent, replacing any "device_id" the parent already
        // set.
        HashMap<String, String> conf = super.getSyncChannelConfigData(appId);
        conf.put("device_id", getShortDeviceId());
        return conf;
    }

    private String getShortDeviceId() {
        // mBelsarioUniqueDeviceID must be non-null. The three fragments are removed wherever they
        // occur and in this order. For example, "urn:dial-multiscreen-org:service:dial:1" becomes
        // "urn::service:dial:1", then ":service:dial:1", then "::1", so the colons remain.
        String vid = mDeviceInstance.mBelsarioUniqueDeviceID;
        vid = vid.replaceAll("dial-multiscreen-org", "");
        vid = vid.replaceAll("urn:", "");
        vid = vid.replaceAll("service:dial", "");

        return vid;
    }

    @Override
    public boolean launchApp(HashMap<String, String> params, boolean reconnect, final IAppConnectionController.IAppConnectionCallback callback) {
        // A null map is replaced with a new one. Otherwise the caller's map is changed in place,
        // and its deviceid and appid keys are overwritten.
        if(null == params) {
            Logger.v(LOG_TAG, "LaunchApp called with null params!");
            params = new HashMap<>();
        }
        params.put("deviceid", getShortDeviceId());
        params.put("appid", ConfigManager.getInstance().getAppID());

        if(reconnect) {
            // Reconnecting launches nothing; it reports success only if DIAL says the app is
            // already running.
            mDIALController.cmdIsAppRunning(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean isAppRunning) {
                    if(isAppRunning) {
                        callback.onConnectionSuccess();
                    } else {
                        callback.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    callback.onConnectionFailure(error);
                }
            });
            return true;
        }

        Logger.v(LOG_TAG, "LaunchApp called with params: appid=" + params.get("appid"));
        mDIALController.cmdLaunchApp(params, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isAppLaunched) {
                Logger.v(LOG_TAG, "App launched, waiting for hello rsp");
                callback.onConnectionSuccess();
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(LOG_TAG, "Could not launch app!");
                callback.onConnectionFailure(error);
            }
        });
        return true;
    }

    @Override
    public void launchAppStore(ICommandCallback<Boolean> callback) {
        // Launches through DIAL with null params and passes the DIAL result straight to the
        // caller.
        mDIALController.cmdLaunchApp(null, callback);
    }

    /**
     * Neither this method nor cancelAppInstall ever calls the callback, so a caller waiting on
     * either will not hear back.
     */
    @Override
    public void confirmAppInstall(ICommandCallback<Boolean> callback) {
        // No op
    }

    @Override
    public void cancelAppInstall(ICommandCallback<Boolean> callback) {
        // No op
    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> callback) {
        mDIALController.cmdPollAppInstalled(callback);
    }
}
