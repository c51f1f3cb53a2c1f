package tv.belsario.config.controller;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import tv.belsario.config.api.ConfigManager;

/**
 * This phone's identity as screen devices see it when pairing.
 */
public class IDUtils {

    /**
     * @return the phone's Android ID, or "" before ConfigManager was given a context
     */
    public static String getMyDeviceID() {
        Context context = ConfigManager.getInstance().getContext();
        String id = null == context ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return null == id ? "" : id;
    }

    public static String getMyDeviceName() {
        return Build.MODEL;
    }
}
