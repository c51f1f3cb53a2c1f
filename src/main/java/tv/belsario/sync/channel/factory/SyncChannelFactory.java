package tv.belsario.sync.channel.factory;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.utils.Logger;

/**
 * Makes the channel for a sync channel config.
 */
public class SyncChannelFactory {

    private static final String LOG_TAG = "SyncChannelFactory";

    /**
     * No transport (PubNub, WebSocket, Google Cast) is written yet, so every type gets the base
     * channel, whose connect fails.
     */
    public static BaseChannel create(SyncChannelConfig config) {
        Logger.w(LOG_TAG, "No transport for channel type " + config.getType());
        return new BaseChannel(config.getChannelId());
    }
}
