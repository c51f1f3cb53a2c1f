package tv.belsario.config.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "system" part of the app configuration: values tuned per device platform. A missing value
 * throws, so the caller uses its own fallback.
 */
public class SystemConfig {

    private final JSONObject mJson;

    SystemConfig(JSONObject json) {
        mJson = json;
    }

    public String getLGWebOSVersionFor8DigitPinCode() throws JSONException {
        return mJson.getString("lgWebOSVersionFor8DigitPinCode");
    }

    public String getLGWebOSWakeUpKey() throws JSONException {
        return mJson.getString("lgWebOSWakeUpKey");
    }
}
