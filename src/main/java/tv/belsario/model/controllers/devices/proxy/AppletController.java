/*
 * Wraps another device controller so that an applet is launched inside the app that controller
 * manages, passing almost every other call straight through. launchApp first calls the real
 * controller's launchAndConnect with only the configured app ID; once that connects, and only when
 * not reconnecting, it asks the real controller to launch the applet with the same app ID. Pairing
 * and install calls are forwarded only when the wrapped controller implements the matching
 * interface, and the install capability checks default to false otherwise. The applet keeps its
 * own channel alias, "AppletChannel [Living Room]" for a device named Living Room, and its own
 * fixed responsiveness level.
 */
package tv.belsario.model.controllers.devices.proxy;

import java.util.HashMap;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.model.controllers.KeyCode;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.IAppConnectionController;
import tv.belsario.model.controllers.devices.base.IInstallController;
import tv.belsario.model.controllers.devices.base.IPairingController;
import tv.belsario.model.controllers.devices.base.IVolumeStatusListener;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

// Proxy controller that launches an applet through a real device controller.
// Everything else is delegated to the real device controller, except details
// that differ for the applet such as the channel alias and the launched app ID.
public class AppletController extends DeviceController implements IInstallController, IPairingController {

    private static final String LOG_TAG = AppletController.class.getSimpleName();

    /**
     * The wrapped controller; its mDeviceInstance is also passed to super, so both controllers
     * share one device instance.
     */
    private DeviceController mRealDeviceController;

    public AppletController(DeviceController aRealDeviceController) {
        super(aRealDeviceController.mDeviceInstance);
        mRealDeviceController = aRealDeviceController;
    }

    @Override
    public boolean requiresPairing() {
        return mRealDeviceController.requiresPairing();
    }

    @Override
    public int getNumberOfPairingDigits() {
        return mRealDeviceController.getNumberOfPairingDigits();
    }

    @Override
    public void checkPairing(ICommandCallback<Boolean> result) {
        // Forwarded only when the wrapped controller implements IPairingController.
        if (mRealDeviceController instanceof IPairingController) {
            mRealDeviceController.checkPairing(result);
        }
    }

    @Override
    public void confirmPairing(String code, ICommandCallback<Boolean> result) {
        if (mRealDeviceController instanceof IPairingController) {
            mRealDeviceController.confirmPairing(code, result);
        }
    }

    @Override
    public int getResponsivenessCheckLevel() {
        // Fixed at 2, independent of the wrapped controller's level.
        return 2;
    }

    @Override
    public void isAppRunning (ICommandCallback<Boolean> callback) {
        mRealDeviceController.isAppRunning(callback);
    }

    @Override
    public void isAnyAppRunning (ICommandCallback<Boolean> callback) {
        mRealDeviceController.isAnyAppRunning(callback);
    }

    @Override
    public boolean requiresAppInstall() {
        return mRealDeviceController.requiresAppInstall();
    }

    @Override
    public void isAppInstalled (ICommandCallback<Boolean> callback) {
        Logger.v(LOG_TAG, "isAppInstalled");
        mRealDeviceController.isAppInstalled(callback);
    }

    // Delegations to real device controller if it is a IInstallController otherwise defaults
    @Override
    public boolean canLaunchAppStore() {
        // Falls back to false when the wrapped controller has no install support.
        if (mRealDeviceController instanceof IInstallController) {
            return mRealDeviceController.canLaunchAppStore();
        } else {
            return false;
        }
    }

    @Override
    public boolean canConfirmAppInstall() {
        // Same rule: false unless the wrapped controller implements IInstallController.
        if (mRealDeviceController instanceof IInstallController) {
            return mRealDeviceController.canConfirmAppInstall();
        } else {
            return false;
        }
    }

    @Override
    public void launchAppStore(final ICommandCallback<Boolean> callback) {
        // This and the following install commands are forwarded only to controllers implementing
        // IInstallController.
        if (mRealDeviceController instanceof IInstallController) {
            mRealDeviceController.launchAppStore(callback);
        }
    }

    @Override
    public void confirmAppInstall(final ICommandCallback<Boolean> callback) {
        if (mRealDeviceController instanceof IInstallController) {
            mRealDeviceController.confirmAppInstall(callback);
        }
    }

    @Override
    public void cancelAppInstall(final ICommandCallback<Boolean> callback) {
        if (mRealDeviceController instanceof IInstallController) {
            mRealDeviceController.cancelAppInstall(callback);
        }
    }

    @Override
    public void pollAppInstalled(final ICommandCallback<Boolean> callback) {
        if (mRealDeviceController instanceof IInstallController) {
            mRealDeviceController.pollAppInstalled(callback);
        }
    }

    // Overrides where the applet differs from the real device (e.g. channel alias)

    @Override
    public String getChannelAlias() {
        // unique to applet
        return String.format("AppletChannel [%s]", mDeviceInstance.mFriendlyName);
    }

    @Override
    public SyncChannelConfig getSyncChannelConfig() {
        // Passes the app ID from the ConfigManager singleton to the real controller's app-ID
        // overload of getSyncChannelConfig.
        return mRealDeviceController.
                getSyncChannelConfig(ConfigManager.getInstance().getAppID());
    }

    @Override
    public String getAppID() {
        // Use the app ID of the real device
        return mRealDeviceController.getAppID();
    }

    /**
     * Always returns true; success or failure of both steps arrives through the callback.
     */
    @Override
    public boolean launchApp(final HashMap<String, String> params,
                             final boolean reconnect,
                             final IAppConnectionController.IAppConnectionCallback callback) {

        // A] Launch/Connect to the real device with the app ID from ConfigManager

        final HashMap<String, String> appParams = new HashMap<String, String>() {{
            // The caller's params are not forwarded; the real controller receives a map holding
            // only this "appid" entry.
            put("appid", ConfigManager.getInstance().getAppID());
        }};

        Logger.v(LOG_TAG, "VGA [A] Launching VGA App with params: appid="+ConfigManager.getInstance().getAppID());

        // Progress updates and disconnections from the real controller are passed to the caller
        // unchanged, and only connection success leads on to step B.
        mRealDeviceController.launchAndConnect(appParams, reconnect, new IAppConnectionController.IAppConnectionCallback() {
            @Override
            public void onConnectionFailure(BelsarioError error) {
                    Logger.w(LOG_TAG, "VGA [A] LaunchAndConnect FAILED for real device!");
                    callback.onConnectionFailure(error);
            }

            @Override
            public void onProgressUpdate(int progress, String message, int level) {
                // pass it through!
                callback.onProgressUpdate(progress, message, level);
            }

            @Override
            public void onConnectionSuccess() {

                Logger.w(LOG_TAG, "VGA [A] LaunchAndConnect SUCCEEDED for real device!");

                // If reconnecting, then skip step B) below!
                if (reconnect)
                {
                    // When reconnecting, the applet is assumed to be loaded already, so connecting
                    // to the real app is enough.
                    callback.onConnectionSuccess();
                } else {
                    // B] When launch success, launch the applet
                    launchApplet(new ICommandCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean success) {
                            // The caller sees success only after both the real app connection and
                            // the applet launch succeed.
                            callback.onConnectionSuccess();
                        }

                        @Override
                        public void onFailure(BelsarioError error) {
                            callback.onConnectionFailure(error);
                        }
                    });
                }
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                Logger.w(LOG_TAG, "VGA [A] LaunchAndConnect DISCONNECTED for real device!");
                callback.onDisconnection(error);
            }
        });

        return true;
    }

    /**
     * Step B: asks the real controller to launch the applet under the configured app ID and relays
     * its result unchanged.
     */
    private void launchApplet(ICommandCallback<Boolean> callback) {


        // Get the app ID from ConfigManager and launch it as an applet
        // through the real device controller
        final String appID = ConfigManager.getInstance().getAppID();

        Logger.d(LOG_TAG, "VGA [B] Starting LaunchApplet for applet = " + appID);

        // Uses the same ConfigManager app ID as step A, read again at call time.
        mRealDeviceController.launchApplet(appID, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                Logger.d(LOG_TAG, "VGA [B] LaunchApplet for applet succeeded");

                callback.onSuccess(success);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(LOG_TAG, "VGA [B] LaunchApplet for applet failed");
                callback.onFailure(error);
            }
        });
    }

    @Override
    public void unLaunchApp(String reason) {
        // Stopping the applet disconnects the whole real device controller, passing false and the
        // caller's reason.
        mRealDeviceController.disconnect(false, reason);
    }

    // =======================================================================
    // Add delegations to real device controller after this point
    // =======================================================================

    @Override
    public boolean supportsClosedCaptions() {
        // Caption, volume, mute, key and Google Cast queries below go straight to the wrapped
        // controller, so the applet reports that device's capabilities.
        return mRealDeviceController.supportsClosedCaptions();
    }

    @Override
    public boolean supportsVolumeControl() {
        return mRealDeviceController.supportsVolumeControl();
    }

    @Override
    public float getVolume() {
        return mRealDeviceController.getVolume();
    }

    @Override
    public boolean isMute() {
        return mRealDeviceController.isMute();
    }

    @Override
    public void setVolume(float aVolumeLevel) {
        mRealDeviceController.setVolume(aVolumeLevel);
    }

    @Override
    public void setMute(boolean aMute) {
        mRealDeviceController.setMute(aMute);
    }

    @Override
    public void addVolumeStatusListener(IVolumeStatusListener l) {
        mRealDeviceController.addVolumeStatusListener(l);
    }

    @Override
    public void removeVolumeStatusListener(IVolumeStatusListener l) {
        mRealDeviceController.removeVolumeStatusListener(l);
    }

    @Override
    public void sendKey(KeyCode keyCode, ICommandCallback<Boolean> callback) {
        mRealDeviceController.sendKey(keyCode, callback);
    }

    @Override
    public boolean isGoogleCastController() {
        return mRealDeviceController.isGoogleCastController();
    }

}
