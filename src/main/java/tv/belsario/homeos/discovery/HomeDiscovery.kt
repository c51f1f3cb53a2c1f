package tv.belsario.homeos.discovery

/**
 * The castable devices of the home network, with change notifications.
 */
abstract class HomeDiscovery {

    /**
     * Told when the device list may have changed; read devices again.
     */
    fun interface Listener {
        fun onDevicesChanged()
    }

    abstract val devices: List<HomeDevice>

    abstract fun addDiscoveryListener(listener: Listener)

    abstract fun removeDiscoveryListener(listener: Listener)
}
