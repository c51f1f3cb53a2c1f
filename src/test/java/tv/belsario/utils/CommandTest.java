/*
 * Checks Command's retry, timeout and cancel rules, and two wrapping commands, using a scripted
 * TestCommand that fails a set number of times or holds its callback. Time moves by idling
 * Robolectric's main Looper, so timeouts and retry delays fire at exact virtual milliseconds. Each
 * final result or error code lands in mOutcomes, which the assertions compare.
 */
package tv.belsario.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandTest {

    /** Fails its first mFailures attempts, then succeeds; with mHold it keeps the callback instead. */
    private static class TestCommand extends Command<String> {
        int mFailures;
        boolean mHold;
        int mAttempts;
        ICommandCallback<String> mHeld;

        @Override
        protected void action(ICommandCallback<String> callback) {
            // Counted before branching, so held and failing attempts count too.
            mAttempts++;
            if (mHold) {
                mHeld = callback;
            } else if (mAttempts <= mFailures) {
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "fail " + mAttempts));
            } else {
                callback.onSuccess("ok");
            }
        }
    }

    private final List<String> mOutcomes = new ArrayList<>();

    private final ICommandCallback<String> mCallback = new ICommandCallback<String>() {
        @Override
        public void onSuccess(String result) {
            mOutcomes.add(result);
        }

        @Override
        public void onFailure(BelsarioError error) {
            mOutcomes.add(error.getError());
        }
    };

    private static void idle(long ms) {
        // Advances the main Looper's clock by ms and runs everything due by then, so idle(999)
        // followed by idle(1) lands exactly on 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void retriesFailuresUpToTheRetriesCount() {
        TestCommand cmd = new TestCommand();
        cmd.mFailures = 2;
        cmd.setRetries(2).execute(mCallback);
        // Retries 2 allow 3 attempts. Checking right after execute(), without idling, shows the
        // retries ran without waiting on the Looper.
        assertEquals(3, cmd.mAttempts);
        assertEquals(List.of("ok"), mOutcomes);

        mOutcomes.clear();
        TestCommand failing = new TestCommand();
        failing.mFailures = 5;
        failing.setRetries(1).execute(mCallback);
        assertEquals(2, failing.mAttempts);
        // Of the two failed attempts only the last error is reported, and only once.
        assertEquals(List.of("GENERIC_ERROR"), mOutcomes);
    }

    @Test
    public void timeoutFailsOnceAndDropsLateResult() {
        TestCommand cmd = new TestCommand();
        cmd.mHold = true;
        cmd.setTimeout(1000).execute(mCallback);
        idle(999);
        assertEquals(List.of(), mOutcomes);
        idle(1);
        // The timeout is reported as EXCEEDED_TIMEOUT at exactly 1000 ms, not before.
        assertEquals(List.of("EXCEEDED_TIMEOUT"), mOutcomes);
        cmd.mHeld.onSuccess("late");
        assertEquals(List.of("EXCEEDED_TIMEOUT"), mOutcomes);
    }

    @Test
    public void cancelReportsNothing() {
        TestCommand cmd = new TestCommand();
        cmd.mHold = true;
        cmd.setTimeout(1000).execute(mCallback);
        cmd.cancel();
        cmd.mHeld.onSuccess("late");
        idle(2000);
        assertEquals(List.of(), mOutcomes);
    }

    /**
     * Expected delays double. Attempts run at 0, 1000, 3000 and 7000 ms, after waits of 1000, 2000
     * and 4000. The fourth succeeds because only three fail.
     */
    @Test
    public void exponentialRetryDelaysGrow() {
        TestCommand inner = new TestCommand();
        inner.mFailures = 3;
        ExponentialRetriesCommand<String> cmd = new ExponentialRetriesCommand<>(inner);
        cmd.setRetries(3);
        cmd.execute(mCallback);
        assertEquals(1, inner.mAttempts);
        idle(1000);
        assertEquals(2, inner.mAttempts);
        idle(1999);
        assertEquals(2, inner.mAttempts);
        idle(1);
        assertEquals(3, inner.mAttempts);
        idle(4000);
        assertEquals(4, inner.mAttempts);
        assertEquals(List.of("ok"), mOutcomes);
    }

    @Test
    public void metaCommandRetriesTimedOutAttemptsWithinItsOwnTimeout() {
        TestCommand inner = new TestCommand();
        inner.mHold = true;
        inner.setTimeout(1000);
        new MetaCommand<>(inner).setTimeout(2500).setRetries(10).execute(mCallback);
        idle(2499);
        // Three attempts fit in 2499 ms: the first, plus one after each 1000 ms inner timeout. The
        // outer 2500 ms limit then ends the run with no further attempt.
        assertEquals(3, inner.mAttempts);
        assertEquals(List.of(), mOutcomes);
        idle(1);
        assertEquals(List.of("EXCEEDED_TIMEOUT"), mOutcomes);
        inner.mHeld.onSuccess("late");
        idle(5000);
        assertEquals(3, inner.mAttempts);
        assertEquals(List.of("EXCEEDED_TIMEOUT"), mOutcomes);
    }
}
