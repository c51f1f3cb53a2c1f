package tv.belsario.diagnostics;

import android.os.Build;

import tv.belsario.BuildConfig;
import tv.belsario.environment.Environment;
import tv.belsario.utils.Logger;

/**
 * Logs, once made, what the SDK runs on: its version, the phone and its network.
 */
public class DiagnosticsManager {

    private static final String LOG_TAG = DiagnosticsManager.class.getSimpleName();

    public DiagnosticsManager() {
        Logger.i(LOG_TAG, "SDK " + BuildConfig.VERSION_NAME + " on " + Build.MANUFACTURER + " " + Build.MODEL
                + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + "), "
                + Environment.getNetworkInfo());
    }
}
