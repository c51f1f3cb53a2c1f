package tv.belsario.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Logger;

/**
 * DESCRIPTION:
 * <p>
 * Stream Information
 * <p>
 */
public class VideoStreamInfo {

    /**
     * Tag used for the warning logged when copy() cannot duplicate customStreamInfo.
     */
    private final static String LOG_TAG = "VideoStreamInfo";

    private String guid;

    /**
     * Stream URL of the cast video
     */
    private String videoURL;

    private ScreenType.Protocol screenProtocol;

    private List<VideoTrackInfo> tracks;

    /**
     * Type of DRM support
     */
    private ScreenType.DRM drm;

    /**
     * License URL for any DRM support
     */
    private String drmLicenseURL;

    private String drmCustomData;

    private JSONObject customStreamInfo;

    /**
     * Every field starts non-null. The setters keep this by turning null into the same default,
     * except setTracks, which stores its argument as given.
     */
    public VideoStreamInfo() {
        guid = "";
        videoURL = "";
        screenProtocol = ScreenType.Protocol.ANY;
        tracks = new ArrayList<>();
        drm = ScreenType.DRM.NONE;
        drmLicenseURL = "";
        drmCustomData = "";
        customStreamInfo = new JSONObject();
    }

    public String getGUID() {
        return guid;
    }

    public void setGUID(String guid) {
        this.guid = (null != guid ? guid : "");
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = (null != videoURL ? videoURL : "");
    }

    public ScreenType.Protocol getScreenProtocol() {
        return screenProtocol;
    }

    public void setScreenProtocol(ScreenType.Protocol screenProtocol) {
        this.screenProtocol = (null != screenProtocol ? screenProtocol : ScreenType.Protocol.ANY);
    }

    /**
     * Set the list of tracks (audio, subtitle, etc). This attribute is optional.
     * @param tracks List<VideoTrackInfo> containing metadata of tracks
     */
    public void setTracks(List<VideoTrackInfo> tracks) {
        // Keeps the caller's list itself, so later changes to that list show up here.
        this.tracks = tracks;
    }

    /**
     * Get a reference to the list of tracks (audio, subtitle, etc). This attribute is optional.
     */
    public List<VideoTrackInfo> getTracks() {
        // Returns the stored list itself, not a copy, so changes made through it alter this
        // object.
        return tracks;
    }

    public ScreenType.DRM getDRM() {
        return drm;
    }

    public void setDRM(ScreenType.DRM drm) {
        this.drm = drm != null ? drm : ScreenType.DRM.NONE;
    }

    public String getDrmLicenseURL() {
        return drmLicenseURL;
    }

    public void setDrmLicenseURL(String drmLicenseURL) {
        this.drmLicenseURL = (null != drmLicenseURL ? drmLicenseURL : "");
    }

    public String getDrmCustomData() {
        return drmCustomData;
    }

    public void setDrmCustomData(String drmCustomData) {
        this.drmCustomData = (null != drmCustomData ? drmCustomData : "");
    }

    public JSONObject getCustomStreamInfo() {
        return customStreamInfo;
    }

    /**
     * Set any other custom data
     */
    public void setCustomStreamInfo(JSONObject customStreamInfo) {
        this.customStreamInfo = (null != customStreamInfo ? customStreamInfo : new JSONObject());
    }

    /**
     * The tracks list, if set, is new but holds the same VideoTrackInfo objects. customStreamInfo is
     * duplicated by writing it to text and parsing it back, so edits to the copy's JSON don't
     * reach this object.
     */
    public VideoStreamInfo copy() {
        VideoStreamInfo copy = new VideoStreamInfo();
        copy.guid = guid;
        copy.videoURL = videoURL;
        copy.tracks = (null != tracks ? new ArrayList<>(tracks) : null);
        copy.screenProtocol = screenProtocol;
        copy.drm = drm;
        copy.drmLicenseURL = drmLicenseURL;
        copy.drmCustomData = drmCustomData;
        try {
            copy.customStreamInfo = new JSONObject(customStreamInfo.toString());
        } catch (JSONException e) {
            Logger.w(LOG_TAG, e.getLocalizedMessage());
        }

        return copy;
    }

    @Override
    public String toString() {
        return String.format("[%s %s]", guid, videoURL);
    }

}
