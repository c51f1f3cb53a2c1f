/*
 * Runs HTTP requests and WebSocket connections off the main thread and delivers their results on
 * the main thread, plus helpers for main-thread posting, background work and timers. AsyncHttp
 * builds each request and runs it in a task on AsyncManager's background pool. The task reads the
 * status, headers and body into one outcome, then posts it to an AsyncHttpResponseHandler through
 * AsyncManager.runOnUI. The XML and JSON handler subclasses turn the raw bytes into parsed
 * callbacks. AsyncWebSocket wraps one Java-WebSocket client and forwards its events to a Listener,
 * also through runOnUI, so every callback in this class lands on the main thread.
 */
package tv.belsario.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.xml.parsers.SAXParserFactory;

import tv.belsario.sdkutils.CertificateUtils;

/**
 * HTTP over HttpURLConnection and WebSockets over Java-WebSocket, both run off the main thread
 * with their callbacks posted to the main thread, plus the SDK's UI-thread and timer helpers.
 */
public class Async {

    /**
     * Used both as the log tag and as the name of every thread created by AsyncManager's thread
     * factory.
     */
    public static final String LOG_TAG = Async.class.getSimpleName();

    /**
     * One response header field. A field with several values gives one Header per value.
     */
    public static final class Header {
        private final String mName;
        private final String mValue;

        /**
         * Package-private, so Header objects are only built by this class when it reads response
         * header fields.
         */
        Header(String name, String value) {
            mName = name;
            mValue = value;
        }

        public String getName() {
            return mName;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * Called on the main thread: onSuccess for a 2xx status, onFailure for any other status (with
     * its headers, body and an IOException) or, with status 0 and null headers and body, when no
     * response was read.
     */
    public abstract static class AsyncHttpResponseHandler {
        /**
         * headers and body are null only when the request failed before a response was read.
         */
        public abstract void onSuccess(int statusCode, Header[] headers, byte[] body);

        public abstract void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error);
    }

    /**
     * Feeds a 2xx body to the SAX handler, namespace-aware, before onSuccess. A body that fails to
     * parse is logged and still reported through onSuccess, so callers judge the handler's fields.
     */
    public abstract static class AsyncXMLHttpResponseHandler<T extends DefaultHandler> extends AsyncHttpResponseHandler {

        /**
         * Thrown by a SAX handler to stop parsing once it has what it needs.
         */
        public static class SAXParserSuccessInterruptionException extends SAXException {
        }

        /**
         * The same handler instance is passed to the parser for every success body this response
         * handler receives.
         */
        private final T mHandler;

        public AsyncXMLHttpResponseHandler(T handler) {
            mHandler = handler;
        }

        public abstract void onSuccess(int statusCode, Header[] headers);

        public abstract void onFailure(int statusCode, Header[] headers, Throwable error);

        /**
         * Replaces the byte callback with the body-less onSuccess(int, Header[]); results are read
         * from the SAX handler rather than passed as arguments.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
            try {
                // A new factory and parser are built per response, so nothing parser-related is
                // shared between calls.
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                // A null body is swapped for an empty array because ByteArrayInputStream cannot
                // wrap null.
                factory.newSAXParser().parse(new ByteArrayInputStream(null != body ? body : new byte[0]), mHandler);
            } catch (SAXParserSuccessInterruptionException e) {
                // parsing stopped on purpose
            } catch (Exception e) {
                Logger.w(LOG_TAG, "XML parse error: " + e);
            }
            onSuccess(statusCode, headers);
        }

        /**
         * On failure the body is dropped and not parsed; only the status, headers and error reach
         * the subclass.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
            onFailure(statusCode, headers, error);
        }
    }

    /**
     * Delivers the body as a JSONObject (null when empty), a JSONArray, or the raw text when it is
     * not JSON. A 2xx body that is malformed JSON goes to onFailure with the JSONException.
     */
    public abstract static class AsyncJSONHttpResponseHandler extends AsyncHttpResponseHandler {

        public abstract void onSuccess(int statusCode, Header[] headers, JSONObject response);

        public abstract void onSuccess(int statusCode, Header[] headers, JSONArray response);

        public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

        public abstract void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse);

        public abstract void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse);

        public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);

        /**
         * Example traces: " [1,2] " trims to "[1,2]" and gives a JSONArray; "OK" is returned as
         * the String "OK"; "{bad" makes JSONTokener throw JSONException; a null or whitespace-only
         * body gives null.
         */
        private static Object parse(byte[] body) throws JSONException {
            String text = null != body ? new String(body, StandardCharsets.UTF_8).trim() : "";
            if (text.isEmpty()) {
                return null;
            }
            // Only text starting with a brace or bracket is parsed as JSON; any other text is
            // passed through unchanged.
            return (text.startsWith("{") || text.startsWith("[")) ? new JSONTokener(text).nextValue() : text;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
            Object value;
            try {
                value = parse(body);
            } catch (JSONException e) {
                // The cast to JSONObject picks the (Throwable, JSONObject) overload, which gets a
                // null response here.
                onFailure(statusCode, headers, e, (JSONObject) null);
                return;
            }
            if (value instanceof JSONArray) {
                onSuccess(statusCode, headers, (JSONArray) value);
            } else if (value instanceof String) {
                onSuccess(statusCode, headers, (String) value);
            } else {
                // Reached for a JSONObject and also for null (an empty body), so
                // onSuccess(JSONObject) must accept null.
                onSuccess(statusCode, headers, (JSONObject) value);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
            Object value;
            try {
                value = parse(body);
            } catch (JSONException e) {
                // A failure body that is malformed JSON is not reported as a second error; it is
                // treated like an empty body.
                value = null;
            }
            if (value instanceof JSONArray) {
                onFailure(statusCode, headers, error, (JSONArray) value);
            } else if (value instanceof String) {
                onFailure(statusCode, headers, (String) value, error);
            } else {
                // Covers both a JSONObject error body and null, which includes an empty body and a
                // body that failed to parse.
                onFailure(statusCode, headers, error, (JSONObject) value);
            }
        }
    }

    /**
     * HTTP client. Requests time out after 10 s (getFast: 3 s); caller headers override the
     * default Content-Type. trustAll accepts any certificate and host name on https.
     */
    public static class AsyncHttp {
        /**
         * Used for both the connect timeout and the read timeout, so a slow response may take up
         * to about twice this before failing.
         */
        private static final int TIMEOUT_MS = 10000;
        private static final int FAST_TIMEOUT_MS = 3000;
        private static final String JSON = "application/json";

        private static AsyncHttp sInstance;

        /**
         * Lazily creates one shared instance; synchronized so concurrent first calls still end
         * with a single instance.
         */
        public static synchronized AsyncHttp getInstance() {
            if (null == sInstance) {
                sInstance = new AsyncHttp();
            }
            return sInstance;
        }

        public void get(String url, AsyncHttpResponseHandler handler) {
            request("GET", url, null, null, null, TIMEOUT_MS, false, handler);
        }

        public void get(String url, Map<String, String> headers, AsyncHttpResponseHandler handler, boolean trustAll) {
            request("GET", url, headers, null, null, TIMEOUT_MS, trustAll, handler);
        }

        public void getFast(String url, AsyncHttpResponseHandler handler) {
            request("GET", url, null, null, null, FAST_TIMEOUT_MS, false, handler);
        }

        public void delete(String url, AsyncHttpResponseHandler handler) {
            request("DELETE", url, null, null, null, TIMEOUT_MS, false, handler);
        }

        /**
         * The params (may be null) go in the query string; the body is empty.
         */
        public void post(String url, Map<String, String> params, AsyncHttpResponseHandler handler) {
            String query = encode(params);
            if (!query.isEmpty()) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            // The empty body array still makes request open the output stream, which writes zero
            // bytes.
            request("POST", url, null, null, new byte[0], TIMEOUT_MS, false, handler);
        }

        /**
         * The params are sent as a text/plain body "k=v&k2=v2", URL-encoded.
         */
        public void postText(String url, Map<String, String> params, AsyncHttpResponseHandler handler) {
            request("POST", url, null, "text/plain; charset=utf-8", encode(params).getBytes(StandardCharsets.UTF_8),
                    TIMEOUT_MS, false, handler);
        }

        public void postXML(String url, Map<String, String> headers, String xml, AsyncHttpResponseHandler handler) {
            request("POST", url, headers, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8),
                    TIMEOUT_MS, false, handler);
        }

        public void postJSON(String url, Map<String, String> headers, JSONObject json, AsyncHttpResponseHandler handler) {
            request("POST", url, headers, JSON, json.toString().getBytes(StandardCharsets.UTF_8), TIMEOUT_MS, false, handler);
        }

        public void putJSON(String url, Map<String, String> headers, JSONObject json, AsyncHttpResponseHandler handler,
                            boolean trustAll) {
            request("PUT", url, headers, JSON, json.toString().getBytes(StandardCharsets.UTF_8), TIMEOUT_MS, trustAll, handler);
        }

        /**
         * Pairs appear in the map's iteration order; a null value is sent as an empty value,
         * giving "k=". An empty or null map gives "".
         */
        private static String encode(Map<String, String> params) {
            StringBuilder sb = new StringBuilder();
            if (null != params) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String value = null != entry.getValue() ? entry.getValue() : "";
                    sb.append(sb.length() > 0 ? "&" : "").append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(value));
                }
            }
            return sb.toString();
        }

        /**
         * Every request method funnels through here; the work runs on the background pool and the
         * handler always gets exactly one callback on the main thread.
         */
        private void request(final String method, final String url, final Map<String, String> headers,
                             final String contentType, final byte[] body, final int timeoutMs, final boolean trustAll,
                             final AsyncHttpResponseHandler handler) {
            AsyncManager.runInBackground(() -> {
                // Stay at 0 and null when the request fails before a status is read, which is how
                // handlers tell that no response arrived.
                int status = 0;
                Header[] responseHeaders = null;
                byte[] data = null;
                Throwable error = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // For https with trustAll, installs a TLS context built from CertificateUtils'
                    // trust managers and a host name verifier that returns true for every host.
                    if (trustAll && conn instanceof HttpsURLConnection) {
                        SSLContext context = SSLContext.getInstance("TLS");
                        context.init(null, CertificateUtils.INSTANCE.getDefaultTrustManagers(), null);
                        ((HttpsURLConnection) conn).setSSLSocketFactory(context.getSocketFactory());
                        ((HttpsURLConnection) conn).setHostnameVerifier((host, session) -> true);
                    }
                    conn.setRequestMethod(method);
                    conn.setConnectTimeout(timeoutMs);
                    conn.setReadTimeout(timeoutMs);
                    // The content type is set before the caller's headers, so a caller
                    // "Content-Type" header replaces it.
                    if (null != contentType) {
                        conn.setRequestProperty("Content-Type", contentType);
                    }
                    if (null != headers) {
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            conn.setRequestProperty(entry.getKey(), entry.getValue());
                        }
                    }
                    // Only requests with a body (even an empty one) enable output; GET and DELETE
                    // pass null and send no body.
                    if (null != body) {
                        conn.setDoOutput(true);
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(body);
                        }
                    }
                    status = conn.getResponseCode();
                    List<Header> list = new ArrayList<>();
                    // getHeaderFields maps the status line under a null key, which is skipped so
                    // only named fields become Headers.
                    for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
                        if (null != field.getKey()) {
                            for (String value : field.getValue()) {
                                list.add(new Header(field.getKey(), value));
                            }
                        }
                    }
                    responseHeaders = list.toArray(new Header[0]);
                    // Any non-2xx status, including 1xx and 3xx, is turned into an error and
                    // reported through onFailure.
                    if (status < 200 || status >= 300) {
                        error = new IOException("HTTP " + status + " " + conn.getResponseMessage());
                    }
                    // Example: a 404 reads the error stream, so the handler gets onFailure(404,
                    // headers, errorBody, IOException "HTTP 404 ..."); a 3xx still reads the
                    // normal input stream. A null stream leaves data null.
                    InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    if (null != in) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        try (InputStream stream = in) {
                            // read returns -1 at end of stream, ending the loop.
                            for (int n; (n = stream.read(buffer)) > 0; ) {
                                bytes.write(buffer, 0, n);
                            }
                        }
                        data = bytes.toByteArray();
                    }
                } catch (Exception e) {
                    Logger.w(LOG_TAG, method + " " + url + " failed: " + e);
                    // An exception after the status was read keeps that status and any headers
                    // collected, and replaces any HTTP error with this exception.
                    error = e;
                } finally {
                    if (null != conn) {
                        // Runs on every path, including after an exception, so the connection is
                        // always released.
                        conn.disconnect();
                    }
                }
                // Final copies are needed because the lambda below can only capture effectively
                // final locals, and these variables were reassigned.
                final int fStatus = status;
                final Header[] fHeaders = responseHeaders;
                final byte[] fData = data;
                final Throwable fError = error;
                AsyncManager.runOnUI(() -> {
                    // A null error means the status was 2xx and no exception occurred.
                    if (null == fError) {
                        handler.onSuccess(fStatus, fHeaders, fData);
                    } else {
                        handler.onFailure(fStatus, fHeaders, fData, fError);
                    }
                });
            });
        }
    }

    /**
     * One WebSocket connection attempt. Listener calls are posted to the main thread; the first of
     * onError or onDisconnect ends the socket and nothing is reported after it.
     */
    public static class AsyncWebSocket {

        public interface Listener {
            void onConnect();

            void onMessage(String message);

            void onMessage(byte[] data);

            void onDisconnect(int code, String reason);

            void onError(BelsarioError error);
        }

        private static final int CONNECT_TIMEOUT_MS = 10000;

        private final WebSocketClient mClient;
        /**
         * Shared by onClose and onError, which may run on the client's threads; the first
         * compareAndSet wins, so for an error followed by a close only onError reaches the
         * listener.
         */
        private final AtomicBoolean mEnded = new AtomicBoolean(false);
        /**
         * Volatile because it is written by setTrustManagers on the caller's thread and read in
         * onSetSSLParameters on the client's thread.
         */
        private volatile boolean mCustomTrust;

        public AsyncWebSocket(URI uri, final Listener listener, Map<String, String> headers) {
            // Headers may be null when no extra handshake headers are needed; the timeout bounds
            // the connection attempt.
            mClient = new WebSocketClient(uri, new Draft_6455(), headers, CONNECT_TIMEOUT_MS) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    AsyncManager.runOnUI(listener::onConnect);
                }

                @Override
                public void onMessage(String message) {
                    AsyncManager.runOnUI(() -> listener.onMessage(message));
                }

                @Override
                public void onMessage(ByteBuffer bytes) {
                    // The remaining bytes are copied into a new array before posting, so the
                    // listener on the main thread works on its own array instead of the buffer.
                    final byte[] data = new byte[bytes.remaining()];
                    bytes.get(data);
                    AsyncManager.runOnUI(() -> listener.onMessage(data));
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    if (mEnded.compareAndSet(false, true)) {
                        AsyncManager.runOnUI(() -> listener.onDisconnect(code, reason));
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (mEnded.compareAndSet(false, true)) {
                        // Falls back to toString when the exception has no message, so the error
                        // text is never null.
                        final String message = null != e.getLocalizedMessage() ? e.getLocalizedMessage() : e.toString();
                        AsyncManager.runOnUI(() -> listener.onError(BelsarioError.newError("GENERIC_ERROR", message)));
                    }
                }

                @Override
                protected void onSetSSLParameters(SSLParameters parameters) {
                    // With given trust managers (self-signed TVs reached by IP) the host name is not checked;
                    // this also avoids setEndpointIdentificationAlgorithm, missing below API 24.
                    if (!mCustomTrust) {
                        super.onSetSSLParameters(parameters);
                    }
                }
            };
        }

        /**
         * TLS for a wss URI uses these trust managers instead of the system ones.
         */
        public void setTrustManagers(TrustManager[] trustManagers) {
            // A null argument makes SSLContext use the default trust managers and leaves
            // mCustomTrust false, so the default SSL parameters stay in place.
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, trustManagers, null);
                // Only the socket factory changes here; it is used by the connection that a later
                // connect() opens.
                mClient.setSocketFactory(context.getSocketFactory());
                mCustomTrust = null != trustManagers;
            } catch (Exception e) {
                // On failure the previous socket factory and trust flag are kept, and the error is
                // only logged.
                Logger.e(LOG_TAG, "Cannot set trust managers", e);
            }
        }

        public void connect() {
            // Returns without waiting for the handshake; the outcome arrives through onConnect,
            // onError or onDisconnect.
            mClient.connect();
        }

        public void close() {
            // A close after the socket has already ended produces no further listener call,
            // because mEnded is already set.
            mClient.close();
        }

        /**
         * Dropped with a warning when the socket is not open.
         */
        public void send(String message) {
            // Only the not-connected case is caught; any other exception from send reaches the
            // caller.
            try {
                mClient.send(message);
            } catch (WebsocketNotConnectedException e) {
                Logger.w(LOG_TAG, "WebSocket not connected, message dropped");
            }
        }
    }

    /**
     * Main-thread posting, a background pool for long or blocking work, and a scheduler whose
     * tasks run off the main thread.
     */
    public static class AsyncManager {
        /**
         * Daemon threads keep the pools from holding the process open; all threads share the same
         * name.
         */
        private static final ThreadFactory THREADS = runnable -> {
            Thread thread = new Thread(runnable, LOG_TAG);
            thread.setDaemon(true);
            return thread;
        };
        /**
         * A cached pool creates threads as needed, so many slow HTTP requests can run at once
         * without queueing behind each other.
         */
        private static final ExecutorService sBackground = Executors.newCachedThreadPool(THREADS);
        /**
         * Two threads are shared by all scheduled tasks, so a long-running task delays the others.
         */
        private static final ScheduledExecutorService sScheduler = Executors.newScheduledThreadPool(2, THREADS);
        private static Handler sHandler;

        /**
         * Rebuilt whenever the stored handler is not bound to the current main looper;
         * synchronized so concurrent first calls share one handler.
         */
        private static synchronized Handler handler() {
            Looper main = Looper.getMainLooper();
            if (null == sHandler || sHandler.getLooper() != main) {
                sHandler = new Handler(main);
            }
            return sHandler;
        }

        public static boolean isMain() {
            return Looper.getMainLooper().getThread() == Thread.currentThread();
        }

        /**
         * Always queued, even when called on the main thread.
         */
        public static void runOnUI(Runnable runnable) {
            // Because posting always queues, code that follows the call on the main thread runs
            // before the runnable.
            handler().post(runnable);
        }

        public static void runOnUIDelayed(Runnable runnable, long delayMs) {
            handler().postDelayed(runnable, delayMs);
        }

        public static void cancelUIRunnable(Runnable runnable) {
            // Removes only pending posts of this exact Runnable instance, so callers must keep the
            // reference they posted.
            handler().removeCallbacks(runnable);
        }

        public static Future<?> runInBackground(Runnable runnable) {
            return sBackground.submit(runnable);
        }

        public static ScheduledFuture<?> scheduleTask(Runnable runnable, long delay, TimeUnit unit) {
            return sScheduler.schedule(runnable, delay, unit);
        }

        public static ScheduledFuture<?> scheduleTaskAtFixedRate(Runnable runnable, long initialDelay, long period,
                                                                 TimeUnit unit) {
            // Follows ScheduledExecutorService rules: if one run throws, later runs are
            // suppressed, and runs do not overlap.
            return sScheduler.scheduleAtFixedRate(runnable, initialDelay, period, unit);
        }
    }
}
