/*
 * Checks how the host's setup calls, made on an SDK that is already initialized, show up once it
 * runs. The test first applies logging, UI config, walkthrough, metrics attributes, UI testing and
 * test devices. It then connects Wi-Fi and waits for the device list. The assertions that follow
 * each trace back to one of those calls: the allowed devices, the merged attributes of the first
 * metrics event, the stored walkthrough flag, the UI config values and the debug logs from
 * discovery.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import example.Example;
import example.ExampleApplication;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.discovery.scanners.TestScanner;
import tv.belsario.model.session.BelsarioStorage;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.utils.Logger;

/** The effects of the app's setup calls on a running SDK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class MiscApiTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Example.startStandIns();
    }

    @Test
    public void setupCallsShapeTheRunningSdk() throws Exception {
        BelsarioContext sdk = BelsarioContext.getInstance();
        // init turns logging off unless it was verbose
        assertEquals(Logger.TYPE.NONE, Logger.getLogLevel());
        // The DEBUG entries under the VZBDiscoveryManager tag, checked at the end, depend on this.
        sdk.enableVerboseLogging();
        LayoutsConfig layouts = new LayoutsConfig();
        layouts.setShouldShowDeviceSelectionCardOnSmartNotification(false);
        sdk.setUiConfig(layouts);
        // The null config comes after a real one, and the later assertion that device selection
        // stays off shows that null does not undo the earlier config.
        sdk.setUiConfig(null);
        assertTrue(BelsarioStorage.shouldShowWalkThrough());
        sdk.disableFirstTimeHelpCard();
        sdk.setCustomMetricsAttributes(new JSONObject().put("plan", "gold").put("region", "us"));
        // Both calls set "region". The event below carries "eu", so the event attribute wins over
        // the metrics attribute for the same key.
        sdk.addCustomEventAttributes(new JSONObject().put("region", "eu"));
        sdk.enableUiTesting();
        // Only DEVICE_3 is enabled, so after discovery the allowed list is exactly ["Device 3"].
        sdk.enableTestDevices(TestScanner.DEVICE_3);

        Example.connectWifi(RuntimeEnvironment.getApplication());
        assertTrue(Example.idleUntil(() -> !DeviceCache.getInstance().getAllowedDeviceList().isEmpty(), 10000));
        // The extra idle lets work that follows discovery, such as the metrics event, finish
        // before it is read.
        Example.idle();

        List<String> names = new ArrayList<>();
        for (DeviceInstance device : DeviceCache.getInstance().getAllowedDeviceList()) {
            names.add(device.mFriendlyName);
        }
        assertEquals(List.of("Device 3"), names);
        // takeEvent waits up to 5000 for the next metrics event and returns it as a JSON string.
        JSONObject event = new JSONObject(Example.sMetrics.takeEvent(5000));
        assertEquals("gold", event.getString("plan"));
        assertEquals("eu", event.getString("region"));
        assertFalse(BelsarioStorage.shouldShowWalkThrough());
        assertFalse(UiConfigManager.getInstance().getFlowSmartNotificationShowDeviceSelection());
        // A later config reaches the UI config that already answers
        LayoutsConfig later = new LayoutsConfig();
        later.setShouldPlayOnPhoneOnDisconnect(false);
        // This config is set after the SDK is running and still changes what UiConfigManager
        // returns.
        sdk.setUiConfig(later);
        assertFalse(UiConfigManager.getInstance().getFlowDisconnectPlayOnPhone());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.type == Log.DEBUG
                && "VZBDiscoveryManager".equals(log.tag)));
    }
}
