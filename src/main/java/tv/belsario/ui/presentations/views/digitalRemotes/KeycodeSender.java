package tv.belsario.ui.presentations.views.digitalRemotes;

import java.util.ArrayDeque;
import java.util.Queue;

import tv.belsario.model.controllers.KeyCode;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * Sends remote keys to a device through its device controller, one at a time: a key goes once the
 * one before it is answered, so keys reach the TV in the order typed. Made by KeycodeSenderFactory.
 */
public class KeycodeSender {

    DeviceInstance deviceInstance;
    /** The key in flight first, then the keys typed after it. */
    private final Queue<Runnable> mPending = new ArrayDeque<>();

    public void sendKeycode(KeyCode keyCode, ICommandCallback<Boolean> callback) {
        DeviceController controller = null != deviceInstance ? deviceInstance.mDeviceController : null;
        if (null == controller) {
            callback.onFailure(BelsarioError.newError("NO_DEVICE_CONTROLLER", "sendKeycode: no controller for the device"));
            return;
        }
        Runnable send = () -> controller.sendKey(keyCode, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean info) {
                callback.onSuccess(info);
                sendNext();
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
                sendNext();
            }
        });
        boolean idle;
        synchronized (this) {
            mPending.add(send);
            idle = 1 == mPending.size();
        }
        if (idle) {
            send.run();
        }
    }

    private void sendNext() {
        Runnable next;
        synchronized (this) {
            mPending.remove();
            next = mPending.peek();
        }
        if (null != next) {
            next.run();
        }
    }
}
