package tv.belsario.config.api;

/**
 * The sync channel a screen device's app talks on: its type (e.g. "pubnub") and its id. Before
 * enrichment the id names the data keys it is made of, e.g. "ext_ip:int_ip".
 */
public class SyncChannelConfig {

    private final String mType;
    private final String mChannelId;

    public SyncChannelConfig(String type, String channelId) {
        mType = type;
        mChannelId = channelId;
    }

    public String getType() {
        return mType;
    }

    public String getChannelId() {
        return mChannelId;
    }

    /**
     * @return true when both the type and the id are non-empty
     */
    public boolean isValid() {
        return null != mType && !mType.isEmpty() && null != mChannelId && !mChannelId.isEmpty();
    }
}
