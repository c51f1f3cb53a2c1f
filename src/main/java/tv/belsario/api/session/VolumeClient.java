package tv.belsario.api.session;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.IVolumeStatusListener;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * VolumeClient provides access to the screen device's volume and mute status. It can also be used
 * to adjust the volume of the screen device.
 * <p/>
 * Volume information is only available when a session is currently active, i.e. a device has been
 * chosen, and the session has been established.
 */
public class VolumeClient {

    // ----------------------------------------------------------------------
    //
    // Constants
    //
    // ----------------------------------------------------------------------

    private static final String LOG_TAG = "VolumeClient";

    // ----------------------------------------------------------------------
    //
    // Public types
    //
    // ----------------------------------------------------------------------

    public interface Listener {
        void onVolumeChanged();
    }

    // ----------------------------------------------------------------------
    //
    // Private members
    //
    // ----------------------------------------------------------------------

    private final CopyOnWriteArraySet<Listener> mVolumeChangedListeners;
    /**
     * Null after tearDown. supportsVolumeControl then returns false, so getters return defaults
     * and setters only log a warning.
     */
    private DeviceController mDeviceController;

    // ----------------------------------------------------------------------
    //
    // Lifecycle methods
    //
    // ----------------------------------------------------------------------

    private VolumeClient() {
        throw new RuntimeException("Must initialize VolumeClient with a DeviceController");
    }

    /**
     * Constructs a VolumeClient for the given device controller; access to it is
     * provided via {@link BelsarioSession}
     *
     * @param deviceController
     */
    VolumeClient(DeviceController deviceController) {
        mVolumeChangedListeners = new CopyOnWriteArraySet<>();
        mDeviceController = deviceController;
    }

    // ----------------------------------------------------------------------
    //
    // Public methods
    //
    // ----------------------------------------------------------------------

    /**
     * Returns true if the current connected screen device can support volume controls.
     * If no screen device is connected, or the device doesn't support volume controls,
     * this will return false.
     *
     * @return true if current device supports volume
     */
    public boolean supportsVolumeControl() {
        return null != mDeviceController && mDeviceController.supportsVolumeControl();
    }

    /**
     * Gets the current volume of the current screen device. If volume control is not supported,
     * then 1.0 (100%) will be returned.
     *
     * @return A value between 0 (min) and 1 (max)
     */
    public float getVolume() {
        // Returned whenever volume control is unsupported, matching the documented 1.0 (100%).
        float volume = 1.0f;

        if (supportsVolumeControl() && null != mDeviceController) {
            volume = mDeviceController.getVolume();
        } else {
            // Every unsupported read logs a warning, including each call made from toString.
            printUnsupportedCommandWarning();
        }

        return volume;
    }

    /**
     * Sets the volume of the current screen device. If no screen device is connected,
     * then nothing will happen.
     *
     * @param volume The desired volume of the screen device. Should be a value between 0 and 1.
     */
    public void setVolume(float volume) {
        if (supportsVolumeControl()) {
            if (null != mDeviceController) {
                // The value is passed on unchanged; nothing here restricts it to 0..1.
                mDeviceController.setVolume(volume);
            }
        } else {
            printUnsupportedCommandWarning();
        }
    }

    /**
     * Checks if the current screen device is mute. If no screen device is connected,
     * then nothing will happen, and false will be returned.
     *
     * @return true if the screen device is muted
     */
    public boolean isMute() {
        boolean isMute = false;

        if (supportsVolumeControl() && null != mDeviceController) {
            isMute = mDeviceController.isMute();
        } else {
            printUnsupportedCommandWarning();
        }

        return isMute;
    }

    /**
     * Mute/unmute the current screen device. If no screen device is connected,
     * then nothing will happen.
     *
     * @param mute true to mute the screen device, false to un-mute
     */
    public void setMute(boolean mute) {
        if (supportsVolumeControl()) {
            if (null != mDeviceController) {
                mDeviceController.setMute(mute);
            }
        } else {
            printUnsupportedCommandWarning();
        }
    }

    /**
     * Add a listener for when the volume changes.
     *
     * @param listener
     */
    public void addVolumeChangedListener(Listener listener) {
        // The controller listener is registered only when the set goes from empty to one listener.
        // The set ignores a listener added twice.
        if (mVolumeChangedListeners.isEmpty()) {
            if (null != mDeviceController) {
                mDeviceController.addVolumeStatusListener(mVolumeStatusListener);
            }
        }
        mVolumeChangedListeners.add(listener);
    }

    /**
     * Remove a listener that was added with {@link #addVolumeChangedListener(Listener)}.
     *
     * @param listener
     */
    public void removeVolumeChangedListener(Listener listener) {
        mVolumeChangedListeners.remove(listener);
        // Unregistered exactly when the last listener leaves, including after removing a listener
        // that was never added.
        if (mVolumeChangedListeners.isEmpty()) {
            if (null != mDeviceController) {
                mDeviceController.removeVolumeStatusListener(mVolumeStatusListener);
            }
        }
    }

    // ----------------------------------------------------------------------
    //
    // Private methods
    //
    // ----------------------------------------------------------------------

    private IVolumeStatusListener mVolumeStatusListener = new IVolumeStatusListener() {
        @Override
        public void onVolumeChanged(float volume, boolean mute) {
            // The volume and mute values given here are not forwarded. Listeners read them through
            // getVolume and isMute, on the UI thread.
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    VolumeClient.this.onVolumeChanged();
                }

            });
        }

    };

    private void onVolumeChanged() {
        for (Listener listener : mVolumeChangedListeners) {
            if (null != listener) {
                listener.onVolumeChanged();
            }
        }
    }

    void tearDown() {
        if (null != mVolumeChangedListeners) {
            mVolumeChangedListeners.clear();
        }
        // The controller listener is removed, so no later volume event reaches this client.
        if (null != mDeviceController) {
            mDeviceController.removeVolumeStatusListener(mVolumeStatusListener);
        }
        mDeviceController = null;
    }

    private void printUnsupportedCommandWarning() {
        Logger.w(LOG_TAG, "Volume controls not supported for current screen device");
    }

    // ----------------------------------------------------------------------
    //
    // Public methods
    //
    // ----------------------------------------------------------------------

    @Override
    public String toString() {
        // Locale.US keeps '.' as the decimal separator whatever the device locale. %f prints six
        // decimals, so a volume of 0.5 shows as 0.500000, and %1.0f prints the max 1.0 as 1.
        return String.format(Locale.US,
                "%-20s: %s\n%-20s: %f\n%-20s: %1.0f\n%-20s: %-20s",
                "Supports volume", supportsVolumeControl(),
                "Current volume", getVolume(),
                "Volume max", 1.0,
                "Is mute", isMute());

    }
}
