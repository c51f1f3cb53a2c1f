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
 * Stand-in for the Belsario metrics service: on 127.0.0.1 it takes each POSTed event (a JSON
 * body) at any path, records it and answers 200. BelsarioMetrics reaches it through the system
 * property belsario.metrics.url (see getUrl).
 */
public class MetricsServer {

    private final HttpServer mServer;
    private final BlockingQueue<String> mEvents = new LinkedBlockingQueue<>();

    /**
     * @param port the port to serve on; 0 picks a free one
     */
    public MetricsServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", exchange -> {
            int status = 405;
            if ("POST".equals(exchange.getRequestMethod())) {
                try (InputStream in = exchange.getRequestBody()) {
                    mEvents.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                status = 200;
            }
            StandInHttp.reply(exchange, status, "application/json", status == 200 ? "{}" : "");
        });
    }

    public MetricsServer start() {
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/events";
    }

    /**
     * @return the next event received, waiting up to timeoutMs for it, or null
     */
    public String takeEvent(long timeoutMs) throws InterruptedException {
        return mEvents.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public static void main(String[] args) throws Exception {
        MetricsServer server = new MetricsServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("MetricsServer: -Dbelsario.metrics.url=" + server.getUrl());
        while (true) {
            System.out.println(server.takeEvent(Long.MAX_VALUE));
        }
    }
}
