package tv.belsario.config.api;

/**
 * Which config service ConfigManager asks: its base URL, and the base URL of the IPv6-only host
 * that tells the phone its IPv6 address.
 */
public enum URLMode {
    PRODUCTION("https://config.belsario.tv", "https://ipv6.config.belsario.tv"),
    STAGING("https://config-staging.belsario.tv", "https://ipv6.config-staging.belsario.tv");

    final String mBaseUrl;
    final String mIPv6BaseUrl;

    URLMode(String baseUrl, String ipv6BaseUrl) {
        mBaseUrl = baseUrl;
        mIPv6BaseUrl = ipv6BaseUrl;
    }
}
