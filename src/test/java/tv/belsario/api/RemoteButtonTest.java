/*
 * Covers the example activity's cast icon (RemoteButton), using one SDK that keeps its state
 * across both tests. The found helper connects Wi-Fi and waits until the icon reports
 * DISCONNECTED, meaning a TV is available but none is connected. The withoutDevices helper swaps
 * in an empty DeviceCache and broadcasts the cache-changed action so listeners pick it up. It then
 * restores the original cache and broadcasts again, so the next steps see the devices. Both tests
 * check the icon's casting state together with its visibility, and the second also checks that the
 * SDK's CastIconProxy reports the same state.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import example.Example;
import example.ExampleActivity;
import example.ExampleApplication;
import tv.belsario.R;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModel.DeviceState;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.workflows.common.entryPoint.EntryPointManager;

/**
 * The example's cast icon. castIconFollowsTheSdkAndStartsTheCastFlow runs first (name order): it
 * alone sees the SDK before Wi-Fi, as the SDK keeps its state for the rest of the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RemoteButtonTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Example.startStandIns();
    }

    /** Waits until the SDK is active and has found a TV. */
    static boolean found(RemoteButton icon) throws InterruptedException {
        // Calling this again once Wi-Fi is already connected still works; the second test relies
        // on that.
        Example.connectWifi(RuntimeEnvironment.getApplication());
        // The timeout is large because discovery has to find a TV first.
        return Example.idleUntil(() -> icon.getCastingState() == CastingState.DISCONNECTED, 40000);
    }

    /** Runs the check with no allowed device, as after the TVs left the network. */
    static void withoutDevices(Runnable check) {
        DeviceCache devices = DeviceCache.getInstance();
        DeviceCache.setInstance(new DeviceCache());
        // The try/finally restores the real cache even when the check fails, so a failure here
        // does not leave later steps without devices.
        try {
            broadcast("tv.belsario.action.DEVICE_CACHE_CHANGED");
            check.run();
        } finally {
            DeviceCache.setInstance(devices);
            broadcast("tv.belsario.action.DEVICE_CACHE_CHANGED");
        }
    }

    static void broadcast(String action) {
        // Example.idle after sending lets the receivers run before the caller checks anything.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(action));
        Example.idle();
    }

    @Test
    public void castIconFollowsTheSdkAndStartsTheCastFlow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        RemoteButton icon = activity.mCastIcon;
        // Before Wi-Fi the icon is DEACTIVATED and hidden.
        assertEquals(CastingState.DEACTIVATED, icon.getCastingState());
        assertEquals(View.GONE, icon.getVisibility());

        assertTrue(found(icon));
        assertEquals(View.VISIBLE, icon.getVisibility());

        // A long click is handled and shows a toast with the disconnected-state string.
        assertTrue(icon.performLongClick());
        assertEquals(app.getString(R.string.vzb_cast_icon_disconnected), ShadowToast.getTextOfLatestToast());

        icon.performClick();
        CastBarFragmentTest.assertFlowOpened(app);
        assertEquals(EntryPointManager.EntryPoint.CAST_ICON, BelsarioUi.getWorkflowManager().getLastWorkflowEntryPoint());

        // After this call an UNAVAILABLE icon is hidden. Without the call, the second test shows
        // that it stays visible.
        icon.hideOnNoAvailableDevices();
        withoutDevices(() -> {
            assertEquals(CastingState.UNAVAILABLE, icon.getCastingState());
            assertEquals(View.GONE, icon.getVisibility());
        });
    }

    @Test
    public void castingStateFollowsDeviceAvailabilityAndConnection() throws Exception {
        RemoteButton icon = Robolectric.buildActivity(ExampleActivity.class).setup().get().mCastIcon;
        assertTrue(found(icon));
        CastIconProxy proxy = BelsarioContext.getInstance().getCastIconProxy();
        CurrentDeviceModel model = CurrentDeviceModelFactory.getInstance();
        DeviceInstance tv = DeviceCache.getInstance().getAllowedDeviceList().get(0);
        // This array and the expected array below run in parallel. Every screen-side state up to a
        // connection gives CONNECTING; SCREEN_CONNECTED gives CONNECTED; PHONE_CONNECTED and
        // DISCONNECTED both give DISCONNECTED.
        DeviceState[] states = {DeviceState.SCREEN_SELECTED, DeviceState.SCREEN_PAIRING_STARTED,
                DeviceState.SCREEN_INSTALL_STARTED, DeviceState.SCREEN_APP_LAUNCH_STARTED,
                DeviceState.SCREEN_CONNECTION_STARTED, DeviceState.SCREEN_CONNECTED, DeviceState.PHONE_CONNECTED,
                DeviceState.DISCONNECTED};
        CastingState[] expected = {CastingState.CONNECTING, CastingState.CONNECTING, CastingState.CONNECTING,
                CastingState.CONNECTING, CastingState.CONNECTING, CastingState.CONNECTED, CastingState.DISCONNECTED,
                CastingState.DISCONNECTED};
        for (int i = 0; i < states.length; i++) {
            // Indexes 0 to 5 pair the state with the TV. Indexes 6 and 7, PHONE_CONNECTED and
            // DISCONNECTED, pair it with the local device. The call must return true for the step
            // to count.
            assertTrue(model.setStateAndDevice(states[i], i < 6 ? tv : DeviceInstance.getLocalDevice()));
            Example.idle();
            // The state name is used as the assertion message, so a failure shows which step went
            // wrong.
            assertEquals(states[i].name(), expected[i], icon.getCastingState());
            assertEquals(states[i].name(), expected[i], proxy.getCastState());
            assertEquals(View.VISIBLE, icon.getVisibility());
            // Index 5 is SCREEN_CONNECTED, so this checks that an empty device list makes the icon
            // UNAVAILABLE even while connected.
            if (i == 5) {
                // With no allowed device the icon is unavailable whatever the connection, and the
                // cloud config (unless the app asks otherwise) keeps it shown.
                withoutDevices(() -> {
                    assertEquals(CastingState.UNAVAILABLE, icon.getCastingState());
                    assertEquals(CastingState.UNAVAILABLE, proxy.getCastState());
                    assertEquals(View.VISIBLE, icon.getVisibility());
                });
            }
        }
    }
}
