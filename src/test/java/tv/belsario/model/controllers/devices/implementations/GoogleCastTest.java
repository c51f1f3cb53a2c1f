/*
 * Checks Cast discovery and the Cast controller, commands and sync clients in the example app,
 * where Google Play services is absent. Discovery runs once per JVM through discoverCastDevice,
 * and later tests reuse the device found in DeviceCache. Results are gathered as strings in
 * mEvents through the record and recordSync callbacks and compared whole, so both wording and
 * order are asserted. Each test shows how far a Cast operation gets without a Cast connection:
 * failed launches and commands, zero volume, a sync stack that still connects and a custom channel
 * that does not.
 */
package tv.belsario.model.controllers.devices.implementations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tv.belsario.model.discovery.DiscoveryTest.device;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import example.Example;
import example.ExampleActivity;
import example.ExampleApplication;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.IAppConnectionController;
import tv.belsario.model.controllers.services.googlecast.GCJoinAppCommand;
import tv.belsario.model.controllers.services.googlecast.GCLaunchAppCommand;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.model.controllers.services.sync.extensions.stateful.SyncStatefulExtension;
import tv.belsario.model.controllers.services.sync.implementations.googlecast.GCCustomChannelClient;
import tv.belsario.model.controllers.services.sync.implementations.googlecast.GCDefaultClient;
import tv.belsario.model.controllers.services.sync.implementations.googlecast.GCPositionPollerExtension;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.model.types.services.GoogleCastServiceInstance;
import tv.belsario.model.types.services.ServiceType;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * The example app with the Cast devices of stubs/tv/tvs.json on its MediaRouter. Under Robolectric
 * Google Play services is not installed, so a Cast connection stops at GoogleApiClient.connect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class GoogleCastTest {

    /**
     * A new list per test instance, filled by the callbacks below in the order they fire.
     */
    private final List<String> mEvents = new ArrayList<>();

    @BeforeClass
    public static void standIns() throws Exception {
        Example.startStandIns();
    }

    /**
     * The SDK's singletons, the MediaRouter's among them, last for the JVM (one per test class), so
     * the app finds the Cast device once and later tests take it from DeviceCache.
     */
    private static DeviceInstance discoverCastDevice() throws Exception {
        // device comes from DiscoveryTest and looks the device up by name. A hit means an earlier
        // test already ran discovery in this JVM.
        if (null != device("Den TV")) {
            return device("Den TV");
        }
        Robolectric.buildActivity(ExampleActivity.class).setup();
        Example.addCastDevices(RuntimeEnvironment.getApplication());
        Example.connectWifi(RuntimeEnvironment.getApplication());
        // Waits up to 20000 ms and ignores the result, so the return value is null if the device
        // never appears.
        Example.idleUntil(() -> null != device("Den TV"), 20000);
        return device("Den TV");
    }

    /**
     * Formats a success as "name sessionId" and a failure as "name errorCode message", the shape
     * the string comparisons below expect.
     */
    private ICommandCallback<String> record(String name) {
        return new ICommandCallback<String>() {
            @Override
            public void onSuccess(String sessionId) {
                mEvents.add(name + " " + sessionId);
            }

            @Override
            public void onFailure(BelsarioError error) {
                mEvents.add(name + " " + error.getError() + " " + error.getMessage());
            }
        };
    }

    /**
     * Records sync status as "name connected", "name disconnected" or "name errorCode message".
     */
    private IChannelProvider.IChannelStatusCallback recordSync(String name) {
        return new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionSuccess() {
                mEvents.add(name + " connected");
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                mEvents.add(name + " " + error.getError() + " " + error.getMessage());
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                mEvents.add(name + " disconnected");
            }
        };
    }

    /** The Cast route at 127.0.0.9 becomes a Chromecast; the one at 127.0.0.1 is dropped. */
    @Test
    public void castRouteBecomesDevice() throws Exception {
        DeviceInstance cast = discoverCastDevice();
        assertEquals(DeviceType.CHROMECAST, cast.getDeviceType());
        assertTrue(DeviceCache.getInstance().getAllowedDeviceList().contains(cast));
        GoogleCastServiceInstance service = (GoogleCastServiceInstance) cast.mServices.get(ServiceType.GOOGLECAST);
        assertEquals("127.0.0.9", service.mInternalIP);
        // The service port on the Cast service instance is 8009.
        assertEquals(8009, service.mServicePort);
        assertNull(device("Loopback Cast"));
    }

    /** The launch goes to Google Play services, whose absence fails it and leaves no session. */
    @Test
    public void launchStopsAtPlayServices() throws Exception {
        DeviceController controller = discoverCastDevice().mDeviceController;
        controller.launchApp(new HashMap<>(), false, new IAppConnectionController.IAppConnectionCallback() {
            @Override
            public void onConnectionSuccess() {
                mEvents.add("launched");
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                mEvents.add("launch " + error.getMessage());
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                mEvents.add("disconnected");
            }

            @Override
            public void onProgressUpdate(int step, String message, int total) {
            }
        });
        // Waits up to 5000 ms for the first event, which must be the launch failure.
        assertTrue(Example.idleUntil(() -> !mEvents.isEmpty(), 5000));
        // The full event is passed as the assertion message, so a mismatch shows what was actually
        // received.
        assertTrue(mEvents.get(0), mEvents.get(0).startsWith("launch Google Play Services connection failed"));
        assertNull(GoogleCastFacade.getInstance().getGoogleApiClient());
        // Without a session the running check answers before returning. That is why the second
        // event is read at once, with no idling.
        controller.isAppRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean running) {
                mEvents.add("running");
            }

            @Override
            public void onFailure(BelsarioError error) {
                mEvents.add(error.getError());
            }
        });
        assertEquals("APP_NOT_RUNNING", mEvents.get(1));
    }

    /** A Cast device has volume control; with no Cast connection it reads 0, unmuted, and sets nothing. */
    @Test
    public void volumeOnCast() throws Exception {
        DeviceController controller = discoverCastDevice().mDeviceController;
        assertTrue(controller.supportsVolumeControl());
        // With no Cast connection these calls have no effect; the reads below still give 0 and
        // unmuted.
        controller.setVolume(0.5f);
        controller.setMute(true);
        // A delta of 0 requires exactly 0.
        assertEquals(0f, controller.getVolume(), 0f);
        assertFalse(controller.isMute());
    }

    /**
     * Without a Cast connection the launch and join commands fail at once, the Cast-only sync stack
     * still connects (its HELLO is made locally), and the custom channel reports no connection.
     */
    @Test
    public void castCommandsAndSyncWithoutConnection() throws Exception {
        // The launch command and the join command use the same app id.
        new GCLaunchAppCommand("B3150A10", false).execute(record("launch"));
        new GCJoinAppCommand("B3150A10").execute(record("join"));
        // Waits up to 2000 ms for both answers and ignores the result; the exact string check
        // below fails if either is missing.
        Example.idleUntil(() -> mEvents.size() == 2, 2000);
        assertEquals("[launch GENERIC_ERROR GoogleApiClient is null, join GENERIC_ERROR GoogleApiClient is null]",
                mEvents.toString());
        // Cleared so the sync assertions compare only sync events.
        mEvents.clear();

        // The default Cast client is wrapped first in the stateful extension and then in the
        // position poller, and is used through the BaseSyncClient interface.
        BaseSyncClient castOnly = new GCPositionPollerExtension(new SyncStatefulExtension(new GCDefaultClient()));
        castOnly.connect(SyncChannelConfigFactory.createGoogleCastChannelConfig(), "phone", false, recordSync("cast"));
        // The status is CONNECTED as soon as connect returns, with no idling.
        assertEquals(BaseSyncClient.SyncConnectionStatus.CONNECTED, castOnly.getConnectionStatus());
        // A message counts as received, so a time since the last message is known.
        assertTrue(castOnly.getTimeSinceLastMessage() >= 0);

        GCCustomChannelClient custom = new GCCustomChannelClient();
        // The same Cast channel config as the stack above, but this client reports a failure
        // instead of connecting.
        custom.connect(SyncChannelConfigFactory.createGoogleCastChannelConfig(), "phone", false, recordSync("custom"));
        assertEquals(BaseSyncClient.SyncConnectionStatus.NOT_CONNECTED, custom.getConnectionStatus());
        // The stack's success is recorded before the custom client's failure, which names the
        // channel it could not find a connection for.
        assertEquals("[cast connected, custom GENERIC_ERROR No Cast connection for channel urn:x-cast:tv.belsario.sync]",
                mEvents.toString());
    }
}
