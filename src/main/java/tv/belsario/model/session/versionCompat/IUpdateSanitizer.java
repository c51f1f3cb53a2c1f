package tv.belsario.model.session.versionCompat;

/**
 * One update step run when the SDK version changes.
 */
public interface IUpdateSanitizer {

    void sanitizeUpdate();
}
