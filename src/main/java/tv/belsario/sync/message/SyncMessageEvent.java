/*
 * A custom event message: the event name travels as the header param and the details as the "data"
 * object. A null data object is left out on write, and a missing or non-object "data" reads back
 * as null.
 */
package tv.belsario.sync.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A custom event: param is the event name, "data" its details.
 */
public class SyncMessageEvent extends SyncMessage {

    private JSONObject mEventData;

    public SyncMessageEvent() {
        super("event");
    }

    public String getEventName() {
        return getParam();
    }

    public void setEventName(String eventName) {
        setParam(eventName);
    }

    public JSONObject getEventData() {
        return mEventData;
    }

    public void setEventData(JSONObject eventData) {
        mEventData = eventData;
    }

    @Override
    protected void write(JSONObject json) throws JSONException {
        json.put("data", mEventData);
    }

    @Override
    protected void read(JSONObject json) {
        mEventData = json.optJSONObject("data");
    }
}
