package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Stand-in for the TV's receiver app, the program a device runs once the sender launches it. It is
 * on one sync channel: a PubNub channel joined through a PubNubRelay of the same process
 * (onPubNub), or a WebSocket it serves on 127.0.0.1 (onWebSocket, one sender at a time). It plays
 * what it is sent, per the sync messages' JSON: hello "req" is answered with hello "rsp" carrying
 * its sender type and id, "vip" and the video status; start plays the video from the position in
 * param (ms), the position advancing with time up to the duration (then FINISHED); play, pause,
 * seek (param ms), stop (INTERRUPTED, then no video) and cc (param: track id, empty for off) act on
 * it; an event is sent back as it came; exit makes the app leave. While a video is loaded it sends
 * its status ("vstatus") after each command and every second. Leaving (stop()) sends "olleh".
 * Its sender type and id, the video duration, volume, caps and caption tracks come from a file like
 * stubs/receiver/receiver.json.
 */
public class ReceiverApp {

    private final JsonObject mSettings;
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ReceiverApp");
        t.setDaemon(true);
        return t;
    });
    private volatile Consumer<String> mOut = text -> { };
    private Runnable mLeave = () -> { };
    private boolean mLeft;
    private String mUrl;

    private JsonObject mVideo;
    private String mStatus = "UNKNOWN";
    private long mPosition;
    private long mPositionTime;
    private JsonElement mTrack = JsonNull.INSTANCE;

    private ReceiverApp(File settings) throws IOException {
        mSettings = StandInHttp.readJson(settings);
        mTimer.scheduleAtFixedRate(() -> {
            synchronized (this) {
                if (null != mVideo) {
                    sendStatus("vstatus", null);
                }
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /** The app on the PubNub channel of the relay. */
    public static ReceiverApp onPubNub(PubNubRelay relay, String channel, File settings) throws IOException {
        ReceiverApp app = new ReceiverApp(settings);
        String id = app.mSettings.get("senderID").getAsString();
        Consumer<PubNubRelay.Message> listener = message -> {
            if (!id.equals(message.publisher)) {
                app.onMessage(message.payload.toString());
            }
        };
        relay.listen(channel, listener);
        app.mOut = text -> relay.publish(channel, id, JsonParser.parseString(text));
        app.mLeave = () -> relay.unlisten(channel, listener);
        return app;
    }

    /** The app serving its channel as a WebSocket on 127.0.0.1:port (0 picks a free one); see getUrl. */
    public static ReceiverApp onWebSocket(int port, File settings) throws Exception {
        ReceiverApp app = new ReceiverApp(settings);
        CountDownLatch started = new CountDownLatch(1);
        WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", port)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                app.mOut = conn::send;
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                app.onMessage(message);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        server.setReuseAddr(true);
        server.start();
        started.await();
        app.mLeave = () -> {
            try {
                server.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        };
        app.mUrl = "ws://127.0.0.1:" + server.getPort() + "/";
        return app;
    }

    /** @return the WebSocket URL of an app made by onWebSocket */
    public String getUrl() {
        return mUrl;
    }

    /** The app leaves its channel with an "olleh". */
    public synchronized void stop() {
        if (!mLeft) {
            mLeft = true;
            send(header("olleh", null));
            mVideo = null;
            mLeave.run();
            mTimer.shutdownNow();
        }
    }

    private synchronized void onMessage(String text) {
        JsonObject in;
        try {
            in = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        if (mLeft || !in.has("name")) {
            return;
        }
        String param = in.has("param") ? in.get("param").getAsString() : null;
        switch (in.get("name").getAsString()) {
            case "hello":
                if (in.has("type") && "req".equals(in.get("type").getAsString())) {
                    sendStatus("hello", "rsp");
                }
                return;
            case "start":
                mVideo = in;
                setStatus("PLAYING", Long.parseLong(param));
                break;
            case "play":
                setStatus("PLAYING", position());
                break;
            case "pause":
                setStatus("PAUSED_BY_USER", position());
                break;
            case "seek":
                setStatus(mStatus, Long.parseLong(param));
                break;
            case "cc":
                mTrack = JsonNull.INSTANCE;
                for (JsonElement track : mSettings.getAsJsonArray("tracks")) {
                    if (track.getAsJsonObject().get("id").getAsString().equals(param)) {
                        mTrack = track;
                    }
                }
                break;
            case "stop":
                setStatus("INTERRUPTED", position());
                break;
            case "event":
                send(in);
                return;
            case "exit":
                stop();
                return;
            default:
                return;
        }
        if (null != mVideo) {
            sendStatus("vstatus", null);
        }
    }

    private void setStatus(String status, long position) {
        mStatus = status;
        mPosition = position;
        mPositionTime = System.currentTimeMillis();
    }

    private long position() {
        long position = mPosition + ("PLAYING".equals(mStatus) ? System.currentTimeMillis() - mPositionTime : 0);
        return Math.min(position, mSettings.get("duration").getAsLong());
    }

    private void sendStatus(String name, String type) {
        JsonObject out = header(name, type);
        long position = position();
        if (null != mVideo && position >= mSettings.get("duration").getAsLong()) {
            setStatus("FINISHED", position);
        }
        out.addProperty("vip", null != mVideo);
        if (null != mVideo) {
            out.add("vinfo", mVideo.get("vinfo"));
            out.add("vinfoext", mVideo.get("vinfoext"));
        }
        JsonObject cc = new JsonObject();
        cc.add("cur", mTrack);
        cc.add("tracks", mSettings.getAsJsonArray("tracks"));
        JsonObject status = new JsonObject();
        status.addProperty("st", null != mVideo ? mStatus : "UNKNOWN");
        status.addProperty("du", mSettings.get("duration").getAsLong());
        status.addProperty("po", position);
        status.addProperty("vol", mSettings.get("volume").getAsLong());
        status.addProperty("caps", mSettings.get("caps").getAsInt());
        status.add("cc", cc);
        out.add("vstatus", status);
        send(out);
        if ("INTERRUPTED".equals(mStatus) || "FINISHED".equals(mStatus)) {
            mVideo = null;
        }
    }

    private JsonObject header(String name, String type) {
        JsonObject out = new JsonObject();
        out.addProperty("name", name);
        if (null != type) {
            out.addProperty("type", type);
        }
        out.addProperty("senderID", mSettings.get("senderID").getAsString());
        out.addProperty("ss", mSettings.get("senderType").getAsString());
        return out;
    }

    private void send(JsonObject message) {
        mOut.accept(message.toString());
    }

    public static void main(String[] args) throws Exception {
        PubNubRelay relay = new PubNubRelay(args.length > 1 ? Integer.parseInt(args[1]) : 0).start();
        onPubNub(relay, args[0], new File(args.length > 2 ? args[2] : "stubs/receiver/receiver.json"));
        System.out.println("ReceiverApp on channel " + args[0] + ": -Dbelsario.pubnub.origin=" + relay.getOrigin());
    }
}
