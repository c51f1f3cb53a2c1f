package tv.belsario.api.session;

import tv.belsario.model.session.device.CurrentDeviceModel;

/**
 * Maps the selected device state to a session state: 4 screen connected, 3 screen selected or any
 * step of connecting to it, 2 otherwise (none, disconnected, phone). State 1 (no device available)
 * is decided by BelsarioSessionManager.
 */
class SessionStateHelper {

    private static final int SCREEN_CONNECTING_MASK = 0x80000;

    static int toSessionState(CurrentDeviceModel.DeviceState deviceState) {
        if (deviceState == CurrentDeviceModel.DeviceState.SCREEN_CONNECTED) {
            return 4;
        }
        if ((deviceState.getValue() & SCREEN_CONNECTING_MASK) != 0) {
            return 3;
        }
        return 2;
    }
}
