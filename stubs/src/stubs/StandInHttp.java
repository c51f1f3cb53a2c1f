package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Not a stand-in: what the stand-ins share, their HTTP reply and the reading of their JSON data files.
 */
final class StandInHttp {

    private StandInHttp() {
    }

    /** Sends the status, the Content-Type and the body (none when empty) and closes the exchange. */
    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        reply(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    /** @return the JSON object of the file */
    static JsonObject readJson(File file) throws IOException {
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }
}
