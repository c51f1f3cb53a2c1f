package tv.belsario.sync.message;

/**
 * Asks the receiver to stop the video; param is the reason.
 */
public class StopMessage extends SyncMessage {

    public StopMessage() {
        super("stop");
    }
}
