package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the TVs on the network: the TVs of a file like stubs/tv/tvs.json (id -> TV), each on
 * its own loopback address "ip", its HTTP resources under http://ip:HTTP/. A TV with "st" (one or a list) answers an
 * SSDP M-SEARCH for each target (or ssdp:all) with a unicast 200 OK whose LOCATION is its "path",
 * which serves its "device" fields as UPnP description XML (DIAL adds Application-URL apps/).
 * A TV with "msf" answers the Samsung {"type":"discover"} with an alive message whose uri is
 * http://ip:8001/api/v2/, where TvSamsung serves the "msf" JSON and MSF. TvWebOs, TvNetcast,
 * TvSmartcast and TvSony serve the TVs with "ssap", "udap", "smartcast", "scalar". The SDK takes a
 * TV's IP from those URLs, so the UDP replies all come from 127.0.0.1. SSDPSocket and MSFSocket
 * reach it through the system
 * properties belsario.ssdp.address and belsario.msf.address (see getSettings).
 * Hooks for protocol stand-ins: tv(id) is the TV's JSON entry, server(id, port) the HttpServer
 * (started) on the TV's ip:port, handle(id, subPath, handler) serves under getUrl(id).
 */
public class TvStandIn {

    private static final String DIAL = "urn:dial-multiscreen-org:service:dial:1";
    private static final Pattern ST = Pattern.compile("(?im)^ST:\\s*(.*?)\\s*$");

    private final JsonObject mTvs;
    private final Map<String, HttpServer> mServers = new HashMap<>();
    private int mHttpPort;
    private final DatagramSocket mSsdp;
    private final DatagramSocket mMsf;

    /**
     * Takes the SSDP and MSF UDP ports and the HTTP port (0 picks a free one) and the TVs file.
     */
    public TvStandIn(int ssdpPort, int msfPort, int httpPort, File tvsFile) throws IOException {
        mTvs = StandInHttp.readJson(tvsFile);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        mHttpPort = httpPort;
        mSsdp = new DatagramSocket(new InetSocketAddress(loopback, ssdpPort));
        mMsf = new DatagramSocket(new InetSocketAddress(loopback, msfPort));
        for (Map.Entry<String, JsonElement> entry : mTvs.entrySet()) {
            String id = entry.getKey();
            JsonObject tv = entry.getValue().getAsJsonObject();
            if (tv.has("st")) {
                String path = tv.get("path").getAsString();
                handle(id, path, exchange -> {
                    if (targets(tv).contains(DIAL)) {
                        exchange.getResponseHeaders().set("Application-URL", getUrl(id) + "apps/");
                    }
                    boolean found = exchange.getRequestURI().getPath().equals("/" + path);
                    StandInHttp.reply(exchange, found ? 200 : 404, "text/xml; charset=\"utf-8\"",
                            found ? description(tv.getAsJsonObject("device")) : "");
                });
            }
            if (tv.has("msf")) new TvSamsung(this, id);
            if (tv.has("ssap")) new TvWebOs(this, id);
            if (tv.has("udap")) new TvNetcast(this, id);
            if (tv.has("smartcast")) new TvSmartcast(this, id);
            if (tv.has("scalar")) new TvSony(this, id);
            if (tv.has("apps")) new TvEcpDial(this, id);
        }
    }

    /**
     * Serves the requests under http://ip:HTTP/subPath of the TV (the longest registered path wins).
     */
    public void handle(String tvId, String subPath, HttpHandler handler) throws IOException {
        HttpServer server = server(tvId, mHttpPort);
        mHttpPort = server.getAddress().getPort();
        server.createContext("/" + subPath, handler);
    }

    /**
     * @return the started HttpServer on the TV's ip:port (0 picks a free port), made on first use
     */
    public synchronized HttpServer server(String tvId, int port) throws IOException {
        HttpServer server = mServers.get(tvId + ":" + port);
        if (null == server) {
            server = HttpServer.create(new InetSocketAddress(getIp(tvId), port), 0);
            server.start();
            mServers.put(tvId + ":" + server.getAddress().getPort(), server);
        }
        return server;
    }

    /** @return the TV's entry in the TVs file */
    public JsonObject tv(String tvId) {
        return mTvs.getAsJsonObject(tvId);
    }

    public String getIp(String tvId) {
        return tv(tvId).get("ip").getAsString();
    }

    public TvStandIn start() {
        respond(mSsdp, this::ssdpReplies);
        respond(mMsf, this::msfReplies);
        return this;
    }

    public synchronized void stop() {
        mServers.values().forEach(server -> server.stop(0));
        mSsdp.close();
        mMsf.close();
    }

    /**
     * @return the value for belsario.ssdp.address
     */
    public String getSsdpAddress() {
        return "127.0.0.1:" + mSsdp.getLocalPort();
    }

    /**
     * @return the value for belsario.msf.address
     */
    public String getMsfAddress() {
        return "127.0.0.1:" + mMsf.getLocalPort();
    }

    public String getSettings() {
        return "-Dbelsario.ssdp.address=" + getSsdpAddress() + " -Dbelsario.msf.address=" + getMsfAddress();
    }

    /**
     * @return the base URL of the TV's HTTP resources, ending in "/"
     */
    public String getUrl(String tvId) {
        return "http://" + getIp(tvId) + ":" + mHttpPort + "/";
    }

    private List<String> ssdpReplies(String request) {
        List<String> replies = new ArrayList<>();
        Matcher st = ST.matcher(request);
        if (!request.startsWith("M-SEARCH") || !st.find()) {
            return replies;
        }
        for (Map.Entry<String, JsonElement> entry : mTvs.entrySet()) {
            JsonObject tv = entry.getValue().getAsJsonObject();
            for (String target : targets(tv)) {
                if (target.equals(st.group(1)) || "ssdp:all".equals(st.group(1))) {
                    replies.add("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\n"
                            + "LOCATION: " + getUrl(entry.getKey()) + tv.get("path").getAsString() + "\r\n"
                            + "SERVER: " + tv.get("server").getAsString() + "\r\nST: " + target + "\r\n"
                            + "USN: " + tv.getAsJsonObject("device").get("UDN").getAsString() + "::" + target + "\r\n\r\n");
                }
            }
        }
        return replies;
    }

    private static List<String> targets(JsonObject tv) {
        List<String> targets = new ArrayList<>();
        JsonElement st = tv.get("st");
        if (null != st) {
            (st.isJsonArray() ? st.getAsJsonArray() : List.of(st)).forEach(target -> targets.add(target.getAsString()));
        }
        return targets;
    }

    private List<String> msfReplies(String request) {
        List<String> replies = new ArrayList<>();
        JsonElement type = JsonParser.parseString(request).getAsJsonObject().get("type");
        if (null == type || !"discover".equals(type.getAsString())) {
            return replies;
        }
        for (Map.Entry<String, JsonElement> entry : mTvs.entrySet()) {
            JsonObject tv = entry.getValue().getAsJsonObject();
            if (tv.has("msf")) {
                replies.add("{\"type\":\"alive\",\"sid\":" + tv.getAsJsonObject("msf").get("id")
                        + ",\"data\":{\"v2\":{\"uri\":\"http://" + getIp(entry.getKey()) + ":8001/api/v2/\"}}}");
            }
        }
        return replies;
    }

    private static String description(JsonObject device) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device>");
        for (Map.Entry<String, JsonElement> field : device.entrySet()) {
            String value = field.getValue().getAsString().replace("&", "&amp;").replace("<", "&lt;");
            xml.append('<').append(field.getKey()).append('>').append(value).append("</").append(field.getKey()).append('>');
        }
        return xml.append("</device></root>").toString();
    }

    /**
     * Answers each datagram on the socket with the replies for it, unicast to its sender, until the
     * socket is closed.
     */
    private static void respond(DatagramSocket socket, Function<String, List<String>> replies) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[4096];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                    socket.receive(in);
                    for (String reply : replies.apply(new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8))) {
                        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
                        socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                    }
                } catch (IOException | RuntimeException e) {
                    // closed: the loop ends; a malformed request: no reply
                }
            }
        }, "TvStandIn-udp-" + socket.getLocalPort());
        thread.setDaemon(true);
        thread.start();
    }

    public static void main(String[] args) throws Exception {
        TvStandIn tvs = new TvStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8719,
                args.length > 1 ? Integer.parseInt(args[1]) : 8720, args.length > 2 ? Integer.parseInt(args[2]) : 8721,
                new File(args.length > 3 ? args[3] : "stubs/tv/tvs.json")).start();
        System.out.println("TvStandIn: " + tvs.getSettings());
    }
}
