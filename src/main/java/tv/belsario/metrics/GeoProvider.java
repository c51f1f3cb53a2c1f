/*
 * Reads the device's newest last known fix once, in the constructor, and keeps its two coordinates
 * for the getters; nothing later refreshes them.
 */
package tv.belsario.metrics;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import tv.belsario.utils.Logger;

/**
 * The phone's last known location, read once when made. Without a location permission or a fix
 * both coordinates are 0.0.
 */
public class GeoProvider {

    private static final String LOG_TAG = GeoProvider.class.getSimpleName();

    private double mLatitude = 0.0;
    private double mLongitude = 0.0;

    public GeoProvider(Context context) {
        // Returns only when both permissions are denied; either one is enough to go on.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (null == lm) {
            return;
        }
        try {
            Location latest = null;
            // Only enabled providers are asked, and the fix with the largest getTime wins, e.g. a
            // network fix at time 2000 over a GPS fix at 1000; providers with no fix are skipped.
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (null != location && (null == latest || location.getTime() > latest.getTime())) {
                    latest = location;
                }
            }
            if (null != latest) {
                mLatitude = latest.getLatitude();
                mLongitude = latest.getLongitude();
            }
        } catch (SecurityException e) {
            Logger.w(LOG_TAG, "No location: " + e.getMessage());
        }
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
