/*
 * Formats durations as hours, minutes and seconds, and measures elapsed time from epoch
 * milliseconds.
 */
package com.melravo.sdk.common;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class TimeUtil {
    private TimeUtil() {
    }

    /** As hours, minutes and seconds, e.g. "1:02:03". */
    public static String formatDuration(Locale locale, long millis) {
        // Milliseconds are truncated to whole seconds: 3723999 ms is 3723 s, which gives
        // "1:02:03". Hours do not wrap, so 90000 s gives "25:00:00".
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        return String.format(locale, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    public static long millisSince(long epochMillis) {
        return System.currentTimeMillis() - epochMillis;
    }
}
