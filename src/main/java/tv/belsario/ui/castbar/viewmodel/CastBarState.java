package tv.belsario.ui.castbar.viewmodel;

/**
 * State shown by the cast bar. Constants rather than an enum: the Kotlin views match only the
 * states they draw, which Kotlin rejects for an enum 'when' without an else branch.
 */
public final class CastBarState {

    public static final CastBarState NO_DEVICE_AVAILABLE = new CastBarState("NO_DEVICE_AVAILABLE");
    public static final CastBarState NOT_CONNECTED = new CastBarState("NOT_CONNECTED");
    public static final CastBarState CONNECTING = new CastBarState("CONNECTING");
    public static final CastBarState CONNECTED = new CastBarState("CONNECTED");
    public static final CastBarState PLAYING = new CastBarState("PLAYING");

    private final String mName;

    private CastBarState(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
