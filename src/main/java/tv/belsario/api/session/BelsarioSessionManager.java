package tv.belsario.api.session;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.metrics.MetricsAdapter;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.BelsarioUi;

/**
 * BelsarioSessionManager tracks the state of the session with the selected screen device,
 * provides the current session when connected, and allows disconnecting it.
 *
 * When the cast icon is clicked, {@link #onCastIconClicked(Activity)} shows the app's
 * entry point for video casting.
 */
public class BelsarioSessionManager {

    // ----------------------------------------------------------------------
    //
    // Private members
    //
    // ----------------------------------------------------------------------

    private CopyOnWriteArraySet<SessionStateListener> mSessionStateListeners;
    /**
     * Starts at 1, the value onStateChanged uses when no allowed device exists. isConnecting and
     * isConnected test for 3 and 4.
     */
    private int mSessionState;
    /**
     * Returned only while the state is 4. It is rebuilt on each change to 4 and torn down on each
     * change away from 4.
     */
    private BelsarioSession mCurrentSession;

    public BelsarioSessionManager(Context context) {
        // Must exist before registerBroadcastReceivers, which already calls onStateChanged and may
        // iterate this set.
        mSessionStateListeners = new CopyOnWriteArraySet<>();
        mSessionState = 1;
        registerBroadcastReceivers(context);
    }

    // ----------------------------------------------------------------------
    //
    // Public methods
    //
    // ----------------------------------------------------------------------

    /**
     * Get the current session state
     *
     * @return integer value associated with the current state
     * @see SessionStateListener
     */
    public int getSessionState() {
        return mSessionState;
    }

    /**
     * Adds a session state listener. Listener will receive the session
     * state whenever there is a change in state.
     *
     * @param sessionStateListener
     */
    public void addSessionStateListener(SessionStateListener sessionStateListener) {
        mSessionStateListeners.add(sessionStateListener);
    }

    /**
     * Remove a session state listener. The listener will no longer receive
     * state changes.
     *
     * @param sessionStateListener
     */
    public void removeSessionStateListener(SessionStateListener sessionStateListener) {
        mSessionStateListeners.remove(sessionStateListener);
    }

    /**
     * Checks to see if a session is being established based on whether a device
     * has been chosen and is currently connecting.
     *
     * @return true if a session is currently being established
     */
    public boolean isConnecting() {
        return mSessionState == 3;
    }

    /**
     * Checks to see if a session is connected (i.e. a device has been chosen and has finished
     * connecting).
     *
     * @return true if a connection has been established
     */
    public boolean isConnected() {
        return mSessionState == 4;
    }

    /**
     * Checks to see if the previous session was reconnected.
     *
     * @return true if the previous session was reconnected
     */
    public boolean didReconnect() {
        return CurrentDeviceModelFactory.getInstance().getDidReconnect();
    }

    /**
     * Disconnects the current session by deselecting the connected device.
     *
     * If no session is connected, this operation will do nothing. Users should use
     * {@link #getSessionState} or {@link SessionStateListener} to determine when a session is
     * present and active.
     */
    public void disconnectSession() {
        // Deselects only while connected, because getCurrentSession returns null in every other
        // state. A connection still in progress is not cancelled here.
        if (null != getCurrentSession()) {
            CurrentDeviceModelFactory.getInstance().deselect(false);
        }
    }

    /**
     * Gets the current session, or null if no session has been established yet.
     * {@link #isConnected()} can be used in order to check if the session is ready and active.
     *
     * @return the current session, or null if it is not yet established
     */
    public BelsarioSession getCurrentSession() {
        return isConnected() ? mCurrentSession : null;
    }

    /**
     * Open the Belsario Cast dialog panel
     *
     *
     * @param activity
     */
    public void onCastIconClicked(Activity activity) {
        BelsarioUi.getWorkflowManager().getEntryPointManager().castIcon(activity);
    }

    /**
     * Track the event when a card displaying the screen devices to connect to is shown
     */
    public void trackDeviceSelectionShownEvent() {
        MetricsAdapter.deviceSelectionCardShown();
    }

    // ----------------------------------------------------------------------
    //
    // Private methods
    //
    // ----------------------------------------------------------------------

    private void registerBroadcastReceivers(Context context) {
        // Listen for changes to the device cache
        LocalBroadcastManager.getInstance(context).registerReceiver(
                mDeviceCacheReceiver, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));

        // Listen for changes in the selected device state
        LocalBroadcastManager.getInstance(context).registerReceiver(
                mDeviceStateReceiver, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
        // Computes the starting state immediately, so getSessionState is current before any
        // broadcast arrives. No listener can be registered yet at this point.
        onStateChanged();
    }

    // ----------------------------------------------------------------------
    //
    // DeviceInfo cache listener function
    //
    // ----------------------------------------------------------------------

    private BroadcastReceiver mDeviceCacheReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both broadcasts lead to the same recomputation; the intent itself is not read.
            onStateChanged();
        }
    };

    // ----------------------------------------------------------------------
    //
    // Device state listener functions
    //
    // ----------------------------------------------------------------------

    private BroadcastReceiver mDeviceStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onStateChanged();
        }
    };

    private void onStateChanged() {
        // Without allowed devices the session is disconnected, otherwise it follows the selected device state
        int sessionState = 1;

        // An empty allowed-device list forces state 1, whatever the selected device state is.
        if (!DeviceCache.getInstance().getAllowedDeviceList().isEmpty()) {
            sessionState =
                    SessionStateHelper.toSessionState(CurrentDeviceModelFactory.getInstance().getSelectedDeviceState());
        }

        // Listeners are notified only when the computed state differs from the stored one. A
        // repeated broadcast with the same state, even after a different device connected, keeps
        // the existing session.
        if (sessionState != mSessionState) {
            onSessionStateChanged(sessionState);
        }
    }

    // ----------------------------------------------------------------------
    //
    // Session state change function
    //
    // ----------------------------------------------------------------------

    private void onSessionStateChanged(int sessionState) {
        // If session is connected, set up the current video session object.
        if (4 == sessionState) {

            DeviceInstance selectedDevice = CurrentDeviceModelFactory.getInstance().getConnectedDevice();
            // If the state is 4 but no device is returned, the stored state stays unchanged and
            // listeners are not called. A later broadcast recomputes it.
            if (null == selectedDevice) {
                // No device is currently connected. Do not update
                return;
            } else {
                mCurrentSession = new BelsarioSession(selectedDevice);
            }
        } else {
            // Tear down any current session components
            clearCurrentSession();
        }
        // Save the new state, and notify listeners
        mSessionState = sessionState;

        // Listeners run after mCurrentSession is updated, so getCurrentSession inside the callback
        // already matches the new state.
        for (SessionStateListener sessionStateListener : mSessionStateListeners) {
            if (null != sessionStateListener) {
                sessionStateListener.onSessionStateChanged(mSessionState);
            }
        }
    }

    private void clearCurrentSession() {
        if (null != mCurrentSession) {
            mCurrentSession.tearDown();
        }
        mCurrentSession = null;
    }


}
