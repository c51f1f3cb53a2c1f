package stubs;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcel;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteDiscoveryRequest;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the Cast devices on the network as Google Play services' media route provider
 * publishes them to the phone's MediaRouter: each TV of a file like stubs/tv/tvs.json with a "cast"
 * entry (id, name, model, version, port) becomes a route at the TV's "ip", for the Cast receiver
 * apps (CATEGORY_CAST/appId) the discovery request asks for. The route extras carry the CastDevice
 * in its parcel form, read back through CastDevice.CREATOR, as CastDevice.getFromBundle reads it.
 * The host adds it with MediaRouter.getInstance(context).addProvider(...).
 */
public class CastRouteProvider extends MediaRouteProvider {

    private static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    private final JsonObject mTvs;

    public CastRouteProvider(Context context, File tvsFile) throws IOException {
        super(context);
        mTvs = StandInHttp.readJson(tvsFile);
    }

    /**
     * Publishes the devices for the Cast categories asked for; routes stay when discovery stops.
     */
    @Override
    public void onDiscoveryRequestChanged(MediaRouteDiscoveryRequest request) {
        IntentFilter filter = new IntentFilter();
        if (null != request) {
            for (String category : request.getSelector().getControlCategories()) {
                if (category.startsWith(CATEGORY_CAST)) {
                    filter.addCategory(category);
                }
            }
        }
        if (0 == filter.countCategories()) {
            return;
        }
        MediaRouteProviderDescriptor.Builder routes = new MediaRouteProviderDescriptor.Builder();
        for (Map.Entry<String, JsonElement> entry : mTvs.entrySet()) {
            JsonObject tv = entry.getValue().getAsJsonObject();
            if (tv.has("cast")) {
                JsonObject cast = tv.getAsJsonObject("cast");
                routes.addRoute(new MediaRouteDescriptor.Builder(entry.getKey(), cast.get("name").getAsString())
                        .setDescription(cast.get("model").getAsString())
                        .addControlFilter(filter)
                        .setEnabled(true)
                        .setExtras(extras(tv.get("ip").getAsString(), cast))
                        .build());
            }
        }
        setDescriptor(routes.build());
    }

    private static Bundle extras(String ip, JsonObject cast) {
        Parcel parcel = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 2, cast.get("id").getAsString(), false);
        SafeParcelWriter.writeString(parcel, 3, ip, false);
        SafeParcelWriter.writeString(parcel, 4, cast.get("name").getAsString(), false);
        SafeParcelWriter.writeString(parcel, 5, cast.get("model").getAsString(), false);
        SafeParcelWriter.writeString(parcel, 6, cast.get("version").getAsString(), false);
        SafeParcelWriter.writeInt(parcel, 7, cast.get("port").getAsInt());
        SafeParcelWriter.finishObjectHeader(parcel, header);
        parcel.setDataPosition(0);
        CastDevice device = CastDevice.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        Bundle extras = new Bundle();
        device.putInBundle(extras);
        return extras;
    }
}
