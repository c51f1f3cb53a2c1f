/*
 * Builds a decorator over DeviceController: the wrapper shares the wrapped controller's
 * DeviceInstance. Every method here passes its arguments and callbacks unchanged to that
 * controller and returns its result. The wrapped object may itself be an extension, so a call on
 * the outermost one walks inward until some layer handles it. A subclass that overrides only
 * launchAndConnect, for instance, still answers requiresPairing and volume calls from the
 * innermost controller. Beyond the wrapped reference, no state of its own is kept.
 */
package tv.belsario.model.controllers.devices.extensions;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.KeyCode;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.IAppConnectionController;
import tv.belsario.model.controllers.devices.base.IVolumeStatusListener;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.utils.ICommandCallback;

/**
 * Wraps a device controller (or another extension) and forwards every call to it. Subclasses
 * override the calls they add behaviour to, so extensions stack around one controller.
 */
public class DeviceClientExtension extends DeviceController {

    /**
     * Set once in the constructor and never replaced; every forward goes to this object, which may
     * be a controller or another extension.
     */
    protected final DeviceController mExtendedDeviceClient;

    public DeviceClientExtension(DeviceController deviceClient) {
        // Passes the wrapped controller's DeviceInstance up, so the wrapper and the wrapped object
        // report the same device. A null deviceClient fails here with a NullPointerException
        // before anything is stored.
        super(deviceClient.mDeviceInstance);
        mExtendedDeviceClient = deviceClient;
    }

    /**
     * Returns the instance taken from the wrapped controller at construction.
     */
    public DeviceInstance getDeviceInstance() {
        return mDeviceInstance;
    }

    /**
     * If DeviceController gains an overridable method, add a forward here too. Without one, a call
     * on the wrapper runs DeviceController's own version on the wrapper instead of reaching the
     * wrapped controller.
     */
    @Override
    public BaseSyncClient getSyncVideoClient() {
        return mExtendedDeviceClient.getSyncVideoClient();
    }

    @Override
    public boolean requiresPairing() {
        return mExtendedDeviceClient.requiresPairing();
    }

    @Override
    public int getNumberOfPairingDigits() {
        return mExtendedDeviceClient.getNumberOfPairingDigits();
    }

    @Override
    public void checkPairing(ICommandCallback<Boolean> commandCallback) {
        mExtendedDeviceClient.checkPairing(commandCallback);
    }

    @Override
    public void confirmPairing(String confirmationCode, ICommandCallback<Boolean> commandCallback) {
        mExtendedDeviceClient.confirmPairing(confirmationCode, commandCallback);
    }

    @Override
    public int getResponsivenessCheckLevel() {
        return mExtendedDeviceClient.getResponsivenessCheckLevel();
    }

    @Override
    public void isAppRunning(ICommandCallback<Boolean> commandCallback) {
        mExtendedDeviceClient.isAppRunning(commandCallback);
    }

    @Override
    public void isAnyAppRunning(ICommandCallback<Boolean> commandCallback) {
        mExtendedDeviceClient.isAnyAppRunning(commandCallback);
    }

    @Override
    public boolean requiresAppInstall() {
        return mExtendedDeviceClient.requiresAppInstall();
    }

    @Override
    public void isAppInstalled(ICommandCallback<Boolean> commandCallback) {
        mExtendedDeviceClient.isAppInstalled(commandCallback);
    }

    @Override
    public boolean canLaunchAppStore() {
        return mExtendedDeviceClient.canLaunchAppStore();
    }

    @Override
    public boolean canConfirmAppInstall() {
        return mExtendedDeviceClient.canConfirmAppInstall();
    }

    @Override
    public void launchAppStore(ICommandCallback<Boolean> commandCallback) {
        mExtendedDeviceClient.launchAppStore(commandCallback);
    }

    @Override
    public void confirmAppInstall(ICommandCallback<Boolean> commandCallback) {
        mExtendedDeviceClient.confirmAppInstall(commandCallback);
    }

    @Override
    public void cancelAppInstall(ICommandCallback<Boolean> commandCallback) {
        mExtendedDeviceClient.cancelAppInstall(commandCallback);
    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> commandCallback) {
        mExtendedDeviceClient.pollAppInstalled(commandCallback);
    }

    @Override
    public void launchAndConnect(HashMap<String, String> launchParams, boolean reconnect,
                                 IAppConnectionController.IAppConnectionCallback appConnectionCallback) {
        // Extensions that add connection behaviour override this; a call to super from there lands
        // here and reaches the wrapped controller.
        mExtendedDeviceClient.launchAndConnect(launchParams, reconnect, appConnectionCallback);
    }

    @Override
    public void disconnect(boolean shouldDeviceStopVideo, String reason) {
        mExtendedDeviceClient.disconnect(shouldDeviceStopVideo, reason);
    }

    @Override
    public boolean launchApp(HashMap<String, String> launchParams, boolean reconnect,
                             IAppConnectionController.IAppConnectionCallback callback) {
        return mExtendedDeviceClient.launchApp(launchParams, reconnect, callback);
    }

    @Override
    public void unLaunchApp(String reason) {
        mExtendedDeviceClient.unLaunchApp(reason);
    }

    @Override
    public void connectToSync(SyncChannelConfig channel, boolean isReconnect,
                              IChannelProvider.IChannelStatusCallback statusCallback) {
        mExtendedDeviceClient.connectToSync(channel, isReconnect, statusCallback);
    }

    @Override
    public void disconnectFromSync() {
        mExtendedDeviceClient.disconnectFromSync();
    }

    @Override
    public SyncChannelConfig getSyncChannelConfig() {
        return mExtendedDeviceClient.getSyncChannelConfig();
    }

    @Override
    public SyncChannelConfig getSyncChannelConfig(String appId) {
        return mExtendedDeviceClient.getSyncChannelConfig(appId);
    }

    @Override
    public String getAppID() {
        return mExtendedDeviceClient.getAppID();
    }

    @Override
    public void start(VideoInfo video) {
        mExtendedDeviceClient.start(video);
    }

    @Override
    public void start(VideoInfo video, long startPositionMillis) {
        mExtendedDeviceClient.start(video, startPositionMillis);
    }

    @Override
    public void stop(VideoInfo video, String reason) {
        mExtendedDeviceClient.stop(video, reason);
    }

    @Override
    public void play(VideoInfo video) {
        mExtendedDeviceClient.play(video);
    }

    @Override
    public void pause(VideoInfo video) {
        mExtendedDeviceClient.pause(video);
    }

    @Override
    public void seek(VideoInfo video, long seekPositionMillis) {
        mExtendedDeviceClient.seek(video, seekPositionMillis);
    }

    @Override
    public boolean isVideoPlaying() {
        return mExtendedDeviceClient.isVideoPlaying();
    }

    @Override
    public boolean supportsClosedCaptions() {
        return mExtendedDeviceClient.supportsClosedCaptions();
    }

    @Override
    public void setActiveTracks(VideoInfo videoInfo, List<VideoTrackInfo> selectedTracks) {
        mExtendedDeviceClient.setActiveTracks(videoInfo, selectedTracks);
    }

    @Override
    public VideoTrackStatus getTrackStatus() {
        return mExtendedDeviceClient.getTrackStatus();
    }

    @Override
    public boolean supportsVolumeControl() {
        return mExtendedDeviceClient.supportsVolumeControl();
    }

    @Override
    public float getVolume() {
        return mExtendedDeviceClient.getVolume();
    }

    @Override
    public boolean isMute() {
        return mExtendedDeviceClient.isMute();
    }

    @Override
    public void setVolume(float volume) {
        mExtendedDeviceClient.setVolume(volume);
    }

    @Override
    public void setMute(boolean mute) {
        mExtendedDeviceClient.setMute(mute);
    }

    @Override
    public void addVolumeStatusListener(IVolumeStatusListener volumeStatusListener) {
        mExtendedDeviceClient.addVolumeStatusListener(volumeStatusListener);
    }

    @Override
    public void removeVolumeStatusListener(IVolumeStatusListener volumeStatusListener) {
        mExtendedDeviceClient.removeVolumeStatusListener(volumeStatusListener);
    }

    @Override
    public void launchApplet(String appletId, ICommandCallback<Boolean> commandCallback) {
        mExtendedDeviceClient.launchApplet(appletId, commandCallback);
    }

    @Override
    public void sendKey(KeyCode keyCode, ICommandCallback<Boolean> commandCallback) {
        mExtendedDeviceClient.sendKey(keyCode, commandCallback);
    }

    @Override
    public void sendEventWithName(@NonNull String eventName, @NonNull JSONObject jsonData) {
        mExtendedDeviceClient.sendEventWithName(eventName, jsonData);
    }

    @Override
    public boolean isGoogleCastController() {
        return mExtendedDeviceClient.isGoogleCastController();
    }
}
