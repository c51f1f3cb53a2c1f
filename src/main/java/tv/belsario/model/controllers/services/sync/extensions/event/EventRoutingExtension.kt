/*
 * Forwards sync event messages into the current app session, then passes every message on to the
 * base extension. An event message is logged, turned into a BelsarioEvent from its name and data,
 * and handed to the current session's event manager.
 */
package tv.belsario.model.controllers.services.sync.extensions.event

import tv.belsario.api.BelsarioContext
import tv.belsario.api.session.BelsarioEvent
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient
import tv.belsario.model.controllers.services.sync.extensions.BaseSyncClientExtension
import tv.belsario.sync.message.SyncMessage
import tv.belsario.sync.message.SyncMessageEvent
import tv.belsario.utils.Logger

class EventRoutingExtension(client: BaseSyncClient?) : BaseSyncClientExtension(client) {
    companion object {
        private const val EXT_LOG_TAG = "VZBSDK_EventRoutingExtension"
    }

    override fun onReceive(message: SyncMessage) {
        if (message is SyncMessageEvent) {
            // send event to the current app session
            Logger.d(
                EXT_LOG_TAG, "Received event message = " + message +
                        " when current session is " + BelsarioContext.getInstance().sessionManager?.getCurrentSession()
            )
            val belsarioEvent = BelsarioEvent(message.getEventName(), message.getEventData())
            // If the session manager, the current session or its event manager is null, the
            // null-checked calls skip delivery without error.
            BelsarioContext.getInstance().sessionManager?.getCurrentSession()?.belsarioEventManager?.onEvent(belsarioEvent)
        }
        // Runs for every message, event or not, so the base extension's own handling still
        // applies.
        super.onReceive(message)
    }
}
