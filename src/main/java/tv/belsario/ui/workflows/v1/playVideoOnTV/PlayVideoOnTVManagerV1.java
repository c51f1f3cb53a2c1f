/*
 * Gets the requested video playing on the connected screen device and then hands over to a player
 * card child state. start() first checks that a screen device is connected, then either sends a
 * start command when the requested video differs from the current one (compared by GUID) or opens
 * the player card directly. A failed start finishes this state with a play-on-phone manager as the
 * next state. While listeners are active, losing the screen device fails the state, and a terminal
 * playback status from a sync message stops the child or finishes this state.
 */
package tv.belsario.ui.workflows.v1.playVideoOnTV;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import tv.belsario.core.VideoInfo;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.workflows.common.postDeviceSelection.playVideo.PlayOnPhoneManager;
import tv.belsario.ui.workflows.common.postDeviceSelection.playVideoOnTV.PlayVideoOnTVManager;
import tv.belsario.ui.workflows.common.postDeviceSelection.playVideoOnTV.PlayerCardManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class PlayVideoOnTVManagerV1 extends PlayVideoOnTVManager {

  /**
   * Holds the most recent VideoStatusMessage; each new status message overwrites it.
   */
  private VideoStatusMessage mSyncPlaybackStatus;

  public PlayVideoOnTVManagerV1(TreeStateManager parentStateManager) {
    super(parentStateManager);
  }
  
  @Override
  public boolean start() {
    // A refusal from the base start is passed on as false.
    if (!super.start()) return false;

    DeviceInstance device = CurrentDeviceModelFactory.getInstance().getConnectedScreenDevice();
    // something is off, don't show player card
    if (null == device) {
      Logger.w(LOG_TAG, "device is null, so not going to show player card");
      onFailure();
      // Returns true because the state did start and reported its failure through onFailure; false
      // would instead mean the start was refused.
      return true;
    }

    VideoInfo requestedVideo = CurrentVideoModel.getInstance().getRequestedVideo();
    long requestedVideoPosition= CurrentVideoModel.getInstance().getRequestedVideoPosition();
    VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();

    if (null != requestedVideo) {

      // A start is sent only when nothing is current or the GUIDs differ; when requested and
      // current share a GUID, playback is not restarted and control falls through to open the
      // player card.
      if ((null == currentVideo) || (!currentVideo.getGUID().equals(requestedVideo.getGUID()))) {
        Logger.d(LOG_TAG, String.format("[\"%s\" at %d on %s] Sending StartVideo", requestedVideo.getTitle(), requestedVideoPosition, device.mFriendlyName));
        // Success opens PlayerCardManager as a child; failure finishes this state and passes a
        // PlayOnPhoneManager as the next state.
        CurrentVideoModel.getInstance().start(new ICommandCallback<Boolean>() {
          @Override
          public void onSuccess(Boolean aBoolean) {
            // Show Player Card
            startChild(PlayerCardManager.class);
          }

          @Override
          public void onFailure(BelsarioError error) {
            // Show Play on Phone
            onFinish(new PlayOnPhoneManager(PlayVideoOnTVManagerV1.this));
          }
        });

        // The player card is opened from the callback, so the direct launch below must be skipped
        // here.
        return true;
      }
    }

    // Reached when no video was requested or the requested one is already current; a null current
    // video logs an empty title.
    currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();
    Logger.d(LOG_TAG, String.format("[\"%s\" on %s] Launching Player Card", (null == currentVideo)?"":currentVideo.getTitle(), device.mFriendlyName));
    startChild(PlayerCardManager.class);

    return true;
  }

  @Override
  protected boolean onChildFinished(TreeStateManager nextState) {
    // Any child finishing ends this state, whatever nextState it offers.
    onFinish();
    return true;
  }

  @Override
  protected void addModelListeners() {
    super.addModelListeners();

    registerBroadcastReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        onDeviceStateChange();
      }
    }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));

    // Registers this manager so sync messages reach onReceive below.
    CurrentVideoModel.getInstance().addReceiver(this);
  }

  @Override
  protected void removeModelListeners() {
    super.removeModelListeners();
    CurrentVideoModel.getInstance().removeReceiver(this);
  }

  private void onDeviceStateChange() {

    DeviceInstance device = CurrentDeviceModelFactory.getInstance().getConnectedScreenDevice();

    // Only loss of the screen device matters here; other device state changes are ignored.
    if (device == null) {
      onFailure();
    }
  }

  @Override
  public void onReceive(SyncMessage msg) {
    super.onReceive(msg);
    if (msg instanceof VideoStatusMessage) {
      mSyncPlaybackStatus = (VideoStatusMessage) msg;
      // Stop when playback has ended, failed or been interrupted
      if ("FINISHED".equals(mSyncPlaybackStatus.getVideoStatus()) ||
          "FAILED".equals(mSyncPlaybackStatus.getVideoStatus()) ||
          "INTERRUPTED".equals(mSyncPlaybackStatus.getVideoStatus()) ||
          "INTERRUPTED".equals(mSyncPlaybackStatus.getAdStatus()) ||
          "STOPPED_ON_DISCONNECT".equals(mSyncPlaybackStatus.getVideoStatus())) {
        // When the video status is PAUSED_BY_AD the ad status is logged instead, so video
        // PAUSED_BY_AD with ad INTERRUPTED logs "Video INTERRUPTED".
        Logger.v(LOG_TAG, "Video " + (!"PAUSED_BY_AD".equals(mSyncPlaybackStatus.getVideoStatus()) ? mSyncPlaybackStatus.getVideoStatus() : mSyncPlaybackStatus.getAdStatus()));
        // A running child is stopped rather than this state; with no child, this state finishes
        // itself.
        if (null != childStateManager) {
          childStateManager.stop();
        } else {
          onFinish();
        }
      }
    }
  }
}
