package tv.belsario.homeos.discovery

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Listener bookkeeping shared by the platform implementations: the first listener added makes the
 * implementation subscribe to device changes, removing the last one unsubscribes.
 */
abstract class HomeDiscoveryCommon : HomeDiscovery() {

    private val listeners = CopyOnWriteArrayList<Listener>()

    override fun addDiscoveryListener(listener: Listener) {
        synchronized(listeners) {
            if (listeners.addIfAbsent(listener) && listeners.size == 1) {
                subscribe()
            }
        }
    }

    override fun removeDiscoveryListener(listener: Listener) {
        synchronized(listeners) {
            if (listeners.remove(listener) && listeners.isEmpty()) {
                unsubscribe()
            }
        }
    }

    protected fun notifyDiscoveryListeners() {
        for (listener in listeners) {
            listener.onDevicesChanged()
        }
    }

    protected abstract fun subscribe()

    protected abstract fun unsubscribe()
}
