package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.belsario.ui.castbar.viewmodel.CastBarState.*;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;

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
import stubs.PubNubRelay;
import stubs.ReceiverApp;
import tv.belsario.R;
import tv.belsario.api.session.SessionTest;
import tv.belsario.api.session.VideoClient;
import tv.belsario.api.session.VideoStatus;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.castbar.view.CastBarLayout;
import tv.belsario.ui.castbar.view.MiniPlayerLayout;
import tv.belsario.ui.castbar.viewmodel.CastBarFragmentViewModel;
import tv.belsario.ui.castbar.viewmodel.CastBarState;

/** The cast bar and mini player that the example app hosts under its cast icon. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class CastBarFragmentTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Example.startStandIns();
    }

    private static String text(View bar, int id) {
        return ((TextView) bar.findViewById(id)).getText().toString();
    }

    private static View shown(View bar) {
        return ((ViewGroup) bar.findViewById(R.id.base_layout)).getChildAt(0);
    }

    static void assertFlowOpened(Application app) throws InterruptedException {
        assertTrue(Example.idleUntil(() -> null != shadowOf(app).peekNextStartedActivity(), 10000));
        assertEquals(RemoteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** @return name and param of each message the phone sent to the Roku's receiver app */
    private static List<String> sentToTv() {
        List<String> sent = new ArrayList<>();
        for (PubNubRelay.Message message : Example.sRelay.messages("127.0.0.1:" + Example.sTvs.getIp("roku"))) {
            JsonObject json = message.payload.getAsJsonObject();
            if (!"living-room-roku-receiver".equals(message.publisher)) {
                sent.add(json.get("name").getAsString() + (json.has("param") ? " " + json.get("param").getAsString() : ""));
            }
        }
        return sent;
    }

    /** The app asks for its video on the TV, described in full so the SDK takes it as it is. */
    private static void play(String guid, String title, boolean live) {
        VideoInfo video = new VideoInfo(guid, title, "http://127.0.0.1:9/" + guid + ".png", live);
        video.setAppVideoObject(guid);
        CurrentVideoModel.getInstance().setRequestedVideo(video, 0);
        CurrentVideoModel.getInstance().start(null);
    }

    /** The bar shows each session state; the mini player's button controls the video on the TV. */
    @Test
    public void castBarShowsEachSessionStateAndItsMiniPlayerControlsTheVideoOnTheTv() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        View bar = activity.mCastBar.getView();
        List<CastBarState> states = new ArrayList<>();
        ViewModelProviders.of(activity).get(CastBarFragmentViewModel.class).getStateLiveData().observeForever(states::add);
        assertEquals(View.GONE, bar.getVisibility());

        Example.connectWifi(app);
        assertTrue(Example.idleUntil(() -> View.VISIBLE == bar.getVisibility() && null != SessionTest.roku(), 40000));
        assertTrue(shown(bar) instanceof CastBarLayout);
        assertTrue(Arrays.asList("Start casting now", "Tap to select device").contains(text(bar, R.id.subtitle_view)));

        // The user picks the Roku: the bar says it connects to it, then that it is connected.
        DeviceInstance roku = SessionTest.roku();
        ReceiverApp tv = SessionTest.rokuApp();
        CurrentDeviceModelFactory.getInstance().select(roku);
        Example.idle();
        assertEquals(roku.mFriendlyName, text(bar, R.id.title_view));
        assertEquals("Casting...", text(bar, R.id.subtitle_view));
        VideoClient client = SessionTest.pick(roku).getVideoClient();
        assertTrue(Example.idleUntil(() -> "You're Connected".equals(text(bar, R.id.subtitle_view)), 5000));

        // The TV plays a video: the mini player shows it, and its button pauses and plays it there.
        play("v1", "Big Buck Bunny", false);
        assertTrue(Example.idleUntil(() -> shown(bar) instanceof MiniPlayerLayout, 10000));
        assertEquals("Big Buck Bunny", text(bar, R.id.title_view));
        View button = bar.findViewById(R.id.button);
        assertTrue(Example.idleUntil(() -> 2 == client.getVideoStatus().getPlayerState() && button.isEnabled(), 5000));
        button.performClick();
        assertTrue(Example.idleUntil(() -> 3 == client.getVideoStatus().getPlayerState(), 5000));
        button.performClick();
        assertTrue(Example.idleUntil(() -> 2 == client.getVideoStatus().getPlayerState(), 5000));

        // A tap on the mini player opens the cast flow.
        bar.performClick();
        assertFlowOpened(app);

        // For a live video the button stops it on the TV, and the bar is back.
        play("v2", "Sintel", true);
        assertTrue(Example.idleUntil(() -> "Sintel".equals(text(bar, R.id.title_view))
                && client.getVideoStatus().isStreamLive() && button.isEnabled(), 10000));
        button.performClick();
        assertTrue(Example.idleUntil(() -> shown(bar) instanceof CastBarLayout, 5000));
        assertEquals(Arrays.asList("hello", "start 0", "pause", "play", "stop stop_implicit", "start 0", "stop stop_by_user"),
                sentToTv());

        // With no TV left the bar says so, and a tap on it opens the cast flow too.
        DeviceCache devices = DeviceCache.getInstance();
        DeviceCache.setInstance(new DeviceCache());
        try {
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("tv.belsario.action.DEVICE_CACHE_CHANGED"));
            Example.idle();
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertTrue(shown(bar) instanceof CastBarLayout);
            assertEquals("No TV found / Join your TV's Wi-Fi to cast", // ui.cards.castBar of the example's config
                    text(bar, R.id.title_view) + " / " + text(bar, R.id.subtitle_view));
            bar.findViewById(R.id.rl_cast_bar).performClick();
            assertFlowOpened(app);
        } finally {
            DeviceCache.setInstance(devices);
            tv.stop();
        }
        assertEquals(Arrays.asList(NOT_CONNECTED, CONNECTING, CONNECTED, PLAYING, CONNECTED, PLAYING, CONNECTED,
                NO_DEVICE_AVAILABLE), states);
    }

    private static VideoStatus status(int playerState) {
        return new VideoStatus("v1", "", "", "", 0, 0, 0, 0, false, playerState, false, new VideoTrackStatus());
    }

    /** The cast bar's rule: session states 1-4, player states 1-5 (PLAYING) and 6-8 (CONNECTED) set the state, a repeat posts nothing. */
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
        assertEquals(Arrays.asList(NOT_CONNECTED, CONNECTING, CONNECTED, PLAYING, CONNECTED, PLAYING, NOT_CONNECTED,
                NO_DEVICE_AVAILABLE), shown);
    }
}
