package tv.belsario.sync.message;

/**
 * Asks the receiver app to exit; param is the reason.
 */
public class ExitMessage extends SyncMessage {

    public ExitMessage() {
        super("exit");
    }
}
