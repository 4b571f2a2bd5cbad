package analytics;

import android.content.Context;

import analytics2.Config;
import analytics2.Hit;
import analytics2.Logger;
import analytics2.Tracker;

import com.draratro.dtv.promos.R;

/**
 * The app's face of the {@link Tracker}: sends each hit to the collector named by the
 * analytics_base_url setting.
 */
public class AnalyticsTracker {

    private final Tracker tracker;

    public AnalyticsTracker(Context context) {
        tracker = Tracker.getInstance(new Config((String) null)
                .setBaseUrl(context.getString(R.string.analytics_base_url)));
    }

    public AnalyticsTracker getTracker() {
        return this;
    }

    public AnalyticsTracker getLogger() {
        return this;
    }

    public AnalyticsTracker buildParams() {
        return this;
    }

    /**
     * @param debug true logs each hit's URL.
     */
    public AnalyticsTracker setDebug(boolean debug) {
        Logger.setLevel(debug ? Logger.Verbosity.VERBOSITY_ON : Logger.Verbosity.VERBOSITY_OFF);
        return this;
    }

    public AnalyticsTracker getSender(boolean debug) {
        return setDebug(debug);
    }

    public Hit send(Hit hit) {
        return tracker.dispatch(hit);
    }

    public Hit log(Hit hit) {
        return send(hit);
    }
}
