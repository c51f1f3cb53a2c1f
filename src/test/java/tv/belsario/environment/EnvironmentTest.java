/*
 * Drives Environment with connectivity broadcasts faked through Robolectric shadows. connect sets
 * the type and state of the active network on the shadow ConnectivityManager, sends
 * CONNECTIVITY_ACTION and idles the main looper, so the receiver has run before the next
 * assertion. The test starts on mobile data and then steps through Wi-Fi connected, connected
 * again and disconnected. At each step it checks the callback list, the local-network flag, the
 * network id taken from the BSSID and the Wi-Fi-on counter.
 */
package tv.belsario.environment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import tv.belsario.environment.net.info.NetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    private void connect(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passes subtype 0 and availability true; the connected argument sets both the detailed
        // state and the final connected flag, so the two always agree.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, type, 0, true, connected));
        mContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectivityChangesReachCallbacksAndFollowWifi() {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Home");
        shadowOf(wifi).setBSSID("aa:bb:cc:dd:ee:ff");
        // The Wi-Fi details are set before init and before any Wi-Fi broadcast, so they are ready
        // when the first Wi-Fi change is read.
        shadowOf((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // Mobile is active before init, so the starting state is not local. The callback is added
        // after init and gets nothing for this starting state, which is why the list holds one
        // entry after the first Wi-Fi change.
        connect(ConnectivityManager.TYPE_MOBILE, true);
        Environment.init(mContext);
        List<NetworkInfo> seen = new ArrayList<>();
        Environment.addNetworkChangeCallback(seen::add);
        assertFalse(Environment.isConnectedToLocalNetwork());
        // The counter is read as a baseline so the check below is relative to it rather than an
        // absolute number.
        int wifiOnCount = Environment.getNetworkManager().getWifiOnCount();

        connect(ConnectivityManager.TYPE_WIFI, true);
        assertEquals(1, seen.size());
        assertTrue(seen.get(0).isConnectedToLocalNetwork());
        assertEquals("Home", seen.get(0).getSsid());
        assertTrue(Environment.isConnectedToLocalNetwork());
        assertEquals("aa:bb:cc:dd:ee:ff", Environment.getNetworkManager().getDefaultNetworkId());
        // Connecting to Wi-Fi raises the Wi-Fi-on counter by exactly one.
        assertEquals(wifiOnCount + 1, Environment.getNetworkManager().getWifiOnCount());

        connect(ConnectivityManager.TYPE_WIFI, true);
        assertEquals("an unchanged network is not reported again", 1, seen.size());

        connect(ConnectivityManager.TYPE_WIFI, false);
        // Losing Wi-Fi is a change and is reported, unlike the repeated connect above it.
        assertEquals(2, seen.size());
        assertFalse(seen.get(1).isConnectedToLocalNetwork());
        assertFalse(Environment.isConnectedToLocalNetwork());
        assertEquals("", Environment.getNetworkInfo().getSessionId());
    }
}
