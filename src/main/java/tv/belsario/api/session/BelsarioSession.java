package tv.belsario.api.session;

import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.DeviceInstance;

/**
 * The session with the connected screen device. BelsarioSessionManager makes one each time the
 * state becomes connected (4) and tears it down when it leaves that state.
 */
public class BelsarioSession {

    private final BelsarioScreen mBelsarioScreen;
    private final VideoClient mVideoClient;
    private final VolumeClient mVolumeClient;
    private final BelsarioEventManager mBelsarioEventManager;

    BelsarioSession(DeviceInstance device) {
        mBelsarioScreen = new BelsarioScreen(device);
        mVideoClient = new VideoClient(CurrentVideoModel.getInstance());
        mVolumeClient = new VolumeClient(device.mDeviceController);
        mBelsarioEventManager = new BelsarioEventManager(device.mDeviceController);
    }

    public BelsarioScreen getBelsarioScreen() {
        return mBelsarioScreen;
    }

    public VideoClient getVideoClient() {
        return mVideoClient;
    }

    public VolumeClient getVolumeClient() {
        return mVolumeClient;
    }

    public BelsarioEventManager getBelsarioEventManager() {
        return mBelsarioEventManager;
    }

    /**
     * Clears the clients' listeners; their controls do nothing afterwards.
     */
    void tearDown() {
        mVideoClient.tearDown();
        mVolumeClient.tearDown();
    }
}
