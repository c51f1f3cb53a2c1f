package tv.belsario.sync.channel.factory;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastChannel;
import tv.belsario.sync.channel.implementations.pubnub.PubNubChannel;
import tv.belsario.sync.channel.implementations.websocket.WebSocketChannel;
import tv.belsario.utils.Logger;

/**
 * Makes the channel for a sync channel config.
 */
public class SyncChannelFactory {

    private static final String LOG_TAG = "SyncChannelFactory";

    /**
     * "pubnub" gets a PubNub channel, "websocket" a WebSocket channel (the id is its URL) and
     * "googlecast" the Cast custom-channel transport. Other types get the base channel, whose
     * connect fails.
     */
    public static BaseChannel create(SyncChannelConfig config) {
        if ("pubnub".equals(config.getType())) {
            return new PubNubChannel(config.getChannelId());
        }
        if ("websocket".equals(config.getType())) {
            return new WebSocketChannel(config.getChannelId());
        }
        if ("googlecast".equals(config.getType())) {
            return new GoogleCastChannel(config.getChannelId());
        }
        Logger.w(LOG_TAG, "No transport for channel type " + config.getType());
        return new BaseChannel(config.getChannelId());
    }
}
