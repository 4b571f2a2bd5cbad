/*
 * Builds one hit from the four strings and sends it through the given AnalyticsTracker, returning
 * whatever that tracker's send returns; show and log take the same path.
 */
package analytics;

import analytics2.Hit;

/**
 * Sends an analytics hit of the given type, category, action and label.
 */
public final class AnalyticsLogger {

    private AnalyticsLogger() {
    }

    public static Hit logEvent(String type, String category, String action, String label,
                               AnalyticsTracker tracker) {
        // tracker must be non-null, since send is called on it directly.
        return tracker.send(new Hit().setType(type).setCategory(category).setAction(action).setLabel(label));
    }

    public static Hit show(String type, String category, String action, String label,
                           AnalyticsTracker tracker) {
        return logEvent(type, category, action, label, tracker);
    }

    public static Hit log(String type, String category, String action, String label,
                          AnalyticsTracker tracker) {
        return logEvent(type, category, action, label, tracker);
    }
}
