package tv.belsario.model.controllers.devices.base;

/**
 * Told when the device volume or mute state changes.
 */
public interface IVolumeStatusListener {

    void onVolumeChanged(float volume, boolean isMuted);
}
