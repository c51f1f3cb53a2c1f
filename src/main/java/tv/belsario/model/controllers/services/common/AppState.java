package tv.belsario.model.controllers.services.common;

/**
 * State of an app on the device, as DIAL reports it ("running", "stopped", "installable=<url>").
 * INVALID: unknown or not found.
 */
public enum AppState {
    INSTALLABLE, INVALID, RUNNING, STOPPED
}
