/*
 * Connects to a webOS TV through an app installed on the TV. The constructor builds a
 * WebOSController from the device config and its LG_WEBOS service, then sends two asynchronous
 * requests: one for the TV's OS version, which decides the pairing PIN length, and one that
 * silently reconfirms an earlier pairing. The app install flow of install check, store launch,
 * install confirmation and install polling is passed to the WebOSController. A launch wakes the TV
 * and then launches the installed app whatever the wake-up result, reporting straight to the
 * caller's callback.
 */
package tv.belsario.model.controllers.devices.implementations;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.IAppConnectionController;
import tv.belsario.model.controllers.devices.base.WebSocketMetricsSubscriber;
import tv.belsario.model.controllers.services.common.wsprocessor.WebSocketMetricsListener;
import tv.belsario.model.controllers.services.webos.WebOSController;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.services.SSDPServiceInstance;
import tv.belsario.model.types.services.ServiceType;
import tv.belsario.sdkutils.Version;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LGWebOSInstalledAppController extends DeviceController implements WebSocketMetricsSubscriber {

	private final static String LOG_TAG = LGWebOSInstalledAppController.class.getSimpleName();

	private static final String MINIMUM_LG_WEB_OS_VERSION_FALLBACK = "4.1.0";
	/**
	 * Key under which the device's unique id is added to the launch params.
	 */
	private static final String LG_WEBOS_LAUNCH_PARAM_KEY = "deviceid";
	private static final String LG_WEB_OS_WAKE_UP_KEY_FALLBACK = "0";

	// Raw Dependencies
	private WebOSController mWebOSController;

	// Helpers
	private ScreenDeviceConfig mScreenDeviceConfig;
	/**
	 * Written asynchronously by requestLGWebOSVersion; null until the device info reply arrives.
	 */
	private String mDeviceWebOSVersion;

	public LGWebOSInstalledAppController(DeviceInstance device) {
		super(device);

		// raw dependencies
		mScreenDeviceConfig = device.getDeviceType().getDeviceConfig();
		mWebOSController = new WebOSController(mScreenDeviceConfig, (SSDPServiceInstance) device.mServices.get(ServiceType.LG_WEBOS));

		// Both requests are asynchronous and their replies can arrive in either order.
		requestLGWebOSVersion();
		reconfirmPairingWithoutPrompt();
	}

	private void requestLGWebOSVersion() {
		mWebOSController.getDeviceInfo(new ICommandCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				if (null != response) {
					// Example: {"payload":{"deviceOSVersion":"4.4.0"}} stores "4.4.0".
					mDeviceWebOSVersion = parseDeviceOSVersion(response);
					Logger.d(LOG_TAG, "Requested LG WebOS version: " + mDeviceWebOSVersion);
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
		JSONObject payload = response.optJSONObject("payload");
		if (null != payload) {
			deviceOSVersion = payload.optString("deviceOSVersion");
		}

		return deviceOSVersion;
	}

	// IsAppInstalled/Running
	@Override
	public int getResponsivenessCheckLevel() {
		return 0;
	}

	@Override
	public void isAppRunning(ICommandCallback<Boolean> cb) {
		// Unlike the cloud controller, no app id is passed; the WebOSController decides which app
		// to check.
		mWebOSController.cmdIsThisAppRunning(cb);
	}

	private String getMinimumLGWebOSVersionFor8digitPin() {
		String minimumLgWebOSVersionFor8digitPin;
		try {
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
			// The threshold comes from system config, or "4.1.0" when that lookup throws; a
			// comparison error is logged and the base class count is used.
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
		Logger.v(LOG_TAG, "Confirming pin");
		mWebOSController.cmdConfirmPairingKey(key, cb);
	}

	/**
	 * Also called from isAppInstalled when the controller is not connected. The result is only
	 * logged, and a null or false reply counts as not paired.
	 */
	public void reconfirmPairingWithoutPrompt() {
		mWebOSController.reconfirmPairingWithoutPrompt(new ICommandCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean paired) {
				if (null != paired && paired) {
					Logger.v(LOG_TAG, "Successfully reconfirmed pairing");
				} else {
					Logger.v(LOG_TAG, "Not paired");
				}
			}

			@Override
			public void onFailure(BelsarioError error) {
				Logger.e(LOG_TAG, "Failure in reconfirming pairing");
			}
		});
	}

	// App install
	@Override
	public boolean requiresAppInstall() {
		return true;
	}

	@Override
	public void isAppInstalled(ICommandCallback<Boolean> cb) {
		// Try to reconfirm pairing
		if (!mWebOSController.isConnected()) {
			// The reconfirmation is not awaited, so the availability check below starts right
			// away.
			reconfirmPairingWithoutPrompt();
		}
		mWebOSController.cmdIsAppAvailable(cb);
	}

	@Override
	public boolean canLaunchAppStore() {
		// Reads the controllerInfo.canLaunchAppStore flag from the device config JSON, with true
		// passed as the default.
		return (JSONReader.getBoolean(mScreenDeviceConfig.mJson, "controllerInfo.canLaunchAppStore", true));
	}

	@Override
	public void launchAppStore(ICommandCallback<Boolean> cb) {
		mWebOSController.cmdLaunchAppStoreAndWaitForRunning(cb);
	}

	@Override
	public boolean canConfirmAppInstall() {
		// Same lookup as canLaunchAppStore, for controllerInfo.canConfirmAppInstall.
		return (JSONReader.getBoolean(mScreenDeviceConfig.mJson, "controllerInfo.canConfirmAppInstall", true));
	}

	@Override
	public void confirmAppInstall(ICommandCallback<Boolean> cb) {
		mWebOSController.cmdConfirmAppInstall(cb);
	}

	@Override
	public void cancelAppInstall(ICommandCallback<Boolean> cb) {
		// Leaving blank intentionally
	}

	@Override
	public void pollAppInstalled(ICommandCallback<Boolean> cb) {
		mWebOSController.cmdPollAppInstalled(cb);
	}

	@Override
	public void setListener(@NonNull WebSocketMetricsListener listener) {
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
	public boolean launchApp(final HashMap<String, String> params, final boolean reconnect,
								final IAppConnectionController.IAppConnectionCallback cb) {

		Logger.v(LOG_TAG, "Waking up TV");

		String wakeUpKey = getWakeUpKey();
		// Both wake-up outcomes go on to launch, so a TV that fails to report waking still gets
		// the launch command.
		mWebOSController.cmdWakeUp(wakeUpKey, false, new ICommandCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean wakeUpResp) {
                launchInstalledApp(params, reconnect, cb);
			}

			@Override
			public void onFailure(BelsarioError error) {
                launchInstalledApp(params, reconnect, cb);
			}
		});

		// Returns true as soon as the wake-up is sent; the outcome arrives through cb.
		return true;
	}

	private void launchInstalledApp(final HashMap<String, String> params, final boolean reconnect, final IAppConnectionController.IAppConnectionCallback cb) {
		Logger.v(LOG_TAG, "Invoking launchInstalledApp ...");

		HashMap<String, String> p = params;
		if (null == p)
			p = new HashMap<String, String>();
		// With null params a new map is created; otherwise the caller's map itself gets the device
		// id put into it.
		p.put(LG_WEBOS_LAUNCH_PARAM_KEY, mDeviceInstance.mBelsarioUniqueDeviceID);

		mWebOSController.cmdLaunchApp(p, new ICommandCallback<Boolean>() {

			@Override
			public void onSuccess(Boolean data) {
				Logger.v(LOG_TAG, "App launched, waiting for hello rsp");
				if (null != cb) {
					// Success is reported when the launch is acknowledged, before any hello from
					// the app.
					cb.onConnectionSuccess();
				}
			}

			@Override
			public void onFailure(BelsarioError error) {
				Logger.w(LOG_TAG, "Could not launch app!");
				if (null != cb) {
					cb.onConnectionFailure(error);
				}
			}

		});
	}

}
