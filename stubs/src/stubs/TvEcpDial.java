package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app control of a Roku or another DIAL device, on the TV's HTTP port (TvStandIn).
 * Data: the TV's "apps" (installed, id -> name), "store" (id -> name, installable) and, on a Roku,
 * "ecp" (the device-info fields). DIAL under apps/: GET apps/ID gives running, stopped, or
 * installable=URL for a store app (404 otherwise); POST apps/ID runs an installed app (201; the
 * text body is its launch parameters); DELETE apps/ID/run stops it; GET apps/ID/install installs a
 * store app. ECP: GET query/device-info and query/apps; POST launch/ID runs an installed app (404
 * otherwise), launch/11?contentID=ID opens the store page of ID; POST keypress/KEY: Select on an
 * open store page installs its app, Home goes back home. requests(tvId) lists what the TV received.
 */
public class TvEcpDial {

    private static final String XML_TYPE = "text/xml; charset=\"utf-8\"";
    private static final Map<String, List<String>> REQUESTS = new ConcurrentHashMap<>();

    private final JsonObject mTv;
    private final String mBase;
    private final Map<String, String> mApps = new ConcurrentHashMap<>();
    private final List<String> mRequests = new CopyOnWriteArrayList<>();
    private volatile String mRunning = "";
    private volatile String mStorePage = "";

    TvEcpDial(TvStandIn tvs, String id) throws IOException {
        mTv = tvs.tv(id);
        mTv.getAsJsonObject("apps").entrySet().forEach(app -> mApps.put(app.getKey(), app.getValue().getAsString()));
        tvs.handle(id, "apps/", this::dial);
        if (mTv.has("ecp")) {
            for (String path : new String[] {"query/", "launch/", "keypress/"}) {
                tvs.handle(id, path, this::ecp);
            }
        }
        mBase = tvs.getUrl(id);
        REQUESTS.put(id, mRequests);
    }

    /** @return the requests the TV received, as "METHOD /path[?query][ body]" */
    public static List<String> requests(String tvId) {
        return new ArrayList<>(REQUESTS.getOrDefault(tvId, List.of()));
    }

    private synchronized void dial(HttpExchange exchange) throws IOException {
        record(exchange);
        String[] path = exchange.getRequestURI().getPath().split("/");
        String app = path.length > 2 ? path[2] : "";
        String action = path.length > 3 ? path[3] : "";
        String method = exchange.getRequestMethod();
        if ("GET".equals(method) && "install".equals(action) && inStore(app)) {
            install(app);
            StandInHttp.reply(exchange, 200, XML_TYPE, "");
        } else if ("GET".equals(method) && action.isEmpty() && (mApps.containsKey(app) || inStore(app))) {
            String state = !mApps.containsKey(app) ? "installable=" + mBase + "apps/" + app + "/install"
                    : app.equals(mRunning) ? "running" : "stopped";
            StandInHttp.reply(exchange, 200, XML_TYPE, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<service xmlns=\"urn:dial-multiscreen-org:schemas:dial\" dialVer=\"2.1\"><name>" + app
                    + "</name><options allowStop=\"true\"/><state>" + state + "</state></service>");
        } else if ("POST".equals(method) && action.isEmpty() && mApps.containsKey(app)) {
            mRunning = app;
            exchange.getResponseHeaders().set("Location", mBase + "apps/" + app + "/run");
            StandInHttp.reply(exchange, 201, XML_TYPE, "");
        } else if ("DELETE".equals(method) && "run".equals(action) && app.equals(mRunning)) {
            mRunning = "";
            StandInHttp.reply(exchange, 200, XML_TYPE, "");
        } else {
            StandInHttp.reply(exchange, 404, XML_TYPE, "");
        }
    }

    private synchronized void ecp(HttpExchange exchange) throws IOException {
        record(exchange);
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String method = exchange.getRequestMethod();
        if ("GET".equals(method) && "/query/device-info".equals(path)) {
            StandInHttp.reply(exchange, 200, XML_TYPE, xml("device-info", mTv.getAsJsonObject("ecp"), null));
        } else if ("GET".equals(method) && "/query/apps".equals(path)) {
            JsonObject apps = new JsonObject();
            mApps.forEach(apps::addProperty);
            StandInHttp.reply(exchange, 200, XML_TYPE, xml("apps", apps, "app"));
        } else if ("POST".equals(method) && "/launch/11".equals(path) && null != query && query.startsWith("contentID=")) {
            mStorePage = URLDecoder.decode(query.substring(10), StandardCharsets.UTF_8);
            mRunning = "11";
            StandInHttp.reply(exchange, 200, XML_TYPE, "");
        } else if ("POST".equals(method) && path.startsWith("/launch/") && mApps.containsKey(path.substring(8))) {
            mRunning = path.substring(8);
            StandInHttp.reply(exchange, 200, XML_TYPE, "");
        } else if ("POST".equals(method) && path.startsWith("/keypress/")) {
            String key = path.substring(10);
            if ("Select".equals(key) && "11".equals(mRunning) && inStore(mStorePage)) {
                install(mStorePage);
            } else if ("Home".equals(key)) {
                mRunning = "";
            }
            StandInHttp.reply(exchange, 200, XML_TYPE, "");
        } else {
            StandInHttp.reply(exchange, 404, XML_TYPE, "");
        }
    }

    private boolean inStore(String app) {
        return mTv.has("store") && mTv.getAsJsonObject("store").has(app);
    }

    /** Installs the store app. */
    private void install(String app) {
        mApps.put(app, mTv.getAsJsonObject("store").get(app).getAsString());
    }

    /** Keeps the request in the TV's list. */
    private void record(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                + (null != query ? "?" + query : "") + (body.isEmpty() ? "" : " " + body);
        mRequests.add(request);
    }

    /** <root><key>value</key>...</root>, or with an element name <root><element id="key">value</element>...</root>. */
    private static String xml(String root, JsonObject fields, String element) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + ">");
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            String value = field.getValue().getAsString().replace("&", "&amp;").replace("<", "&lt;");
            String open = null == element ? field.getKey() : element + " id=\"" + field.getKey() + "\" type=\"appl\"";
            String close = null == element ? field.getKey() : element;
            xml.append('<').append(open).append('>').append(value).append("</").append(close).append('>');
        }
        return xml.append("</").append(root).append('>').toString();
    }
}
