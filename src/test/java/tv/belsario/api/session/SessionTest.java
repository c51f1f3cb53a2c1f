/*
 * Exercises a live session with the ROKU device that Example.sTvs lists as "roku", whose receiver
 * app listens on the relay channel. Before each test, Wi-Fi comes up and the test waits until the
 * SDK is active and that device is discovered. Each test then picks the device through select and
 * launchAndConnect and checks one part of the session: sync status, video control, volume or
 * custom events. After each test, leave() disconnects and then stops the receiver, so the next
 * test finds the device free.
 */
package tv.belsario.api.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import example.Example;
import example.ExampleApplication;
import stubs.ReceiverApp;
import tv.belsario.api.BelsarioContext;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.model.controllers.services.sync.extensions.stateful.SyncStatefulExtension;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.sync.channel.SyncChannelTest;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * The session behaviours from the example's start once the Roku of the TV stand-in is picked, with its
 * receiver app (stubs.ReceiverApp) on the PubNub channel the SDK derives for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class SessionTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Both fields are set when JUnit builds the test instance, before rokuWithItsApp runs.
     */
    private final BelsarioSessionManager mSessions = BelsarioContext.getInstance().getSessionManager();
    private DeviceInstance mRoku;
    private ReceiverApp mTv;

    @BeforeClass
    public static void standIns() throws Exception {
        Example.startStandIns();
    }

    /**
     * The TV's app is on the channel keyed on the addresses: the phone's external one, as the
     * config service saw it, and the TV's.
     */
    @Before
    public void rokuWithItsApp() throws Exception {
        Example.connectWifi(mApp);
        // Waits for two things together: an active SDK and a discovered device. roku() returns
        // null until the cache holds a ROKU device at the expected IP.
        assertTrue(Example.idleUntil(() -> BelsarioContext.getInstance().isSDKActive() && null != roku(), 20000));
        mRoku = roku();
        // The receiver app is started only after discovery and is stopped in leave(), so each test
        // gets its own instance.
        mTv = rokuApp();
    }

    @After
    public void leave() throws Exception {
        // Disconnects first and waits for isConnected to drop before stopping the receiver. The
        // wait's result is not asserted, so a slow disconnect does not fail the test by itself.
        mSessions.disconnectSession();
        Example.idleUntil(() -> !mSessions.isConnected(), 5000);
        mTv.stop();
    }

    public static ReceiverApp rokuApp() throws Exception {
        // The channel key joins the phone's side, a fixed loopback host, with the TV's IP from
        // sTvs. This matches the pair of addresses that the setup comment describes.
        return ReceiverApp.onPubNub(Example.sRelay, "127.0.0.1:" + Example.sTvs.getIp("roku"), SyncChannelTest.RECEIVER);
    }

    /** @return the Roku "roku" of the TVs file once it is found */
    public static DeviceInstance roku() {
        for (DeviceInstance device : DeviceCache.getInstance().getAllowedDeviceList()) {
            // The device must match on both type and real IP, so a ROKU device at another IP, or
            // another kind of device at this IP, is skipped.
            if (DeviceType.ROKU == device.getDeviceType() && Example.sTvs.getIp("roku").equals(device.getRealIP())) {
                return device;
            }
        }
        // Null means the device is not discovered yet; the setup polls this method until it
        // returns a device.
        return null;
    }

    /** The user picks the Roku. */
    private BelsarioSession pickRoku() throws InterruptedException {
        return pick(mRoku);
    }

    public static BelsarioSession pick(DeviceInstance device) throws InterruptedException {
        BelsarioSessionManager sessions = BelsarioContext.getInstance().getSessionManager();
        // Calls select and then launchAndConnect with no idle in between, then waits up to 20
        // seconds. The assertion makes a failed connection fail the calling test instead of
        // returning a missing session.
        CurrentDeviceModelFactory.getInstance().select(device);
        CurrentDeviceModelFactory.getInstance().launchAndConnect(device);
        assertTrue(Example.idleUntil(sessions::isConnected, 20000));
        return sessions.getCurrentSession();
    }

    @Test
    public void connectsWithHelloAndKeepsThePlaybackStatus() throws Exception {
        pickRoku();
        BaseSyncClient sync = mRoku.mDeviceController.getSyncVideoClient();
        // Once connected, the sync client reports CONNECTED and the stateful extension reports
        // "roku" as the sender type. Playback is off because no video has been requested yet.
        assertEquals(BaseSyncClient.SyncConnectionStatus.CONNECTED, sync.getConnectionStatus());
        assertEquals("roku", ((SyncStatefulExtension) sync).getState().mSenderType);
        assertFalse(mRoku.mDeviceController.isVideoPlaying());
    }

    @Test
    public void videoClientControlsThePlaybackOnTheTv() throws Exception {
        // A cast-icon video the app gave no metadata and no track list for moves to the requested slot as it is
        VideoInfo bare = new VideoInfo();
        bare.setMetadata(null);
        bare.getStreamInfo().setTracks(null);
        CurrentVideoModel.getInstance().setRequestedCastIconVideo(bare, 0);
        CurrentVideoModel.getInstance().switchCastIconVideoToRequestedVideo();
        assertNull(CurrentVideoModel.getInstance().getRequestedVideo().getMetadata());
        assertNull(CurrentVideoModel.getInstance().getRequestedVideo().getStreamInfo().getTracks());

        // A one-element array lets the anonymous callback store its result, because a local
        // variable captured by an inner class must be effectively final.
        VideoInfo[] video = new VideoInfo[1];
        new VideoInfo().fetchVideoInfoForGUID("v1", new ICommandCallback<VideoInfo>() {
            @Override
            public void onSuccess(VideoInfo info) {
                video[0] = info;
            }

            @Override
            public void onFailure(BelsarioError error) {
            }
        });
        assertTrue(Example.idleUntil(() -> null != video[0], 5000));
        CurrentVideoModel.getInstance().setRequestedVideo(video[0], 5000);
        VideoClient client = pickRoku().getVideoClient();
        List<VideoStatus> statuses = new CopyOnWriteArrayList<>();
        // The listener is added only after connecting, so it sees just the statuses that follow
        // from the commands below.
        client.addVideoStatusListener(statuses::add);

        // Waits for the position to pass 6000, which shows that playback is advancing, before any
        // command is sent. The id and player state are read only after that.
        assertTrue(Example.idleUntil(() -> client.getVideoStatus().getStreamPosition() > 6000, 10000));
        assertEquals("v1", client.getVideoStatus().getVideoId());
        assertEquals(2, client.getVideoStatus().getPlayerState());
        client.pause();
        assertTrue(Example.idleUntil(() -> 3 == client.getVideoStatus().getPlayerState(), 5000));
        client.seek(300000);
        // The seek target must come back as exactly 300000, not just close to it.
        assertTrue(Example.idleUntil(() -> 300000 == client.getVideoStatus().getStreamPosition(), 5000));
        client.play();
        // Play is confirmed by the position moving past the seek point rather than by a
        // player-state value.
        assertTrue(Example.idleUntil(() -> client.getVideoStatus().getStreamPosition() > 300000, 5000));
        // Picks the second available track, which assumes at least two tracks. The next wait
        // expects that track's language to be es.
        client.setActiveTracks(Collections.singletonList(client.getVideoStatus().getTrackStatus().getAvailableTracks().get(1)));
        assertTrue(Example.idleUntil(() -> null != client.getVideoStatus().getTrackStatus().getCurrentTrack()
                && "es".equals(client.getVideoStatus().getTrackStatus().getCurrentTrack().getLanguage()), 5000));
        client.stop();
        // Reads the last status pushed to the listener rather than calling getVideoStatus, so the
        // stop must have reached the listeners.
        assertTrue(Example.idleUntil(() -> 7 == statuses.get(statuses.size() - 1).getPlayerState(), 5000));
        assertEquals("", client.getVideoStatus().getVideoId());
    }

    @Test
    public void volumeSaysItIsUnsupportedOnARoku() throws Exception {
        VolumeClient volume = pickRoku().getVolumeClient();
        // The device reports no volume control. setVolume is accepted but has no effect: getVolume
        // still returns 1.0, checked with zero tolerance.
        assertFalse(volume.supportsVolumeControl());
        volume.setVolume(0.3f);
        assertEquals(1.0f, volume.getVolume(), 0);
    }

    @Test
    public void customEventsGoBothWays() throws Exception {
        BelsarioEventManager events = pickRoku().getBelsarioEventManager();
        List<BelsarioEvent> received = new CopyOnWriteArrayList<>();
        // The handler is registered before sending, so an event that comes back from the receiver
        // is not missed. The wait needs at least one "score" event.
        events.registerForEvent("score", received::add);
        events.sendEventWithName("score", new JSONObject().put("home", 2));
        assertTrue(Example.idleUntil(() -> !received.isEmpty(), 5000));
        // The payload survives the round trip: "home" is still 2.
        assertEquals(2, received.get(0).getData().getInt("home"));
    }
}
