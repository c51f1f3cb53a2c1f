/*
 * Checks that the SDK stays inactive until Wi-Fi comes up and then turns active after a successful
 * config fetch. The config-fetch callback built by recorder and a receiver for the mode-change
 * broadcast both write to one list. The final assertion on that list therefore checks two things:
 * that exactly one fetch result arrived, and that it came before the broadcast.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import tv.belsario.config.api.ConfigManager;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/** The example app's init brings the SDK to ACTIVE once Wi-Fi is up and its config is fetched. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class BelsarioContextTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Example.startStandIns();
    }

    /** Records the config-fetch results as "success"/"failure". */
    static ICommandCallback<Boolean> recorder(List<String> results) {
        // Each outcome becomes one string, so a test can compare the whole sequence of results
        // with a single assertEquals.
        return new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean active) {
                // The Boolean is kept in the string, so "success true" and "success false" stay
                // distinct.
                results.add("success " + active);
            }

            @Override
            public void onFailure(BelsarioError error) {
                results.add("failure");
            }
        };
    }

    @Test
    public void goesActiveOnWifiAfterTheConfigFetch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BelsarioContext sdk = BelsarioContext.getInstance();
        // The listener, the receiver and the polling in idleUntil all touch this list, and a
        // copy-on-write list lets reads and adds overlap without a
        // ConcurrentModificationException.
        List<String> results = new CopyOnWriteArrayList<>();
        sdk.addConfigFetchListener(recorder(results));
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add("mode changed");
            }
        }, new IntentFilter("tv.belsario.action.SDK_MODE_CHANGED"));
        // Idling first lets the work queued at startup run, so the false below is not just a
        // matter of timing.
        Example.idle();
        assertFalse(sdk.isSDKActive());

        Example.connectWifi(app);

        assertTrue(Example.idleUntil(sdk::isSDKActive, 10000));
        // A second idle lets the mode-change broadcast be delivered after the state flips, before
        // the list is compared.
        Example.idle();
        assertEquals(List.of("success true", "mode changed"), results);
        // The app id is read back from the fetched config.
        assertEquals("demo", ConfigManager.getInstance().getAppID());
    }
}
