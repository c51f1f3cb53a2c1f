/*
 * Checks that init is refused on a television, with an empty app id and with a null adapter, and
 * that none of these refusals stops a later valid init. TvApplication sets the UI mode to
 * television before the example app's own init runs. The test then switches the mode back to
 * normal, so the two refusals that follow can only come from the arguments.
 */
package tv.belsario.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import example.Example;
import example.ExampleApplication;

/** init refuses a television, an empty app id and a null adapter, and a later good init still works. */
@RunWith(RobolectricTestRunner.class)
@Config(application = InitRefusalsTest.TvApplication.class)
public class InitRefusalsTest {

    /** The example app running on a television. */
    public static class TvApplication extends ExampleApplication {
        @Override
        public void onCreate() {
            // This must come before super.onCreate, where the example app's init runs; otherwise
            // that init would see a normal device.
            setUiMode(this, Configuration.UI_MODE_TYPE_TELEVISION);
            super.onCreate();
        }
    }

    private static void setUiMode(Context context, int mode) {
        // Uses Robolectric's shadow of UiModeManager to change the mode type the system reports.
        shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(mode);
    }

    @BeforeClass
    public static void standIns() throws Exception {
        Example.startStandIns();
    }

    @Test
    public void refusedInitsLeaveTheSdkUninitialized() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BelsarioContext sdk = BelsarioContext.getInstance();
        // The proxy answers null to every call, giving a non-null adapter with no behaviour.
        ISmartPlayAdapter adapter = (ISmartPlayAdapter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ISmartPlayAdapter.class}, (proxy, method, args) -> null);
        // the example app's own init ran on a television
        assertNull(sdk.getSessionManager());

        setUiMode(app, Configuration.UI_MODE_TYPE_NORMAL);
        sdk.init(app, "", adapter);
        sdk.init(app, ExampleApplication.APP_ID, null);
        // Wi-Fi comes up only after both refused calls, so it would have started the SDK if either
        // of them had been accepted.
        Example.connectWifi(app);
        assertNull(sdk.getSessionManager());
        assertFalse(sdk.isSDKActive());

        sdk.init(app, ExampleApplication.APP_ID, adapter, false);
        assertTrue(Example.idleUntil(sdk::isSDKActive, 10000));
    }
}
