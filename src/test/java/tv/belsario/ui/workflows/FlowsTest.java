/*
 * Drives the SDK's card workflows end to end. Before each test, it starts the host
 * ExampleActivity, connects Wi-Fi, and waits for the SDK to be active and for exactly the three
 * test devices. It also resets the layout config, the card stats and sPlayedOnPhone. After each
 * test, it closes any card screen, clears device, video and stack state, and destroys the host.
 * settle() plays the activity manager: it starts RemoteActivity from the host's pending intent and
 * closes it once it finishes. card(), until(), tapRow() and playOnTv() build on it. Tests that
 * patch the cloud config's JSON undo the patch in finally.
 */
package tv.belsario.ui.workflows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import example.Example;
import example.ExampleActivity;
import example.ExampleApplication;
import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.api.BelsarioStatus;
import tv.belsario.api.IAuthenticationAdapter;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.RemoteActivity;
import tv.belsario.api.SmartHelpOptions;
import tv.belsario.api.SmartPlayCardVisibility;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.session.BelsarioScreen;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.environment.Environment;
import tv.belsario.homeos.discovery.HomeDevice;
import tv.belsario.homeos.flows.HomeFlowOptions;
import tv.belsario.homeos.flows.HomeFlowState;
import tv.belsario.homeos.flows.HomeFlowType;
import tv.belsario.model.controllers.devices.implementations.TestControllerProperties;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.discovery.manager.DiscoveryManager;
import tv.belsario.model.discovery.scanners.TestScanner;
import tv.belsario.model.session.BelsarioStorage;
import tv.belsario.model.session.device.CurrentDeviceModel.DeviceState;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.model.types.services.ServiceType;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.presentations.cards.base.BaseFragment;
import tv.belsario.ui.presentations.cards.implementations.appInstall.AppInstallCardContract;
import tv.belsario.ui.presentations.cards.implementations.castIntroduction.CastIntroductionCardContract;
import tv.belsario.ui.presentations.cards.implementations.deviceCard.DeviceCardContract;
import tv.belsario.ui.presentations.cards.implementations.deviceSelection.DeviceSelectionCardContract;
import tv.belsario.ui.presentations.cards.implementations.deviceSelection.adapters.DeviceListAdapterV1;
import tv.belsario.ui.presentations.cards.implementations.findingDeviceCard.FindingDeviceCardContract;
import tv.belsario.ui.presentations.cards.implementations.firstTimeHelp.FirstTimeCardContract;
import tv.belsario.ui.presentations.cards.implementations.guidedAppInstall.GuidedAppInstallCardContract;
import tv.belsario.ui.presentations.cards.implementations.manualAppInstall.ManualAppInstallCardContract;
import tv.belsario.ui.presentations.cards.implementations.pairing.PairingCardContract;
import tv.belsario.ui.presentations.cards.implementations.player.PlayerCardContract;
import tv.belsario.ui.presentations.cards.implementations.player.PlayerCardFragmentV3;
import tv.belsario.ui.presentations.cards.implementations.smartinstall.SmartInstallCardContract;
import tv.belsario.ui.presentations.cards.implementations.switchVideo.SwitchVideoCardContract;
import tv.belsario.ui.presentations.cards.implementations.unextendedPlayer.UnextendedPlayerCardContract;
import tv.belsario.ui.workflows.common.entryPoint.EntryPointManager;
import tv.belsario.ui.workflows.states.types.BaseStateManager.State;
import tv.belsario.ui.workflows.v1.entryPoint.EntryPointManagerV1;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/**
 * The UI workflows from the example's start, the stand-ins running and the SDK's test devices on
 * the network: each test drives the public API and follows the cards RemoteActivity shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class FlowsTest {

    /**
     * Friendly names as discovery reports them. device() compares them exactly with mFriendlyName.
     */
    private static final String LG = "LG WebOS";
    private static final String ROKU = "Roku w/o app";
    private static final String TV = "Device 2";
    private static final String XBOX = "XBOX ONE w/o app";

    /**
     * The process-wide SDK singleton, shared across tests.
     */
    private final BelsarioContext sdk = BelsarioContext.getInstance();
    private ActivityController<ExampleActivity> hostScreen;
    private ExampleActivity host;
    /**
     * Null while no card screen is open. settle() and the tests set and clear it.
     */
    private ActivityController<RemoteActivity> remote;

    @BeforeClass
    public static void standIns() throws Exception {
        Example.startStandIns();
    }

    @Before
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Test mode and the three test devices are enabled on every start, before the host starts,
        // because the discovery restart below relies on the test scanner.
        sdk.enableUiTesting();
        sdk.enableTestDevices(TestScanner.LG_WEB_OS, TestScanner.ROKU_NO_APP, TestScanner.DEVICE_2);
        // The SDK lives as long as the process; when an earlier test started it, it follows this
        // test's application the way it follows the one app of a real process.
        if (app != sdk.getApplicationContext()) {
            sdk.setApplicationContext(app);
            // Registering the state monitor with this test's application lets foreground tracking
            // follow its activities.
            app.registerActivityLifecycleCallbacks(AppStateMonitor.getInstance());
            Environment.init(app);
            // Its Cast scanner still holds the process's media router
            app.getSystemService(Context.MEDIA_ROUTER_SERVICE);
        }
        // The host is created and resumed before the network comes up, so the SDK's start runs
        // with a foreground screen.
        hostScreen = Robolectric.buildActivity(ExampleActivity.class).setup();
        host = hostScreen.get();
        Example.connectWifi(app);
        assertTrue(Example.idleUntil(sdk::isSDKActive, 10000));
        // The restart runs when a test device is missing, or when more than three devices are
        // allowed, which means others from an earlier scan are still cached.
        if (!testDevicesFound() || DeviceCache.getInstance().getAllowedDeviceCount() > 3) {
            // Discovery started before test mode: it starts again with the test scanner only
            DiscoveryManager.getInstance().uninitScan();
            DiscoveryManager.getInstance().initScanPostConfig();
        }
        // The wait then requires exactly the three test devices, within 5000 ms.
        assertTrue(Example.idleUntil(() -> testDevicesFound() && 3 == DeviceCache.getInstance().getAllowedDeviceCount(), 5000));
        // A fresh LayoutsConfig, zeroed card stats and a null sPlayedOnPhone make each phone-play
        // check see only this test's videos.
        layouts(new LayoutsConfig());
        BelsarioUi.getStackManager().getCardStatManager().reset();
        ExampleApplication.sPlayedOnPhone = null;
    }

    @AfterClass
    public static void leaveTestMode() {
        BelsarioContext.getInstance().disableUiTesting();
    }

    @After
    public void end() {
        // finish comes before teardown, so the SDK sees a closing screen, as when the user leaves.
        if (null != remote) {
            remote.get().finish();
            remote.pause().stop().destroy();
        }
        // Idling before and after the resets lets posted work run before the next step.
        Example.idle();
        CurrentDeviceModelFactory.getInstance().deselect();
        CurrentVideoModel.getInstance().clearRequestedAndCurrentVideo();
        BelsarioUi.getStackManager().clear();
        layouts(new LayoutsConfig());
        Example.idle();
        // The host screen closes too, so the next test's app starts from the background
        hostScreen.pause().stop().destroy();
    }

    // ------------------------------------------------------------------------------------------

    private static DeviceInstance device(String name) {
        // Returns the first allowed device with that name, or null, so a missing device fails at
        // the use site.
        for (DeviceInstance device : DeviceCache.getInstance().getAllowedDeviceList()) {
            if (name.equals(device.mFriendlyName)) {
                return device;
            }
        }
        return null;
    }

    /**
     * True only when all three test devices are in the allowed list.
     */
    private static boolean testDevicesFound() {
        return null != device(LG) && null != device(ROKU) && null != device(TV);
    }

    /**
     * Every layout change in the tests goes through setUiConfig on the shared SDK.
     */
    private void layouts(LayoutsConfig config) {
        sdk.setUiConfig(config);
    }

    /**
     * Runs the main looper, and plays Android's part: a finishing RemoteActivity is closed and the
     * host screen comes back; a RemoteActivity the flow asked for is started.
     */
    private void settle() {
        // Runs posted work first, so finish or startActivity calls made by the flow are visible
        // below.
        Example.idle();
        // A finishing card screen is torn down and the host resumed, as Android would do on
        // return.
        if (null != remote && remote.get().isFinishing()) {
            remote.pause().stop().destroy();
            remote = null;
            hostScreen.resume();
            Example.idle();
        }
        // getNextStartedActivity consumes the intent, so each start is handled once. Only
        // RemoteActivity is expected.
        Intent next = shadowOf(host).getNextStartedActivity();
        if (null != next) {
            assertEquals(RemoteActivity.class.getName(), next.getComponent().getClassName());
            if (null != remote) {
                // A second card screen covers the first one, which stops as on a phone
                remote.pause().stop();
            } else {
                hostScreen.pause();
            }
            // Built from the started intent, so its extras reach the card screen.
            remote = Robolectric.buildActivity(RemoteActivity.class, next).setup();
            Example.idle();
        }
    }

    /** The card on top of RemoteActivity's stack. */
    private Fragment card() {
        // Settles first, so the top fragment reflects any screen change the last action asked for.
        settle();
        return BelsarioUi.getStackManager().getTopFragment();
    }

    /**
     * The caller chooses the controller type. The cast is unchecked, so a wrong type only fails
     * where it is used.
     */
    @SuppressWarnings("unchecked")
    private <C> C card(Class<?> view) {
        Fragment card = card();
        // The message names the actual card. Every card here is assumed to be a BaseFragment.
        assertTrue(String.valueOf(card), view.isInstance(card));
        return (C) ((BaseFragment) card).getCardController();
    }

    private EntryPointManager flow() {
        return BelsarioUi.getWorkflowManager().getLastCreatedEntryPointManager();
    }

    private boolean until(BooleanSupplier condition) throws InterruptedException {
        // Settles on each poll, so screens open and close during the wait. Gives up after 5000 ms.
        return Example.idleUntil(() -> {
            settle();
            return condition.getAsBoolean();
        }, 5000);
    }

    /** Taps the named device's row in the device list card. */
    private void tapRow(String name) {
        // Rows are matched by identity with the cached DeviceInstance. getChildAt(row) assumes
        // every row is laid out with no scrolling.
        ListView list = card().getView().findViewById(R.id.deviceList_list);
        for (int row = 0; row < list.getCount(); row++) {
            if (device(name) == list.getItemAtPosition(row)) {
                list.performItemClick(list.getChildAt(row), row, row);
            }
        }
    }

    /** smartPlay with the device list forced: the TV's row is tapped and the player card comes up. */
    private void playOnTv(String guid, BelsarioRequest.Callback callback) throws InterruptedException {
        // ForceShow makes the device list appear whatever the card statistics say.
        SmartPlayOptions options = new SmartPlayOptions();
        options.smartPlayCardVisibility = SmartPlayCardVisibility.SmartPlayCardVisibilityForceShow;
        sdk.smartPlay(host, new BelsarioRequest(guid, 0, callback), options);
        assertTrue(card() instanceof DeviceSelectionCardContract.View);
        tapRow(TV);
        // Waits for the player card after the tap, then checks that the current video is the
        // requested guid.
        assertTrue(until(() -> BelsarioUi.getStackManager().getTopFragment() instanceof PlayerCardContract.View));
        assertEquals(guid, CurrentVideoModel.getInstance().getCurrentVideo().getGUID());
    }

    private static DeviceState state() {
        // The state of the selected device in the shared current-device model.
        return CurrentDeviceModelFactory.getInstance().getSelectedDeviceState();
    }

    /** A part of the cloud configuration's "ui" ("flows", "cards"): the UI config reads it anew on each call. */
    private static JSONObject cloudUi(String part) throws JSONException {
        // Follows data.items[0].ui.<part> and returns the live object. A put on it changes what
        // the UI config answers until it is removed.
        return ConfigManager.getInstance().getJson().getJSONObject("data").getJSONArray("items").getJSONObject(0)
                .getJSONObject("ui").getJSONObject(part);
    }

    private static void minimumWait(JSONObject flows, long seconds) throws JSONException {
        // Replaces the whole automaticDeviceSelection object, leaving only the minimum-wait key.
        flows.put("automaticDeviceSelection", new JSONObject().put("minimumWaitTimeInSecondsSinceDiscoveryStarted", seconds));
    }

    // ------------------------------------------------------------------------------------------

    /** The cast icon asks once for first-time help, offers the TVs, pairs with a PIN and connects. */
    @Test
    public void castIconPairsAndConnectsTheChosenTv() throws Exception {
        // First-time help is enabled, so the cast icon opens the help card first.
        LayoutsConfig config = new LayoutsConfig();
        config.setShouldShowFirstTimeUserHelpCard(true);
        layouts(config);

        host.mCastIcon.performClick();
        // In touch mode, Back on the help's second page returns to the first page and stays on the card
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // The help view is held across pages, so the page-one root can be checked after Back.
        View help = card().getView();
        // Moves to page two before Back.
        help.findViewById(R.id.vzb_welcomePage1_nextButton).performClick();
        // Both DOWN and UP are sent, so Back is delivered as a whole key press.
        remote.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        remote.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, help.findViewById(R.id.vzb_welcomePage1_rootView).getVisibility());
        // Completing help clears the walkthrough flag, so the help card is not offered again.
        this.<FirstTimeCardContract.Controller>card(FirstTimeCardContract.View.class).userDidCompleteFirstTimeView();
        assertFalse(BelsarioStorage.shouldShowWalkThrough());
        this.<DeviceSelectionCardContract.Controller>card(DeviceSelectionCardContract.View.class).userDidSelectDevice(device(LG));
        PairingCardContract.Controller pairing = card(PairingCardContract.View.class);
        // A wrong PIN keeps the pairing card. The right one leads on to the device card.
        pairing.userEnteredPIN("11111111");
        assertTrue(card() instanceof PairingCardContract.View);
        pairing.userEnteredPIN("12345678");
        assertTrue(card() instanceof DeviceCardContract.View);
        // The device card clears the history: the earlier cards leave the container
        assertEquals(1, remote.get().<ViewGroup>findViewById(R.id.vzb_fragment_container).getChildCount());
        // Connected with nothing to play: the device card stays for its countdown, then closes
        assertEquals(DeviceState.SCREEN_CONNECTED, state());
        // The flow pauses while the device card counts down, then finishes. By then settle() has
        // closed the card screen.
        assertEquals(State.PAUSED, flow().subState);
        assertTrue(until(() -> State.FINISHED == flow().subState));
        assertNull(remote);
        assertEquals(DeviceState.SCREEN_CONNECTED, state());
        assertSame(device(LG), CurrentDeviceModelFactory.getInstance().getConnectedScreenDevice());
    }

    /** Switching the TV while a video plays runs classic device selection: power on, install, launch. */
    @Test
    public void switchDeviceRunsClassicSelection() throws Exception {
        // Starts with v1 playing on TV, so switchDevice runs while a video plays.
        playOnTv("v1", null);

        // Classic defaults apply from the switch onward.
        layouts(LayoutsConfig.getDefaultLayoutForBelsarioClassic());
        BelsarioUi.getWorkflowManager().getEntryPointManager().switchDevice(null);
        // The device named by ROKU leads to the app install card. A successful install ends on the
        // player card, with that device connected and v1 still current.
        this.<DeviceSelectionCardContract.Controller>card(DeviceSelectionCardContract.View.class).userDidSelectDevice(device(ROKU));
        this.<AppInstallCardContract.Controller>card(AppInstallCardContract.View.class).installationDidComplete(true, device(ROKU));
        assertTrue(until(() -> BelsarioUi.getStackManager().getTopFragment() instanceof PlayerCardContract.View));
        assertSame(device(ROKU), CurrentDeviceModelFactory.getInstance().getConnectedScreenDevice());
        assertEquals("v1", CurrentVideoModel.getInstance().getCurrentVideo().getGUID());
    }

    /** smartPlay with a request plays on the chosen TV; the player card follows and controls it. */
    @Test
    public void smartPlayRequestPlaysOnTheTvAndShowsThePlayer() throws Exception {
        // The switch-video card is enabled, so a second smartPlay during playback asks before
        // switching.
        LayoutsConfig config = new LayoutsConfig();
        config.setShouldShowSwitchVideoCard(true);
        layouts(config);
        List<Object> answers = new ArrayList<>();
        BelsarioRequest.Callback callback = new BelsarioRequest.Callback() {
            @Override
            public void doPlayOnPhone(BelsarioStatus status) {
                answers.add(status.getStatusCode());
            }

            @Override
            public void didPlayOnTV(BelsarioScreen screen) {
                answers.add(screen);
            }
        };
        playOnTv("v1", callback);
        // Playing on TV answers once, through didPlayOnTV, with the screen.
        assertEquals(1, answers.size());
        assertTrue(answers.get(0) instanceof BelsarioScreen);

        // v2 while v1 plays brings the switch-video card. Accepting it makes v2 the current video.
        sdk.smartPlay(host, new BelsarioRequest("v2", 0, callback));
        this.<SwitchVideoCardContract.Controller>card(SwitchVideoCardContract.View.class).userDidChooseToSwitchVideos();
        assertTrue(until(() -> null != CurrentVideoModel.getInstance().getCurrentVideo()
                && "v2".equals(CurrentVideoModel.getInstance().getCurrentVideo().getGUID())));
        PlayerCardContract.Controller player = card(PlayerCardContract.View.class);
        // Stop on the player card ends the flow.
        player.onStopButtonClick();
        assertTrue(until(() -> State.FINISHED == flow().subState));
    }

    /** The legacy form and the request form play on the phone when the phone is chosen or forced. */
    @Test
    public void smartPlayGoesToThePhone() throws Exception {
        // The count is reset so the legacy smartPlay shows its card, and its return value is true.
        BelsarioStorage.resetSmartPlayCount();
        // Choosing the local device plays v2 on the phone. The state becomes PHONE_CONNECTED and
        // no card screen is left.
        assertTrue(sdk.smartPlay(host, "v2", 0));
        this.<DeviceSelectionCardContract.Controller>card(DeviceSelectionCardContract.View.class)
                .userDidSelectDevice(DeviceInstance.getLocalDevice());
        assertTrue(until(() -> "v2".equals(ExampleApplication.sPlayedOnPhone)));
        assertEquals(DeviceState.PHONE_CONNECTED, state());
        assertNull(remote);

        List<Integer> statuses = new ArrayList<>();
        SmartPlayOptions hide = new SmartPlayOptions();
        hide.smartPlayCardVisibility = SmartPlayCardVisibility.SmartPlayCardVisibilityForceHide;
        BelsarioRequest.Callback toPhone = new BelsarioRequest.Callback() {
            @Override
            public void doPlayOnPhone(BelsarioStatus status) {
                statuses.add(status.getStatusCode());
            }

            @Override
            public void didPlayOnTV(BelsarioScreen screen) {
            }
        };
        // ForceHide answers at once through doPlayOnPhone, with status code 1.
        sdk.smartPlay(host, new BelsarioRequest("v1", 0, toPhone), hide);
        assertEquals(Collections.singletonList(1), statuses);
        // The card is offered once in three smart plays
        assertFalse(sdk.smartPlay(host, "v1", 0));

        // A video the app does not have: its metadata cannot be fetched, so it goes to the phone
        SmartPlayOptions show = new SmartPlayOptions();
        // For v404, ForceShow is given, but the callback still receives a second status, code 3,
        // once the wait ends.
        show.smartPlayCardVisibility = SmartPlayCardVisibility.SmartPlayCardVisibilityForceShow;
        sdk.smartPlay(host, new BelsarioRequest("v404", 0, toPhone), show);
        assertTrue(until(() -> 2 == statuses.size()));
        assertEquals(3, (int) statuses.get(1));
    }

    /** A deep link to a guid opens device selection for that video; an unknown guid goes to the launcher. */
    @Test
    public void deepLinkToAGuid() throws Exception {
        // The card screen is built straight from a VIEW intent, and the link's path names the guid
        // v2.
        remote = Robolectric.buildActivity(RemoteActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://demo.example/v2"))).setup();
        // Selecting the TV from the device list plays the linked video there.
        this.<DeviceSelectionCardContract.Controller>card(DeviceSelectionCardContract.View.class).userDidSelectDevice(device(TV));
        assertTrue(until(() -> BelsarioUi.getStackManager().getTopFragment() instanceof PlayerCardContract.View));
        assertEquals("v2", CurrentVideoModel.getInstance().getCurrentVideo().getGUID());
        // Torn down by hand, because the test opened this screen itself.
        remote.pause().stop().destroy();

        // A launcher activity is registered, so an unknown guid has a screen to go to.
        ComponentName launcher = new ComponentName(host, ExampleActivity.class);
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // v9 matches no video. After idling, the card screen's next start is the launcher, and the
        // flow is not running.
        remote = Robolectric.buildActivity(RemoteActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://demo.example/v9"))).setup();
        Example.idle();
        Intent started = shadowOf(remote.get()).getNextStartedActivity();
        assertEquals(launcher, started.getComponent());
        assertFalse(flow().isStateStartedOrPausedOrStopped());
    }

    /** Smart help introduces casting, and offers smart install for a TV without the app; refused while inactive or busy. */
    @Test
    public void smartHelpIntroducesCastingAndOffersInstall() throws Exception {
        // While INACTIVE, smartHelp is refused.
        sdk.setSDKMode(BelsarioContext.BelsarioSDKMode.INACTIVE);
        assertFalse(sdk.smartHelp(host));
        sdk.setSDKMode(BelsarioContext.BelsarioSDKMode.ACTIVE);

        // The first call starts the flow. A second call while it runs is refused.
        assertTrue(sdk.smartHelp(host));
        assertFalse(sdk.smartHelp(host));
        // Choosing the TV on the introduction card goes to the device card, then ends with the
        // screen connected.
        this.<CastIntroductionCardContract.Controller>card(CastIntroductionCardContract.View.class).onDeviceSelected(device(TV));
        assertTrue(card() instanceof DeviceCardContract.View);
        assertTrue(until(() -> State.FINISHED == flow().subState));
        assertEquals(DeviceState.SCREEN_CONNECTED, state());

        // Deselecting and zeroing the card stats lets smart help start again from scratch.
        CurrentDeviceModelFactory.getInstance().deselect();
        BelsarioUi.getStackManager().getCardStatManager().reset();
        SmartHelpOptions install = new SmartHelpOptions();
        // With enabledSubflows at 8, smart help opens the smart install card for the device named
        // by ROKU.
        install.enabledSubflows = 8;
        assertTrue(sdk.smartHelp(install, host));
        SmartInstallCardContract.Controller smartInstall = card(SmartInstallCardContract.View.class);
        assertSame(device(ROKU), smartInstall.getAppInstallDevice());
        smartInstall.userDidYes();
        AppInstallCardContract.Controller appInstall = card(AppInstallCardContract.View.class);
        // The install card starts at stage 1. A failure ends the flow and clears the selected
        // device.
        assertEquals(1, appInstall.getInitialInstallStage());
        appInstall.installationDidFailWithError("store closed");
        assertTrue(until(() -> State.FINISHED == flow().subState));
        assertNull(CurrentDeviceModelFactory.getInstance().getSelectedDevice());
    }

    /** A HomeOS cast flow pinned to a device connects to it without the device list. */
    @Test
    public void homeFlowCastsToThePinnedDevice() throws Exception {
        // Stays null if no home device has that name. The last match wins.
        HomeDevice pinned = null;
        for (HomeDevice homeDevice : sdk.getHomeDiscovery().getDevices()) {
            if (TV.equals(homeDevice.getName())) {
                pinned = homeDevice;
            }
        }
        // Starting at SELECT_DEVICE with a pinned device skips the list and goes straight to the
        // device card.
        sdk.getHomeFlows().startFlow(HomeFlowType.CAST, HomeFlowState.SELECT_DEVICE, new HomeFlowOptions(host, pinned));
        assertTrue(card() instanceof DeviceCardContract.View);
        assertTrue(until(() -> State.FINISHED == flow().subState));
        assertSame(device(TV), CurrentDeviceModelFactory.getInstance().getConnectedScreenDevice());
    }

    /** A video that needs a signed-in user waits for the app's sign-in, then plays. */
    @Test
    public void authGateWaitsForSignIn() throws Exception {
        // signIns records each activity handed to the adapter. status is the adapter's answer,
        // changed by the test.
        List<Object> signIns = new ArrayList<>();
        Boolean[] status = {null};
        sdk.setAuthenticationAdapter(new IAuthenticationAdapter() {
            @Override
            public Boolean getUserAuthenticationStatus() {
                return status[0];
            }

            @Override
            public void startUserAuthentication(Activity activity) {
                signIns.add(activity);
            }
        });
        try {
            SmartPlayOptions options = new SmartPlayOptions();
            options.smartPlayCardVisibility = SmartPlayCardVisibility.SmartPlayCardVisibilityForceShow;
            sdk.smartPlay(host, new BelsarioRequest("v1", 0, null), options);
            DeviceSelectionCardContract.Controller selection = card(DeviceSelectionCardContract.View.class);
            // The app marks this video as needing a signed-in user
            CurrentVideoModel.getInstance().getRequestedVideo().getMetadata().setAuthenticationRequired(true);
            // Selecting the TV hands off to sign-in. No card screen opens and the flow finishes.
            selection.userDidSelectDevice(device(TV));
            settle();
            assertNull(remote);
            assertEquals(1, signIns.size());
            assertEquals(State.FINISHED, flow().subState);

            // The adapter now answers true before the app reports completion, which resumes the
            // flow to the player.
            status[0] = true;
            sdk.onUserAuthCompleted(host, true);
            assertTrue(until(() -> BelsarioUi.getStackManager().getTopFragment() instanceof PlayerCardContract.View));
            assertSame(device(TV), CurrentDeviceModelFactory.getInstance().getConnectedScreenDevice());
        } finally {
            // The adapters are cleared, so later tests run with no sign-in gate.
            sdk.setAuthenticationAndAuthorizationAdapters(null, null);
        }
    }

    /** The player follows the TV: a finished video closes it; its mini card's disconnect resumes on the phone. */
    @Test
    public void playerFollowsTheTvAndHandsBackToThePhone() throws Exception {
        // A FINISHED status for v1 fed to the video model ends the flow and clears the current
        // video.
        playOnTv("v1", null);
        VideoStatusMessage finished = new VideoStatusMessage();
        finished.setGUID("v1");
        finished.setVideoStatus("FINISHED");
        CurrentVideoModel.getInstance().onReceive(finished);
        assertTrue(until(() -> State.FINISHED == flow().subState));
        assertNull(CurrentVideoModel.getInstance().getCurrentVideo());

        // The cloud config asks for the V3 player card, which hides the screen's action bar
        JSONObject cards = cloudUi("cards");
        // This layout name selects PlayerCardFragmentV3. The removal in finally restores the
        // default for the next smartPlay.
        cards.put("player", new JSONObject().put("layout", "full_portrait_image_interstitial"));
        try {
            sdk.smartPlay(host, new BelsarioRequest("v2", 0, null));
            assertTrue(until(() -> BelsarioUi.getStackManager().getTopFragment() instanceof PlayerCardContract.View));
            // Requires the V3 fragment itself, and with it the action bar hidden.
            PlayerCardContract.Controller player = card(PlayerCardFragmentV3.class);
            assertFalse(remote.get().getSupportActionBar().isShowing());
            // Changing device from the player leads to the unextended player card.
            player.onChangedDeviceClick(CurrentVideoModel.getInstance().getCurrentVideo(), 0);
        } finally {
            cards.remove("player");
        }
        // Disconnecting from there resumes v2 on the phone.
        this.<UnextendedPlayerCardContract.Controller>card(UnextendedPlayerCardContract.View.class).userDidPressDisconnect();
        assertTrue(until(() -> "v2".equals(ExampleApplication.sPlayedOnPhone)));
        assertEquals(DeviceState.PHONE_CONNECTED, state());
    }

    /** Dismissing the pairing card goes back to the list; closing the card screen ends the flow. */
    @Test
    public void dismissedCardsRewindOrEndTheFlow() throws Exception {
        // The first cast-icon press opens the device list. Selecting LG leads to pairing.
        host.mCastIcon.performClick();
        DeviceSelectionCardContract.Controller selection = card(DeviceSelectionCardContract.View.class);
        selection.userDidSelectDevice(device(LG));
        assertTrue(card() instanceof PairingCardContract.View);
        // Back on pairing returns to the list and clears the selection.
        remote.get().onBackPressed();
        assertTrue(card() instanceof DeviceSelectionCardContract.View);
        assertNull(CurrentDeviceModelFactory.getInstance().getSelectedDevice());

        selection.userDidSelectDevice(device(LG));
        assertTrue(card() instanceof PairingCardContract.View);
        // The TV drops off while it waits for the PIN
        CurrentDeviceModelFactory.getInstance().deselect();
        // Losing the device during pairing also returns to the list, and the flow pauses.
        assertTrue(card() instanceof DeviceSelectionCardContract.View);
        assertEquals(State.PAUSED, flow().subState);

        // Finishing and pausing the card screen ends the flow. The screen is then torn down here
        // and remote nulled, so end() does not close it twice.
        remote.get().finish();
        remote.pause();
        Example.idle();
        assertEquals(State.FINISHED, flow().subState);
        remote.stop().destroy();
        remote = null;
    }

    /** smartPlay with no TV known waits on the finding-device card; the timeout goes on to the phone, a TV's arrival ends the wait. */
    @Test
    public void findingDeviceCardWaitsForTvs() throws Exception {
        // ForceShow so the finding-device card appears with no device known.
        SmartPlayOptions forceShow = new SmartPlayOptions();
        forceShow.smartPlayCardVisibility = SmartPlayCardVisibility.SmartPlayCardVisibilityForceShow;
        JSONObject flows = cloudUi("flows");
        // Scanning stops, and the cache is waited on until it is empty.
        DiscoveryManager.getInstance().uninitScan();
        try {
            assertTrue(until(() -> 0 == DeviceCache.getInstance().getAllowedDeviceCount()));
            // The minimum wait is set to the time since scanners started plus 3 s, so the card
            // waits about 3 s more. The timeout then plays v1 on the phone.
            minimumWait(flows, DiscoveryManager.getInstance().timeSinceScannersStartedInSeconds() + 3);
            sdk.smartPlay(host, new BelsarioRequest("v1", 0, null), forceShow);
            assertTrue(card() instanceof FindingDeviceCardContract.View);
            assertTrue(until(() -> "v1".equals(ExampleApplication.sPlayedOnPhone)));

            // In the background no card is shown: the wait still ends and the video goes to the phone
            hostScreen.pause().stop();
            // With the host stopped the app is in the background. The same wait still sends v2 to
            // the phone without a card.
            assertFalse(AppStateMonitor.getInstance().isAppInForeground());
            minimumWait(flows, DiscoveryManager.getInstance().timeSinceScannersStartedInSeconds() + 3);
            sdk.smartPlay(host, new BelsarioRequest("v2", 0, null), forceShow);
            assertTrue(until(() -> "v2".equals(ExampleApplication.sPlayedOnPhone)));
            hostScreen.restart().resume();

            // A 600 s wait keeps the card up. Restarting discovery brings devices, and the device
            // list replaces the finding-device card.
            minimumWait(flows, 600);
            sdk.smartPlay(host, new BelsarioRequest("v2", 0, null), forceShow);
            assertTrue(card() instanceof FindingDeviceCardContract.View);
            DiscoveryManager.getInstance().initScanPostConfig();
            assertTrue(until(() -> BelsarioUi.getStackManager().getTopFragment() instanceof DeviceSelectionCardContract.View));
        } finally {
            flows.remove("automaticDeviceSelection");
            // Scanning is restarted even on failure, so later tests find the devices.
            DiscoveryManager.getInstance().initScanPostConfig();
        }
    }

    /** A TV that cannot open its app store gets the manual install card, or the guided one when the cloud config enables it. */
    @Test
    public void storelessTvGetsManualOrGuidedInstall() throws Exception {
        // Adds the XBOX test device with its app not installed.
        TestScanner.getInstance().addDevice(DeviceType.XBOX_ONE, ServiceType.MEDIA_RENDERER, XBOX, "test_xbox_one_no_app_dial",
                "test_xbox_one_no_app_ip", TestScanner.XBOX_NO_APP,
                new TestControllerProperties.Builder().setAppStatusInstalled(false).build(), true);
        assertTrue(until(() -> null != device(XBOX)));
        JSONObject flows = cloudUi("flows");
        try {
            host.mCastIcon.performClick();
            DeviceSelectionCardContract.Controller selection = card(DeviceSelectionCardContract.View.class);
            // Without a config entry, the device gets the manual install card. Dismissing it
            // returns to the list with nothing selected.
            selection.userDidSelectDevice(device(XBOX));
            this.<ManualAppInstallCardContract.Controller>card(ManualAppInstallCardContract.View.class).userDidTapDismissButton();
            assertTrue(card() instanceof DeviceSelectionCardContract.View);
            assertNull(CurrentDeviceModelFactory.getInstance().getSelectedDevice());

            // Enables guided install for this device type, keyed by its config name. The same
            // selection then opens the guided card.
            flows.put("guidedAppInstall", new JSONObject().put(DeviceType.XBOX_ONE.mConfigName, new JSONObject().put("enable", true)));
            selection.userDidSelectDevice(device(XBOX));
            GuidedAppInstallCardContract.Controller guided = card(GuidedAppInstallCardContract.View.class);
            assertSame(device(XBOX), guided.getAppInstallDevice());
            // Tapping OK on the guided card ends the flow and clears the selection.
            guided.userDidTapOkButton();
            assertTrue(until(() -> State.FINISHED == flow().subState));
            assertNull(CurrentDeviceModelFactory.getInstance().getSelectedDevice());
        } finally {
            flows.remove("guidedAppInstall");
        }
    }

    /** In the classic flow the cast icon opens the classic device list, the chosen TV connects and smartPlay plays on it. */
    @Test
    public void classicCastIconOffersTheTvs() throws Exception {
        // Classic defaults without help, so the cast icon opens the classic device list directly.
        LayoutsConfig classic = LayoutsConfig.getDefaultLayoutForBelsarioClassic();
        classic.setShouldShowFirstTimeUserHelpCard(false);
        layouts(classic);
        host.mCastIcon.performClick();
        assertTrue(card() instanceof DeviceSelectionCardContract.View);
        // The classic list runs under EntryPointManagerV1 and uses DeviceListAdapterV1.
        assertTrue(flow() instanceof EntryPointManagerV1);
        ListView list = card().getView().findViewById(R.id.deviceList_list);
        assertTrue(list.getAdapter() instanceof DeviceListAdapterV1);
        // Tapping the TV's row connects it and ends the flow.
        tapRow(TV);
        assertTrue(until(() -> State.FINISHED == flow().subState));
        assertSame(device(TV), CurrentDeviceModelFactory.getInstance().getConnectedScreenDevice());
        // With the TV connected, smartPlay plays on it at once
        sdk.smartPlay(host, new BelsarioRequest("v2", 0, null));
        // With the TV already connected, smartPlay goes straight to the player card with v2.
        assertTrue(until(() -> BelsarioUi.getStackManager().getTopFragment() instanceof PlayerCardContract.View));
        assertEquals("v2", CurrentVideoModel.getInstance().getCurrentVideo().getGUID());
    }
}
