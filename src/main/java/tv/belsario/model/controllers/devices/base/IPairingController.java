package tv.belsario.model.controllers.devices.base;

import tv.belsario.utils.ICommandCallback;

/**
 * Pairing with a device by a code shown on its screen.
 */
public interface IPairingController {

    int getNumberOfPairingDigits();

    void checkPairing(ICommandCallback<Boolean> commandCallback);

    void confirmPairing(String confirmationCode, ICommandCallback<Boolean> commandCallback);
}
