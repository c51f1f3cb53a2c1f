/*
 * Runs the example activity with discovery against the TVs that TvEcpDial serves from
 * stubs/tv/tvs.json, and drives the controllers the SDK builds for named devices. discover waits
 * until every requested name has a device with a controller. Callbacks from record and connection
 * append short strings to mEvents, and await idles until the list reaches a given count, then
 * asserts exactly that count. lastPosts returns the POST requests that TvEcpDial logged for one TV
 * id, so tests can compare those requests in order. The tests cover device info, keys, app launch
 * and install over ECP and DIAL, launching and stopping the app on each DIAL device type, and the
 * keypad view.
 */
package tv.belsario.model.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import example.Example;
import example.ExampleActivity;
import example.ExampleApplication;
import stubs.RsvpServer;
import stubs.TvEcpDial;
import tv.belsario.R;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.implementations.XboxOneController;
import tv.belsario.model.controllers.devices.base.IAppConnectionController;
import tv.belsario.model.controllers.services.dial.DIALController;
import tv.belsario.model.controllers.services.ecp.ECPController;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.services.SSDPServiceInstance;
import tv.belsario.model.types.services.ServiceType;
import tv.belsario.ui.presentations.views.digitalRemotes.KeycodeSenderFactory;
import tv.belsario.ui.presentations.views.digitalRemotes.KeypadRemoteView;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * The example app with the Rokus and DIAL devices of stubs/tv/tvs.json (TvEcpDial), driven through
 * the controllers the SDK made for the discovered devices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class RokuDialTest {

    private static final String ROKU = "Living Room Roku";
    private static final String ROKU_WITHOUT_APP = "Bedroom Roku";
    private static final String SAMSUNG_WITHOUT_APP = "[TV] Samsung 5 Series (40)";

    /**
     * A per-instance field, so each test starts with an empty list. It is thread-safe because
     * callbacks may arrive from network threads.
     */
    private final List<String> mEvents = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void standIns() throws Exception {
        Example.startStandIns();
    }

    /** The example app starts, Wi-Fi comes up, and the named devices get their controllers. */
    private static List<DeviceInstance> discover(String... names) throws Exception {
        // setup() takes the activity through create, start and resume, so the example app is
        // running before Wi-Fi connects.
        Robolectric.buildActivity(ExampleActivity.class).setup();
        Example.connectWifi(RuntimeEnvironment.getApplication());
        List<DeviceInstance> devices = new ArrayList<>();
        // Rebuilds the list on every poll, in the order of the names, so the returned list lines
        // up with the arguments. A device that has no controller yet is not counted.
        Example.idleUntil(() -> {
            devices.clear();
            for (String name : names) {
                for (DeviceInstance device : DeviceCache.getInstance().getAllowedDeviceList()) {
                    if (name.equals(device.mFriendlyName) && null != device.mDeviceController) {
                        devices.add(device);
                    }
                }
            }
            // Two cache entries with the same name would push the count past names.length, so the
            // wait would not end early.
            return devices.size() == names.length;
        }, 60000);
        // The wait itself is not asserted. This check does it instead, using the names found in
        // the cache as the failure message.
        assertEquals(DeviceCache.getInstance().getAllowedDeviceList().stream().map(device -> device.mFriendlyName)
                .collect(Collectors.toList()).toString(), names.length, devices.size());
        return devices;
    }

    /** A callback that adds "name result" or "name error" to the events. */
    public static ICommandCallback<Boolean> record(List<String> events, String name) {
        return new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                events.add(name + " " + result);
            }

            @Override
            public void onFailure(BelsarioError error) {
                // Failures record the error's code, such as "GENERIC_ERROR".
                events.add(name + " " + error.getError());
            }
        };
    }

    private IAppConnectionController.IAppConnectionCallback connection(String name) {
        return new IAppConnectionController.IAppConnectionCallback() {
            @Override
            public void onConnectionSuccess() {
                mEvents.add(name + " launched");
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                // Connection failures also record the message, so tests can tell apart failures
                // that share a code.
                mEvents.add(name + " " + error.getError() + " " + error.getMessage());
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                mEvents.add(name + " disconnected");
            }

            @Override
            public void onProgressUpdate(int step, String message, int total) {
            }
        };
    }

    /** The last POST requests the TV received (discovery and metrics may GET at any time). */
    private static List<String> lastPosts(String tvId, int count) {
        List<String> posts = new ArrayList<>();
        TvEcpDial.requests(tvId).stream().filter(request -> request.startsWith("POST")).forEach(posts::add);
        // Keeps only the last count POSTs; when fewer exist, max(0, ...) keeps the start index
        // valid and all of them are returned.
        return posts.subList(Math.max(0, posts.size() - count), posts.size());
    }

    /** Runs the main looper until the events number count, and returns the last one. */
    private String await(int count) throws InterruptedException {
        // The wait's result is ignored; the assertion below fails both when too few events arrive
        // within 15 seconds and when more than count have already arrived.
        Example.idleUntil(() -> mEvents.size() >= count, 15000);
        assertEquals(mEvents.toString(), count, mEvents.size());
        // count is 1-based, so the event returned is the one at index count - 1.
        return mEvents.get(count - 1);
    }

    /** Device info, app installed, launch with parameters, the store page and a key over ECP and DIAL. */
    @Test
    public void rokuInfoAppLaunchStoreAndKeys() throws Exception {
        DeviceInstance roku = discover(ROKU).get(0);
        DeviceController controller = roku.mDeviceController;
        SSDPServiceInstance ecp = (SSDPServiceInstance) roku.mServices.get(ServiceType.ECP);
        // queryDeviceInfo fills in the ECP service's serial number, Wi-Fi MAC and SSID from the
        // device's reply; the next check compares them joined into one string.
        new ECPController("123456", ecp).queryDeviceInfo(record(mEvents, "info"));
        assertEquals("info true", await(1));
        assertEquals("YH00AB123456 d8:31:34:a1:b2:c3 Home & Office", ecp.mSerialNumber + " " + ecp.mWifiMac + " " + ecp.mWifiSSID);

        controller.isAppInstalled(record(mEvents, "installed"));
        assertEquals("installed true", await(2));
        HashMap<String, String> params = new HashMap<>();
        params.put("contentId", "v1");
        // The parameters go into the launch POST as contentId=v1. The false argument is the
        // reconnect flag; the next test passes true.
        controller.launchApp(params, false, connection("app"));
        assertEquals("app launched", await(3));
        controller.launchAppStore(record(mEvents, "store"));
        assertEquals("store true", await(4));
        controller.sendKey(KeyCode.KEY_CODE_UP, record(mEvents, "key"));
        assertEquals("key true", await(5));
        // The expected POSTs in order: the app launch with its parameter, then launchAppStore's
        // two requests (a Home key and a launch call), then the Up key.
        assertEquals(List.of("POST /apps/123456 contentId=v1", "POST /keypress/Home", "POST /launch/11?contentID=123456",
                "POST /keypress/Up"), lastPosts("roku", 4));
    }

    /**
     * The app not installed on a Roku (a reconnect finds it not running, a launch gets the
     * TV's 404), then the store page, the OK key and polling until the app list has it; on a DIAL
     * TV, its install URL and polling until DIAL reports the app.
     */
    @Test
    public void rokuInstallsFromTheStoreAndPollingSeesIt() throws Exception {
        DeviceController controller = discover(ROKU_WITHOUT_APP).get(0).mDeviceController;
        controller.isAppInstalled(record(mEvents, "installed"));
        assertEquals("installed false", await(1));
        // With reconnect set, a device whose app is not running fails at once with that message,
        // before any launch is attempted.
        controller.launchApp(null, true, connection("reconnect"));
        assertEquals("reconnect GENERIC_ERROR App is not running", await(2));
        // Without reconnect, the launch is attempted, and the TV's 404 comes back as a DIAL launch
        // error.
        controller.launchApp(null, false, connection("launch"));
        assertEquals("launch GENERIC_ERROR Dial launch error", await(3));

        controller.launchAppStore(record(mEvents, "store"));
        assertEquals("store true", await(4));
        controller.confirmAppInstall(record(mEvents, "confirm"));
        assertEquals("confirm true", await(5));
        controller.pollAppInstalled(record(mEvents, "poll"));
        assertEquals("poll true", await(6));
        // Polling only reads, so the last four POSTs all come from the store and confirm steps.
        assertEquals(List.of("POST /keypress/Home", "POST /launch/11?contentID=123456", "POST /keypress/Lit_z",
                "POST /keypress/Select"), lastPosts("roku_bedroom", 4));

        // The same install flow on a DIAL-only TV, found by a second discover call. mEvents is not
        // cleared, so the counts continue from 7.
        DeviceController samsung = discover(SAMSUNG_WITHOUT_APP).get(0).mDeviceController;
        samsung.isAppInstalled(record(mEvents, "dial installed"));
        assertEquals("dial installed false", await(7));
        samsung.launchApp(null, false, connection("dial launch"));
        assertEquals("dial launch GENERIC_ERROR Dial launch error", await(8));
        samsung.launchAppStore(record(mEvents, "dial store"));
        assertEquals("dial store true", await(9));
        samsung.pollAppInstalled(record(mEvents, "dial poll"));
        assertEquals("dial poll true", await(10));
    }

    /**
     * Each DIAL device type reports the app stopped, launches it with its parameters (the Sony
     * player after its RSVP), reports it running, and stops it; a second stop gets the device's 404.
     */
    @Test
    public void dialDevicesLaunchReportAndStopTheApp() throws Exception {
        RsvpServer rsvp = new RsvpServer(0).start();
        // The RSVP server's URL is handed to the SDK through a system property. The finally block
        // clears it and stops the server even when an assertion fails.
        System.setProperty("belsario.rsvp.url", rsvp.getUrl());
        try {
            List<DeviceInstance> devices = discover(ROKU, "Bedroom Fire TV", "Xbox One", "Blu-ray Disc Player");
            for (DeviceInstance device : devices) {
                // The four running checks go out together, so only the count is awaited here; the
                // first four events are compared after sorting, further down.
                device.mDeviceController.isAppRunning(record(mEvents, "running"));
            }
            await(4);
            HashMap<String, String> params = new HashMap<>();
            params.put("contentId", "v2");
            for (DeviceInstance device : devices) {
                // Launches are also sent together, so the four launch events may arrive in any
                // order.
                device.mDeviceController.launchApp(params, false, connection(device.getDeviceType().toString()));
            }
            await(8);
            for (DeviceInstance device : devices) {
                // Builds a new DIALController for each device from the type's DIAL name and the
                // discovered DIAL service, separate from the device controller.
                DIALController dial = new DIALController(device.getDeviceType().getDeviceConfig().mDialName,
                        (SSDPServiceInstance) device.mServices.get(ServiceType.DIAL));
                dial.cmdIsAppRunning(record(mEvents, "running"));
                // Waits for exactly one more event after each command, so the commands run one at
                // a time.
                await(mEvents.size() + 1);
                // Stops twice: the first stop succeeds, and the second finds nothing running and
                // gets the device's 404.
                for (int i = 0; i < 2; i++) {
                    dial.cmdCloseApp(record(mEvents, "stop"));
                    await(mEvents.size() + 1);
                }
            }
            // One device reports APP_NOT_RUNNING as a failure, while the other three report false
            // as a success. Sorting removes any dependence on the order in which the answers
            // arrive.
            assertEquals("[running APP_NOT_RUNNING, running false, running false, running false]",
                    mEvents.subList(0, 4).stream().sorted().collect(Collectors.toList()).toString());
            assertTrue(mEvents.toString(), mEvents.subList(4, 8).containsAll(
                    List.of("ROKU launched", "FIRETV launched", "XBOX_ONE launched", "SONY_BDP launched")));
            assertEquals("[running true, stop true, stop GENERIC_ERROR]", mEvents.subList(8, 11).toString());
            // The running/stop/stop triple from each of the other three devices must match the
            // first device's triple.
            assertEquals(List.of(mEvents.subList(8, 11), mEvents.subList(8, 11), mEvents.subList(8, 11)),
                    List.of(mEvents.subList(11, 14), mEvents.subList(14, 17), mEvents.subList(17, 20)));
            // Only the SONY_BDP device type triggers an RSVP call.
            assertTrue(rsvp.takeCall(1000).contains("sony_bdp"));
            // The FIRETV launch POST goes to the app's path and carries contentId=v2 and a
            // deviceid parameter.
            assertTrue(lastPosts("firetv", 1).toString(), lastPosts("firetv", 1).get(0).matches(
                    "POST /apps/tv\\.belsario\\.demo .*contentId=v2.*") && lastPosts("firetv", 1).get(0).contains("deviceid="));

            // An Application-URL without its trailing slash: the stop still goes to apps/ID/run
            mEvents.clear();
            SSDPServiceInstance rokuDial = (SSDPServiceInstance) devices.get(0).mServices.get(ServiceType.DIAL);
            SSDPServiceInstance noSlash = new SSDPServiceInstance();
            noSlash.mControlURL = rokuDial.mControlURL.replaceAll("/$", "");
            String app = devices.get(0).getDeviceType().getDeviceConfig().mDialName;
            // Launching through the URL with the slash creates the running app that the stop
            // through the slashless URL then ends; without the launch, the stop would get the 404.
            new DIALController(app, rokuDial).cmdLaunchApp(params, record(mEvents, "launch"));
            assertEquals("launch true", await(1));
            new DIALController(app, noSlash).cmdCloseApp(record(mEvents, "stop"));
            assertEquals("stop true", await(2));

            // Discovery may ask an Xbox about the app before its DIAL service arrives: not
            // installed, and the running check fails without DIAL
            mEvents.clear();
            XboxOneController xbox = new XboxOneController(new DeviceInstance());
            xbox.isAppInstalled(record(mEvents, "installed"));
            xbox.isAppRunning(record(mEvents, "running"));
            // No await precedes this check, so both callbacks must fire before their calls return.
            assertEquals(List.of("installed false", "running DIAL_NOT_AVAILABLE"), mEvents);
        } finally {
            System.clearProperty("belsario.rsvp.url");
            rsvp.stop();
        }
    }

    /** The keypad remote's digits and delete key reach the Roku as ECP key presses. */
    @Test
    public void keypadKeysReachTheRoku() throws Exception {
        DeviceInstance roku = discover(ROKU).get(0);
        // The keypad is built with a context wrapped in the SDK's theme.
        KeypadRemoteView keypad = new KeypadRemoteView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                R.style.Theme_Belsario));
        // The sender chosen for this device turns view clicks into ECP key presses.
        keypad.setKeycodeSender(KeycodeSenderFactory.getInstance(roku));
        keypad.findViewById(R.id.pinNumOne).performClick();
        keypad.findViewById(R.id.pinNumFive).performClick();
        // The right-hand button of the pin-code row sends Backspace.
        keypad.findViewById(R.id.vzb_pairingCode_pinCodeRightButton).performClick();
        List<String> keys = List.of("POST /keypress/Lit_1", "POST /keypress/Lit_5", "POST /keypress/Backspace");
        // containsAll ignores order and any other requests, because discovery may send its own
        // requests in between these key presses.
        assertTrue(Example.idleUntil(() -> TvEcpDial.requests("roku").containsAll(keys), 5000));
    }
}
