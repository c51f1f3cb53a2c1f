package tv.belsario.ui.workflows.common.automaticDeviceSelection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import tv.belsario.api.BelsarioContext;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * Ends a wait on the first of two events: the timeout, which reports a null device, or a cache
 * change that satisfies the policy.
 */
public class AutomaticDeviceSelectionWaiter {
  private static final String LOG_TAG = AutomaticDeviceSelectionWaiter.class.getSimpleName();
  private BroadcastReceiver deviceChangedBroadcast = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Logger.d(LOG_TAG, "DEVICE_CACHE_ALLOWED_DEVICES_CHANGED_EVENT received");
      onDeviceChange();
    }
  };

  private IAutomaticDeviceSelectionWaiter automaticDeviceSelectionWaiter;
  private Future<?> automaticDeviceSelectionWaitTimer;

  public AutomaticDeviceSelectionWaiter(IAutomaticDeviceSelectionWaiter waiter) {
    this.automaticDeviceSelectionWaiter = waiter;
  }

  //------------------------------------
  // Wait
  //------------------------------------

  public void startWaitingWithTime(Long minWaitToDiscoveryInSeconds) {
    startTimer(minWaitToDiscoveryInSeconds);
    // The timer starts before the observer because addObserver may finish waiting at once, and
    // that stops the timer.
    addObserver();
  }

  private void startTimer(Long minWaitToDiscoveryInSeconds) {
    // When the minimum wait runs out, the wait finishes with no device.
    automaticDeviceSelectionWaitTimer = AsyncManager.scheduleTask(new Runnable() {
      @Override
      public void run() {
        finishWaiting();
      }
    }, minWaitToDiscoveryInSeconds, TimeUnit.SECONDS);
  }

  private void addObserver() {
    // add observer to wait for a device to be found
    LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getApplicationContext()).registerReceiver(deviceChangedBroadcast,
        new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));

    onDeviceChange(); // Checking if device already added to the cache;
  }

  public void stopWaiting() {
    stopTimer();
    removeObserver();
  }

  private void stopTimer() {
    if (null != automaticDeviceSelectionWaitTimer) {
      // The null check covers stopWaiting being called before any timer was scheduled.
      automaticDeviceSelectionWaitTimer.cancel(true);
    }
  }

  private void removeObserver() {
    LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getApplicationContext()).unregisterReceiver(deviceChangedBroadcast);
  }

  //------------------------------------
  // Handle device added / removed / changed
  //------------------------------------

  private void onDeviceChange() {

    Logger.d(LOG_TAG, "onDeviceChange Called");

    // An empty allowed list keeps waiting for the next cache change or for the timeout.
    if (DeviceCache.getInstance().getAllowedDeviceList().size() == 0) {
      // No allowed devices, so keep waiting
      return;
    }

    // Now wait for the device to be selected based on the policy
    AutomaticDeviceSelectionState automaticDeviceSelectionState = automaticDeviceSelectionWaiter.getAutomaticDeviceSelectionState();

    // If the policy is none, finish waiting as soon as we get any allowed devices
    if (automaticDeviceSelectionState.policy() == AutomaticDeviceSelectionState.AutomaticDeviceSelectionPolicy.None) {
      Logger.v(LOG_TAG, "invoke finishWaiting as we got one allowed device when policy is set to None");
      // With the None policy, any allowed device ends the wait, but no specific device is
      // reported.
      finishWaiting();
      return;
    }

    // If policy is set, then try to find a device based on the set policy.
    automaticDeviceSelectionState.doAutomaticDeviceSelection();
    if (automaticDeviceSelectionState.getAutomaticallySelectedDeviceInstance() == null) {
      // device not found for the specified policy. wait for the next device
      Logger.v(LOG_TAG, "device not found based on the set policy, wait for the next device");
      return;
    } else {
      // device found for the specified policy. end waiting.
      Logger.v(LOG_TAG, "invoke finishWaiting as the device found for the specified policy");
      finishWaitingWithDevice(automaticDeviceSelectionState.getAutomaticallySelectedDeviceInstance());
    }
  }

  //------------------------------------
  // Finished Waiting
  //------------------------------------

  private void finishWaiting() {
    finishWaitingWithDevice(null);
  }

  private void finishWaitingWithDevice(DeviceInstance selectedDevice) {
    // Stop the timer and receiver first, so a later broadcast or timeout cannot start a second
    // finish.
    stopWaiting();
    // The callback is delivered on the UI thread, whether the wait ended from the timer or from
    // the broadcast receiver.
    AsyncManager.runOnUI(new Runnable() {
      @Override
      public void run() {
        if (null != automaticDeviceSelectionWaiter) {
          automaticDeviceSelectionWaiter.didFinishWithDevice(selectedDevice);
        }
      }
    });
  }


}
