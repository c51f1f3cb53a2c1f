package tv.belsario.model.controllers.devices.base;

/**
 * Tells whether a device must be paired before use.
 */
public interface IPairingCheckController {

    boolean requiresPairing();
}
