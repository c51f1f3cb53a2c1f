/*
 * Checks whether the receiver is still answering, as a one-shot Command that reports true or a
 * BelsarioError; the controller's responsiveness check level picks the steps. Level 3 asks whether
 * any app is running and then whether the app is installed; after that, checkIsAppRunning sees
 * that the level is not 1 and reports success without a further query. Level 1 goes straight to
 * the app-running query, and every other level reports success at once. The steps run as nested
 * asynchronous callbacks that share mCallback, which is cleared after the first result so the
 * caller hears back at most once.
 */
package tv.belsario.model.controllers.devices.extensions.disconnection;

import java.lang.ref.WeakReference;

import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Checks the status of an application running on the receiver
 */
public class AppStatusCheckCommand
        extends Command<Boolean> {

    /**
     * The controller is held through a weak reference, so a pending check does not by itself keep
     * the controller reachable.
     */
    private WeakReference<DeviceController> mController;
    /**
     * Holds the caller's callback from action until a result is delivered, then becomes null;
     * volatile so a clear made on one callback thread is seen on another.
     */
    private volatile ICommandCallback<Boolean> mCallback;

    public AppStatusCheckCommand(DeviceController controller) {
        mController = new WeakReference<DeviceController>(controller);
    }

    @Override
    protected void action(ICommandCallback<Boolean> callback) {
        // With no callback there is nothing to report to, so no query is started.
        if (callback == null) {
            return;
        }

        mCallback = callback;
        // The level is read once to pick the branch; checkIsAppRunning reads it again later to
        // decide whether to query.
        int checkLevel = mController.get().getResponsivenessCheckLevel();

        Logger.v(LOG_TAG, "\n----------------------------------");
        if (checkLevel == 3) {
            Logger.v(LOG_TAG, "Checking if device is responding");
            checkIsDeviceResponding();
        } else if (checkLevel == 1){
            Logger.v(LOG_TAG, "Checking if app is running");
            checkIsAppRunning();
        } else if (mCallback != null) {
            Logger.d(LOG_TAG, "Not checking app status, check level = " + mController.get().getResponsivenessCheckLevel());
            mCallback.onSuccess(true);
            mCallback = null;
        }
    }

    /**
     * First step for level 3; a true answer leads to the install check, while false or an error
     * fails the command.
     */
    private void checkIsDeviceResponding() {
        mController.get().isAnyAppRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isRunning) {
                if (isRunning) {
                    Logger.d(LOG_TAG, "Device is responding");
                    // mCallback is left set here because the chain has not finished and a later
                    // step will report.
                    checkIsAppInstalled();
                } else {
                    if (null != mCallback) {
                        Logger.d(LOG_TAG, "Device not responding");
                        mCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Device is not responding"));
                        mCallback = null;
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                if (null != mCallback) {
                    Logger.d(LOG_TAG, "Device is not responding");
                    mCallback.onFailure(error);
                    mCallback = null;
                }
            }
        });
    }

    /**
     * Second step for level 3: installed leads to checkIsAppRunning, while not installed or an
     * error fails the command.
     */
    private void checkIsAppInstalled() {
        mController.get().isAppInstalled(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isRunning) {
                if (isRunning) {
                    Logger.d(LOG_TAG, "App is installed");
                    // When the level is 3, this call reports success directly, because
                    // checkIsAppRunning queries only when the level is 1.
                    checkIsAppRunning();
                } else {
                    if (null != mCallback) {
                        Logger.d(LOG_TAG, "App is not installed");
                        mCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "App is not installed"));
                        mCallback = null;
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                if (null != mCallback) {
                    Logger.d(LOG_TAG, "App is not installed");
                    mCallback.onFailure(error);
                    mCallback = null;
                }
            }
        });
    }


    /**
     * Final step: at level 1 it maps running to success and not running or an error to failure; at
     * any other level it reports success.
     */
    private void checkIsAppRunning() {
        if (mController.get().getResponsivenessCheckLevel() == 1) {
            mController.get().isAppRunning(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean isRunning) {
                    if (isRunning) {
                        if (null != mCallback) {
                            Logger.d(LOG_TAG, "App is running");
                            mCallback.onSuccess(true);
                            mCallback = null;
                        }
                    } else {
                        if (null != mCallback) {
                            Logger.d(LOG_TAG, "App is not running");
                            mCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
                            mCallback = null;
                        }
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    if (null != mCallback) {
                        Logger.d(LOG_TAG, "App is not running");
                        mCallback.onFailure(error);
                        mCallback = null;
                    }
                }
            });
        } else {
            // Other check levels do not query whether the app is running; report success
            if (null != mCallback) {
                Logger.d(LOG_TAG, "Not checking if app is running, check level = " + mController.get().getResponsivenessCheckLevel());
                mCallback.onSuccess(true);
                mCallback = null;
            }
        }
    }
}
