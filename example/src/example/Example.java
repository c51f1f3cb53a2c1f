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
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.function.BooleanSupplier;

import stubs.CastRouteProvider;
import stubs.ConfigServer;
import stubs.MetricsServer;
import stubs.PubNubRelay;
import stubs.TvStandIn;
import stubs.TvWakeOnLan;

/**
 * Starts the example the way a phone would run it under Robolectric: the stand-ins on 127.0.0.1
 * with the settings that point the SDK at them, then Wi-Fi coming up.
 */
public class Example {

    public static ConfigServer sConfig;
    public static MetricsServer sMetrics;
    public static TvStandIn sTvs;
    public static PubNubRelay sRelay;
    public static TvWakeOnLan sWakeOnLan;
    private static FileChannel sTvsLock;

    /**
     * Starts the stand-ins once per process; call it before the example application starts. The TVs'
     * fixed ports (webOS 3000, Sony 80, ...) are machine-wide, so a process waits for the lock on them.
     */
    public static synchronized void startStandIns() throws Exception {
        if (null == sConfig) {
            sTvsLock = FileChannel.open(Path.of(System.getProperty("java.io.tmpdir"), "belsario-tvs.lock"),
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            sTvsLock.lock();
            sConfig = new ConfigServer(0, new File("stubs/config")).start();
            sMetrics = new MetricsServer(0).start();
            sTvs = new TvStandIn(0, 0, 0, new File("stubs/tv/tvs.json")).start();
            sRelay = new PubNubRelay(0).start();
            sWakeOnLan = new TvWakeOnLan(0).start();
        }
        System.setProperty("belsario.config.url", sConfig.getUrl());
        System.setProperty("belsario.metrics.url", sMetrics.getUrl());
        System.setProperty("belsario.ssdp.address", sTvs.getSsdpAddress());
        System.setProperty("belsario.msf.address", sTvs.getMsfAddress());
        System.setProperty("belsario.pubnub.origin", sRelay.getOrigin());
        System.setProperty("belsario.wol.target", sWakeOnLan.getAddress());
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

    /** The phone leaves Wi-Fi. */
    public static void disconnectWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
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
