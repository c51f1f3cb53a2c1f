/*
 * Robolectric tests drive a small state tree in which a Root entry point starts, then starts a
 * Child state that counts a local broadcast while it runs. setUp gives BelsarioContext the test
 * application and BelsarioUi a fresh LayoutsConfig, and tearDown resets that config, because each
 * test reads both through static calls. The tree tests check the sub-states of child and parent
 * after a finish, a stop or a failure. The later tests check which V1 or V2 classes the workflow
 * manager picks for a config, and how stacked config sources answer.
 */
package tv.belsario.ui.workflows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.config.source.AndroidOreoConfigSource;
import tv.belsario.ui.config.source.DefaultUiConfigSource;
import tv.belsario.ui.config.source.LocalApiUiConfigSource;
import tv.belsario.ui.config.source.UiConfigSource;
import tv.belsario.ui.workflows.common.entryPoint.EntryPointManager;
import tv.belsario.ui.workflows.common.postDeviceSelection.PostDeviceSelectionManager;
import tv.belsario.ui.workflows.common.postDeviceSelection.playVideoOnTV.PlayVideoOnTVManager;
import tv.belsario.ui.workflows.common.postDeviceSelection.playVideoOnTV.PlayerCardManager;
import tv.belsario.ui.workflows.states.instances.StopStateManager;
import tv.belsario.ui.workflows.states.types.BaseStateManager.State;
import tv.belsario.ui.workflows.states.types.ThreadSafeStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;
import tv.belsario.ui.workflows.v1.entryPoint.EntryPointManagerV1;
import tv.belsario.ui.workflows.v1.playVideoOnTV.PlayVideoOnTVManagerV1;
import tv.belsario.ui.workflows.v2.EntryPointManagerV2;
import tv.belsario.ui.workflows.v2.PlayVideoOnTVManagerV2;
import tv.belsario.ui.workflows.v2.PlayerCardManagerV2;

/**
 * State tree (children resume their parent, stop and failure travel to the root), model listeners
 * tied to the state, the V1/V2 class choice, and the local API / Oreo config sources.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkflowStatesTest {

    /**
     * Shared by the Child receiver's filter and broadcast(), so both sides must use the same
     * value.
     */
    private static final String ACTION = "tv.belsario.test.ACTION";

    /** Root of a test tree; records which children finished. */
    public static class Root extends EntryPointManager {
        /**
         * Filled only when the base onChildFinished accepts the finish; the stop test expects it
         * to stay empty.
         */
        final List<TreeStateManager> finished = new ArrayList<>();

        public Root() {
            super(null);
        }

        void begin() {
            // The root starts before its child, and begin(Root) then expects the root to be
            // PAUSED.
            start();
            startChild(Child.class);
        }

        @Override
        protected boolean onChildFinished(TreeStateManager nextState) {
            // Records nothing when the base class rejects the finish.
            if (!super.onChildFinished(nextState)) {
                return false;
            }
            // childStateManager still holds the finished child here, as the first test checks with
            // assertSame.
            finished.add(childStateManager);
            return true;
        }

        TreeStateManager child() {
            // Exposes the protected field so begin(Root) can cast it to Child.
            return childStateManager;
        }
    }

    /** A state listening to ACTION while it runs. */
    public static class Child extends ThreadSafeStateManager {
        /**
         * Counts ACTION broadcasts; the first test expects it to stay at 1 after finishing, so the
         * receiver must be gone by then.
         */
        int received;

        public Child(TreeStateManager parent) {
            super(parent);
        }

        @Override
        protected void addModelListeners() {
            super.addModelListeners();
            // Registered through the state rather than directly on LocalBroadcastManager, so the
            // receiver stops getting broadcasts once the state finishes.
            registerBroadcastReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    received++;
                }
            }, new IntentFilter(ACTION));
        }
    }

    @Before
    public void setUp() {
        // Set before the config so later calls in the test use the Robolectric application as
        // context.
        BelsarioContext.getInstance().setApplicationContext(RuntimeEnvironment.getApplication());
        // A default LayoutsConfig selects the V2 classes, as layoutsConfigChoosesWorkflowVersion
        // checks before switching.
        BelsarioUi.updateConfig(new LayoutsConfig());
    }

    @After
    public void tearDown() {
        // Resets the static config so a test that switches to the classic layout does not affect
        // the next one.
        BelsarioUi.updateConfig(new LayoutsConfig());
    }

    private void broadcast() {
        // sendBroadcastSync delivers on this thread before returning, so the count can be asserted
        // right after.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcastSync(new Intent(ACTION));
    }

    private Child begin(Root root) {
        root.begin();
        // Starting a child leaves its parent PAUSED until the child ends.
        assertEquals(State.PAUSED, root.subState);
        return (Child) root.child();
    }

    @Test
    public void finishedChildResumesParentAndStopsListening() {
        Root root = new Root();
        Child child = begin(root);
        assertEquals(State.STARTED, child.subState);
        // The workflow manager resolves the child to the same workflow state object as its root.
        assertSame(root.getWorkflowState(), BelsarioUi.getWorkflowManager().getWorkflowState(child));

        broadcast();
        assertEquals(1, child.received);

        // With no next state, finishing returns true and resumes the paused parent.
        assertTrue(child.onFinish());
        assertEquals(State.FINISHED, child.subState);
        assertEquals(State.RESUMED, root.subState);
        assertEquals(1, root.finished.size());
        assertSame(child, root.finished.get(0));

        broadcast();
        assertEquals(1, child.received);
    }

    @Test
    public void stopStateEndsTheSequenceAndFailureFailsTheParent() {
        Root root = new Root();
        Child child = begin(root);
        // A StopStateManager as the next state ends the whole sequence: the root finishes instead
        // of resuming, and nothing is recorded as finished.
        child.onFinish(new StopStateManager(child));
        assertEquals(State.FINISHED, root.subState);
        assertTrue(root.finished.isEmpty());

        root = new Root();
        child = begin(root);
        // A child's failure travels up and leaves the root FAILED.
        assertTrue(child.onFailure());
        assertEquals(State.FAILED, root.subState);
    }

    @Test
    public void layoutsConfigChoosesWorkflowVersion() {
        assertTrue(BelsarioUi.getWorkflowManager().getEntryPointManager() instanceof EntryPointManagerV2);
        assertEquals(PlayVideoOnTVManagerV2.class, BelsarioUi.getWorkflowManager().getStateForClass(PlayVideoOnTVManager.class));
        assertEquals(PlayerCardManagerV2.class, BelsarioUi.getWorkflowManager().getStateForClass(PlayerCardManager.class));

        // The classic layout selects V1 classes, while PlayerCardManager and
        // PostDeviceSelectionManager map to themselves, with no subclass chosen.
        BelsarioUi.updateConfig(LayoutsConfig.getDefaultLayoutForBelsarioClassic());
        assertTrue(BelsarioUi.getWorkflowManager().getEntryPointManager() instanceof EntryPointManagerV1);
        assertEquals(PlayVideoOnTVManagerV1.class, BelsarioUi.getWorkflowManager().getStateForClass(PlayVideoOnTVManager.class));
        assertEquals(PlayerCardManager.class, BelsarioUi.getWorkflowManager().getStateForClass(PlayerCardManager.class));
        assertEquals(PostDeviceSelectionManager.class, BelsarioUi.getWorkflowManager().getStateForClass(PostDeviceSelectionManager.class));
    }

    @Test
    public void localApiSourceAnswersFromLayoutsConfigAndOreoShowsInterstitials() {
        LayoutsConfig layoutsConfig = LayoutsConfig.getDefaultLayoutForBelsarioClassic();
        layoutsConfig.setSmartPlayCardFrequency(7);
        // The Oreo source wraps the local API source, which wraps the defaults; the local API
        // layer answers 7 from layoutsConfig.
        UiConfigSource source = new AndroidOreoConfigSource(new LocalApiUiConfigSource(new DefaultUiConfigSource(), layoutsConfig));
        assertEquals(7, source.getFlowSmartPlayFrequency());
        assertTrue(source.getFlowHelpShowFirstTimeOnCastIcon());
        assertEquals(LayoutsConfig.CardLayout.OVERLAY, source.getCardSmartPlayLayout());

        int sdk = Build.VERSION.SDK_INT;
        // Faking SDK_INT as O makes the same source answer INTERSTITIAL, where it gave OVERLAY
        // before; the finally block restores the real value for other tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O);
        try {
            assertEquals(LayoutsConfig.CardLayout.INTERSTITIAL, source.getCardSmartPlayLayout());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
