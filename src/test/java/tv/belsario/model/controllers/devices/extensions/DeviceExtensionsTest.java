/*
 * Checks how ParallelAppConnectionExtension, MetricsExtension and IsAnyAppRunningCheckCommand
 * treat the callbacks of a wrapped DeviceController. FakeController stands in for the device. It
 * writes every call it receives into the shared mLog and keeps the launch and sync callbacks, so
 * each test can fire them by hand in a chosen order. The client callback writes into the same
 * list, so client events and controller calls interleave. Each test asserts the whole sequence,
 * which makes the order of calls and the absence of extra events part of what is checked.
 */
package tv.belsario.model.controllers.devices.extensions;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.IAppConnectionController;
import tv.belsario.model.controllers.devices.extensions.connection.ParallelAppConnectionExtension;
import tv.belsario.model.controllers.devices.extensions.disconnection.IsAnyAppRunningCheckCommand;
import tv.belsario.model.controllers.devices.extensions.metrics.MetricsExtension;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

@RunWith(RobolectricTestRunner.class)
public class DeviceExtensionsTest {

    /**
     * JUnit builds a new test instance for each test method, so every test starts with an empty
     * log.
     */
    private final List<String> mLog = new ArrayList<>();

    /** Records what reaches the controller and keeps the launch and sync callbacks to fire. */
    private class FakeController extends DeviceController {
        /**
         * Only the most recent callbacks are kept, so a second launchAndConnect overwrites them; a
         * test that needs the earlier ones must copy them first.
         */
        IAppConnectionController.IAppConnectionCallback mLaunch;
        IChannelProvider.IChannelStatusCallback mSync;
        /**
         * Read by isAnyAppRunning, which answers at once, so the command's result is logged before
         * the caller moves on.
         */
        boolean mAnyAppRunning;

        FakeController() {
            super(new DeviceInstance());
        }

        @Override
        public SyncChannelConfig getSyncChannelConfig() {
            // There is no sync channel config; the fake ignores the channel argument of
            // connectToSync anyway.
            return null;
        }

        @Override
        public boolean launchApp(HashMap<String, String> params, boolean reconnect, IAppConnectionController.IAppConnectionCallback callback) {
            mLog.add("launchApp");
            mLaunch = callback;
            return true;
        }

        @Override
        public void connectToSync(SyncChannelConfig channel, boolean isReconnect, IChannelProvider.IChannelStatusCallback callback) {
            mLog.add("connectToSync");
            mSync = callback;
        }

        @Override
        public void disconnectFromSync() {
            mLog.add("disconnectFromSync");
        }

        @Override
        public void unLaunchApp(String reason) {
            mLog.add("unLaunchApp " + reason);
        }

        @Override
        public void isAnyAppRunning(ICommandCallback<Boolean> callback) {
            // Answers synchronously on the caller's thread, so no idling is needed before the log
            // is checked.
            callback.onSuccess(mAnyAppRunning);
        }
    }

    @Before
    public void setUp() {
        // The connection stages are logged as metrics, which read the application context.
        BelsarioContext.getInstance().setApplicationContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Progress is logged as step/total, so the log shows how many of the two sides were up when
     * the client was told.
     */
    private IAppConnectionController.IAppConnectionCallback client() {
        return new IAppConnectionController.IAppConnectionCallback() {
            public void onConnectionSuccess() { mLog.add("success"); }
            public void onConnectionFailure(BelsarioError error) { mLog.add("failure"); }
            public void onDisconnection(BelsarioError error) { mLog.add("disconnection"); }
            public void onProgressUpdate(int step, String message, int total) { mLog.add("progress " + step + "/" + total); }
        };
    }

    @Test
    public void launchAndConnectSucceedsOnceBothSidesAreUpAndTearsDownThroughTheChain() {
        FakeController device = new FakeController();
        DeviceController chain = new MetricsExtension(new ParallelAppConnectionExtension(device));
        // Opening sync before launching the app is the order the assertion below requires.
        chain.launchAndConnect(null, false, client());
        // The first side up (sync) gives progress 1 of 2; the launch success completes the pair
        // and gives "success". The repeated sync success adds nothing, so the client hears success
        // only once.
        device.mSync.onConnectionSuccess();
        device.mLaunch.onConnectionSuccess();
        device.mSync.onConnectionSuccess();
        // Tearing down closes sync first and then unlaunches with the given reason;
        // MetricsExtension adds no entries of its own to the log.
        chain.disconnect(false, "TEST");
        assertEquals(List.of("connectToSync", "launchApp", "progress 1/2", "success", "disconnectFromSync", "unLaunchApp TEST"), mLog);
    }

    @Test
    public void aFailedSideFailsTheAttemptOnceAndAnEarlierAttemptIsIgnored() {
        FakeController device = new FakeController();
        DeviceController chain = new ParallelAppConnectionExtension(device);
        chain.launchAndConnect(null, false, client());
        // The first attempt's sync callback is kept so it can be fired after the reconnect attempt
        // has replaced it.
        IChannelProvider.IChannelStatusCallback oldSync = device.mSync;
        chain.launchAndConnect(null, true, client());
        // A failure from the superseded attempt must leave no trace in the log.
        oldSync.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR"));
        // The current attempt's sync failure fails the attempt and unlaunches the app with
        // SCREEN_APP_CONNECTION_FAILURE. The launch failure and success that follow add nothing.
        device.mSync.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR"));
        device.mLaunch.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR"));
        device.mLaunch.onConnectionSuccess();
        assertEquals(List.of("connectToSync", "launchApp", "connectToSync", "launchApp", "failure",
                "unLaunchApp SCREEN_APP_CONNECTION_FAILURE"), mLog);
    }

    @Test
    public void anyAppRunningCheckFailsWhenNoAppRuns() {
        FakeController device = new FakeController();
        // true passes through as a success with that value, while false turns into a failure,
        // giving exactly one entry per pass.
        for (boolean running : new boolean[]{true, false}) {
            device.mAnyAppRunning = running;
            new IsAnyAppRunningCheckCommand(device).execute(new ICommandCallback<Boolean>() {
                public void onSuccess(Boolean result) { mLog.add("running " + result); }
                public void onFailure(BelsarioError error) { mLog.add("failed"); }
            });
        }
        assertEquals(List.of("running true", "failed"), mLog);
    }
}
