package analytics;

import analytics2.Hit;
import analytics2.Tracker;
import java.util.Locale;

/**
 * Reports one of the app's fixed events through the tracker the app has already set up; before
 * any tracker exists there is nowhere to send it.
 */
public final class Analytics {

    private Analytics() {
    }

    public static void logEvent(AnalyticsEvent event) {
        Tracker tracker = Tracker.instance;
        if (tracker != null) {
            tracker.dispatch(new Hit().setType("event").setCategory("app").setAction(event.name().toLowerCase(Locale.ROOT)));
        }
    }
}
