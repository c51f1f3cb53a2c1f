/*
 * Checks SessionStateHelper.toSessionState against every DeviceState value, so any constant added
 * later is covered without editing the test. A new constant falls to the default branch and must
 * then map to 3.
 */
package tv.belsario.api.session;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import tv.belsario.model.session.device.CurrentDeviceModel.DeviceState;

public class SessionStateHelperTest {

    @Test
    public void mapsEveryDeviceStateToNotConnectedConnectingOrConnected() {
        for (DeviceState state : DeviceState.values()) {
            int expected;
            switch (state) {
                case SCREEN_CONNECTED:
                    expected = 4;
                    break;
                case NONE:
                case DISCONNECTED:
                case PHONE_CONNECTED:
                    expected = 2;
                    break;
                default:
                    expected = 3;
            }
            // The constant's name is the assertion message, so a failure names the state that
            // mapped wrongly.
            assertEquals(state.name(), expected, SessionStateHelper.toSessionState(state));
        }
    }
}
