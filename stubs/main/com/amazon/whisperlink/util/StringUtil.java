package com.amazon.whisperlink.util;

/**
 * Stand-in of the WhisperLink library's string helpers (not shipped with the SDK).
 */
public final class StringUtil {
    private StringUtil() {
    }

    /** True when both are null or both hold the same text. */
    public static boolean sameString(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
