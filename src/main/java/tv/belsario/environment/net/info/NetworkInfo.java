package tv.belsario.environment.net.info;

import androidx.annotation.NonNull;

/**
 * What the phone's network is at one moment. The strings are never null: SSID, BSSID and session
 * id are empty when not connected to a local network. Each connection to a local network gets a
 * new session id.
 */
public class NetworkInfo {

    private final boolean mIsConnectedToLocalNetwork;
    private final String mSsid;
    private final String mBssid;
    private final String mSessionId;

    public NetworkInfo(boolean isConnectedToLocalNetwork, @NonNull String ssid, @NonNull String bssid,
                       @NonNull String sessionId) {
        mIsConnectedToLocalNetwork = isConnectedToLocalNetwork;
        mSsid = ssid;
        mBssid = bssid;
        mSessionId = sessionId;
    }

    public boolean isConnectedToLocalNetwork() {
        return mIsConnectedToLocalNetwork;
    }

    @NonNull
    public String getSsid() {
        return mSsid;
    }

    @NonNull
    public String getBssid() {
        return mBssid;
    }

    @NonNull
    public String getSessionId() {
        return mSessionId;
    }

    @NonNull
    @Override
    public String toString() {
        return "NetworkInfo{local=" + mIsConnectedToLocalNetwork + ", ssid=" + mSsid + ", bssid=" + mBssid
                + ", session=" + mSessionId + "}";
    }
}
