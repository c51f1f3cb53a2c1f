package tv.belsario.api;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.annotation.VisibleForTesting;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

import tv.belsario.api.analytics.BelsarioAnalyticsManager;
import tv.belsario.api.session.BelsarioSessionManager;
import tv.belsario.auth.DefaultAuthzAdapter;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.config.api.URLMode;
import tv.belsario.core.VideoInfo;
import tv.belsario.core.sendertester.SenderTestManager;
import tv.belsario.diagnostics.DiagnosticsManager;
import tv.belsario.environment.Environment;
import tv.belsario.environment.net.handler.factory.NetworkHandlerFactory;
import tv.belsario.environment.net.info.NetworkInfo;
import tv.belsario.environment.net.manager.INetworkManager;
import tv.belsario.homeos.HomeDiscoveryAndroidImpl;
import tv.belsario.homeos.HomeFlowsAndroidImpl;
import tv.belsario.homeos.discovery.HomeDiscovery;
import tv.belsario.homeos.flows.HomeFlows;
import tv.belsario.metrics.MetricsAdapter;
import tv.belsario.model.discovery.manager.DiscoveryManager;
import tv.belsario.model.discovery.scanners.TestScanner;
import tv.belsario.model.session.BelsarioStorage;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.session.versionCompat.CompatibilityUpdater;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.devices.DeviceIpProvider;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.workflows.common.entryPoint.EntryPointManager;
import tv.belsario.ui.workflows.common.entryPoint.smartPlay.SmartPlayChecker;
import tv.belsario.ui.workflows.states.UIWorkflowState;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ads.AndroidCacheAdvertisingIdClient;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;
import tv.belsario.utils.model.session.app.AppSessionModel;

/**
 * The core class that provides all interaction between the application and the
 * Belsario infrastructure. The application needs to initialize the Belsario framework
 * and get a context object followed by setting a delegate which will intercept
 * and handle critical cast messages. The Belsario framework handles all cast
 * States. Application must NOT manipulate any state in this class
 */
public class BelsarioContext {

    // ----------------------------------------------------------------------
    // Static members
    // ----------------------------------------------------------------------

    private static final String LOG_TAG = BelsarioContext.class.getSimpleName();

    /**
     * Returns the  instance of Belsario Framework, allowing to
     * access its general functionality.
     *
     * @return The instance of Belsario
     */
    public static BelsarioContext getInstance() {
        // The instance is created on first use and then returned for the life of the process. It
        // holds all SDK state below.
        if (null == sInstance) {
            sInstance = new BelsarioContext();
            Logger.d(LOG_TAG, "New instance of Remote Control created");
        }

        return sInstance;
    }

    /**
     * Modes the SDK can be in.
     */
    public enum BelsarioSDKMode {
        ACTIVE,
        INACTIVE,
        WAITING_FOR_WIFI
    }

    private static BelsarioContext sInstance;

    // ----------------------------------------------------------------------
    // Member variables
    // ----------------------------------------------------------------------

    /**
     * Application Context
     */
    private Context mContext;

    /**
     * A value of -1 means unset. mWifiInitTime is reset on every disconnect, and mSDKActiveTime on
     * every config failure.
     */
    public long mWifiInitTime = -1; // time we fire onWifiConnected call
    public long mSDKActiveTime = -1; // time we successfully fetch config

    private ISmartPlayAdapter mSmartPlayAdapter = null;

    private BelsarioOptions belsarioOptions;

    private boolean mIsAuthenticationRequired = false;
    private IAuthenticationAdapter mAuthenticationAdapter = null;
    private IAuthorizationAdapter mAuthorizationAdapter = null;

    /**
     * Session manager
     */
    private BelsarioSessionManager mBelsarioSessionManager;

    /**
     * Analytics manager
     */
    private BelsarioAnalyticsManager mBelsarioAnalyticsManager;

    /**
     * Home Flows
     */
    private HomeFlows mHomeFlows;

    /**
     * Home Discovery
     */
    private HomeDiscovery mHomeDiscovery;

    /**
     * An SDK mode determines whether the SDK has been initialized,
     * networks are connected and cloud config has been fetched.
     * Apps can listen for config fetch callbacks to determine
     * whether the SDK mode has changed. External SDK users must NOT
     * set this flag.
     */
    private BelsarioSDKMode mSDKMode = BelsarioSDKMode.INACTIVE;

    /**
     * A copy-on-write set ignores a listener that is added twice. notifySdkModeChanged iterates
     * over a snapshot, so a listener may remove itself from inside its callback.
     */
    private CopyOnWriteArraySet<ICommandCallback<Boolean>> mConfigFetchListeners;

    /**
     * This flag guards against a repeated init and is checked by smartHelp before it does
     * anything.
     */
    private boolean mIsSDKInitialized = false;

    private boolean mIsInTestMode = false;

    private boolean mShouldUseCloudConfigForAllowedDevicesFilter = false;

    private SenderTestManager mSenderTestManager;

    private MetadataCallback mSmartPlayMetadataCallback;

    private
    @StyleRes
    int mTheme;

    /**
     * The constructor is private, so getInstance is the only way to obtain this object.
     */
    private BelsarioContext() {

        mConfigFetchListeners = new CopyOnWriteArraySet<>();
    }

    public Context getApplicationContext() {

        return mContext;
    }

    /**
     * This setter is marked with @VisibleForTesting mainly for testing.
     * We expect the Belsario context to be set by the init call, but adding
     * this setter setMethod for unit tests.
     * @param applicationContext
     */
    @VisibleForTesting
    public void setApplicationContext(Application applicationContext) {
        mContext = applicationContext;
    }

    public BelsarioOptions getBelsarioOptions() {

        return belsarioOptions;
    }

    /**
     * Initialize the Belsario Infrastructure.
     *
     * @param context            Application Context
     * @param appId              Application Id
     * @param smartPlayAdapter   SmartPlay Adapter Implementation
     */
    public void init(Application context, String appId, ISmartPlayAdapter smartPlayAdapter) {

        init(context, appId, smartPlayAdapter, true);
    }

    /**
     * Initializes Belsario Infrastructure
     *
     * @param application        Application used to get context
     * @param appId              The application id
     * @param smartPlayAdapter   Data callback that Belsario needs
     * @param isProduction       Whether you need to use the production cloud infra or not
     */
    public void init(Application application, String appId, ISmartPlayAdapter smartPlayAdapter, boolean isProduction) {

        //Construct BelsarioOptions
        BelsarioOptions options = new BelsarioOptions.Builder()
                .enableProduction(isProduction)
                .build();

        //Delegate to main init call
        init(application, appId, smartPlayAdapter, options);
    }

    /**
     * Initializes Belsario Infrastructure
     *
     * @param application        Application used to get context
     * @param appId              The application id
     * @param smartPlayAdapter   Data callback that Belsario needs
     * @param options            BelsarioOptions object containing the various sdk options that are to be configured
     */
    public void init(@NonNull Application application, @NonNull String appId, @NonNull ISmartPlayAdapter smartPlayAdapter, @NonNull BelsarioOptions options) {

        // Nothing below runs twice in a process. If a compatibility or parameter check fails, the
        // flag stays false and a later init call can try again.
        if (!mIsSDKInitialized) {
            //If device is not compatible, do not proceed
            if (!verifyDeviceIsCompatible(application)) {
                // This returns before any state is stored, so the SDK stays uninitialized on
                // television devices.
                return;
            }

            if (!verifyInitParams(application, appId, smartPlayAdapter, options)) {
                return;
            }

            // This runs before any other init step, so the Logger calls below already follow the
            // new level. Verbose logging must be enabled before init to see them.
            setInitLogLevel();

            // The application context is kept rather than the passed object, so no Activity is
            // retained.
            mContext = application.getApplicationContext();

            mSmartPlayAdapter = smartPlayAdapter;

            belsarioOptions = options;

            mCastIconProxy = new CastIconProxy(application);
            mBelsarioSessionManager = new BelsarioSessionManager(application);
            mBelsarioAnalyticsManager = new BelsarioAnalyticsManager(application);
            mHomeFlows = new HomeFlowsAndroidImpl();
            mHomeDiscovery = new HomeDiscoveryAndroidImpl(application);

            boolean isProduction = options.isProduction();
            // Production selects the production URL mode. Anything else uses staging.
            URLMode urlMode = (isProduction) ? URLMode.PRODUCTION : URLMode.STAGING;
            Logger.i(LOG_TAG, "Initializing ConfigManager (appId = " + appId + ", isProduction = " + isProduction + ")");
            // Config is not fetched here. The fetch starts only in initOnWifiConnected, which runs
            // once a local network is connected.
            ConfigManager.getInstance().initWithoutFetch(mContext, appId, false, false, urlMode);

            // Layouts are optional. Without them BelsarioUi keeps its defaults.
            if (null != options.getLayoutsConfig()) {
                BelsarioUi.updateConfig(options.getLayoutsConfig());
            }

            // Authentication is switched on only when an authentication adapter is given. In that
            // case a missing authorization adapter is replaced by DefaultAuthzAdapter. Without an
            // authentication adapter, any authorization adapter in options is not used.
            if (null != options.getAuthenticationAdapter()) {

                IAuthorizationAdapter authzAdapter =
                        null != options.getAuthorizationAdapter()
                                ? options.getAuthorizationAdapter()
                                : new DefaultAuthzAdapter();

                setAuthenticationAndAuthorizationAdapters(options.getAuthenticationAdapter(), authzAdapter);
            }

            MetricsAdapter.init(application);
            AppSessionModel.getInstance().setCustomAttributes(options.getCustomMetricsAttributes());

            Logger.i(LOG_TAG, "Initializing AppStateMonitor");
            AppStateMonitor.getInstance().init(application);

            Logger.i(LOG_TAG, "Initializing DiscoveryManager");
            DiscoveryManager.getInstance().start(application);

            Logger.i(LOG_TAG, "Initializing Environment");
            NetworkHandlerFactory.setLocalReachabilityIPProvider(new DeviceIpProvider());
            NetworkHandlerFactory.setApplicationContext(application.getApplicationContext());
            Environment.init(application);

            CurrentDeviceModelFactory.getInstance();

            // Run compatibility update check
            CompatibilityUpdater.performUpdateCheck();

            // App developers might assume that the user has opted out of
            // personalization if advertising id is NULL (on other platforms).
            // But on the Android platform, this doesn't necessarily mean
            // that. We need to rely on a separate API to figure out if the
            // user wants to disable personalization. The following code makes
            // sure that we get the advertising id as early as possible,
            // cache it locally and clear it out if the user wants to opt out
            // of personalization.
            fetchAndCacheAdvertisingId();

            // The callback handles network changes after init. The check below sets the starting
            // mode from the state at init time, and both paths lead to the same init and uninit
            // methods.
            registerWifiConnectivityReceiver();

            new DiagnosticsManager();

            if (Environment.isConnectedToLocalNetwork()) {
                initOnWifiConnected(Environment.getNetworkInfo());
            } else {
                uninitOnWifiDisconnected();
            }

            // This is set only after every step above has run. smartHelp and the other guards read
            // it, so an init that returned early or threw leaves them refusing calls.
            mIsSDKInitialized = true;

        } else {
            // Usage errors go through android.util.Log rather than Logger, so they still appear
            // after setInitLogLevel has turned Logger off.
            Log.e("VZBSDK", "Duplicate init: Belsario SDK is already initialized!");
        }
    }

    /**
     * Method that verifies if API is being invoked on an incompatible platform.
     * If Belsario is used in an incompatible platform, it reports an error.
     * @param context Application Context
     * @return        Boolean indicating if device is compatible
     */
    private boolean verifyDeviceIsCompatible(Context context) {
        // A null context or a missing UiModeManager counts as compatible. Only television UI mode
        // is rejected.
        if (null != context) {
            UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);

            if (null != uiModeManager) {
                if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                    Log.e("VZBSDK", "API USAGE ERROR - SDK is not supported on this platform.");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Method that verifies if init api is invoked with valid parameters.
     * If invalid parameters, it reports an error.
     * @param application       Application instance
     * @param appId             Belsario App ID
     * @param smartPlayAdapter  ISmartPlayAdapter instance
     * @param options           BelsarioOptions instance
     * @return                  Boolean indicating if the parameters passed to this method are valid
     */
    private boolean verifyInitParams(Application application, String appId, ISmartPlayAdapter smartPlayAdapter, BelsarioOptions options) {
        // The checks run in this order, and only the first failure is logged.
        if (null == application) {
            Log.e("VZBSDK", "API USAGE ERROR - Init API cannot be called with a null Application reference.");
        } else if (TextUtils.isEmpty(appId)) {
            Log.e("VZBSDK", "API USAGE ERROR - Init API cannot be called with an empty app Id.");
        } else if (null == smartPlayAdapter) {
            Log.e("VZBSDK", "API USAGE ERROR - Init API cannot be called with a null ISmartPlayAdapter reference.");
        } else if (null == options) {
            Log.e("VZBSDK", "API USAGE ERROR - Init API cannot be called with a null BelsarioOptions reference.");
        } else {
            return true;
        }

        return false;
    }

    /**
     * Method that kickstart a request to cache the advertising id and
     * also registers for lifecycle notifications, so we can fetch
     * the advertising id in case the user changes his/her personalization
     * preferences.
     */
    private void fetchAndCacheAdvertisingId() {
        // The id is fetched first. Listening afterwards lets it be fetched again when the app
        // state changes.
        AndroidCacheAdvertisingIdClient adIdClient = AndroidCacheAdvertisingIdClient.getInstance();
        adIdClient.fetchAndCacheAdId();
        adIdClient.listenForAppStateChanges();
    }

    /**
     * Application can disable walk through using this method.
     */
    public void disableFirstTimeHelpCard() {

        BelsarioStorage.setShowWalkThrough(false);
    }

    /**
     * Override custom the UI used by Belsario.
     * Applications can brand the UI layouts with
     * Belsario triggered workflows.
     * Belsario will use defaults for any custom config
     * that is not provided by the app
     *
     * @param config LayoutsConfig
     *
     * */
    public void setUiConfig(@NonNull LayoutsConfig config) {

        // A null config is ignored, despite the annotation, and the current layouts stay in place.
        if (null != config) {
            BelsarioUi.updateConfig(config);
        }
    }

    /**
     * Returns HomeFlows instance
     *
     * @return HomeFlows instance
     */
    @NonNull
    public HomeFlows getHomeFlows() {

        return mHomeFlows;
    }

    /**
     * Set an Authentication adapter. This overrides the default
     * Authorization adapter.
     *
     * @param authAdapter IAuthenticationAdapter
     */
    public void setAuthenticationAdapter(IAuthenticationAdapter authAdapter) {
        // Any custom authorization adapter set earlier is replaced with the default.
        setAuthenticationAndAuthorizationAdapters(authAdapter, new DefaultAuthzAdapter());
    }

    /**
     * Set an Authentication adapter. Set a custom Authorization adapter specified by app.
     * This overrides the default Authorization adapter.
     *
     * @param authn IAuthenticationAdapter
     * @param authz IAuthorizationAdapter
     */
    public void setAuthenticationAndAuthorizationAdapters(IAuthenticationAdapter authn, IAuthorizationAdapter authz) {

        // Nothing in this class sets this back to false once an adapter has been set.
        mIsAuthenticationRequired = true;
        mAuthenticationAdapter = authn;
        mAuthorizationAdapter = authz;
    }

    /**
     * Returns Authentication adapter.
     *
     * @return IAuthenticationAdapter
     */
    public IAuthenticationAdapter getAuthenticationAdapter() {

        return mAuthenticationAdapter;
    }

    /**
     * Returns Authorization adapter.
     *
     * @return IAuthorizationAdapter
     */
    public IAuthorizationAdapter getAuthorizationAdapter() {

        return mAuthorizationAdapter;
    }

    /**
     * Returns if Authentication is required or not.
     *
     * @return Boolean
     */
    public boolean isAuthenticationRequired() {

        return mIsAuthenticationRequired;
    }

    /**
     * Apps must signal to Belsario SDK that user auth has been completed.
     * This method must be invoked from onResume in the activity calling
     * Belsario's smartPlay or smartHelp API. The Belsario SDK inspects the
     * userAuthState and initiates the pending workflow provided
     * userAuthState is true.
     *
     * Apps should also call logout on the BelsarioSessionManager if the authStatus is false, indicating
     * the user has been logged out.
     *
     * @param context Activity Context reference
     * @param authStatus boolean - True if user is logged in, false otherwise
     */
    public void onUserAuthCompleted(Context context, boolean authStatus) {

        Logger.d(LOG_TAG, "OnUserAuthCompleted");

        // With authStatus false or a non-Activity context, this method does nothing. Logging out
        // stays with the app.
        if (authStatus && (context instanceof Activity)) {
            Activity activity = (Activity) context;

            // Notify entry points
            BelsarioUi.getWorkflowManager().getEntryPointManager().postAuth(activity);

        }
    }

    /**
     * Call to invoke smartHelp for all the sub flows.
     *
     * @param context Activity Context Reference
     *
     * @return Boolean value indicating if invocation was successful
     */
    public boolean smartHelp(@NonNull Context context) {

        SmartHelpOptions smartHelpOptions = new SmartHelpOptions();
        smartHelpOptions.enabledSubflows = 12;

        return smartHelp(smartHelpOptions, context);
    }

    /**
     * Call to invoke smartHelp for all a set of sub flows.
     *
     * @param smartHelpOptions SmartHelpOptions Object
     * @param context          Activity Context Reference
     *
     * @return Boolean value indicating if invocation was successful
     */
    public boolean smartHelp(@NonNull SmartHelpOptions smartHelpOptions, @NonNull Context context) {

        //Validate context
        if (null == context || !(context instanceof Activity)) {
            Log.e("VZBSDK", "API USAGE ERROR - smartHelp API cannot be called without an activity context reference.");
            return false;
        }

        //Flag an error if Belsario's initialization has not be done
        if (!mIsSDKInitialized) {
            Log.e("VZBSDK", "API USAGE ERROR - smartHelp API called without initializing the Belsario SDK. Please ensure Belsario's init method is called correctly");
            return false;
        }

        if (!isSDKActive()) {
            Logger.w(LOG_TAG, "SmartHelp invoked while SDK is inactive");
            return false;
        }

        EntryPointManager entryPointManager = BelsarioUi.getWorkflowManager().getLastCreatedEntryPointManager();
        // A new smartHelp is refused while the last entry point is still started, paused or
        // stopped, so two flows never run at once.
        if (null != entryPointManager && entryPointManager.isStateStartedOrPausedOrStopped()) {
            Logger.i(LOG_TAG, "SmartHelp invoked while another entry point is in progress");
            return false;
        }

        //If reconnection in progress, do not initiate smartHelp
        if (CurrentDeviceModelFactory.getInstance().isReconnectionInProgress) {
            Logger.i(LOG_TAG, "SmartHelp invoked while reconnection is in progress");
            return false;
        }

        if (context instanceof Activity) {
            BelsarioUi.getWorkflowManager().getEntryPointManager().smartHelp(smartHelpOptions, (Activity)context);
        }

        return true;
    }

    /**
     * Call to invoke App launch flow when Belsario's
     * RemoteCastIcon is clicked.
     *
     * @param context Activity Context Reference
     *
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public void onCastIconClicked(Context context) {

        if (context instanceof Activity) {
            BelsarioUi.getWorkflowManager().getEntryPointManager().castIcon((Activity)context);
        }
    }

    /**
     * Return the SmartPlayAdapter
     *
     * @return ISmartPlayAdapter reference
     */
    public ISmartPlayAdapter getSmartPlayAdapter() {return mSmartPlayAdapter;}

    /**
     * This is used to initiate smartPlay player flow.
     *
     * @param context          Activity Context Reference
     * @param appVideoObject   VideoObject in app specific format
     * @param position         Start Position in seconds
     *
     * @return Boolean - True if call successful, false otherwise
     */
    public boolean smartPlay(@NonNull Context context, @NonNull Object appVideoObject, @NonNull long position) {

        Logger.i(LOG_TAG, "Legacy SmartPlay API called");

        // Returning false here does not call playOnLocalDevice, so playback on the phone is left
        // to the caller.
        if (mSmartPlayAdapter == null) {
            Logger.e(LOG_TAG, "VZBSDK: SMARTPLAY - Belsario SDK is not initialized properly. Please ensure Belsario's init method was called correctly with smartPlayAdapter.");
            return false;
        }

        SmartPlayOptions smartPlayOptions = new SmartPlayOptions();

        // The target precheck runs only when the UI config flag for invoking play on the local
        // device is off. With that flag on, metadata is fetched even if the local device would be
        // the target.
        if (!UiConfigManager.getInstance().getFlowSmartPlayInvokePlayOnLocalDevice()) {

            SmartPlayChecker smartPlayChecker = new SmartPlayChecker();
            smartPlayChecker.setSmartPlayOptions(smartPlayOptions);

            DeviceInstance targetDevice = smartPlayChecker.precheckTargetDevice();
            if (targetDevice == DeviceInstance.getLocalDevice()) {
                MetricsAdapter.newMobileView(appVideoObject, null, true);
                Logger.i(LOG_TAG, "Cannot SmartPlay so short-cutting to play on phone");
                return false;
            }
        }

        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setAppVideoObject(appVideoObject);

        // The callback holds weak references to all inputs except the options, and this field
        // holds the callback itself strongly while the fetch runs. A new smartPlay call replaces
        // the previous callback.
        mSmartPlayMetadataCallback = new MetadataCallback(context, appVideoObject, videoInfo,
                position, mSmartPlayAdapter, smartPlayOptions, null);
        videoInfo.fetchMetadata(mSmartPlayMetadataCallback);

        return true;
    }

    /**
     * This is used to initiate smartPlay player flow.
     *
     * @param context        Activity Context Reference
     * @param belsarioRequest  BelsarioRequest instance
     */
    public void smartPlay(@NonNull Context context, @NonNull BelsarioRequest belsarioRequest) {

        Logger.v(LOG_TAG, "New SmartPlay API called with nil smartPlayOptions, creating default options");

        smartPlay(context, belsarioRequest, new SmartPlayOptions());
    }

    /**
     * Initiates smartPlay player flow using app-specific state.
     *
     * @param context            Activity Context Reference
     * @param belsarioRequest      BelsarioRequest instance
     * @param smartPlayOptions   SmartPlayOptions instance
     *
     */
    public void smartPlay(@NonNull Context context, @NonNull BelsarioRequest belsarioRequest, @NonNull SmartPlayOptions smartPlayOptions) {

        Logger.i(LOG_TAG, "New SmartPlay API called isFromSmartNotification = " + smartPlayOptions.isFromSmartNotification);

        //Validate context
        if (null == context || !(context instanceof Activity)) {
            Log.e("VZBSDK", "API USAGE ERROR - smartPlay API cannot be called without an activity context reference.");
            // Only this early failure records a mobile view metric. The uninitialized and inactive
            // paths below only call the request callback.
            MetricsAdapter.newMobileView(belsarioRequest.getAppVideo(), smartPlayOptions, true);
            playVideoOnPhone(belsarioRequest, new BelsarioStatus(6));
            return;
        }

        //Flag an error if Belsario's initialization has not be done
        if (mSmartPlayAdapter == null) {
            Log.e("VZBSDK", "API USAGE ERROR - smartPlay API called without initializing the Belsario SDK. Please ensure Belsario's init method is called correctly with SmartPlayAdapter");
            playVideoOnPhone(belsarioRequest, new BelsarioStatus(0));
            return;
        }

        // Options are non-null here, because mSmartPlayAdapter and belsarioOptions are set only
        // together in init, after verifyInitParams has rejected a null options object.
        boolean isUiWorkflowConfigFetchWaiterEnabled = BelsarioContext.getInstance().getBelsarioOptions().isUIWorkflowConfigFetchWaiterEnabled();

        // An inactive SDK sends the request to the phone, with one exception. A request from a
        // smart notification proceeds while inactive, provided the config-fetch waiter option is
        // enabled.
        if (!isSDKActive() && !(smartPlayOptions.isFromSmartNotification && isUiWorkflowConfigFetchWaiterEnabled)) {
            Logger.d(LOG_TAG, "VZBSDK: SMARTPLAY - invoked while SDK is inactive");
            playVideoOnPhone(belsarioRequest, new BelsarioStatus(1));
            return;
        }

        SmartPlayChecker smartPlayChecker = new SmartPlayChecker();
        smartPlayChecker.setSmartPlayOptions(smartPlayOptions);

        DeviceInstance targetDevice = smartPlayChecker.precheckTargetDevice();
        if (targetDevice == DeviceInstance.getLocalDevice()) {
            MetricsAdapter.newMobileView(belsarioRequest.getAppVideo(), smartPlayOptions, true);
            Logger.i(LOG_TAG, "Cannot SmartPlay so short-cutting to play on phone");
            playVideoOnPhone(belsarioRequest, new BelsarioStatus(1));
            return;
        }

        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setAppVideoObject(belsarioRequest.getAppVideo());

        mSmartPlayMetadataCallback = new MetadataCallback(context, belsarioRequest.getAppVideo(), videoInfo,
                belsarioRequest.getStartPosition(), mSmartPlayAdapter, smartPlayOptions, belsarioRequest);
        videoInfo.fetchMetadata(mSmartPlayMetadataCallback);
    }

    private void playVideoOnPhone(@NonNull BelsarioRequest request, @NonNull BelsarioStatus status){

        // With no request or no callback, the app gets no signal to play on the phone; only a
        // debug line is logged.
        if (null != request && null!= request.getCallback()) {
            Logger.d(LOG_TAG, "Invoking playOnPhone callback in request");
            request.getCallback().doPlayOnPhone(status);
        }
        else{
            Logger.d(LOG_TAG, "Not Invoking playOnPhone as request callback is null");
        }
    }

    private void playVideoOnPhone(@Nullable Context context, @NonNull Object appVideoObject, long requestedStartPosition, boolean shouldAutoPlay){

        // The adapter is called only after init has stored it and when a context is given.
        if (null != mSmartPlayAdapter && null != context) {
            Logger.d(LOG_TAG, "Invoking playOnPhone callback in smartPlayAdapter");
            mSmartPlayAdapter.playOnLocalDevice(context, appVideoObject, requestedStartPosition, shouldAutoPlay);
        }
        else{
            Logger.d(LOG_TAG, "Not Invoking playOnPhone callback in smartPlayAdapter as mSmartPlayAdapter or context is null");
        }
    }

    /**
     * Invoke user's playOnPhone callback
     * @param context           Activity Context Reference
     * @param appVideoObject    VideoObject in app specific format
     * @param requestedStartPosition         Start Position in seconds
     * @param shouldAutoPlay    Status to auto-play or not
     */
    public void playVideoOnPhone(@Nullable Context context, @NonNull Object appVideoObject,
                                 long requestedStartPosition, boolean shouldAutoPlay, @NonNull BelsarioStatus status){

        // A request stored on the last workflow state, if it has a callback, takes priority over
        // the adapter's playOnLocalDevice.
        UIWorkflowState workflowState = BelsarioUi.getWorkflowManager().getLastWorkflowState();

        if (null != workflowState && null != workflowState.getSmartPlayRequest() && null != workflowState.getSmartPlayRequest().getCallback()){
            playVideoOnPhone(workflowState.getSmartPlayRequest(), status);
        }
        else{
            playVideoOnPhone(context, appVideoObject, requestedStartPosition, shouldAutoPlay);
        }
    }

    /**
     * Return HomeDiscovery Object
     *
     * @return HomeDiscovery instance
     */
    @Nullable
    public HomeDiscovery getHomeDiscovery() {return mHomeDiscovery;}

    /**
     * Returns SessionManager instance
     * @return BelsarioSessionManager reference
     */
    @Nullable
    public BelsarioSessionManager getSessionManager()
    {
        return mBelsarioSessionManager;
    }

    /**
     * Sets an SDK mode. The SDK mode determines whether the SDK has
     * been initialized, networks are connected and cloud config has
     * been fetched. Apps can listen for config fetch callbacks to
     * determine whether the SDK mode has changed.
     * External SDK users must NOT set the SDK mode.
     */
    public void setSDKMode(BelsarioSDKMode sdkMode) {
        // Any value set here is overwritten on the next network change or config fetch result.
        mSDKMode = sdkMode;
    }

    /**
     * Determines whether or not the SDK is active.
     * Apps should use this method to determine whether
     * the SDK is enabled and can make calls using
     * smart play or smart help calls etc..
     *
     * Note: There are other mConfigFetchListeners which apps
     * can register to listen for SDK mode changes.
     *
     * @return Boolean True if SDK is active, False otherwise
     */
    public boolean isSDKActive() {

        return (mSDKMode == BelsarioSDKMode.ACTIVE);
    }

    // ----------------------------------------------------------------------
    // Wifi initialize and uninitialize
    // ----------------------------------------------------------------------

    private INetworkManager.NetworkChangeCallback mNetworkChangeCallback = new INetworkManager.NetworkChangeCallback() {
        // Every change to a connected local network starts a new config fetch, even when the SDK
        // is already ACTIVE. Every other change runs the uninit path.
        @Override
        public void onNetworkInfoChange(@NonNull NetworkInfo networkInfo) {
            Logger.d(LOG_TAG, "NetworkInfo Changed: " + networkInfo);
            if (networkInfo.isConnectedToLocalNetwork()) {
                initOnWifiConnected(networkInfo);
            } else {
                uninitOnWifiDisconnected();
            }
        }
    };

    /**
     * Registers for network change callbacks with the Environment.
     */
    private void registerWifiConnectivityReceiver() {
        Environment.addNetworkChangeCallback(mNetworkChangeCallback);
    }

    private void initOnWifiConnected(NetworkInfo networkInfo) {
        mWifiInitTime = System.currentTimeMillis();
        Logger.i(LOG_TAG, "onWifiConnected network=" + networkInfo);
        Logger.i(LOG_TAG, "onWifiConnected to DiscoveryManager");
        DiscoveryManager.getInstance().onWifiConnected();

        Logger.d(LOG_TAG, "Fetching config ...");
        ConfigManager.getInstance().fetchConfigInfo(new ICommandCallback<SDKMode>() {
            @Override
            public void onSuccess(SDKMode sdkMode) {

                mSDKActiveTime = System.currentTimeMillis();
                // mWifiInitTime is -1 after a disconnect. If the network dropped before this fetch
                // returned, the logged value is mSDKActiveTime + 1 rather than an elapsed time.
                // Normal case: connected at 1000 ms, success at 1350 ms, so 350 ms is logged.
                long time = mSDKActiveTime - mWifiInitTime;
                Logger.d(LOG_TAG, "Successfully fetched config in time (ms) = " + time);

                // ACTIVE is set only here, after a successful config fetch.
                mSDKMode = BelsarioSDKMode.ACTIVE;
                // This stored flag decides, on a later disconnect, between WAITING_FOR_WIFI (after
                // a success) and INACTIVE (after a failure, or if there was never a fetch).
                BelsarioStorage.setPrevConfigStatus(true);

                Logger.i(LOG_TAG, "STARTING MetricsAdapter ...");
                MetricsAdapter.enable();

                Logger.i(LOG_TAG, "Config fetched to DiscoveryManager");
                DiscoveryManager.getInstance().onConfigFetchSuccess();

                // Any running tester is stopped before a new one may start, so repeated fetches
                // leave at most one SenderTestManager running.
                if (null != mSenderTestManager) {
                    mSenderTestManager.stop();
                    mSenderTestManager = null;
                }

                if (ConfigManager.getInstance().isInTestMode()) {
                    mSenderTestManager = new SenderTestManager();
                    mSenderTestManager.start();
                }

                // Listeners are notified after mode, storage, metrics and discovery are updated,
                // so a listener that calls isSDKActive sees ACTIVE.
                notifySdkModeChanged(true);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(LOG_TAG, "FAILED FETCHING config!");

                // If the fetch-config fails, we cannot continue.
                mSDKMode = BelsarioSDKMode.INACTIVE;
                // The SDK is INACTIVE even though the network is up. It is retried only when the
                // next network change reports a connection.
                mSDKActiveTime = -1;
                BelsarioStorage.setPrevConfigStatus(false);

                Logger.d(LOG_TAG, "Clearing device manager ...");
                DiscoveryManager.getInstance().onConfigFetchFailure();

                notifySdkModeChanged(false);
            }
        });
        // This starts right after the config request is issued and does not wait for its result.
        ConfigManager.getInstance().fetchIPv6Address();
    }

    private void uninitOnWifiDisconnected() {
        mWifiInitTime = -1;

        Logger.d(LOG_TAG, "Uninit on wifi disconnected");

        // The mode chosen here depends on the outcome of the last config fetch.
        if (BelsarioStorage.getPrevConfigStatus()) {
            // If config was fetched earlier, consider state to be waiting
            // for wifi
            mSDKMode = BelsarioSDKMode.WAITING_FOR_WIFI;
        } else {
            // If config not fetched earlier, consider state to be inactive
            mSDKMode = BelsarioSDKMode.INACTIVE;
        }

        Logger.d(LOG_TAG, "Clearing device manager ...");
        DiscoveryManager.getInstance().onWifiDisconnected();

        Logger.d(LOG_TAG, "Disabling metrics ...");
        MetricsAdapter.disable();

        // Every disconnect sends listeners a failure and sends the broadcast, even when the SDK
        // was already inactive.
        notifySdkModeChanged(false);
    }

    /**
     * Register a listener to listen for an SDK mode change, i.e. when the SDK mode goes from
     * INACTIVE to ACTIVE or from INACTIVE to WAITING_FOR_WIFI
     *
     * Note:
     * - The fetch config listener will be invoked only when the callback completes successfully.
     * - Register any fetch config listeners before the Belsario init() as soon as possible in the app.
     *
     * Not doing so will mean you may have missed the config callback and will never be able to get the info
     * via this mechanism
     *
     */
    public void addConfigFetchListener(ICommandCallback<Boolean> listener){

        // A listener added after a mode change does not receive that change again. Only later
        // changes reach it.
        mConfigFetchListeners.add(listener);
    }

    public void removeConfigFetchLister(ICommandCallback<Boolean> listener){

        mConfigFetchListeners.remove(listener);
    }

    /**
     * Notifies all the SDK mode change listeners
     *
     */
    private void notifySdkModeChanged(boolean isSDKEnabled){

        // Listeners get onSuccess(true) or onFailure with a GENERIC_ERROR. onSuccess is never
        // called with false.
        if (isSDKEnabled){

            Logger.i(LOG_TAG, "BELSARIO SDK ENABLED. Notifying all listeners.");
            for (ICommandCallback<Boolean> listener : mConfigFetchListeners) {
                listener.onSuccess(isSDKEnabled);
            }
        }
        else{

            Logger.w(LOG_TAG, "BELSARIO SDK DISABLED. Notifying all listeners.");
            for (ICommandCallback<Boolean> listener : mConfigFetchListeners) {
                listener.onFailure(BelsarioError.newError("GENERIC_ERROR", "SDK Mode disabled"));
            }
        }

        // The broadcast carries no extras, so receivers must call isSDKActive to learn the new
        // mode. mContext is set in init before any path that reaches here.
        LocalBroadcastManager
                .getInstance(mContext)
                .sendBroadcast(new Intent("tv.belsario.action.SDK_MODE_CHANGED"));
    }

    // ----------------------------------------------------------------------
    // Custom metrics attributes
    // ----------------------------------------------------------------------

    /**
     * Service call for users to set the custom attributes that should be sent with each analytics event
     *
     * @param customAttributes custom metric attributes to be added to analytics events
     */
    public void setCustomMetricsAttributes(JSONObject customAttributes) {
        AppSessionModel.getInstance().setCustomAttributes(customAttributes);
    }

    /**
     * Service call for users to add to the existing custom attributes that should be sent with each analytics event
     *
     * @param customAttributes custom metric attributes to be added to analytics events
     */
    public void addCustomEventAttributes(JSONObject customAttributes) {
        AppSessionModel.getInstance().addCustomAttributes(customAttributes);
    }

    /**
     * API for users to access analytics manager
     *
     * @return BelsarioAnalyticsManager - Dedicated singleton instance to the analytics manager
     */
    public BelsarioAnalyticsManager getAnalyticsManager() { return mBelsarioAnalyticsManager; }

    // ----------------------------------------------------------------------
    // Cast Icon Proxy
    // ----------------------------------------------------------------------
    private CastIconProxy mCastIconProxy;
    /**
     * Service call for users to access cast icon proxy
     *
     * @return CastIconProxy - Dedicated singleton instance to the cast icon proxy
     */
    @Deprecated
    public CastIconProxy getCastIconProxy() {
        return mCastIconProxy;
    }

    // ----------------------------------------------------------------------
    // Private methods
    // ----------------------------------------------------------------------

    private void setInitLogLevel() {

        // A VERBOSE level set before init is kept. Any other level, including INFO from
        // enableLogging, is switched to NONE, so enableLogging only has effect when called after
        // init.
        if (Logger.getLogLevel() != Logger.TYPE.VERBOSE) {
            disableLogging();
        }
    }

    /**
     * Disables logging
     */
    public void disableLogging() {

        Logger.setLogLevel(Logger.TYPE.NONE);
    }

    /**
     * Enables logging
     */
    public void enableLogging() {

        Logger.setLogLevel(Logger.TYPE.INFO);
    }

    /**
     * Enables verbose logging
     */
    public void enableVerboseLogging() {

        Logger.setLogLevel(Logger.TYPE.VERBOSE);
    }


    /**
     * This replaces the context used for the SDK mode broadcast in notifySdkModeChanged.
     */
    public void setContext(Context c) {
        mContext = c;
    }

    /**
     * Enables UI test mode.
     */
    public void enableUiTesting() {
        mIsInTestMode = true;
    }

    public void disableUiTesting() {
        mIsInTestMode = false;
    }

    public boolean isInTestMode() {

        return mIsInTestMode;
    }

    public void shouldUseCloudConfigForAllowedDevicesFilter(boolean shouldUseCloudConfig) {

        mShouldUseCloudConfigForAllowedDevicesFilter = shouldUseCloudConfig;
    }

    public boolean shouldUseCloudConfigForAllowedDevicesFilter() {

        return mShouldUseCloudConfigForAllowedDevicesFilter;
    }

    public void setTheme(@StyleRes int theme) {

        mTheme = theme;
    }

    @StyleRes
    int getTheme() {

        return mTheme;
    }

    public void enableTestDevices(String... deviceIds) {

        TestScanner.getInstance().enableDevices(deviceIds);
    }

    /**
     * All inputs except the smart play options are held weakly. If a referent has been collected
     * by the time the fetch returns, the steps that need it are skipped, as the null checks below
     * show.
     */
    private static class MetadataCallback implements ICommandCallback<VideoMetadata> {

        @NonNull WeakReference<Context> contextWeakReference;
        @NonNull WeakReference<Object> appVideoWeakReference;
        @NonNull WeakReference<VideoInfo> videoInfoWeakReference;
        @NonNull WeakReference<ISmartPlayAdapter> smartPlayAdapterWeakReference;
        @NonNull SmartPlayOptions smartPlayOptions;
        @NonNull WeakReference<BelsarioRequest> requestWeakReference;
        long startPosition;

        MetadataCallback(@NonNull Context context, @NonNull Object appVideo,
                                @NonNull VideoInfo videoInfo, long position,
                                @NonNull ISmartPlayAdapter smartPlayAdapter,
                                @NonNull SmartPlayOptions smartPlayOptions,
                                @NonNull BelsarioRequest request){

            contextWeakReference = new WeakReference<>(context);
            appVideoWeakReference = new WeakReference<>(appVideo);
            videoInfoWeakReference = new WeakReference<>(videoInfo);
            startPosition = position;
            smartPlayAdapterWeakReference = new WeakReference<>(smartPlayAdapter);
            this.smartPlayOptions = smartPlayOptions;
            requestWeakReference = new WeakReference<>(request);
        }

        @Override
        public void onSuccess(VideoMetadata videoMetadata) {

            Context context = contextWeakReference.get();
            VideoInfo videoInfo = videoInfoWeakReference.get();
            BelsarioRequest belsarioRequest = requestWeakReference.get();
            ISmartPlayAdapter smartPlayAdapter = smartPlayAdapterWeakReference.get();
            Object appVideo = appVideoWeakReference.get();

            //If reconnection in progress, do not initiate smartPlay. SDK can be reconnecting to wrong state
            if (CurrentDeviceModelFactory.getInstance().isReconnectionInProgress) {
                Logger.i(LOG_TAG, "SmartPlay invoked while reconnection is in progress");
                BelsarioStatus belsarioStatus = new BelsarioStatus(6);
                MetricsAdapter.newMobileView(videoInfo, smartPlayOptions, true);
                invokePlayOnPhone(context, appVideo, smartPlayAdapter, belsarioRequest, belsarioStatus);
                return;
            }

            EntryPointManager entryPointManager = BelsarioUi.getWorkflowManager().getLastCreatedEntryPointManager();
            // smartPlay is blocked only while no session is connected and a SMART_HELP entry point
            // is started, paused or stopped. With a connected session, smartPlay proceeds over
            // smart help.
            if (null != getInstance().mBelsarioSessionManager && !getInstance().mBelsarioSessionManager.isConnected() &&
                    null != entryPointManager
                    && entryPointManager.getWorkflowState().getEntryPoint() == EntryPointManager.EntryPoint.SMART_HELP
                    && entryPointManager.isStateStartedOrPausedOrStopped()) {
                Logger.i(LOG_TAG, "SmartPlay invoked while smart help entry point is in progress");
                BelsarioStatus belsarioStatus = new BelsarioStatus(6);
                MetricsAdapter.newMobileView(videoInfo, smartPlayOptions, true);
                invokePlayOnPhone(context, appVideo, smartPlayAdapter, belsarioRequest, belsarioStatus);
                return;
            }

            // If the context or videoInfo has been collected, nothing happens, and no playback on
            // the phone is started either.
            if (null != context && null != videoInfo) {

                videoInfo.setMetadata(videoMetadata);

                // The requested video and start position are recorded before the workflow starts,
                // so the workflow can read them.
                CurrentVideoModel.getInstance().setRequestedVideo(videoInfo, startPosition);

                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    BelsarioUi.getWorkflowManager().getEntryPointManager().smartPlay(activity, belsarioRequest, smartPlayOptions);
                } else {
                    Logger.w(LOG_TAG, "SmartPlay not invoked as context is not an instance of Activity");
                }
            }
        }

        @Override
        public void onFailure(BelsarioError error) {

            Context context = contextWeakReference.get();
            Object appVideo = appVideoWeakReference.get();
            VideoInfo videoInfo = videoInfoWeakReference.get();
            ISmartPlayAdapter smartPlayAdapter = smartPlayAdapterWeakReference.get();
            BelsarioRequest belsarioRequest = requestWeakReference.get();

            Logger.d(
                    LOG_TAG,
                    String.format(
                            "Got error while trying to " +
                                    "fetch metadata for %s. " +
                                    "Failing over to playing on phone.",
                            videoInfo
                    )
            );

            // The metadata failure is passed to the same fallback that the blocked paths in
            // onSuccess use.
            invokePlayOnPhone(context, appVideo, smartPlayAdapter, belsarioRequest, new BelsarioStatus(3));

        }

        /**
         * The request callback takes priority. Otherwise the adapter plays with autoplay on, at
         * the stored start position. If neither is available, nothing is played.
         */
        private void invokePlayOnPhone(Context context, Object appVideo, ISmartPlayAdapter smartPlayAdapter, BelsarioRequest belsarioRequest, BelsarioStatus belsarioStatus){

            if (null != belsarioRequest && null != belsarioRequest.getCallback()) {
                BelsarioContext.getInstance().playVideoOnPhone(belsarioRequest, belsarioStatus);
            }
            else if (null != context && null != appVideo && null != smartPlayAdapter){
                BelsarioContext.getInstance().playVideoOnPhone(context, appVideo, startPosition, true);
            }
        }
    }
}
