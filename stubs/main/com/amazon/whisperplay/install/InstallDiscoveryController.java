package com.amazon.whisperplay.install;

import android.content.Context;

/**
 * Compile-time stand-in of the Amazon WhisperPlay remote install library (Fire TV install
 * service discovery), not shipped with the SDK. No install service can be found without the real
 * library, so start() reports discoveryFailure() at once.
 */
public class InstallDiscoveryController {

    public interface IInstallDiscoveryListener {
        void installServiceDiscovered(RemoteInstallService service);

        void installServiceLost(RemoteInstallService service);

        void discoveryFailure();
    }

    public InstallDiscoveryController(Context context) {
    }

    public void start(IInstallDiscoveryListener listener) {
        listener.discoveryFailure();
    }

    public void stop() {
    }
}
