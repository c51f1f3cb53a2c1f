package tv.belsario.environment.net.manager;

import androidx.annotation.NonNull;

import tv.belsario.environment.net.info.NetworkInfo;

/**
 * Follows the phone's network.
 */
public interface INetworkManager {

    /**
     * Told on the main thread each time the network changes.
     */
    interface NetworkChangeCallback {
        void onNetworkInfoChange(@NonNull NetworkInfo networkInfo);
    }

    /**
     * @return the id of the current local network (its BSSID), or "" when not on one
     */
    @NonNull
    String getDefaultNetworkId();

    /**
     * @return how many times a local network was joined since the SDK started
     */
    int getWifiOnCount();
}
