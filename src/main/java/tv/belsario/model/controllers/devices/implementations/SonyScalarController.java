/*
 * Connects to a Sony TV app through a scalar web controller, as a chain of callbacks. launchApp
 * first registers an RSVP and then asks whether any web app is running. If one is, a timer polls
 * the inherited sync client for a CONNECTED status; if none is, the app is launched directly. When
 * a launch is refused, or the polling runs out of tries, the current app is terminated and a new
 * launch is made, and that launch's own failure can start one more terminate-and-launch with
 * retries turned off. The pending connection callback sits in a shared field; whichever step ends
 * the launch reports to it and then clears it, so later outcomes are dropped.
 */
package tv.belsario.model.controllers.devices.implementations;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.IAppConnectionController;
import tv.belsario.model.controllers.services.rendezvous.RSVP;
import tv.belsario.model.controllers.services.sonyscalarweb.SonyScalarWebController;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.services.SSDPServiceInstance;
import tv.belsario.model.types.services.ServiceType;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SonyScalarController extends DeviceController {

	private static final String LOG_TAG = SonyScalarController.class
			.getSimpleName();

	// How often to poll sync connected state
	private final long SONY_SCALAR_SYNC_POLLING_RATE = 1000L;

	// Maximum polls to check for sync connected
	private final int SONY_SCALAR_SYNC_POLLING_MAX_TRIES = 4;

	/**
	 * Built once in the constructor, and every pairing, status, terminate and launch command in
	 * this class goes through it.
	 */
	private SonyScalarWebController mScalarWebController;

	/**
	 * The listener for the launch in progress. launchApp sets it and overwrites any earlier one.
	 * The first success or failure delivered nulls it, so each launch reports at most once.
	 */
	private IAppConnectionController.IAppConnectionCallback mConnectionCallback;

	public SonyScalarController(DeviceInstance deviceInstance) {
		super(deviceInstance);

		String mAppStoreId = deviceInstance.getDeviceType().getDeviceConfig().mAppStoreId;
		// The cast requires that the SONY_SCALAR_WEB_API entry be an SSDPServiceInstance; if the
		// entry is missing, null is passed to the web controller.
		SSDPServiceInstance sonyServiceInstance = (SSDPServiceInstance) deviceInstance.mServices
				.get(ServiceType.SONY_SCALAR_WEB_API);

		mScalarWebController = new SonyScalarWebController(mAppStoreId, sonyServiceInstance);
	}

	@Override
	public int getResponsivenessCheckLevel() {
		return 2;
	}

	@Override
	public void isAnyAppRunning(ICommandCallback<Boolean> callback) {
		mScalarWebController.cmdIsAnyWebAppRunning(callback);
	}

	@Override
	public void checkPairing(ICommandCallback<Boolean> callback) {
		mScalarWebController.cmdCheckPairing(callback);
	}

	@Override
	public void confirmPairing(String code, ICommandCallback<Boolean> callback) {
		mScalarWebController.cmdConfirmPairing(code, callback);
	}

	@Override
	public void isAppInstalled(ICommandCallback<Boolean> callback) {
		mScalarWebController.cmdIsAppAvailable(callback);
	}

	@Override
	public SyncChannelConfig getDefaultSyncChannelConfig() {
		return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
	}

	@Override
	public boolean launchApp(final HashMap<String, String> params, boolean reconnect, final IAppConnectionController.IAppConnectionCallback callback) {

		// Reconnecting is not supported here: failure is reported at once and the stored callback
		// is left as it was.
		if (reconnect) {
			callback.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
			return true;
		}

		this.mConnectionCallback = callback;

		// appId stays null when params is null; the params map itself is handed on unchanged to
		// the later launch calls.
		String appId = null;
		if(null != params) {
			appId = params.get("appid");
		}

		Logger.v(LOG_TAG, "Setting RSVP");
		// The RSVP must succeed before the TV is queried at all; if it fails, the launch ends with
		// the RSVP error.
		RSVP rsvp = new RSVP();
		rsvp.cmdSetRSVP(getAppID(), appId, mDeviceInstance.getDeviceType().mConfigName,
				mDeviceInstance.mBelsarioUniqueDeviceID,
				new ICommandCallback<Boolean>() {
					@Override
					public void onSuccess(Boolean setRSVPSuccess) {
						Logger.v(LOG_TAG, "RSVP onSuccess()");
						launchAppWithScalar(params);
					}

					@Override
					public void onFailure(BelsarioError error) {
						Logger.e(LOG_TAG, "SetRSVP failed!");
						if (mConnectionCallback != null) {
							mConnectionCallback.onConnectionFailure(error);
							mConnectionCallback = null;
						}
					}
				});
		return true;
	}

	private void launchAppWithScalar(final HashMap<String, String> params) {

		// RSVP is set, check what's running on TV
		Logger.v(LOG_TAG, "Calling isAnyWebAppRunning...");
		mScalarWebController
				.cmdIsAnyWebAppRunning(new ICommandCallback<Boolean>() {
					@Override
					public void onSuccess(Boolean isRunning) {
						Logger
								.v(LOG_TAG,
										"cmdIsAnyWebAppRunning onSuccess() isRunning: "
												+ isRunning);

						// If an app is already running, the code waits to see whether sync
						// connects before deciding anything; if nothing is running, it launches at
						// once with one retry allowed.
						if (isRunning) {
							checkSyncForCurrentAppRunning(params);
						} else {
							launchThisApp(params, true);
						}
					}

					@Override
					public void onFailure(BelsarioError error) {
						Logger.e(LOG_TAG,
								"Failed to check if any web app is running");
						if (mConnectionCallback != null) {
							mConnectionCallback.onConnectionFailure(error);
							mConnectionCallback = null;
						}
					}
				});
	}

	/**
	 * On success, any result, even didTerminate false, goes on to a launch; only onFailure stops
	 * the chain.
	 */
	private void terminateCurrentAppAndLaunchNewApp(final HashMap<String, String> params, final boolean shouldRetry) {
		Logger.v(LOG_TAG, "Terminating current app ...");
		mScalarWebController.cmdTerminateApp(new ICommandCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean didTerminate) {
				launchThisApp(params, shouldRetry);
			}

			@Override
			public void onFailure(BelsarioError error) {
				if (mConnectionCallback != null) {
					mConnectionCallback.onConnectionFailure(error);
					mConnectionCallback = null;
				}
			}
		});
	}

	private void launchThisApp(final HashMap<String, String> params, final boolean shouldRetry) {
		// Let the app launch, it will send its own hello.
		Logger.v(LOG_TAG, "Launching new app");
		mScalarWebController.cmdLaunchApp(params,
				new ICommandCallback<Boolean>() {
					@Override
					public void onSuccess(Boolean didLaunch) {
						// Success is declared as soon as the TV accepts the launch, without
						// waiting for the sync connection.
						if (didLaunch) {
							Logger
									.v(LOG_TAG,
											"App launched, waiting for hello rsp");
							if (mConnectionCallback != null) {
								mConnectionCallback.onConnectionSuccess();
								mConnectionCallback = null;
							}
						} else {
							// The retry passes false, so a second refused launch ends in failure
							// instead of another terminate-and-launch loop.
							if (shouldRetry) {
								Logger.v(LOG_TAG, "Terminating and retrying again ...");
								terminateCurrentAppAndLaunchNewApp(params, false);
							}
							else {
								Logger.w(LOG_TAG, "Could not launch app!");
								if (mConnectionCallback != null) {
									mConnectionCallback
											.onConnectionFailure(BelsarioError.newError("COMMAND_FAILED", "Could not launch app"));
									mConnectionCallback = null;
								}
							}
						}
					}

					@Override
					public void onFailure(BelsarioError error) {
						Logger.w(LOG_TAG, "Could not launch app!");
						if (mConnectionCallback != null) {
							mConnectionCallback.onConnectionFailure(error);
							mConnectionCallback = null;
						}
					}
				});
	}

	private void checkSyncForCurrentAppRunning(HashMap<String, String> params) {

		Logger.v(LOG_TAG, "Launching timer to check sync");

		// Each call creates its own Timer with its own thread, and the task cancels that timer
		// once it finishes.
		Timer timer = new Timer();
		PollSyncConnectedTask pollSyncConnectedTask = new PollSyncConnectedTask(
				timer, params);

		timer.scheduleAtFixedRate(pollSyncConnectedTask, 0,
				SONY_SCALAR_SYNC_POLLING_RATE);
	}

	/**
	 * Runs on the Timer's background thread, so mConnectionCallback is read and cleared on that
	 * thread, not on the thread that called launchApp.
	 */
	private final class PollSyncConnectedTask extends TimerTask {

		Timer mTimer;

		private HashMap<String, String> mParams;

		private final int MAX_TRIES = SONY_SCALAR_SYNC_POLLING_MAX_TRIES;
		private int mTries = 0;
		private boolean mShouldStop = false;

		public PollSyncConnectedTask(Timer timer, HashMap<String, String> params) {
			mTries = 0;
			mTimer = timer;
			mShouldStop = false;
			mParams = params;
		}

		@Override
		public void run() {
			// After the task has ended, this flag makes any later run return without doing
			// anything.
			if (mShouldStop)
				return;

			// mSyncVideoClient is the sync client inherited from DeviceController; a CONNECTED
			// status means the running app has already connected.
			if (mSyncVideoClient.getConnectionStatus() == BaseSyncClient.SyncConnectionStatus.CONNECTED) {
				Logger.v(LOG_TAG,
						"Declaring app launch success because we got sync hello");
				mShouldStop = true;
				mTimer.cancel();
				if (mConnectionCallback != null) {
					mConnectionCallback.onConnectionSuccess();
					mConnectionCallback = null;
				}
			} else {
				if (mTries >= MAX_TRIES) {
					Logger.v(LOG_TAG, "Timer expired. Terminating current app ...");
					mShouldStop = true;
					mTimer.cancel();
					// true lets the fresh launch retry once more if the TV refuses it.
					terminateCurrentAppAndLaunchNewApp(mParams, true);
				} else {
					mTries++;
					Logger.v(LOG_TAG, "No sync hello yet, starting wait round = "
							+ mTries + "(" + MAX_TRIES + ")");
				}
			}
		}
	}
}
