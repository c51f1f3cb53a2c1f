package com.amazonaws.mobileconnectors.remoteconfiguration;

/**
 * Stand-in of the AWS Mobile SDK's sync callback (not on Maven Central): the outcome of one sync.
 */
public interface ConfigurationSyncCallback {
    void onConfigurationModified(Configuration configuration);

    void onConfigurationUnmodified(Configuration configuration);

    void onThrottle(long waitPeriodMillis);

    void onFailure(Exception exception);
}
