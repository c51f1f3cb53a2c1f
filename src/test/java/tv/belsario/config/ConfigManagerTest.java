/*
 * Tests ConfigManager against a local config server that serves the files in stubs/config; the
 * manager finds the server through the belsario.config.url system property. fetch initialises the
 * manager without fetching, then registers one callback twice: as a fetch listener and as the
 * direct callback of fetchConfigInfo. It then pumps the main looper until two results arrive or
 * five seconds pass, so every outcome shows up twice in mResults, once per route. setUp and
 * tearDown give each test its own server and clear the property and the listener afterwards.
 */
package tv.belsario.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.ConfigServer;
import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ConfigMode;
import tv.belsario.config.api.SDKMode;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.URLMode;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    private ConfigServer mServer;
    /**
     * This is a thread-safe list because results may be added from the fetch's thread while the
     * loop in fetch reads the list's size.
     */
    private final List<String> mResults = new CopyOnWriteArrayList<>();

    private final ICommandCallback<SDKMode> mCallback = new ICommandCallback<SDKMode>() {
        @Override
        public void onSuccess(SDKMode mode) {
            mResults.add("success " + mode);
        }

        @Override
        public void onFailure(BelsarioError error) {
            mResults.add("failure");
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed, so the URL is read back from the started server instead of being built
        // from a fixed port.
        mServer = new ConfigServer(0, new File("stubs/config")).start();
        System.setProperty("belsario.config.url", mServer.getUrl());
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty("belsario.config.url");
        // Removes the listener that fetch added, so it does not stay registered on the manager
        // after this test.
        ConfigManager.getInstance().removeConfigFetchCallback(mCallback);
    }

    private ConfigManager fetch(String appId) throws InterruptedException {
        ConfigManager manager = ConfigManager.getInstance();
        manager.initWithoutFetch(RuntimeEnvironment.getApplication(), appId, false, false, URLMode.PRODUCTION);
        manager.addConfigFetchCallback(mCallback);
        manager.fetchConfigInfo(mCallback);
        // The mode must switch to in-progress at once, before the looper is idled even once.
        assertEquals(ConfigMode.CONFIG_FETCH_IN_PROGRESS_MODE, manager.getConfigMode());
        long end = System.currentTimeMillis() + 5000;
        // Stops at two results, one per route. On timeout the method returns anyway, and the
        // test's list assertion shows which results did arrive.
        while (mResults.size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives the server's thread time between looper idles.
            Thread.sleep(10);
        }
        return manager;
    }

    @Test
    public void fetchedConfigAnswersTheGetters() throws Exception {
        ConfigManager manager = fetch("demo");

        // Two successes, one per route, and both report ACTIVE.
        assertEquals(List.of("success ACTIVE", "success ACTIVE"), mResults);
        assertEquals(ConfigMode.CONFIG_SERVICE_MODE, manager.getConfigMode());
        assertEquals(SDKMode.ACTIVE, manager.getSdkMode());
        assertTrue(manager.getAllowedDeviceSet().contains("samsungtv_tizen"));
        // A device type missing from a loaded config gives null. The no-config test below shows
        // the same lookup throwing instead.
        assertNull(manager.getScreenDeviceConfig("vizio"));
        ScreenDeviceConfig roku = manager.getScreenDeviceConfig("roku");
        assertEquals("123456", roku.mAppStoreId);
        assertEquals("Roku.*", roku.mFilters.get("manufacturer"));
        assertEquals(10, manager.getFeatureIntegerConfig("discoveryModule.cache.wifiServicesLimit", 0));
        // A missing key returns the default the caller passes, 7 here. The key on the line above
        // exists, so it returns its stored 10 regardless of its 0 default.
        assertEquals(7, manager.getFeatureIntegerConfig("discoveryModule.cache.missing", 7));
        assertFalse(manager.getFeatureBooleanConfig("discoveryModule.scanners.shouldSearchForWAN"));
        assertEquals(3, (int) manager.getUIConfig().getUIFlowConfig().getSmartPlayFlowConfig()
                .getSmartPlayCardFrequency().getValueOrDefault(0));
        assertEquals("4.1.0", manager.getSystemConfig().getLGWebOSVersionFor8DigitPinCode());
        assertEquals("127.0.0.1", manager.getExternalIPV4Address());
    }

    @Test
    public void unknownAppIdIsAFailureAndLeavesNoConfig() throws Exception {
        ConfigManager manager = fetch("no-such-app");

        assertEquals(List.of("failure", "failure"), mResults);
        // An unknown app id leaves no config loaded, and the SDK mode falls back to INACTIVE.
        assertEquals(ConfigMode.NO_CONFIG_MODE, manager.getConfigMode());
        assertEquals(SDKMode.INACTIVE, manager.getSdkMode());
        // Without any config, the device lookup throws ConfigDBException instead of returning
        // null.
        try {
            manager.getScreenDeviceConfig("roku");
            fail();
        } catch (ConfigDBException expected) {
        }
    }

    @Test
    public void serverDownIsAFailure() throws Exception {
        // The server is stopped before the fetch, so the request cannot connect. The outcome is
        // the same pair of failures as for an unknown app id.
        mServer.stop();

        fetch("demo");

        assertEquals(List.of("failure", "failure"), mResults);
    }
}
