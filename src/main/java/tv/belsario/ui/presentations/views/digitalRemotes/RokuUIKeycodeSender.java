package tv.belsario.ui.presentations.views.digitalRemotes;

import tv.belsario.model.controllers.KeyCode;
import tv.belsario.utils.ICommandCallback;

/**
 * Sender for the Roku's own UI (e.g. its channel PIN entry). Keys go through the wrapped sender,
 * bound to the Roku, whose RokuController sends them over ECP.
 */
public class RokuUIKeycodeSender extends KeycodeSender {

    KeycodeSender sender;

    @Override
    public void sendKeycode(KeyCode keyCode, ICommandCallback<Boolean> callback) {
        sender.sendKeycode(keyCode, callback);
    }
}
