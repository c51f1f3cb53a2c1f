/*
 * Checks Wake-on-LAN sending by pointing the controller's target property at a loopback UDP
 * receiver and reading the packets it gets. It runs as plain JUnit, so logging is switched off
 * around it and the old level is restored afterwards.
 */
package tv.belsario.model.controllers.services.power.wol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.utils.Logger;

public class WakeOnLanControllerTest {

    /**
     * Holds the level that was set before the test, so tearDown can put it back.
     */
    private Logger.TYPE mLogLevel;

    @Before
    public void setUp() {
        // android.util.Log needs Robolectric, which this plain test does not use
        mLogLevel = Logger.getLogLevel();
        Logger.setLogLevel(Logger.TYPE.NONE);
    }

    @After
    public void tearDown() {
        Logger.setLogLevel(mLogLevel);
        // Clearing the target keeps the loopback port from leaking into later tests.
        System.clearProperty(WakeOnLanController.TARGET_PROPERTY);
    }

    @Test
    public void sendsOneMagicPacketPerDistinctMac() throws Exception {
        try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            receiver.setSoTimeout(2000);
            System.setProperty(WakeOnLanController.TARGET_PROPERTY, "127.0.0.1:" + receiver.getLocalPort());

            DeviceInstance device = new DeviceInstance();
            // A device with no MAC must report false and send nothing; any packet from it would
            // fail the content check on the first receive.
            assertFalse(new WakeOnLanController().cmdPowerOn(device));

            // The same MAC appears twice, once upper case with colons and once lower case without,
            // and it must count as one address.
            device.mMacAddress = "AA:BB:CC:DD:EE:0F";
            device.mWifiMac = "aabbccddee0f";
            assertTrue(new WakeOnLanController().cmdPowerOn(device));

            DatagramPacket packet = new DatagramPacket(new byte[512], 512);
            receiver.receive(packet);
            byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
            // 102 bytes are 6 bytes of 0xFF followed by the 6-byte MAC 16 times.
            assertEquals(102, data.length);
            byte[] ff = new byte[6];
            Arrays.fill(ff, (byte) 0xFF);
            assertArrayEquals(ff, Arrays.copyOfRange(data, 0, 6));
            byte[] mac = {(byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, (byte) 0xEE, 0x0F};
            // Starting at 6 and stepping by 6 up to 96 checks all 16 copies.
            for (int i = 6; i < data.length; i += 6) {
                assertArrayEquals(mac, Arrays.copyOfRange(data, i, i + 6));
            }

            // A short wait is enough, because a second packet would mean the MAC was woken twice.
            receiver.setSoTimeout(300);
            try {
                receiver.receive(packet);
                fail("the same MAC in two fields must be woken once");
            } catch (SocketTimeoutException expected) {
            }
        }
    }
}
