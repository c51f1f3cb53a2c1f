/*
 * Connects this controller's Cast device through the shared GoogleCastFacade singleton, then
 * brings up the receiver app, and reports the outcome through the IAppConnectionCallback that was
 * given to launchApp. If the facade is not connected yet, launchApp first connects to Google Play
 * Services and continues from that connection's success callback. Otherwise it goes straight to
 * the receiver step, which either launches or joins the app. Launch and join both end in the same
 * success handler, which records the session, registers the media player and selects the media
 * route. Every failure path runs teardown and reports to the callback once. Volume calls read and
 * write the facade's stream state, and volume-change events are passed on to registered listeners.
 */
package tv.belsario.model.controllers.devices.implementations;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;

import java.util.HashMap;
import java.util.Locale;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.IAppConnectionController;
import tv.belsario.model.controllers.devices.base.IVolumeStatusListener;
import tv.belsario.model.controllers.devices.base.VolumeStatusListenerDelegate;
import tv.belsario.model.controllers.services.googlecast.GCJoinAppCommand;
import tv.belsario.model.controllers.services.googlecast.GCLaunchAppCommand;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.model.types.services.GoogleCastServiceInstance;
import tv.belsario.model.types.services.ServiceType;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class GoogleCastController extends DeviceController {

    private static final String LOG_TAG = GoogleCastController.class.getSimpleName();

    // Member Variables
    private GoogleCastServiceInstance googleCastServiceInstance;
    /**
     * Taken from the GOOGLECAST service at construction and passed to the facade's connect call.
     */
    private CastDevice mCastDevice;
    /**
     * Set on each launchApp call from this device type's config, or left empty when there is no
     * config. It is compared with the receiver's running app id to choose between launch and join.
     */
    private String mAppStoreID;
    /**
     * Holds the session from the last successful launch or join, and teardown clears it. It feeds
     * the lowercased session_id sync value.
     */
    private String mSessionID;
    /**
     * True only between a successful launch or join and a disconnect or teardown. Together with
     * the facade connection it decides isAppRunning.
     */
    private boolean mAppStarted;
    /**
     * Set only when launchApp has to connect to Play Services first, so that the connect success
     * callback continues to the receiver step.
     */
    private boolean mShouldLaunchAppOnConnection;
    /**
     * When true, the receiver is always joined rather than launched, even if a different app is
     * running.
     */
    private boolean mIsReconnecting;
    /**
     * Passed to the launch command. It is recomputed on each launchApp call.
     */
    private boolean mIsAndroidReceiverCompatible = false;
    /**
     * Only the latest launchApp caller is notified. Failure and disconnection null it after
     * reporting, so each attempt hears about an end once. Success keeps it, so a later disconnect
     * is still reported.
     */
    private IAppConnectionController.IAppConnectionCallback mConnectionCallback;

    /**
     * Fans volume and mute changes out to the listeners added through
     * add/removeVolumeStatusListener.
     */
    @NonNull
    private final VolumeStatusListenerDelegate mVolumeStatusListenerDelegate;

    /**
     * Expects the device to carry a GOOGLECAST service of type GoogleCastServiceInstance. The
     * cast, or the field read on the next line, fails otherwise.
     */
    public GoogleCastController(DeviceInstance device) {
        super(device);
        googleCastServiceInstance = (GoogleCastServiceInstance)mDeviceInstance.mServices.get(
                ServiceType.GOOGLECAST);
        mCastDevice = googleCastServiceInstance.mCastDevice;
        mAppStarted = false;
        mSessionID = null;
        mShouldLaunchAppOnConnection = false;
        mVolumeStatusListenerDelegate = new VolumeStatusListenerDelegate();
    }

    /**
     * Registered on the facade before each Play Services connect and unregistered in teardown.
     * When the app disconnects, it clears the running flag, releases the media route and reports a
     * disconnection error once. Volume events push the facade's current volume and mute state to
     * listeners.
     */
    private Cast.Listener mCastListener = new Cast.Listener() {
        @Override
        public void onApplicationDisconnected(int statusCode) {

            Logger.d(LOG_TAG, "CastListener Application onApplicationDisconnected: statusCode = "
                    + statusCode);

            // lookout for a change in the state of App
            mAppStarted = false;

            // Inform client that we've disconnected
            unselectMediaRoute();
            if (null != mConnectionCallback) {
                mConnectionCallback.onDisconnection(
                        BelsarioError.newError("GENERIC_ERROR",
                                "Google Cast listener disconnected"));
                mConnectionCallback = null;
            }
        }

        @Override
        public void onApplicationStatusChanged() {
            Logger.d(LOG_TAG, "CastListener onApplicationStatusChanged");
        }

        @Override
        public void onVolumeChanged() {
            Logger.d(LOG_TAG, "CastListener onVolumeChanged");
            mVolumeStatusListenerDelegate.notify(
                    GoogleCastFacade.getInstance().getStreamVolume(),
                    GoogleCastFacade.getInstance().isStreamMute());
        }
    };

    @Override
    public int getResponsivenessCheckLevel() {
        return 1;
    }

    /**
     * Answers through onFailure with APP_NOT_RUNNING rather than onSuccess(false), so callers must
     * treat failure as "not running". A null callback is tolerated.
     */
    @Override
    public void isAppRunning(final ICommandCallback<Boolean> callback) {
        Logger.d(LOG_TAG,
                String.format(Locale.US, "isAppRunning: GoogleCastApiConnected = %s, appStarted = %s",
                        GoogleCastFacade.getInstance().isConnected(), mAppStarted));
        if ((GoogleCastFacade.getInstance().isConnected()) && mAppStarted) {
            if (null != callback) {
                callback.onSuccess(true);
            }
        } else {
            if (null != callback) {
                callback.onFailure(BelsarioError.newError("APP_NOT_RUNNING",
                        "App is not running"));
            }
        }
    }

    /**
     * Only this controller's own receiver app is considered, so "any app" is the same check.
     */
    @Override
    public void isAnyAppRunning(final ICommandCallback<Boolean> callback) {
        isAppRunning(callback);
    }

    // Get sync config for this device
    @Override
    public SyncChannelConfig getDefaultSyncChannelConfig() {
        // Check if sync type has been explicitly set
        LayoutsConfig.ChromecastSyncType syncType = UiConfigManager.getInstance().getChromecastSyncType();

        final SyncChannelConfig config;
        // The custom Cast channel is used only when the UI config explicitly asks for it. Any
        // other value, including null, falls back to a PubNub channel keyed by "session_id".
        if (LayoutsConfig.ChromecastSyncType.GOOGLECAST_CUSTOM_CHANNEL == syncType) {
            config = SyncChannelConfigFactory.createGoogleCastChannelConfig();
        } else {
            config = SyncChannelConfigFactory.createPubnubChannelConfig("session_id");
        }

        return config;
    }

    @Override
    protected HashMap<String, String> getSyncChannelConfigData(String channelName) {

        HashMap<String, String> data = super.getSyncChannelConfigData(channelName);
        // Lowercased so the key matches regardless of case; for example "ABC12" becomes "abc12".
        // If no session exists yet, an empty string is sent.
        data.put("session_id", mSessionID == null ? "" : mSessionID.toLowerCase());
        data.put("device_type", DeviceType.CHROMECAST.mConfigName);
        return data;
    }

    /**
     * Unlike isAppRunning, this dereferences the callback, so it must not be null.
     */
    @Override
    public void isAppInstalled(ICommandCallback<Boolean> callback) {
        // We cannot really figure out if an app is installed, so lets just claim we've installed the app
        callback.onSuccess(true);
    }

    /**
     * Resets all per-attempt state before connecting so values from an earlier attempt do not
     * carry over. It always returns true, and the real outcome arrives later through
     * connectionCallback.
     */
    @Override
    public boolean launchApp(HashMap<String, String> data,
                             boolean isReconnection,
                             IAppConnectionController.IAppConnectionCallback connectionCallback) {
        mConnectionCallback = connectionCallback;
        mShouldLaunchAppOnConnection = false;
        mIsReconnecting = isReconnection;
        mAppStoreID = "";
        mIsAndroidReceiverCompatible = false;

        // We can always launch app, use app store id to indicate what app to be launched
        ScreenDeviceConfig config = mDeviceInstance.getDeviceType().getDeviceConfig();
        if (config != null) {
            mAppStoreID = config.mAppStoreId;
            // Compatibility is read from the Sony Android TV config, not from this device's
            // config. A missing config or a null app type gives false, and only the exact value
            // "full" gives true.
            ScreenDeviceConfig sonyConfig = DeviceType.SONY_ANDROID_TV.getDeviceConfig();
            String sonyAppType = (null != sonyConfig) ? sonyConfig.mAppType : "";
            mIsAndroidReceiverCompatible = ((null != sonyAppType) && sonyAppType.equals("full"));
        }

        // Connect to Google Play Services
        if (GoogleCastFacade.getInstance().isConnected()) {
            Logger.w(LOG_TAG,
                    "launchApp() - already connected to Google Play Services");
            connectToGoogleCastReceiver();
        } else {
            Logger.w(LOG_TAG,
                    "launchApp() - not connected to Google Play Services, connecting");
            // Set before connect so that the asynchronous success callback knows to continue to
            // the receiver step.
            mShouldLaunchAppOnConnection = true;
            connectToGooglePlayServices();
        }

        return true;
    }

    private void connectToGoogleCastReceiver() {
        // check if the application id of the app running on the receiver is the same as appStoreID
        String senderAppId = GoogleCastFacade.getInstance().getRunningApplicationId();
        // A null or empty running app id counts as a different app.
        boolean runningAppIsSameApp = !TextUtils.isEmpty(senderAppId) ? senderAppId.equals(mAppStoreID) : false;

        // A fresh connect to a different or absent app launches it. A reconnection, or finding our
        // app already running, joins instead. For example, reconnecting while another app runs
        // still joins.
        if (!mIsReconnecting && !runningAppIsSameApp) {
            launchGoogleCastReceiver();
        } else {
            joinGoogleCastReceiver();
        }
    }

    private void launchGoogleCastReceiver() {

        Logger.d(LOG_TAG, "Launching app with appStoreID = " + mAppStoreID);

        // Both the launch and join commands end in the same success and failure handlers, so
        // callers cannot tell which path ran.
        new GCLaunchAppCommand(mAppStoreID, mIsAndroidReceiverCompatible).execute(
                new ICommandCallback<String>() {
                    @Override
                    public void onSuccess(String sessionID) {
                        Logger.d(LOG_TAG, "Launch Google Cast Application succeeded! sessionID = " + sessionID);
                        onGoogleCastReceiverConnected(sessionID);
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        Logger.d(LOG_TAG, "Launch Google Cast Application failed! error = " + error.getLocalizedMessage());
                        onGoogleCastConnectionFailed(error);
                    }
                }
        );
    }

    private void joinGoogleCastReceiver() {

        Logger.d(LOG_TAG, "Joining app with appStoreID = " + mAppStoreID);

        new GCJoinAppCommand(mAppStoreID).execute(
                new ICommandCallback<String>() {
                    @Override
                    public void onSuccess(String sessionID) {
                        Logger.d(LOG_TAG, "Joining Google Cast Application succeeded! sessionID = " + sessionID);
                        onGoogleCastReceiverConnected(sessionID);
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        Logger.d(LOG_TAG, "Joining Google Cast Application failed! error = " + error.getLocalizedMessage());
                        onGoogleCastConnectionFailed(error);
                    }
                }
        );
    }

    /**
     * Records the session before registering the media player and selecting the route, then
     * reports success last, so the controller is fully set up by the time the caller hears of it.
     */
    private void onGoogleCastReceiverConnected(String sessionID) {
        Logger.d(LOG_TAG, "onGoogleCastReceiverConnected: sessionId = " + sessionID);

        // Keep track of app status
        mAppStarted = true;
        mSessionID = sessionID;

        // Register for device sessionID in google cast facade
        GoogleCastFacade.getInstance().setSessionID(sessionID);

        // Get ready to communicate with media player
        GoogleCastFacade.getInstance().registerRemoteMediaPlayer();

        // Select media route
        selectMediaRoute();

        // Inform user that connection was a success
        if (null != mConnectionCallback) {
            mConnectionCallback.onConnectionSuccess();
        }
    }

    @Override
    public void unLaunchApp(String reason) {
        Logger.v(LOG_TAG, "Teardown from unLaunchApp");
        teardown();

        // Teardown always runs first. The media route is released only for the
        // "USER_INVOKED_DISCONNECT" reason, and any other or null reason leaves it selected.
        if (null != reason && reason.equals("USER_INVOKED_DISCONNECT")) {
            Logger.w(LOG_TAG, "Invoking unselect media route");
            unselectMediaRoute();
        }
    }

    /**
     * Touches the facade only when it has an API client. It leaves the app and disconnects only
     * when connected or connecting, but it always unregisters the listener, drops the client and
     * clears the session id. Calling it twice is harmless, because the second call finds no
     * client.
     */
    private void teardown() {
        Logger.v(LOG_TAG, "teardown");
        // Cleanup existing state
        if (null != GoogleCastFacade.getInstance().getGoogleApiClient()) {
            if (GoogleCastFacade.getInstance().isConnected() ||
                    GoogleCastFacade.getInstance().isConnecting()) {

                //
                // leave application is a way to inform SDK on Google Play Services to kill
                // the session with the active application
                //
                try {
                    // Any exception here is only logged, so the disconnect and the cleanup below
                    // still run.
                    Cast.CastApi.leaveApplication(GoogleCastFacade.getInstance().getGoogleApiClient());
                } catch (Exception e) {
                    Logger.w(LOG_TAG, e.getMessage());
                }

                GoogleCastFacade.getInstance().disconnect();
                mAppStarted = false;
            }

            //Disconnect all listeners
            GoogleCastFacade.getInstance().unregisterCastListener(mCastListener);
            GoogleCastFacade.getInstance().clearGoogleAPIClient();
        }

        mSessionID = null;
    }

    /**
     * Runs later on the UI thread. A null route is skipped and exceptions are only logged, so a
     * route failure never reaches the connection callback.
     */
    private void selectMediaRoute() {
        // Route selection is done on the UI thread
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                // Tell Android to focus on this media route (sets MediaRouter to this connection)
                MediaRouter mediaRouter = MediaRouter.getInstance(BelsarioContext.getInstance().getApplicationContext());

                try {
                    MediaRouter.RouteInfo routeInfo = googleCastServiceInstance.mRouteInfo;
                    if (null != routeInfo) {
                        mediaRouter.selectRoute(routeInfo);
                    }
                } catch (Exception e) {
                    Logger.w(LOG_TAG, "Caught exception while selecting route - " + e.getLocalizedMessage());
                }
            }
        });
    }

    private void unselectMediaRoute() {
        // Route unselection is done on the UI thread
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                // Tell Android to release the current media route
                MediaRouter mediaRouter = MediaRouter.getInstance(BelsarioContext.getInstance().getApplicationContext());

                try {
                    mediaRouter.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
                } catch (Exception e) {
                    Logger.w(LOG_TAG, "Caught exception while unselecting route - " + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * The listener is registered before connect begins. A connect failure goes through
     * onGoogleCastConnectionFailed, which tears down and reports to the launch callback.
     */
    private void connectToGooglePlayServices() {
        Context applicationContext = BelsarioContext.getInstance().getApplicationContext();

        // Register listeners plus connect
        GoogleCastFacade.getInstance().registerCastListener(mCastListener);
        GoogleCastFacade.getInstance().connect(mCastDevice, applicationContext,
                new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean response) {
                        Logger.d(LOG_TAG, "Connected to Google Play Services!");

                        // mShouldLaunchAppOnConnection is set when launchApp() started this connection
                        if (mShouldLaunchAppOnConnection) {
                            connectToGoogleCastReceiver();
                        }
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        Logger.d(LOG_TAG,
                                "Failed to connect to Google Play Services: error = " + error.getLocalizedMessage());

                        onGoogleCastConnectionFailed(error);
                    }
                });
    }

    /**
     * Shared end point for failures in Play Services connect, launch and join. It tears down first
     * and then reports once, dropping the callback so later events do not report again.
     */
    private void onGoogleCastConnectionFailed(BelsarioError error) {
        // Inform user that there is a connection failure
        Logger.d(LOG_TAG, "onGoogleCastReceiverFailed");
        teardown();

        if (null != mConnectionCallback) {
            mConnectionCallback.onConnectionFailure(error);
            mConnectionCallback = null;
        }
    }

    @Override
    public float getVolume() {
        // Volume and mute are read from and written to the facade singleton's stream state, not
        // stored in this controller.
        return GoogleCastFacade.getInstance().getStreamVolume();
    }

    @Override
    public boolean isMute() {
        return GoogleCastFacade.getInstance().isStreamMute();
    }

    @Override
    public void setVolume(float volume) {
        GoogleCastFacade.getInstance().setStreamVolume(volume);
    }

    @Override
    public void setMute(boolean mute) {
        GoogleCastFacade.getInstance().muteStreamVolume(mute);
    }

    @Override
    public void addVolumeStatusListener(IVolumeStatusListener listener) {
        mVolumeStatusListenerDelegate.addListener(listener);
    }

    @Override
    public void removeVolumeStatusListener(IVolumeStatusListener listener) {
        mVolumeStatusListenerDelegate.removeListener(listener);
    }
}
