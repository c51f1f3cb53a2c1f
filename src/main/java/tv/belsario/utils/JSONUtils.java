package tv.belsario.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Flattens nested JSON objects into single-level keys and prefixes keys, for analytics events.
 */
public class JSONUtils {

    /**
     * Copies every leaf of source into out. Keys of nested objects are joined with "_", so
     * {"a":{"b":1}} gives {"a_b":1}. Arrays and other values are copied as they are.
     */
    public static void flatten(String prefix, JSONObject source, JSONObject out) throws JSONException {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String name = null == prefix ? key : prefix + "_" + key;
            Object value = source.get(key);
            if (value instanceof JSONObject) {
                flatten(name, (JSONObject) value, out);
            } else {
                out.put(name, value);
            }
        }
    }

    /**
     * Returns a copy of source whose keys are prefix + separator + key.
     */
    public static JSONObject prefixAttributeKeysWith(String prefix, String separator, JSONObject source) {
        JSONObject result = new JSONObject();
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                result.put(prefix + separator + key, source.opt(key));
            } catch (JSONException e) {
                Logger.e("JSONUtils", "Cannot prefix key " + key, e);
            }
        }
        return result;
    }
}
