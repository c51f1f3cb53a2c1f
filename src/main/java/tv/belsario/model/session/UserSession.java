package tv.belsario.model.session;

/**
 * State of the current app session that is kept in memory only.
 */
public class UserSession {

    private static UserSession sInstance;

    /**
     * Set while the app was cold started by a deep link, until the device selection has handled it.
     */
    public boolean mDeepLinkColdStartFlag = false;

    public static synchronized UserSession getInstance() {
        if (null == sInstance) {
            sInstance = new UserSession();
        }
        return sInstance;
    }
}
