package tv.belsario.sync.message;

/**
 * Asks the receiver to pause playback.
 */
public class PauseMessage extends SyncMessage {

    public PauseMessage() {
        super("pause");
    }
}
