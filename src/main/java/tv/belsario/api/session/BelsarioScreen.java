package tv.belsario.api.session;

import tv.belsario.model.types.devices.DeviceInstance;

/**
 * The screen device a video plays on, as the app sees it.
 */
public class BelsarioScreen {

    /**
     * Facts about the screen, copied when the BelsarioScreen is made.
     */
    public static class ScreenInfo {

        private final String mFriendlyName;

        ScreenInfo(String friendlyName) {
            mFriendlyName = friendlyName;
        }

        public String getFriendlyName() {
            return mFriendlyName;
        }
    }

    private final ScreenInfo mScreenInfo;

    public BelsarioScreen(DeviceInstance device) {
        mScreenInfo = new ScreenInfo(device.mFriendlyName);
    }

    public ScreenInfo getScreenInfo() {
        return mScreenInfo;
    }
}
