/*
 * Sends queued JSON commands over a single WebSocket, one at a time, and routes each text reply to
 * the command awaiting it. addCommand and the socket listener feed events into process, a small
 * state machine over NOT_CONNECTED, CONNECTED and PROCESSING_COMMAND. Adding a command while
 * disconnected opens the socket, a successful connect or a finished command pops and sends the
 * next queued command, and a disconnect drops the current command. Connecting starts with the
 * preferred URI, a failure may retry once with the fallback URI, and a fallback that connects
 * becomes the preferred URI for later reconnects.
 */
package tv.belsario.model.controllers.services.common.wsprocessor;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.metrics.MetricsProperties;
import tv.belsario.utils.Async.AsyncWebSocket;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * WebSocket Processor for the Sender
 * Class used to handle response processing
 */
public class WSProcessor {
    public static final String LOG_TAG = WSProcessor.class.getSimpleName();

    public enum State {
        CONNECTED,              // connected, ready to receive command
        PROCESSING_COMMAND,     // currently processing a command
        NOT_CONNECTED           // not connected
    };
    /**
     * isConnected counts both CONNECTED and PROCESSING_COMMAND as connected, so only NOT_CONNECTED
     * reads as disconnected.
     */
    private State mState = State.NOT_CONNECTED;

    public enum Event {
        COMMAND_ADDED,                  // wsprocessor.addCommand was called
        WS_CONNECTED,                   // websocket connected
        WS_DISCONNECTED,                // websocket disconnected
        COMMAND_PROCESSING_COMPLETED,   // the processing of the current command is completed
        NONE
    };

    /**
     * currentUri is the address in use or being tried; it is reset to preferredUri on every
     * disconnect.
     */
    private URI currentUri;
    private URI preferredUri;
    /**
     * fallbackUri is cleared after the first successful connection, so later drops no longer retry
     * a fallback.
     */
    private URI fallbackUri;
    /**
     * Null while no socket exists; wsConnect only builds a socket when this is null, and both
     * WS_DISCONNECTED and the fallback retry reset it.
     */
    private AsyncWebSocket mAsyncWebSocket;
    private WebSocketMetricsListener wsMetricsListener;
    private TrustManager[] trustManagers;

    /**
     * Queue of WSCommand objects
     */
    private final List<WSCommand> mCommandQueue;

    private WSCommand mCurrentCommand;
    /**
     * Set true in onConnect and false only when a failure is final; while true, wsConnect returns
     * at once.
     */
    private boolean mIsWSConnected = false;


    //--------------------------------------------------------
    // Methods that need to be called from the outside

    public WSProcessor(URI preferredUri, URI fallbackUri) {
        // CopyOnWriteArrayList lets printQueue iterate and flush clear the queue without
        // ConcurrentModificationException while another thread adds.
        mCommandQueue = new CopyOnWriteArrayList<WSCommand>();
        this.preferredUri = preferredUri;
        this.fallbackUri = fallbackUri;
        currentUri = this.preferredUri;
    }

    // Adds a new command to the queue
    // Parameters: cmd - command to add to the queue
    public void addCommand(WSCommand cmd) {
        synchronized (this) {
            Logger.v(LOG_TAG, "Add command - " + cmd);
            mCommandQueue.add(cmd);
            // When NOT_CONNECTED this starts a connection, and when CONNECTED it sends at once.
            // During PROCESSING_COMMAND the command waits until COMMAND_PROCESSING_COMPLETED pops
            // it.
            process(Event.COMMAND_ADDED);
        }
    }

    /**
     * Removes only pending commands; the command in flight keeps running, and removed commands
     * never get a callback from this class.
     */
    public void flush() {
        mCommandQueue.clear();
    }

    /**
     * Processes events based on current state
     */
    @VisibleForTesting
    public void process(Event event) {

        Logger.v(LOG_TAG, "Process event = " + event + ", current state = " + mState);
        printQueue();

        switch (event) {
            case COMMAND_ADDED:
                if (mState == State.NOT_CONNECTED) {
                    // connect
                    wsConnect();
                } else if (mState == State.CONNECTED) {
                    // process command
                    processCommand();
                } else if (mState == State.PROCESSING_COMMAND) {
                    // ignore, we can only have one command processing at a time
                }
                break;
            case WS_CONNECTED:
                mState = State.CONNECTED;
                // Reference comparison works because retryWSConnectWithFallbackUri assigns
                // fallbackUri itself to currentUri. For example, if the preferred URI failed and
                // the fallback connected, the fallback becomes the preferred URI for later
                // reconnects.
                if( currentUri == fallbackUri ) {
                    // Setting the preferredUri to fallbackUri for future use if primary connection fails again
                    preferredUri = fallbackUri;
                }
                fallbackUri = null; // We clear the fallbackUri after fallback path is successful
                resetCurrentCommand();
                processCommand();
                break;
            // If the queue is empty, processCommand sends nothing and the state stays CONNECTED
            // until the next addCommand.
            case COMMAND_PROCESSING_COMPLETED:
                mState = State.CONNECTED;
                resetCurrentCommand();
                processCommand();
                break;
            case WS_DISCONNECTED:
                // No reconnect happens here; queued commands stay queued, and the next addCommand
                // reconnects, starting again from preferredUri.
                mState = State.NOT_CONNECTED;
                resetCurrentCommand();
                currentUri = preferredUri;
                mAsyncWebSocket = null;
                break;
            default:
                break;
        }
    }

    @VisibleForTesting
    public synchronized void setCurrentCommand(WSCommand command) {
        mCurrentCommand = command;
    }

    private synchronized WSCommand getCurrentCommand() {
        return mCurrentCommand;
    }

    private synchronized void resetCurrentCommand() {
        mCurrentCommand = null;
    }

    @VisibleForTesting
    public void processCommand() {
        // get the head of the queue and send it if nothing is currently being processed
        if (mCommandQueue.size() > 0) {
            // remove(0) takes the oldest command, so commands go out in the order they were added.
            setCurrentCommand(mCommandQueue.remove(0));
            // The state changes even when no socket exists to send on.
            mState = State.PROCESSING_COMMAND;
            String jsonRequest = getCurrentCommand().getRequest().toString();
            Logger.v(LOG_TAG, "Sending JSON request = " + jsonRequest);
            if (null != mAsyncWebSocket) {
                mAsyncWebSocket.send(jsonRequest);
            }
        }
    }

    @VisibleForTesting
    public void processResponse(String wsMessage) {
        Logger.v(LOG_TAG, "ProcessResponse [" + mState + "]: " + wsMessage);
        // Messages arriving when no command is in flight are only logged and dropped.
        if (mState == State.PROCESSING_COMMAND) {
            JSONObject jsonResponse = null;
            try {
                jsonResponse = new JSONObject(wsMessage);
                WSCommand.WSCommandResponse commandResponse = getCurrentCommand().handleJSONResponse(jsonResponse);
                // IGNORE leaves the command current and the state PROCESSING_COMMAND, so unrelated
                // messages do not end the command.
                if (commandResponse == WSCommand.WSCommandResponse.SUCCESS || commandResponse == WSCommand.WSCommandResponse.FAILURE) {
                    process(Event.COMMAND_PROCESSING_COMPLETED);
                }
            } catch (JSONException e) {
                Logger.e(LOG_TAG, "ProcessResponse: Got JSONException = ", e);
                // An unparseable reply fails the current command with GENERIC_ERROR and then moves
                // on to the next queued command.
                onProcessingFailure(BelsarioError.newError("GENERIC_ERROR", (null != e) ? e.getLocalizedMessage() : "null exception"));
                process(Event.COMMAND_PROCESSING_COMPLETED);
            }
        } else {
            Logger.v(LOG_TAG, "Got a response when no command is processing - " + wsMessage);
        }
    }

    @VisibleForTesting
    public synchronized void onProcessingFailure(BelsarioError error) {
        // No command may be in flight, for example when the connection fails before anything was
        // sent; WSCommand itself drops a second success or failure.
        if (mCurrentCommand != null) {
            Logger.v(LOG_TAG, "Calling command failure");
            mCurrentCommand.onCommandFailure(error);
        }
    }

    /**
     * Private methods - other than Unit tests, these should be called only from public methods or
     * methods handling event callbacks
     */

    /**
     * WebSocket handling
     */

    private void wsConnect() {

        if (mIsWSConnected)
            return;

        if( null == currentUri ) {
            Logger.w(LOG_TAG, "currentUri is null, cannot connect to WebSocket");
            return;
        }

        Logger.v(LOG_TAG, "Connecting to WebSocket address = " + currentUri + " mAsyncWebSocket = " + mAsyncWebSocket);
        if (null == mAsyncWebSocket) {

            // Listener callbacks drive the state machine by calling process and processResponse
            // directly.
            mAsyncWebSocket = new AsyncWebSocket(currentUri, new AsyncWebSocket.Listener() {
                @Override
                public void onConnect() {
                    Logger.v(LOG_TAG, "Websocket connection success to " + currentUri);
                    mIsWSConnected = true;
                    process(Event.WS_CONNECTED);

                }

                @Override
                public void onMessage(final String message) {
                    Logger.v(LOG_TAG, "Websocket got message " + message);
                    onWSMessage(message);
                }

                @Override
                public void onMessage(byte[] data) {
                    // No binary data exchange supported
                }

                @Override
                public void onDisconnect(final int code, final String reason) {
                    Logger.v(LOG_TAG, "Websocket disconnection " + currentUri + " code=" + code + " reason=" + reason);
                    String reasonText = (null != reason) ? reason : "unknown disconnection";
                    sendConnectionFailureMetrics(reasonText);
                    // While a fallback attempt is under way, the current command is not failed and
                    // no disconnect event is raised.
                    if( retryWSConnectWithFallbackUri() ) {
                        return;
                    }
                    mIsWSConnected = false;
                    // The failure must be reported before WS_DISCONNECTED, because that event
                    // clears the current command and its callback would otherwise be lost.
                    onProcessingFailure(BelsarioError.newError("GENERIC_ERROR", "Websocket disconnected"));
                    process(Event.WS_DISCONNECTED);
                }

                @Override
                public void onError(BelsarioError error) {
                    Logger.v(LOG_TAG, "Websocket connection error = " + error.toString());
                    String reasonText = (null != error) ? error.getLocalizedMessage() : "unknown error";
                    sendConnectionFailureMetrics(reasonText);
                    if( retryWSConnectWithFallbackUri() ) {
                        return;
                    }
                    mIsWSConnected = false;
                    onProcessingFailure(error);
                    process(Event.WS_DISCONNECTED);
                }
            }, null
            );

            // Trust managers apply only to a wss URI, and they must be set through
            // setTrustManagers before the socket is created here.
            if (isCurrentUriSecure()) {
                mAsyncWebSocket.setTrustManagers(trustManagers);
            }

            mAsyncWebSocket.connect();
        } else {
            Logger.w(LOG_TAG, "Ignoring duplicate call to open websocket!");
        }
    }

    @VisibleForTesting
    public boolean retryWSConnectWithFallbackUri() {
        // For example, if the preferred URI fails with a fallback set, currentUri becomes the
        // fallback and a new socket connects. If that also fails, fallbackUri equals currentUri
        // and this returns false, so the failure goes through.
        if( null != fallbackUri && fallbackUri != currentUri ) {
            Logger.v(LOG_TAG, "Retrying with fallback uri = " + fallbackUri);
            currentUri = fallbackUri;
            // Clearing the socket makes wsConnect build a new one instead of logging a duplicate
            // open.
            mAsyncWebSocket = null;
            wsConnect();
            return true;
        } else {
            return false;
        }
    }

    private void onWSMessage(String message) {
        processResponse(message);
    }

    public void setTrustManagers(TrustManager[] trustManagers) {
        this.trustManagers = trustManagers;
    }

    private void sendConnectionFailureMetrics(String failureMsg) {
        // Reports only failures to establish a connection, since a drop of a live link arrives
        // while the state is still CONNECTED or PROCESSING_COMMAND. The scheme is read before any
        // fallback retry changes currentUri.
        if( null != wsMetricsListener && mState == State.NOT_CONNECTED ) {
            MetricsProperties props = new MetricsProperties();
            String failureValue = isCurrentUriSecure() ? "WSS_CONNECTION_FAILURE" : "WS_CONNECTION_FAILURE";
            props.put(MetricsProperties.Key.FAILURE_VALUE, failureValue);
            props.put(MetricsProperties.Key.FAILURE_REASON, failureMsg);
            wsMetricsListener.onWebSocketConnectionFailure(props);
        }
    }

    private boolean isCurrentUriSecure() {
        String scheme = (null != currentUri) ? currentUri.getScheme() : null;
        // The scheme match ignores case, so "WSS" also counts as secure.
        return (null != scheme && scheme.equalsIgnoreCase("wss"));
    }

    public void setListener(@NonNull WebSocketMetricsListener wsMetricsListener) {
        this.wsMetricsListener = wsMetricsListener;
    }

    // for unit testing
    @VisibleForTesting
    public List<WSCommand> getCommandQueue() {
        return mCommandQueue;
    }

    @VisibleForTesting
    public void setState(State state) {
        this.mState = state;
    }

    @VisibleForTesting
    public State getState() {
        return mState;
    }

    @VisibleForTesting
    public URI getCurrentUri() {
        return currentUri;
    }

    @VisibleForTesting
    public URI getPreferredUri() {
        return preferredUri;
    }

    @VisibleForTesting
    public URI getFallbackUri() {
        return fallbackUri;
    }

    @VisibleForTesting
    public AsyncWebSocket getAsyncWebSocket() {
        return mAsyncWebSocket;
    }

    @VisibleForTesting
    public void setAsyncWebSocket(AsyncWebSocket asyncWebSocket) {
        this.mAsyncWebSocket = asyncWebSocket;
    }

    private void printQueue() {
        StringBuilder buf = new StringBuilder();
        // let's output for debug
        for (WSCommand cmdFromQueue : mCommandQueue) {
            if (null != cmdFromQueue) {
                buf.append(cmdFromQueue.getClass().getSimpleName()).append("  ");
            }
        }
        Logger.v(LOG_TAG, "CommandQueue = [" + buf.toString() + "]");
    }

    public boolean isConnected() {
        return mState != State.NOT_CONNECTED;
    }

}
