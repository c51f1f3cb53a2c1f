package tv.belsario.sdkutils.cache;

/**
 * An image URL cached for a GUID, with the time it was stored (ms since the epoch). Saved as JSON
 * with Gson by BelsarioStorage.
 */
public class GuidUrlModel {

    private final String mUrl;
    private final long mTimeStamp;

    public GuidUrlModel(String url, long timeStamp) {
        mUrl = url;
        mTimeStamp = timeStamp;
    }

    public String getUrl() {
        return mUrl;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }
}
