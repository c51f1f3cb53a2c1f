/*
 * Adapts the device cache to the home discovery API. The devices property converts each allowed
 * cached device into a HomeDevice on every read. Between subscribe and unsubscribe, a local
 * broadcast receiver calls notifyDiscoveryListeners whenever the cache-changed action arrives.
 */
package tv.belsario.homeos

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import tv.belsario.homeos.discovery.HomeDevice
import tv.belsario.homeos.discovery.HomeDeviceType
import tv.belsario.homeos.discovery.HomeDiscoveryCommon
import tv.belsario.model.discovery.manager.DeviceCache

class HomeDiscoveryAndroidImpl(context: Context): HomeDiscoveryCommon() {

    /**
     * Keeps the application context, so register and unregister always use the same long-lived
     * context whatever Context the caller passed.
     */
    private val context: Context = context.applicationContext

    private val deviceCacheReceiver: BroadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(contextReceiver: Context?, intent: Intent?) {
            // The intent's content is ignored; any broadcast matching the filter triggers a
            // notification.
            notifyDiscoveryListeners()
        }
    }

    override val devices: List<HomeDevice>
        get() {
            val deviceCache = DeviceCache.getInstance()
            val deviceInstances = deviceCache.allowedDeviceList

            // The list is rebuilt on each access in cache order, and an empty cache yields an
            // empty list.
            val homeDevices = ArrayList<HomeDevice>(deviceInstances.size)
            for (device in deviceInstances) {
                homeDevices.add(
                    HomeDevice(
                        device.mBelsarioUniqueDeviceID,
                        device.mFriendlyName,
                        device.mModelName,
                        device.mModelNumber,
                        device.mManufacturer,
                        HomeDeviceType.ofValue(device.deviceType.mConfigName)
                    )
                )
            }
            return homeDevices
        }

    override fun subscribe() {
        LocalBroadcastManager.getInstance(context).registerReceiver(deviceCacheReceiver, IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"))
    }

    override fun unsubscribe() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(deviceCacheReceiver)
    }
}
