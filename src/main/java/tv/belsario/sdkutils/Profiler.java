package tv.belsario.sdkutils;

import android.os.SystemClock;

/**
 * Times the stages of a flow in milliseconds: since the last mark and since the start.
 */
public class Profiler {

    private long mStart;
    private long mMark;

    public Profiler() {
        reset();
    }

    /**
     * Starts again: both the start and the mark are now.
     */
    public void reset() {
        mStart = SystemClock.elapsedRealtime();
        mMark = mStart;
    }

    public void mark() {
        mMark = SystemClock.elapsedRealtime();
    }

    public long getTimeSinceMark() {
        return SystemClock.elapsedRealtime() - mMark;
    }

    public long getTimeSinceStart() {
        return SystemClock.elapsedRealtime() - mStart;
    }
}
