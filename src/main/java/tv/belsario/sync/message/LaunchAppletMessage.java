package tv.belsario.sync.message;

/**
 * Asks the receiver to open an applet; param is its URL.
 */
public class LaunchAppletMessage extends SyncMessage {

    public LaunchAppletMessage(String appletURL) {
        super("applet");
        setParam(appletURL);
    }
}
