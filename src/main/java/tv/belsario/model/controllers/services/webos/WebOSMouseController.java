/*
 * Sends a single remote-control key over a webOS mouse socket, holding at most one pending command
 * made of a type, a key name and a callback. cmdSendKey stores the command and connects. Once the
 * socket opens, the key is written as a text frame and the callback gets success right after the
 * send, without waiting for a reply. A failed or dropped connection is retried once on the
 * fallback URI; after that the pending command fails, and the next attempt starts again from the
 * preferred URI. Connecting through the fallback makes it the preferred URI from then on.
 */
package tv.belsario.model.controllers.services.webos;

import androidx.annotation.NonNull;

import java.net.URI;

import javax.net.ssl.TrustManager;

import tv.belsario.metrics.MetricsProperties;
import tv.belsario.model.controllers.services.common.wsprocessor.WebSocketMetricsListener;
import tv.belsario.utils.Async.AsyncWebSocket;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Controller to send commands via mouse socket
 */
public class WebOSMouseController {

    public static final String LOG_TAG = WebOSMouseController.class.getSimpleName();

    private static final String KEY_ENTER = "ENTER";
    static final String KEY_DASH = "DASH";
    private URI preferredUri;
    private URI fallbackUri;
    /**
     * Moves to fallbackUri for one retry and is reset to preferredUri after a final failure.
     */
    private URI currentUri;
    private AsyncWebSocket mAsyncWebSocket;
    private WebSocketMetricsListener wsMetricsListener;
    private TrustManager[] trustManagers;
    /**
     * Once true, wsConnect skips connecting and sends on the existing socket; only a final
     * disconnect or error sets it back to false.
     */
    private boolean mIsConnected = false;

    /**
     * The single pending command; clearCommand resets the type and callback but leaves mKey.
     */
    private CommandType mCommandType;
    private String mKey;
    private ICommandCallback<Boolean> mCommandCallback;

    private enum CommandType {
        SEND_KEY,
        NONE
    }

    public WebOSMouseController(URI preferredUri, URI fallbackUri) {
        this.preferredUri = preferredUri;
        this.fallbackUri = fallbackUri;
        // Always first try to connect using preferred uri
        this.currentUri = this.preferredUri;
    }

    public void cmdSendEnter(final ICommandCallback<Boolean> commandCallback) {
        cmdSendKey(KEY_ENTER, commandCallback);
    }

    /**
     * A second call before the first completes replaces the pending command, so the earlier
     * callback is dropped; the warning only logs it.
     */
    void cmdSendKey(final String key, final ICommandCallback<Boolean> commandCallback) {

        if (null != mCommandCallback) {
            Logger.w(LOG_TAG, "Rewriting an existing command callback --- should not happen!");
        }

        mCommandType = CommandType.SEND_KEY;
        mCommandCallback = commandCallback;
        mKey = key;

        wsConnect();
    }

    private void clearCommand() {
        mCommandType = CommandType.NONE;
        mCommandCallback = null;
    }

    private void wsConnect() {

        if (mIsConnected) {
            onWSConnect();
            return;
        }

        if (null == currentUri) {
            Logger.w(LOG_TAG, "currentUri is null, cannot connect to WebSocket");
            return;
        }

        Logger.v(LOG_TAG, "Connecting to WebSocket address = " + currentUri);

        mAsyncWebSocket = new AsyncWebSocket(currentUri, new AsyncWebSocket.Listener() {
            @Override
            public void onConnect() {
                Logger.v(LOG_TAG, "Websocket connection success to " + currentUri);
                mIsConnected = true;
                // Reference comparison suffices because currentUri is only ever assigned from
                // preferredUri or fallbackUri.
                if (currentUri == fallbackUri) {
                    // If the actual URL is same as that of fallback uri, then replace
                    // preferredUri with fallback one
                    preferredUri = fallbackUri;
                }
                // With the fallback cleared after one successful connection, a later failure is
                // reported at once instead of retried.
                fallbackUri = null;
                onWSConnect();
            }

            @Override
            public void onMessage(String message) {
                Logger.v(LOG_TAG, "Websocket got message " + message);
                onWSMessage(message);
            }

            @Override
            public void onMessage(byte[] data) {

            }

            @Override
            public void onDisconnect(int code, String reason) {
                Logger.v(LOG_TAG, "Websocket disconnection " + currentUri + " code=" + code + " reason=" + reason);
                if (null == reason) {
                    reason = "unknown disconnection";
                }
                // Metrics are sent before mIsConnected is cleared, so a drop after a successful
                // connection is not reported as a connection failure.
                sendConnectionFailureMetrics(reason);
                if (retryWSConnectWithFallbackUri()) {
                    return;
                }
                mIsConnected = false;
                currentUri = preferredUri;
                onCommandFailure(BelsarioError.newError("GENERIC_ERROR", "Websocket disconnected: " + reason));
            }

            @Override
            public void onError(BelsarioError error) {
                Logger.v(LOG_TAG, "Websocket connection error = " + error);
                String errReason = null != error ? error.getLocalizedMessage() : "unknown error";
                sendConnectionFailureMetrics(errReason);

                if (retryWSConnectWithFallbackUri()) {
                    return;
                }
                mIsConnected = false;
                currentUri = preferredUri;
                onCommandFailure(error);
            }
        }, null);

        // Trust managers are attached only when the current URI's scheme is wss, compared
        // case-insensitively.
        if (isCurrentUriSecure()) {
            mAsyncWebSocket.setTrustManagers(this.trustManagers);
        }

        // divide wsConnect into two methods --- one to actually connect
        // and the other to handle state machines!!!
        mAsyncWebSocket.connect();
    }

    /**
     * Success is reported as soon as the frame is handed to the socket; any reply from the TV only
     * reaches onWSMessage, which logs it.
     */
    private void onWSConnect() {

        if (mCommandType == CommandType.NONE)
            return;

        if (mCommandType == CommandType.SEND_KEY) {

            sendWSKeyMessage(mKey);
            if (null != mCommandCallback) {
                Logger.v(LOG_TAG, "Calling success callback");
                mCommandCallback.onSuccess(true);
            }
            clearCommand();

        }
    }

    /**
     * Ignored when no command is pending, so a disconnect after a key was sent does not reach the
     * completed callback again.
     */
    private void onCommandFailure(final BelsarioError error) {

        if (mCommandType == CommandType.NONE)
            return;

        if (null != mCommandCallback) {
            mCommandCallback.onFailure(error);
        }

        clearCommand();
    }

    /**
     * Strategy pattern to connect to mouse WebSocket url. First wss URL is tried to connect
     * and if fails retries with ws URL
     */
    private boolean retryWSConnectWithFallbackUri() {
        // Retries only when a fallback exists and was not the URI that just failed, so each
        // attempt falls back at most once. Dropping the old socket reference makes the retry build
        // a new AsyncWebSocket.
        if (null != fallbackUri && fallbackUri != currentUri) {
            Logger.v(LOG_TAG, "Retrying with fallback uri = " + fallbackUri);
            currentUri = fallbackUri;
            mAsyncWebSocket = null;
            wsConnect();
            return true;
        }
        return false;
    }

    public void sendWSKeyMessage(final String keyName) {

        // The frame is "type:button", a newline, "name:" plus the key, then a blank line, e.g.
        // "type:button\nname:ENTER\n\n". With no socket the frame is skipped but still logged as
        // sent.
        String messageText = "type:button\nname:" + keyName + "\n\n";

        if (null != mAsyncWebSocket) {
            mAsyncWebSocket.send(messageText);
        }

        Logger.v(LOG_TAG, "Sent message = " + messageText);

    }

    private void onWSMessage(String message) {
        Logger.v(LOG_TAG, "onWSMessage : " + message);
    }

    public void setTrustManagers(TrustManager[] trustManagers) {
        this.trustManagers = trustManagers;
    }

    private void sendConnectionFailureMetrics(@NonNull String reason) {
        // Reports only when a listener is set and no connection is up; the failure value names the
        // scheme of the failing URI, WSS or WS.
        if (null != wsMetricsListener && !mIsConnected) {
            MetricsProperties properties = new MetricsProperties();

            String failureValue = isCurrentUriSecure() ? "WSS_CONNECTION_FAILURE" : "WS_CONNECTION_FAILURE";
            properties.put(MetricsProperties.Key.FAILURE_VALUE, failureValue);
            properties.put(MetricsProperties.Key.FAILURE_REASON, reason);
            wsMetricsListener.onWebSocketConnectionFailure(properties);
        }
    }

    private boolean isCurrentUriSecure() {
        String scheme = null != currentUri ? currentUri.getScheme() : null;
        return ((null != scheme) && scheme.equalsIgnoreCase("wss"));
    }

    public void setListener(@NonNull WebSocketMetricsListener wsMetricsListener) {
        this.wsMetricsListener = wsMetricsListener;
    }
}
