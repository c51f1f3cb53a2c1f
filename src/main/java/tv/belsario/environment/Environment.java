/*
 * Keeps one shared snapshot of the phone's network, replaced only when the Wi-Fi-connected flag,
 * SSID or BSSID differ from the last one. The static methods front a single NetworkManager: init
 * registers it for connectivity broadcasts and reads once, each broadcast reads again, and a
 * changed reading is stored, logged and sent to every callback after read() has released the lock.
 */
package tv.belsario.environment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.environment.net.info.NetworkInfo;
import tv.belsario.environment.net.manager.INetworkManager;
import tv.belsario.utils.Logger;

/**
 * The phone's network, read from ConnectivityManager and WifiManager. The phone is on a local
 * network while its active network is a connected Wi-Fi. After init, each CONNECTIVITY_ACTION
 * broadcast reads the network again, and the NetworkChangeCallbacks are told when it changed.
 * Before init the phone counts as not connected.
 */
public class Environment {

    private static final String LOG_TAG = Environment.class.getSimpleName();

    /**
     * Exists from class load, so callbacks added before init are kept and hear init's first
     * reading when it differs from the default.
     */
    private static final NetworkManager sNetworkManager = new NetworkManager();

    /**
     * Reads the current network and follows its changes. Calling it again moves to the new context.
     */
    public static void init(@NonNull Context context) {
        // Registering on the application context keeps the receiver from being tied to an
        // activity.
        sNetworkManager.init(context.getApplicationContext());
    }

    @NonNull
    public static NetworkInfo getNetworkInfo() {
        return sNetworkManager.mNetworkInfo;
    }

    @NonNull
    public static INetworkManager getNetworkManager() {
        return sNetworkManager;
    }

    public static void addNetworkChangeCallback(@NonNull INetworkManager.NetworkChangeCallback callback) {
        sNetworkManager.mCallbacks.add(callback);
    }

    public static boolean isConnectedToLocalNetwork() {
        return getNetworkInfo().isConnectedToLocalNetwork();
    }

    private static class NetworkManager extends BroadcastReceiver implements INetworkManager {

        private final Set<NetworkChangeCallback> mCallbacks = new CopyOnWriteArraySet<>();
        /**
         * volatile so getters on any thread see the latest value without the lock; only read()
         * writes these two fields.
         */
        private volatile NetworkInfo mNetworkInfo = new NetworkInfo(false, "", "", "");
        private volatile int mWifiOnCount = 0;
        private Context mContext;

        void init(Context context) {
            synchronized (this) {
                if (null != mContext) {
                    try {
                        mContext.unregisterReceiver(this);
                    } catch (IllegalArgumentException e) {
                        Logger.w(LOG_TAG, "Receiver was not registered: " + e.getMessage());
                    }
                }
                mContext = context;
                context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
            // Called outside the lock so callbacks never run while it is held.
            update();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread; the intent is ignored and the network read afresh.
            update();
        }

        private void update() {
            NetworkInfo info = read();
            if (null != info) {
                Logger.i(LOG_TAG, "Network changed: " + info);
                for (NetworkChangeCallback callback : mCallbacks) {
                    callback.onNetworkInfoChange(info);
                }
            }
        }

        /**
         * @return the new network, or null when it has not changed
         */
        private synchronized NetworkInfo read() {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo active = (null != cm) ? cm.getActiveNetworkInfo() : null;
            // Only an active, connected Wi-Fi counts; mobile data or a Wi-Fi still connecting
            // gives false and empty strings.
            boolean local = null != active && active.isConnected() && active.getType() == ConnectivityManager.TYPE_WIFI;
            String ssid = "";
            String bssid = "";
            if (local) {
                WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = (null != wm) ? wm.getConnectionInfo() : null;
                if (null != wifiInfo) {
                    ssid = cleanSsid(wifiInfo.getSSID());
                    bssid = (null != wifiInfo.getBSSID()) ? wifiInfo.getBSSID() : "";
                }
            }

            NetworkInfo old = mNetworkInfo;
            // Example: moving from Home to Office Wi-Fi changes SSID and BSSID, giving a new
            // snapshot; a repeat broadcast while on Office matches all fields and returns null.
            if (local == old.isConnectedToLocalNetwork() && ssid.equals(old.getSsid()) && bssid.equals(old.getBssid())) {
                return null;
            }
            if (local) {
                // Counts joins, not distinct networks: off, Home, Office, mobile data, Home gives
                // 3, as a direct switch between access points counts too.
                mWifiOnCount++;
            }
            // Every new local snapshot gets a fresh session id, even for a new access point with
            // the same SSID.
            NetworkInfo info = new NetworkInfo(local, ssid, bssid, local ? UUID.randomUUID().toString() : "");
            mNetworkInfo = info;
            return info;
        }

        /**
         * "\"Home\"" gives "Home"; null and "&lt;unknown ssid&gt;" give "".
         */
        private static String cleanSsid(String ssid) {
            if (null == ssid || "<unknown ssid>".equals(ssid)) {
                return "";
            }
            // The length check stops a lone quote, which both starts and ends with one, from
            // reaching substring(1, 0), which throws.
            if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                return ssid.substring(1, ssid.length() - 1);
            }
            return ssid;
        }

        @NonNull
        @Override
        public String getDefaultNetworkId() {
            return mNetworkInfo.getBssid();
        }

        @Override
        public int getWifiOnCount() {
            return mWifiOnCount;
        }
    }
}
