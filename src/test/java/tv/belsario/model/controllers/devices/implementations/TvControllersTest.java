package tv.belsario.model.controllers.devices.implementations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.nsd.NsdServiceInfo;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import example.Example;
import example.ExampleActivity;
import example.ExampleApplication;
import stubs.RsvpServer;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.IAppConnectionController;
import tv.belsario.model.controllers.devices.factory.RealControllerFactory;
import tv.belsario.model.controllers.services.sonyscalarweb.SonyScalarWebController;
import tv.belsario.model.controllers.services.webos.WebOSController;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.discovery.manager.ServiceDiscoveryQueue;
import tv.belsario.model.discovery.scanners.mdns.parser.NsdServiceInfoParserFactory;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.model.types.services.SSDPServiceInstance;
import tv.belsario.model.types.services.ServiceType;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * The TV operations through the SDK's controllers for the TVs the example app discovers (stubs/tv/tvs.json):
 * PIN pairing (a wrong PIN is refused, the right one pairs), app-store install, app launch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class TvControllersTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Example.startStandIns();
    }

    /** The example app discovers the TVs; the controller the SDK makes for the one of that type. */
    private static DeviceController controller(DeviceType type) throws InterruptedException {
        // Every call builds a new activity and reconnects Wi-Fi before looking for the device.
        Robolectric.buildActivity(ExampleActivity.class).setup();
        Example.connectWifi(RuntimeEnvironment.getApplication());
        return found(type);
    }

    /**
     * Waits up to 20000 ms for the type to appear, then asks RealControllerFactory for a new
     * controller on each call.
     */
    private static DeviceController found(DeviceType type) throws InterruptedException {
        assertTrue(type + " found", Example.idleUntil(() -> null != device(type), 20000));
        DeviceController controller = RealControllerFactory.create(device(type));
        assertNotNull(controller);
        return controller;
    }

    /**
     * Returns the first allowed device of that type in cache order, or null if there is none.
     */
    private static DeviceInstance device(DeviceType type) {
        for (DeviceInstance device : DeviceCache.getInstance().getAllowedDeviceList()) {
            if (device.getDeviceType() == type) {
                return device;
            }
        }
        return null;
    }

    /** @return "true"/"false", or the error of a failure */
    private static String call(Consumer<ICommandCallback<Boolean>> command) throws InterruptedException {
        // AtomicReference lets the callback store the answer from whatever thread it runs on while
        // the test thread polls it.
        AtomicReference<String> answer = new AtomicReference<>();
        command.accept(new ICommandCallback<Boolean>() {
            public void onSuccess(Boolean result) {
                answer.set(String.valueOf(result));
            }

            public void onFailure(BelsarioError error) {
                answer.set(error.getError());
            }
        });
        // Waits up to 30000 ms; if nothing arrives, null is returned and the caller's assertion
        // fails.
        Example.idleUntil(() -> null != answer.get(), 30000);
        return answer.get();
    }

    /** @return "connected", or the error of the failure */
    private static String launch(DeviceController tv) throws InterruptedException {
        AtomicReference<String> answer = new AtomicReference<>();
        // Progress and disconnection are ignored; the helper returns whichever success or failure
        // was stored when the wait ended.
        tv.launchApp(new HashMap<>(), false, new IAppConnectionController.IAppConnectionCallback() {
            public void onConnectionSuccess() {
                answer.set("connected");
            }

            public void onConnectionFailure(BelsarioError error) {
                answer.set(error.getError());
            }

            public void onDisconnection(BelsarioError error) { }

            public void onProgressUpdate(int step, String message, int total) { }
        });
        Example.idleUntil(() -> null != answer.get(), 30000);
        return answer.get();
    }

    /** On LG webOS: the installed app, then the cloud web app with the stored client key. */
    @Test
    public void webOsPairsWithThePinInstallsFromTheStoreAndLaunches() throws Exception {
        DeviceController tv = controller(DeviceType.LG_WEBOS);
        // The TV starts unpaired, so the pairing check answers false.
        assertEquals("false", call(tv::checkPairing));
        // An 8-digit PIN is expected.
        assertEquals(8, tv.getNumberOfPairingDigits());
        // A wrong PIN is answered with false rather than an error, and a correct PIN entered
        // afterwards still pairs.
        assertEquals("false", call(cb -> tv.confirmPairing("11111111", cb)));
        assertEquals("true", call(cb -> tv.confirmPairing("12345678", cb)));
        assertEquals("false", call(tv::isAppInstalled));
        // Before the install, the launch fails with WEB_SOCKET_ERROR.
        assertEquals("WEB_SOCKET_ERROR", launch(tv));
        // Opening the store, confirming the install and polling it must succeed in this order
        // before the launch below connects.
        assertEquals("true", call(tv::launchAppStore));
        assertEquals("true", call(tv::confirmAppInstall));
        assertEquals("true", call(tv::pollAppInstalled));
        assertEquals("connected", launch(tv));
        assertEquals("true", call(tv::isAppRunning));

        // A second controller on the same discovered device relies on the pairing made above, so
        // its pairing check is already true.
        DeviceController cloud = new LGWebOSCloudAppController(device(DeviceType.LG_WEBOS));
        assertEquals("true", call(cloud::checkPairing));
        assertEquals("connected", launch(cloud));
        assertEquals("true", call(cloud::isAppRunning));
    }

    /** On LG Netcast: UDAP pairing key, store page and OK keys, DIAL install poll and launch. */
    @Test
    public void netcastPairsWithTheKeyInstallsFromTheStoreAndLaunches() throws Exception {
        DeviceController tv = controller(DeviceType.LG_NETCAST);
        assertEquals("false", call(tv::checkPairing));
        // A wrong key is refused with false, after which the right key pairs.
        assertEquals("false", call(cb -> tv.confirmPairing("000000", cb)));
        assertEquals("true", call(cb -> tv.confirmPairing("123456", cb)));
        assertEquals("false", call(tv::isAppInstalled));
        assertEquals("true", call(tv::launchAppStore));
        assertEquals("true", call(tv::confirmAppInstall));
        assertEquals("true", call(tv::pollAppInstalled));
        assertEquals("connected", launch(tv));
    }

    /** On Samsung Tizen: MSF REST state and store page, launches over the channel, the cloud web app. */
    @Test
    public void tizenInstallsFromTheStoreAndLaunchesOverTheChannel() throws Exception {
        DeviceController tv = controller(DeviceType.SAMSUNGTV_TIZEN);
        assertEquals("false", call(tv::isAppInstalled));
        // Before the install the launch fails with GENERIC_ERROR; there is no confirm step, only
        // opening the store and polling.
        assertEquals("GENERIC_ERROR", launch(tv));
        assertEquals("true", call(tv::launchAppStore));
        assertEquals("true", call(tv::pollAppInstalled));
        assertEquals("connected", launch(tv));
        assertEquals("true", call(tv::isAppRunning));

        // The cloud controller connects on the same device after the installed app has been
        // launched.
        DeviceController cloud = new SamsungTizenCloudAppController(device(DeviceType.SAMSUNGTV_TIZEN));
        assertEquals("connected", launch(cloud));
        assertEquals("true", call(cloud::isAppRunning));
    }

    /** On a Vizio SmartCast TV, its mDNS answer parsed as the mDNS scanner does: pairing, then launch. */
    @Test
    public void smartcastPairsWithThePinAndLaunches() throws Exception {
        Robolectric.buildActivity(ExampleActivity.class).setup();
        Example.connectWifi(RuntimeEnvironment.getApplication());
        // Waits up to 10000 ms for the SDK to be active before feeding it the service by hand.
        assertTrue(Example.idleUntil(BelsarioContext.getInstance()::isSDKActive, 10000));
        // The name, type, port and TXT records come from the "mdns" block of the vizio entry, and
        // the host comes from that entry's IP.
        JsonObject mdns = Example.sTvs.tv("vizio").getAsJsonObject("mdns");
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(mdns.get("name").getAsString());
        info.setServiceType(mdns.get("type").getAsString());
        info.setHost(InetAddress.getByName(Example.sTvs.getIp("vizio")));
        info.setPort(mdns.get("port").getAsInt());
        // Each TXT entry becomes an attribute, with its value read as a string.
        mdns.getAsJsonObject("txt").entrySet().forEach(txt -> info.setAttribute(txt.getKey(), txt.getValue().getAsString()));
        // Parsed and queued the way the mDNS scanner would, so the device then appears in the
        // cache like any discovered one.
        ServiceDiscoveryQueue.updateService(NsdServiceInfoParserFactory.parse(info));
        DeviceController tv = found(DeviceType.VIZIO_SMARTCAST);
        assertEquals("false", call(tv::checkPairing));
        assertEquals("false", call(cb -> tv.confirmPairing("0000", cb)));
        assertEquals("true", call(cb -> tv.confirmPairing("1234", cb)));
        // After the correct PIN the pairing check turns true, so the pairing persists for the
        // launch.
        assertEquals("true", call(tv::checkPairing));
        assertEquals("connected", launch(tv));
    }

    /** On a Sony ScalarWeb TV: actRegister with the PIN, its cookie, WOL MAC, RSVP then setActiveApp. */
    @Test
    public void sonyPairsWithThePinAndLaunchesAfterTheRendezvous() throws Exception {
        // Port 0 lets the server take a free port, and its URL is then handed to the SDK through
        // the system property.
        RsvpServer rsvp = new RsvpServer(0).start();
        System.setProperty("belsario.rsvp.url", rsvp.getUrl());
        try {
            DeviceController tv = controller(DeviceType.SONYTV_2014);
            assertEquals("false", call(tv::checkPairing));
            assertEquals("false", call(cb -> tv.confirmPairing("0000", cb)));
            assertEquals("true", call(cb -> tv.confirmPairing("1234", cb)));
            SSDPServiceInstance scalar = (SSDPServiceInstance) device(DeviceType.SONYTV_2014).mServices.get(ServiceType.SONY_SCALAR_WEB_API);
            assertTrue(Example.idleUntil(() -> "54:42:3b:1c:2d:3e".equals(scalar.mMACAddress), 10000));
            // No app runs before the launch, and after the launch one does.
            assertEquals("false", call(tv::isAnyAppRunning));
            assertEquals("connected", launch(tv));
            // The rendezvous server must receive, within 1000 ms, a call that names the device
            // type.
            assertTrue(rsvp.takeCall(1000).contains("sonytv_2014"));
            assertEquals("true", call(tv::isAnyAppRunning));
        } finally {
            // Clearing the property and stopping the server in finally keeps both from reaching
            // later tests, even after a failed assertion.
            System.clearProperty("belsario.rsvp.url");
            rsvp.stop();
        }
    }

    /**
     * A webOS socket dropped mid-command fails that command, and the next one reconnects straight to the
     * ws port that worked (one wss failure reported); a Sony TV that refuses connections fails the
     * pairing check, the PIN confirmation and, paired, the running check after their retries.
     */
    @Test
    public void droppedAndRefusedConnectionsFailTheCommand() throws Exception {
        List<String> opened = new CopyOnWriteArrayList<>();
        CountDownLatch started = new CountDownLatch(1);
        WebSocketServer webOs = new WebSocketServer(new InetSocketAddress("127.0.0.60", 3000)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                opened.add(handshake.getResourceDescriptor());
            }

            public void onMessage(WebSocket conn, String message) {
                if (1 == opened.size()) {
                    conn.close();
                } else {
                    // The regex keeps only the digits of the request's "id" field, so the reply
                    // matches the pending command.
                    conn.send("{\"type\":\"response\",\"id\":\"" + message.replaceAll(".*\"id\":\"(\\d+)\".*", "$1")
                            + "\",\"payload\":{\"returnValue\":true,\"apps\":[{\"id\":\"tv.belsario.demo\"}]}}");
                }
            }

            public void onClose(WebSocket conn, int code, String reason, boolean remote) { }

            public void onError(WebSocket conn, Exception ex) { }

            public void onStart() {
                started.countDown();
            }
        };
        // Address reuse lets the fixed port be bound again without waiting for old sockets to
        // clear.
        webOs.setReuseAddr(true);
        webOs.start();
        // The commands below are sent only after onStart has signalled that the server is
        // listening.
        started.await();
        ScreenDeviceConfig config = new ScreenDeviceConfig();
        // The app store id matches the id in the server's apps list, which is why the second
        // availability check answers true.
        config.mAppStoreId = "tv.belsario.demo";
        WebOSController controller = new WebOSController(config, new SSDPServiceInstance(
                "urn:lge-com:service:webos-second-screen:1", "127.0.0.60", "WebOS", "uuid:gone", "http://127.0.0.60/"));
        List<String> failures = new CopyOnWriteArrayList<>();
        // Each failure the controller reports is recorded through its FAILURE_VALUE property.
        controller.setListener(properties -> failures.add(properties.getProperties().optString("FAILURE_VALUE")));
        // The first command's socket is closed under it, so it fails with GENERIC_ERROR; the
        // second reconnects and gets the reply.
        assertEquals("GENERIC_ERROR", call(controller::cmdIsAppAvailable));
        assertEquals("true", call(controller::cmdIsAppAvailable));
        webOs.stop(1000);
        // Both connections used the resource "/", and one WSS_CONNECTION_FAILURE was reported in
        // all.
        assertEquals(List.of("/", "/"), opened);
        assertEquals(List.of("WSS_CONNECTION_FAILURE"), failures);

        SSDPServiceInstance service = new SSDPServiceInstance();
        service.mControlURL = "http://127.0.0.61/sony";
        SonyScalarWebController sony = new SonyScalarWebController("tv.belsario.demo", service);
        assertEquals("COMMAND_FAILED", call(sony::cmdCheckPairing));
        assertEquals("COMMAND_FAILED", call(cb -> sony.cmdConfirmPairing("1234", cb)));
        // A set cookie lets the running check be attempted as paired; it still fails with
        // COMMAND_FAILED.
        sony.mAuthCookie = "auth=0";
        assertEquals("COMMAND_FAILED", call(sony::cmdIsAnyWebAppRunning));
    }
}
