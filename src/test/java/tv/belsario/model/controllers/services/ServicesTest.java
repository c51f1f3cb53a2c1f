package tv.belsario.model.controllers.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import stubs.RsvpServer;
import tv.belsario.model.controllers.services.ecp.ECPAppListParser;
import tv.belsario.model.controllers.services.rendezvous.RSVP;
import tv.belsario.model.controllers.services.samsungmsf.MSFController;
import tv.belsario.model.types.services.MSFServiceInstance;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * A copy-on-write list accepts adds from callbacks on any thread while the test thread reads
     * it.
     */
    private final List<String> mEvents = new CopyOnWriteArrayList<>();

    /**
     * Each outcome adds exactly one entry and counts down once, so a latch of N waits for N
     * outcomes whether they succeed or fail; for example, success with true under "rsvp" records
     * "rsvp true".
     */
    private ICommandCallback<Boolean> record(final String name, final CountDownLatch done) {
        return new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                mEvents.add(name + " " + result);
                done.countDown();
            }

            @Override
            public void onFailure(BelsarioError error) {
                mEvents.add(name + " failed");
                done.countDown();
            }
        };
    }

    /**
     * It gives up silently after about 10000 ms instead of throwing, so a callback that never
     * arrives shows up in the assertions that follow. Idling the main looper runs main-thread
     * callbacks, and the 10 ms sleep lets background work move on.
     */
    private static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (latch.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void ecpAppListParserFindsOnlyTheExactAppId() {
        // The ids 11 and 12 test exact matching: "12" must be found, while "1", a prefix of both,
        // and "99" must not.
        byte[] xml = "<apps><app id=\"11\" type=\"appl\">Store</app><app id=\"12\">Netflix</app></apps>".getBytes();
        for (String id : new String[]{"12", "1", "99"}) {
            ECPAppListParser parser = new ECPAppListParser(id);
            // The two empty overrides only satisfy the abstract handler. Calling the
            // three-argument onSuccess with the body runs the parser without any HTTP.
            new AsyncXMLHttpResponseHandler<ECPAppListParser>(parser) {
                public void onSuccess(int statusCode, Header[] headers) { }

                public void onFailure(int statusCode, Header[] headers, Throwable error) { }
            }.onSuccess(200, null, xml);
            // The id is the failure message; the expected flag is true only for "12".
            assertEquals(id, id.equals("12"), parser.mFound);
        }
    }

    @Test
    public void rsvpPostsToTheConfiguredServiceAndFailsWhenItIsDown() throws Exception {
        // Port 0 lets the stub pick a free port, and the property points RSVP at it.
        RsvpServer server = new RsvpServer(0).start();
        System.setProperty("belsario.rsvp.url", server.getUrl());
        try {
            CountDownLatch done = new CountDownLatch(1);
            // A null applet id must leave the applet_id key out of the posted JSON, as checked
            // below.
            new RSVP().cmdSetRSVP("app1", null, "sony_bdp", "dev9", record("rsvp", done));
            await(done);
            JSONObject call = new JSONObject(server.takeCall(1000));
            assertEquals("app1 sony_bdp dev9", call.getString("app_id") + " " + call.getString("device_type") + " " + call.getString("device_id"));
            assertFalse(call.has("applet_id"));
            // With the stub stopped, the second call must end in onFailure, giving "down failed".
            server.stop();
            done = new CountDownLatch(1);
            new RSVP().cmdSetRSVP("app1", "a", "sony_bdp", "dev9", record("down", done));
            await(done);
            assertEquals(List.of("rsvp true", "down failed"), mEvents);
        } finally {
            // Clearing the property in finally keeps later tests from posting to a dead port.
            System.clearProperty("belsario.rsvp.url");
        }
    }

    @Test
    public void msfControllerAsksRestForStateAndLaunchesOverTheAppChannel() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The stub answers the app's own path (not running) and the web-app path (running) with
        // JSON; any other path gets 404 with length -1, meaning no body.
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + path);
            String reply = path.equals("/api/v2/applications/tv.app") ? "{\"id\":\"tv.app\",\"running\":false}"
                    : path.equals("/api/v2/webapplication/") ? "{\"running\":true}" : "";
            exchange.sendResponseHeaders(reply.isEmpty() ? 404 : 200, reply.isEmpty() ? -1 : reply.length());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.getBytes());
            }
        });
        http.start();
        // The REST base ends in "/api/v2/", and the controller's requests are made below it.
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/api/v2/";
        MSFController app = new MSFController("tv.app", new MSFServiceInstance("sid", "127.0.0.1", base));
        // Five commands follow, one latch count each.
        CountDownLatch done = new CountDownLatch(5);
        app.cmdIsAppAvailable(record("available", done));
        app.cmdIsInstalledAppRunning(record("running", done));
        app.cmdIsWebAppRunning(record("web", done));
        app.cmdLaunchAppStore(record("store", done));
        // An app id the server doesn't know gets a 404, which must come back as "other false" and
        // not as a failure.
        new MSFController("other", new MSFServiceInstance("sid", "127.0.0.1", base)).cmdIsAppAvailable(record("other", done));
        await(done);
        http.stop(0);
        // containsAll is used because the five callbacks can arrive in any order.
        assertTrue(mEvents.toString(), mEvents.containsAll(List.of("available true", "running false", "web true", "store true", "other false")));
        // Launching the store must have sent a PUT to the app's path.
        assertTrue(requests.toString(), requests.contains("PUT /api/v2/applications/tv.app"));

        List<String> channel = new CopyOnWriteArrayList<>();
        CountDownLatch started = new CountDownLatch(1);
        // The channel stub records the handshake path, sends the connect event at once, and
        // answers every request with result true under the same id.
        WebSocketServer ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                channel.add(handshake.getResourceDescriptor());
                conn.send("{\"event\":\"ms.channel.connect\"}");
            }

            public void onMessage(WebSocket conn, String message) {
                try {
                    JSONObject request = new JSONObject(message);
                    JSONObject params = request.getJSONObject("params");
                    // Records the method, the app id and data.id; the expected entry below shows
                    // the launch params arriving there as JSON text.
                    channel.add(request.getString("method") + " " + params.getString("id") + " " + params.getJSONObject("data").getString("id"));
                    conn.send("{\"id\":\"" + request.getString("id") + "\",\"result\":true}");
                } catch (JSONException e) {
                    // A malformed message is recorded, so the final equality check fails on it.
                    channel.add("bad " + message);
                }
            }

            public void onClose(WebSocket conn, int code, String reason, boolean remote) { }

            public void onError(WebSocket conn, Exception ex) { }

            // Counting down here lets the test wait until the server is listening before the
            // controller connects.
            public void onStart() { started.countDown(); }
        };
        ws.start();
        started.await();
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", "d1");
        done = new CountDownLatch(1);
        new MSFController("tv.app", new MSFServiceInstance("sid", "127.0.0.1", "http://127.0.0.1:" + ws.getPort() + "/api/v2"))
                .cmdLaunchApp(params, record("launch", done));
        await(done);
        ws.stop(1000);
        assertTrue(mEvents.toString(), mEvents.contains("launch true"));
        // Exactly two entries are expected, so the channel must be opened at
        // /api/v2/channels/tv.app and must carry one start request and nothing else.
        assertEquals(List.of("/api/v2/channels/tv.app", "ms.application.start tv.app {\"deviceid\":\"d1\"}"), channel);
    }
}
