/*
 * Adds automatic reconnection to the last used screen, gated by UiConfigManager's
 * shouldSyncReconnect. Each SCREEN_CONNECTED transition records the device with
 * LastUsedDeviceManager, and a user-invoked disconnect erases that record. A device cache update
 * can name a device that is on and matches the record. The model then selects it and starts a
 * reconnecting launch, but only if nothing but the local device is selected and no entry point UI
 * is started, paused or stopped.
 */
package tv.belsario.model.session.device;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.workflows.UiWorkflowManager;
import tv.belsario.ui.workflows.common.entryPoint.EntryPointManager;
import tv.belsario.utils.Logger;

public class ReconnectingDeviceModel extends CurrentDeviceModel {

    private LastUsedDeviceManager mLastUsedDeviceManager = new LastUsedDeviceManager();

    @Override
    protected void onDeviceCachedChangedEvent(Intent intent) {
        // The base handling runs first, so an emptied cache has already forced DISCONNECTED; with
        // an empty list no device matches and nothing more happens.
        super.onDeviceCachedChangedEvent(intent);

        final DeviceInstance cachedDevice = getDeviceFromIntent(intent);

        Logger.v(LOG_TAG, String.format("Received DEVICECACHE update: %s",
                (null != cachedDevice) ? cachedDevice.mFriendlyName : "null"));

        if (null != cachedDevice) {
            checkAndReconnect(cachedDevice);
        }
    }

    @Override
    public boolean setStateAndDevice(DeviceState deviceState, DeviceInstance deviceInstance) {

        // A refused update returns false and records nothing; the base class's nested fall-back
        // call also passes through here.
        if (!super.setStateAndDevice(deviceState, deviceInstance)) {
            return false;
        }

        if (!isReconnectionEnabled()) {
            return true;
        }

        // Recorded even when the call changed nothing, which refreshes the stored timestamp.
        if (deviceState == DeviceState.SCREEN_CONNECTED) {
            mLastUsedDeviceManager.add(deviceInstance);
        }

        return true;
    }

    private DeviceInstance getDeviceFromIntent(Intent intent) {

        Bundle b = (null == intent || null == intent.getExtras()) ? new Bundle() : intent.getExtras();

        String belsarioDeviceID = b.containsKey("tv.belsario.EXTRA.DEVICE_CACHE_DEVICE_ID") ? b.getString("tv.belsario.EXTRA.DEVICE_CACHE_DEVICE_ID") : "";

        DeviceInstance matchingDevice = null;
        List<DeviceInstance> discoveredDevices = DeviceCache.getInstance().getAllowedDeviceList();
        if (null != discoveredDevices && !discoveredDevices.isEmpty()) {
            // There is no break, so if several allowed devices share the id, the last one in the
            // list wins.
            for (DeviceInstance discoveredDevice : DeviceCache.getInstance().getAllowedDeviceList()) {

                if (discoveredDevice.mBelsarioUniqueDeviceID.equals(belsarioDeviceID)) {

                    matchingDevice = discoveredDevice;
                }
            }
        }

        return matchingDevice;
    }

    @Override
    protected void disconnect(boolean stopPlayback, String reason) {

        super.disconnect(stopPlayback, reason);

        if (!isReconnectionEnabled()) {
            return;
        }

        // The comparison ignores case. A WIFI_CHANGED disconnect keeps the record, so the device
        // can still be reconnected when it reappears.
        if( "USER_INVOKED_DISCONNECT".equalsIgnoreCase( reason ) ) {
            mLastUsedDeviceManager.remove();
        }
    }

    /**
     * Auto reconnect to the device if it is the last used device
     */
    private void checkAndReconnect(DeviceInstance device) {

        if(!isReconnectionEnabled()) {
            return;
        }

        // Return if the device isn't on
        if (device.isOn() == false) {
            return;
        }

        // Currently we only want to auto reconnect
        // if the local device is currently selected
        // so we're not affecting any currently selected receiver
        if ((null != getSelectedDevice() && !DeviceInstance.getLocalDevice().equals(getSelectedDevice())) ||
                (getSelectedDeviceState() != CurrentDeviceModel.DeviceState.DISCONNECTED &&
                        getSelectedDeviceState() != CurrentDeviceModel.DeviceState.PHONE_CONNECTED)) {
            Logger.i(LOG_TAG, String.format("SKIPPING RECONNECTION check: not in right state - %s", (null != device) ? device.mFriendlyName : "null"));
            return;
        }

        // Don't reconnect if we're already viewing UI
        UiWorkflowManager workflowManager = BelsarioUi.getWorkflowManager();
        if (workflowManager != null) {
            EntryPointManager entryPointManager = workflowManager.getLastCreatedEntryPointManager();
            if(entryPointManager != null && entryPointManager.isStateStartedOrPausedOrStopped()) {
                Logger.i(LOG_TAG, "SKIPPING RECONNECTION check: entryPointManager is in Started or Paused or Stopped state");
                return;
            }
        }

        // isLastUsedDevice also deletes and rejects a record older than 432,000,000 ms, that is
        // five days.
        if (mLastUsedDeviceManager.isLastUsedDevice(device)) {
            Logger.i(LOG_TAG, String.format("RECONNECTING with device %s", (null != device) ? device.mFriendlyName : "null"));

            // The record is written again only when this attempt reaches SCREEN_CONNECTED.
            mLastUsedDeviceManager.remove();

            // select deselects the local device and moves this one to SCREEN_SELECTED, which the
            // launch state needs to pass the connecting-state guard.
            select(device);

            // shouldReconnect skips the deselect in launchAndConnect and sets
            // isReconnectionInProgress.
            launchAndConnect(device, true);
        } else {
            Logger.v(LOG_TAG, String.format("Not last used device %s", (null != device) ? device.mFriendlyName : "null"));
        }
    }

    private boolean isReconnectionEnabled() {
        return UiConfigManager.getInstance().shouldSyncReconnect();
    }
}
