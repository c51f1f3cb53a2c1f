package tv.belsario.sync.channel.factory;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.belsario.config.api.SyncChannelConfig;

/**
 * Makes sync channel configs. A channel id may name data keys (e.g. "ext_ip:int_ip"); enrichment
 * puts the device's values in their place.
 */
public class SyncChannelConfigFactory {

    private static final String GOOGLECAST_NAMESPACE = "urn:x-cast:tv.belsario.sync";

    public interface ChannelConfigDataProvider {
        @NonNull
        HashMap<String, String> getData();
    }

    /**
     * @param channelIdTemplate the data keys the id is made of, e.g. "device_id"
     */
    public static SyncChannelConfig createPubnubChannelConfig(String channelIdTemplate) {
        return new SyncChannelConfig("pubnub", channelIdTemplate);
    }

    /**
     * A channel on the Cast session's custom message namespace.
     */
    public static SyncChannelConfig createGoogleCastChannelConfig() {
        return new SyncChannelConfig("googlecast", GOOGLECAST_NAMESPACE);
    }

    /**
     * Returns a new config whose id has every data key replaced by its value, in one pass (a value
     * is never replaced again). Keys with a null value stay as they are; where keys overlap the
     * longest wins. The given config is not changed.
     */
    public SyncChannelConfig getEnrichedSyncChannelConfig(SyncChannelConfig config, ChannelConfigDataProvider provider) {
        String id = config.getChannelId();
        final Map<String, String> data = provider.getData();
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            if (null != entry.getKey() && !entry.getKey().isEmpty() && null != entry.getValue()) {
                keys.add(Pattern.quote(entry.getKey()));
            }
        }
        if (null == id || keys.isEmpty()) {
            return config;
        }
        Collections.sort(keys, (a, b) -> b.length() - a.length());
        Matcher m = Pattern.compile(TextUtils.join("|", keys)).matcher(id);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(data.get(m.group())));
        }
        m.appendTail(sb);
        return new SyncChannelConfig(config.getType(), sb.toString());
    }
}
