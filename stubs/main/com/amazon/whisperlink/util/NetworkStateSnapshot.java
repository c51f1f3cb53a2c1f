package com.amazon.whisperlink.util;

/**
 * Stand-in of the WhisperLink library's network state (not shipped with the SDK): whether Wi-Fi,
 * Ethernet or mobile data was connected when it was taken.
 */
public class NetworkStateSnapshot {
    private final boolean mConnected;

    public NetworkStateSnapshot(boolean connected) {
        mConnected = connected;
    }

    public boolean isWifiOrEthernetOrMobileConnected() {
        return mConnected;
    }
}
