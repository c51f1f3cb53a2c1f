/*
 * Carries the settings for BelsarioContext.init in final fields. The Builder collects each setting
 * through chained setters, and build copies them into a new object, so later setter calls on the
 * Builder don't change an options object already built. Production defaults to true, the waiter
 * flag to false, and the adapters, metrics attributes and layouts config to null.
 */
package tv.belsario.api;

import org.json.JSONObject;

/**
 * Options for BelsarioContext.init, made with a Builder. Production is on by default and every
 * other option is off or null.
 */
public class BelsarioOptions {

    private final boolean mIsProduction;
    private final boolean mIsUIWorkflowConfigFetchWaiterEnabled;
    private final IAuthenticationAdapter mAuthenticationAdapter;
    private final IAuthorizationAdapter mAuthorizationAdapter;
    private final JSONObject mCustomMetricsAttributes;
    private final LayoutsConfig mLayoutsConfig;

    /**
     * The constructor is private, so a Builder is the only way to make options.
     */
    private BelsarioOptions(Builder builder) {
        mIsProduction = builder.mIsProduction;
        mIsUIWorkflowConfigFetchWaiterEnabled = builder.mIsUIWorkflowConfigFetchWaiterEnabled;
        mAuthenticationAdapter = builder.mAuthenticationAdapter;
        mAuthorizationAdapter = builder.mAuthorizationAdapter;
        mCustomMetricsAttributes = builder.mCustomMetricsAttributes;
        mLayoutsConfig = builder.mLayoutsConfig;
    }

    public boolean isProduction() {
        return mIsProduction;
    }

    /**
     * When on, a smartPlay from a smart notification goes ahead while the SDK is inactive.
     */
    public boolean isUIWorkflowConfigFetchWaiterEnabled() {
        return mIsUIWorkflowConfigFetchWaiterEnabled;
    }

    public IAuthenticationAdapter getAuthenticationAdapter() {
        return mAuthenticationAdapter;
    }

    public IAuthorizationAdapter getAuthorizationAdapter() {
        return mAuthorizationAdapter;
    }

    /**
     * This returns the JSONObject given to the Builder, not a copy, so later changes to that
     * object show through here.
     */
    public JSONObject getCustomMetricsAttributes() {
        return mCustomMetricsAttributes;
    }

    public LayoutsConfig getLayoutsConfig() {
        return mLayoutsConfig;
    }

    public static class Builder {

        /**
         * Production starts on, so a caller must opt out with enableProduction(false), as
         * ExampleApplication does.
         */
        private boolean mIsProduction = true;
        private boolean mIsUIWorkflowConfigFetchWaiterEnabled;
        private IAuthenticationAdapter mAuthenticationAdapter;
        private IAuthorizationAdapter mAuthorizationAdapter;
        private JSONObject mCustomMetricsAttributes;
        private LayoutsConfig mLayoutsConfig;

        public Builder enableProduction(boolean isProduction) {
            mIsProduction = isProduction;
            return this;
        }

        public Builder enableUIWorkflowConfigFetchWaiter(boolean isEnabled) {
            mIsUIWorkflowConfigFetchWaiterEnabled = isEnabled;
            return this;
        }

        /**
         * Without an authentication adapter, the authorization adapter is not used.
         */
        public Builder setAuthenticationAdapter(IAuthenticationAdapter adapter) {
            mAuthenticationAdapter = adapter;
            return this;
        }

        public Builder setAuthorizationAdapter(IAuthorizationAdapter adapter) {
            mAuthorizationAdapter = adapter;
            return this;
        }

        public Builder setCustomMetricsAttributes(JSONObject attributes) {
            mCustomMetricsAttributes = attributes;
            return this;
        }

        public Builder setLayoutsConfig(LayoutsConfig layoutsConfig) {
            mLayoutsConfig = layoutsConfig;
            return this;
        }

        /**
         * Each call builds a new object from the Builder's current values. For example, build(),
         * then enableProduction(false), then build() gives two options that differ only in
         * production.
         */
        public BelsarioOptions build() {
            return new BelsarioOptions(this);
        }
    }
}
