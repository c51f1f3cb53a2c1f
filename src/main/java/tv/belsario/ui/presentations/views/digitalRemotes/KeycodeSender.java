package tv.belsario.ui.presentations.views.digitalRemotes;

import tv.belsario.model.controllers.KeyCode;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * Sends remote keys to a device through its device controller. Made by KeycodeSenderFactory.
 */
public class KeycodeSender {

    DeviceInstance deviceInstance;

    public void sendKeycode(KeyCode keyCode, ICommandCallback<Boolean> callback) {
        DeviceController controller = null != deviceInstance ? deviceInstance.mDeviceController : null;
        if (null == controller) {
            callback.onFailure(BelsarioError.newError("NO_DEVICE_CONTROLLER", "sendKeycode: no controller for the device"));
            return;
        }
        controller.sendKey(keyCode, callback);
    }
}
