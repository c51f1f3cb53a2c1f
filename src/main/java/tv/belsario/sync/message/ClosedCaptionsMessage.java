package tv.belsario.sync.message;

/**
 * Selects the caption track; param is the track id, empty for captions off.
 */
public class ClosedCaptionsMessage extends SyncMessage {

    public ClosedCaptionsMessage(String activeTrackId) {
        super("cc");
        setParam(activeTrackId);
    }
}
