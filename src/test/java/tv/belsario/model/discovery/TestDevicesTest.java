package tv.belsario.model.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.TreeMap;

import example.Example;
import example.ExampleActivity;
import example.ExampleApplication;
import tv.belsario.api.BelsarioContext;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.discovery.scanners.TestScanner;
import tv.belsario.model.types.devices.DeviceInstance;

/** A host app in UI testing mode sees only the test devices it enabled, and no network TV. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestDevicesTest.TestDevicesApp.class)
public class TestDevicesTest {

    public static class TestDevicesApp extends ExampleApplication {
        @Override
        public void onCreate() {
            // Both calls come before super.onCreate, so the flags are in place when the example
            // app initializes the SDK.
            BelsarioContext.getInstance().enableUiTesting();
            BelsarioContext.getInstance().enableTestDevices(TestScanner.ROKU_NO_APP, TestScanner.LG_WEB_OS);
            super.onCreate();
        }
    }

    @BeforeClass
    public static void standIns() throws Exception {
        Example.startStandIns();
    }

    @Test
    public void enabledTestDevicesAreFound() throws Exception {
        Robolectric.buildActivity(ExampleActivity.class).setup();
        Example.connectWifi(RuntimeEnvironment.getApplication());
        assertTrue(Example.idleUntil(() -> DeviceCache.getInstance().getAllowedDeviceCount() >= 2, 10000));
        // The condition is never true, so this idles the full 2000 ms; any network TV that
        // answered late would then show up as an extra entry in the exact comparison below.
        Example.idleUntil(() -> false, 2000);
        Map<String, String> devices = new TreeMap<>();
        for (DeviceInstance device : DeviceCache.getInstance().getAllowedDeviceList()) {
            devices.put(device.mFriendlyName, device.getDeviceType() + " " + device.mInternalIP);
        }
        // TreeMap key order puts "LG WebOS" before "Roku w/o app".
        assertEquals("{LG WebOS=LG_WEBOS test_lg_webos_ip, Roku w/o app=ROKU test_roku_no_app_ip}", devices.toString());
    }
}
