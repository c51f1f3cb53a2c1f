package tv.belsario.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * This class is used to encapsulate video metadata related properties.
 * </p>
 */
public class VideoMetadata {
    /**
     * Every String field and customMetadata is non-null: the constructor sets defaults and the
     * setters replace null.
     */
    private String guid;
    private String title;
    private String subtitle;
    private String description;
    private String imageURL;
    private boolean isLive;
    private boolean isAuthenticationRequired;
    /**
     * Cue points are always stored in milliseconds, whichever setter was used.
     */
    private Long[] cuePoints;
    private JSONObject customMetadata;

    /**
     * <p>
     * Create a new VideoMetadata object. All metadata fields are initialized with default values.
     * </p>
     */
    public VideoMetadata() {
        guid = "";
        title = "";
        subtitle = "";
        description = "";
        imageURL = "";
        isLive = false;
        isAuthenticationRequired = false;
        cuePoints = new Long[] {};
        customMetadata = new JSONObject();
    }

    /**
     * <p>
     * This function can be used to get the video GUID.
     * </p>
     *
     * @return Video GUID.
     */
    public String getGUID() {
        return guid;
    }

    /**
     * <p>
     * This function can be used to set video GUID.
     * </p>
     *
     * @param strGUID String object representing video GUID.
     */
    public void setGUID(String strGUID) {
        // null is replaced by "", so the getter never returns null.
        guid = (strGUID != null) ? strGUID : "";
    }

    /**
     * <p>
     * This function can be used to get the video title.
     * </p>
     *
     * @return Video Title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * <p>
     * This function can be used to set video title.
     * </p>
     *
     * @param strTitle String object representing video Title.
     */
    public void setTitle(String strTitle) {
        title = (strTitle != null) ? strTitle : "";
    }

    /**
     * <p>
     * This function can be used to get the video subtitle.
     * </p>
     *
     * @return Video Subtitle.
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * <p>
     * This function can be used to set video subtitle.
     * </p>
     *
     * @param strSubtitle String object representing video Subtitle.
     */
    public void setSubtitle(String strSubtitle) {
        subtitle = (strSubtitle != null) ? strSubtitle : "";
    }

    /**
     * <p>
     * This function can be used to get the video description.
     * </p>
     *
     * @return Video Description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * <p>
     * This function can be used to set video description.
     * </p>
     *
     * @param strDescription String object representing video Description.
     */
    public void setDescription(String strDescription) {
        description = (strDescription != null) ? strDescription : "";
    }

    /**
     * <p>
     * This function can be used to get the image URL.
     * </p>
     *
     * @return Image URL.
     */
    public String getImageURL() {
        return imageURL;
    }

    /**
     * <p>
     * This function can be used to set image URL.
     * </p>
     *
     * @param strImageURL String object representing image URL.
     */
    public void setImageURL(String strImageURL) {
        imageURL = (strImageURL != null) ? strImageURL : "";
    }

    /**
     * <p>
     * This function can be used to determine if live video is being streamed.
     * </p>
     *
     * @return true, if it is live video streaming.
     */
    public boolean isLive() {
        return isLive;
    }

    /**
     * <p>
     * This function can be used to set the live video flag.
     * </p>
     *
     * @param flagLive true, if it is live video streaming.
     */
    public void setLive(boolean flagLive) {
        isLive = flagLive;
    }

    /**
     * <p>
     * This function can be used to determine if this content is accessible by authentication only.
     * </p>
     *
     * @return true, if authentication is required.
     */
    public boolean isAuthenticationRequired() {
        return isAuthenticationRequired;
    }

    /**
     * <p>
     * This function can be used to set the authentication required flag.
     * </p>
     *
     * @param flag true, if authentication is required.
     */
    public void setAuthenticationRequired(boolean flag) {
        isAuthenticationRequired = flag;
    }

    /**
     * <p>
     * This function can be used to get the custom metadata.
     * </p>
     *
     * @return Custom metadata specific to the application.
     */
    public JSONObject getCustomMetadata() {
        return customMetadata;
    }

    /**
     * <p>
     * This function can be used to set custom metadata specific to the application.
     * </p>
     *
     * @param jsonCustom JSONObject representing the custom metadata.
     */
    public void setCustomMetadata(JSONObject jsonCustom) {
        // null is replaced by a new empty JSONObject.
        customMetadata = (jsonCustom != null) ? jsonCustom : new JSONObject();
    }

    /**
     * <p>
     * Store cue points of the video in milliseconds, which is useful to support timed events during playback.
     * </p>
     *
     * @param listCuePoints Array of cue points specified in seconds.
     */
    public void setCuePointsInSeconds(List<Long> listCuePoints) {
        // A null list keeps the existing cue points; an empty list clears them.
        if (listCuePoints == null)
            return;

        List<Long> listCuePointsInMillis = new ArrayList<>();
        for (int i = 0; i < listCuePoints.size(); i++) {
            // Seconds to milliseconds, e.g. 90 becomes 90000. A null element throws on unboxing,
            // and values above Long.MAX_VALUE / 1000 wrap around.
            listCuePointsInMillis.add(listCuePoints.get(i) * 1000);
        }

        setCuePointsInMilliseconds(listCuePointsInMillis);
    }

    /**
     * <p>
     * Store cue points of the video in milliseconds, which is useful to support timed events during playback.
     * </p>
     *
     *
     * @param listCuePoints Array of cue points specified in milliseconds.
     */
    public void setCuePointsInMilliseconds(List<Long> listCuePoints) {
        if (listCuePoints == null)
            return;

        setCuePoints(listCuePoints);
    }

    /**
     * <p>Set cue points in the format provided by the developers. Note that this function is private and meant to be
     *
     * used internally.</p>
     * @param listCuePoints List of cue points.
     */
    private void setCuePoints(List<Long> listCuePoints) {
        // A fresh array is stored, so later changes to the caller's list do not reach this object.
        cuePoints = listCuePoints.toArray(new Long[listCuePoints.size()]);
    }

    /**
     * <p>
     * This function can be used to retrieve the list of cue points.
     * </p>
     *
     * @return List of cue points.
     */
    public List<Long> getCuePoints() {
        // Arrays.asList gives a fixed-size view backed by the stored array: set() writes through,
        // and add or remove throws UnsupportedOperationException.
        return Arrays.asList(cuePoints);
    }

    /**
     * <p>
     * This function is used for serialization purposes.
     * </p>
     * @return Cue points in {@link JSONArray}.
     */
    public JSONArray getCuePointsJSONArray() {
        JSONArray objJSON = new JSONArray();

        for(int i = 0; i < cuePoints.length; i++) {
            objJSON.put(cuePoints[i]);
        }

        return objJSON;
    }

    /**
     * <p>
     *     This function creates a copy of VideoMetadata; the custom metadata object is shared.
     * </p>
     * @return VideoMetadata object.
     */
    public VideoMetadata copy() {
        // Strings and cue points end up independent, since setCuePoints builds a new array.
        // customMetadata is the same object, so edits to it show in both copies.
        VideoMetadata copy = new VideoMetadata();
        copy.setGUID(this.guid);
        copy.setTitle(this.title);
        copy.setSubtitle(this.subtitle);
        copy.setDescription(this.description);
        copy.setImageURL(this.imageURL);
        copy.setLive(this.isLive);
        copy.setAuthenticationRequired(this.isAuthenticationRequired);
        copy.setCuePoints(this.getCuePoints());
        copy.setCustomMetadata(this.customMetadata);

        return copy;
    }

    /**
     * Returns String description of VideoMetadata
     *
     * @return String description of VideoMetadata
     */
    @Override
    public String toString() {
        // Shows only the GUID and title.
        return String.format("[%s %s]", guid, title);
    }
}
