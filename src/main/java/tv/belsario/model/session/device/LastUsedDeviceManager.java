package tv.belsario.model.session.device;

import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.model.session.BelsarioStorage;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.utils.Logger;

/**
 * Persists last-used records per network id inside one JSON object in BelsarioStorage, shaped as
 * {networkId: {deviceID, timestamp}}. updateStorageId always yields the same id, so there is only
 * ever one record and each add overwrites it.
 */
public class LastUsedDeviceManager {

    private static final String LOG_TAG = "LastUsedDeviceManager";

    private static final String KEY_LAST_USED_DEVICE = "tv.belsario.LastUsedDeviceManager";
    public static final String KEY_DEVICE_ID = "deviceID";
    public static final String KEY_DEVICE_TIMESTAMP = "timestamp";

    /**
     * Compared directly with a difference of two millisecond timestamps.
     */
    private static final int MAX_DEVICE_STORE_TIME = 432000 * 1000;

    private String networkId;

    /**
     * Add a device as last used for the current network id
     *
     * @param deviceInstance device to store
     */
    public void add(DeviceInstance deviceInstance) {

        // A missing device or device id stores nothing.
        if (null == deviceInstance || null == deviceInstance.mBelsarioUniqueDeviceID) {
            Log.wtf(LOG_TAG, "Got empty device or deviceID");
            return;
        }

        if (!updateStorageId()) {
            return;
        }

        Logger.v(LOG_TAG, String.format("AddDevice %s %s", this.networkId, (null != deviceInstance) ? deviceInstance.mFriendlyName : "null"));

        try {
            JSONObject deviceObj = new JSONObject();
            deviceObj.put(KEY_DEVICE_ID, deviceInstance.mBelsarioUniqueDeviceID);
            // Wall-clock milliseconds; isLastUsedDevice measures the record's age from this value.
            deviceObj.put(KEY_DEVICE_TIMESTAMP, Calendar.getInstance().getTimeInMillis());

            JSONObject allDevices = BelsarioStorage.getJSONObject(KEY_LAST_USED_DEVICE);
            allDevices.put(this.networkId, deviceObj);

            // Now save it
            BelsarioStorage.putJSONObject(KEY_LAST_USED_DEVICE, allDevices);

            Logger.v(LOG_TAG, allDevices.toString());

        } catch (JSONException jex) {
            Logger.w(LOG_TAG, jex.getLocalizedMessage());
        }
    }

    /**
     * Remove the last used device for the current network id
     */
    public void remove() {
        if (!updateStorageId()) {
            return;
        }

        Logger.v(LOG_TAG, String.format("RemoveDevice %s", this.networkId));

        JSONObject allDevices = BelsarioStorage.getJSONObject(KEY_LAST_USED_DEVICE);
        allDevices.remove(this.networkId);

        // Now save it
        BelsarioStorage.putJSONObject(KEY_LAST_USED_DEVICE, allDevices);

        Logger.v(LOG_TAG, allDevices.toString());
    }

    /**
     * If the passed device is the last used device for the current
     * network id
     */
    public boolean isLastUsedDevice(DeviceInstance deviceInstance) {

        if (!updateStorageId()) {
            return false;
        }

        Logger.v(LOG_TAG, String.format("IsLastUsedDevice %s %s", this.networkId, (null != deviceInstance) ? deviceInstance.mFriendlyName : "null"));

        JSONObject allDevices = BelsarioStorage.getJSONObject(KEY_LAST_USED_DEVICE);
        if (null == allDevices) {
            return false;
        }

        Logger.v(LOG_TAG, allDevices.toString());

        JSONObject deviceObj = allDevices.optJSONObject(this.networkId);
        if (null == deviceObj) {
            return false;
        }

        // Check for staleness
        long timestamp = deviceObj.optLong(KEY_DEVICE_TIMESTAMP);

        long timeNow = Calendar.getInstance().getTimeInMillis();
        long timeDiff = (timeNow - timestamp);
        // Staleness is checked before the id. A stale record is therefore deleted even when a
        // different device is asked about, so this query can write to storage.
        if (timeDiff > MAX_DEVICE_STORE_TIME) {
            Logger.v(LOG_TAG, String.format(Locale.US, "Deleting stale last used device (%d) %s %s", timeDiff, this.networkId, (null != deviceInstance) ? deviceInstance.mFriendlyName : "null"));
            remove();
            return false;
        } else {
            Logger.v(LOG_TAG, String.format(Locale.US, "Valid last used device (%d) %s %s", timeDiff, this.networkId, (null != deviceInstance) ? deviceInstance.mFriendlyName : "null"));
        }

        // Check if it's same device
        String lastUseddeviceID = deviceObj.optString(KEY_DEVICE_ID);

        // A missing or empty stored id never matches.
        if ((TextUtils.isEmpty(lastUseddeviceID)) ||
                !lastUseddeviceID.equals(deviceInstance.mBelsarioUniqueDeviceID)) {
            return false;
        }

        Logger.v(LOG_TAG, String.format("YES: IsLastUsedDevice %s %s", this.networkId, (null != deviceInstance) ? deviceInstance.mFriendlyName : "null"));

        return true;
    }

    // All devices are stored under one common network id
    private boolean updateStorageId() {

        // Every call sets the same fixed id and returns true, so the early returns in the callers
        // are never taken.
        this.networkId = "COMMON_WIFI_BSSID";

        return true;
    }
}
