package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import example.Example;
import example.ExampleActivity;
import example.ExampleApplication;
import tv.belsario.R;
import tv.belsario.api.session.VideoStatus;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModel.DeviceState;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.castbar.view.CastBarLayout;
import tv.belsario.ui.castbar.view.MiniPlayerLayout;
import tv.belsario.ui.castbar.viewmodel.CastBarFragmentViewModel;
import tv.belsario.ui.castbar.viewmodel.CastBarState;

/** J36: the cast bar and mini player that the example app hosts under its cast icon. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class CastBarFragmentTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Example.startStandIns();
    }

    /** The TV end of the sync channel: records the controls that reach it and reports statuses. */
    static class Receiver extends BaseSyncClient {
        final List<String> mControls = new ArrayList<>();

        @Override
        public BaseChannel getSyncChannel() {
            return null;
        }

        @Override
        public void play(VideoInfo video) {
            mControls.add("play " + video.getGUID());
        }

        @Override
        public void pause(VideoInfo video) {
            mControls.add("pause " + video.getGUID());
        }

        @Override
        public void stop(VideoInfo video, String reason) {
            mControls.add("stop " + video.getGUID());
        }
    }

    private static String text(View bar, int id) {
        return ((TextView) bar.findViewById(id)).getText().toString();
    }

    private static View shown(View bar) {
        return ((ViewGroup) bar.findViewById(R.id.base_layout)).getChildAt(0);
    }

    private static Intent started(Application app) throws InterruptedException {
        Example.idleUntil(() -> null != shadowOf(app).peekNextStartedActivity(), 10000);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void castBarShowsEachSessionStateAndItsMiniPlayerControlsTheVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        View bar = activity.mCastBar.getView();
        assertEquals(View.GONE, bar.getVisibility());

        Example.connectWifi(app);
        assertTrue(Example.idleUntil(() -> View.VISIBLE == bar.getVisibility(), 40000));
        assertTrue(shown(bar) instanceof CastBarLayout);
        assertTrue(Arrays.asList("Start casting now", "Tap to select device").contains(text(bar, R.id.subtitle_view)));

        // The connect flow selects a TV, then connects to it; its sync client stands for the TV's
        // receiver app (no sync transport yet).
        DeviceInstance tv = DeviceCache.getInstance().getAllowedDeviceList().get(0);
        Receiver receiver = new Receiver();
        DeviceController controller = new DeviceController(tv);
        controller.mSyncVideoClient = receiver;
        tv.setController(controller);
        CurrentDeviceModel model = CurrentDeviceModelFactory.getInstance();
        model.setStateAndDevice(DeviceState.SCREEN_SELECTED, tv);
        Example.idle();
        assertEquals(tv.mFriendlyName, text(bar, R.id.title_view));
        assertEquals("Casting...", text(bar, R.id.subtitle_view));
        model.setStateAndDevice(DeviceState.SCREEN_CONNECTED, tv);
        Example.idle();
        assertEquals("You're Connected", text(bar, R.id.subtitle_view));

        // The TV reports a playing video: the mini player takes the bar's place, and its button
        // pauses and plays the video on the TV.
        VideoStatusMessage playing = new VideoStatusMessage();
        playing.setGUID("v1");
        playing.setTitle("Big Buck Bunny");
        playing.setVideoStatus("PLAYING");
        playing.setVideoPosition(60000);
        playing.setVideoDuration(600000);
        receiver.onReceive(playing);
        assertTrue(Example.idleUntil(() -> shown(bar) instanceof MiniPlayerLayout, 5000));
        assertEquals("Big Buck Bunny", text(bar, R.id.title_view));
        View button = bar.findViewById(R.id.button);
        assertTrue(button.isEnabled());
        button.performClick();
        button.performClick();
        assertEquals(Arrays.asList("pause v1", "play v1"), receiver.mControls);

        // A tap on the mini player opens the cast flow.
        bar.performClick();
        assertEquals(RemoteActivity.class.getName(), started(app).getComponent().getClassName());

        // With no TV left the bar says so, and a tap on it opens the cast flow too.
        DeviceCache devices = DeviceCache.getInstance();
        DeviceCache.setInstance(new DeviceCache());
        try {
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("tv.belsario.action.DEVICE_CACHE_CHANGED"));
            Example.idle();
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertTrue(shown(bar) instanceof CastBarLayout);
            bar.findViewById(R.id.rl_cast_bar).performClick();
            assertEquals(RemoteActivity.class.getName(), started(app).getComponent().getClassName());
        } finally {
            DeviceCache.setInstance(devices);
        }
    }

    private static VideoStatus status(int playerState) {
        return new VideoStatus("v1", "", "", "", 0, 0, 0, 0, false, playerState, false, new VideoTrackStatus());
    }

    @Test
    public void castBarStateFollowsSessionAndVideoStatus() {
        CastBarFragmentViewModel model = new CastBarFragmentViewModel();
        List<CastBarState> shown = new ArrayList<>();
        model.getStateLiveData().observeForever(shown::add);
        model.onSessionStateChanged(1);
        model.onSessionStateChanged(2);
        model.onSessionStateChanged(2);
        model.onSessionStateChanged(3);
        model.onSessionStateChanged(4);
        for (int playerState : new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 2}) {
            model.onVideoStatusUpdated(status(playerState));
        }
        model.onSessionStateChanged(5);
        model.onSessionStateChanged(2);
        model.onSessionStateChanged(1);
        assertEquals(Arrays.asList(CastBarState.NOT_CONNECTED, CastBarState.CONNECTING, CastBarState.CONNECTED,
                CastBarState.PLAYING, CastBarState.CONNECTED, CastBarState.PLAYING, CastBarState.NOT_CONNECTED,
                CastBarState.NO_DEVICE_AVAILABLE), shown);
    }
}
