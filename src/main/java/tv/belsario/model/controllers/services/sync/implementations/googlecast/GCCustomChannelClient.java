/*
 * Extends GCDefaultClient with a second, custom sync channel built from the sync config, which
 * this class's messages also travel through. postConnect creates the channel once and registers
 * this client as its receiver. It copies the channel's status into the inherited mConnectionStatus
 * before passing it on to the optional callback. send runs the parent's send first and then
 * forwards the same message over the channel. disconnect closes the channel and clears it, so the
 * next postConnect builds a new one.
 */
package tv.belsario.model.controllers.services.sync.implementations.googlecast;

import androidx.annotation.NonNull;

import com.google.android.gms.cast.MediaStatus;

import org.json.JSONObject;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.factory.SyncChannelFactory;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.SyncMessageEvent;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class GCCustomChannelClient extends GCDefaultClient {

  private static final String LOG_TAG = "GCCustomChannelClient";

  private BaseChannel mSyncChannel;

  @Override
  protected void postConnect(SyncChannelConfig syncChannelConfig, String senderId, boolean autoReconnect, final IChannelProvider.IChannelStatusCallback callback) {

    // create the channel if it doesn't exist yet
    if (null == mSyncChannel) {
      mSyncChannel = SyncChannelFactory.create(syncChannelConfig);
      mSyncChannelAlias = senderId;
    }

    // set up callbacks
    mSyncChannel.addReceiver(this);

    // Set before connecting. Each callback below overwrites and logs it before notifying the
    // caller, and a null callback is allowed.
    mConnectionStatus = SyncConnectionStatus.CONNECTING;

    mSyncChannel.connect(new IChannelProvider.IChannelStatusCallback() {
      @Override
      public void onConnectionSuccess() {
        mConnectionStatus = SyncConnectionStatus.CONNECTED;
        log();

        if (null != callback) {
          callback.onConnectionSuccess();
        }
      }

      @Override
      public void onConnectionFailure(BelsarioError error) {
        mConnectionStatus = SyncConnectionStatus.NOT_CONNECTED;
        log();

        if (null != callback) {
          callback.onConnectionFailure(error);
        }
      }

      @Override
      public void onDisconnection(BelsarioError error) {
        mConnectionStatus = SyncConnectionStatus.NOT_CONNECTED;
        log();

        if (null != callback) {
          callback.onDisconnection(error);
        }
      }
    });
  }

  @Override
  public void disconnect() {
    super.disconnect();

    if (null != mSyncChannel) {
      mSyncChannel.disconnect();
      // Clearing the field makes the next postConnect create a new channel instead of reconnecting
      // the old one.
      mSyncChannel = null;
    }
  }

  @Override
  public void send(final SyncMessage msg, ICommandCallback callback) {
    // The parent's send runs first, then the message goes over the custom channel when one exists.
    super.send(msg, callback);

    if (null != mSyncChannel) {
      mSyncChannel.send(msg, callback);
    }
  }

  @Override
  public void hello(String id) {

    // Does not call the parent's hello. The message goes through this class's send with a callback
    // that only logs success or failure. The class name in those logs is the anonymous callback's,
    // because this refers to the callback there.
    final HelloMessage msg = new HelloMessage();
    msg.setType(id);

    send(msg, new ICommandCallback<Boolean>() {
      @Override
      public void onSuccess(Boolean response) {
        Logger.d(LOG_TAG, String.format("[%s] Successfully sent HELLO message %s",
            this.getClass().getSimpleName(), msg));
      }

      @Override
      public void onFailure(BelsarioError error) {
        Logger.d(LOG_TAG, String.format("[%s] Failed to send HELLO message %s",
            this.getClass().getSimpleName(), msg));
      }
    });
  }

  @Override
  public void sendEventWithName(@NonNull String eventName, @NonNull JSONObject eventData) {
    super.sendEventWithName(eventName, eventData);

    SyncMessageEvent eventMessage = new SyncMessageEvent();
    eventMessage.setEventName(eventName);
    eventMessage.setEventData(eventData);
    send(eventMessage, null);

    Logger.d(LOG_TAG, String.format("[%s] Sent EVENT message %s",
        this.getClass().getSimpleName(), eventMessage));
  }

  @Override
  public void onStatusUpdated() {
    // Only reads the current status from the GoogleCastFacade singleton and logs it; nothing is
    // passed to receivers.
    MediaStatus mediaStatus = GoogleCastFacade.getInstance().getMediaStatus();
    Logger.v(LOG_TAG, "Got media status = " + mediaStatus);
  }

  @Override
  public BaseChannel getSyncChannel() {
    return mSyncChannel;
  }
}
