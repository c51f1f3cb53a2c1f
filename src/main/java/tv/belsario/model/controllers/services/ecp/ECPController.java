/*
 * Drives a TV device over ECP by turning high-level requests into HTTP calls against the control
 * URL of one SSDP service instance. Device info, app queries, app launch and app-store launch are
 * each handed to a Command subclass with its own retry count and timeout, while key presses are
 * posted directly from here. The app id and service instance given to the constructor are shared
 * by every call. Install polling goes through a PollAppInstallDelegate that holds this controller
 * as its delegator. Results reach the caller only through the ICommandCallback passed to each
 * method.
 */
package tv.belsario.model.controllers.services.ecp;

import androidx.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.model.controllers.KeyCode;
import tv.belsario.model.controllers.services.common.pollappinstall.IPollAppInstallDelegator;
import tv.belsario.model.controllers.services.common.pollappinstall.PollAppInstallDelegate;
import tv.belsario.model.types.services.SSDPServiceInstance;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ECPController implements IPollAppInstallDelegator {
    private static final String LOG_TAG = ECPController.class.getSimpleName();

    //
    // Private state
    //
    private String mECPAppId;
    /**
     * Its mControlURL is the base of every URL built here and in the command classes. Paths are
     * appended by plain concatenation, so it has to end in a slash.
     */
    private SSDPServiceInstance mECPServiceInstance;
    /**
     * Created with this controller so the delegate can call back into getAppID and
     * cmdIsAppAvailable, the members this class overrides from IPollAppInstallDelegator.
     */
    private PollAppInstallDelegate mDelegate;

    //
    // ### CONSTANTS
    //
    public static final String CMD_QUERY_APPS   = "query/apps";
    public static final String CMD_LAUNCH_APP   = "launch/";
    /**
     * ECPLaunchAppStoreCommand appends the app id to this, so the contentID value is the last part
     * of the URL.
     */
    public static final String CMD_LAUNCH_CHANNEL_STORE   = "launch/11?contentID=";

    /**
     * cmdSendKey appends the mapped key name to this, for example keypress/ plus Home gives
     * keypress/Home.
     */
    public static final String CMD_KEY_PRESS = "keypress/";
    public static final String CMD_KEY_PRESS_HOME = "keypress/home";
    public static final String CMD_KEY_PRESS_SELECT = "keypress/select";
    public static final String CMD_KEY_PRESS_KEYBOARD_KEY = "keypress/Lit_z";

    // mapping between keycodes and their string equivalents supported by the ECP protocol
    @VisibleForTesting
    public HashMap<KeyCode, String> code2StringMap;

    public ECPController(String appId, SSDPServiceInstance ecp) {
        mECPAppId = appId;
        mECPServiceInstance = ecp;
        mDelegate = new PollAppInstallDelegate(this);
        // Filled once below. A KeyCode with no entry makes cmdSendKey(KeyCode) do nothing at all.
        code2StringMap = new HashMap<>();

        // mappings
        code2StringMap.put(KeyCode.KEY_CODE_HOME, "Home");
        code2StringMap.put(KeyCode.KEY_CODE_REV, "Rev");
        code2StringMap.put(KeyCode.KEY_CODE_FWD, "Fwd");
        code2StringMap.put(KeyCode.KEY_CODE_PLAY, "Play");
        code2StringMap.put(KeyCode.KEY_CODE_SELECT, "Select");
        code2StringMap.put(KeyCode.KEY_CODE_LEFT, "Left");
        code2StringMap.put(KeyCode.KEY_CODE_RIGHT, "Right");
        code2StringMap.put(KeyCode.KEY_CODE_DOWN, "Down");
        code2StringMap.put(KeyCode.KEY_CODE_UP, "Up");
        code2StringMap.put(KeyCode.KEY_CODE_BACK, "Back");
        code2StringMap.put(KeyCode.KEY_CODE_INSTANT_REPLAY, "InstantReplay");
        code2StringMap.put(KeyCode.KEY_CODE_INFO, "Info");
        code2StringMap.put(KeyCode.KEY_CODE_BACKSPACE, "Backspace");
        code2StringMap.put(KeyCode.KEY_CODE_SEARCH, "Search");
        code2StringMap.put(KeyCode.KEY_CODE_ENTER, "Enter");
        code2StringMap.put(KeyCode.KEY_CODE_LITERAL, "Lit_*");
        code2StringMap.put(KeyCode.KEY_CODE_0, "Lit_0");
        code2StringMap.put(KeyCode.KEY_CODE_1, "Lit_1");
        code2StringMap.put(KeyCode.KEY_CODE_2, "Lit_2");
        code2StringMap.put(KeyCode.KEY_CODE_3, "Lit_3");
        code2StringMap.put(KeyCode.KEY_CODE_4, "Lit_4");
        code2StringMap.put(KeyCode.KEY_CODE_5, "Lit_5");
        code2StringMap.put(KeyCode.KEY_CODE_6, "Lit_6");
        code2StringMap.put(KeyCode.KEY_CODE_7, "Lit_7");
        code2StringMap.put(KeyCode.KEY_CODE_8, "Lit_8");
        code2StringMap.put(KeyCode.KEY_CODE_9, "Lit_9");
    }

    //
    // ### Device Info
    //
    public void queryDeviceInfo(ICommandCallback<Boolean> commandCallback) {
        // Two retries and the Command default timeout. The device-info parser writes any serial
        // number, MAC address, network name or advertising id found in the response into the
        // shared service instance, so callers read those values from there after success.
        new ECPDeviceInfoCommand(mECPServiceInstance).setRetries(2).execute(commandCallback);
    }


    //
    // ### App Availability (without install)
    //
    @Override
    public void cmdIsAppAvailable(ICommandCallback<Boolean> commandCallback) {
        Logger.v(LOG_TAG, "cmdIsAppAvailable invoked");
        // Six retries with a 60000 ms timeout. The callback gets true or false for whether the app
        // id appears in the device's app list, and gets a failure only when the request fails or a
        // needed argument is null.
        new ECPQueryAppsCommand(mECPServiceInstance, mECPAppId).setRetries(6).setTimeout(60000L).execute(commandCallback);
    }


    //
    // ### App Install polling
    //
    @Override
    public String getAppID() {
        return mECPAppId;
    }

    public void cmdPollAppInstalled(ICommandCallback<Boolean> commandCallback) {
        // Polling is carried out by the delegate built in the constructor, which was given this
        // controller.
        mDelegate.cmdPollAppInstalled(commandCallback);
    }

    //
    // ### App Launch
    //
    public void cmdLaunchApp(final Map<String, String> launchParams, final ICommandCallback<Boolean> commandCallback) {
        Logger.v(LOG_TAG, "cmdLaunchApp invoked");
        final String mControlURL = mECPServiceInstance.mControlURL;
        // Twenty retries, more than any other command here, with a 60000 ms timeout; launchParams
        // are passed on unchanged as the POST parameters.
        new ECPLaunchAppCommand(mECPAppId, mControlURL, launchParams).setRetries(20).setTimeout(60000L).execute(commandCallback);
    }

    //
    // ### Typical POST commands
    //

    public void cmdLaunchAppStore(ICommandCallback<Boolean> commandCallback) {
        Logger.v(LOG_TAG, "cmdLaunchAppStore invoked");
        final String mControlURL = mECPServiceInstance.mControlURL;
        new ECPLaunchAppStoreCommand(mECPAppId, mControlURL).setRetries(6).setTimeout(60000L).execute(commandCallback);
    }

    public void cmdSendKey(KeyCode keyCode, ICommandCallback<Boolean> commandCallback) {
        // An unmapped code gives null here, and the method then returns without sending a request
        // or calling the callback, so a caller waiting on it gets no result.
        final String key = code2StringMap.get(keyCode);
        // non-null check
        if(null != key) {
            cmdSendKey(key, commandCallback);
        }
    }

    public void cmdSendKey(final String key, final ICommandCallback<Boolean> commandCallback) {
        Logger.v(LOG_TAG, "sendKey with key = " + key);
        // Plain concatenation, so the key Back yields the control URL followed directly by
        // keypress/Back.
        String url = mECPServiceInstance.mControlURL + CMD_KEY_PRESS + key;

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

            // Only status 200 gives true. Any other code that reaches onSuccess, such as 204,
            // gives onSuccess(false) rather than a failure, unlike the launch commands, which
            // accept the whole 2xx range. A null callback is allowed and simply gets nothing.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // NOTE : If we reach here it means the basic command was delivered to receiver

                // Check the status code to see if the command was successful
                if (statusCode == 200) {
                    if(null != commandCallback) {
                        commandCallback.onSuccess(true);
                    }
                } else {
                    // Non-200 responses are still reported as success, with a false result
                    if(null != commandCallback) {
                        commandCallback.onSuccess(false);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable e) {
                // NOTE : If we reach here it means we cannot send commands to receiver
                // (Bad service instance or unroutable)
                if(null != commandCallback) {
                    // The error text is the exception's localized message when there is one,
                    // otherwise a fixed fallback string.
                    commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", null != e ? e.getLocalizedMessage() : "Unknown ECP error launching app store"));
                }
            }
        };

        // POST request with NULL body
        AsyncHttp.getInstance().post(url, null, responseHandler);
    }

    /**
     * Uses the same key-press path as cmdSendKey(String), so the request goes to the control URL
     * followed by keypress/Lit_z, the same path as CMD_KEY_PRESS_KEYBOARD_KEY.
     */
    public void cmdWakeUp(ICommandCallback<Boolean> commandCallback) {
        // Wakes the device by sending a literal key press
        cmdSendKey("Lit_z", commandCallback);
    }

}
