package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.ActionBar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import example.Example;
import example.ExampleActivity;
import example.ExampleApplication;
import tv.belsario.R;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.stack.UiStackManager;
import tv.belsario.ui.workflows.common.entryPoint.EntryPointManager.EntryPoint;

/** The SDK's remote screen, as the cast icon, a notification tap and a deep link open it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class RemoteActivityTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Example.startStandIns();
    }

    private static ActivityController<RemoteActivity> open(Intent intent) {
        ActivityController<RemoteActivity> remote = Robolectric.buildActivity(RemoteActivity.class, intent).setup();
        Example.idle();
        return remote;
    }

    /** Presses back until the card stack is empty; returns the presses. */
    private static int backToEmpty(RemoteActivity remote) {
        int presses = 0;
        while (null != BelsarioUi.getStackManager().getTopFragment() && presses < 5) {
            remote.onBackPressed();
            Example.idle();
            presses++;
        }
        return presses;
    }

    @Test
    public void remoteScreenShowsTheCardsOfEachWayIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        assertTrue(RemoteButtonTest.found(host.mCastIcon));
        UiStackManager stack = BelsarioUi.getStackManager();

        // The cast icon queues its first card and starts this screen, which shows it; back pops
        // the cards and the last one closes the screen.
        host.mCastIcon.performClick();
        assertTrue(Example.idleUntil(() -> null != shadowOf(app).peekNextStartedActivity(), 10000));
        ActivityController<RemoteActivity> remote = open(shadowOf(app).getNextStartedActivity());
        assertSame(remote.get(), stack.getRemoteActivity());
        assertNotNull(stack.getTopFragment());
        // The card shows the screen's action bar, with the dismiss X the theme asks for and no
        // title (the activity's class name)
        assertTrue(remote.get().getSupportActionBar().isShowing());
        assertEquals(0, remote.get().getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        assertNotNull(remote.get().findViewById(R.id.menu_item_dismiss));
        assertTrue(backToEmpty(remote.get()) > 0);
        assertTrue(remote.get().isFinishing());
        remote.pause().stop().destroy();
        assertNull(stack.getRemoteActivity());

        // A tap on the cast notification opens the screen with no source: the cast icon flow runs
        // in it, once however often it resumes; its dismiss item closes it.
        remote = open(new Intent(app, RemoteActivity.class));
        assertEquals(EntryPoint.CAST_ICON, BelsarioUi.getWorkflowManager().getLastWorkflowEntryPoint());
        Object flow = BelsarioUi.getWorkflowManager().getLastCreatedEntryPointManager();
        remote.pause().resume();
        assertSame(flow, BelsarioUi.getWorkflowManager().getLastCreatedEntryPointManager());
        assertTrue(Example.idleUntil(() -> null != stack.getTopFragment(), 10000));
        while (null != stack.getTopFragment()) {
            assertTrue(remote.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_dismiss)));
            Example.idle();
        }
        assertTrue(remote.get().isFinishing());
        remote.pause().stop().destroy();

        // A deep link to one of the app's videos asks for it; a longer path is no deep link.
        remote = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://demo.example.org/v2")));
        assertEquals(EntryPoint.DEEP_LINK, BelsarioUi.getWorkflowManager().getLastWorkflowEntryPoint());
        assertTrue(Example.idleUntil(() -> null != CurrentVideoModel.getInstance().getRequestedVideo(), 10000));
        assertEquals("Sintel", CurrentVideoModel.getInstance().getRequestedVideo().getTitle());
        remote.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://demo.example.org/videos/v1"))).resume();
        assertEquals(EntryPoint.CAST_ICON, BelsarioUi.getWorkflowManager().getLastWorkflowEntryPoint());
        assertFalse(remote.get().isFinishing());
    }
}
