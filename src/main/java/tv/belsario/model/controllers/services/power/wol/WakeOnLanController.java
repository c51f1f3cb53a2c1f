package tv.belsario.model.controllers.services.power.wol;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.utils.Logger;

/**
 * Powers on a device by Wake-on-LAN: a UDP magic packet (6 bytes 0xFF, then the device MAC 16
 * times) for each known MAC of the device. The packet goes to the broadcast address on port 9
 * unless the system property belsario.wol.target ("host:port") points it elsewhere.
 */
public class WakeOnLanController {

    private static final String LOG_TAG = WakeOnLanController.class.getSimpleName();

    public static final String TARGET_PROPERTY = "belsario.wol.target";
    private static final String DEFAULT_TARGET = "255.255.255.255:9";
    // 12 hex digits, optionally separated by ':' or '-'
    private static final Pattern MAC_PATTERN = Pattern.compile("^[0-9A-Fa-f]{2}([:-]?[0-9A-Fa-f]{2}){5}$");
    private static final Pattern MAC_SEPARATOR = Pattern.compile("[:-]");

    /**
     * Any device with a valid MAC.
     */
    public boolean canPowerOn(DeviceInstance deviceInstance) {
        return !getMacAddresses(deviceInstance).isEmpty();
    }

    /**
     * Blocks while sending. True when at least one packet was sent.
     */
    public boolean cmdPowerOn(DeviceInstance deviceInstance) {
        Collection<byte[]> macs = getMacAddresses(deviceInstance);
        if (macs.isEmpty()) {
            Logger.w(LOG_TAG, "No valid MAC address for " + deviceInstance.mFriendlyName);
            return false;
        }
        String target = System.getProperty(TARGET_PROPERTY, DEFAULT_TARGET);
        int colon = target.lastIndexOf(':');
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            InetAddress address = InetAddress.getByName(target.substring(0, colon));
            int port = Integer.parseInt(target.substring(colon + 1));
            for (byte[] mac : macs) {
                byte[] packet = magicPacket(mac);
                socket.send(new DatagramPacket(packet, packet.length, address, port));
            }
            Logger.v(LOG_TAG, "Sent " + macs.size() + " magic packet(s) to " + target);
            return true;
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Wake-on-LAN failed: " + e);
            return false;
        }
    }

    private static byte[] magicPacket(byte[] mac) {
        byte[] packet = new byte[6 + 16 * 6];
        for (int i = 0; i < 6; i++) {
            packet[i] = (byte) 0xFF;
        }
        for (int i = 6; i < packet.length; i += 6) {
            System.arraycopy(mac, 0, packet, i, 6);
        }
        return packet;
    }

    /**
     * Distinct parseable MACs among the device, ethernet and Wi-Fi MAC fields, in that order.
     */
    private static Collection<byte[]> getMacAddresses(DeviceInstance device) {
        Map<String, byte[]> macs = new LinkedHashMap<>();
        for (String text : new String[]{device.mMacAddress, device.mEthMac, device.mWifiMac}) {
            if (null == text || !MAC_PATTERN.matcher(text).matches()) {
                continue;
            }
            String hex = MAC_SEPARATOR.matcher(text).replaceAll("").toLowerCase();
            byte[] mac = new byte[6];
            for (int i = 0; i < 6; i++) {
                mac[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            macs.put(hex, mac);
        }
        return macs.values();
    }
}
