/*
 * Drives the session manager through one full session on the test device named "Device 2".
 * Selecting that device puts the session into connecting, launchAndConnect brings it to connected,
 * and disconnectSession returns it to not connected. A listener records each state change into a
 * list that is checked once at the end. The numbers follow the mapping that SessionStateHelperTest
 * checks: 2 is not connected, 3 connecting and 4 connected.
 */
package tv.belsario.api.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import example.Example;
import example.ExampleApplication;
import tv.belsario.api.BelsarioContext;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.discovery.scanners.TestScanner;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceInstance;

/** The session state follows a test device as it is selected, connects and is disconnected. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class BelsarioSessionManagerTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Example.startStandIns();
    }

    @Test
    public void sessionFollowsTheSelectedDeviceUntilDisconnected() throws Exception {
        BelsarioContext sdk = BelsarioContext.getInstance();
        sdk.enableUiTesting();
        sdk.enableTestDevices(TestScanner.DEVICE_2);
        BelsarioSessionManager sessions = sdk.getSessionManager();
        // This is a copy-on-write list because listener callbacks may run on another thread while
        // the test thread later reads the list.
        List<Integer> states = new CopyOnWriteArrayList<>();
        sessions.addSessionStateListener(states::add);
        // Before Wi-Fi is up, the state is 1, a value the DeviceState mapping never produces. The
        // listener records nothing at this point, so the final list starts at 2.
        assertEquals(1, sessions.getSessionState());

        Example.connectWifi(RuntimeEnvironment.getApplication());
        // Waits up to ten seconds after Wi-Fi comes up for the state to settle at not connected
        // (2). This is the first entry the listener records.
        assertTrue(Example.idleUntil(() -> 2 == sessions.getSessionState(), 10000));
        DeviceInstance tv = DeviceCache.getInstance().getAllowedDeviceList().stream()
                .filter(device -> "Device 2".equals(device.mFriendlyName)).findFirst().get();

        CurrentDeviceModelFactory.getInstance().select(tv);
        // Selecting alone moves the state to connecting once the looper idles, before any launch
        // happens.
        Example.idle();
        assertTrue(sessions.isConnecting());
        CurrentDeviceModelFactory.getInstance().launchAndConnect(tv);
        assertTrue(Example.idleUntil(sessions::isConnected, 5000));
        assertNotNull(sessions.getCurrentSession());

        // Disconnecting must clear the current session as well as drop the state back to 2.
        sessions.disconnectSession();
        Example.idle();
        assertEquals(2, sessions.getSessionState());
        assertNull(sessions.getCurrentSession());
        // Each transition must appear exactly once and in order: 2 on Wi-Fi, 3 on select, 4 on
        // connect and 2 on disconnect. A repeated notification would add an extra entry and fail
        // this check.
        assertEquals(List.of(2, 3, 4, 2), states);
    }
}
