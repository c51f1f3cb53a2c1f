package tv.belsario.model.controllers.devices.base;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds the volume listeners of a controller and passes each change to all of them.
 */
public class VolumeStatusListenerDelegate {

    private final CopyOnWriteArraySet<IVolumeStatusListener> mListeners = new CopyOnWriteArraySet<>();

    public void addListener(IVolumeStatusListener listener) {
        if (null != listener) {
            mListeners.add(listener);
        }
    }

    public void removeListener(IVolumeStatusListener listener) {
        mListeners.remove(listener);
    }

    public void notify(double volume, boolean isMuted) {
        for (IVolumeStatusListener listener : mListeners) {
            listener.onVolumeChanged((float) volume, isMuted);
        }
    }
}
