/*
 * Sends playback commands to a remote screen over one sync channel and tracks whether that channel
 * is connected. connect builds the channel through SyncChannelFactory, or keeps the current one
 * when the channel id matches. It registers this client as the channel's receiver and passes the
 * channel's status callbacks on after updating mConnectionStatus. Each command method, such as
 * start, seek or exit, calls its base-class version, builds the matching message and hands it to
 * send, which forwards it only once a channel exists. Incoming messages refresh the last-message
 * time kept by the base class.
 */
package tv.belsario.model.controllers.services.sync.implementations;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import tv.belsario.api.VideoStreamInfo;
import tv.belsario.api.VideoTrackInfo;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.factory.SyncChannelFactory;
import tv.belsario.sync.message.ClosedCaptionsMessage;
import tv.belsario.sync.message.ExitMessage;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.LaunchAppletMessage;
import tv.belsario.sync.message.PauseMessage;
import tv.belsario.sync.message.PlayMessage;
import tv.belsario.sync.message.SeekMessage;
import tv.belsario.sync.message.StartMessage;
import tv.belsario.sync.message.StopMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.SyncMessageEvent;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Default implementation of a sync client. Sends/receives sync messages via a
 * sync channel.
 */
public class DefaultSyncClient extends BaseSyncClient {
  private static final String LOG_TAG = "DefaultSyncClient";

  /**
   * Channel that every outgoing message goes through. It is null until connect or a setter
   * supplies one, and send drops messages without notice while it is null.
   */
  private BaseChannel mSyncChannel;

  /**
   * Changed here on connect, on disconnect and in each channel status callback, and read through
   * getConnectionStatus.
   */
  private SyncConnectionStatus mConnectionStatus = SyncConnectionStatus.NOT_CONNECTED;

  public DefaultSyncClient() {
  }

  /**
   * Lets a test inject a channel, so that connect reuses it instead of building one from the
   * factory when its id equals the config's channel id.
   */
  @VisibleForTesting
  DefaultSyncClient(BaseChannel syncChannel) {
    this();

    mSyncChannel = syncChannel;
  }

  // ----------------------------------------------
  // IChannelProvider
  // ----------------------------------------------

  @Override
  public void connect(SyncChannelConfig syncChannelConfig,
                      String senderId,
                      boolean autoReconnect,
                      final IChannelProvider.IChannelStatusCallback connectionCallback) {
    super.connect(syncChannelConfig, senderId, autoReconnect, connectionCallback);

    // Kept in a field, so the anonymous channel callback below always reports to the callback
    // given to the most recent connect call. That callback is invoked without a null check, so
    // connect needs a non-null one.
    mConnectionCallback = connectionCallback;

    // if channel already exists with a different id, disconnect and recreate the channel
    // with the new config
    if (mSyncChannel != null) {
      // The existing channel is kept only when its id equals the new config's id. For example, old
      // id "a" and new id "b" disconnects the old channel and builds a new one, while "a" and "a"
      // reuses it and leaves the alias unchanged.
      String newChnlID = syncChannelConfig.getChannelId();
      String oldChnlID = mSyncChannel.getChannelID();

      if (!oldChnlID.equals(newChnlID)) {
        mSyncChannel.disconnect();
        mSyncChannel = null;

        mSyncChannel = SyncChannelFactory.create(syncChannelConfig);
        mSyncChannelAlias = senderId;
      }
    } else {
      // channel doesn't exist yet so create it
      mSyncChannel = SyncChannelFactory.create(syncChannelConfig);
      mSyncChannelAlias = senderId;
    }

    // reset time of last received message
    setTimeSinceLastMessage(null);

    // set up callbacks
    mSyncChannel.addReceiver(DefaultSyncClient.this);

    // By this point the last-message time is cleared and this client is registered as a receiver.
    // CONNECTING is set before the channel's connect call, and the callbacks below move it to
    // CONNECTED or back to NOT_CONNECTED.
    mConnectionStatus = SyncConnectionStatus.CONNECTING;

    // Each callback changes and logs the status before calling the caller's callback, so
    // getConnectionStatus already shows the outcome inside that callback.
    mSyncChannel.connect(new IChannelProvider.IChannelStatusCallback() {
      @Override
      public void onConnectionSuccess() {
        mConnectionStatus = SyncConnectionStatus.CONNECTED;
        log();

        mConnectionCallback.onConnectionSuccess();
      }

      @Override
      public void onConnectionFailure(BelsarioError error) {
        mConnectionStatus = SyncConnectionStatus.NOT_CONNECTED;
        log();

        mConnectionCallback.onConnectionFailure(error);
      }

      @Override
      public void onDisconnection(BelsarioError error) {
        mConnectionStatus = SyncConnectionStatus.NOT_CONNECTED;
        log();

        mConnectionCallback.onDisconnection(error);
      }
    });
  }

  @Override
  public void disconnect() {
    super.disconnect();

    // The channel object is kept after it disconnects, so a later connect with the same channel id
    // reconnects the same instance.
    if (null != mSyncChannel) {
      mSyncChannel.disconnect();
    }

    // Set in every case, so the status reads NOT_CONNECTED even if no channel was ever created.
    mConnectionStatus = SyncConnectionStatus.NOT_CONNECTED;
    log();
  }

  @Override
  public SyncConnectionStatus getConnectionStatus() {
    return mConnectionStatus;
  }

  // ----------------------------------------------
  // SYNC CHANNEL
  // ----------------------------------------------

  @Override
  public void send(final SyncMessage msg, ICommandCallback callback) {
    // The base implementation runs first. The message then goes to the channel only if one exists;
    // otherwise this method sends nothing.
    super.send(msg, callback);

    if (null != mSyncChannel) {
      mSyncChannel.send(msg, callback);
    }
  }

  @Override
  public void launchApplet(String deepLinkURL) {
    super.launchApplet(deepLinkURL);

    LaunchAppletMessage launchAppletMsg = new LaunchAppletMessage(deepLinkURL);

    // Goes through send, so it is dropped while no channel exists, and it asks for no delivery
    // callback.
    send(launchAppletMsg, null);
  }

  @Override
  public void start(VideoInfo videoInfo, long startPosition) {
    super.start(videoInfo, startPosition);

    // Create the outgoing message
    StartMessage startMsg = new StartMessage(startPosition);
    // Every field is read from videoInfo, its stream info and its metadata, so each of these must
    // be non-null. The cue points are copied into a new list before they are attached to the
    // message.
    startMsg.setTitle(videoInfo.getTitle());
    startMsg.setGUID(videoInfo.getGUID());
    startMsg.setVideoURL(videoInfo.getStreamInfo().getVideoURL());
    startMsg.setIsLive(videoInfo.isLive());
    startMsg.setImageURL(videoInfo.getImageURL());
    startMsg.setVideoDescription(videoInfo.getMetadata().getDescription());
    startMsg.setCuepoints(new ArrayList<>(videoInfo.getMetadata().getCuePoints()));
    startMsg.setCustomMetadata(videoInfo.getMetadata().getCustomMetadata());

    VideoStreamInfo videoStreamInfo = videoInfo.getStreamInfo();
    // Protocol and DRM type are sent in their getValue() form, not as the enum objects.
    startMsg.setProtocolType(videoStreamInfo.getScreenProtocol().getValue());
    startMsg.setDrmType(videoStreamInfo.getDRM().getValue());
    startMsg.setDrmLicenseURL(videoStreamInfo.getDrmLicenseURL());
    startMsg.setDrmCustomData(videoStreamInfo.getDrmCustomData());
    startMsg.setCustomStreamInfo(videoStreamInfo.getCustomStreamInfo());


    send(startMsg, null);

    Logger.d(LOG_TAG, String.format("[%s] Sent START_VIDEO message %s",
            this.getClass().getSimpleName(), startMsg));
  }

  @Override
  public void stop(VideoInfo videoInfo, String reason) {
    super.stop(videoInfo, reason);

    StopMessage stopMsg = new StopMessage();
    // The stop reason is passed unchanged as the message parameter.
    stopMsg.setParam(reason);

    send(stopMsg, null);

    Logger.d(LOG_TAG, String.format("[%s] Sent STOP message %s",
        this.getClass().getSimpleName(), stopMsg));
  }

  @Override
  public void play(VideoInfo videoInfo) {
    super.play(videoInfo);

    PlayMessage playMsg = new PlayMessage();
    send(playMsg, null);

    Logger.d(LOG_TAG, String.format("[%s] Sent PLAY message %s",
        this.getClass().getSimpleName(), playMsg));
  }

  @Override
  public void pause(VideoInfo videoInfo) {
    super.pause(videoInfo);

    PauseMessage pauseMsg = new PauseMessage();
    send(pauseMsg, null);

    Logger.d(LOG_TAG, String.format("[%s] Sent PAUSE message %s",
        this.getClass().getSimpleName(), pauseMsg));
  }

  @Override
  public void seek(VideoInfo videoInfo, long newPosition) {
    super.seek(videoInfo, newPosition);

    SeekMessage seekMsg = new SeekMessage(newPosition);
    send(seekMsg, null);

    Logger.d(LOG_TAG, String.format("[%s] Sent SEEK message %s",
        this.getClass().getSimpleName(), seekMsg));
  }

  @Override
  public void setActiveTracks(VideoInfo videoInfo, List<VideoTrackInfo> tracks) {
    // Unlike the other commands, this one does not call the base implementation. A null list is
    // logged and ignored, and nothing is sent.
    if (null == tracks) {
      Logger.w(LOG_TAG, "Trying to set active tracks with null list!");
      return;
    }

    // Only the first track's id is sent, and an empty list sends an empty string. For example,
    // tracks with ids 7 and 9 send "7".
    String activeCC = "";
    if (!tracks.isEmpty()) {
      activeCC = String.valueOf(tracks.get(0).getId());
    }

    ClosedCaptionsMessage ccMessage = new ClosedCaptionsMessage(activeCC);
    send(ccMessage, null);

    Logger.v(LOG_TAG, String.format("[%s] Sent CLOSED CAPTIONS message %s",
        this.getClass().getSimpleName(), ccMessage));
  }

  @Override
  public void exit(String reason) {
    super.exit(reason);

    ExitMessage exitMsg = new ExitMessage();
    // A null or empty reason leaves the parameter unset. Any other reason is lowercased, so
    // "UserQuit" is sent as "userquit".
    if (!TextUtils.isEmpty(reason)) {
      exitMsg.setParam(reason.toLowerCase());
    }

    send(exitMsg, null);
    Logger.d(LOG_TAG, String.format("[%s] Sent EXIT message %s",
        this.getClass().getSimpleName(), exitMsg));
  }

  @Override
  public void hello(String id) {
    super.hello(id);

    HelloMessage helloMessage = new HelloMessage();
    // The hello id travels in the message's type field.
    helloMessage.setType(id);
    send(helloMessage, null);

    Logger.d(LOG_TAG, String.format("[%s] Sent HELLO message %s",
            this.getClass().getSimpleName(), helloMessage));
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
  public void onReceive(SyncMessage syncMessage) {
    // After the base handling, each incoming message stamps the current time, replacing the null
    // that connect sets.
    super.onReceive(syncMessage);

    // On receipt of a message, remember when it arrived
    setTimeSinceLastMessage(new Date());
  }

  // ----------------------------------------------
  // Test Utils
  // ----------------------------------------------

  @Override
  public BaseChannel getSyncChannel() {
    return mSyncChannel;
  }

  /**
   * setter used in the unit tests
   */
  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  public void setSyncChannel(BaseChannel channel) {
    // Replaces the channel without disconnecting the previous one and without registering this
    // client as its receiver.
    mSyncChannel = channel;
  }

}
