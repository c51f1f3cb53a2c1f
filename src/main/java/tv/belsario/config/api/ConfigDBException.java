package tv.belsario.config.api;

/**
 * Thrown by ConfigManager's getters while it holds no configuration: before the first fetch
 * succeeded, or after a fetch failed.
 */
public class ConfigDBException extends Exception {

    public ConfigDBException(String message) {
        super(message);
    }
}
