/*
 * Checks that in UI testing mode a discovered test device gets a TestAppController instead of a
 * networked controller. The test runs the example app with the ROKU_NO_APP test device, waits for
 * that device and its controller in DeviceCache, and then asks whether the app is installed. It
 * then selects the device and launches and connects through CurrentDeviceModelFactory. The
 * controller must report the app as not installed, and the selected device must still reach
 * SCREEN_CONNECTED.
 */
package tv.belsario.model.controllers.devices.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import example.Example;
import example.ExampleActivity;
import example.ExampleApplication;
import tv.belsario.api.BelsarioContext;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.implementations.TestAppController;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.discovery.scanners.TestScanner;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/** In UI testing mode a test device gets a TestAppController, which answers from its properties with no network. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class TestControllersTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Example.startStandIns();
    }

    @Test
    public void testRokuControllerAnswersFromItsPropertiesAndConnects() throws Exception {
        BelsarioContext sdk = BelsarioContext.getInstance();
        // Both switches are set before the activity is built and Wi-Fi is connected, which is the
        // point from which the device is expected to appear.
        sdk.enableUiTesting();
        sdk.enableTestDevices(TestScanner.ROKU_NO_APP);
        Robolectric.buildActivity(ExampleActivity.class).setup();
        Example.connectWifi(RuntimeEnvironment.getApplication());
        DeviceCache cache = DeviceCache.getInstance();
        // Waits up to 10000 ms for an allowed device and its controller, since the test needs the
        // controller and not just the listed device.
        assertTrue(Example.idleUntil(() -> cache.getAllowedDeviceCount() > 0
                && null != cache.getAllowedDeviceList().get(0).mDeviceController, 10000));
        DeviceInstance roku = cache.getAllowedDeviceList().get(0);
        DeviceController controller = roku.mDeviceController;
        assertTrue(controller instanceof TestAppController);

        List<String> answers = new ArrayList<>();
        // The answer may come later, so it is collected and checked only after idling.
        controller.isAppInstalled(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean installed) {
                answers.add("installed " + installed);
            }

            @Override
            public void onFailure(BelsarioError error) {
                answers.add(error.getError());
            }
        });
        // The device is selected first because the state is read afterwards from the selection.
        CurrentDeviceModelFactory.getInstance().select(roku);
        CurrentDeviceModelFactory.getInstance().launchAndConnect(roku);
        // Runs the queued work, which lets both the install answer and the connection complete.
        Example.idle();
        // The ROKU_NO_APP device reports the app as not installed, yet the launch below still
        // connects.
        assertEquals(List.of("installed false"), answers);
        assertEquals(CurrentDeviceModel.DeviceState.SCREEN_CONNECTED, CurrentDeviceModelFactory.getInstance().getSelectedDeviceState());
    }
}
