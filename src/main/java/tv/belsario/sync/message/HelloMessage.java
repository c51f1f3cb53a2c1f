package tv.belsario.sync.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handshake: type "req" asks the other end to answer with a "rsp" hello. The receiver's hello
 * also carries its playback status and "vip" (video in progress).
 */
public class HelloMessage extends VideoStatusMessage implements ISyncVideoHello {

    private boolean mVideoInProgress;

    public HelloMessage() {
        super("hello");
    }

    @Override
    public String getSenderType() {
        return getHeader().ss;
    }

    @Override
    public String getSenderID() {
        return getHeader().senderID;
    }

    @Override
    public boolean isVideoInProgress() {
        return mVideoInProgress;
    }

    @Override
    protected void write(JSONObject json) throws JSONException {
        super.write(json);
        json.put("vip", mVideoInProgress);
    }

    @Override
    protected void read(JSONObject json) {
        super.read(json);
        mVideoInProgress = json.optBoolean("vip");
    }
}
