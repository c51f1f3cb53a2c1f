package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowNsdManager;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the mDNS (DNS-SD) responders of the TVs of a file like stubs/tv/tvs.json: under
 * Robolectric the phone's NsdManager is ShadowNsdManager, so answer(context) tells each open
 * discovery of a TV's "mdns" type of the TV's service, and answers each resolve of it with the
 * TV's ip, port and TXT record (each listener once for each TV).
 */
public class MdnsResponder {

    private final JsonObject mTvs;
    /** The listeners answered, each with the name of the TV it was told of. */
    private final Set<List<Object>> mAnswered = new HashSet<>();

    public MdnsResponder(File tvsFile) throws IOException {
        mTvs = StandInHttp.readJson(tvsFile);
    }

    /** Answers the discoveries and resolves NsdManager has open, until none is left unanswered. */
    public void answer(Context context) throws IOException {
        ShadowNsdManager nsd = shadowOf((NsdManager) context.getSystemService(Context.NSD_SERVICE));
        boolean answered = true;
        while (answered) {
            answered = false;
            for (JsonElement tv : mTvs.asMap().values()) {
                JsonObject mdns = tv.getAsJsonObject().getAsJsonObject("mdns");
                if (null == mdns) {
                    continue;
                }
                NsdServiceInfo found = service(mdns);
                for (NsdManager.DiscoveryListener listener : orNone(nsd.getDiscoveryListeners(found.getServiceType()))) {
                    if (mAnswered.add(List.of(listener, found.getServiceName()))) {
                        listener.onServiceFound(found);
                        answered = true;
                    }
                }
                NsdServiceInfo resolved = service(mdns);
                resolved.setHost(InetAddress.getByName(tv.getAsJsonObject().get("ip").getAsString()));
                resolved.setPort(mdns.get("port").getAsInt());
                for (Map.Entry<String, JsonElement> txt : mdns.getAsJsonObject("txt").entrySet()) {
                    resolved.setAttribute(txt.getKey(), txt.getValue().getAsString());
                }
                for (NsdManager.ResolveListener listener : orNone(nsd.getResolveListeners(resolved))) {
                    if (mAnswered.add(List.of(listener, resolved.getServiceName()))) {
                        listener.onServiceResolved(resolved);
                        answered = true;
                    }
                }
            }
        }
    }

    private static <T> List<T> orNone(List<T> listeners) {
        return null == listeners ? List.of() : listeners;
    }

    private static NsdServiceInfo service(JsonObject mdns) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(mdns.get("name").getAsString());
        info.setServiceType(mdns.get("type").getAsString());
        return info;
    }
}
