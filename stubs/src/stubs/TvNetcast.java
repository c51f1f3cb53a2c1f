package stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for an LG Netcast TV on the TV's ip: DIAL on 56789 (GET /apps/NAME gives its state,
 * POST runs it, DELETE /apps/NAME/run stops it; 404 for an app not installed) and UDAP on 8080
 * (POST /udap/api/pairing showKey and hello with the key, 401 for a wrong key; once paired,
 * /udap/api/event, /udap/api/command HandleKeyInput and /roap/api/command/ SearchCMDPlaySDPContent,
 * which opens the store page of item_id, where the OK key (20) installs that app). Data: the TV's
 * "udap" entry (pin, apps: installed DIAL names, store: item id -> DIAL name).
 */
class TvNetcast {

    private final JsonObject mData;
    private final Set<String> mApps = ConcurrentHashMap.newKeySet();
    private final Set<String> mRunning = ConcurrentHashMap.newKeySet();
    private volatile boolean mPaired;
    private volatile String mStorePage;

    TvNetcast(TvStandIn tvs, String id) throws IOException {
        mData = tvs.tv(id).getAsJsonObject("udap");
        mData.getAsJsonArray("apps").forEach(app -> mApps.add(app.getAsString()));
        tvs.server(id, 56789).createContext("/apps/", this::dial);
        tvs.server(id, 8080).createContext("/udap/api/", this::udap);
        tvs.server(id, 8080).createContext("/roap/api/", this::udap);
    }

    private void dial(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String app = path.length > 2 ? path[2] : "";
        exchange.getRequestBody().readAllBytes();
        if (!mApps.contains(app)) {
            StandInHttp.reply(exchange, 404, "text/plain", "");
        } else if ("POST".equals(exchange.getRequestMethod())) {
            mRunning.add(app);
            exchange.getResponseHeaders().set("Location", "http://" + exchange.getLocalAddress().getHostString()
                    + ":56789/apps/" + app + "/run");
            StandInHttp.reply(exchange, 201, "text/plain", "");
        } else if ("DELETE".equals(exchange.getRequestMethod())) {
            mRunning.remove(app);
            StandInHttp.reply(exchange, 200, "text/plain", "");
        } else {
            StandInHttp.reply(exchange, 200, "text/xml; charset=\"utf-8\"", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<service xmlns=\"urn:dial-multiscreen-org:schemas:dial\" dialVer=\"1.7\"><name>" + app
                    + "</name><options allowStop=\"true\"/><state>" + (mRunning.contains(app) ? "running" : "stopped")
                    + "</state></service>");
        }
    }

    private synchronized void udap(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String name = tag(body, "name");
        int status = 200;
        if ("showKey".equals(name)) {
            mPaired = false;
        } else if ("hello".equals(name)) {
            mPaired = mData.get("pin").getAsString().equals(tag(body, "value"));
            status = mPaired ? 200 : 401;
        } else if (!mPaired) {
            status = 401;
        } else if ("SearchCMDPlaySDPContent".equals(name)) {
            mStorePage = tag(body, "item_id");
        } else if ("HandleKeyInput".equals(name) && "20".equals(tag(body, "value")) && null != mStorePage
                && mData.getAsJsonObject("store").has(mStorePage)) {
            mApps.add(mData.getAsJsonObject("store").get(mStorePage).getAsString());
        }
        StandInHttp.reply(exchange, status, "text/xml; charset=utf-8", "");
    }

    private static String tag(String xml, String name) {
        Matcher matcher = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
        return matcher.find() ? matcher.group(1) : null;
    }
}
