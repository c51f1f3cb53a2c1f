/*
 * Builds and parses the "start" request and its sender-test subclass. It adds stream, DRM,
 * cuepoint and custom-data keys to the "vinfoext" section that VideoInfoMessage writes. write()
 * and read() first call the superclass and then extend that same section.
 */
package tv.belsario.sync.message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the receiver to play a video; param is the start position in milliseconds. Stream, DRM
 * and custom data go into "vinfoext".
 */
public class StartMessage extends VideoInfoMessage {

    /**
     * Starts empty for each instance. read() appends the parsed cuepoints to it.
     */
    private List<Long> mCuepoints = new ArrayList<>();
    private JSONObject mCustomMetadata;
    private String mProtocolType;
    private String mDrmType;
    private String mDrmLicenseURL;
    private String mDrmCustomData;
    private JSONObject mCustomStreamInfo;

    public StartMessage(long startPosition) {
        this("start");
        // The position travels as a decimal string, for example 90000 becomes "90000".
        setParam(String.valueOf(startPosition));
    }

    /**
     * Lets a subclass reuse these fields under another message name, as the
     * "sendertest_getvideoinfo" message does.
     */
    StartMessage(String name) {
        super(name);
    }

    public void setCuepoints(List<Long> cuepoints) {
        mCuepoints = cuepoints;
    }

    public void setCustomMetadata(JSONObject customMetadata) {
        mCustomMetadata = customMetadata;
    }

    public void setProtocolType(String protocolType) {
        mProtocolType = protocolType;
    }

    public void setDrmType(String drmType) {
        mDrmType = drmType;
    }

    public void setDrmLicenseURL(String drmLicenseURL) {
        mDrmLicenseURL = drmLicenseURL;
    }

    public void setDrmCustomData(String drmCustomData) {
        mDrmCustomData = drmCustomData;
    }

    public void setCustomStreamInfo(JSONObject customStreamInfo) {
        mCustomStreamInfo = customStreamInfo;
    }

    @Override
    protected void write(JSONObject json) throws JSONException {
        super.write(json);
        // getJSONObject succeeds because super.write always puts "vinfoext". With org.json,
        // putting a null value removes the key, so unset fields are left out.
        json.getJSONObject("vinfoext")
                .put("cuepoints", null != mCuepoints ? new JSONArray(mCuepoints) : null)
                .put("custommetadata", mCustomMetadata)
                .put("protocoltype", mProtocolType)
                .put("drmtype", mDrmType)
                .put("drmlicenseurl", mDrmLicenseURL)
                .put("drmcustomdata", mDrmCustomData)
                .put("customstreaminfo", mCustomStreamInfo);
    }

    @Override
    protected void read(JSONObject json) {
        super.read(json);
        // A missing section becomes an empty object, so every field below reads back as null and
        // no cuepoints are added.
        JSONObject ext = section(json, "vinfoext");
        JSONArray cuepoints = ext.optJSONArray("cuepoints");
        // The null test in the loop condition covers an absent array. optLong gives 0 for an entry
        // that is not a number.
        for (int i = 0; null != cuepoints && i < cuepoints.length(); i++) {
            mCuepoints.add(cuepoints.optLong(i));
        }
        mCustomMetadata = ext.optJSONObject("custommetadata");
        // A null fallback makes a missing key read back as null, the same as an unset field on the
        // writing side.
        mProtocolType = ext.optString("protocoltype", null);
        mDrmType = ext.optString("drmtype", null);
        mDrmLicenseURL = ext.optString("drmlicenseurl", null);
        mDrmCustomData = ext.optString("drmcustomdata", null);
        mCustomStreamInfo = ext.optJSONObject("customstreaminfo");
    }
}
