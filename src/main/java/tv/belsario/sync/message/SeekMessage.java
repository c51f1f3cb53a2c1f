package tv.belsario.sync.message;

/**
 * Asks the receiver to seek; param is the position in milliseconds.
 */
public class SeekMessage extends SyncMessage {

    public SeekMessage(long position) {
        super("seek");
        setParam(String.valueOf(position));
    }
}
