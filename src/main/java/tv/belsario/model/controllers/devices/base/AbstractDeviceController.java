/*
 * Serves as the base for device controllers, holding the discovered device, its controller type
 * and the sync client that carries video commands. Capability queries such as pairing, app
 * install, closed captions and volume read flags from the controller type; when no type has been
 * set they log through Logger.wtf and return false or 0. Operations that need device-specific code
 * report an ABSTRACT_METHOD_NOT_IMPLEMENTED error through their callback, while video, applet and
 * event calls are forwarded to mSyncVideoClient. Callers must call setDeviceControllerType and
 * assign mSyncVideoClient before using these methods, since the forwarding methods dereference the
 * client without a null check.
 */
package tv.belsario.model.controllers.devices.base;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.KeyCode;
import tv.belsario.model.controllers.devices.implementations.GoogleCastController;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * AbstractDeviceController is the base class for all device controllers.
 * It provides the basic methods for controlling a device and delegates
 * the actual implementation to the derived classes.
 */
public abstract class AbstractDeviceController implements
IInstallCheckController, IInstallController,
IPairingCheckController, IPairingController,
IVideoController
{

    /**
     * Fixed tag shared by every subclass, unlike the per-class tag in DeviceController.
     */
    private final String LOG_TAG = "DeviceController";

    /*************************
     * Device responsiveness check
     *************************/
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceResponsivenessCheck {
    }

    /**
     * Responsiveness levels run from 0, no check possible, to 3, where the device itself can be
     * probed; getResponsivenessCheckLevel reports one of them.
     */
    public static final int CANNOT_CHECK_RESPONSIVENESS = 0;
    public static final int CAN_CHECK_IF_SPECIFIC_APP_IS_RUNNING = 1;
    public static final int CAN_CHECK_IF_SOME_APP_IS_RUNNING = 2;
    public static final int CAN_CHECK_IF_DEVICE_IS_RESPONSIVE = 3;

    /*************************
     * Instance varibles
     *************************/

    protected DeviceControllerType mDeviceControllerType;

    /**
     * Set once by the constructor and read by toString and subclasses to describe the device and
     * look up its configuration.
     */
    public DeviceInstance mDeviceInstance;

    /**
     * Public and never assigned in this class, so whoever builds the controller must set it before
     * any video, disconnect or applet call.
     */
    public BaseSyncClient mSyncVideoClient;

    public AbstractDeviceController(DeviceInstance deviceInstance) {
        mDeviceInstance = deviceInstance;
    }

    /*************************
     * Accessors / mutators
     *************************/

    public void setDeviceControllerType(DeviceControllerType deviceControllerType) {
        mDeviceControllerType = deviceControllerType;
    }

    public BaseSyncClient getSyncVideoClient() {
        return mSyncVideoClient;
    }

    /*************************
     * IPairingCheckController
     *************************/

    public boolean requiresPairing() {

        // A missing controller type is treated as a setup error: it is logged and the capability
        // is reported as absent rather than throwing.
        if (null == mDeviceControllerType)
        {
            Logger.wtf();
            return false;
        }

        return mDeviceControllerType.mPairingRequired;
    }

    /*************************
     * IPairingController
     *************************/

    public int getNumberOfPairingDigits() {

        if (null == mDeviceControllerType)
        {
            Logger.wtf();
            // Zero digits is the fallback when the controller type is missing.
            return 0;
        }

        return mDeviceControllerType.mPairingDigits;
    }

    public void checkPairing(ICommandCallback<Boolean> commandCallback) {
        // The failure is delivered synchronously through the callback, so callers see it before
        // this method returns.
        commandCallback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "Check pairing is not implemented"));
    }

    public void confirmPairing(String confirmationCode, ICommandCallback<Boolean> commandCallback) {
        commandCallback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "Confirm pairing is not implemented"));
    }

    /*************************
     * IResponsivenessCheckController
     *************************/

    public int getResponsivenessCheckLevel() {
        // The base level is 0, so callers treat the device as not checkable unless a subclass
        // raises it.
        return CANNOT_CHECK_RESPONSIVENESS;
    }

    public abstract void isAppRunning(ICommandCallback<Boolean> commandCallback);

    public abstract void isAnyAppRunning(ICommandCallback<Boolean> commandCallback);

    /*************************
     * IInstallController
     *************************/

    public boolean requiresAppInstall() {
        if (null == mDeviceControllerType)
        {
            Logger.wtf();
            return false;
        }

        return mDeviceControllerType.mAppInstallRequired;
    }

    public void isAppInstalled(ICommandCallback<Boolean> commandCallback) {
        commandCallback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "Is app installed check is not implemented"));
    }

    public boolean canLaunchAppStore() {
        if (null == mDeviceControllerType)
        {
            Logger.wtf();
            return false;
        }

        return mDeviceControllerType.mCanLaunchAppStore;
    }

    public boolean canConfirmAppInstall() {
        if (null == mDeviceControllerType)
        {
            Logger.wtf();
            return false;
        }

        return mDeviceControllerType.mCanConfirmAppInstall;
    }

    public void launchAppStore(ICommandCallback<Boolean> commandCallback) {
        commandCallback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "launchAppStore() not implemented"));
    }

    public void confirmAppInstall(ICommandCallback<Boolean> commandCallback) {
        commandCallback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "confirmAppInstall() not implemented"));
    }

    public void cancelAppInstall(ICommandCallback<Boolean> commandCallback) {
        commandCallback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "cancelAppInstall() not implemented"));
    }

    public void pollAppInstalled(ICommandCallback<Boolean> commandCallback) {
        commandCallback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "pollAppInstalled() not implemented"));
    }

    /*************************
     * IAppConnectionController
     *************************/

    public void launchAndConnect(HashMap<String, String> launchParams, boolean reconnect, IAppConnectionController.IAppConnectionCallback appConnectionCallback) {
        appConnectionCallback.onConnectionFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "launchAndConnect() not implemented"));
    }

    public void disconnect(boolean shouldDeviceStopVideo, String reason) {
        Logger.d(LOG_TAG, "In Disconnect shouldStopVideo = " + shouldDeviceStopVideo);

        if (shouldDeviceStopVideo) {
            Logger.d(LOG_TAG, "Calling stop video");
            CurrentVideoModel.getInstance().stop();
        }

        // The reason must not be null because equalsIgnoreCase is called on it; the match ignores
        // case, and only this reason makes the sync client exit, so any other reason leaves the
        // sync session open after the optional stop.
        if (reason.equalsIgnoreCase("USER_INVOKED_DISCONNECT")) {
            mSyncVideoClient.exit(reason);
        }
    }

    /*************************
     * IVideoController
     *************************/

    public void start(VideoInfo video) {
        // A video started without a position begins at 0 milliseconds.
        start(video, 0);
    }

    public void start(VideoInfo video, long startPositionMillis) {

        // Logs the sync channel id before sending, so the client must already be assigned here.
        Logger.d(LOG_TAG, String.format("START_VIDEO: Sending command on channel=%s for video=%s", mSyncVideoClient.getSyncChannelId(), video));
        mSyncVideoClient.start(video, startPositionMillis);
    }

    public void stop(VideoInfo video, String reason) {
        mSyncVideoClient.stop(video, reason);
    }

    public void play(VideoInfo video) {
        mSyncVideoClient.play(video);
    }

    public void pause(VideoInfo video) {
        mSyncVideoClient.pause(video);
    }

    public void seek(VideoInfo video, long seekPositionMillis) {
        mSyncVideoClient.seek(video, seekPositionMillis);
    }

    public boolean isVideoPlaying() {
        return mSyncVideoClient.isVideoPlaying();
    }

    public boolean supportsClosedCaptions() {

        if (null == mDeviceControllerType)
        {
            Logger.wtf();
            return false;
        }

        return mDeviceControllerType.mSupportsClosedCaptions;
    }

    public void setActiveTracks(VideoInfo videoInfo, List<VideoTrackInfo> selectedTracks)
    {
        mSyncVideoClient.setActiveTracks(videoInfo, selectedTracks);
    }

    public VideoTrackStatus getTrackStatus()
    {
        return mSyncVideoClient.getTrackStatus();
    }

    /*************************
     * DeviceController
     *************************/

    public boolean supportsVolumeControl() {

        if (null == mDeviceControllerType)
        {
            Logger.wtf();
            return false;
        }

        return mDeviceControllerType.mSupportsVolumeControl;
    }

    /**
     * The default of 0.0f and the no-op setters below are what callers get unless a subclass
     * overrides them.
     */
    public float getVolume() {

        // only implemented if supportsVolumeControl returns true
        return 0.0f;
    }

    public boolean isMute() {

        // only implemented if supportsVolumeControl returns true
        return false;
    }

    public void setVolume(float volume) {

        // only implemented if supportsVolumeControl returns true
    }

    public void setMute(boolean mute) {

        // only implemented if supportsVolumeControl returns true
    }

    public void addVolumeStatusListener(IVolumeStatusListener volumeStatusListener) {

        // only implemented if supportsVolumeControl returns true
    }

    public void removeVolumeStatusListener(IVolumeStatusListener volumeStatusListener) {

        // only implemented if supportsVolumeControl returns true
    }


    public void launchApplet(String appletId, ICommandCallback<Boolean> commandCallback)
    {
        // Success is reported right after handing the id to the sync client; no result from the
        // device is awaited.
        mSyncVideoClient.launchApplet(appletId);
        commandCallback.onSuccess(true);
    }

    public void sendKey(KeyCode keyCode, ICommandCallback<Boolean> commandCallback)
    {
        // Unlike launchApplet, keys are not sent over sync by default, so each controller that
        // supports keys must override this.
        commandCallback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "sendKey: invoked on device that doesn't implement it."));
    }

    public void sendEventWithName(@NonNull String eventName, @NonNull JSONObject jsonData)
    {
        Logger.d(LOG_TAG, "Send event = " + eventName + " with data = " + jsonData);
        mSyncVideoClient.sendEventWithName(eventName, jsonData);
    }

    /*************************
     * AbstractDeviceController helper methods
     *************************/

    public boolean isGoogleCastController() {

        boolean isGoogleCastController = false;

        // Both the type and its client class are null-checked so the method returns false instead
        // of throwing.
        if (null != mDeviceControllerType && null != mDeviceControllerType.mClientClass) {
            // Class.equals matches only this exact class, so a subclass of GoogleCastController
            // yields false.
            isGoogleCastController = mDeviceControllerType.mClientClass.equals(GoogleCastController.class);
        }

        return isGoogleCastController;
    }

    @Override
    public String toString() {

        // Requires mDeviceInstance and its device type to be non-null; produces a one-line summary
        // of type, manufacturer, model, IP, model number and unique id.
        return String.format("[Device TYP:%s MAN:%s MOD:%s IP:%s MOD#:%s ID:%s]",
                mDeviceInstance.getDeviceType().mConfigName, mDeviceInstance.mManufacturer, mDeviceInstance.mModelName, mDeviceInstance.mInternalIP, mDeviceInstance.mModelNumber, mDeviceInstance.mBelsarioUniqueDeviceID);
    }


}
