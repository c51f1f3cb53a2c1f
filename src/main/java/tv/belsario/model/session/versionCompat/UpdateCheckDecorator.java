/*
 * Wraps another update sanitizer so that its work runs only when storage has no record of a check
 * for the hardcoded SDK version. It then records that version, so later calls do nothing until the
 * version string changes.
 */
package tv.belsario.model.session.versionCompat;

import tv.belsario.model.session.BelsarioStorage;

/**
 * Version-sensitive decorated update
 * Runs once per new version to perform necessary updates
 */
public class UpdateCheckDecorator extends AbstractUpdateSanitizer {
    public static final String TAG = "UpdateCheckDecorator";

    private IUpdateSanitizer mUpdate;

    public UpdateCheckDecorator(IUpdateSanitizer update) {
        this.mUpdate = update;
    }

    @Override
    public void sanitizeUpdate() {
        // This SDK(app) version
        String localSdkVersion = "6.6.9-rc5";
        if (BelsarioStorage.alreadyPerformedUpdateCheck(localSdkVersion) == false) {
            log(TAG, String.format("Sanitizing update for new version: %s", localSdkVersion));
            mUpdate.sanitizeUpdate();
            // This line runs only after the wrapped update returns. If that update throws, the
            // version stays unrecorded and the update runs again on the next call.
            BelsarioStorage.performUpdate(localSdkVersion);
        }
    }
}
