package tv.belsario.api.session;

/**
 * Handles the custom events it is registered for with BelsarioEventManager.registerForEvent.
 */
public interface BelsarioEventHandler {

    void onEvent(BelsarioEvent event);
}
