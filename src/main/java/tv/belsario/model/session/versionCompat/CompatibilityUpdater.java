package tv.belsario.model.session.versionCompat;

/**
 * Delegate class for updating SDK with version-based changes
 *
 * Uses decorator design pattern: UpdateCheckDecorator wraps the update logic
 * and runs it once per version
 *
 * Uses static Factory inner class to create & initialize the decorator chain for running
 * the necessary updates
 */
public class CompatibilityUpdater {

    public static void performUpdateCheck() {
        // The version string only picks a factory case; every value currently gets the same
        // decorated default chain.
        IUpdateSanitizer versionCheck = Factory.getUpdateSanitizer("6.6.9-rc5");
        versionCheck.sanitizeUpdate();
    }

    /**
     * Builds the necessary chain of UpdateCheckDecorators
     */
    private static class Factory {
        public static IUpdateSanitizer getUpdateSanitizer(String sdkVersion) {
            // No version has its own case, so any string returns the once-per-version decorator
            // around the default sanitizer.
            switch(sdkVersion) {
                default:
                    return new UpdateCheckDecorator(new DefaultUpdateSanitizer());
            }
        }
    }
}
