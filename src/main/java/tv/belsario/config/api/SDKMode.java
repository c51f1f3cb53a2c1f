package tv.belsario.config.api;

/**
 * The SDK is ACTIVE while ConfigManager holds a fetched configuration.
 */
public enum SDKMode {
    ACTIVE,
    INACTIVE
}
