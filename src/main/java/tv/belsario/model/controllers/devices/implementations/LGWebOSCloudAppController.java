/*
 * Connects to a webOS TV that runs a remotely hosted web app rather than an installed one. The
 * constructor builds a WebOSController from the device config and its LG_WEBOS service, then asks
 * the TV for its OS version, which later decides the pairing PIN length. A launch wakes the TV,
 * asks whether the web app is running, and then either launches it or polls the sync client once a
 * second until it connects. The caller's connection callback is kept in mConnectionCallback so
 * these asynchronous steps can report the launch outcome. Installation is always reported as true.
 */
package tv.belsario.model.controllers.devices.implementations;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.IAppConnectionController;
import tv.belsario.model.controllers.devices.base.WebSocketMetricsSubscriber;
import tv.belsario.model.controllers.services.common.wsprocessor.WebSocketMetricsListener;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.model.controllers.services.webos.WebOSController;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.services.SSDPServiceInstance;
import tv.belsario.model.types.services.ServiceType;
import tv.belsario.sdkutils.Version;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/*
 * LGWebOSCloudAppController is the device controller for LGWebOS TVs
 * on which a cloud web app is launched.
 */
public class LGWebOSCloudAppController extends DeviceController implements WebSocketMetricsSubscriber {

	private final static String LOG_TAG = LGWebOSCloudAppController.class.getSimpleName();

	/**
	 * Minimum OS version for 8-digit pairing, used only when the system config lookup throws.
	 */
	private static final String MINIMUM_LG_WEB_OS_VERSION_FALLBACK = "4.1.0";
	/**
	 * Wake-up key sent to the TV when the system config lookup throws.
	 */
	private static final String LG_WEB_OS_WAKE_UP_KEY_FALLBACK = "0";

	// Raw Dependencies
	private WebOSController mWebOSController;

	// Helpers
	private ScreenDeviceConfig mScreenDeviceConfig;
	/**
	 * Callback of the launch in progress; the wake-up, running-check and sync-poll callbacks read
	 * it and set it to null after they report failure or sync success.
	 */
	private IAppConnectionController.IAppConnectionCallback mConnectionCallback;
	/**
	 * Written asynchronously by requestLGWebOSVersion; null until the device info reply arrives,
	 * empty string if the reply has no version.
	 */
	private String mDeviceWebOSVersion;
	/**
	 * App id used by both running checks, chosen by setWebOSCloudAppId.
	 */
	private String webOSCloudAppId;

	public LGWebOSCloudAppController(DeviceInstance device) {
		super(device);

		// default id to AppConfig packageName
		setWebOSCloudAppId(mDeviceInstance.getDeviceType().getDeviceConfig().mPackageName);

		// raw dependencies
		mScreenDeviceConfig = device.getDeviceType().getDeviceConfig();
		// The LG_WEBOS service entry must be an SSDPServiceInstance, or the cast throws.
		mWebOSController = new WebOSController(mScreenDeviceConfig, (SSDPServiceInstance) device.mServices.get(ServiceType.LG_WEBOS));

		// The request is asynchronous, so getNumberOfPairingDigits called before the reply
		// compares against a null version.
		requestLGWebOSVersion();
	}

	/**
	 * An empty id, or one starting with "tv.belsario" in any letter case, keeps the static cloud id.
	 * Any other id replaces it.
	 */
	private void setWebOSCloudAppId(String appId) {
		// Check for the static id we defined, otherwise use appConfig id
		final String STATIC_CASTVIDEO_WEBOS_CLOUD_APP_ID = "com.lgsmartplatform.redirect.clasptvlg";
		// Examples: null, "" or "TV.Belsario.App" keep the static id; "com.example.player"
		// replaces it.
		webOSCloudAppId = STATIC_CASTVIDEO_WEBOS_CLOUD_APP_ID;
		if (!TextUtils.isEmpty(appId) && !appId.toLowerCase().startsWith("tv.belsario")) {
			webOSCloudAppId = appId;
		}
	}

	/**
	 * On success the parsed version is stored; a null response or a failure is only logged and
	 * leaves mDeviceWebOSVersion unchanged.
	 */
	private void requestLGWebOSVersion() {
		mWebOSController.getDeviceInfo(new ICommandCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				if (null != response) {
					mDeviceWebOSVersion = parseDeviceOSVersion(response);
					Logger.e(LOG_TAG, "Requested LG WebOS version: " + mDeviceWebOSVersion);
				} else {
					Logger.e(LOG_TAG, "Error requesting LG WebOS version: empty response");
				}
			}

			@Override
			public void onFailure(BelsarioError error) {
				String errorDescription = null != error ? error.getLocalizedMessage() : "Unknown error";
				Logger.e(LOG_TAG, "Failure requesting LG WebOS version: " + errorDescription);
			}
		});
	}

	private String parseDeviceOSVersion(JSONObject response) {
		String deviceOSVersion = "";
		// Example: {"payload":{"deviceOSVersion":"4.4.0"}} gives "4.4.0"; a missing payload or
		// missing key gives "".
		JSONObject payload = response.optJSONObject("payload");
		if (null != payload) {
			deviceOSVersion = payload.optString("deviceOSVersion");
		}

		return deviceOSVersion;
	}

	@Override
	public int getResponsivenessCheckLevel() {
		return 0;
	}

	@Override
	public void isAppRunning(ICommandCallback<Boolean> cb) {
		// Asks the TV whether the app with webOSCloudAppId is running.
		mWebOSController.cmdIsAppRunning(webOSCloudAppId, cb);
	}

	@Override
	public void isAnyAppRunning(ICommandCallback<Boolean> cb) {
		// Runs the same check on webOSCloudAppId as isAppRunning.
		mWebOSController.cmdIsAppRunning(webOSCloudAppId, cb);
	}

	@Override
	public void isAppInstalled(ICommandCallback<Boolean> cb) {
		// This device uses the cloud app, so it is always installed
		cb.onSuccess(true);
	}

	private String getMinimumLGWebOSVersionFor8digitPin() {
		String minimumLgWebOSVersionFor8digitPin;
		try {
			// Any exception from the config chain, not only a missing value, selects the fallback.
			minimumLgWebOSVersionFor8digitPin = ConfigManager.getInstance().getSystemConfig().getLGWebOSVersionFor8DigitPinCode();
		} catch (Exception e) {
			minimumLgWebOSVersionFor8digitPin = MINIMUM_LG_WEB_OS_VERSION_FALLBACK;
		}

		Logger.v(LOG_TAG, String.format(Locale.US, "Using version %s as minimum for 8 digit pairing", minimumLgWebOSVersionFor8digitPin));

		return minimumLgWebOSVersionFor8digitPin;
	}

	// Pairing
	@Override
	public int getNumberOfPairingDigits() {
		try {
			// Example: device "5.0.0" against minimum "4.1.0" gives 8 digits; device "3.5.0" gives
			// the base class count. If the comparison throws IllegalArgumentException, it is
			// logged and the base count is used.
			if (Version.isAGreaterThanOrEqualToB(mDeviceWebOSVersion, getMinimumLGWebOSVersionFor8digitPin()))
				return 8;
		} catch (IllegalArgumentException e) {
			Logger.w(LOG_TAG, e.getMessage());
		}
		return super.getNumberOfPairingDigits();
	}

	@Override
	public void checkPairing(ICommandCallback<Boolean> cb) {
		mWebOSController.cmdCheckPairingKey(cb);
	}

	@Override
	public void confirmPairing(String key, ICommandCallback<Boolean> cb) {
		mWebOSController.cmdConfirmPairingKey(key, cb);
	}

	@Override
	public SyncChannelConfig getDefaultSyncChannelConfig() {
		// Default sync channel is built by the factory from the literal "device_id".
		return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
	}

	@Override
	public void setListener(@NonNull WebSocketMetricsListener listener) {
		// Metrics listener is handed straight to the WebOSController.
		mWebOSController.setListener(listener);
	}

	// App launch
	private String getWakeUpKey() {
		String wakeUpKey;
		try {
			wakeUpKey = ConfigManager.getInstance().getSystemConfig().getLGWebOSWakeUpKey();
		} catch (Exception e) {
			wakeUpKey = LG_WEB_OS_WAKE_UP_KEY_FALLBACK;
		}
		return wakeUpKey;
	}

	@Override
	public boolean launchApp(final HashMap<String, String> params, boolean reconnect,
                             IAppConnectionController.IAppConnectionCallback cb) {
		// A reconnect request fails at once through cb without contacting the TV, and the method
		// still returns true.
		if (reconnect) {
			if (null != cb) {
				cb.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
			}
			return true;
		}

		// Stored before the wake-up so the asynchronous callbacks below can report the result.
		mConnectionCallback = cb;

		Logger.v(LOG_TAG, "Waking up TV");

		String wakeUpKey = getWakeUpKey();
		// A true wake result continues to checkAndLaunchApp; false or a failure reports to the
		// stored callback and clears it.
		mWebOSController.cmdWakeUp(wakeUpKey, false, new ICommandCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean wakeUpResp) {
				Logger.v(LOG_TAG, "Wake up onSuccess(): isAwake = " + wakeUpResp);
				if (wakeUpResp) {
					checkAndLaunchApp(params);
				} else if (null != mConnectionCallback) {
					mConnectionCallback.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "App is not awake"));
					mConnectionCallback = null;
				}
			}

			@Override
			public void onFailure(BelsarioError error) {
				Logger.v(LOG_TAG, "Wake up onFailure()");
				if (null != mConnectionCallback) {
					mConnectionCallback.onConnectionFailure(error);
					mConnectionCallback = null;
				}
			}
		});

		// Returns true as soon as the wake-up is sent; the real outcome arrives later through the
		// callback.
		return true;
	}

	private void checkAndLaunchApp(final HashMap<String, String> params) {
		Logger.v(LOG_TAG, "Checking if app is running");
		// Running: poll the sync connection. Not running: launch the web app. Check failure:
		// report and clear the callback.
		mWebOSController.cmdIsWebAppRunning(new ICommandCallback<Boolean>() {

			@Override
			public void onSuccess(Boolean isRunningRsp) {
				Logger.v(LOG_TAG, "IsWebAppRunning response=" + isRunningRsp);
				if (isRunningRsp) {
					// App appears to be running. Have to check if sync is connected
					Logger.v(LOG_TAG, "App seems to be already running. Checking sync ...");
					checkSyncForCurrentAppRunning(params);
				} else {
					// App is not running, launch it
					Logger.v(LOG_TAG, "App is not running. Launching it ...");
					launchWebApp(params);
				}
			}

			@Override
			public void onFailure(BelsarioError e) {
				Logger.v(LOG_TAG, "Call to check current running app failed!");
				if (null != mConnectionCallback) {
					mConnectionCallback.onConnectionFailure(e);
					mConnectionCallback = null;
				}
			}
		});
	}

	private void launchWebApp(final HashMap<String, String> params) {
		Logger.v(LOG_TAG, "Invoking launchWebApp ...");

		// With null params a new map is created; otherwise the caller's map itself gets "deviceid"
		// put into it, replacing any existing value.
		HashMap<String, String> p = params;
		if (null == p)
			p = new HashMap<String, String>();
        p.put("deviceid", mDeviceInstance.mBelsarioUniqueDeviceID);

		mWebOSController.cmdLaunchWebApp(p, new ICommandCallback<Boolean>() {

			@Override
			public void onSuccess(Boolean data) {
				Logger.v(LOG_TAG, "App launched, waiting for hello rsp");
				if (null != mConnectionCallback) {
					// Success is reported when the launch is acknowledged, before the sync hello
					// arrives.
					mConnectionCallback.onConnectionSuccess();
				}
			}

			@Override
			public void onFailure(BelsarioError error) {
				Logger.w(LOG_TAG, "Could not launch app!");
				if (null != mConnectionCallback) {
					mConnectionCallback.onConnectionFailure(error);
				}
			}

		});
	}

    private void checkSyncForCurrentAppRunning(final HashMap<String, String> params) {
		Logger.v(LOG_TAG, "Launching timer to check sync");
		Timer t = new Timer();
		// First check runs immediately, then one every 1000 ms on the Timer's own thread.
		t.scheduleAtFixedRate(new PollSyncConnectedTask(t, params), 0, 1000);
	}

	/**
	 * Trace: runs at 0, 1, 2 and 3 s without a connection raise mTries to 1, 2, 3 and 4; at 4 s
	 * mTries equals MAX_TRIES, so the timer is cancelled and the web app relaunched. The task
	 * gives up after five checks over about four seconds.
	 */
	private final class PollSyncConnectedTask extends TimerTask {
		Timer mTimer;
		private final int MAX_TRIES = 4;
		private int mTries = 0;
        private boolean mShouldStop = false;
        private HashMap<String, String> mParams = null;

		public PollSyncConnectedTask(Timer timer, final HashMap<String, String> params) {
			this.mTries = 0;
			this.mTimer = timer;
            this.mShouldStop = false;
            this.mParams = params;
		}

		@Override
		public void run() {
			// Timer.cancel lets a run already in progress finish, so this flag stops further work
			// after the task has ended.
			if (mShouldStop)
				return;

			// mSyncVideoClient is the sync client inherited from DeviceController; a CONNECTED
			// status counts as the app's hello.
			if (mSyncVideoClient.getConnectionStatus() == BaseSyncClient.SyncConnectionStatus.CONNECTED) {
				Logger.v(LOG_TAG, "Declaring app launch success because we got sync hello");
				mShouldStop = true;
				mTimer.cancel();
				if (null != mConnectionCallback) {
					mConnectionCallback.onConnectionSuccess();
					mConnectionCallback = null;
				}
			} else {
				if (mTries >= MAX_TRIES) {
					Logger.v(LOG_TAG, "Timer expired. Terminating current app ...");
                    mShouldStop = true;
					// The timer is cancelled before the relaunch so no later run fires a second
					// relaunch; the relaunch uses the params saved at construction.
					mTimer.cancel();
                    // Relaunch app here
                    launchWebApp(mParams);
				} else {
					mTries++;
					Logger.v(LOG_TAG, "No sync hello yet, starting wait round = " + mTries + "(" + MAX_TRIES
							+ ")");
				}
			}
		}
	}

}
