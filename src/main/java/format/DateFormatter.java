/*
 * Wraps one shared Joda medium-style date formatter; getDefault, defaultFormatter and
 * getDateFormat all return that same instance, and format and print both print the instant with
 * it.
 */
package format;

import org.joda.time.ReadableInstant;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Formats the dates shown to the user (promotion expiry and redemption dates) in the device's
 * locale.
 */
public final class DateFormatter {

    /**
     * Joda formatters are immutable and thread-safe, so one shared instance serves every caller.
     */
    private static final DateFormatter DEFAULT = new DateFormatter(DateTimeFormat.mediumDate());

    private final DateTimeFormatter formatter;

    private DateFormatter(DateTimeFormatter formatter) {
        this.formatter = formatter;
    }

    public static DateFormatter getDefault() {
        return DEFAULT;
    }

    public static DateFormatter defaultFormatter() {
        return DEFAULT;
    }

    public static DateFormatter getDateFormat() {
        return DEFAULT;
    }

    public String format(ReadableInstant instant) {
        return formatter.print(instant);
    }

    public String print(ReadableInstant instant) {
        return formatter.print(instant);
    }
}
