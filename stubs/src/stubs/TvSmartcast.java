package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a Vizio SmartCast TV's REST API on the TV's ip, https on 7345 (self-signed): PUT
 * /pairing/start shows the PIN and gives a pairing token, PUT /pairing/pair with the right PIN and
 * token gives an auth token (a wrong PIN is refused and the prompt stays), GET /pairing/status and
 * PUT /app/launch need a given auth token in the AUTH header (403 otherwise); a launch of an app
 * the TV does not have answers INVALID_PARAMETER. Data: the TV's "smartcast" entry (pin, apps as
 * {NAME_SPACE, APP_ID}).
 */
class TvSmartcast {

    private final JsonObject mData;
    private final Set<String> mAuths = ConcurrentHashMap.newKeySet();
    private final Random mRandom = new Random();
    private volatile int mToken;

    TvSmartcast(TvStandIn tvs, String id) throws IOException {
        mData = tvs.tv(id).getAsJsonObject("smartcast");
        HttpsServer server = HttpsServer.create(new InetSocketAddress(tvs.getIp(id), 7345), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(TvWebOs.selfSignedTls()));
        server.createContext("/", this::handle);
        server.start();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        JsonObject item = new JsonObject();
        String result = "SUCCESS";
        if ("/pairing/start".equals(path)) {
            mToken = 1 + mRandom.nextInt(999999);
            item.addProperty("PAIRING_REQ_TOKEN", mToken);
            item.addProperty("CHALLENGE_TYPE", 1);
        } else if ("/pairing/pair".equals(path)) {
            if (0 != mToken && mToken == request.get("PAIRING_REQ_TOKEN").getAsInt()
                    && mData.get("pin").getAsString().equals(request.get("RESPONSE_VALUE").getAsString())) {
                String auth = UUID.randomUUID().toString().substring(0, 10);
                mAuths.add(auth);
                mToken = 0;
                item.addProperty("AUTH_TOKEN", auth);
            } else {
                result = "INVALID_PIN";
            }
        } else if (!mAuths.contains(String.valueOf(exchange.getRequestHeaders().getFirst("AUTH")))) {
            result = "INVALID_AUTH";
        } else if ("/app/launch".equals(path)) {
            JsonObject value = request.getAsJsonObject("VALUE");
            JsonObject app = new JsonObject();
            app.add("NAME_SPACE", value.get("NAME_SPACE"));
            app.add("APP_ID", value.get("APP_ID"));
            result = mData.getAsJsonArray("apps").contains(app) ? "SUCCESS" : "INVALID_PARAMETER";
        } else if (!"/pairing/status".equals(path)) {
            result = "URI_NOT_FOUND";
        }
        JsonObject status = new JsonObject();
        status.addProperty("RESULT", result);
        JsonObject answer = new JsonObject();
        answer.add("STATUS", status);
        answer.add("ITEM", item);
        StandInHttp.reply(exchange, "INVALID_AUTH".equals(result) ? 403 : "URI_NOT_FOUND".equals(result) ? 404 : 200,
                "application/json", answer.toString());
    }
}
