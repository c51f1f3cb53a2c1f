/*
 * A simulated device controller whose answers come from a TestControllerProperties object, not
 * from a real TV. The constructor installs a sync client with an empty-named channel and takes its
 * properties from the device's TestServiceInstance entries; setTestControllerProperties can
 * replace them later. Most queries post a Runnable through AsyncManager.runOnUIDelayed that
 * reports the configured result after the configured delay. The delay is read at call time and the
 * result when the Runnable runs. The playback methods do nothing.
 */
package tv.belsario.model.controllers.devices.implementations;

import java.util.HashMap;

import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.IAppConnectionController;
import tv.belsario.model.controllers.devices.base.IInstallController;
import tv.belsario.model.controllers.devices.base.IPairingController;
import tv.belsario.model.controllers.services.common.pollappinstall.IPollAppInstallDelegator;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.services.ServiceInstance;
import tv.belsario.model.types.services.TestServiceInstance;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class TestAppController extends DeviceController
	 	 implements
	 	 IInstallController,
	 	 IPairingController,
	 	 IPollAppInstallDelegator {


	/**
	 * Stays null until a TestServiceInstance supplies non-null properties or the setter is called;
	 * the pairing, install and launch methods dereference it, so it must be set before they are
	 * called.
	 */
	private TestControllerProperties mControllerProperties;

	public TestAppController(DeviceInstance device) {
		super(device);
		// Replaces the inherited sync client. Each getSyncChannel call builds a new BaseChannel
		// whose send just hands off to BaseChannel's own send.
		mSyncVideoClient = new BaseSyncClient() {
			@Override
			public BaseChannel getSyncChannel() {
				return new BaseChannel("") {
					@Override
					public void send(SyncMessage message, ICommandCallback<Boolean> callback) {
						super.send(message, callback);
					}
				};
			}
		};
		// If several TestServiceInstances carry properties, the last non-null one reached in the
		// map's iteration order wins; null properties never overwrite earlier ones.
		for (ServiceInstance serviceInstance : device.mServices.values()) {
			if (serviceInstance instanceof TestServiceInstance) {
				TestControllerProperties controllerProperties = ((TestServiceInstance)serviceInstance).getControllerProperties();
				if (null != controllerProperties) {
					mControllerProperties = controllerProperties;
				}
			}
		}
	}

	/**
	 * Returns its argument so it can be used inline; null is stored as given.
	 */
	public TestControllerProperties setTestControllerProperties(TestControllerProperties controllerProperties) {
		mControllerProperties = controllerProperties;
		return controllerProperties;
	}

	public TestControllerProperties getTestControllerProperties() {
		return mControllerProperties;
	}

	/******************************************************
	 * IInstallController and IPairingController Methods
	 *****************************************************/

	@Override
	public void isAppRunning(final ICommandCallback<Boolean> callback) {
		// Answers at once on the caller's thread, with no delay and no lookup in the properties.
		callback.onSuccess(true);
	}

	@Override
	public void isAnyAppRunning(final ICommandCallback<Boolean> callback) {
		callback.onSuccess(true);
	}

	@Override
	public void checkPairing(final ICommandCallback<Boolean> callback) {

		AsyncManager.runOnUIDelayed(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(mControllerProperties.isCheckPairingShouldSucceed());
			}
		}, mControllerProperties.getCheckPairingDelay());
	}

	@Override
	public void confirmPairing(final String code, final ICommandCallback<Boolean> callback) {

		AsyncManager.runOnUIDelayed(new Runnable() {
			@Override
			public void run() {
				boolean isCorrectCode = false;
				// Only "123" and "12345678" count as correct, and a null code gives false because
				// equals is called on the literal. A wrong code still arrives through
				// onSuccess(false), never through onFailure.
				if ("123".equals(code) ||
						"12345678".equals(code)) {
					isCorrectCode = true;
				}
				callback.onSuccess(isCorrectCode);
			}
		}, mControllerProperties.getConfirmPairingDelay());
	}

	@Override
	public void isAppInstalled(final ICommandCallback<Boolean> callback) {
		// The failure flag is read at call time to choose the path, and both paths use the same
		// app-status delay.
		if(mControllerProperties.shouldAppStatusInvokeFailureCallback()){
			AsyncManager.runOnUIDelayed(new Runnable() {
				@Override
				public void run() {
					callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Failed to fetch AppStatus" ));
				}
			}, mControllerProperties.getAppStatusDelay());
		} else {
			AsyncManager.runOnUIDelayed(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(mControllerProperties.isAppStatusInstalled());
				}
			}, mControllerProperties.getAppStatusDelay());
		}

	}

	@Override
	public void cmdIsAppAvailable(final ICommandCallback<Boolean> callback) {
		AsyncManager.runOnUIDelayed(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(mControllerProperties.isAppStatusAvailable());
			}
		}, mControllerProperties.getAppStatusDelay());
	}

	@Override
	public boolean canLaunchAppStore() {
		// When the override flag is off, the answer falls back to DeviceController's own
		// canLaunchAppStore.
		if(mControllerProperties.getShouldUseCanLaunchAppStore()){
			return mControllerProperties.getCanLaunchAppStore();
		} else {
			return super.canLaunchAppStore();
		}
	}

	@Override
	public void launchAppStore(final ICommandCallback<Boolean> callback) {
		AsyncManager.runOnUIDelayed(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(mControllerProperties.isLaunchAppStoreShouldSucceed());
			}
		},mControllerProperties.getLaunchAppStoreDelay());

	}

	@Override
	public void confirmAppInstall(final ICommandCallback<Boolean> callback) {
		AsyncManager.runOnUIDelayed(new Runnable() {
			@Override
			public void run() {
 				callback.onSuccess(mControllerProperties.isConfirmAppInstallShouldSucceed());
			}
		}, mControllerProperties.getConfirmAppInstallDelay());
	}

	@Override
	public boolean canConfirmAppInstall() {
		return mControllerProperties.getCanConfirmAppInstall();
	}

	@Override
	public void cancelAppInstall(ICommandCallback<Boolean> callback) {
		// Answers true at once, without a delay and without reading the properties.
		callback.onSuccess(true);
	}

	@Override
	public void pollAppInstalled(final ICommandCallback<Boolean> callback) {
		AsyncManager.runOnUIDelayed(new Runnable() {
		    @Override
		    public void run() {
		        callback.onSuccess(mControllerProperties.isPollingAppInstallShouldSucceed());
		    }
		}, mControllerProperties.getPollingAppInstallDelay());
	}

	/******************************************************
	 * App launch Methods
	 *****************************************************/
	@Override
	public void launchAndConnect(HashMap<String, String> params, boolean reconnect, final IAppConnectionController.IAppConnectionCallback callback) {

		// The launch delay applies twice. For a delay of 500 ms, progress (1, "launched", 2) or
		// the failure arrives at 500 ms, and onAppLaunched reports success at 1000 ms.
		AsyncManager.runOnUIDelayed(new Runnable() {
			public void run() {
				if(mControllerProperties.isLaunchAndConnectShouldSucceed()) {
					callback.onProgressUpdate(1, "launched", 2);
					onAppLaunched(callback);
				} else {
					callback.onConnectionFailure(BelsarioError.newError(""));
				}
			}
		}, mControllerProperties.getLaunchAndConnectDelay());
    }

	private void onAppLaunched(final IAppConnectionController.IAppConnectionCallback callback) {
		AsyncManager.runOnUIDelayed(new Runnable() {
			public void run() {
				callback.onConnectionSuccess();
			}
		},mControllerProperties.getLaunchAndConnectDelay());
    }

	@Override
	public String getAppID() {
        return super.getAppID();
	}

	/******************************************************
	 * Playback Methods
	 *****************************************************/
	@Override
	public void start(VideoInfo videoInfo, long startPositionSec) {

	}

	@Override
	public void stop(VideoInfo videoInfo, String reason) {

	}

	@Override
	public void play(VideoInfo videoInfo) {

	}

	@Override
	public void pause(VideoInfo videoInfo) {

	}

	@Override
	public void seek(VideoInfo videoInfo, long positionSec) {

	}

	@Override
	public boolean isVideoPlaying() {
		// isVideoPlaying always reports false, consistent with the playback commands above doing
		// nothing.
		return false;
	}
}
