package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a Sony TV's ScalarWeb API on the TV's ip, port 80: JSON-RPC POSTs to
 * /sony/SERVICE. accessControl actRegister answers 401 (PIN shown) unless it carries
 * "Authorization: Basic :PIN" with the right PIN or comes from a client id registered so, and then
 * sets the auth cookie. Every other call needs that cookie (403 without it): appControl
 * setActiveApp (an installed app's uri, else error 41401) and terminateApps, avContent
 * getPlayingContentInfo, and the IRCC SOAP action (which leaves the app); any other method answers
 * its result from the data, or error 12 (no such method). Data: the TV's "scalar" entry (pin, apps,
 * playing, appPlaying, and SERVICE -> method -> result).
 */
class TvSony {

    private final JsonObject mData;
    private final Set<String> mClients = ConcurrentHashMap.newKeySet();
    private final Set<String> mCookies = ConcurrentHashMap.newKeySet();
    private volatile String mActiveApp;

    TvSony(TvStandIn tvs, String id) throws IOException {
        mData = tvs.tv(id).getAsJsonObject("scalar");
        tvs.server(id, 80).createContext("/sony/", this::handle);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String service = exchange.getRequestURI().getPath().substring("/sony/".length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        boolean authorized = null != cookie && mCookies.contains(cookie.trim());
        if ("IRCC".equals(service)) {
            if (authorized) {
                mActiveApp = null;
            }
            StandInHttp.reply(exchange, authorized ? 200 : 403, "text/xml; charset=utf-8", "");
            return;
        }
        JsonObject call = JsonParser.parseString(body).getAsJsonObject();
        String method = call.get("method").getAsString();
        JsonArray params = call.getAsJsonArray("params");
        JsonElement result = null;
        int error = 0;
        if ("actRegister".equals(method)) {
            String client = params.get(0).getAsJsonObject().get("clientid").getAsString();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String pin = ":" + mData.get("pin").getAsString();
            if (null != auth && auth.equals("Basic " + Base64.getEncoder().encodeToString(pin.getBytes(StandardCharsets.UTF_8)))) {
                mClients.add(client);
            }
            if (mClients.contains(client)) {
                String token = "auth=" + UUID.randomUUID().toString().replace("-", "");
                mCookies.add(token);
                exchange.getResponseHeaders().add("Set-Cookie", token + "; Path=/sony/; Max-Age=1209600");
                result = new JsonArray();
            } else {
                error = 401;
            }
        } else if (!authorized) {
            error = 403;
        } else if ("setActiveApp".equals(method)) {
            JsonElement uri = params.get(0).getAsJsonObject().get("uri");
            if (mData.getAsJsonArray("apps").contains(uri)) {
                mActiveApp = uri.getAsString();
                result = new JsonArray();
            } else {
                error = 41401;
            }
        } else if ("terminateApps".equals(method)) {
            mActiveApp = null;
            result = new JsonArray();
        } else if ("getPlayingContentInfo".equals(method)) {
            result = new JsonArray();
            result.getAsJsonArray().add(mData.get(null != mActiveApp ? "appPlaying" : "playing"));
        } else if (mData.has(service) && mData.getAsJsonObject(service).has(method)) {
            result = mData.getAsJsonObject(service).get(method);
        } else {
            error = 12;
        }
        JsonObject answer = new JsonObject();
        if (0 != error) {
            JsonArray pair = new JsonArray();
            pair.add(error);
            pair.add(401 == error ? "Unauthorized" : 403 == error ? "Forbidden" : "Error");
            answer.add("error", pair);
        } else {
            answer.add("result", result);
        }
        answer.add("id", call.get("id"));
        StandInHttp.reply(exchange, 401 == error || 403 == error ? error : 200, "application/json", answer.toString());
    }
}
