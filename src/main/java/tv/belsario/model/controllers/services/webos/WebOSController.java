/*
 * Drives one discovered webOS TV over its WebSocket control API. The constructor derives a secure
 * preferred endpoint (wss on 3001) and a plain fallback (ws on 3000) from the device's internal IP
 * and gives both to a shared WSProcessor. Most methods queue a single command object on it that
 * reports through the caller's callback. App-store launch and foreground polling instead run as
 * self-executing commands given the processor. Key presses first fetch a mouse socket path,
 * rewrite it into preferred and fallback URIs, and send one key through a fresh
 * WebOSMouseController.
 */
package tv.belsario.model.controllers.services.webos;

import androidx.annotation.NonNull;

import java.net.URI;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.controllers.services.common.pollappinstall.IPollAppInstallDelegator;
import tv.belsario.model.controllers.services.common.pollappinstall.PollAppInstallDelegate;
import tv.belsario.model.controllers.services.common.wsprocessor.WSProcessor;
import tv.belsario.model.controllers.services.common.wsprocessor.WebSocketMetricsListener;
import tv.belsario.model.controllers.services.webos.commands.CheckPairingCommand;
import tv.belsario.model.controllers.services.webos.commands.ConfirmPairingCommand;
import tv.belsario.model.controllers.services.webos.commands.GetAppAvailabilityCommand;
import tv.belsario.model.controllers.services.webos.commands.GetDeviceInfoCommand;
import tv.belsario.model.controllers.services.webos.commands.GetForegroundAppCommand;
import tv.belsario.model.controllers.services.webos.commands.LaunchAppCommand;
import tv.belsario.model.controllers.services.webos.commands.LaunchWebAppCommand;
import tv.belsario.model.controllers.services.webos.commands.MouseSocketCommand;
import tv.belsario.model.controllers.services.webos.commands.ReconfirmPairingWithoutPromptCommand;
import tv.belsario.model.controllers.services.webos.commands.nonws.CheckAppStoreInForegroundCommand;
import tv.belsario.model.controllers.services.webos.commands.nonws.LaunchAppStoreCommand;
import tv.belsario.model.session.BelsarioStorage;
import tv.belsario.model.types.services.SSDPServiceInstance;
import tv.belsario.sdkutils.CertificateUtils;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ExponentialRetriesCommand;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * <p>WebOS Controller class to manage WebSocket connection and send commands</p>
 */
public class WebOSController implements IPollAppInstallDelegator {

    public static final String LOG_TAG = WebOSController.class.getSimpleName();

    public static final String SCHEME_WSS = "wss";
    public static final String SCHEME_WS = "ws";
    public static final String WEBOS_SERVICE_PORT = "3000";

    public static final String WEBOS_SSL_SERVICE_PORT = "3001";
    /**
     * Matches a dotted IPv4 address whose four parts are each 0 to 255; used to find where to
     * insert a port in a URL that lacks one.
     */
    private static String IPADDRESS_PATTERN =
            "(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)";

    private ScreenDeviceConfig mScreenDeviceConfig;
    /**
     * App store id from the screen device config, used as the target of launch, availability and
     * running checks.
     */
    private String mWebOSAppID;
    private SSDPServiceInstance mWebOSServiceInstance;
    private PollAppInstallDelegate mDelegate;
    private WSProcessor mWSProcessor;
    /**
     * These four are fixed by the constructor (wss:3001 preferred, ws:3000 fallback) and reused
     * for mouse socket URIs, so both kinds of socket try the same scheme order.
     */
    private final String preferredScheme;
    private final String preferredPort;
    private final String fallbackScheme;
    private final String fallbackPort;
    /**
     * Kept so mouse controllers created later for key presses report to the same listener; null
     * until setListener is called.
     */
    private WebSocketMetricsListener wsMetricsListener;

    public WebOSController(ScreenDeviceConfig screenDeviceConfig,
                           SSDPServiceInstance webOSServiceInstance) {

        this.mScreenDeviceConfig = screenDeviceConfig;
        this.mWebOSAppID = screenDeviceConfig.mAppStoreId;
        this.mWebOSServiceInstance = webOSServiceInstance;
        this.preferredScheme = SCHEME_WSS;
        this.preferredPort = WEBOS_SSL_SERVICE_PORT;
        this.fallbackScheme = SCHEME_WS;
        this.fallbackPort = WEBOS_SERVICE_PORT;
        URI preferredUri = buildWebSocketUri(preferredScheme, preferredPort);
        URI fallbackUri = buildWebSocketUri(fallbackScheme, fallbackPort);
        this.mWSProcessor = new WSProcessor(preferredUri, fallbackUri);
        mWSProcessor.setTrustManagers(CertificateUtils.INSTANCE.getDefaultTrustManagers());

        // The delegate is given this controller through the IPollAppInstallDelegator interface,
        // whose cmdIsAppAvailable and getAppID are implemented below.
        this.mDelegate = new PollAppInstallDelegate(this);

        Logger.v(LOG_TAG, "WebOsServiceInstance = " + this.mWebOSServiceInstance.toLongString());

    }

    public void getDeviceInfo(final ICommandCallback<JSONObject> commandCallback) {

        GetDeviceInfoCommand cmd = new GetDeviceInfoCommand(commandCallback);
        mWSProcessor.addCommand(cmd);
    }

    /**
     * Reuses the client key stored for this device's unique id to pair again without a prompt on
     * the TV. When the key is null, empty or "NONE" in any case, no command is queued and the
     * callback is never invoked.
     */
    public void reconfirmPairingWithoutPrompt(final ICommandCallback<Boolean> commandCallback) {
        String clientKey = BelsarioStorage.getWebOSPinKey(mWebOSServiceInstance.mBelsarioUniqueID);
        Logger.v(LOG_TAG, "Reconfirm pairing - client key " + clientKey);

        if (((null != clientKey) && (!clientKey.isEmpty())) &&
                (!clientKey.equalsIgnoreCase("NONE"))) {
            ReconfirmPairingWithoutPromptCommand cmd = new ReconfirmPairingWithoutPromptCommand(commandCallback);
            cmd.clientKey = clientKey;
            mWSProcessor.addCommand(cmd);
        }
    }

    public void cmdCheckPairingKey(final ICommandCallback<Boolean> commandCallback) {
        CheckPairingCommand cmd = new CheckPairingCommand(commandCallback);
        cmd.setServiceID(mWebOSServiceInstance.mBelsarioUniqueID);
        mWSProcessor.addCommand(cmd);
    }

    /**
     * Unlike reconfirmPairingWithoutPrompt, the client key comes from the caller rather than from
     * BelsarioStorage; both pairing commands here carry the device's unique id.
     */
    public void cmdConfirmPairingKey(final String clientKey, final ICommandCallback<Boolean> commandCallback) {
        ConfirmPairingCommand cmd = new ConfirmPairingCommand(clientKey, commandCallback);
        cmd.setServiceID(mWebOSServiceInstance.mBelsarioUniqueID);
        mWSProcessor.addCommand(cmd);
    }

    /**
     * Chains three steps: launch the app store, poll until it is in the foreground, then wait
     * before reporting success. A failure at either of the first two steps is forwarded unchanged
     * and stops the chain.
     */
    public void cmdLaunchAppStoreAndWaitForRunning(final ICommandCallback<Boolean> commandCallback) {

        cmdLaunchAppStore(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {

                cmdPollAppStoreRunning(new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {

                        // The wait comes from
                        // controllerInfo.postAppStoreLaunchWaitTimeInMilliseconds in the device
                        // config, or 4000 when absent, and success is posted through
                        // AsyncManager.runOnUIDelayed after that delay.
                        long waitTime = JSONReader.getInteger(mScreenDeviceConfig.mJson, "controllerInfo.postAppStoreLaunchWaitTimeInMilliseconds", 4000);
                        Logger.v(LOG_TAG, "Delaying success for time (msecs) = " + waitTime);
                        AsyncManager.runOnUIDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.v(LOG_TAG, "Calling launch app store success");
                                commandCallback.onSuccess(aBoolean);
                            }
                        }, waitTime);

                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        commandCallback.onFailure(error);
                    }
                });
            }

            @Override
            public void onFailure(BelsarioError error) {
                commandCallback.onFailure(error);
            }
        });
    }

    public void cmdLaunchAppStore(final ICommandCallback<Boolean> commandCallback) {

        Logger.v(LOG_TAG, "Launching app store");

        LaunchAppStoreCommand cmd = new LaunchAppStoreCommand(mWSProcessor, mWebOSAppID);
        // Three retries and a timeout of 30000 are set before the command runs itself against the
        // processor, rather than being queued with addCommand.
        cmd.setRetries(3).setTimeout(30000);
        cmd.execute(commandCallback);
    }

    private void cmdPollAppStoreRunning(final ICommandCallback<Boolean> commandCallback) {

        Logger.v(LOG_TAG, "Polling for app store in foreground");

        CheckAppStoreInForegroundCommand checkAppStoreInForegroundCmd =
                new CheckAppStoreInForegroundCommand(mWSProcessor);

        // The foreground check is wrapped so it is repeated up to 45 times, with a delay
        // multiplier of 1 and a timeout of 30000; the caller gets the wrapper's final result.
        ExponentialRetriesCommand exponentialRetriesCmd =
                new ExponentialRetriesCommand(checkAppStoreInForegroundCmd);
        exponentialRetriesCmd.setRetryDelayMultiplier(1);
        exponentialRetriesCmd.setTimeout(30000);
        exponentialRetriesCmd.setRetries(45);
        exponentialRetriesCmd.execute(commandCallback);
    }

    public void cmdConfirmAppInstall(final ICommandCallback<Boolean> commandCallback) {

        Logger.v(LOG_TAG, "Confirming app install");
        // Confirming an install is a key sequence: the "0" wake-up key, then ENTER, with ENTER's
        // outcome reported. A wake-up failure does not stop ENTER.
        cmdWakeUp(true, commandCallback);

    }

    @Override
    public void cmdIsAppAvailable(final ICommandCallback<Boolean> commandCallback) {
        GetAppAvailabilityCommand cmd = new GetAppAvailabilityCommand(mWebOSAppID, commandCallback);
        mWSProcessor.addCommand(cmd);
    }

    @Override
    public String getAppID() {
        return mWebOSAppID;
    }

    /**
     * The polling itself is done by PollAppInstallDelegate; this only forwards the callback.
     */
    public void cmdPollAppInstalled(final ICommandCallback<Boolean> commandCallback) {
        Logger.v(LOG_TAG, "Polling for app install success");
        mDelegate.cmdPollAppInstalled(commandCallback);
    }

    /**
     * Launches the app store id with the given runtime parameters; cmdLaunchWebApp below does the
     * same through LaunchWebAppCommand.
     */
    public void cmdLaunchApp(HashMap<String, String> runtimeParams, final ICommandCallback<Boolean> commandCallback) {
        Logger.v(LOG_TAG, "Invoking CommandLaunchApp ...");

        LaunchAppCommand cmd = new LaunchAppCommand(mWebOSAppID, runtimeParams, commandCallback);
        mWSProcessor.addCommand(cmd);
    }

    public void cmdLaunchWebApp(HashMap<String, String> runtimeParams, final ICommandCallback<Boolean> commandCallback) {
        Logger.v(LOG_TAG, "Invoking CommandLaunchWebApp ...");

        LaunchWebAppCommand cmd = new LaunchWebAppCommand(mWebOSAppID, runtimeParams, commandCallback);
        mWSProcessor.addCommand(cmd);
    }

    public void cmdIsWebAppRunning(final ICommandCallback<Boolean> commandCallback) {

        // TODO:
        // Should this be abstracted into the controller in case we
        // want to use a different web player id on a platform
        // instead of com.lgsmartplatform.redirect.clasptvlg?
        cmdIsAppRunning("com.lgsmartplatform.redirect.clasptvlg", commandCallback);

    }


    /**
     * The same check as cmdIsAppRunning, for this controller's own app store id.
     */
    public void cmdIsThisAppRunning(final ICommandCallback<Boolean> commandCallback) {

        cmdIsAppRunning(mWebOSAppID, commandCallback);

    }


    /**
     * Asks the TV for its foreground app id and reports true only when it equals appID, ignoring
     * case. A null id or "NONE" yields false. Query errors go to onFailure unchanged, a null error
     * included.
     */
    public void cmdIsAppRunning(final String appID, final ICommandCallback<Boolean> commandCallback) {

        GetForegroundAppCommand cmd = new GetForegroundAppCommand(new ICommandCallback<String>() {
            @Override
            public void onSuccess(String foregroundAppId) {

                if ((null != foregroundAppId) && (!foregroundAppId.equalsIgnoreCase("NONE"))) {
                    if (foregroundAppId.equalsIgnoreCase(appID)) {
                        Logger.d(LOG_TAG, "App is running with id = " + appID);
                        commandCallback.onSuccess(true);
                        return;
                    }
                }

                Logger.d(LOG_TAG, "App is not running with id = " + appID);
                commandCallback.onSuccess(false);
            }

            @Override
            public void onFailure(BelsarioError error) {

                // A null error only changes the log text; the null itself is still forwarded.
                String errStr = null != error ? error.getLocalizedMessage() : "Unknown error";

                Logger.e(LOG_TAG, "Failed to verify running state of the app = " + appID + " error = " + errStr);
                commandCallback.onFailure(error);

            }
        });
        mWSProcessor.addCommand(cmd);

    }

    private void cmdWakeUp(final boolean pressEnterAfterWakeUp, final ICommandCallback<Boolean> commandCallback) {

        cmdWakeUp("0", pressEnterAfterWakeUp, commandCallback);
    }

    /**
     * When pressEnterAfterWakeUp is true, ENTER is sent whether the wake-up key succeeded or
     * failed, and the caller gets ENTER's result. A wake-up failure is then not reported. When
     * pressEnterAfterWakeUp is false, the wake-up result is passed straight through. A null
     * callback is allowed.
     */
    public void cmdWakeUp(final String wakeUpKey, final boolean pressEnterAfterWakeUp, final ICommandCallback<Boolean> commandCallback) {
        Logger.v(LOG_TAG, "Invoking WAKEUP ...");

        // Each key goes out on its own mouse socket connection, so the wake-up key and ENTER use
        // two separate WebOSMouseController instances.
        cmdSendKeyWithMouseController(wakeUpKey, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (pressEnterAfterWakeUp) {
                    Logger.v(LOG_TAG, "WAKEUP onSuccess()");

                    Logger.v(LOG_TAG, "Invoking ENTER ...");
                    cmdSendKeyWithMouseController("ENTER", new ICommandCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            Logger.v(LOG_TAG, "ENTER onSuccess()");
                            if (null != commandCallback)
                                commandCallback.onSuccess(aBoolean);
                        }

                        @Override
                        public void onFailure(BelsarioError error) {
                            Logger.v(LOG_TAG, "ENTER onFailure()");
                            if (null != commandCallback)
                                commandCallback.onFailure(error);
                        }
                    });
                } else {
                    if (null != commandCallback)
                        commandCallback.onSuccess(aBoolean);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                if (pressEnterAfterWakeUp) {
                    Logger.v(LOG_TAG, "WAKEUP onFailure()");

                    Logger.v(LOG_TAG, "Invoking ENTER ...");
                    cmdSendKeyWithMouseController("ENTER", new ICommandCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            Logger.v(LOG_TAG, "ENTER onSuccess()");
                            if (null != commandCallback)
                                commandCallback.onSuccess(aBoolean);
                        }

                        @Override
                        public void onFailure(BelsarioError error) {
                            Logger.v(LOG_TAG, "ENTER onFailure()");
                            if (null != commandCallback)
                                commandCallback.onFailure(error);
                        }
                    });
                } else {
                    if (null != commandCallback)
                        commandCallback.onFailure(error);
                }
            }
        });
    }

    /**
     * Sends one key in two stages: a MouseSocketCommand on the main connection returns the socket
     * path, then a new WebOSMouseController connects to that path and sends the key. A null path
     * becomes a GENERIC_ERROR failure, and a null commandCallback is tolerated at every step.
     */
    private void cmdSendKeyWithMouseController(final String key, final ICommandCallback<Boolean> commandCallback) {

        cmdGetMouseSocket(new ICommandCallback<String>() {
            @Override
            public void onSuccess(String socketPath) {

                if (null != socketPath) {
                    Logger.v(LOG_TAG, "Successfully got mouse socket path " + socketPath);

                    // Both URIs come from the same path with the controller's scheme order, so the
                    // mouse socket tries wss:3001 first and ws:3000 second, like the main
                    // connection.
                    URI preferredUri = buildWebSocketUri(socketPath, preferredScheme, preferredPort);
                    URI fallbackUri = buildWebSocketUri(socketPath, fallbackScheme, fallbackPort);
                    WebOSMouseController mouseController = new WebOSMouseController(preferredUri, fallbackUri);
                    mouseController.setTrustManagers(CertificateUtils.INSTANCE.getDefaultTrustManagers());
                    // Null when setListener was never called; the mouse controller then skips
                    // failure metrics.
                    mouseController.setListener(wsMetricsListener);

                    Logger.v(LOG_TAG, "Sending key=" + key);
                    mouseController.cmdSendKey(key, new ICommandCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            Logger.v(LOG_TAG, "cmdSendKeyWithMouseController:sendKey onSuccess() " + aBoolean);
                            if (null != commandCallback)
                                commandCallback.onSuccess(aBoolean);
                        }

                        @Override
                        public void onFailure(BelsarioError error) {
                            Logger.v(LOG_TAG, "cmdSendKeyWithMouseController:sendKey onFailure()");
                            if (null != commandCallback)
                                commandCallback.onFailure(error);
                        }
                    });
                } else {
                    Logger.v(LOG_TAG, "cmdSendKeyWithMouseController:cmdGetMouseSocket null socket");
                    if (null != commandCallback)
                        commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Null mouse socket"));
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(LOG_TAG, "cmdSendKeyWithMouseController:cmdGetMouseSocket onFailure()");
                if (null != commandCallback)
                    commandCallback.onFailure(error);
            }
        });
    }

    public void cmdGetMouseSocket(final ICommandCallback<String> commandCallback) {
        MouseSocketCommand cmd = new MouseSocketCommand(commandCallback);
        mWSProcessor.addCommand(cmd);
    }

    /**
     * The listener goes to the main processor now and is stored for mouse controllers created by
     * later key presses.
     */
    public void setListener(@NonNull WebSocketMetricsListener wsMetricsListener) {
        this.wsMetricsListener = wsMetricsListener;
        mWSProcessor.setListener(wsMetricsListener);
    }

    private URI buildWebSocketUri(@NonNull String scheme, @NonNull String port) {
        return URI.create(scheme + "://" +
                mWebOSServiceInstance.mInternalIP + ":" +
                port);
    }

    private URI buildWebSocketUri(@NonNull String originalUri, @NonNull String scheme, @NonNull String port) {
        String finalUrl = originalUri;

        if (originalUri.contains(SCHEME_WSS) && SCHEME_WS.equals(scheme)) {
            finalUrl = finalUrl.replace(SCHEME_WSS, SCHEME_WS);

        } else if (!originalUri.contains(SCHEME_WSS) && originalUri.contains(SCHEME_WS) &&
                SCHEME_WSS.equals(scheme)) {
            finalUrl = finalUrl.replace(SCHEME_WS, SCHEME_WSS);
        }

        // Either known port is replaced by the requested one. With 3000, the first replacement
        // turns 3001 into 3000 and the second leaves it. With 3001, the second turns 3000 into
        // 3001.
        finalUrl = finalUrl.replace(WEBOS_SSL_SERVICE_PORT, port);
        finalUrl = finalUrl.replace(WEBOS_SERVICE_PORT, port);

        // If the url does not contain port specified, the url will become valid after adding
        // port in it
        if (!finalUrl.contains(WEBOS_SERVICE_PORT) && !finalUrl.contains(WEBOS_SSL_SERVICE_PORT)) {
            finalUrl = addWebSocketPort(finalUrl, port);
        }

        Logger.v(LOG_TAG, "Built URL = " + finalUrl);

        return URI.create(finalUrl);
    }

    public static String addWebSocketPort(String url, String port) {

        Pattern ipAddressPattern = Pattern.compile(IPADDRESS_PATTERN);
        Matcher matcher = ipAddressPattern.matcher(url);

        String finalUrl = url;
        if (matcher.find()) {
            String ip_address = matcher.group();
            Logger.v(LOG_TAG, "Given URL = " + url + ", matched ip = " + ip_address);
            finalUrl = finalUrl.replaceAll(ip_address, ip_address + ":" + port);
        }
        Logger.v(LOG_TAG, "Final URL = " + finalUrl);

        return finalUrl;
    }

    /**
     * Reflects only the main WebSocket processor, not any mouse socket.
     */
    public boolean isConnected() {
        return mWSProcessor.isConnected();
    }
}
