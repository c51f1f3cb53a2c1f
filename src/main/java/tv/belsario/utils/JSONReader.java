package tv.belsario.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads values from a JSON object by a dotted key path such as "controllerInfo.canLaunchAppStore".
 * A path step that meets an array goes into its first element, so "data.items.x" reads
 * data.items[0].x. A missing key, a null root or a value of another type gives the default.
 */
public class JSONReader {

    private static Object get(JSONObject json, String keyPath) {
        Object value = json;
        for (String key : keyPath.split("\\.")) {
            if (value instanceof JSONArray) {
                value = ((JSONArray) value).opt(0);
            }
            if (!(value instanceof JSONObject)) {
                return null;
            }
            value = ((JSONObject) value).opt(key);
        }
        return value;
    }

    public static boolean getBoolean(JSONObject json, String keyPath, boolean defaultValue) {
        Object value = get(json, keyPath);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public static int getInteger(JSONObject json, String keyPath, int defaultValue) {
        Object value = get(json, keyPath);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public static JSONArray getJSONArray(JSONObject json, String keyPath, JSONArray defaultValue) {
        Object value = get(json, keyPath);
        return value instanceof JSONArray ? (JSONArray) value : defaultValue;
    }
}
