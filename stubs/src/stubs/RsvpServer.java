package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Belsario rendezvous (RSVP) service: on 127.0.0.1 it records each POSTed RSVP
 * (a JSON body) and answers 200. The SDK's RSVP reaches it through the system property
 * belsario.rsvp.url (see getUrl).
 */
public class RsvpServer {

    private final HttpServer mServer;
    private final BlockingQueue<String> mCalls = new LinkedBlockingQueue<>();

    /**
     * @param port the port to serve on; 0 picks a free one
     */
    public RsvpServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", exchange -> {
            boolean post = "POST".equals(exchange.getRequestMethod());
            if (post) {
                try (InputStream in = exchange.getRequestBody()) {
                    mCalls.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
            exchange.sendResponseHeaders(post ? 200 : 405, -1);
            exchange.close();
        });
    }

    public RsvpServer start() {
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/rsvp";
    }

    /**
     * @return the next RSVP body received, waiting up to timeoutMs for it, or null
     */
    public String takeCall(long timeoutMs) throws InterruptedException {
        return mCalls.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }
}
