package tv.belsario.sync.message;

/**
 * Sent by the receiver when it leaves; the sender disconnects.
 */
public class OllehMessage extends SyncMessage {

    public OllehMessage() {
        super("olleh");
    }
}
