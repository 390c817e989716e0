/*
 * Formats millisecond durations as clock-style text by treating them as timestamps.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeFormatter {

    public static String formatWithPattern(final String pattern, final long value) {
        final SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        // Subtracting the raw offset cancels the zone shift the formatter applies. In a
        // fixed-offset zone, 90,000 ms with "mm:ss" prints "01:30".
        final long valueTzOffset = value - TimeZone.getDefault().getRawOffset();
        return sdf.format(valueTzOffset).replace(":00 ", " ");
    }

    public static String formatDuration(final long duration) {
        // Rounds up to whole seconds: 1,200 ms becomes 2,000 and prints "2 s", while 3,725,000 ms
        // prints "1:02:05 h".
        final long ms = (long) (Math.ceil(duration / 1000F) * 1000);

        if (TimeUnit.MILLISECONDS.toHours(ms) >= 1) { // hours
            return TimeFormatter.formatWithPattern("H:mm:ss", ms) + " h";
        } else if (TimeUnit.MILLISECONDS.toMinutes(ms) >= 1) { // minutes
            return TimeFormatter.formatWithPattern("mm:ss", ms) + " m";
        } else { // seconds
            return TimeFormatter.formatWithPattern("s", ms) + " s";
        }
    }
}
