package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the AWS remote configuration service that WhisperLink's RemoteConfiguration syncs
 * from: on 127.0.0.1 it answers GET /APPCONFIGID (url-encoded, e.g. arn:...:appConfig:NAME) with the
 * file NAME.json of its folder, 404 when there is none. The stand-in RemoteConfigurationManager
 * reaches it through the system property belsario.remoteconfig.url (see getUrl).
 */
public class RemoteConfigServer {

    private final HttpServer mServer;

    /**
     * @param port the port to serve on; 0 picks a free one
     * @param configDir the folder of the NAME.json files, e.g. stubs/remoteconfig
     */
    public RemoteConfigServer(int port, final File configDir) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", exchange -> {
            String id = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(1), "UTF-8");
            String name = id.substring(id.lastIndexOf(':') + 1);
            File file = new File(configDir, name + ".json");
            boolean found = name.matches("[A-Za-z0-9_.-]+") && file.isFile();
            byte[] body = found ? Files.readAllBytes(file.toPath()) : "{}".getBytes(StandardCharsets.UTF_8);
            StandInHttp.reply(exchange, found ? 200 : 404, "application/json", body);
        });
    }

    public RemoteConfigServer start() {
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * @return the value for belsario.remoteconfig.url
     */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }
}
