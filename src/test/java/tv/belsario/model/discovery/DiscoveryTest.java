package tv.belsario.model.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.SAXParserFactory;

import example.Example;
import example.ExampleActivity;
import example.ExampleApplication;
import stubs.MdnsResponder;
import tv.belsario.api.BelsarioContext;
import tv.belsario.homeos.discovery.HomeDevice;
import tv.belsario.homeos.discovery.HomeDiscovery;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.discovery.manager.DiscoveryManager;
import tv.belsario.model.discovery.manager.ServiceDiscoveryQueue;
import tv.belsario.model.discovery.scanners.Scanner;
import tv.belsario.model.discovery.scanners.ScannerType;
import tv.belsario.model.discovery.scanners.samsungmsf.MSFSocket;
import tv.belsario.model.discovery.scanners.ssdp.SSDPSocket;
import tv.belsario.model.discovery.scanners.ssdp.SSDPXMLParser;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.model.types.services.MSFServiceInstance;
import tv.belsario.model.types.services.SSDPServiceInstance;
import tv.belsario.model.types.services.ServiceInstance;
import tv.belsario.model.types.services.ServiceType;

/** The example app finds the TVs of stubs/tv/tvs.json over SSDP, Samsung MSF and mDNS. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class DiscoveryTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Example.startStandIns();
    }

    /** Starts the app on Wi-Fi and waits for the six TVs that answer SSDP and MSF. */
    private static Application discover() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(ExampleActivity.class).setup();
        Example.connectWifi(app);
        // The condition counts allowed devices, not found ones, so a TV that is found but filtered
        // out by the config does not count toward the six; the test fails if the count is not
        // reached within the 20000 limit.
        assertTrue(Example.idleUntil(() -> DeviceCache.getInstance().getAllowedDeviceList().size() >= 6, 20000));
        return app;
    }

    /**
     * Searches the found list, not the allowed one, and returns the first device whose friendly
     * name matches, or null if none does. Callers dereference the result directly, so a missing TV
     * surfaces as a NullPointerException. Devices with a null friendly name are skipped because
     * name.equals(null) is false.
     */
    public static DeviceInstance device(String name) {
        for (DeviceInstance device : DeviceCache.getInstance().getFoundDeviceList()) {
            if (name.equals(device.mFriendlyName)) {
                return device;
            }
        }
        return null;
    }

    /** Each SSDP TV is a device of its own, typed and named from its description. */
    @Test
    public void ssdpTvsBecomeDevices() throws Exception {
        discover();
        // A TreeMap sorts by key, so the expected string does not depend on the order in which TVs
        // answered; for example "[LG] webOS TV OLED55C9" sorts last because '[' comes after every
        // uppercase letter.
        Map<String, String> found = new TreeMap<>();
        for (String name : List.of("Living Room Roku", "Bedroom Fire TV", "[LG] webOS TV OLED55C9", "KDL-50W800B", "Kitchen LG TV")) {
            DeviceInstance device = device(name);
            // Each value joins the detected type, internal IP and manufacturer with single spaces,
            // so a wrong type, address or vendor shows up in one string comparison.
            found.put(name, device.getDeviceType() + " " + device.mInternalIP + " " + device.mManufacturer);
        }
        assertEquals("{Bedroom Fire TV=FIRETV 127.0.0.3 Amazon, KDL-50W800B=SONYTV_2014 127.0.0.5 Sony Corporation, "
                + "Kitchen LG TV=LG_NETCAST 127.0.0.6 LG Electronics, Living Room Roku=ROKU 127.0.0.2 Roku, "
                + "[LG] webOS TV OLED55C9=LG_WEBOS 127.0.0.4 LG Electronics}", found.toString());
        DeviceInstance roku = device("Living Room Roku");
        // The Roku's DIAL control URL must be its base URL plus "apps/", while its ECP control URL
        // is the base URL itself.
        String rokuUrl = Example.sTvs.getUrl("roku");
        assertEquals(rokuUrl + "apps/", ((SSDPServiceInstance) roku.mServices.get(ServiceType.DIAL)).mControlURL);
        assertEquals(rokuUrl, ((SSDPServiceInstance) roku.mServices.get(ServiceType.ECP)).mControlURL);
        assertEquals("http://127.0.0.5/sony",
                ((SSDPServiceInstance) device("KDL-50W800B").mServices.get(ServiceType.SONY_SCALAR_WEB_API)).mControlURL);

        // A name with an escaped character is kept whole, and an embedded device keeps the root's UDN
        SSDPServiceInstance described = new SSDPServiceInstance();
        // Namespace awareness is needed because the root declares the UPnP device namespace as its
        // default. The nested device's UDN comes after the root's in the stream, so the parser
        // must not let it overwrite the root's value.
        SAXParserFactory sax = SAXParserFactory.newInstance();
        sax.setNamespaceAware(true);
        sax.newSAXParser().parse(new ByteArrayInputStream(("<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                + "<friendlyName>Den &amp; Kitchen</friendlyName><manufacturer>Acme</manufacturer><UDN>uuid:tv</UDN>"
                + "<deviceList><device><UDN>uuid:tuner</UDN></device></deviceList></device></root>")
                .getBytes(StandardCharsets.UTF_8)), new SSDPXMLParser(described));
        assertEquals("Den & Kitchen uuid:tv", described.mFriendlyName + " " + described.mDeviceID);
    }

    /** The Samsung TV answers the MSF discover; its service JSON names and places it. */
    @Test
    public void msfTvBecomesDevice() throws Exception {
        discover();
        // The Samsung TV is matched by the name from its MSF service JSON, not from an SSDP
        // description.
        DeviceInstance samsung = device("[TV] Samsung Q60 Series (55)");
        assertEquals(DeviceType.SAMSUNGTV_TIZEN, samsung.getDeviceType());
        assertTrue(DeviceCache.getInstance().getAllowedDeviceList().contains(samsung));
        MSFServiceInstance msf = (MSFServiceInstance) samsung.mServices.get(ServiceType.SAMSUNG_MSF);
        // The service URL is built from the TV's address on port 8001 with the /api/v2/ path.
        assertEquals("http://127.0.0.7:8001/api/v2/", msf.mServiceURL);
        assertEquals("127.0.0.7 QN55Q60RAFXZA 64:1c:ae:12:34:56", msf.mInternalIP + " " + msf.mModelName + " " + msf.mWifiMac);
    }

    /**
     * The mDNS scanner joins after the config (not below its minimum Android version), and the
     * Vizio TV's SmartCast TXT record becomes a VIZIO_SMARTCAST device.
     */
    @Test
    public void vizioMdnsRecordBecomesSmartCastDevice() throws Exception {
        Application app = discover();
        DiscoveryManager discovery = DiscoveryManager.getInstance();
        // Keeps the real SDK level so the finally block can restore it; SDK_INT is static and
        // shared by every later test.
        int sdk = Build.VERSION.SDK_INT;
        // Pretends to run on API 20, so only the mDNS scanner should be left out while SSDP is
        // still registered.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 20);
        try {
            // uninitScan precedes each check so the assertions see only what the following init
            // calls register, not scanners kept from discover().
            discovery.uninitScan();
            discovery.initScanPostConfig();
            assertFalse(discovery.mAllScanners.containsKey(ScannerType.MDNS));
            assertTrue(discovery.mAllScanners.containsKey(ScannerType.SSDP));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        discovery.uninitScan();
        // On its own the pre-config step does not register mDNS; only initScanPostConfig adds it
        // when the SDK level allows.
        discovery.initScanPreConfig();
        assertFalse(discovery.mAllScanners.containsKey(ScannerType.MDNS));
        discovery.initScanPostConfig();
        assertTrue(discovery.mAllScanners.containsKey(ScannerType.MDNS));

        new MdnsResponder(new File("stubs/tv/tvs.json")).answer(app);
        assertTrue(Example.idleUntil(() -> DeviceCache.getInstance().getAllowedDeviceList().contains(device("Family Room VIZIO")), 5000));
        DeviceInstance vizio = device("Family Room VIZIO");
        assertEquals(DeviceType.VIZIO_SMARTCAST, vizio.getDeviceType());
        ServiceInstance service = vizio.mServices.get(ServiceType.VIZIOCAST);
        // The mDNS path stores the address with a "-VIZIO_SMARTCAST" suffix in mInternalIP and
        // prefixes the unique ID with "mdns:".
        assertEquals("127.0.0.8-VIZIO_SMARTCAST mdns:6b1f0d2e-8a3c-4e5f-9b7a-1c2d3e4f5a6b M55Q7-J01 00:19:9d:5a:6b:7c",
                service.mInternalIP + " " + service.mBelsarioUniqueID + " " + service.mModelName + " " + service.mMACAddress);
    }

    /** The home discovery lists the allowed devices and tells its listeners of changes until removed. */
    @Test
    public void homeDiscoveryFollowsTheDeviceCache() throws Exception {
        discover();
        // The Fire TV is awaited by name because the six-device wait in discover() does not say
        // which TVs have arrived.
        assertTrue(Example.idleUntil(() -> DeviceCache.getInstance().getAllowedDeviceList().contains(device("Bedroom Fire TV")), 20000));
        HomeDiscovery home = BelsarioContext.getInstance().getHomeDiscovery();
        List<String> devices = new ArrayList<>();
        for (HomeDevice device : home.getDevices()) {
            devices.add(device.getName() + " " + device.getType());
        }
        assertTrue(devices.toString(), devices.containsAll(List.of("Living Room Roku ROKU", "Bedroom Fire TV FIRETV",
                "[TV] Samsung Q60 Series (55) SAMSUNGTV_TIZEN", "Kitchen LG TV LG_NETCAST")));
        // The home discovery must list exactly the allowed devices, no more and no fewer.
        assertEquals(DeviceCache.getInstance().getAllowedDeviceCount(), devices.size());

        List<String> changes = new ArrayList<>();
        HomeDiscovery.Listener listener = () -> changes.add("changed");
        home.addDiscoveryListener(listener);
        // Pushing the early detected devices triggers a change notification to registered
        // listeners.
        ServiceDiscoveryQueue.pushEarlyDetectedDevices();
        assertTrue(Example.idleUntil(() -> !changes.isEmpty(), 5000));
        home.removeDiscoveryListener(listener);
        changes.clear();
        ServiceDiscoveryQueue.pushEarlyDetectedDevices();
        // This wait is expected to run out, so its result is not asserted; the check is that the
        // removed listener added nothing.
        Example.idleUntil(() -> !changes.isEmpty(), 1000);
        assertTrue(changes.isEmpty());
    }

    /** Devices are allowed by the config's device set; UI testing allows all unless told to use the config. */
    @Test
    public void allowedDevicesFollowTheConfig() throws Exception {
        discover();
        // A bare instance carries only the VIZIO type, which the config's device set does not
        // allow.
        DeviceInstance vizio = new DeviceInstance();
        vizio.mBelsarioDeviceType = DeviceType.VIZIO;
        assertTrue(device("Living Room Roku").isAllowedByConfig());
        assertFalse(vizio.isAllowedByConfig());
        BelsarioContext sdk = BelsarioContext.getInstance();
        // UI testing allows every device type, unless cloud config is turned on for the
        // allowed-devices filter. Both flags are reset in finally because BelsarioContext is a
        // shared singleton.
        sdk.enableUiTesting();
        try {
            assertTrue(vizio.isAllowedByConfig());
            sdk.shouldUseCloudConfigForAllowedDevicesFilter(true);
            assertFalse(vizio.isAllowedByConfig());
        } finally {
            sdk.disableUiTesting();
            sdk.shouldUseCloudConfigForAllowedDevicesFilter(false);
        }
    }

    /** ACTIVE drops to PASSIVE after 30 s unless the SDK's UI is shown; background stops the scan. */
    @Test
    public void scanModes() throws Exception {
        discover();
        DiscoveryManager discovery = DiscoveryManager.getInstance();
        discovery.onBackground();
        // Scanner.mScanMode is static, so it holds the mode for all scanners. Hiding the SDK's UI
        // while in the background leaves the scan stopped.
        assertEquals(Scanner.ScanMode.STOPPED, Scanner.mScanMode);
        discovery.onBelsarioUIHidden();
        assertEquals(Scanner.ScanMode.STOPPED, Scanner.mScanMode);
        discovery.onForeground();
        assertEquals(Scanner.ScanMode.ACTIVE, Scanner.mScanMode);
        // Idles the main looper by 29 seconds: still ACTIVE. One more second reaches 30, and the
        // mode drops to PASSIVE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(Scanner.ScanMode.ACTIVE, Scanner.mScanMode);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Scanner.ScanMode.PASSIVE, Scanner.mScanMode);
        discovery.onBelsarioUIShown();
        // Once the SDK's UI is shown, even 60 seconds of idling keeps the mode ACTIVE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(Scanner.ScanMode.ACTIVE, Scanner.mScanMode);
    }

    /** Replies that are no TV's answer (a search, an unknown target, non-JSON) give no service. */
    @Test
    public void malformedRepliesAreIgnored() throws Exception {
        // Saves both address properties so the finally block can restore them for other tests.
        String ssdp = System.getProperty("belsario.ssdp.address");
        String msf = System.getProperty("belsario.msf.address");
        // Port 0 binds an ephemeral loopback port; this socket then plays the TV for both the SSDP
        // and MSF sockets.
        try (DatagramSocket tv = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("belsario.ssdp.address", "127.0.0.1:" + tv.getLocalPort());
            System.setProperty("belsario.msf.address", "127.0.0.1:" + tv.getLocalPort());
            SSDPSocket ssdpSocket = new SSDPSocket();
            ssdpSocket.send(SSDPSocket.SEARCH_TARGET_ECP);
            DatagramPacket search = receive(tv);
            // Echoing the search message back is not a TV's answer, so unicastRecv returns null
            // instead of waiting for another packet. That lets each following reply be checked on
            // its own.
            reply(tv, search, SSDPSocket.getSearchMessage(SSDPSocket.SEARCH_TARGET_ECP));
            assertNull(ssdpSocket.unicastRecv());
            // A 200 reply whose search target is not a known one is dropped even though it carries
            // a LOCATION.
            reply(tv, search, "HTTP/1.1 200 OK\r\nST: urn:acme:service:x:1\r\nLOCATION: http://127.0.0.2/\r\n\r\n");
            assertNull(ssdpSocket.unicastRecv());
            reply(tv, search, "HTTP/1.1 200 OK\r\nST: roku:ecp\r\nLOCATION: http://127.0.0.2:8060/\r\nUSN: uuid:r::roku:ecp\r\n\r\n");
            // A roku:ecp reply with LOCATION and USN is accepted, and its internal IP is taken
            // from the LOCATION host.
            assertEquals("127.0.0.2", ssdpSocket.unicastRecv().mInternalIP);
            ssdpSocket.close();

            MSFSocket msfSocket = new MSFSocket();
            msfSocket.send();
            DatagramPacket discover = receive(tv);
            // Non-JSON text is rejected; so is JSON that only has "type":"discover" and no service
            // details.
            reply(tv, discover, "alive");
            assertNull(msfSocket.recv());
            reply(tv, discover, "{\"type\":\"discover\"}");
            assertNull(msfSocket.recv());
            msfSocket.close();
        } finally {
            System.setProperty("belsario.ssdp.address", ssdp);
            System.setProperty("belsario.msf.address", msf);
        }
    }

    /**
     * The 4096-byte buffer truncates longer datagrams. The 5000 ms timeout makes receive throw
     * SocketTimeoutException instead of blocking the test forever.
     */
    private static DatagramPacket receive(DatagramSocket socket) throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
        socket.setSoTimeout(5000);
        socket.receive(packet);
        return packet;
    }

    /**
     * Replies go to the source address of the received packet, so they reach the socket that sent
     * the search or discover message.
     */
    private static void reply(DatagramSocket socket, DatagramPacket to, String message) throws Exception {
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(bytes, bytes.length, to.getSocketAddress()));
    }
}
