package analytics;

/**
 * The fixed events that {@link Analytics#logEvent} reports.
 */
public enum AnalyticsEvent {
    AMAEBI
}
