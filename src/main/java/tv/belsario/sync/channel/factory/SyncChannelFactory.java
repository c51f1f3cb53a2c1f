package tv.belsario.sync.channel.factory;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastChannel;
import tv.belsario.utils.Logger;

/**
 * Makes the channel for a sync channel config.
 */
public class SyncChannelFactory {

    private static final String LOG_TAG = "SyncChannelFactory";

    /**
     * "googlecast" gets the Cast custom-channel transport. No other transport (PubNub, WebSocket)
     * is written yet, so the other types get the base channel, whose connect fails.
     */
    public static BaseChannel create(SyncChannelConfig config) {
        if ("googlecast".equals(config.getType())) {
            return new GoogleCastChannel(config.getChannelId());
        }
        Logger.w(LOG_TAG, "No transport for channel type " + config.getType());
        return new BaseChannel(config.getChannelId());
    }
}
