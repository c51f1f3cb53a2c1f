/*
 * Holds the streaming capabilities of a screen type: a name, a suggested protocol, a suggested DRM
 * and a free-form stream-info map, all mutable through setters. The enums map each constant to the
 * string returned by getValue.
 */
package tv.belsario.api;

import java.util.HashMap;
import java.util.Locale;

/**
 * Describes the streaming format, i.e. protocols and DRM settings
 * that a screen type is capable of streaming
 */
public class ScreenType {
    private String mTypeName;
    private Protocol mSuggestedProtocol;
    private DRM mSuggestedDRM;
    private HashMap<String, Object> mStreamInfo;

    /**
     * Defaults describe an unknown screen that accepts any protocol and DRM and has no stream
     * details.
     */
    public ScreenType() {
        mTypeName = "UNKNOWN";
        mSuggestedProtocol = Protocol.ANY;
        mSuggestedDRM = DRM.ANY;
        mStreamInfo = new HashMap<>();
    }

    /**
     * SMOOTH_STREAMING's value is the short form "SS", not its constant name.
     */
    public enum Protocol {
        ANY("ANY"),
        HTTP("HTTP"),
        HLS("HLS"),
        SMOOTH_STREAMING("SS"),
        DASH("DASH"),
        OTHER("OTHER");
        private String value;

        Protocol(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
    public enum DRM {
        ANY("ANY"),
        NONE("NONE"),
        PLAYREADY("PLAYREADY"),
        ADOBE_ACCESS("ADOBE_ACCESS"),
        AES_128("AES128"),
        WIDEVINE_MODULAR("WIDEVINE_MODULAR"),
        WIDEVINE_CLASSIC("WINEVINE_CLASSIC"),
        VERIMATRIX("VERIMATRIX"),
        OTHER("OTHER");

        private String value;

        DRM(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public String getTypeName() {
        return mTypeName;
    }

    public void setTypeName(String typeName) {
        this.mTypeName = typeName;
    }

    public Protocol getSuggestedProtocol() {
        return mSuggestedProtocol;
    }

    public void setSuggestedProtocol(Protocol suggestedProtocol) {
        this.mSuggestedProtocol = suggestedProtocol;
    }

    public DRM getSuggestedDRM() {
        return mSuggestedDRM;
    }

    public void setSuggestedDRM(DRM suggestedDRM) {
        this.mSuggestedDRM = suggestedDRM;
    }

    /**
     * Returns the stored map itself, so caller changes show up here; after setStreamInfo(null)
     * this returns null.
     */
    public HashMap<String, Object> getStreamInfo() {
        return mStreamInfo;
    }

    public void setStreamInfo(HashMap<String, Object> streamInfo) {
        this.mStreamInfo = streamInfo;
    }

    /**
     * Returns String description type name of ScreenType
     *
     * @return String description type name of ScreenType
     */
    @Override
    public String toString() {
        // "%-20s" pads the label to 20 characters, so the default prints "Type name" plus 11
        // spaces, then ": UNKNOWN".
        return String.format(Locale.US, "%-20s: %s", "Type name", mTypeName);
    }
}
