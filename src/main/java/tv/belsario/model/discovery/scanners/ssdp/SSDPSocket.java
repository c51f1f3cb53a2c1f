package tv.belsario.model.discovery.scanners.ssdp;

import android.net.Uri;

import androidx.annotation.VisibleForTesting;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.Scanner;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.model.types.services.SSDPServiceInstance;
import tv.belsario.utils.Logger;

/**
 * SSDPSocket provides the methods to perform SSDP M-SEARCH to discover UPnP and DIAL devices.
 *
 */
public class SSDPSocket {

    // Statics
    public final static String LOG_TAG = SSDPSocket.class.getSimpleName();
    /**
     * Separate tag used only for the log lines around the blocking receive calls.
     */
    private static final String SSDP_SOCK_LOG_TAG = "BelsarioSSDPSocket";

    // SSDP Address
    public static final String SSDP_ADDR = "239.255.255.250";
    /**
     * Standard SSDP multicast group and port; M-SEARCH requests go here and NOTIFY announcements
     * arrive here.
     */
    public static final int SSDP_PORT = 1900;

    // SSDP Search Targets
    public static final int MAX_SEARCH_TARGETS = 20;
    /**
     * Only some of these targets lead to an instance; see isValidSearchTarget.
     */
    public static final String SEARCH_TARGET_ALL = "ssdp:all";
    public static final String SEARCH_TARGET_ROOT_DEVICE = "upnp:rootdevice";
    public static final String SEARCH_TARGET_LG_WEB_OS = "urn:lge-com:service:webos-second-screen:1";
    public static final String SEARCH_TARGET_LG_UDAP = "udap:rootservice";
    public static final String SEARCH_TARGET_DIAL = "urn:dial-multiscreen-org:service:dial:1";
    public static final String SEARCH_TARGET_ECP = "roku:ecp";
    public static final String SEARCH_TARGET_SONY_IRCC = "urn:schemas-sony-com:service:IRCC:1";
    public static final String SEARCH_TARGET_SONY_SCALAR_WEB_API = "urn:schemas-sony-com:service:ScalarWebAPI:1";
    public static final String SEARCH_TARGET_AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    public static final String SEARCH_TARGET_MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    public static final String SEARCH_TARGET_CONNECTION_MANAGER = "urn:schemas-upnp-org:service:ConnectionManager:1";
    public static final String SEARCH_TARGET_RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";
    public static final String SEARCH_TARGET_WAN_DEVICE = "urn:schemas-upnp-org:device:WANDevice:1";
    public static final String SEARCH_TARGET_WIFI_DEVICE = "urn:schemas-wifialliance-org:device:WFADevice:1";
    public static final String SEARCH_TARGET_MANAGEABLE_DEVICE_2 = "urn:schemas-upnp-org:device:ManageableDevice:2";
    public static final String SEARCH_TARGET_CONFIGURATION_MANAGEMENT_2 = "urn:schemas-upnp-org:service:ConfigurationManagement:2";


    public static final String SL_NOTIFY = "NOTIFY * HTTP/1.1";
    public static final String SL_MSEARCH = "M-SEARCH * HTTP/1.1";
    public static final String SL_OK = "HTTP/1.1 200 OK";
    /**
     * SSDP is HTTP over UDP, so header lines end in CRLF and a blank line ends the headers.
     */
    public static final String NEWLINE = "\r\n";

    public final static String ALIVE = "ssdp:alive";
    public final static String BYEBYE = "ssdp:byebye";
    public final static String UPDATE = "ssdp:update";

    public static final String HEADER_ST = "ST";
    public static final String HEADER_NT = "NT";
    public static final String HEADER_NTS = "NTS";
    public static final String HEADER_LOCATION = "LOCATION";
    public static final String HEADER_SERVER = "SERVER";
    public static final String HEADER_USN = "USN";
    public static final String HEADER_APPLICATION_URL = "Application-URL";
    public static final String CACHE_CONTROL = "CACHE-CONTROL";

    // Sockets
    private MulticastSocket mMulticastSocket;
    private DatagramSocket mDatagramSocket;
    /**
     * Set true only after every step of init() succeeds, so a failed init is attempted again on
     * the next send or receive.
     */
    private boolean mInitialized;
    private InetAddress mMulticastSSDPAddress;
    private int mSSDPPort;

    // ctor
    public SSDPSocket() {
        mInitialized = false;
    }

    // Initialization of sockets
    public void init() throws IOException {
        try {

            // Datagram socket
            mDatagramSocket = new DatagramSocket();
            // Bound to an ephemeral port; replies to M-SEARCH are unicast back to this port and
            // read by unicastRecv().
            mDatagramSocket.setReuseAddress(true);

            // Setup the multicast socket; the system property belsario.ssdp.address=host:port
            // replaces the group, and a unicast host (a local stand-in) gets no join.
            String[] address = System.getProperty("belsario.ssdp.address", SSDP_ADDR + ":" + SSDP_PORT).split(":");
            mMulticastSSDPAddress = InetAddress.getByName(address[0]);
            mSSDPPort = Integer.parseInt(address[1]);
            boolean group = mMulticastSSDPAddress.isMulticastAddress();
            // Bound to 1900 and joined to the group so unsolicited NOTIFY messages, and other
            // hosts' M-SEARCH requests, arrive here.
            mMulticastSocket = new MulticastSocket(group ? mSSDPPort : 0);
            mMulticastSocket.setReuseAddress(true);
            if (group) mMulticastSocket.joinGroup(mMulticastSSDPAddress);
            mMulticastSocket.setBroadcast(true);

            // Done
            mInitialized = true;

        } catch (SocketException e) {
            // Only SocketException is logged here; other IOExceptions, such as from getByName or
            // joinGroup, propagate without a log line.
            Logger.w(LOG_TAG,"Could not create SSDP client socket. "+ e.toString());
            throw e;
        } finally {
            if (!mInitialized) {
                close();
            }
        }
    }

    // Performs an SSDP search with the specified search target using the common
    // search targets provided by this class
    public void send(String searchTarget) throws IOException {

        // Initialize if necessary
        if (!mInitialized) {
            // Sockets are created lazily on first use.
            init();
        }
        try {

            // Generate the search message for the search target that was passed in
            String searchMessage = SSDPSocket.getSearchMessage(searchTarget);
            Logger.v(LOG_TAG, "Sending search message ="+searchMessage);
            // Uses the platform default charset; the message built here is ASCII only.
            byte[] sendData = searchMessage.getBytes();

            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length,
                    mMulticastSSDPAddress, mSSDPPort);
            // Sent from the unicast socket, not the multicast one, so replies return to
            // mDatagramSocket.
            this.mDatagramSocket.send(sendPacket);

        } catch (IOException e) {
            Logger.w(LOG_TAG,"Could not send SSDP request " + e.toString());
            throw e;
        }
    }

    /*
     * Unicast
     */

    // Blocks and waits for a (unicast) SSDP response after a call to
    // send(); The packet is parsed and the found service is
    // returned
    public SSDPServiceInstance unicastRecv() throws IOException {

        SSDPServiceInstance service = null;

        if (!mInitialized) {
            init();
        }

        // Receive packet
        byte[] recvData = new byte[4096];
        // Datagrams longer than 4096 bytes are truncated to the buffer.
        DatagramPacket recvPacket = new DatagramPacket(recvData, recvData.length);
        Logger.v(SSDP_SOCK_LOG_TAG, "Waiting for unicast SSDP response");
        // No timeout is set in this class, so this blocks until a packet arrives or the socket is
        // closed, which throws SocketException.
        mDatagramSocket.receive(recvPacket);
        Logger.v(SSDP_SOCK_LOG_TAG, "Received unicast SSDP response");
        String received = new String(recvPacket.getData(), 0, recvPacket.getLength());
        service = processData(received);
        return service;

    }

    /**
     * Blocks and waits for a (multicast) SSDP response; The packet is parsed and the found service is
     * returned
     */
    public SSDPServiceInstance multicastRecv() throws IOException {

        SSDPServiceInstance service = null;

        if (!mInitialized) {
            init();
        }

        // Receive packet and submit data to service processor
        byte[] recvData = new byte[4096];
        DatagramPacket recvPacket = new DatagramPacket(recvData, recvData.length);
        Logger.v(SSDP_SOCK_LOG_TAG, "Waiting for multicast SSDP response");
        // This also receives other hosts' M-SEARCH requests; processData returns null for them.
        mMulticastSocket.receive(recvPacket);
        Logger.v(SSDP_SOCK_LOG_TAG, "Received multicast SSDP response");
        String msg = new String(recvPacket.getData(), 0, recvPacket.getLength());
        service = processData(msg);
        return service;

    }

    /**
     * Parses a received SSDP message
     * @param msg the input string
     * @return the service
     */
    private SSDPServiceInstance processData(String msg)
    {

        boolean isNotify = false;
        String firstLine = null;
        // A header that never appears keeps "NONE". An st of "NONE" fails validation, and a
        // location of "NONE" yields a null ip.
        String location = "NONE";
        String st = "NONE";
        String nts = "NONE";
        String server = "NONE";
        String usn = "NONE";

        // Sample multicast message that we receive
        //
        // NOTIFY * HTTP/1.1\r\n
        // HOST: 239.255.255.250:1900\r\n
        // CACHE-CONTROL: max-age=1800\r\n
        // LOCATION: http://192.168.1.103:1600/upnphost/udhisapi.dll\r\n
        // NT: "uuid:9ab0c000-f668-11de-9976-000adc0bc3a2"\r\n
        // NTS: ssdp:alive\r\n
        // SERVER: SunOS 5.10 UPnP/1.0 Sun-Java-System/7.0\r\n
        // USN: uuid:9ab0c000-f668-11de-9976-000adc0bc3a2\r\n
        // X-User-Agent: redsonic\r\n
        // AL: in-url=http://192.168.1.103:61515/casctrl.jsp all=yes\r\n
        //
        // Samsung's TV multicast message is like so
        // NOTIFY * HTTP/1.1\r\n
        // HOST: 239.255.255.250:1900\r\n
        // CACHE-CONTROL: max-age=1800\r\n
        // NTS: ssdp:alive\r\n
        // LOCATION: http://192.168.1.11:8001/ssdp/device-desc.xml\r\n
        // NT: urn:dial-multiscreen-org:service:dial:1\r\n
        // SERVER: Linux/3.0.2, UPnP/1.0, Portable SDK for UPnP devices/1.6.5\r\n
        // USN: uuid:786256c0-037e-11e3-a860-08d46ce8df11::urn:dial-multiscreen-org:service:dial:1\r\n
        //
        // Vizio TV multicast message is like so
        // HTTP/1.1 200 OK\r\n
        // CACHE-CONTROL: max-age=1800\r\n
        // EXT:\r\n
        // LOCATION: http://192.168.1.194:4664/ssdp/device-desc.xml\r\n
        // SERVER: Linux/3.9.5 UPnP/1.0 BRCM-UPnP/1.0\r\n
        // ST: urn:dial-multiscreen-org:service:dial:1\r\n
        // USN: uuid:f64475f6-36b4-1221-c0e2-08599fa72e99\r\n
        // BOOTID.UPNP.ORG: 0\r\n
        // CONFIGID.UPNP.ORG: 1\r\n
        //
        // Logitech media server event message
        // NOTIFY * HTTP/1.1
        // HOST: 239.255.255.250:1900
        // NT: upnp:event
        // NTS: upnp:propchange
        // SID: uuid:f8298eee-2d04-4ee2-811e-44de02ec288a
        // SEQ: 48
        // LVL: vol
        // Content-Type: text/xml; charset="utf-8"
        // CONTENT-LENGTH: 121
        //
        //
        // <e:propertyset xmlns:e="urn:schemas-upnp-org:event-1-0">
        // <e:property>
        // <LastChange></LastChange>
        // </e:property>
        // </e:propertyset>
        //
        // while Roku sends something like so (no ST header)
        //
        // NOTIFY * HTTP/1.1\r\n
        // Cache-Control: max-age=3600\r\n
        // Location: http://192.168.14.175:8060/\r\n
        // NT: roku:ecp\r\n
        // NTS: ssdp:alive\r\n
        // Server: Roku UPnP/1.0 MiniUPnPd/1.4\r\n
        // USN: uuid:my_Roku_Device::roku:ecp\r\n
        //
        // LG Web OS search response (MSEARCH response)
        // HTTP/1.1 200 OK
        // ST: urn:lge-com:service:webos-second-screen:1
        // EXT:
        // USN: uuid:a2251a8a-95da-3006-c71b-d6e540aa5057::urn:lge-com:service:webos-second-screen:1
        // LOCATION: http://192.168.14.68:8185/UDAP/api/deviceinfo
        // SERVER: Linux/3.0.8 UPnP/1.0 LG webOS TV 1.0
        // CACHE-CONTROL: max-age=60
        // DATE: Tue, 05 Apr 2016 20:36:23 GMT

        // LG Web OS multicast message is like so
        // NOTIFY * HTTP/1.1
        // USN: uuid:1eab2a6c-b3e9-3342-c23d-4984ca79730c::upnp:rootdevice
        // HOST: 239.255.255.250:1900
        // CACHE-CONTROL: max-age=60
        // SERVER: Linux/3.0.8 UPnP/1.0 LG webOS TV 1.0
        // OPT: "http://www.schemas.upnp.org/upnp/1/0/";ns=01
        // 01-NLS: aadb2bd-1eff-42a3-b0d9-eb8c323c639b
        // NT: upnp:rootdevice
        // NTS: ssdp:alive
        // LOCATION: http://192.168.14.68:8185/hdmi-dongle-device-desc.xml
        // X-User-Agent: UDAP/2.0

        Scanner scanner = new Scanner(msg.trim());
        // The message is trimmed first, so leading blank lines do not become the first line.
        firstLine = scanner.nextLine();
        // Case-sensitive prefix match; M-SEARCH requests seen on the multicast group are dropped.
        if (firstLine.startsWith("M-SEARCH")) {
            Logger.v(LOG_TAG, "Received M-SEARCH message - ignoring.");
            return null;

        } else if (firstLine.equalsIgnoreCase(SL_NOTIFY)) {
            isNotify = true;
            Logger.v(LOG_TAG, "Received multicast NOTIFY");
        }

        while (scanner.hasNextLine()) {

            String line = scanner.nextLine();
            int index = line.indexOf(':');

            // Skip lines that are not headers (blank lines, message body)
            if (index < 0)
                continue;

            // The key is not trimmed, so "ST :" does not match HEADER_ST.
            String key = line.substring(0, index);
            String value = line.substring(index + 1).trim();

            // A repeated header overwrites the earlier one. ST and NT share one variable, so
            // whichever comes last wins; this lets NOTIFY messages that carry only NT, as Roku
            // sends, be validated.
            if (key.equalsIgnoreCase(HEADER_LOCATION))
                location = value;
            else if (key.equalsIgnoreCase(HEADER_ST) || key.equalsIgnoreCase(HEADER_NT))
                st = value;
            else if (key.equalsIgnoreCase(HEADER_NTS))
                nts = value;
            else if (key.equalsIgnoreCase(HEADER_SERVER))
                server = value;
            else if (key.equalsIgnoreCase(HEADER_USN))
                usn = value;

        }

        // Get the host
        Uri locationUri = Uri.parse(location);
        // Null when location has no host, e.g. "NONE".
        String ip = locationUri.getHost();

        Logger.v(LOG_TAG, "==========SSDP multicast message========");
        Logger.v(LOG_TAG, "firstLine:" + firstLine);
        Logger.v(LOG_TAG, "location:" + location);
        Logger.v(LOG_TAG, "st:" + st);
        Logger.v(LOG_TAG, "nts:" + nts);
        Logger.v(LOG_TAG, "usn:" + usn);
        Logger.v(LOG_TAG, "server:" + server);
        Logger.v(LOG_TAG, "ip:" + ((null == ip) ? "null" : ip));
        Logger.v(LOG_TAG, "=======================================");

        // Return if invalid
        if (!isValidSearchTarget(st)) {
            return null;
        }

        // Extract the service ID
        return new SSDPServiceInstance(st, ip, server, usn, location);

    }

    // Closes the SSDP sockets
    public void close() {

        // not started at all
        if (null == mDatagramSocket)
            return;
        // The multicast socket may be null if init failed after creating the datagram socket.
        mDatagramSocket.close();
        if (null == mMulticastSocket)
            return;
        try {
            // A failed leave is only logged so the socket is still closed.
            if (mMulticastSSDPAddress.isMulticastAddress()) mMulticastSocket.leaveGroup(mMulticastSSDPAddress);
        } catch (IOException e) {
            Logger.w(LOG_TAG, "IOException " + e.toString());
        }
        mMulticastSocket.close();

    }

    // Static helpers
    public static String getSearchMessage(String searchTarget) {
        // MX: 3 lets devices delay their reply by up to 3 seconds. MAN must keep its quotes, and
        // the trailing empty line ends the request.
        return SL_MSEARCH + NEWLINE +
                "HOST: " + SSDP_ADDR + ":" + SSDP_PORT + NEWLINE +
                "MAN: \"ssdp:discover\"" + NEWLINE +
                "MX: 3" + NEWLINE +
                HEADER_ST + ": " + searchTarget + NEWLINE +
                NEWLINE;
    }

    /**
     * Returns if valid target
     * @param st the search target
     * @return true if valid
     */
    @VisibleForTesting
    public boolean isValidSearchTarget(String st) {

        // Case-sensitive exact comparison; these five are always accepted without a config lookup.
        if (st.equals(SEARCH_TARGET_DIAL)
                || st.equals(SEARCH_TARGET_ECP)
                || st.equals(SEARCH_TARGET_LG_WEB_OS)
                || st.equals(SEARCH_TARGET_MEDIA_RENDERER)
                || st.equals(SEARCH_TARGET_SONY_SCALAR_WEB_API)) {
            return true;
        } else if(ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.shouldSearchForWAN") && st.equals(SEARCH_TARGET_WAN_DEVICE)) {
            return true;
        }
        else if(ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.shouldSearchForWIFI") && st.equals(SEARCH_TARGET_WIFI_DEVICE)) {
            return true;
        }
        else {
            return false;
        }
    }

}
