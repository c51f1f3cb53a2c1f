package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import androidx.mediarouter.media.MediaRouter;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubs.CastRouteProvider;
import stubs.ConfigServer;
import stubs.MetricsServer;
import stubs.TvStandIn;

/**
 * Starts the example the way a phone would run it under Robolectric: the stand-ins on 127.0.0.1
 * with the settings that point the SDK at them, then Wi-Fi coming up.
 */
public class Example {

    public static ConfigServer sConfig;
    public static MetricsServer sMetrics;
    public static TvStandIn sTvs;

    /** Starts the stand-ins once per process; call it before the example application starts. */
    public static synchronized void startStandIns() throws Exception {
        if (null == sConfig) {
            sConfig = new ConfigServer(0, new File("stubs/config")).start();
            sMetrics = new MetricsServer(0).start();
            sTvs = new TvStandIn(0, 0, 0, new File("stubs/tv/tvs.json")).start();
        }
        System.setProperty("belsario.config.url", sConfig.getUrl());
        System.setProperty("belsario.metrics.url", sMetrics.getUrl());
        System.setProperty("belsario.ssdp.address", sTvs.getSsdpAddress());
        System.setProperty("belsario.msf.address", sTvs.getMsfAddress());
    }

    /** The Cast devices of the TVs file join the phone's MediaRouter, as Google Play services adds them. */
    public static void addCastDevices(Context context) throws IOException {
        MediaRouter.getInstance(context).addProvider(new CastRouteProvider(context, new File("stubs/tv/tvs.json")));
    }

    /** The phone joins the Wi-Fi network "Home". */
    public static void connectWifi(Context context) {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Home");
        shadowOf(wifi).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
