/*
 * Serves REST and WebSocket on one port. Each accepted socket gets its own daemon thread, which
 * parses the request line and headers by hand, then either upgrades to a WebSocket channel or
 * answers one REST call and closes. Installed and running apps sit in shared concurrent sets,
 * changed under the synchronized rest and method.
 */
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a Samsung Tizen TV's MSF service on the TV's ip, port 8001, where REST and the
 * WebSocket channels share the port: GET /api/v2/ (the TV's "msf" JSON), GET
 * /api/v2/applications/ID (an installed app and whether it runs, else 404), PUT
 * /api/v2/applications/ID (opens the app's store page; the user installs it after installMs),
 * GET /api/v2/webapplication/ (whether the web app runs), and ws /api/v2/channels/ID, which
 * greets with ms.channel.connect and answers ms.application.start and ms.webapplication.start
 * with {id, result: true}, or an ms.error event for an app not installed or another method. Data:
 * the TV's "tizen" entry (apps, store, installMs).
 */
class TvSamsung {

    private final JsonObject mDevice;
    private final JsonObject mData;
    private final Set<String> mApps = ConcurrentHashMap.newKeySet();
    private final Set<String> mRunning = ConcurrentHashMap.newKeySet();
    private volatile boolean mWebAppRunning;

    TvSamsung(TvStandIn tvs, String id) throws IOException {
        mDevice = tvs.tv(id).getAsJsonObject("msf");
        mData = tvs.tv(id).getAsJsonObject("tizen");
        mData.getAsJsonArray("apps").forEach(app -> mApps.add(app.getAsString()));
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(tvs.getIp(id), 8001));
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    daemon(() -> serve(socket));
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String[] request = line(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                headers.put(header.substring(0, header.indexOf(':')).toLowerCase(), header.substring(header.indexOf(':') + 1).trim());
            }
            in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(
                        (headers.get("sec-websocket-key") + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8)));
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                channel(in, out);
                return;
            }
            String[] reply = rest(request[0], URI.create(request[1]).getPath());
            byte[] body = reply[1].getBytes(StandardCharsets.UTF_8);
            out.write(("HTTP/1.1 " + reply[0] + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
                    + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(body);
            out.flush();
        } catch (Exception e) {
            // the client went away
        }
    }

    /** @return the status ("200 OK") and the JSON body */
    private synchronized String[] rest(String method, String path) {
        String app = path.startsWith("/api/v2/applications/") ? path.substring("/api/v2/applications/".length()) : null;
        if ("/api/v2/".equals(path)) {
            return new String[] {"200 OK", mDevice.toString()};
        } else if ("/api/v2/webapplication/".equals(path)) {
            return new String[] {"200 OK", "{\"running\":" + mWebAppRunning + "}"};
        } else if (null != app && "GET".equals(method) && mApps.contains(app)) {
            return new String[] {"200 OK", "{\"id\":\"" + app + "\",\"running\":" + mRunning.contains(app) + ",\"visible\":true}"};
        } else if (null != app && "PUT".equals(method) && mData.getAsJsonArray("store").contains(new JsonPrimitive(app))) {
            new Timer(true).schedule(new TimerTask() {
                public void run() {
                    mApps.add(app);
                }
            }, mData.get("installMs").getAsLong());
            return new String[] {"200 OK", "{\"ok\":true}"};
        }
        return new String[] {"404 Not Found", "{\"code\":404,\"message\":\"Not Found\"}"};
    }

    /** Reads WebSocket frames (masked, as clients send them) and answers the MSF methods. */
    private void channel(InputStream in, OutputStream out) throws IOException {
        send(out, 1, "{\"event\":\"ms.channel.connect\",\"data\":{\"id\":\"" + UUID.randomUUID() + "\",\"clients\":[]}}");
        for (int head = in.read(); head >= 0; head = in.read()) {
            // Only the 7-bit and 16-bit payload lengths are read; under RFC 6455 a length field of
            // 127 announces an 8-byte length, which this stub instead takes as a 127-byte payload.
            int length = in.read() & 0x7F;
            if (126 == length) {
                length = (in.read() << 8) | in.read();
            }
            byte[] mask = in.readNBytes(4);
            byte[] data = in.readNBytes(length);
            for (int i = 0; i < data.length; i++) {
                data[i] ^= mask[i % 4];
            }
            // Continuation frames (opcode 0) fall through and are dropped, so a fragmented text
            // message is not reassembled as a standard WebSocket server would.
            if (8 == (head & 0x0F)) {
                send(out, 8, "");
                return;
            } else if (9 == (head & 0x0F)) {
                send(out, 10, new String(data, StandardCharsets.UTF_8));
            } else if (1 == (head & 0x0F)) {
                send(out, 1, method(JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject()));
            }
        }
    }

    private synchronized String method(JsonObject message) {
        String method = message.get("method").getAsString();
        JsonObject params = message.getAsJsonObject("params");
        if ("ms.application.start".equals(method) && mApps.contains(params.get("id").getAsString())) {
            mRunning.add(params.get("id").getAsString());
        } else if ("ms.webapplication.start".equals(method)) {
            mWebAppRunning = true;
        } else {
            return "{\"event\":\"ms.error\",\"data\":{\"message\":\"Not Found\",\"code\":404}}";
        }
        return "{\"id\":" + message.get("id") + ",\"result\":true}";
    }

    private static void send(OutputStream out, int opcode, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x80 | opcode);
        // Payloads over 65535 bytes need the 8-byte length form, which this stub never writes.
        if (data.length < 126) {
            frame.write(data.length);
        } else {
            frame.write(126);
            frame.write(data.length >> 8);
            frame.write(data.length & 0xFF);
        }
        frame.write(data);
        synchronized (out) {
            out.write(frame.toByteArray());
            out.flush();
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "TvSamsung");
        thread.setDaemon(true);
        thread.start();
    }
}
