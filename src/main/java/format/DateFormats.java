package format;

/**
 * Length styles for the version and date strings the app shows.
 */
public final class DateFormats {

    private DateFormats() {
    }

    public enum Style {
        SHORT,
        LONG
    }
}
