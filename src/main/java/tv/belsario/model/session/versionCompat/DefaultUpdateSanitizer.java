package tv.belsario.model.session.versionCompat;

import tv.belsario.model.session.BelsarioStorage;

/**
 * Update run for every new SDK version: drops the devices and services stored by the previous
 * version, as their saved form may differ.
 */
public class DefaultUpdateSanitizer extends AbstractUpdateSanitizer {

    private static final String TAG = "DefaultUpdateSanitizer";

    @Override
    public void sanitizeUpdate() {
        log(TAG, "Clearing stored devices and services");
        BelsarioStorage.clearDevicesAndServices();
    }
}
