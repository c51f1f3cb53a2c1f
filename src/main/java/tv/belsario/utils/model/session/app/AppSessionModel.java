package tv.belsario.utils.model.session.app;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import tv.belsario.utils.Logger;

/**
 * The app session's custom attributes, which the app asks to send with every analytics event.
 */
public class AppSessionModel {

    private static final String LOG_TAG = AppSessionModel.class.getSimpleName();

    private static final AppSessionModel sInstance = new AppSessionModel();

    private JSONObject mCustomAttributes = new JSONObject();

    public static AppSessionModel getInstance() {
        return sInstance;
    }

    /**
     * Replaces all custom attributes; null clears them.
     */
    public synchronized void setCustomAttributes(JSONObject customAttributes) {
        mCustomAttributes = new JSONObject();
        addCustomAttributes(customAttributes);
    }

    /**
     * @return a copy of the custom attributes
     */
    public synchronized JSONObject getCustomAttributes() {
        try {
            return new JSONObject(mCustomAttributes.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Adds the given attributes, replacing those with the same key.
     */
    public synchronized void addCustomAttributes(JSONObject customAttributes) {
        if (null == customAttributes) {
            return;
        }
        Iterator<String> keys = customAttributes.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                mCustomAttributes.put(key, customAttributes.get(key));
            } catch (JSONException e) {
                Logger.e(LOG_TAG, "Cannot add custom attribute " + key, e);
            }
        }
    }
}
