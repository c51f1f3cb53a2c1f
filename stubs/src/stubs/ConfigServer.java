package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the Belsario cloud config service: on 127.0.0.1 it answers GET /v1/apps/APPID with
 * the file APPID.json of its folder as {"data":{"items":[file],"clientIP":caller's address}}
 * (404 for an app id without a file) and GET /v1/ip with {"data":{"clientIP":caller's address}}.
 * ConfigManager reaches it through the system property belsario.config.url (see getUrl).
 */
public class ConfigServer {

    private static final String JSON = "application/json";

    private final HttpServer mServer;

    /**
     * @param port the port to serve on; 0 picks a free one
     * @param configDir the folder of the APPID.json files, e.g. stubs/config
     */
    public ConfigServer(int port, final File configDir) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/v1/apps/", exchange -> {
            String appId = exchange.getRequestURI().getPath().substring("/v1/apps/".length());
            File file = new File(configDir, appId + ".json");
            if (!appId.matches("[A-Za-z0-9_.-]+") || !file.isFile()) {
                StandInHttp.reply(exchange, 404, JSON, "{}");
                return;
            }
            String config = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            StandInHttp.reply(exchange, 200, JSON, "{\"data\":{\"items\":[" + config + "],"
                    + "\"clientIP\":\"" + caller(exchange) + "\"}}");
        });
        mServer.createContext("/v1/ip", exchange ->
                StandInHttp.reply(exchange, 200, JSON, "{\"data\":{\"clientIP\":\"" + caller(exchange) + "\"}}"));
    }

    public ConfigServer start() {
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * @return the value for belsario.config.url
     */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    private static String caller(HttpExchange exchange) {
        return exchange.getRemoteAddress().getAddress().getHostAddress();
    }

    public static void main(String[] args) throws Exception {
        ConfigServer server = new ConfigServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                new File(args.length > 1 ? args[1] : "stubs/config")).start();
        System.out.println("ConfigServer: -Dbelsario.config.url=" + server.getUrl());
    }
}
