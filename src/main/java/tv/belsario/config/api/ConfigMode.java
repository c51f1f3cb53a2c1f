package tv.belsario.config.api;

/**
 * Where ConfigManager stands with the configuration. NO_CONFIG_MODE follows a failed fetch.
 */
public enum ConfigMode {
    CONFIG_FETCH_NOT_STARTED_MODE,
    CONFIG_FETCH_IN_PROGRESS_MODE,
    CONFIG_SERVICE_MODE,
    NO_CONFIG_MODE
}
