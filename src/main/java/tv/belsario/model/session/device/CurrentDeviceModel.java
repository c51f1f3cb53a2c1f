/*
 * Tracks which device is selected and where it stands in the connection lifecycle, and announces
 * each change. Every transition goes through setStateAndDevice, which drops two kinds of late or
 * conflicting updates, clears the device on DISCONNECTED, notifies CurrentVideoModel directly and
 * posts a SELECTED_DEVICE_STATE_CHANGED broadcast through AsyncManager.runOnUI. select, deselect,
 * launchAndConnect and disconnect drive those transitions. launchAndConnect gives the device's
 * controller a callback that feeds progress, success, failure and disconnection back into the same
 * method. Losing an established screen connection falls back to PHONE_CONNECTED on the local
 * device, and an emptied device cache forces the model back to DISCONNECTED.
 */
package tv.belsario.model.session.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import tv.belsario.api.BelsarioContext;
import tv.belsario.model.controllers.devices.base.IAppConnectionController;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.workflows.common.entryPoint.smartPlay.SmartPlayChecker;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class CurrentDeviceModel {

    /**
     * Uses the runtime class name, so a subclass such as ReconnectingDeviceModel logs under its
     * own name.
     */
    public final String LOG_TAG = getClass().getSimpleName();

    /**
     * Set true only when launchAndConnect starts a reconnect on a device with a controller; any
     * success, failure or disconnection callback clears it, and so does disconnect.
     */
    public boolean isReconnectionInProgress = false;

    /**
     * Values are bit patterns: the connecting states share the 0x80000 bit with SCREEN_SELECTED
     * and add one low bit each, so one mask test recognises them all.
     */
    public enum DeviceState {

        NONE(0x00000),
        DISCONNECTED(0x10000),

        PHONE_CONNECTED(0x20000),
        SCREEN_CONNECTED(0x40000),

        SCREEN_SELECTED(0x80000),
        // Screen connecting states
        SCREEN_POWER_ON_STARTED(0x80001),
        SCREEN_PAIRING_STARTED(0x80002),
        SCREEN_INSTALL_STARTED(0x80004),
        SCREEN_CONNECTION_STARTED(0x80008),
        SCREEN_APP_LAUNCH_STARTED(0x80010);

        /**
         * SCREEN_PAIRING_STARTED is 0x80002, and 0x80002 & 0x80000 = 0x80000, so it counts as
         * connecting; SCREEN_CONNECTED is 0x40000, and 0x40000 & 0x80000 = 0, so it does not.
         */
        private static final int DEVICE_STATE_SCREEN_CONNECTING_MASK = 0x80000;

        private int value;

        private DeviceState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private DeviceInstance preSelectedDevice = null;

    private DeviceInstance selectedDevice = null;

    private DeviceState selectedDeviceState = DeviceState.DISCONNECTED;

    /**
     * Set true only after a reconnect attempt reports progress; any transition to a state other
     * than SCREEN_CONNECTED clears it.
     */
    private boolean didReconnect = false;

    /**
     * Set on the first transition into SCREEN_CONNECTED and not cleared anywhere in this class; it
     * gates the fall-back to the local device.
     */
    private boolean didScreenConnectAtleastOnce = false;

    public CurrentDeviceModel() {

        // BelsarioContext must already hold an application context when a model is constructed.
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getApplicationContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onDeviceCachedChangedEvent(intent);
            }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
    }

    /**
     * Acts only when the allowed list is empty. Starting from SCREEN_CONNECTED, disconnect moves
     * the model to DISCONNECTED and it falls back to PHONE_CONNECTED on the local device; the call
     * below then reaches DISCONNECTED with no device, because a null device skips the mismatch
     * guard.
     */
    protected void onDeviceCachedChangedEvent(Intent intent) {
        if (DeviceCache.getInstance().getAllowedDeviceList().isEmpty()) {
            Logger.d(LOG_TAG, "Got device cache update with 0 devices -- cleaning up");

            // clean up and disconnect if none
            if (null != selectedDevice) {
                disconnect(false, "WIFI_CHANGED");
            }

            setStateAndDevice(DeviceState.DISCONNECTED, null);
        }
    }

    /**
     * Returns false only when a guard drops the update; a call matching the current state and
     * device returns true but changes and broadcasts nothing.
     */
    public boolean setStateAndDevice(DeviceState deviceState, DeviceInstance deviceInstance) {

        // HACK -- screen connecting sometimes can be flagged after screen disconnected
        if ((deviceState.getValue() & DeviceState.DEVICE_STATE_SCREEN_CONNECTING_MASK) != 0 &&
                deviceState != DeviceState.SCREEN_SELECTED &&
                (selectedDeviceState == DeviceState.DISCONNECTED ||
                selectedDeviceState == DeviceState.PHONE_CONNECTED)) {
            // A connecting state is refused while DISCONNECTED or PHONE_CONNECTED, so a remote
            // device must first reach SCREEN_SELECTED; SCREEN_SELECTED itself is exempt so select
            // can run from DISCONNECTED.
            Logger.w(LOG_TAG, "Got connecting state when disconnected (IGNORED)");
            return false;
        }

        // HACK -- screen disconnecting from 1 device but connected to another?
        if (null != deviceInstance && null != selectedDevice &&
                !deviceInstance.equals(selectedDevice) &&
                selectedDeviceState == DeviceState.PHONE_CONNECTED &&
                deviceState == DeviceState.DISCONNECTED) {
            // Deselecting a screen-connected device ends here: disconnect has already fallen back
            // to the local device, so the final DISCONNECTED naming the old device is refused and
            // the model stays PHONE_CONNECTED.
            Logger.w(LOG_TAG, "Got disconnected from device1 when connected to device2 (IGNORED)");
            return false;
        }

        DeviceState prevState = DeviceState.NONE;

        // The device is compared by reference, not with equals, so an equal but distinct
        // DeviceInstance counts as a change.
        if ((selectedDeviceState != deviceState) || (selectedDevice != deviceInstance)) {

            Logger.d(LOG_TAG,
                    String.format("Changing state (for device) from %s (%s) => %s (%s)",
                            selectedDeviceState.name(), (null != selectedDevice)? selectedDevice.mFriendlyName : "NULL",
                            deviceState.name(), (null != deviceInstance) ? deviceInstance.mFriendlyName : "NULL"));

            prevState = selectedDeviceState;

            if (deviceState == DeviceState.DISCONNECTED) {
                selectedDevice = null;
            } else {
                selectedDevice = deviceInstance;
            }

            selectedDeviceState = deviceState;

            // launchAndConnect sets didReconnect again after its progress transition, because this
            // line would clear it.
            if (selectedDeviceState != DeviceState.SCREEN_CONNECTED) {
                didReconnect = false;
            }

            // Notify the video model of the device state change.
            CurrentVideoModel.getInstance().onConnectedDeviceStateChange();

            Logger.d(LOG_TAG, getDebugDescription());

            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getApplicationContext()).
                            sendBroadcast(new Intent("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
                }
            });

            if (selectedDeviceState == DeviceState.SCREEN_CONNECTED) {
                didScreenConnectAtleastOnce = true;
            }

            // This nested call is a full transition with its own broadcast, and it also runs any
            // subclass override; the smart play count is reset after it.
            if (selectedDeviceState == DeviceState.DISCONNECTED && prevState == DeviceState.SCREEN_CONNECTED && didScreenConnectAtleastOnce) {
                setStateAndDevice(DeviceState.PHONE_CONNECTED, DeviceInstance.getLocalDevice());
                new SmartPlayChecker().resetSmartPlayCount();
            }
        }

        return true;
    }

    /**
     * Writes the state directly, with no guard, no device change, no video model notice and no
     * broadcast.
     */
    public void setSelectedDeviceState(DeviceState deviceState) {
        Logger.d(LOG_TAG,
                String.format("Changing state for device (%s) from %s => %s",
                        (null != selectedDevice)? selectedDevice.mFriendlyName : "NULL",
                        selectedDeviceState.name(), deviceState.name()));
        selectedDeviceState = deviceState;
    }

    public DeviceState getSelectedDeviceState() {
        return selectedDeviceState;
    }

    /**
     * True for SCREEN_SELECTED as well as the five connecting states, because all six carry the
     * 0x80000 bit.
     */
    public boolean isSelectedDeviceConnecting() {
        return (selectedDeviceState.getValue() & DeviceState.DEVICE_STATE_SCREEN_CONNECTING_MASK) != 0;
    }

    public boolean isSelectedDeviceConnectingOrConnected() {
        return isSelectedDeviceConnecting() || selectedDeviceState == DeviceState.SCREEN_CONNECTED;
    }

    /**
     * A device that is only selected or still connecting yields null.
     */
    public DeviceInstance getConnectedDevice() {
        if (selectedDeviceState == DeviceState.SCREEN_CONNECTED ||
                selectedDeviceState == DeviceState.PHONE_CONNECTED ) {
            return selectedDevice;
        } else {
            return null;
        }
    }

    public DeviceInstance getConnectedScreenDevice() {
        if (selectedDeviceState == DeviceState.SCREEN_CONNECTED) {
            return selectedDevice;
        } else {
            return null;
        }
    }

    public boolean isLocalDeviceSelected() {
        return selectedDeviceState == DeviceState.PHONE_CONNECTED;
    }

    // *****************************************************************
    // Pre Select
    // *****************************************************************

    /**
     * Pre select is basically selecting a device in name only. It does not
     * change the state of the connection controllers
     */
    public void preSelect(DeviceInstance deviceInstance) {
        this.preSelectedDevice = deviceInstance;
    }

    public DeviceInstance getPreSelectedDevice() {
        return preSelectedDevice;
    }

    public void clearPreSelect() {
        preSelectedDevice = null;
    }

    // *****************************************************************
    // Select
    // *****************************************************************

    /**
     * Select marks the device as selected, deselecting any other selected device.
     * <p>
     * The local device moves straight to the phone connected state, any other
     * device to the screen selected state.
     */
    public void select(DeviceInstance deviceInstance) {

        preSelectedDevice = null;

        // If another device is already selected, lets deselect
        if ((null != selectedDevice) && (deviceInstance != selectedDevice)) {
            // The comparison is by reference, and deselect() stops playback.
            deselect();
        }

        // Local device is selected - there are no connection controllers to call
        if (deviceInstance == DeviceInstance.getLocalDevice()) {

            setStateAndDevice(DeviceState.PHONE_CONNECTED, deviceInstance);

        } else {

            // SCREEN_SELECTED passes the connecting-state guard even from DISCONNECTED, and from
            // it the launch states are accepted.
            setStateAndDevice(DeviceState.SCREEN_SELECTED, deviceInstance);
        }
    }

    public DeviceInstance getSelectedDevice() {
        return selectedDevice;
    }

    // *****************************************************************
    // Deselect
    // *****************************************************************

    public void deselect() {
        deselect(true);
    }

    public void deselect(boolean stopPlayback) {
        preSelectedDevice = null;

        // Captured before disconnect clears selectedDevice, so the final call names the device
        // being left, which lets the mismatch guard refuse it after a fall-back to the local
        // device.
        DeviceInstance prevDeviceInstance = selectedDevice;

        if (null != selectedDevice) {

            disconnect(stopPlayback, "USER_INVOKED_DISCONNECT");
        }

        setStateAndDevice(DeviceState.DISCONNECTED, prevDeviceInstance);
    }


    // *****************************************************************
    // Launch and connect
    // *****************************************************************

    public void launchAndConnect(final DeviceInstance deviceInstance) {
        launchAndConnect(deviceInstance, false);
    }

    public void launchAndConnect(final DeviceInstance device, final boolean shouldReconnect) {

        // If this is not a reconnection attempt, and another device is already selected, lets deselect
        if(!shouldReconnect && (null != selectedDevice) && !device.equals(selectedDevice)) {
            deselect();
        }

        // If this device is currently connecting, ignore click
        if ((null != selectedDevice) && device.equals(selectedDevice)) {
            if ((selectedDeviceState == DeviceState.SCREEN_APP_LAUNCH_STARTED) ||
                    (selectedDeviceState == DeviceState.SCREEN_CONNECTION_STARTED)) {
                Logger.w(LOG_TAG, "Duplicate launchAndConnect detected. Ignoring ...");
                return;
            }
        }

        // Accepted only from a state other than DISCONNECTED or PHONE_CONNECTED, for example
        // SCREEN_SELECTED after select.
        setStateAndDevice(DeviceState.SCREEN_APP_LAUNCH_STARTED, device);

        if (null != device && null != device.mDeviceController) {

            if (shouldReconnect) {
                isReconnectionInProgress = true;
            } else {
                isReconnectionInProgress = false;
            }

            // Each callback first checks that this device is still the selected one, so results
            // from an abandoned attempt cannot overwrite a newer selection.
            device.mDeviceController.launchAndConnect(null, shouldReconnect, new IAppConnectionController.IAppConnectionCallback() {
                @Override
                public void onProgressUpdate(int step, String message, int percentComplete) {
                    // only update if this device is still getting updated
                    Logger.d(LOG_TAG, "In connection progressUpdate " + device.mFriendlyName);
                    if (device.equals(selectedDevice)) {
                        setStateAndDevice(DeviceState.SCREEN_CONNECTION_STARTED, selectedDevice);
                        if (shouldReconnect) {
                            // Set after the transition above, which clears didReconnect for any
                            // state but SCREEN_CONNECTED; the later SCREEN_CONNECTED transition
                            // keeps it true.
                            didReconnect = true;
                        }
                    } else {
                        Logger.d(LOG_TAG, "Ignored connection progress update callback");
                    }
                }

                @Override
                public void onConnectionSuccess() {
                    // only update if this device is still getting updated
                    Logger.d(LOG_TAG, "In connectionSuccess " + device.mFriendlyName);
                    // Cleared before the device check, so even an ignored result ends the
                    // reconnect flag.
                    isReconnectionInProgress = false;
                    if (device.equals(selectedDevice)) {
                        setStateAndDevice(DeviceState.SCREEN_CONNECTED, device);
                    } else {
                        Logger.d(LOG_TAG, "Ignored connection success callback");
                    }
                }

                @Override
                public void onConnectionFailure(BelsarioError error) {
                    // only update if this device is still getting updated
                    Logger.d(LOG_TAG, "In connectionFailure " + device.mFriendlyName);
                    isReconnectionInProgress = false;
                    if (device.equals(selectedDevice)) {
                        // A null device skips the mismatch guard. From a connecting state the
                        // model just becomes DISCONNECTED; only a drop from SCREEN_CONNECTED falls
                        // back to the local device.
                        setStateAndDevice(DeviceState.DISCONNECTED, null);
                    } else {
                        Logger.d(LOG_TAG, "Ignored connection failure callback");
                    }
                }

                @Override
                public void onDisconnection(BelsarioError error) {

                    // only update if this device is still getting updated
                    Logger.d(LOG_TAG, "In disconnection " + device.mFriendlyName);
                    isReconnectionInProgress = false;
                    if (device.equals(selectedDevice)) {
                        setStateAndDevice(DeviceState.DISCONNECTED, null);
                    } else {
                        Logger.d(LOG_TAG, "Ignored disconnection callback");
                    }
                }
            });

        } else {
            Logger.w(LOG_TAG, "Trying to launch and connect with an invalid device!");
        }
    }

    /**
     * True only if a reconnect reported progress and the model has since stayed in
     * SCREEN_CONNECTION_STARTED or reached SCREEN_CONNECTED.
     */
    public boolean getDidReconnect() {
        return didReconnect;
    }

    // *****************************************************************
    // Disconnect
    // *****************************************************************

    protected void disconnect(boolean stopPlayback, String reason) {

        isReconnectionInProgress = false;

        // A SCREEN_CONNECTED model, or one whose launch or connection is under way, is
        // disconnected; in any other state the controller is not called.
        if (selectedDeviceState == DeviceState.SCREEN_CONNECTED ||
                selectedDeviceState == DeviceState.SCREEN_APP_LAUNCH_STARTED ||
                selectedDeviceState == DeviceState.SCREEN_CONNECTION_STARTED) {

            Logger.v(LOG_TAG, String.format("Disconnecting from current device %s", selectedDevice));

            // Kept because the transition below sets selectedDevice to null, and the controller
            // call needs it afterwards.
            DeviceInstance prevSelectedDevice = selectedDevice;

            // The state changes before the controller is told. Passing the same device keeps the
            // mismatch guard out of the way, and from SCREEN_CONNECTED this falls back to the
            // local device.
            setStateAndDevice(DeviceState.DISCONNECTED, selectedDevice);

            if (null != prevSelectedDevice.mDeviceController) {
                prevSelectedDevice.mDeviceController.disconnect(stopPlayback, reason);
            }

        }
    }

    private String getDebugDescription() {
        return "\n-------------------------------\nCurrent Device Model" +
                "\nDevice Instance = " + ((null != selectedDevice) ? selectedDevice.mFriendlyName : "NULL") +
                "\nDevice State = " + selectedDeviceState +
                "\n-------------------------------\n";
    }
}
