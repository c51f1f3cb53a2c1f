/*
 * Powers on a device by infrared first and Wake-on-LAN second, and reports whether either route
 * applies to a device. cmdPowerOn starts a background loop through AsyncManager that sends the
 * power-on signal every second until the device reports it is on, the timeout passes, or
 * cmdCancelPowerOn stops it. mPowerOnFuture and keepTrying are single fields that each call
 * overwrites, so only the most recent attempt is tracked.
 */
package tv.belsario.model.controllers.services.power;

import android.content.Context;

import java.util.concurrent.Future;

import tv.belsario.model.controllers.services.power.infrared.IRController;
import tv.belsario.model.controllers.services.power.wol.WakeOnLanController;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class PowerController {

    private static final String LOG_TAG = PowerController.class.getSimpleName();

    private IRController mIRController;
    private WakeOnLanController mWOLController;

    /**
     * Handle to the latest background power-on loop, kept so cmdCancelPowerOn can interrupt it.
     */
    Future mPowerOnFuture;

    /**
     * Loop guard read by the background thread; it is reset to true when each cmdPowerOn starts,
     * so an earlier cancel does not block a new attempt.
     */
    boolean keepTrying = true;

    public PowerController(Context context) {
        mIRController = new IRController(context);
        mWOLController = new WakeOnLanController();
    }

    public boolean canPowerOn( DeviceInstance deviceInstance) {
        // Infrared is checked by device type only, while Wake-on-LAN receives the whole device
        // instance.
        boolean canPower = (   mIRController.canBePoweredOn(deviceInstance.getDeviceType()) ||
                                mWOLController.canPowerOn(deviceInstance));
        Logger.v(LOG_TAG, "canPowerOn for device with type="+deviceInstance.mFriendlyName +" ="+canPower);
        return canPower;
    }

    public void cmdPowerOn(final DeviceInstance device, final int timeout, final ICommandCallback<Boolean> callback) {
        final long startTime = System.currentTimeMillis();
        keepTrying = true;
        mPowerOnFuture = AsyncManager.runInBackground(new Runnable() {
             @Override
             public void run() {
                 // If the device is already on, the loop body never runs and success is reported
                 // without sending any signal.
                 while (!device.isOn() && keepTrying) {
                     if (doPowerOn(device)) {
                         // The timeout is checked only after a signal is sent successfully. For
                         // example, with a timeout of 3000 the first pass whose elapsed time
                         // exceeds 3000 ms, after about three 1 s sleeps, fails with
                         // EXCEEDED_TIMEOUT.
                         if ((System.currentTimeMillis() - startTime) > timeout) {
                             Logger.v(LOG_TAG, "onFailure");
                             callback.onFailure(BelsarioError.newError("EXCEEDED_TIMEOUT", "Power on check timed out"));
                             return;
                         }
                     } else {
                         callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "DoPowerOn Failed"));
                         return;
                     }

                     try {
                         // cancel(true) interrupts this sleep; the catch below then reports the
                         // exception message rather than the cancelled message.
                         Thread.sleep(1000);
                     } catch (Exception e) {
                         callback.onFailure(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
                         return;
                     }
                 }
                 // Reached when keepTrying was cleared or the device came on; the state is checked
                 // again to tell these two cases apart.
                 if (!device.isOn()) {
                     Logger.v(LOG_TAG, "onFailure");
                     callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Power on cancelled"));
                     return;
                 }
                 Logger.v(LOG_TAG, "onSuccess");
                 callback.onSuccess(true);
             }
        });
    }

    public void cmdCancelPowerOn() {
        Logger.v(LOG_TAG, "cmdCancelPowerOn");

        keepTrying = false;

        if (null != mPowerOnFuture) {
            mPowerOnFuture.cancel(true);
        }
    }

    private boolean doPowerOn(final DeviceInstance deviceInstance) {
        Logger.v(LOG_TAG, "Calling doPowerOn ...");
        // The || short-circuits, so Wake-on-LAN is tried only when the infrared power-on returns
        // false.
        return (   mIRController.powerOn(deviceInstance.getDeviceType()) ||
                    mWOLController.cmdPowerOn(deviceInstance) );
    }
}
