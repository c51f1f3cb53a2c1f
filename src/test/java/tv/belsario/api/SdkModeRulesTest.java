/*
 * Checks how the SDK's active state and the config-fetch listener behave when the fetch fails,
 * when init is called a second time, and when Wi-Fi is lost and comes back. The config URL comes
 * from a system property. It points at an unreachable address for the first fetch and is restored
 * afterwards, so all later fetches reach the real config.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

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

/** The rules the SDK's start rests on: a failed config fetch, a second init, Wi-Fi lost and back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class SdkModeRulesTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Example.startStandIns();
    }

    @Test
    public void failedFetchAndLostWifiLeaveTheSdkInactiveAndASecondInitChangesNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BelsarioContext sdk = BelsarioContext.getInstance();
        List<String> results = new CopyOnWriteArrayList<>();
        sdk.addConfigFetchListener(BelsarioContextTest.recorder(results));
        // The value is saved so it can be restored after the failing fetch.
        String configUrl = System.getProperty("belsario.config.url");

        System.setProperty("belsario.config.url", "http://127.0.0.1:1");
        Example.connectWifi(app);
        // The wait's result is not asserted; the assertEquals below checks that exactly one
        // failure arrived.
        Example.idleUntil(() -> !results.isEmpty(), 10000);
        System.setProperty("belsario.config.url", configUrl);
        assertEquals(List.of("failure"), results);
        assertFalse(sdk.isSDKActive());

        // A second init with another app id and the same adapter. The listener added earlier still
        // gets the results that follow.
        sdk.init(app, "other", sdk.getSmartPlayAdapter());
        Example.disconnectWifi(app);
        Example.connectWifi(app);
        assertTrue(Example.idleUntil(sdk::isSDKActive, 10000));

        Example.disconnectWifi(app);
        assertFalse(sdk.isSDKActive());
        // The listener is told of every outcome in order: failure, failure, success, failure,
        // where the only success sits between failures.
        assertEquals(List.of("failure", "failure", "success true", "failure"), results);
    }
}
