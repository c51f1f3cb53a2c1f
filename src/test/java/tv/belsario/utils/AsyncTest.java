/*
 * Runs the Async HTTP and WebSocket helpers against real servers that each test starts on the
 * loopback interface. Robolectric supplies the main Looper. Each request or socket reports through
 * handlers that append a short string to a thread-safe list and count down a latch. await() then
 * pumps the main Looper until the latch is done or a time limit passes. The assertions compare the
 * recorded strings and pass the whole list as the failure message, so a missing event shows what
 * arrived instead.
 */
package tv.belsario.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import tv.belsario.sdkutils.CertificateUtils;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.AsyncJSONHttpResponseHandler;
import tv.belsario.utils.Async.AsyncWebSocket;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;

@RunWith(RobolectricTestRunner.class)
public class AsyncTest {

    /**
     * Handler callbacks append to this list and the assertions read it. A CopyOnWriteArrayList
     * lets those run on different threads without extra locking.
     */
    private final List<String> mEvents = new CopyOnWriteArrayList<>();

    /**
     * Returns when the latch reaches zero or after about ms milliseconds, whichever comes first,
     * and never fails on timeout, so a missed callback shows up later as a failed assertion. Under
     * Robolectric, tasks posted to the main Looper run only when the test idles it, so main-thread
     * callbacks would not fire without the idle() call.
     */
    private static void await(CountDownLatch latch, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (latch.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Binding port 0 lets the OS choose a free port, which callers read back with
     * getAddress().getPort(). A backlog of 0 takes the system default.
     */
    private static HttpServer httpServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Replies by path. /xml gets a namespaced XML document. /echo gets the method, raw
            // query and body joined by single spaces. Every other path, /missing included, gets
            // the JSON text {"e":1}.
            String reply = path.equals("/xml") ? "<a:root xmlns:a=\"urn:x\"><a:state>on</a:state></a:root>"
                    : path.equals("/echo") ? exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery()
                    + " " + new String(exchange.getRequestBody().readAllBytes()) : "{\"e\":1}";
            exchange.getResponseHeaders().add("X-Test", "yes");
            // /missing is the only path answered with 404. The length given is the character
            // count, which matches the bytes written because every reply here is ASCII.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, reply.length());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.getBytes());
            }
        });
        server.start();
        return server;
    }

    @Test
    public void httpSuccessIsDeliveredOnMainThreadWithHeadersAndParsedXml() throws Exception {
        HttpServer server = httpServer();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // One count per request, lowered on success and on failure alike, so a failed request ends
        // the wait early instead of holding it for the full 10 s.
        CountDownLatch done = new CountDownLatch(2);
        AsyncHttp.getInstance().post(base + "/echo", Collections.singletonMap("a", "1 2"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                // An event is recorded only when the server's X-Test header is present, so the
                // first assertion also checks that headers reach the handler.
                for (Header h : headers) {
                    if (h.getName().equalsIgnoreCase("X-Test")) {
                        mEvents.add(statusCode + " " + new String(body) + " main=" + Async.AsyncManager.isMain());
                    }
                }
                done.countDown();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                done.countDown();
            }
        });
        final List<String> names = new ArrayList<>();
        AsyncHttp.getInstance().getFast(base + "/xml", new AsyncXMLHttpResponseHandler<DefaultHandler>(new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                // SAX gives localName without the prefix only when parsing is namespace aware, so
                // the expected [root, state], rather than a:root, checks that too.
                names.add(localName);
            }
        }) {
            @Override
            public void onSuccess(int statusCode, Header[] headers) {
                mEvents.add("xml " + names);
                done.countDown();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error) {
                done.countDown();
            }
        });
        await(done, 10000);
        server.stop(0);
        // Traced: status 200, then the echo "POST a=1%202 " (the method, the map sent as a query
        // with its space encoded as %20, and an empty body after the last space), then "
        // main=true". That gives two spaces before main.
        assertTrue(mEvents.toString(), mEvents.contains("200 POST a=1%202  main=true"));
        assertTrue(mEvents.toString(), mEvents.contains("xml [root, state]"));
    }

    @Test
    public void errorStatusAndRefusedConnectionGoToOnFailure() throws Exception {
        HttpServer server = httpServer();
        int closedPort;
        // Binding a free port and closing it at once leaves a port known to have no listener, so
        // the request below is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        CountDownLatch done = new CountDownLatch(2);
        // Every overload counts down, so the wait ends whichever callback the handler picks. Only
        // the JSONObject failure overload records an event.
        AsyncJSONHttpResponseHandler handler = new AsyncJSONHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) { done.countDown(); }
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) { done.countDown(); }
            public void onSuccess(int statusCode, Header[] headers, String responseString) { done.countDown(); }

            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                mEvents.add(statusCode + " " + errorResponse + " " + (null != throwable));
                done.countDown();
            }

            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) { done.countDown(); }
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) { done.countDown(); }
        };
        AsyncHttp.getInstance().putJSON("http://127.0.0.1:" + server.getAddress().getPort() + "/missing", null,
                new JSONObject(), handler, false);
        AsyncHttp.getInstance().get("http://127.0.0.1:" + closedPort + "/", null, handler, false);
        await(done, 10000);
        server.stop(0);
        assertTrue(mEvents.toString(), mEvents.contains("404 {\"e\":1} true"));
        // A refused connection is expected through the same overload as the 404, with status 0, no
        // error body and a non-null throwable. The 404 instead carries its body parsed as {"e":1}.
        assertTrue(mEvents.toString(), mEvents.contains("0 null true"));
    }

    @Test
    public void webSocketRoundTripsOverWsAndWssAndReportsOneEndEvent() throws Exception {
        // Only the unique temporary name is needed. The empty file is deleted so keytool writes a
        // new keystore at that path.
        File keys = File.createTempFile("wss-keys", ".p12");
        keys.delete();
        // Runs the JDK's keytool to make a self-signed RSA key pair for CN=tv, valid for two days,
        // which the wss server presents.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", keys.getPath(), "-storepass", "secret", "-alias", "tv", "-dname", "CN=tv",
                "-keyalg", "RSA", "-validity", "2").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            store.load(in, "secret".toCharArray());
        }
        keys.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are given, because the server presents a certificate but does not
        // check clients. Null picks the default trust managers and random source.
        tls.init(kmf.getKeyManagers(), null, null);

        for (String scheme : new String[]{"ws", "wss"}) {
            // onStart fires once the server is listening. The test waits for it before reading the
            // port and connecting.
            CountDownLatch started = new CountDownLatch(1);
            WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
                public void onOpen(WebSocket conn, ClientHandshake handshake) { }
                public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
                public void onMessage(WebSocket conn, String message) { conn.send("echo:" + message); }
                public void onError(WebSocket conn, Exception ex) { }
                public void onStart() { started.countDown(); }
            };
            if (scheme.equals("wss")) {
                server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
            }
            server.start();
            started.await();
            CountDownLatch done = new CountDownLatch(1);
            List<String> events = connect(URI.create(scheme + "://127.0.0.1:" + server.getPort()), done);
            await(done, 10000);
            server.stop(1000);
            // Expects exactly the open event and the echoed "echo:hi", in that order, with nothing
            // else recorded by then.
            assertEquals(scheme, List.of("open", "echo:hi"), events);
        }

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        List<String> events = connect(URI.create("ws://127.0.0.1:" + closedPort), new CountDownLatch(1));
        // This fresh latch never reaches zero, so the call just pumps the main Looper for about a
        // second to let the failure callbacks run.
        await(new CountDownLatch(1), 1000);
        // A failed connect must yield exactly one event, an error, with no "closed" alongside it.
        assertEquals(events.toString(), 1, events.size());
        assertTrue(events.toString(), events.get(0).startsWith("error"));
    }

    private static List<String> connect(URI uri, CountDownLatch done) {
        final List<String> events = new CopyOnWriteArrayList<>();
        // A one-element array lets the listener reach the socket built in the same statement,
        // which a local variable cannot reference in its own initializer.
        final AsyncWebSocket[] socket = new AsyncWebSocket[1];
        socket[0] = new AsyncWebSocket(uri, new AsyncWebSocket.Listener() {
            public void onConnect() {
                events.add("open");
                socket[0].send("hi");
            }

            public void onMessage(String message) {
                events.add(message);
                done.countDown();
            }

            public void onMessage(byte[] data) { }

            public void onDisconnect(int code, String reason) { events.add("closed"); }

            public void onError(BelsarioError error) { events.add("error " + error.getMessage()); }
        }, null);
        if (uri.getScheme().equals("wss")) {
            socket[0].setTrustManagers(CertificateUtils.INSTANCE.getDefaultTrustManagers());
        }
        socket[0].connect();
        return events;
    }
}
