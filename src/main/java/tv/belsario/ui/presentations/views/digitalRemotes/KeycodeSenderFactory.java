/*
 * Builds a KeycodeSender bound to the given device instance and, for a ROKU device type, returns a
 * RokuUIKeycodeSender that holds that base sender instead; a null device instance yields null.
 */
package tv.belsario.ui.presentations.views.digitalRemotes;

import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.devices.DeviceType;

/**
 * Responsible to return the appropriate KeyCodeSender, depending on the
 * device type of the controlling device.
 */
public class KeycodeSenderFactory {

    public static KeycodeSender getInstance(DeviceInstance deviceInstance) {

        if (null == deviceInstance) {
            return null;
        }

        KeycodeSender sender = new KeycodeSender();
        sender.deviceInstance = deviceInstance;

        DeviceType deviceType = deviceInstance.getDeviceType();
        switch (deviceType) {

            case ROKU:
                RokuUIKeycodeSender rokuSender = new RokuUIKeycodeSender();
                // The base sender, already carrying the device instance, is stored in the Roku
                // sender before the local variable is replaced, so the returned object still has
                // it.
                rokuSender.sender = sender;
                sender = rokuSender;
                break;

            default:
                break;
        }

        return sender;
    }
}
