package tv.belsario.api.session

import org.json.JSONObject
import tv.belsario.model.controllers.devices.base.DeviceController
import tv.belsario.utils.Logger

/**
 * Class that manages custom events exchanged with the receiver.
 * Registers event handlers, propagates onEvent and sends outgoing events through the device controller.
 */
class BelsarioEventManager(val mDeviceController: DeviceController?)
{
    companion object
    {
        private const val LOG_TAG = "VZBSDK_EventManager"
    }

    // Map of the event name and a set of event handlers
    private val handlersMap: HashMap<String, MutableSet<BelsarioEventHandler>?> = HashMap()

    // Returns a map of the event name and corresponding handlers
    public fun getEventNameAndHandlersMap(): Map<String, MutableSet<BelsarioEventHandler>?>
    {
        // Returns the live map, so callers see later register and unregister calls.
        return handlersMap
    }

    // Sends an event through the device controller, if any
    public fun sendEventWithName(name: String, data: JSONObject)
    {
        // With no device controller the event is dropped without any log.
        mDeviceController?.sendEventWithName(name, data)
    }

    // Registers event handlers for the given event name
    public fun registerForEvent(eventName: String, belsarioEventHandler: BelsarioEventHandler)
    {
        Logger.d(LOG_TAG, "Register event handler = $belsarioEventHandler for event = $eventName")
        // Reuses the existing set so handlers accumulate per name; registering the same handler
        // twice keeps one entry.
        val handlersSet = if (handlersMap.containsKey(eventName)) handlersMap[eventName] else HashSet()
        handlersSet?.add(belsarioEventHandler)
        handlersMap[eventName] = handlersSet
    }

    // Unregister event handlers for the given event name
    public fun unregisterForEvent(eventName: String, belsarioEventHandler: BelsarioEventHandler)
    {
        Logger.d(LOG_TAG, "Unregister event handler = $belsarioEventHandler for event = $eventName")
        if (handlersMap.containsKey(eventName)) {
            // The emptied set stays in the map; an unknown name is a no-op.
            handlersMap[eventName]?.remove(belsarioEventHandler)
        }
    }

    // Called when the event is received
    public fun onEvent(event: BelsarioEvent)
    {
        Logger.d(LOG_TAG, "onEvent invoked with event = $event")
        // The live set is iterated, so a handler must not register or unregister for this name
        // from inside onEvent.
        handlersMap[event.name]?.forEach { handler ->
            Logger.d(LOG_TAG, "onEvent - propagating onEvent to handler = $handler")
            handler.onEvent(event)
        }
    }
}
