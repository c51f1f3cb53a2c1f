package tv.belsario.utils;

import java.util.Locale;

/**
 * String helpers for labels and log lines.
 */
public class StringUtils {

    /**
     * Formats a time in milliseconds as "m:ss", or "h:mm:ss" from one hour on, e.g. 180000 gives
     * "3:00" and 3723000 gives "1:02:03". Negative times show as "0:00".
     */
    public static String getDisplayTimeText(int timeInMilliseconds) {
        int totalSeconds = Math.max(0, timeInMilliseconds) / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds / 60) % 60;
        int seconds = totalSeconds % 60;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * Returns at most the first maxLength characters of text (null stays null).
     */
    public static String subString(String text, int maxLength) {
        return (null == text || text.length() <= maxLength) ? text : text.substring(0, maxLength);
    }
}
