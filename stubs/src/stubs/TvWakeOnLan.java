package stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the network cards of the TVs that Wake-on-LAN wakes: a UDP listener on 127.0.0.1 that
 * keeps the MAC of each magic packet it receives (6 bytes 0xFF, then the MAC 16 times).
 * WakeOnLanController sends there with -Dbelsario.wol.target=getAddress().
 */
public class TvWakeOnLan {

    private final DatagramSocket mSocket;
    private final List<String> mMacs = new CopyOnWriteArrayList<>();

    /** Takes the UDP port (0 picks a free one). */
    public TvWakeOnLan(int port) throws IOException {
        mSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    public TvWakeOnLan start() {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[1024];
            while (!mSocket.isClosed()) {
                try {
                    DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                    mSocket.receive(in);
                    String mac = mac(in.getData(), in.getLength());
                    if (null != mac) {
                        mMacs.add(mac);
                    }
                } catch (IOException e) {
                    // closed: the loop ends
                }
            }
        }, "TvWakeOnLan-" + mSocket.getLocalPort());
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void stop() {
        mSocket.close();
    }

    /** @return the value for belsario.wol.target */
    public String getAddress() {
        return "127.0.0.1:" + mSocket.getLocalPort();
    }

    /** @return the MACs of the magic packets received so far, as "aa:bb:cc:dd:ee:ff" */
    public List<String> getMacs() {
        return new ArrayList<>(mMacs);
    }

    /** The MAC of a magic packet, or null if the data is not one. */
    private static String mac(byte[] data, int length) {
        if (length != 102) {
            return null;
        }
        for (int i = 0; i < length; i++) {
            if (data[i] != (i < 6 ? (byte) 0xFF : data[6 + i % 6])) {
                return null;
            }
        }
        StringBuilder mac = new StringBuilder();
        for (int i = 6; i < 12; i++) {
            mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02x", data[i]));
        }
        return mac.toString();
    }
}
