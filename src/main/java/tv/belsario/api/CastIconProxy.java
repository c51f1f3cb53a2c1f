/*
 * Tracks the state a cast icon should show and pushes each change to registered listeners. Three
 * local broadcasts feed private handlers that recompute a CastingState from BelsarioContext,
 * DeviceCache and the current device model. setCastingState stores the result and notifies
 * listeners only when it differs from the held value. The constructor registers the receivers and
 * computes a first state, so getCastState is meaningful right after construction.
 */
package tv.belsario.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.utils.Logger;

public class CastIconProxy {

    private final static String LOG_TAG = "CastIconProxy";

    /**
     * Application context rather than the caller's, so the local broadcast registrations are made
     * on the process-wide LocalBroadcastManager instance and not tied to an Activity.
     */
    private Context mContext;

    /**
     * Copy-on-write set: notifyListeners iterates a snapshot, so a listener may add or remove
     * listeners inside onStateChange without breaking the loop, and adding one listener twice has
     * no effect.
     */
    private CopyOnWriteArraySet<CastIconStateListener> mCastStateListeners;

    private ArrayList<BroadcastReceiver> mBroadcastReceivers;

    /**
     * Starts as DEACTIVATED; because setCastingState only notifies on a change, computing
     * DEACTIVATED again at startup produces no callback.
     */
    private CastingState mCastingState = CastingState.DEACTIVATED;

    public interface CastIconStateListener {
        void onStateChange(CastingState castingState);
    }

    public CastIconProxy(Context context) {

        mContext = context.getApplicationContext();

        mCastStateListeners = new CopyOnWriteArraySet<>();
        mBroadcastReceivers = new ArrayList<>();

        registerReceivers();
    }

    private void registerReceivers() {

        // SDK mode changes re-evaluate from the SDK-active check down, while the two device
        // broadcasts below skip that check and go straight to the device-cache evaluation.
        registerBroadcastReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onConfigChange();
            }
        }, new IntentFilter("tv.belsario.action.SDK_MODE_CHANGED"));

        registerBroadcastReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onSelectedDeviceStateChange();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));

        registerBroadcastReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onDeviceCacheChange();
            }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));

        // Initialize to a state immediately
        onConfigChange();
    }

    /**
     * Keeps each registered receiver so unregisterReceivers can remove the same instances from the
     * same manager.
     */
    private void registerBroadcastReceiver(BroadcastReceiver br, IntentFilter filter) {
        LocalBroadcastManager.getInstance(mContext).registerReceiver(br, filter);
        mBroadcastReceivers.add(br);
    }

    private void unregisterReceivers() {
        for (BroadcastReceiver br : mBroadcastReceivers) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(br);
        }
        mBroadcastReceivers.clear();
    }

    public void performClick(Activity activity) {

        if (null == activity) {
            return;
        }

        BelsarioContext.getInstance().onCastIconClicked(activity);
    }

    public void addStateChangeListener(CastIconStateListener l) {

        if (null == l) {
            return;
        }

        mCastStateListeners.add(l);
    }

    public void removeStateChangeListener(CastIconStateListener l) {

        if (null == l) {
            return;
        }

        mCastStateListeners.remove(l);
    }

    private void notifyListeners() {

        Logger.d(LOG_TAG, "notifyListeners - State: " + mCastingState.name());
        for (CastIconStateListener l : mCastStateListeners) {
            l.onStateChange(mCastingState);
        }
    }

    /**
     * The only path that sets DEACTIVATED; while the SDK is active the state comes from the device
     * cache instead.
     */
    private void onConfigChange() {

        if (BelsarioContext.getInstance().isSDKActive()) {
            // Notify user for fresh device cache state
            onDeviceCacheChange();
        } else {
            // Notify user
            setCastingState(CastingState.DEACTIVATED);
        }
    }

    private void onDeviceCacheChange() {

        // With no allowed devices the icon is UNAVAILABLE whatever the selected device is doing;
        // otherwise the selected-device state decides.
        if (DeviceCache.getInstance().getAllowedDeviceCount() == 0) {
            setCastingState(CastingState.UNAVAILABLE);
        } else {
            updateCastStateBasedOnDeviceState();
        }
    }

    private void onSelectedDeviceStateChange() {

        onDeviceCacheChange();
    }

    private void updateCastStateBasedOnDeviceState() {
        CurrentDeviceModel cdm = CurrentDeviceModelFactory.getInstance();

        // Example: SCREEN_PAIRING_STARTED gives CONNECTING, PHONE_CONNECTED gives DISCONNECTED,
        // and any state not listed also falls to DISCONNECTED.
        switch (cdm.getSelectedDeviceState()) {
            case SCREEN_CONNECTED:
                setCastingState(CastingState.CONNECTED);
                break;
            case DISCONNECTED:
            case PHONE_CONNECTED:
                setCastingState(CastingState.DISCONNECTED);
                break;
            case SCREEN_SELECTED:
            case SCREEN_INSTALL_STARTED:
            case SCREEN_APP_LAUNCH_STARTED:
            case SCREEN_PAIRING_STARTED:
            case SCREEN_CONNECTION_STARTED:
                setCastingState(CastingState.CONNECTING);
                break;
            default:
                setCastingState(CastingState.DISCONNECTED);
                break;
        }
    }

    private void setCastingState(CastingState state) {

        // Suppresses repeats, so three broadcasts that all yield CONNECTED produce a single
        // callback.
        if (state != mCastingState) {
            mCastingState = state;
            notifyListeners();
        }
    }

    public CastingState getCastState() {
        return mCastingState;
    }

    /**
     * Maps configured device ids to full display names, drops ids that resolve to UNKNOWN and
     * sorts the names; on ConfigDBException the stack trace is printed and the names collected so
     * far are returned.
     */
    public List<String> getAllowedScreenDevices() {
        List<String> allowedScreenDevices = new ArrayList<>();

        try {
            Set<String> devices = ConfigManager.getInstance().getAllowedDeviceSet();
            for (String device : devices) {
                DeviceType deviceType = DeviceType.getDeviceType(device);
                if (!DeviceType.UNKNOWN.equals(deviceType)) {
                    allowedScreenDevices.add(deviceType.mFullName);
                }
            }
            // A sort failure is only logged, and the unsorted list is still returned.
            try {
                Collections.sort(allowedScreenDevices);
            } catch (Exception e) {
                Logger.w(LOG_TAG, e.getLocalizedMessage());
            }
        } catch (ConfigDBException e) {
            e.printStackTrace();
        }

        return allowedScreenDevices;
    }
}
