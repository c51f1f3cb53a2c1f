package tv.belsario.utils;

import android.util.Log;

/**
 * The SDK's log, written through android.util.Log. VERBOSE shows every message, INFO hides the
 * verbose and debug ones, NONE shows nothing.
 */
public class Logger {

    public enum TYPE {
        VERBOSE,
        INFO,
        NONE
    }

    private static volatile TYPE sLogLevel = TYPE.INFO;

    public static TYPE getLogLevel() {
        return sLogLevel;
    }

    public static void setLogLevel(TYPE level) {
        sLogLevel = level;
    }

    private static boolean shows(TYPE level) {
        return sLogLevel.ordinal() <= level.ordinal();
    }

    public static void v(String tag, String message) {
        if (shows(TYPE.VERBOSE)) {
            Log.v(tag, String.valueOf(message));
        }
    }

    public static void d(String tag, String message) {
        if (shows(TYPE.VERBOSE)) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void i(String tag, String message) {
        if (shows(TYPE.INFO)) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void w(String tag, String message) {
        if (shows(TYPE.INFO)) {
            Log.w(tag, String.valueOf(message));
        }
    }

    public static void e(String tag, String message) {
        if (shows(TYPE.INFO)) {
            Log.e(tag, String.valueOf(message));
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (shows(TYPE.INFO)) {
            Log.e(tag, String.valueOf(message), throwable);
        }
    }

    /**
     * Logs where a state that should never happen was reached, with the caller's stack.
     */
    public static void wtf() {
        if (shows(TYPE.INFO)) {
            Log.wtf("Belsario", new Throwable("Unexpected state"));
        }
    }
}
