/*
 * Holds the video identity and description shared by the start, status and hello messages. write()
 * builds both sections from scratch, so a subclass must call super.write before adding keys to
 * "vinfoext". read() tolerates missing sections through section(), which gives an empty object.
 */
package tv.belsario.sync.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the messages that describe a video: "vinfo" {id, url, islive} and
 * "vinfoext" {title, desc, imgurl}.
 */
abstract class VideoInfoMessage extends SyncMessage implements ISyncVideoInfo {

    /**
     * Defaults to "" rather than null, and read() keeps the current value when "id" is missing.
     */
    private String mGUID = "";
    private String mVideoURL;
    private boolean mIsLive;
    private String mTitle;
    private String mImageURL;
    private String mVideoDescription;

    VideoInfoMessage(String name) {
        super(name);
    }

    public String getGUID() {
        return mGUID;
    }

    public void setGUID(String guid) {
        mGUID = guid;
    }

    public void setVideoURL(String videoURL) {
        mVideoURL = videoURL;
    }

    @Override
    public boolean isLive() {
        return mIsLive;
    }

    public void setIsLive(boolean isLive) {
        mIsLive = isLive;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public String getImageURL() {
        return mImageURL;
    }

    public void setImageURL(String imageURL) {
        mImageURL = imageURL;
    }

    @Override
    public String getVideoDescription() {
        return mVideoDescription;
    }

    public void setVideoDescription(String description) {
        mVideoDescription = description;
    }

    @Override
    protected void write(JSONObject json) throws JSONException {
        // Replaces any "vinfo" or "vinfoext" already in json. Null values such as an unset URL or
        // title are left out, because org.json drops keys that are put with null.
        json.put("vinfo", new JSONObject().put("id", mGUID).put("url", mVideoURL).put("islive", mIsLive));
        json.put("vinfoext", new JSONObject().put("title", mTitle).put("desc", mVideoDescription)
                .put("imgurl", mImageURL));
    }

    @Override
    protected void read(JSONObject json) {
        JSONObject vinfo = section(json, "vinfo");
        // Unlike the other fields, a missing id keeps the current GUID instead of becoming null.
        mGUID = vinfo.optString("id", mGUID);
        mVideoURL = vinfo.optString("url", null);
        // A missing "islive" reads as false.
        mIsLive = vinfo.optBoolean("islive");
        JSONObject ext = section(json, "vinfoext");
        mTitle = ext.optString("title", null);
        mVideoDescription = ext.optString("desc", null);
        mImageURL = ext.optString("imgurl", null);
    }
}
