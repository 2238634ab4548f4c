/*
 * Writes a millisecond count into a StringBuilder as compact units such as "1d2h3m", and holds a
 * shared builder of capacity 33 for callers.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class DurationFormatter {
    private static final long SECONDS = 1000;
    private static final long MINUTES = 60 * 1000;
    private static final long HOURS = 60 * MINUTES;
    private static final long DAYS = 24 * HOURS;
    public static final StringBuilder sharedBuilder;

    static {
        new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ROOT);
        new SimpleDateFormat("MM-dd HH:mm:ss", Locale.ROOT);
        sharedBuilder = new StringBuilder(33);
    }

    /**
     * Appends only nonzero units, largest first, each from the remainder of the previous one. For
     * example, 90061001 gives "1d1h1m1s1ms", and 0 gives "0s".
     */
    public static void appendDuration(long duration, StringBuilder strbuf) {
        boolean wasMinValue = false;
        if (duration == 0) {
            strbuf.append("0s");
        } else {
            // Reserves room so the appends below need no regrowth.
            strbuf.ensureCapacity(strbuf.length() + 27);
            if (duration < 0) {
                strbuf.append("-");
                // Negating Long.MIN_VALUE would overflow, so Long.MAX_VALUE, one less in
                // magnitude, stands in for the day count, which is the same for both.
                if (duration != Long.MIN_VALUE) {
                    duration = -duration;
                } else {
                    wasMinValue = true;
                    duration = Long.MAX_VALUE;
                }
            }
            if (duration >= DAYS) {
                strbuf.append(duration / DAYS);
                strbuf.append("d");
                duration %= DAYS;
            }
            // Remainder below one day of the magnitude of Long.MIN_VALUE, which has no positive counterpart.
            if (wasMinValue) duration = 25975808;
            if (duration >= HOURS) {
                strbuf.append(duration / HOURS);
                strbuf.append("h");
                duration %= HOURS;
            }
            if (duration >= MINUTES) {
                strbuf.append(duration / MINUTES);
                strbuf.append("m");
                duration %= MINUTES;
            }
            if (duration >= SECONDS) {
                strbuf.append(duration / SECONDS);
                strbuf.append("s");
                duration %= SECONDS;
            }
            // Leftover below one second is printed as milliseconds, and a whole-second remainder
            // prints nothing more.
            if (duration > 0) {
                strbuf.append(duration);
                strbuf.append("ms");
            }
        }
    }
}
