/*
 * Imitates an LG webOS TV's SSAP service with WebSocket servers on the TV's ip, port 3000 plain
 * and port 3001 over TLS, which share one instance's state: installed apps, issued client keys,
 * the foreground app and the store page. Frames on a /resources/ path go to pointer and all others
 * to ssap, and both of these are synchronized on the instance. Each connection carries a Session,
 * so only requests on a connection that registered get past the permission check. The constructor
 * returns only once each server has started, or throws if binding fails.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Date;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for an LG webOS TV's second-screen service (SSAP) on the TV's ip: ws on 3000 and wss on
 * 3001 (a self-signed certificate made at start). It answers hello, register (a PIN prompt, or
 * "registered" for a client key it issued), ssap://pairing/setPin, and once registered listApps,
 * getForegroundAppInfo, system.launcher/launch, webapp/launchWebApp (a web app runs in the web
 * player) and getPointerInputSocket; other calls get an error frame. The store app opens the page
 * of the app its query names; ENTER on the pointer socket there installs that app. Data: the TV's
 * "ssap" entry (pin, hello, foreground, apps, store, webApps, webPlayer).
 */
class TvWebOs {

    private static final String STORE = "com.webos.app.discovery";

    private final JsonObject mData;
    private final String mIp;
    private final Set<String> mApps = ConcurrentHashMap.newKeySet();
    private final Set<String> mKeys = ConcurrentHashMap.newKeySet();
    private volatile String mForeground;
    private volatile String mStorePage;

    /** Per connection: the id of the register waiting for a PIN, and whether it is registered. */
    private static class Session {
        String mPinFor;
        boolean mRegistered;
    }

    TvWebOs(TvStandIn tvs, String id) throws IOException {
        mData = tvs.tv(id).getAsJsonObject("ssap");
        mIp = tvs.getIp(id);
        mForeground = mData.get("foreground").getAsString();
        mData.getAsJsonArray("apps").forEach(app -> mApps.add(app.getAsString()));
        start(3000, null);
        start(3001, selfSignedTls());
    }

    private void start(int port, SSLContext tls) throws IOException {
        CountDownLatch started = new CountDownLatch(1);
        Exception[] failure = new Exception[1];
        WebSocketServer server = new WebSocketServer(new InetSocketAddress(mIp, port)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                conn.setAttachment(new Session());
            }

            public void onMessage(WebSocket conn, String message) {
                if (conn.getResourceDescriptor().startsWith("/resources/")) {
                    pointer(message);
                } else {
                    ssap(conn, conn.getAttachment(), JsonParser.parseString(message).getAsJsonObject());
                }
            }

            public void onClose(WebSocket conn, int code, String reason, boolean remote) { }

            public void onError(WebSocket conn, Exception ex) {
                failure[0] = null == conn ? ex : failure[0];
                started.countDown();
            }

            public void onStart() {
                started.countDown();
            }
        };
        if (null != tls) {
            server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
        }
        server.setReuseAddr(true);
        server.setDaemon(true);
        server.start();
        try {
            started.await();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (null != failure[0]) {
            throw new IOException(failure[0]);
        }
    }

    private synchronized void ssap(WebSocket conn, Session session, JsonObject msg) {
        String type = msg.get("type").getAsString();
        String id = msg.has("id") ? msg.get("id").getAsString() : "";
        JsonObject payload = msg.has("payload") ? msg.getAsJsonObject("payload") : new JsonObject();
        if ("hello".equals(type)) {
            send(conn, "hello", id, mData.get("hello"));
        } else if ("register".equals(type)) {
            String key = payload.has("client-key") ? payload.get("client-key").getAsString() : null;
            if (null != key && mKeys.contains(key)) {
                session.mRegistered = true;
                send(conn, "registered", id, object("client-key", key));
            } else {
                session.mPinFor = id;
                send(conn, "response", id, result(true, "pairingType", "PIN"));
            }
        } else if ("request".equals(type)) {
            request(conn, session, id, msg.get("uri").getAsString().replace("ssap://", ""), payload);
        } else {
            error(conn, id, "400 bad request");
        }
    }

    private void request(WebSocket conn, Session session, String id, String uri, JsonObject payload) {
        if ("pairing/setPin".equals(uri) && null != session.mPinFor) {
            if (!mData.get("pin").getAsString().equals(payload.get("pin").getAsString())) {
                error(conn, id, "500 Application error");
                return;
            }
            String key = UUID.randomUUID().toString().replace("-", "");
            mKeys.add(key);
            session.mRegistered = true;
            send(conn, "response", id, result(true, null, null));
            send(conn, "registered", session.mPinFor, object("client-key", key));
        } else if (!session.mRegistered) {
            error(conn, id, "401 insufficient permissions (not registered)");
        } else if ("com.webos.applicationManager/listApps".equals(uri)) {
            JsonArray apps = new JsonArray();
            mApps.forEach(app -> apps.add(object("id", app)));
            JsonObject answer = result(true, null, null);
            answer.add("apps", apps);
            send(conn, "response", id, answer);
        } else if ("com.webos.applicationManager/getForegroundAppInfo".equals(uri)) {
            send(conn, "response", id, result(true, "appId", mForeground));
        } else if ("webapp/launchWebApp".equals(uri) && mData.getAsJsonArray("webApps").contains(payload.get("webAppId"))) {
            mForeground = mData.get("webPlayer").getAsString();
            send(conn, "response", id, result(true, "id", mForeground));
        } else if ("system.launcher/launch".equals(uri)) {
            String app = payload.get("id").getAsString();
            if (!mApps.contains(app)) {
                error(conn, id, "500 Application error");
                return;
            }
            if (STORE.equals(app) && payload.has("params")) {
                String query = payload.getAsJsonObject("params").get("query").getAsString();
                mStorePage = query.substring(query.lastIndexOf('/') + 1);
            }
            mForeground = app;
            send(conn, "response", id, result(true, "id", app));
        } else if ("com.webos.service.networkinput/getPointerInputSocket".equals(uri)) {
            send(conn, "response", id, result(true, "socketPath",
                    "wss://" + mIp + ":3001/resources/" + UUID.randomUUID() + "/netinput.pointer.sock"));
        } else {
            error(conn, id, "404 no such service or method");
        }
    }

    /** A "type:button\nname:KEY\n\n" message: ENTER on the store page installs the app it shows. */
    private synchronized void pointer(String message) {
        if (message.contains("name:ENTER") && STORE.equals(mForeground) && null != mStorePage) {
            for (JsonElement app : mData.getAsJsonArray("store")) {
                if (app.getAsString().equals(mStorePage)) {
                    mApps.add(mStorePage);
                }
            }
        }
    }

    private static JsonObject result(boolean value, String key, String text) {
        JsonObject result = object(key, text);
        result.addProperty("returnValue", value);
        return result;
    }

    private static JsonObject object(String key, String value) {
        JsonObject object = new JsonObject();
        if (null != key) {
            object.addProperty(key, value);
        }
        return object;
    }

    private static void send(WebSocket conn, String type, String id, JsonElement payload) {
        JsonObject msg = object("type", type);
        msg.addProperty("id", id);
        msg.add("payload", payload);
        conn.send(msg.toString());
    }

    private static void error(WebSocket conn, String id, String error) {
        JsonObject msg = object("type", "error");
        msg.addProperty("id", id);
        msg.addProperty("error", error);
        msg.add("payload", new JsonObject());
        conn.send(msg.toString());
    }

    private static SSLContext sTls;

    /** A TLS context with a self-signed RSA certificate ("CN=tv") made on first use, as TVs have. */
    static synchronized SSLContext selfSignedTls() throws IOException {
        if (null == sTls) {
            try {
                sTls = makeTls();
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return sTls;
    }

    private static SSLContext makeTls() throws IOException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(System.currentTimeMillis()));
        tbs.setIssuer(new X500Name("CN=tv"));
        tbs.setSubject(new X500Name("CN=tv"));
        tbs.setStartDate(new Time(new Date(System.currentTimeMillis() - 86400000L)));
        tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + 3650 * 86400000L)));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()));
        tbs.setSignature(algorithm);
        TBSCertificate certificate = tbs.generateTBSCertificate();
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(certificate.getEncoded());
        byte[] der = new DERSequence(new ASN1Encodable[] {certificate, algorithm, new DERBitString(signature.sign())}).getEncoded();
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("tv", keys.getPrivate(), "tv".toCharArray(), new Certificate[] {cert});
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, "tv".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        // The JDK's engine sets itself up on first use; do it now, before Robolectric puts Conscrypt first.
        context.createSSLEngine();
        return context;
    }
}
