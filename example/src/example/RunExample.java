package example;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import stubs.MdnsResponder;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.types.devices.DeviceInstance;

/**
 * Starts the example app under Robolectric with the stand-ins running, and prints what the SDK
 * did: `mvn -B test -Dtest=RunExample` (README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class RunExample {

    @BeforeClass
    public static void standIns() throws Exception {
        Example.startStandIns();
    }

    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(ExampleActivity.class).setup();
        // The connectivity broadcast is what lets the SDK see Wi-Fi.
        Example.connectWifi(RuntimeEnvironment.getApplication());
        BelsarioContext sdk = BelsarioContext.getInstance();
        // The result of the wait is not checked, so after a timeout the lines below print the
        // inactive state instead of failing.
        Example.idleUntil(sdk::isSDKActive, 10000);
        System.out.println("configuration fetched for " + ConfigManager.getInstance().getAppID()
                + ": " + ConfigManager.getInstance().getConfigMode());
        System.out.println("SDK mode: " + (sdk.isSDKActive() ? "ACTIVE" : "INACTIVE"));
        new MdnsResponder(new File("stubs/tv/tvs.json")).answer(RuntimeEnvironment.getApplication());
        // Waits up to 15 s for at least seven allowed devices; if fewer appear, the loop prints
        // only the ones found.
        Example.idleUntil(() -> DeviceCache.getInstance().getAllowedDeviceList().size() >= 7, 15000);
        for (DeviceInstance device : DeviceCache.getInstance().getAllowedDeviceList()) {
            System.out.println("device found: " + device.mFriendlyName + " (" + device.getDeviceType() + ")");
        }
    }
}
