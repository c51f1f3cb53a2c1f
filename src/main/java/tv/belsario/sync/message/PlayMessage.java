package tv.belsario.sync.message;

/**
 * Asks the receiver to resume playback.
 */
public class PlayMessage extends SyncMessage {

    public PlayMessage() {
        super("play");
    }
}
