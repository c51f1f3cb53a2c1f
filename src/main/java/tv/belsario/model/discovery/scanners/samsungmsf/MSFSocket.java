/*
 * Wraps a UDP multicast socket that sends MSF discover requests and turns the replies into
 * MSFServiceInstance objects. init resolves the target from the belsario.msf.address property or
 * the default group, binds the socket, and joins the group when the address is multicast. send and
 * recv call init themselves if it has not yet succeeded. recv waits up to 500 ms for one datagram;
 * only alive messages yield an instance, built from the SID, the host of data.v2.uri and that URI.
 */
package tv.belsario.model.discovery.scanners.samsungmsf;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.model.types.services.MSFServiceInstance;
import tv.belsario.utils.Logger;

/**
 * This class represents a MSF client socket used for multicast discovery.
 *
 */
public class MSFSocket {
    public static final String LOG_TAG = MSFSocket.class.getSimpleName();

    public static final String MSF_ADDR = "224.0.0.7";
    public static final int MSF_PORT = 8001;
    public static final String TYPE = "type";
    public static final String SID = "sid";

    private InetAddress mMulticastMSFAddress;
    private MulticastSocket mMulticastSocket;
    private InetSocketAddress mMulticastGroup;
    /**
     * Set only when init completes, so after a failed init the next send or recv tries again.
     */
    private boolean mInitialized = false;

    public MSFSocket() {
    }

    public void init() throws IOException {
        try {
            // The system property belsario.msf.address=host:port replaces the group, and a
            // unicast host (a local stand-in) gets no join.
            String[] address = System.getProperty("belsario.msf.address", MSF_ADDR + ":" + MSF_PORT).split(":");
            this.mMulticastMSFAddress = InetAddress.getByName(address[0]);
            this.mMulticastGroup = new InetSocketAddress(mMulticastMSFAddress, Integer.parseInt(address[1]));
            boolean group = mMulticastMSFAddress.isMulticastAddress();
            // A multicast group needs the socket bound to the group's port to receive traffic sent
            // to it; otherwise port 0 lets the system pick any free port.
            this.mMulticastSocket = new MulticastSocket(group ? mMulticastGroup.getPort() : 0);
            // receive gives up after 500 ms with SocketTimeoutException, which the scanner's
            // receive loop catches so it can recheck its stop conditions.
            this.mMulticastSocket.setSoTimeout(500);

            if (group) this.mMulticastSocket.joinGroup(mMulticastMSFAddress);

            mInitialized = true;
        } catch (IOException se) {
            Logger.w(LOG_TAG, "Could not create MSF client socket. " + se.toString());
            // Frees a partly built socket before the error is passed on to the caller.
            close();
            throw se;
        }
    }

    public void send() throws IOException {
        if (!mInitialized) {
            init();
        }
        try {
            // Send a discovery request message to notify the existence of MSF devices.
            // The "type":"discover" key-value pair is required.
            String discoverymsg = "{\"type\":\"discover\"}";
            DatagramPacket outpacket = new DatagramPacket(discoverymsg.getBytes(), discoverymsg.length(), mMulticastGroup);
            mMulticastSocket.send(outpacket);
        } catch (IOException ioe) {
            Logger.w(LOG_TAG, "Could not send MSF discovery request " + ioe.toString());
            throw ioe;
        }
    }

    public MSFServiceInstance recv() throws IOException {
        if (!mInitialized) {
            init();
        }
        // A datagram longer than 4096 bytes is cut to this size, which would leave incomplete
        // JSON.
        byte[] inbuff = new byte[4096];
        DatagramPacket inpacket = new DatagramPacket(inbuff, inbuff.length);
        mMulticastSocket.receive(inpacket);
        return processData(new String(inpacket.getData(), 0, inpacket.getLength()));
    }

    private MSFServiceInstance processData(String data) {
        String uuid = "";
        String messageType = "";
        String location = "";

        try {
            JSONObject inputJson = new JSONObject(data);

            if (null == inputJson) {
                return null;
            }

            if (!inputJson.has(TYPE)) {
                // Message is not correct type
                return null;
            }

            messageType = inputJson.getString(TYPE);
            // The socket is a member of the group, so its own discover broadcasts can arrive here;
            // they are skipped.
            if (messageType.equalsIgnoreCase("discover")) {
                // Request we sent
                return null;
            } else if (messageType.equalsIgnoreCase("alive")) {
                // Response to our request from the MSF server
                Logger.v(LOG_TAG, "Received alive message =" + inputJson.toString());
            } else {
                // Message is not alive type
                return null;
            }

            // location stays empty unless the reply holds data.v2.uri.
            if (inputJson.has("data")) {
                JSONObject dataJson = inputJson.getJSONObject("data");

                if (dataJson.has("v2")) {
                    JSONObject v2Json = dataJson.getJSONObject("v2");

                    if (v2Json.has("uri")) {
                        location = v2Json.getString("uri");
                    }

                }

            }

            uuid = inputJson.optString(SID);

            if (null == uuid || uuid.isEmpty()) {
                Logger.w(LOG_TAG, "SID is invalid, setting service ID to service url");
                uuid = location;
            }

        } catch (JSONException e) {
            Logger.w(LOG_TAG, "JSONException " + Log.getStackTraceString(e));
            return null;
        }

        String ip = Uri.parse(location).getHost();
        return new MSFServiceInstance(uuid, ip, location);
    }

    public void close() {
        if (null == mMulticastSocket) {
            return;
        }

        try {
            // A group was joined in init only for a multicast address, so only then is it left; a
            // failure here is logged and the socket is still closed.
            if (mMulticastMSFAddress.isMulticastAddress()) mMulticastSocket.leaveGroup(mMulticastMSFAddress);
        } catch (IOException e) {
            Logger.w(LOG_TAG, "IOException " + e.toString());
        }
        mMulticastSocket.close();
    }
}
