package tv.belsario.model.session.device;

/**
 * Holds the app-wide device model. Callers keep the result typed as this class (for example
 * PlayVideoManager), so the single instance is itself the model: a ReconnectingDeviceModel, which
 * reconnects to the last used screen only when the UI config enables it.
 */
public class CurrentDeviceModelFactory extends ReconnectingDeviceModel {

    private static CurrentDeviceModelFactory sInstance;

    private CurrentDeviceModelFactory() {
    }

    /**
     * Created on first call; BelsarioContext must hold an application context by then.
     */
    public static synchronized CurrentDeviceModelFactory getInstance() {
        if (null == sInstance) {
            sInstance = new CurrentDeviceModelFactory();
        }
        return sInstance;
    }
}
