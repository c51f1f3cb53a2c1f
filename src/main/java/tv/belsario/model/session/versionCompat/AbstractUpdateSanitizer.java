package tv.belsario.model.session.versionCompat;

import tv.belsario.utils.Logger;

/**
 * Base of the update steps, with a log helper.
 */
public abstract class AbstractUpdateSanitizer implements IUpdateSanitizer {

    protected void log(String tag, String message) {
        Logger.i(tag, message);
    }
}
