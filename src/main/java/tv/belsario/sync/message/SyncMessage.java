package tv.belsario.sync.message;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Logger;

/**
 * A message on a sync channel. On the wire it is one JSON object (see toString()): the header
 * keys name, type, param, senderID and ss at the top, then the sections of the subclass.
 */
public class SyncMessage {

    private static final String LOG_TAG = "SyncMessage";

    /**
     * Header fields. ss is the sender type (e.g. "android").
     */
    public static class Header {
        public String name;
        public String type;
        public String param;
        public String senderID;
        public String ss;
    }

    private final Header mHeader = new Header();

    protected SyncMessage(String name) {
        mHeader.name = name;
    }

    public Header getHeader() {
        return mHeader;
    }

    public String getName() {
        return mHeader.name;
    }

    public String getType() {
        return mHeader.type;
    }

    public void setType(String type) {
        mHeader.type = type;
    }

    public String getParam() {
        return mHeader.param;
    }

    public void setParam(String param) {
        mHeader.param = param;
    }

    /**
     * The message name here; status messages give their video status.
     */
    public String getStatus() {
        return getName();
    }

    /**
     * Parses a message written by toString(). The name picks the class; an unknown name gives a
     * plain SyncMessage. Text that is not a JSON object gives null.
     */
    public static SyncMessage fromJSON(String text) {
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            Logger.w(LOG_TAG, "Not a sync message: " + text);
            return null;
        }
        String name = json.optString("name", null);
        SyncMessage msg;
        switch (String.valueOf(name)) {
            case "hello": msg = new HelloMessage(); break;
            case "olleh": msg = new OllehMessage(); break;
            case "start": msg = new StartMessage(0); break;
            case "play": msg = new PlayMessage(); break;
            case "pause": msg = new PauseMessage(); break;
            case "seek": msg = new SeekMessage(0); break;
            case "stop": msg = new StopMessage(); break;
            case "exit": msg = new ExitMessage(); break;
            case "vstatus": msg = new VideoStatusMessage(); break;
            case "cc": msg = new ClosedCaptionsMessage(null); break;
            case "applet": msg = new LaunchAppletMessage(null); break;
            case "event": msg = new SyncMessageEvent(); break;
            case "sendertest_getvideoinfo": msg = new SenderTestGetVideoInfoMessage(); break;
            default: msg = new SyncMessage(name);
        }
        msg.mHeader.type = json.optString("type", null);
        msg.mHeader.param = json.optString("param", null);
        msg.mHeader.senderID = json.optString("senderID", null);
        msg.mHeader.ss = json.optString("ss", null);
        msg.read(json);
        return msg;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", mHeader.name);
            json.put("type", mHeader.type);
            json.put("param", mHeader.param);
            json.put("senderID", mHeader.senderID);
            json.put("ss", mHeader.ss);
            write(json);
        } catch (JSONException e) {
            Logger.e(LOG_TAG, "Failed to write " + mHeader.name, e);
        }
        return json;
    }

    /**
     * Subclasses add their sections here.
     */
    protected void write(JSONObject json) throws JSONException {
    }

    /**
     * Subclasses read their sections here; missing keys keep the defaults.
     */
    protected void read(JSONObject json) {
    }

    /**
     * The section under key, or an empty object when it is missing.
     */
    static JSONObject section(JSONObject json, String key) {
        JSONObject s = json.optJSONObject(key);
        return null != s ? s : new JSONObject();
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }
}
