package tv.belsario.sync.message;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.BelsarioError;

/**
 * Sender-test exchange: the tester asks ("req", param = video guid) and the sender answers
 * ("rsp") with the video's info, or with "error" {error, message}.
 */
public class SenderTestGetVideoInfoMessage extends StartMessage {

    public BelsarioError error;

    public SenderTestGetVideoInfoMessage() {
        super("sendertest_getvideoinfo");
    }

    @Override
    protected void write(JSONObject json) throws JSONException {
        super.write(json);
        if (null != error) {
            json.put("error", new JSONObject().put("error", error.getError()).put("message", error.getMessage()));
        }
    }

    @Override
    protected void read(JSONObject json) {
        super.read(json);
        JSONObject e = json.optJSONObject("error");
        if (null != e) {
            error = BelsarioError.newError(e.optString("error", null), e.optString("message", null));
        }
    }
}
