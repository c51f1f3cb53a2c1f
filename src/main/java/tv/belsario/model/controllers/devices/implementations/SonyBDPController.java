/*
 * Controls a Sony BDP device over DIAL, registering an RSVP for the connecting applet before any
 * launch. launchApp stores the reconnect flag and the callback in fields and sets the RSVP.
 * checkAndLaunchApp then asks DIAL whether the app is running, and launchAppWithDIAL starts it
 * when it is not running and reconnect is off. Every path of a launch reports once through
 * mConnectionCallback and then clears it. isAppRunning turns a not-running answer into an
 * APP_NOT_RUNNING failure, so its success path only ever delivers true.
 */
package tv.belsario.model.controllers.devices.implementations;

import java.util.HashMap;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.IAppConnectionController;
import tv.belsario.model.controllers.services.dial.DIALController;
import tv.belsario.model.controllers.services.rendezvous.RSVP;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.services.SSDPServiceInstance;
import tv.belsario.model.types.services.ServiceType;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SonyBDPController extends DeviceController {

  private static final String LOG_TAG = SonyBDPController.class.getSimpleName();

  private DIALController mDIALController;

  /**
   * Read later by checkAndLaunchApp and launchAppWithDIAL, which run after the asynchronous RSVP
   * call. A new launchApp overwrites it.
   */
  private IAppConnectionController.IAppConnectionCallback mConnectionCallback;
  /**
   * Carries the reconnect flag of the latest launchApp into checkAndLaunchApp, which runs only
   * after the RSVP succeeds.
   */
  private boolean mIsReconnecting;

  public SonyBDPController(DeviceInstance deviceInstance) {
    super(deviceInstance);

    String dialName = deviceInstance.getDeviceType().getDeviceConfig().mDialName;
    mDIALController =
        new DIALController(
            dialName,
            (SSDPServiceInstance) deviceInstance.mServices.get(ServiceType.DIAL)
        );
  }

  @Override
  public int getResponsivenessCheckLevel() {
    return 1;
  }

  @Override
  public void isAppRunning(final ICommandCallback<Boolean> callback) {
    mDIALController.cmdIsAppRunning(
        new ICommandCallback<Boolean>() {
          @Override
          public void onSuccess(Boolean isRunning) {
            if (isRunning) {
              Logger.d(LOG_TAG, "App is already running");
              if (null != callback) {
                callback.onSuccess(true);
              }
            } else {
              Logger.d(LOG_TAG, "App is not running");
              if (null != callback) {
                // A stopped app is reported as a failure, not as onSuccess(false).
                callback.onFailure(
                    BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
              }
            }
          }

          @Override
          public void onFailure(BelsarioError error) {
            Logger.v(LOG_TAG, "Could not check if app is running");

            if (null != callback) {
              callback.onFailure(error);
            }
          }
        });
  }

  @Override
  public void isAppInstalled(ICommandCallback<Boolean> callback) {
    mDIALController.cmdIsAppAvailable(callback);
  }

  @Override
  public SyncChannelConfig getDefaultSyncChannelConfig() {
    return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
  }

  @Override
  public boolean launchApp(
      final HashMap<String, String> params,
      final boolean reconnect,
      final IAppConnectionController.IAppConnectionCallback callback) {
    mIsReconnecting = reconnect;
    mConnectionCallback = callback;

    // Only 'appid' is taken from params, and only for the RSVP. Null params leave appId null, and
    // the later DIAL launch uses an empty map.
    String appId = null;
    if (null != params) {
      appId = params.get("appid");
    }
    Logger.v(LOG_TAG, "Setting RSVP for applet=" + appId +
        "devicetype=" + mDeviceInstance.getDeviceType().mConfigName +
        " ID= " + mDeviceInstance.mBelsarioUniqueDeviceID);

    RSVP rsvp = new RSVP();
    // Registers getAppID(), the applet id, the device config name and the unique device id. The
    // running check follows only on success, so a failed RSVP ends the launch with the RSVP error.
    rsvp.cmdSetRSVP(
        getAppID(),
        appId,
        mDeviceInstance.getDeviceType().mConfigName,
        mDeviceInstance.mBelsarioUniqueDeviceID,
        new ICommandCallback<Boolean>() {
          @Override
          public void onSuccess(Boolean setRSVPSuccess) {
            checkAndLaunchApp();
          }

          @Override
          public void onFailure(BelsarioError error) {
            Logger.e(LOG_TAG, "SetRSVP failed!");

            if(mConnectionCallback != null) {
              mConnectionCallback.onConnectionFailure(error);
              mConnectionCallback = null;
            }
          }
        });

    return true;
  }

  private void checkAndLaunchApp() {
    mDIALController.cmdIsAppRunning(
        new ICommandCallback<Boolean>() {
          @Override
          public void onSuccess(Boolean isRunning) {
            if (isRunning) {
              Logger.d(LOG_TAG, "App is already running");
              if (null != mConnectionCallback) {
                mConnectionCallback.onConnectionSuccess();
                mConnectionCallback = null;
              }
            } else if (mIsReconnecting) {
              if (null != mConnectionCallback) {
                mConnectionCallback.onConnectionFailure(
                    BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
                mConnectionCallback = null;
              }
            } else {
              Logger.d(LOG_TAG, "App is not running; launching it");
              launchAppWithDIAL();
            }
          }

          @Override
          public void onFailure(BelsarioError error) {
            Logger.v(LOG_TAG, "Could not check if app is running");

            if(mConnectionCallback != null) {
              mConnectionCallback.onConnectionFailure(error);
              mConnectionCallback = null;
            }
          }
        });
  }

  private void launchAppWithDIAL() {
    // Launch params are always empty here, because the caller's params reached only the RSVP.
    HashMap<String, String> params = new HashMap<>();
    mDIALController.cmdLaunchApp(
        params,
        new ICommandCallback<Boolean>() {
          @Override
          public void onSuccess(Boolean isLaunched) {
            Logger.v(LOG_TAG, "App launched, waiting for hello rsp");
            // Connection success is reported as soon as DIAL accepts the launch command.
            if (null != mConnectionCallback) {
              mConnectionCallback.onConnectionSuccess();
              mConnectionCallback = null;
            }
          }

          @Override
          public void onFailure(BelsarioError error) {
            Logger.w(LOG_TAG, "Could not launch app!");

            if (null != mConnectionCallback) {
              mConnectionCallback.onConnectionFailure(error);
              mConnectionCallback = null;
            }
          }
        });
  }
}
