/*
 * Reads UI settings through the UiConfigManager singleton at two points: before the network is up,
 * and after Wi-Fi is connected and the SDK reports itself active. The same getters then return
 * different values, and the test checks how text placeholders and the phone or tablet wording are
 * filled in at call time.
 */
package tv.belsario.ui.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ImageSpan;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import example.Example;
import example.ExampleApplication;
import tv.belsario.api.BelsarioContext;

/**
 * UI settings come from the app's LayoutsConfig over the defaults, then from the cloud
 * config (stubs/config/demo.json) once fetched; texts have their placeholders filled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class UiConfigManagerTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Example.startStandIns();
    }

    @Test
    public void answersFromLayoutsThenFromTheCloudConfigWithPlaceholdersFilled() throws Exception {
        // The same instance is read before and after activation, so its answers must change
        // without the object being rebuilt.
        UiConfigManager ui = UiConfigManager.getInstance();
        assertEquals("Connect To", ui.getCardCastIconTitle());
        // Zero before any config is fetched; after activation the cloud value of 3 replaces it.
        assertEquals(0, ui.getFlowSmartPlayFrequency());
        // the default is false, the app's (default Futura) LayoutsConfig says true
        assertTrue(ui.getFlowSmartNotificationShowDeviceSelection());

        // Connecting Wi-Fi lets the SDK start. idleUntil then runs the looper until isSDKActive is
        // true or 10000 ms pass, and fails the test if activation never happens.
        Example.connectWifi(RuntimeEnvironment.getApplication());
        assertTrue(Example.idleUntil(BelsarioContext.getInstance()::isSDKActive, 10000));
        assertEquals("Watch on your TV", ui.getCardCastIconTitle());
        assertEquals(3, ui.getFlowSmartPlayFrequency());
        assertTrue(ui.getFlowSmartNotificationShowDeviceSelection());

        // The label is set only now, so the app-name placeholder in the subtitle built on the next
        // line takes "Demo".
        RuntimeEnvironment.getApplication().getApplicationInfo().nonLocalizedLabel = "Demo";
        CharSequence intro = ui.getCardCastIntroductionSubtitle();
        assertEquals("Use   icon to cast videos from Demo app to nearby streaming devices and smart TVs.", intro.toString());
        // The three spaces hold the icon. Exactly one ImageSpan lies over index 4, the middle
        // space between "Use" and "icon".
        assertEquals(1, ((Spanned) intro).getSpans(4, 5, ImageSpan.class).length);
        assertEquals("Cast to TV or play on phone", ui.getCardSmartPlaySubTitle());
        // Adding the sw600dp qualifier changes the next answer from phone to tablet. This shows
        // the device word is chosen from the current configuration on each call.
        RuntimeEnvironment.setQualifiers("+sw600dp");
        assertEquals("Cast to TV or play on tablet", ui.getCardSmartPlaySubTitle());
    }
}
