package tv.belsario.config.controller;

import org.json.JSONObject;

/**
 * Reads one key of a configuration object. The value is absent when the object is null, lacks the
 * key, or holds a value of another type there.
 */
public class JSONReadHelper {

    public static ConfigValue<Boolean> readBoolean(JSONObject json, String key) {
        Object value = read(json, key);
        return new ConfigValue<>(value instanceof Boolean ? (Boolean) value : null);
    }

    public static ConfigValue<Integer> readInteger(JSONObject json, String key) {
        Object value = read(json, key);
        return new ConfigValue<>(value instanceof Number ? ((Number) value).intValue() : null);
    }

    public static ConfigValue<String> readString(JSONObject json, String key) {
        Object value = read(json, key);
        return new ConfigValue<>(value instanceof String ? (String) value : null);
    }

    public static ConfigValue<JSONObject> readJSONObject(JSONObject json, String key) {
        Object value = read(json, key);
        return new ConfigValue<>(value instanceof JSONObject ? (JSONObject) value : null);
    }

    private static Object read(JSONObject json, String key) {
        return null == json ? null : json.opt(key);
    }
}
