package tv.belsario.model.session.device;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import example.Example;
import example.ExampleApplication;
import stubs.ReceiverApp;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.session.BelsarioSessionManager;
import tv.belsario.api.session.SessionTest;
import tv.belsario.model.session.BelsarioStorage;

/**
 * The SDK reconnects to the last used TV when the phone is back on its Wi-Fi, and disconnects
 * when the TV's receiver app goes away.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ReconnectTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Example.startStandIns();
    }

    @Test
    public void reconnectsOnReturnAndDisconnectsWhenTheReceiverGoesAway() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BelsarioSessionManager sessions = BelsarioContext.getInstance().getSessionManager();
        Example.connectWifi(app);
        assertTrue(Example.idleUntil(() -> null != SessionTest.roku(), 20000));
        ReceiverApp tv = SessionTest.rokuApp();
        SessionTest.pick(SessionTest.roku());

        Example.disconnectWifi(app);
        assertTrue(Example.idleUntil(() -> !sessions.isConnected(), 10000));
        // A last-used record from 10 minutes ago still leads to the reconnect
        JSONObject lastUsed = BelsarioStorage.getJSONObject("tv.belsario.LastUsedDeviceManager");
        // The record sits under "COMMON_WIFI_BSSID" inside the JSON stored under the manager's
        // key; its timestamp is moved back by 600000 ms.
        JSONObject record = lastUsed.getJSONObject("COMMON_WIFI_BSSID");
        record.put(LastUsedDeviceManager.KEY_DEVICE_TIMESTAMP,
                record.getLong(LastUsedDeviceManager.KEY_DEVICE_TIMESTAMP) - 10 * 60 * 1000);
        // Writing the aged record back is what the reconnect logic reads when Wi-Fi returns.
        BelsarioStorage.putJSONObject("tv.belsario.LastUsedDeviceManager", lastUsed);
        Example.connectWifi(app);
        assertTrue(Example.idleUntil(sessions::isConnected, 30000));
        // Checks that the connection came from the automatic reconnect.
        assertTrue(sessions.didReconnect());

        tv.stop();
        assertTrue(Example.idleUntil(() -> !sessions.isConnected(), 10000));
    }
}
