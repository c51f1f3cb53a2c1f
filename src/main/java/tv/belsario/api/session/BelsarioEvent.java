package tv.belsario.api.session;

import org.json.JSONObject;

/**
 * A custom event received from the receiver app: a name and its data.
 */
public class BelsarioEvent {

    private final String mName;
    private final JSONObject mData;

    public BelsarioEvent(String name, JSONObject data) {
        mName = name;
        mData = data;
    }

    public String getName() {
        return mName;
    }

    public JSONObject getData() {
        return mData;
    }
}
