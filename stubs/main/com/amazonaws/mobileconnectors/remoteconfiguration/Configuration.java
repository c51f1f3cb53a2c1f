package com.amazonaws.mobileconnectors.remoteconfiguration;

import org.json.JSONObject;

/**
 * Stand-in of the AWS Mobile SDK's remote configuration (not on Maven Central): one JSON object.
 */
public class Configuration {
    private final JSONObject mJson;

    Configuration(JSONObject json) {
        mJson = json;
    }

    public JSONObject getAsJsonObject() {
        return mJson;
    }

    public String getAsJsonString() {
        return mJson.toString();
    }
}
