/*
 * Each connect builds a new PubNub client and subscribes to the channel id; status and message
 * events from PubNub threads move to the UI thread and are dropped there if their client is no
 * longer mPubNub, so a replaced client cannot affect the current connection. Publishes are counted
 * per client in mPublishing: disconnect unsubscribes at once but destroys a client only when it
 * has none outstanding, otherwise the last publish answer destroys it. mConnected makes sure
 * success is reported once for each connect.
 */
package tv.belsario.sync.channel.implementations.pubnub;

import androidx.annotation.NonNull;

import com.google.gson.JsonParser;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.PubNubException;
import com.pubnub.api.UserId;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.objects_api.channel.PNChannelMetadataResult;
import com.pubnub.api.models.consumer.objects_api.membership.PNMembershipResult;
import com.pubnub.api.models.consumer.objects_api.uuid.PNUUIDMetadataResult;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.pubnub.api.models.consumer.pubsub.PNSignalResult;
import com.pubnub.api.models.consumer.pubsub.files.PNFileEventResult;
import com.pubnub.api.models.consumer.pubsub.message_actions.PNMessageActionResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * A sync channel on PubNub: the channel id is the PubNub channel. Messages are published as JSON
 * objects; this channel's own messages are not handed back. Callbacks and received messages are
 * delivered on the UI thread. The system property belsario.pubnub.origin ("host:port", plain
 * HTTP) points the PubNub SDK at another origin than PubNub's own.
 */
public class PubNubChannel extends BaseChannel {

    private static final String LOG_TAG = "PubNubChannel";

    /**
     * Read on each connect; when set, it replaces PubNub's origin and turns TLS off.
     */
    public static final String ORIGIN_PROPERTY = "belsario.pubnub.origin";
    private static final String PUBLISH_KEY = "demo";
    private static final String SUBSCRIBE_KEY = "demo";

    /**
     * One random id for each channel instance, kept across reconnects; it is the publisher id that
     * message() compares to drop this channel's own echoes.
     */
    private final String mUserId = UUID.randomUUID().toString();
    /**
     * Volatile because PubNub threads read it in message() and send(), while connect and
     * disconnect write it.
     */
    private volatile PubNub mPubNub;
    /** Publishes not yet answered, by client: a disconnected client is destroyed once its last one is. */
    private final Map<PubNub, Integer> mPublishing = new HashMap<>();

    public PubNubChannel(String channelID) {
        super(channelID);
    }

    /**
     * Success once the subscription is up; failure if it never comes up, disconnection if it is
     * lost afterwards.
     */
    @Override
    public void connect(final IChannelProvider.IChannelStatusCallback callback) {
        // Unsubscribes the previous client and clears mConnected, so this connect reports success
        // again once its subscription is up.
        disconnect();
        final PubNub pubNub;
        try {
            PNConfiguration config = new PNConfiguration(new UserId(mUserId));
            config.setPublishKey(PUBLISH_KEY);
            config.setSubscribeKey(SUBSCRIBE_KEY);
            String origin = System.getProperty(ORIGIN_PROPERTY);
            if (null != origin) {
                config.setOrigin(origin);
                config.setSecure(false);
            }
            pubNub = new PubNub(config);
        } catch (PubNubException e) {
            // mPubNub is still null here because disconnect cleared it, so send drops messages.
            callback.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "PubNub: " + e.getErrormsg()));
            return;
        }
        // Set before the listener and subscribe, so the identity checks in onStatus and message()
        // already match this client.
        mPubNub = pubNub;
        pubNub.addListener(new SubscribeCallback() {
            @Override
            public void status(@NonNull PubNub p, @NonNull PNStatus status) {
                // The category is handled on the UI thread, where onStatus checks that this client
                // is still the current one.
                AsyncManager.runOnUI(() -> onStatus(pubNub, status, callback));
            }

            @Override
            public void message(@NonNull PubNub p, @NonNull PNMessageResult result) {
                // Own echoes are dropped on the PubNub thread before parsing.
                if (mUserId.equals(result.getPublisher())) {
                    return;
                }
                // Parsing runs off the UI thread; a message that does not parse gives null and is
                // dropped below.
                final SyncMessage message = SyncMessage.fromJSON(result.getMessage().toString());
                AsyncManager.runOnUI(() -> {
                    // Checked again on the UI thread, because a disconnect or new connect may have
                    // run since the message came in.
                    if (pubNub == mPubNub && null != message) {
                        emit(message);
                    }
                });
            }

            @Override
            public void presence(@NonNull PubNub p, @NonNull PNPresenceEventResult result) {
            }

            @Override
            public void signal(@NonNull PubNub p, @NonNull PNSignalResult result) {
            }

            @Override
            public void uuid(@NonNull PubNub p, @NonNull PNUUIDMetadataResult result) {
            }

            @Override
            public void channel(@NonNull PubNub p, @NonNull PNChannelMetadataResult result) {
            }

            @Override
            public void membership(@NonNull PubNub p, @NonNull PNMembershipResult result) {
            }

            @Override
            public void messageAction(@NonNull PubNub p, @NonNull PNMessageActionResult result) {
            }

            @Override
            public void file(@NonNull PubNub p, @NonNull PNFileEventResult result) {
            }
        });
        // Subscribing is asynchronous; its outcome arrives as a status event.
        pubNub.subscribe().channels(Collections.singletonList(getChannelID())).execute();
    }

    private void onStatus(PubNub pubNub, PNStatus status, IChannelProvider.IChannelStatusCallback callback) {
        // Statuses from a replaced client are ignored, so its disconnection cannot end the new
        // connection.
        if (pubNub != mPubNub) {
            return;
        }
        PNStatusCategory category = status.getCategory();
        Logger.d(LOG_TAG, "Channel " + getChannelID() + ": " + category);
        if (PNStatusCategory.PNConnectedCategory == category || PNStatusCategory.PNReconnectedCategory == category) {
            // A Connected status followed by a Reconnected one gives only one onConnectionSuccess.
            if (!mConnected) {
                mConnected = true;
                callback.onConnectionSuccess();
            }
        } else if (status.isError() || PNStatusCategory.PNUnexpectedDisconnectCategory == category) {
            // Before success this becomes onConnectionFailure and after success onDisconnection;
            // either way onConnectionEnded disconnects, so later statuses of this client are
            // ignored.
            onConnectionEnded(BelsarioError.newError("GENERIC_ERROR", "PubNub: " + category), callback);
        }
    }

    @Override
    public void disconnect() {
        super.disconnect();
        if (null != mPubNub) {
            PubNub pubNub = mPubNub;
            // Cleared before destroyWhenIdle, whose equality check would otherwise keep this
            // client alive, and so that pending UI tasks for it see a mismatch.
            mPubNub = null;
            pubNub.unsubscribeAll();
            destroyWhenIdle(pubNub);
        }
    }

    private void destroyWhenIdle(PubNub pubNub) {
        synchronized (mPublishing) {
            // The current client is never destroyed; a client with answers pending is destroyed
            // later by the last publish callback.
            if (pubNub == mPubNub || mPublishing.containsKey(pubNub)) {
                return;
            }
        }
        pubNub.destroy();
    }

    private void countPublishing(PubNub pubNub, int count) {
        synchronized (mPublishing) {
            // A remapping result of null removes the entry; for example, two sends give 1 then 2,
            // and their answers give 1 then remove the client.
            mPublishing.merge(pubNub, count, (a, b) -> 0 == a + b ? null : a + b);
        }
    }

    /**
     * The callback, if any, gets true once PubNub has taken the message.
     */
    @Override
    public void send(SyncMessage message, final ICommandCallback<Boolean> callback) {
        // A snapshot, so the publish and its answer use the same client even if connect or
        // disconnect replaces mPubNub meanwhile.
        PubNub pubNub = mPubNub;
        if (null == pubNub) {
            dropNotConnected(LOG_TAG, message, callback);
            return;
        }
        // Counted before publishing, so a disconnect during the publish does not destroy the
        // client under it.
        countPublishing(pubNub, 1);
        // The JSON text is parsed so that PubNub publishes a JSON object, not a quoted string.
        pubNub.publish().channel(getChannelID()).message(JsonParser.parseString(message.toString()))
                .async((result, status) -> {
                    // Runs on a PubNub thread; if this client was disconnected and this was its
                    // last outstanding publish, it is destroyed here.
                    countPublishing(pubNub, -1);
                    destroyWhenIdle(pubNub);
                    AsyncManager.runOnUI(() -> {
                        if (null == callback) {
                            return;
                        }
                        if (status.isError()) {
                            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "PubNub publish: " + status.getCategory()));
                        } else {
                            callback.onSuccess(true);
                        }
                    });
                });
    }
}
