/*
 * Holds the scripted behaviour of a test controller as an immutable value. Builder can change only
 * five settings: whether the app reports installed, the app status delay, whether the pairing
 * check succeeds, whether install can be confirmed, and the confirm-install delay. Every other
 * getter returns a constant, so those behaviours cannot be varied per test.
 */
package tv.belsario.model.controllers.devices.implementations;

/**
 * The answers and delays (in ms) a TestAppController replies with. Built with Builder; every
 * command succeeds and answers at once unless the builder says otherwise.
 */
public class TestControllerProperties {

    private final boolean mAppStatusInstalled;
    private final long mAppStatusDelay;
    private final boolean mCheckPairingShouldSucceed;
    private final boolean mCanConfirmAppInstall;
    private final long mConfirmAppInstallDelay;

    /**
     * Copies each setting from the builder, so changing the builder after build() leaves this
     * instance as it was.
     */
    private TestControllerProperties(Builder builder) {
        mAppStatusInstalled = builder.mAppStatusInstalled;
        mAppStatusDelay = builder.mAppStatusDelay;
        mCheckPairingShouldSucceed = builder.mCheckPairingShouldSucceed;
        mCanConfirmAppInstall = builder.mCanConfirmAppInstall;
        mConfirmAppInstallDelay = builder.mConfirmAppInstallDelay;
    }

    public boolean isAppStatusInstalled() {
        return mAppStatusInstalled;
    }

    public boolean isAppStatusAvailable() {
        return true;
    }

    /**
     * Constant false: no set of these properties makes the app status answer through its failure
     * callback.
     */
    public boolean shouldAppStatusInvokeFailureCallback() {
        return false;
    }

    public long getAppStatusDelay() {
        return mAppStatusDelay;
    }

    public boolean isCheckPairingShouldSucceed() {
        return mCheckPairingShouldSucceed;
    }

    public long getCheckPairingDelay() {
        return 0;
    }

    public long getConfirmPairingDelay() {
        return 0;
    }

    public boolean getShouldUseCanLaunchAppStore() {
        return false;
    }

    public boolean getCanLaunchAppStore() {
        return true;
    }

    public boolean isLaunchAppStoreShouldSucceed() {
        return true;
    }

    public long getLaunchAppStoreDelay() {
        return 0;
    }

    /**
     * The one capability off by default: install confirmation is unavailable unless
     * setCanConfirmAppInstall(true) is called.
     */
    public boolean getCanConfirmAppInstall() {
        return mCanConfirmAppInstall;
    }

    public boolean isConfirmAppInstallShouldSucceed() {
        return true;
    }

    public long getConfirmAppInstallDelay() {
        return mConfirmAppInstallDelay;
    }

    public boolean isPollingAppInstallShouldSucceed() {
        return true;
    }

    public long getPollingAppInstallDelay() {
        return 0;
    }

    public boolean isLaunchAndConnectShouldSucceed() {
        return true;
    }

    public long getLaunchAndConnectDelay() {
        return 0;
    }

    public static class Builder {

        /**
         * Defaults: app installed, answered at once, pairing check succeeds, no install
         * confirmation, no confirm delay. A plain new Builder().build() gives exactly these.
         */
        private boolean mAppStatusInstalled = true;
        private long mAppStatusDelay = 0;
        private boolean mCheckPairingShouldSucceed = true;
        private boolean mCanConfirmAppInstall = false;
        private long mConfirmAppInstallDelay = 0;

        public Builder setAppStatusInstalled(boolean appStatusInstalled) {
            mAppStatusInstalled = appStatusInstalled;
            return this;
        }

        public Builder setAppStatusDelay(long appStatusDelay) {
            mAppStatusDelay = appStatusDelay;
            return this;
        }

        public Builder setCheckPairingShouldSucceed(boolean checkPairingShouldSucceed) {
            mCheckPairingShouldSucceed = checkPairingShouldSucceed;
            return this;
        }

        public Builder setCanConfirmAppInstall(boolean canConfirmAppInstall) {
            mCanConfirmAppInstall = canConfirmAppInstall;
            return this;
        }

        public Builder setConfirmAppInstallDelay(long confirmAppInstallDelay) {
            mConfirmAppInstallDelay = confirmAppInstallDelay;
            return this;
        }

        /**
         * Can be called repeatedly; each call makes a new, independent instance from the builder's
         * current values.
         */
        public TestControllerProperties build() {
            return new TestControllerProperties(this);
        }
    }
}
